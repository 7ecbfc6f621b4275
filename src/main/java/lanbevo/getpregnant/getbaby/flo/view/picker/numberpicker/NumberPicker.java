/*
 * Extends the platform number picker so that listeners receive this subclass.
 * setOnValueChangedListener wraps the app's listener in a platform one that passes this instance
 * along with the old and new values.
 */
package lanbevo.getpregnant.getbaby.flo.view.picker.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform number wheel, with the app's value-change listener type.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface ValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnValueChangedListener(final ValueChangeListener listener) {
        // A null listener clears the platform listener instead of wrapping null.
        setOnValueChangedListener(listener == null ? null : new OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // Passes the outer instance rather than the platform picker argument, so listeners
                // get the app's type.
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
