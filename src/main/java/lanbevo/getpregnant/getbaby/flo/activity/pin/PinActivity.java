package lanbevo.getpregnant.getbaby.flo.activity.pin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;

import app.backup.AppUtils;
import app.backup.EventTracker;
import app.backup.PasswordEmailUrl;
import app.backup.SettingsUtils;
import app.backup.ToastHelper;
import app.database.DataAccess;
import app.period.config.PeriodSettings;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog.ThemedBuilder;
import lanbevo.getpregnant.getbaby.flo.model.User;

public class PinActivity extends BasePinActivity {

	/**
	 * Counts every completed attempt since the activity was created and is never reset, so once it
	 * reaches three, each further miss shows the send-email dialog again.
	 */
	private int wrongPinCount;
	private ProgressDialog progressDialog;

	@Override
	public void setScreenName() {
		screenName = "输入Pin页面";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		PeriodSettings.getInstance().showOvulation = true;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pin);
		readIntentExtras();
		setupToolbar();
	}

	@Override
	public void goBack() {
		PeriodSettings.getInstance().showOvulation = false;
		// When the screen was shown over a resuming app, cancelling sends the user to the home
		// screen instead of revealing the app underneath.
		if (fromBackground) {
			EventTracker.logSelectContent(PinActivity.this, "pin_fromBg", "cancle");
			try {
				AppUtils.goToHome((Context) this);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			finish();
		}
	}

	@Override
	public void setupToolbar() {
		super.setupToolbar();
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any partly typed digits before leaving.
				pinInput = "";
				pinLength = 0;
				updatePinIndicators();
				goBack();
			}
		});
	}

	@Override
	public void readIntentExtras() {
		super.readIntentExtras();
		// Cached here so onPinComplete can compare against it; onPinComplete reloads it if it is
		// still null.
		user = DataAccess.getUser(this, SettingsUtils.getUid(this));
		if (fromBackground) {
			EventTracker.logSelectContent(PinActivity.this, "pin_fromBg", "show");
		}
	}

	@Override
	public void onPinComplete() {
		// Incremented before the comparison, so wrong entries give counts 1, 2 and 3 and the
		// recovery dialog first appears on the third.
		wrongPinCount++;
		if (user == null) {
			user = DataAccess.getUser(this, SettingsUtils.getUid(this));
		}
		// Exact string match of the typed digits against the stored password.
		if (!user.getPassword().equals(pinInput)) {
			ToastHelper.showToast(new WeakReference<>(this), getString(R.string.password_wrong));
			if (wrongPinCount >= 3) {
				try {
					showSendEmailDialog();
				} catch (WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
			}
			// Reset so the next attempt starts from an empty entry.
			pinInput = "";
			pinLength = 0;
			updatePinIndicators();
		} else {
			PeriodSettings.getInstance().showOvulation = false;
			// From the background, finishing alone returns to the app that was already open;
			// otherwise the main tab screen is launched first.
			if (fromBackground) {
				EventTracker.logSelectContent(PinActivity.this, "pin_fromBg", "sucess");
			} else {
				openTabActivity();
			}
			finish();
		}
	}

	private User user;

	/**
	 * Built without a Looper while the activity is constructed, so it runs on the main thread and
	 * can touch dialogs. Messages use what 4, and arg1 1 means failure while any other value means
	 * success.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 4) {
					// The result is acted on only while the progress dialog is still showing; if
					// it is gone, the result is dropped silently.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						if (msg.arg1 == 1) {
							//发送失败
							EventTracker.logSelectContent(PinActivity.this, screenName, "找回密码邮件结果统计-失败");
							showRetrieveFailedDialog();
						} else {
							EventTracker.logSelectContent(PinActivity.this, screenName, "找回密码邮件结果统计-成功");
							showRetrieveSuccessDialog();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Set on the first send attempt; after that, the send-email dialog also offers a
	 * contact-support button.
	 */
	private boolean emailSent = false;
	public void bindViews() {
		emailSent = true;
		try {
			progressDialog = ProgressDialog.show(this, null, getString(R.string.sending));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The request runs off the main thread; each outcome is sent back as a message to
		// resultHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				HttpURLConnection conn = null;
				try {
					EventTracker.logSelectContent(PinActivity.this, screenName, "发送找回密码邮件");
					URL url = new URL("https://server.example/forgot_fg.php");
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conn.setRequestProperty("Charset", "utf-8");
					OutputStream os = conn.getOutputStream();
					// The request body is built from the cached user; a null body is reported as a
					// failure without writing anything.
					String toSend = PasswordEmailUrl.buildPasswordEmailUrl(PinActivity.this, user);
					if (toSend == null) {
						os.close();
						msg.what = 4;
						msg.arg1 = 1;
						resultHandler.sendMessage(msg);
						return;
					}
					os.write(toSend.getBytes());
					os.flush();
					os.close();
					// Success requires HTTP 200 and a trimmed body of exactly "success"; any other
					// status or body counts as a failure.
					if (200 == conn.getResponseCode()) {
						InputStreamReader in = new InputStreamReader(conn.getInputStream());
						StringBuffer strBuffer = new StringBuffer();
						char[] buf = new char[1024];
						int length = 0;
						// Reads the response in chunks of 1024 chars until the end of the stream.
						while ((length = in.read(buf)) != -1) {
							strBuffer.append(buf, 0, length);
						}
						in.close();
						String temp = strBuffer.toString();
						temp = temp.trim();
						if (temp.equals("success")) {
							msg.what = 4;
							msg.arg1 = 0;
							resultHandler.sendMessage(msg);
						} else {
							msg.what = 4;
							msg.arg1 = 1;
							resultHandler.sendMessage(msg);
						}
					} else {
						msg.what = 4;
						msg.arg1 = 1;
						resultHandler.sendMessage(msg);
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 4;
					msg.arg1 = 1;
					resultHandler.sendMessage(msg);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void showContactSupportDialog() {
		try {
			ThemedBuilder builder = new ThemedBuilder(this);
			builder.setTitle(getString(R.string.find_password));
			builder.setMessage(getString(R.string.contact_us_tip));
			// The only button leads back to the send-email dialog, so the user can try again.
			builder.setPositiveButton(getString(R.string.online_password_retrieve), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showSendEmailDialog();
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showRetrieveFailedDialog() {
		try {
			ThemedBuilder builder = new ThemedBuilder(this);
			builder.setTitle(getString(R.string.find_password));
			builder.setMessage(getString(R.string.retrieve_password_failed));
			// Retry sends the request again straight away, without going back through the
			// send-email dialog.
			builder.setPositiveButton(getString(R.string.send_email_again), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bindViews();
				}
			});
			builder.setNegativeButton(getString(R.string.contact_support), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showContactSupportDialog();
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showRetrieveSuccessDialog() {
		try {
			String email = user.getEmail();
			ThemedBuilder builder = new ThemedBuilder(this);
			builder.setTitle(getString(R.string.retrieve_password_success_title));
			// The email is wrapped in red, underlined font markup. Newlines become <br> because
			// Html.fromHtml treats raw newlines as spaces.
			builder.setMessage(Html.fromHtml(getString(R.string.retrieve_password_success_tip, "<font color=\"red\">"+"<u>"+ email+"</u>"+"</font>").replace("\n", "<br>")));
			builder.setPositiveButton(getString(R.string.ok), null);
			Dialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showSendEmailDialog() {
		try {
			String email = user.getEmail();
			ThemedBuilder builder = new ThemedBuilder(this);
			builder.setTitle(getString(R.string.find_password));
			builder.setMessage(Html.fromHtml(getString(R.string.send_email_tip, "<font color=\"red\">"+"<u>"+ email+"</u>"+"</font>").replace("\n", "<br>")));
			builder.setPositiveButton(getString(R.string.online_password_retrieve), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bindViews();
				}
			});
			// The contact-support choice appears only after at least one send attempt.
			if (emailSent) {
				builder.setNegativeButton(getString(R.string.contact_support), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showContactSupportDialog();
						dialog.dismiss();
					}
				});
			}
			Dialog dialog = builder.create();
			dialog.show();
			EventTracker.logSelectContent(PinActivity.this, screenName, "弹出查找密码对话框");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void openTabActivity() {
		TabActivity.launch(this, false, 0, 0);
	}
}
