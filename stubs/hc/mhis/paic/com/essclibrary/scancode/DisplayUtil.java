// Stand-in for the electronic social security card SDK's DisplayUtil (outside SDK): only dip2px, which
// DrawFaceView calls.
package hc.mhis.paic.com.essclibrary.scancode;

import android.content.Context;

public class DisplayUtil {

    /** dp to pixels on the context's display, rounded. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
