/*
 * Edit text that gives up focus when the back key is released while the soft keyboard is showing,
 * tells an optional listener, and passes focus to an optional next view.
 */
package lanbevo.getpregnant.getbaby.flo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class SettingEditText extends AppCompatEditText {
	private OnFocusClearListener focusClearListener;
	private View nextFocusView;

	public SettingEditText(Context context, AttributeSet atts) {
		super(context, atts);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// onKeyPreIme sees the key before the input method consumes it, so the press is caught
		// while the keyboard is open. Only the key-up acts, so each press triggers once, and the
		// event still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				clearFocus();
				if (focusClearListener != null)
					focusClearListener.onFocusClear();

				if (nextFocusView != null)
					nextFocusView.requestFocus();
			}

		}

		return super.onKeyPreIme(keyCode, event);
	}
	
	public void setNextFocus (View nextView){
		nextFocusView = nextView;
	}

	public void setOnFocusClearListener(OnFocusClearListener listener)
	{
		focusClearListener = listener;
	}

	public interface OnFocusClearListener {
		void onFocusClear();
	}

}
