/*
 * Displays a remote PDF named by the "url" intent extra: it starts a download, then on success
 * pages through the saved copy and closes its adapter on destroy.
 */
package com.landatra.hnrenshe;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

public class PDFViwer extends AppCompatActivity implements DownloadFile.Listener {
    private RemotePDFViewPager remotePDFViewPager;
    private PDFPagerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviwer);
        String url = getIntent().getStringExtra("url");
        if (url != null && url.indexOf("http")==-1){
            url = "http://" + url;
        }
        // Creating the pager starts the download, and this activity receives its success, failure
        // and progress callbacks.
        remotePDFViewPager = new RemotePDFViewPager(this,url,this);
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // The adapter reads the downloaded local file at destinationPath, not the remote url.
        adapter = new PDFPagerAdapter(this, destinationPath);
        remotePDFViewPager.setAdapter(adapter);
        setContentView(remotePDFViewPager);
    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter stays null when the download never succeeded.
        if (adapter != null) {
            adapter.close();
        }
    }
}
