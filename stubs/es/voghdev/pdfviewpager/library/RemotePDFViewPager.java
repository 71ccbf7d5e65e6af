// Stand-in for the PDF pager library's es.voghdev.pdfviewpager.library.RemotePDFViewPager (not served):
// a ViewPager that downloads the PDF at the URL into the cache folder and tells the listener, which then sets
// a PDFPagerAdapter on it.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.io.File;

public class RemotePDFViewPager extends ViewPager {

    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        super(context);
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = "download.pdf";
        }
        new DownloadFile(listener).download(url, new File(context.getCacheDir(), name));
    }
}
