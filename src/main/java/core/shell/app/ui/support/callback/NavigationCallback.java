package core.shell.app.ui.support.callback;

/**
 * Answers of WindowActivity's back/forward queries about a frame's history. The asker waits on
 * the signal object, so an implementation must notify it after storing the answer.
 */
public interface NavigationCallback {

    void onCanGoBackOrForward(boolean result, Object signal);

    void onHistoryUrl(String url, Object signal);
}
