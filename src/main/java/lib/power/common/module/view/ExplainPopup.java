package lib.power.common.module.view;

import android.content.Context;
import android.widget.TextView;

import com.obvaren.base.R;

/**
 * The popup's content telling the user what the fingerprint is used for.
 */
public class ExplainPopup extends TextView {

    public ExplainPopup(Context context) {
        super(context);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setText(R.string.permissionFingerprintExplain);
    }
}
