package lib.hybrid.core.ui.util;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker dialog in the theme the page's window asks for (e.g. DatePickerDialog.THEME_HOLO_LIGHT).
 */
public class ThemedDatePickerDialog extends DatePickerDialog {

    public ThemedDatePickerDialog(Context context, int theme, OnDateSetListener listener,
                                  int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
    }
}
