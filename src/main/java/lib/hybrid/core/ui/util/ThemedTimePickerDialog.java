package lib.hybrid.core.ui.util;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Time picker dialog in the theme the page's window asks for (e.g. 3, the holo light theme).
 */
public class ThemedTimePickerDialog extends TimePickerDialog {

    public ThemedTimePickerDialog(Context context, int theme, OnTimeSetListener listener,
                                  int hourOfDay, int minute, boolean is24HourView) {
        super(context, theme, listener, hourOfDay, minute, is24HourView);
    }
}
