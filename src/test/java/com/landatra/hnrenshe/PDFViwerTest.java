/*
 * Runs PDFViwer against a local MockWebServer that is started before and shut down after each
 * test. In the first case the server sends a tiny PDF; the test waits until the activity's content
 * view becomes a RemotePDFViewPager, then checks the request path, the adapter type and the cached
 * copy. In the second case the server answers 404; the test waits for onFailure through
 * FailureProbe and checks that no pager took the content's place.
 */
package com.landatra.hnrenshe;

import static com.landatra.hnrenshe.MedCardTestKit.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PDFViwerTest {

    /** PDFViwer noting the download failure its listener is told about. */
    public static class FailureProbe extends PDFViwer {
        /**
         * Set only after super.onFailure returns, so a waiter that sees it non-null knows the
         * activity has already handled the failure.
         */
        Exception failure;

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            failure = e;
        }
    }

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The first child of android.R.id.content is the activity's own content view, which the test
     * expects to be replaced by the pager once the download succeeds.
     */
    private static View content(PDFViwer activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void downloadedPdfIsShownThroughTheAdapterAndAnAddressGetsHttp() throws Exception {
        // A minimal PDF header and trailer; the test only checks that these exact bytes reach the
        // cache file.
        byte[] pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\n%%EOF\n".getBytes("US-ASCII");
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(pdf)));
        // The address has no scheme, so a request reaching the server shows that the activity
        // prefixed http itself.
        String address = server.getHostName() + ":" + server.getPort() + "/docs/guide.pdf";
        PDFViwer activity = Robolectric.buildActivity(PDFViwer.class, new Intent().putExtra("url", address))
                .setup().get();

        waitFor(() -> content(activity) instanceof RemotePDFViewPager);
        assertEquals("/docs/guide.pdf", server.takeRequest().getPath());
        RemotePDFViewPager pager = (RemotePDFViewPager) content(activity);
        assertTrue(pager.getAdapter() instanceof PDFPagerAdapter);
        // The cached file is named after the URL's last path segment, guide.pdf here, and placed
        // in the activity's cache directory.
        assertArrayEquals(pdf, Files.readAllBytes(new File(activity.getCacheDir(), "guide.pdf").toPath()));
    }

    @Test
    public void aFailedDownloadReachesOnFailureAndNoPagerIsShown() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        // A full http URL is passed here, so no prefixing is involved.
        FailureProbe activity = Robolectric.buildActivity(FailureProbe.class,
                new Intent().putExtra("url", server.url("/docs/missing.pdf").toString())).setup().get();

        waitFor(() -> activity.failure != null);
        assertNotNull(content(activity));
        assertTrue(!(content(activity) instanceof RemotePDFViewPager));
    }
}
