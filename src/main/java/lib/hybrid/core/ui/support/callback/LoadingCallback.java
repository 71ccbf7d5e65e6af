package lib.hybrid.core.ui.support.callback;

/**
 * Told when the user cancels a loading dialog.
 */
public interface LoadingCallback {

    void onCancel(int sid);
}
