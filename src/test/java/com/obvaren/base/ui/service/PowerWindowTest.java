/*
 * Tests the "pexWindow" service that pages use to open and close windows, manage popover WebViews
 * inside a window, show confirm dialogs, toasts and pickers, and control the status bar, key
 * handling and frame history. Each test starts from a root window. The window, idle and last
 * helpers advance the main looper so that posted UI work is done before anything is checked, and
 * off runs a call that waits on the UI thread from a worker thread while the test thread keeps the
 * looper moving. Calls take a window index first, and replies come back as javascript URLs loaded
 * into the WebView concerned.
 */
package com.obvaren.base.ui.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.R;
import com.obvaren.base.ui.activity.PrivacyActivity;
import com.obvaren.base.ui.activity.WindowActivity;

import core.shell.app.AppConfig;
import core.shell.app.widget.PullRefreshWebView;
import lib.hybrid.core.ui.util.LoadingDialog;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerWindowTest {
    WindowActivity root;
    PowerWindow win;

    @Before
    public void startRoot() {
        root = window(null);
        win = (PowerWindow) shadowOf(root.webView).getJavascriptInterface("pexWindow");
    }

    static WindowActivity window(Intent intent) {
        WindowActivity a = Robolectric.buildActivity(WindowActivity.class, intent).setup().get();
        // 2000 ms of idle time lets delayed start-up work, such as hiding the root layer, finish
        // before a test looks.
        idle(2000);
        return a;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String last(WebView v) {
        // idle(0) runs only what is due now, which is enough for posted loadUrl calls to land
        // before the URL is read.
        idle(0);
        return shadowOf(v).getLastLoadedUrl();
    }

    /** Runs a call that waits on the UI thread from a background thread, idling the main looper. */
    static <T> T off(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) idle(10);
        return task.get();
    }

    @Test
    public void rootLayerHidesAfterStart() {
        // The last child of the root layout is the start-up layer, and it must be GONE after the 2
        // s idle.
        assertEquals(View.GONE, root.getRootLayout().getChildAt(root.getRootLayout().getChildCount() - 1).getVisibility());
    }

    @Test
    public void fileChooserIsAnsweredByRequest100() throws Exception {
        android.net.Uri[][] chosen = new android.net.Uri[1][];
        // The callback stores the URIs the chooser answers with; the chooser params are null.
        shadowOf(root.webView).getWebChromeClient().onShowFileChooser(root.webView, v -> chosen[0] = v, null);
        Intent chooser = shadowOf(root).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // the camera offered beside the picker took a photo (Robolectric has no WebView provider to parse a pick)
        java.io.File photo = new java.io.File(root.getCacheDir(), "shot.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        root.setCameraPhotoPath(photo.getPath());
        // The result for the chooser has no data, so the window answers with the file URI of the
        // camera photo path set above.
        shadowOf(root).receiveResult(chooser, android.app.Activity.RESULT_OK, null);
        assertArrayEquals(new android.net.Uri[]{android.net.Uri.fromFile(photo)}, chosen[0]);
    }

    @Test
    public void openCloseCloseAllAndScriptInAnotherWindow() {
        // The two colour strings differ, and the new window's status bar ends up red, the second
        // of them.
        win.open(1, "w2", "http://127.0.0.1/a.html", 0, 0, "#00ff00", "#ff0000");
        idle(0);
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals("w2", next.getStringExtra("winid"));
        // The started intent carries the id as winid; it is built into a real window here so that
        // its page load and colours can be checked.
        WindowActivity w2 = window(next);
        assertEquals("http://127.0.0.1/a.html", last(w2.webView));
        assertEquals(Color.RED, w2.getWindow().getStatusBarColor());
        assertTrue(win.isWindowOpened(1, "w2"));
        win.evaluateScript(2, "root", 0, "b()");
        assertEquals("javascript:b()", last(root.webView));
        win.evaluatePopoverScript(1, "w2", "root", "c()");
        assertEquals("javascript:c()", last(w2.webView));
        // a window with a loading dialog closes when the dialog closes
        win.toast(2, 1, "wait", 0);
        win.close(2, 0);
        assertFalse(w2.isFinishing());
        win.closeToast(2);
        assertTrue(w2.isFinishing());
        win.close(1, 0);
        // Closing window 1 leaves the root running.
        assertFalse(root.isFinishing());

        win.open(1, "w3", "b.html", 5, 0);
        idle(0);
        WindowActivity w3 = window(shadowOf(root).getNextStartedActivity());
        // A relative url such as b.html is loaded against AppConfig.baseUrl.
        assertEquals(AppConfig.baseUrl + "b.html", last(w3.webView));
        // closeAll from window 3 finishes w3 but not the root, and w3 is then no longer reported
        // as open.
        win.closeAll(3);
        idle(0);
        assertTrue(w3.isFinishing());
        assertFalse(root.isFinishing());
        assertFalse(win.isWindowOpened(1, "w3"));
    }

    @Test
    public void popovers() {
        // The popover frame is left 10, top 20, width 100 and height 50; its WebView sits in a
        // PullRefreshWebView container that carries the margins.
        win.openPopover(1, "pop", "", "http://127.0.0.1/p.html", "", 10, 20, 100, 50, 0, 0);
        idle(200);
        WebView pop = root.getWebViewById("pop");
        PullRefreshWebView box = root.getContainersByView().get(pop);
        assertEquals("http://127.0.0.1/p.html", last(pop));
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) box.getLayoutParams();
        assertEquals(10, p.leftMargin);
        assertEquals(20, p.topMargin);
        // The new frame 5, 6, 200, 100 changes the same LayoutParams object, giving width 200 and
        // top 6.
        win.setPopoverFrame(1, "pop", 5, 6, 200, 100);
        idle(0);
        assertEquals(200, p.width);
        assertEquals(6, root.getViewPosition(pop).top);

        win.hide(2);
        idle(0);
        // After hide, the container is INVISIBLE; bringToFront sends onResume to the popover page,
        // shows it again and moves it to the end of the content layout, on top.
        assertEquals(View.INVISIBLE, box.getVisibility());
        win.bringToFront(2);
        assertEquals("javascript:javascript:window._PowerWindow.onResume()", last(pop));
        assertEquals(View.VISIBLE, box.getVisibility());
        assertSame(box, root.contentLayout.getChildAt(root.contentLayout.getChildCount() - 1));

        win.evaluatePopoverScript(1, "", "pop", "a()");
        assertEquals("javascript:a()", last(pop));

        // Closing removes the popover from the id lookup and detaches its container from the
        // layout.
        win.closePopover(1, "pop");
        idle(0);
        assertNull(root.getWebViewById("pop"));
        assertNull(box.getParent());
    }

    @Test
    public void aClosedPopoverIsDestroyedAndForgotten() {
        win.openPopover(1, "gone", "", "http://127.0.0.1/g.html", "", 0, 0, 10, 10, 0, 0);
        idle(200);
        WebView gone = root.getWebViewById("gone");
        win.closePopover(1, "gone");
        idle(0);
        // Closing also destroys the WebView and drops it from both the window's params map and the
        // service manager's sid map.
        assertTrue(shadowOf(gone).wasDestroyCalled());
        assertFalse(root.paramsByView.containsKey(gone));
        assertFalse(PowerApplication.getInstance().getServiceManager().mMapSidWebView.containsValue(gone));
    }

    @Test
    public void confirmButtons() {
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        for (int i = 0; i < 3; i++) {
            // The three labels map in order to the positive, neutral and negative buttons, and
            // cbConfirm receives 0, 1 and 2.
            win.confirm(1, "T", "M", new String[]{"a", "b", "c"});
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            d.getButton(buttons[i]).performClick();
            idle(0);
            assertEquals("javascript:javascript:PowerWindow.cbConfirm(" + i + ");", last(root.webView));
        }
    }

    @Test
    public void dateAndTimePickers() {
        // The month is zero-based, so 2024, 2, 7 is reported as 2024-03-07; the time 9:05 comes
        // back zero-padded as 09:05.
        win.openDatePicker(1, 2024, 2, 7);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:javascript:PowerWindow.cbOpenDatePicker('2024-03-07');", last(root.webView));
        win.openTimePicker(1, 9, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:javascript:PowerWindow.cbOpenTimePicker('09:05');", last(root.webView));
    }

    @Test
    public void toastAndLoadingDialog() {
        // Type 0 is a plain toast; type 1 shows a LoadingDialog and marks the window paused until
        // the dialog closes after the 500 ms given.
        win.toast(1, 0, "hi", 1000);
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        win.toast(1, 1, "wait", 500);
        LoadingDialog d = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(root.paused);
        idle(500);
        assertFalse(d.isShowing());
        assertFalse(root.paused);
    }

    @Test
    public void pullToRefreshAndReset() {
        win.setEnablePullScreen(1, "1");
        PullRefreshWebView box = root.getContainersByView().get(root.webView);
        // With pull enabled, a 400 px downward drag sends onPullScreen('1') and leaves the WebView
        // shifted down until resetPullState returns it to 0.
        box.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        box.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
        box.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
        assertEquals("javascript:javascript:window._PowerWindow.onPullScreen('1')", last(root.webView));
        assertTrue(root.webView.getTranslationY() > 0);
        win.resetPullState(1, "1");
        idle(0);
        assertEquals(0f, root.webView.getTranslationY(), 0f);
    }

    @Test
    public void titleBarTitleFontAndStatusBarColours() {
        View decor = root.getWindow().getDecorView();
        // true sets the LIGHT_STATUS_BAR flag for dark icons; setTitleFontColor(false) clears the
        // flag and setStatusBarDarkTheme(1) sets it again.
        win.setTitleBarColor(1, "#123456", true);
        idle(0);
        assertEquals(Color.parseColor("#123456"), root.getWindow().getStatusBarColor());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        win.setTitleFontColor(1, false);
        idle(0);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        win.setStatusBarDarkTheme(1, 1);
        idle(0);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void keyReporting() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With reporting on for key 0, back goes to the page as onKeyPressed(0); with it off, a
        // first back press only shows the press-again toast and does not finish the window.
        win.setReportKey(1, 0, 1);
        root.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("javascript:window._PowerWindow.onKeyPressed(0)", last(root.webView));
        win.setReportKey(1, 0, 0);
        root.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次返回退出系统", ShadowToast.getTextOfLatestToast());
        assertFalse(root.isFinishing());
    }

    @Test
    public void frameBackForwardQueries() throws Exception {
        win.setFrameUrl(1, "", "root", "b.html");
        assertEquals(AppConfig.baseUrl + "b.html", last(root.webView));
        shadowOf(root.webView).pushEntryToHistory("http://h/a");
        shadowOf(root.webView).pushEntryToHistory("http://h/b");
        assertEquals("http://h/a", off(() -> win.getFrameGoBack(1, "root", "root", -1)));
        // -1 goes back and 1 goes forward, and each is invoked exactly once.
        win.frameGoBack(1, "", "root", -1);
        win.frameGoBack(1, "", "root", 1);
        idle(0);
        assertEquals(1, shadowOf(root.webView).getGoBackInvocations());
        assertEquals(1, shadowOf(root.webView).getGoForwardInvocations());
        // Robolectric's WebView answers canGoBackOrForward with false: a frame that can go back
        root.webViewsById.put("f", new WebView(root) {
            @Override public boolean canGoBackOrForward(int steps) { return steps == -1; }
        });
        assertTrue(off(() -> win.checkFrameCanGoBack(1, "", "f", -1)));
        assertFalse(off(() -> win.checkFrameCanGoBack(1, "root", "f", 1)));
        // unknown frame or window
        assertFalse(off(() -> win.checkFrameCanGoBack(1, "", "nope", -1)));
        assertEquals("", off(() -> win.getFrameGoBack(1, "", "nope", -1)));
        assertFalse(off(() -> win.checkFrameCanGoBack(1, "nowin", "root", -1)));
        assertEquals("", off(() -> win.getFrameGoBack(1, "nowin", "root", -1)));
    }

    @Test
    public void unknownWindowIdsAreIgnored() {
        // None of these calls may throw or act on an unknown window or popover id: no script is
        // loaded, no activity is started and no toast is shown.
        assertFalse(win.isWindowOpened(1, "nowin"));
        win.evaluateScript(1, "nowin", 0, "x()");
        win.setFrameUrl(1, "nowin", "root", "x.html");
        win.close(99, 0);
        win.toast(99, 0, "x", 0);
        win.open(99, "w", "x.html", 0, 0);
        win.closePopover(1, "nopop");
        win.openDatePicker(99, 2024, 2, 7);
        win.openTimePicker(99, 9, 5);
        idle(0);
        assertNotEquals("javascript:x()", last(root.webView));
        assertNull(shadowOf(root).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void layoutIsCalculatedInTheWindowThatAsks() {
        win.calculateLayout(1);
        win.open(1, "w2", "a.html", 0, 0);
        idle(0);
        WindowActivity w2 = window(shadowOf(root).getNextStartedActivity());
        // The root's call comes first; the later call with w2's index sets w2's content child to
        // the 200 px display height.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(200); // the keyboard leaves the top 200 px
        win.calculateLayout(w2.windowIndex);
        idle(0);
        assertEquals(200, ((ViewGroup) w2.findViewById(android.R.id.content)).getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void privacyWindow() {
        win.toPrivacyWindow(1, 2);
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        PrivacyActivity p = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        // Type 2 reaches the privacy page as its type query parameter on AppConfig.baseUrl.
        assertEquals(AppConfig.baseUrl + "privacy.html?type=2", shadowOf(p.webView).getLastLoadedUrl());
    }
}
