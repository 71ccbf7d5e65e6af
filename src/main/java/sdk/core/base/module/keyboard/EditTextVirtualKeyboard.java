/*
 * bindEditText, or showEditText, which binds on demand, ties the keyboard to one EditText. show
 * then runs on the UI thread, builds the dialog once, resets to the lower-case digit page, lays
 * out the keys and refreshes the masked display. Each key button carries its key string in its
 * tag. onKey either edits the end of the EditText's text or flips letterPage or upperCase and
 * rebuilds the rows. display and keyRows exist only after the first show.
 */
package sdk.core.base.module.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.base.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Secure on-screen keyboard: a dialog at the bottom of the window with its own keys, which types
 * into the bound EditText so that the system input method never sees the text. The digit keys are
 * shuffled each time the keyboard opens, the text is shown masked, and the dialog blocks screenshots.
 */
public class EditTextVirtualKeyboard {

    /**
     * onKey tells special keys from typed characters by comparing the button's tag with these
     * strings, so none of them may equal a single letter or digit.
     */
    public static final String KEY_DELETE = "⌫";
    public static final String KEY_SHIFT = "⇧";
    public static final String KEY_LETTERS = "ABC";
    public static final String KEY_DIGITS = "123";

    private static final String[] LETTER_ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};

    private final Activity activity;
    private final SecureRandom random = new SecureRandom();

    private EditText editText;
    /**
     * Created lazily by the first show and reused after that; createDialog also fills in display
     * and keyRows.
     */
    private Dialog dialog;
    private TextView display;
    private LinearLayout keyRows;
    /**
     * Which page is shown and whether letters are typed in upper case; show resets both, and onKey
     * changes them.
     */
    private boolean letterPage = false;
    private boolean upperCase = false;

    public EditTextVirtualKeyboard(Activity activity) {
        this.activity = activity;
    }

    /**
     * The keys type into this EditText; the system input method is kept away from it,
     * and a tap on it opens this keyboard.
     */
    public void bindEditText(final EditText editText) {
        this.editText = editText;
        editText.setShowSoftInputOnFocus(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditText(editText);
            }
        });
    }

    /**
     * Opens the keyboard on the UI thread for the given EditText (bound first if it is not yet).
     */
    public void showEditText(EditText editText) {
        // Compared by reference: a different EditText is bound before the keyboard opens and
        // becomes the target for typed keys.
        if (this.editText != editText) {
            bindEditText(editText);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    private void show() {
        // No dialog is shown for an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = createDialog();
        }
        // Every opening starts on a freshly shuffled digit page in lower case, whatever page was
        // left open last time.
        letterPage = false;
        upperCase = false;
        buildKeys();
        updateDisplay();
        // Calling show while the dialog is already open only rebuilds and reshuffles the keys.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private Dialog createDialog() {
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(0xD1, 0xD5, 0xDB));
        int pad = dp(4);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        display = new TextView(activity);
        display.setTextColor(Color.BLACK);
        display.setTextSize(18);
        display.setSingleLine(true);
        display.setHint(R.string.safe_keyboard_hint);
        display.setPadding(dp(8), 0, dp(8), 0);
        header.addView(display, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Button done = new Button(activity);
        done.setText(R.string.safe_keyboard_done);
        done.setAllCaps(false);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the dialog, which stays in the field for the next show; the typed
                // text stays in the EditText.
                dialog.dismiss();
            }
        });
        header.addView(done, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(header);

        keyRows = new LinearLayout(activity);
        keyRows.setOrientation(LinearLayout.VERTICAL);
        root.addView(keyRows);

        d.setContentView(root);
        d.setCanceledOnTouchOutside(true);
        Window window = d.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        return d;
    }

    private void buildKeys() {
        // Old rows are dropped first, so each rebuild replaces the keys instead of adding more.
        keyRows.removeAllViews();
        if (letterPage) {
            addRow(split(LETTER_ROWS[0]));
            addRow(split(LETTER_ROWS[1]));
            List<String> third = new ArrayList<>();
            third.add(KEY_SHIFT);
            third.addAll(split(LETTER_ROWS[2]));
            third.add(KEY_DELETE);
            addRow(third);
            // The single key in this row fills the whole width, because every key in a row takes
            // an equal share.
            List<String> fourth = new ArrayList<>();
            fourth.add(KEY_DIGITS);
            addRow(fourth);
        } else {
            List<String> digits = split("0123456789");
            // Example: a shuffle of 7290418365 gives the rows 729, 041 and 836, then the letters
            // key, 5 and delete, so each digit appears once.
            Collections.shuffle(digits, random);
            addRow(digits.subList(0, 3));
            addRow(digits.subList(3, 6));
            addRow(digits.subList(6, 9));
            List<String> last = new ArrayList<>();
            last.add(KEY_LETTERS);
            last.add(digits.get(9));
            last.add(KEY_DELETE);
            addRow(last);
        }
    }

    private void addRow(List<String> keys) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (String key : keys) {
            Button button = new Button(activity);
            button.setAllCaps(false);
            // Only the label is upper-cased, and only for one-character keys, so ABC and 123 keep
            // their text. The tag stays lower case and onKey applies the case when typing, which
            // is why shift has to rebuild the rows.
            button.setText(upperCase && key.length() == 1 ? key.toUpperCase() : key);
            button.setTag(key);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKey((String) v.getTag());
                }
            });
            // Zero width with weight 1 splits the row evenly, so the ten keys of the top letter
            // row are narrower than the three keys of a digit row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(48), 1f);
            lp.setMargins(dp(2), dp(2), dp(2), dp(2));
            row.addView(button, lp);
        }
        keyRows.addView(row);
    }

    private void onKey(String key) {
        if (KEY_DELETE.equals(key)) {
            Editable text = editText.getText();
            int length = text.length();
            // Delete removes the last character, not the one at the cursor, and does nothing on
            // empty text.
            if (length > 0) {
                text.delete(length - 1, length);
            }
        } else if (KEY_SHIFT.equals(key)) {
            // Shift stays on until it is pressed again or the digit page is chosen.
            upperCase = !upperCase;
            buildKeys();
        } else if (KEY_LETTERS.equals(key)) {
            letterPage = true;
            buildKeys();
        } else if (KEY_DIGITS.equals(key)) {
            letterPage = false;
            upperCase = false;
            buildKeys();
        } else {
            // Typed keys are appended at the end, whatever the cursor or selection.
            editText.getText().append(upperCase ? key.toUpperCase() : key);
        }
        updateDisplay();
    }

    /** Shows one dot for each character typed. */
    private void updateDisplay() {
        StringBuilder masked = new StringBuilder();
        // One dot for each character in the EditText, including text it held before the keyboard
        // opened: "a1b" shows as three dots.
        for (int i = 0; i < editText.getText().length(); i++) {
            masked.append('●');
        }
        display.setText(masked);
    }

    private static List<String> split(String chars) {
        List<String> keys = new ArrayList<>();
        for (char c : chars.toCharArray()) {
            keys.add(String.valueOf(c));
        }
        return keys;
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels with rounding: at density 2.75, 48 becomes
        // 132.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
