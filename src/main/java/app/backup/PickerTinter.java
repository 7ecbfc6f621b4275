/*
 * Walks a view tree depth-first and sets one text colour on each NumberPicker and EditText it
 * meets, recursing into every child view.
 */
package app.backup;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * Colours the wheels of a DatePicker or TimePicker (the number pickers inside it).
 */
public class PickerTinter {

    public static void tint(View picker, int color) {
        if (picker instanceof NumberPicker) {
            NumberPicker numberPicker = (NumberPicker) picker;
            // NumberPicker.setTextColor exists only from Android 10.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                numberPicker.setTextColor(color);
            }
        }
        if (picker instanceof EditText) {
            ((EditText) picker).setTextColor(color);
        }
        // NumberPicker is itself a ViewGroup, so its inner children are reached here too.
        if (picker instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) picker;
            for (int i = 0; i < group.getChildCount(); i++) {
                tint(group.getChildAt(i), color);
            }
        }
    }
}
