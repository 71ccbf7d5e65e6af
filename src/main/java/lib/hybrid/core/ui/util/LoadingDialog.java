package lib.hybrid.core.ui.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import com.obvaren.base.ui.activity.WindowActivity;

import lib.hybrid.core.ui.support.callback.LoadingCallback;

/**
 * The spinning "loading" dialog a page shows over its window, remembered by the page's sid.
 */
public class LoadingDialog extends ProgressDialog {
    /** The window the dialog is shown on; its pause state follows the dialog. */
    public WindowActivity windowActivity;

    private final int sid;

    public LoadingDialog(Activity activity, String msg, Integer drawableRes, int sid, final LoadingCallback callback) {
        super(activity);
        this.sid = sid;
        setMessage(msg);
        if (drawableRes != null) {
            setIndeterminateDrawable(ContextCompat.getDrawable(activity, drawableRes.intValue()));
        }
        if (callback != null) {
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callback.onCancel(LoadingDialog.this.sid);
                }
            });
        }
    }

    public int getSid() {
        return sid;
    }
}
