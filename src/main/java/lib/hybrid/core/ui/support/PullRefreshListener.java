package lib.hybrid.core.ui.support;

import core.shell.app.widget.PullRefreshWebView;

/**
 * Told when the user pulls a web view's container to refresh (down) or to load more (up).
 * Keeps the sid of the web view whose page asked for it.
 */
public abstract class PullRefreshListener {
    private int sid;

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getSid() {
        return sid;
    }

    public abstract void onPullDownToRefresh(PullRefreshWebView refreshView);

    public abstract void onPullUpToRefresh(PullRefreshWebView refreshView);
}
