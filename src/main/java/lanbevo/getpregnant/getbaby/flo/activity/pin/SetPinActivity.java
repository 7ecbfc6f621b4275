/*
 * Walks the user through setting an app-lock PIN in three steps held in step: first entry,
 * confirmation, then a recovery email. A mismatch during confirmation returns to the first step.
 * When the email is valid, the PIN, a pwd_type of 1 and the email are written to the user record.
 * If that write succeeds, the shared hasPin flag is set and the activity finishes with RESULT_OK.
 */
package lanbevo.getpregnant.getbaby.flo.activity.pin;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.backup.SettingsUtils;
import app.backup.ToastHelper;
import app.database.DataAccess;
import app.period.config.PeriodSettings;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.model.User;

public class SetPinActivity extends BasePinActivity {
	/**
	 * 0 means waiting for the first entry, 1 means waiting for the confirmation, and 2 means the
	 * email form is showing.
	 */
	private int step = 0;
	/**
	 * Holds the first entry until the confirmation matches; it is the value that gets saved.
	 */
	private String firstPin = "";
	private User currentUser;
	private LinearLayout pinLayout;
	private ScrollView emailLayout;
	private EditText emailInput;
	private View doneButton;

	@Override
	public void setScreenName() {
		screenName = "设置pin页面";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_pin);
		readIntentExtras();
		setupToolbar();
	}

	@Override
	public void goBack() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
		finish();
	}

	@Override
	public void setupToolbar() {
		super.setupToolbar();

		emailLayout = findViewById(R.id.email_layout);
		pinLayout = findViewById(R.id.pin_layout);
		emailInput = findViewById(R.id.email);
		doneButton = findViewById(R.id.btn_done);

		// Each toolbar setup restarts the flow at the first PIN entry.
		step = 0;
		setTitle(getString(R.string.unlock_set_unlock_pin_title));
		enterPinHint.setText(getString(R.string.restr_pin_enter_pin));
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the trimmed text against Android's email pattern. If it fails, only a
				// toast is shown and the user stays on the form.
				Pattern p = Patterns.EMAIL_ADDRESS;
				Matcher m = p.matcher(emailInput.getText().toString().trim());
				if (!m.matches()) {
					ToastHelper.showToast(new WeakReference<>(SetPinActivity.this), getString(R.string.wrong_email_tip));
				} else {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
					saveCredentials();
				}
			}
		});
	}

	private void saveCredentials() {
		// Full-width at signs are turned into ASCII "@" before the email is stored.
		String email = emailInput.getText().toString().trim().replace("＠", "@");
		ContentValues values = new ContentValues();
		values.put("password", firstPin);
		values.put("pwd_type", 1);
		values.put("email", email);
		// Only a successful update marks the app as PIN-protected and closes the screen; on
		// failure the form stays open for a retry.
		if (DataAccess.updateUser(this, values, SettingsUtils.getUid(this))) {
			ToastHelper.showToast(new WeakReference<>(this), getString(R.string.add_pin_success));
			PeriodSettings.getInstance().hasPin = true;
			bindViews();
		} else {
			ToastHelper.showToast(new WeakReference<>(this), getString(R.string.add_pin_fail));
		}
	}

	private void bindViews() {
		// RESULT_OK lets the caller know a PIN is now set.
		setResult(RESULT_OK);
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
		finish();
	}

	@Override
	public void onPinComplete() {
		// The first entry is saved and the indicators cleared so the same digits can be typed
		// again to confirm.
		if (step == 0) {
			step = 1;
			enterPinHint.setText(getString(R.string.lockpassword_confirm_your_pin_header));
			firstPin = pinInput;
			pinInput = "";
			pinLength = 0;
			updatePinIndicators();
		} else if (step == 1) {
			// On a match, the PIN pad is swapped for the email form and the keyboard is forced
			// open. The form is prefilled with the user's existing email when it is non-empty.
			if (firstPin.equals(pinInput)) {
				step = 2;
				enterPinHint.setText(getString(R.string.pin_length_tip_3));
				pinLength = 0;
				updatePinIndicators();

				emailLayout.setVisibility(View.VISIBLE);
				pinLayout.setVisibility(View.GONE);
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (currentUser != null && currentUser.getEmail() != null && !currentUser.getEmail().equals("")) {
					emailInput.setText(currentUser.getEmail());
				}
				emailInput.requestFocus();
			} else {
				// On a mismatch, both entries are discarded and the flow starts over at step 0.
				step = 0;
				enterPinHint.setText(getString(R.string.lockpassword_confirm_pins_dont_match));
				firstPin = "";
				pinInput = "";
				pinLength = 0;
				updatePinIndicators();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 finishes with RESULT_OK whatever resultCode was returned.
		if (requestCode == 1) {
			bindViews();
		}
	}

	@Override
	public void readIntentExtras() {
		super.readIntentExtras();
		// If no user row exists yet, initUser is called, and called once more if the first call
		// returns false; the user is then loaded with getUser.
		currentUser = DataAccess.queryUser(this, SettingsUtils.getUid(this), false);
		if (currentUser == null) {
			if (!DataAccess.initUser((Context) this)) {
				DataAccess.initUser((Context) this);
			}
			currentUser = DataAccess.getUser(this, SettingsUtils.getUid(this));
		}
	}
}
