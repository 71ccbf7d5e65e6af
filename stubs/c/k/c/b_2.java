/*
 * Stand-in for the obfuscated popup library behind c.k.c.b_2 (by its calls XPopup, served only
 * from JitPack). Only what PowerFingerprint calls: new b_2.a_2(context).o(view).B() shows the view
 * as a popup, here in a plain Dialog.
 */
package c.k.c;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class b_2 {
    private final Dialog dialog;

    b_2(Context context, View content) {
        dialog = new Dialog(context);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
    }

    /** Shows the popup. */
    public b_2 B() {
        dialog.show();
        return this;
    }

    /** Builder of a popup for one context. */
    public static class a_2 {
        private final Context context;

        public a_2(Context context) {
            this.context = context;
        }

        /** The popup showing the given view. */
        public b_2 o(View content) {
            return new b_2(context, content);
        }
    }
}
