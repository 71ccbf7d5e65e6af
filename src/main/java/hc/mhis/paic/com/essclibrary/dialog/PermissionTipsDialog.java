/*
 * Shows a permission-tips dialog that the user cannot cancel, and offers to open the app's
 * permission settings through XXPermissions. onCreateView sets up the dialog window, inflates the
 * layout, caches the two buttons, then wires their clicks. Only the two buttons can close it.
 */
package hc.mhis.paic.com.essclibrary.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.hjq.permissions.XXPermissions;

import hc.mhis.paic.com.essclibrary.R;

@Keep
public class PermissionTipsDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    @Keep
    public View mDialog;

    @Keep
    public TextView tvCancel;

    @Keep
    public TextView tvSetting;

    @Keep
    public PermissionTipsDialog() {
    }

    @Keep
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removing the title must happen before the content view is attached, so it comes before
        // returning the inflated view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(this);

        mDialog = inflater.inflate(R.layout.essc_dialog_permission_tips, container);

        tvCancel = mDialog.findViewById(R.id.tv_cancel);
        tvSetting = mDialog.findViewById(R.id.tv_setting);

        // Needs tvCancel and tvSetting assigned above; calling it earlier would throw on null
        // views.
        initEvent();

        return mDialog;
    }

    @Keep
    private void initEvent() {

        tvCancel.setOnClickListener(e -> dismiss());
        tvSetting.setOnClickListener(e -> {
            dismiss();
            XXPermissions.startPermissionActivity(getActivity());
        });

    }

    @Keep
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the back key. Together with setCanceledOnTouchOutside(false),
        // this leaves the two buttons as the only way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }
}
