/*
 * Drives the settings tab: a list whose header shows the sign-in state (avatar, name, sync or
 * logging summary) and whose rows open setting screens, dialogs, sharing, feedback and rating.
 * onAttach stores the hosting TabActivity. onCreateView then loads the local User row, inflates
 * the header and version footer, and calls refreshProfileView and buildMenuItems. Sign-in uses the
 * FirebaseUI intent (request 123), and the avatar flow goes pick (200) then crop (203). Setting
 * screens come back through onActivityResult, which rebuilds the menu and refreshes the other tabs
 * through refreshTabFragments. The local User's token field holds the avatar as Base64 PNG and is
 * shared by saveAvatar, refreshProfileView and signOut.
 */
package app.calendar.month;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import app.ui.adapter.SettingListAdapter;
import app.dialog.FeedbackDialog;
import app.dialog.PopupList;
import app.dialog.RatingHelper;
import app.backup.AppPrefs;
import app.backup.AppUtils;
import app.backup.DateHelper;
import app.backup.EventTracker;
import app.backup.FeedbackMailer;
import app.backup.LocalizedTimeText;
import app.backup.PeriodCalculator;
import app.backup.SettingsUtils;
import app.backup.ToastHelper;
import app.backup2.CloudSync;
import app.database.DataAccess;
import app.feedback.util.AdConfig;
import app.language.LanguagePreferences;
import app.language.LocaleManager;
import app.language.SupportedLanguages;
import app.period.config.PeriodSettings;
import app.period.config.RemoteConfig;
import app.tips.TipsManager;
import app.mail.MailUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.SplashActivity;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;
import lanbevo.getpregnant.getbaby.flo.activity.debug.DeveloperOptionsActivity;
import lanbevo.getpregnant.getbaby.flo.activity.setting.MinePinActivity;
import lanbevo.getpregnant.getbaby.flo.activity.setting.SettingCycleActivity;
import lanbevo.getpregnant.getbaby.flo.activity.setting.SettingMensesActivity;
import lanbevo.getpregnant.getbaby.flo.activity.setting.SettingOvulationActivity;
import lanbevo.getpregnant.getbaby.flo.activity.setting.pregnancy.PregnancyActivity;
import lanbevo.getpregnant.getbaby.flo.activity.setting.reminder.ReminderActivity;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.dialog.activity.GenderDialogActivity;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.model.Reminder;
import lanbevo.getpregnant.getbaby.flo.model.User;
import lanbevo.getpregnant.getbaby.flo.view.calendar.year.YearCellCache;

import org.json.JSONObject;

public class MineFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Host activity cast in onAttach; nearly every method reads it, so none of them can run before
     * the fragment is attached.
     */
    TabActivity activity;
    private ImageView menuButton;
    private View positionView;
    /**
     * Shared by sendFeedback and startSync; the feedback path dismisses it in messageHandler.
     */
    ProgressDialog progressDialog;

    private CircleImageView avatarView;
    private ImageView avatarTypeIcon;
    private LinearLayout nameLayout;
    private TextView nameText;
    private RelativeLayout loginLayout;
    private TextView tipText;
    private RelativeLayout backupLayout;
    private TextView backupText;
    /**
     * Rows after the list header; list position p maps to menuItems index p - 1 because the header
     * occupies position 0.
     */
    private ArrayList<Reminder> menuItems;
    private ListView listView;

    private SettingListAdapter menuAdapter;
    /**
     * Local database row loaded in onCreateView; its token field carries the avatar image as a
     * Base64 string, and its name feeds the header.
     */
    private User user;
    /**
     * Decoded avatar shown in the header; recycled and nulled in signOut and onDestroy, so any use
     * must check isRecycled.
     */
    private Bitmap avatarBitmap;

    /**
     * Copied from startSignIn and read when request 123 returns, to decide whether to switch to
     * tab 0.
     */
    private boolean returnToHome = false;

    /**
     * Consecutive taps on the version footer; reset to 0 on pause and after the twentieth tap.
     */
    private int clickCount = 0;

    /**
     * Set by sendFeedback and cleared only from the feedback dialog callbacks, so a second
     * feedback request is ignored while one is open.
     */
    private boolean feedbackPending = false;
    /**
     * Receives the what code 0 that sendFeedback hands to FeedbackMailer.copyDebugLog; other codes
     * are ignored.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Dismiss failures are only logged so the feedback dialog below still opens.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new FeedbackDialog(new FeedbackDialog.FeedbackListener() {
                    @Override
                    public void onFeedbackSubmit(String feedback) {
                        // The submitted text is mailed along with a select-content event; clearing
                        // the flag re-enables sendFeedback.
                        FeedbackMailer.sendFeedbackEmail(getActivity(), null, feedback);
                        EventTracker.logSelectContent(getActivity(), "feedback", "bug report");
                        feedbackPending = false;
                    }

                    @Override
                    public void onDismissed() {
                        // Dismissing without sending also clears the flag, otherwise the feedback
                        // row would stay dead for the fragment's life.
                        feedbackPending = false;
                    }
                })
                        .showFeedbackDialog(getActivity());
            }
        }
    };

    /**
     * Writes only the username column for the current uid; the caller must set user.name first.
     */
    private void saveUsername() {
        ContentValues cv = new ContentValues();
        cv.put("username", user.getName());
        DataAccess.updateUser(activity, cv, user.getUid());
    }

    /**
     * Positive button restarts sign-in without returning home and without cloud backup, so the
     * result arrives at request 123 with both flags false.
     */
    final void showReloginDialog() {
        EventTracker.logSelectContent(activity, "MineFragment", "Relogin dialog-show");
        AlertDialog.Builder b = new ThemedAlertDialog.ThemedBuilder(activity);
        b.setMessage(getString(R.string.cookie_expired_reload));
        b.setPositiveButton(getString(R.string.re_login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventTracker.logSelectContent(activity, "MineFragment", "Relogin dialog-login");
                startSignIn(false, false);
            }
        });
        b.setNegativeButton(getString(R.string.cancel), null);
        b.show();
    }

    /**
     * Both buttons have null listeners, so either one just closes the dialog; BadTokenException is
     * caught for when the activity window is no longer valid.
     */
    final void showSyncFailedDialog() {
        try {
            AlertDialog.Builder b = new ThemedAlertDialog.ThemedBuilder(activity);
            b.setTitle(activity.getString(R.string.tip));
            b.setMessage(R.string.sync_failed);
            b.setPositiveButton(activity.getString(R.string.retry), null);
            b.setNegativeButton(activity.getString(R.string.cancel), null);
            b.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs out of both FirebaseUI and FirebaseAuth, clears the stored data version, then blanks
     * avatar and username in the database and in memory before redrawing the header.
     */
    final void signOut() {
        Log.e("MineFragment", "signOut====");
        AuthUI.getInstance().signOut(activity);
        FirebaseAuth.getInstance().signOut();
        // Resetting the data version to the empty string makes the stored sync version blank for
        // the next sign-in.
        AppPrefs.setFirebaseDataVersion(activity, "");
        ContentValues cv = new ContentValues();
        cv.put("avatar", "");
        cv.put("username", "");
        DataAccess.updateUser(activity, cv, user.getUid());
        user.setToken("");
        user.setName("");
        // Recycling here plus the blank token means refreshProfileView will decode nothing and
        // fall back to the default avatar.
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        // Records how many periods exist at sign-out as the base count for the backup tip.
        AppPrefs.setBackupTipBasePeriodCount(activity, PeriodSettings.getInstance().getAllPeriods(activity).size());
        refreshProfileView();
    }

    /**
     * Confirmation wrapper around signOut; the event is logged before signing out, and a stale
     * window token only logs the exception.
     */
    private void showSignOutDialog() {
        try {
            AlertDialog.Builder b = new ThemedAlertDialog.ThemedBuilder(activity);
            b.setTitle(activity.getString(R.string.tip));
            b.setMessage(R.string.sign_out_tip);
            b.setPositiveButton(activity.getString(R.string.sign_out), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Event category string is kept exactly as written because analytics reports
                    // group on it.
                    EventTracker.logSelectContent(activity, "三方登录", "signOut");
                    signOut();
                }
            });
            b.setNegativeButton(activity.getString(R.string.cancel), null);
            b.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then asks FeedbackMailer to copy the debug log and
     * post what 0 to messageHandler, which removes the progress and opens the feedback form.
     */
    private void sendFeedback() {
        if (!feedbackPending) {
            feedbackPending = true;
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading));
            progressDialog.setCancelable(false);
            FeedbackMailer.copyDebugLog(activity, messageHandler, 0);
        }
    }

    /**
     * Rebuilds the header for the current FirebaseAuth state. The local variable user shadows the
     * field, so this.user is the database row and user is the Firebase account.
     */
    final void refreshProfileView() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        menuButton.setVisibility(View.VISIBLE);
        if (user != null) {
            // Signed-in menu: index 0 starts a device-switch sync with cloud backup on, index 1
            // asks to sign out.
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early while activity.busy is set and otherwise calls blockBriefly
                    // before acting, which drops rapid repeated taps.
                    if (activity.busy) {
                        return;
                    }
                    activity.blockBriefly();
                    String[] menuStrings = new String[]{
                            activity.getString(R.string.how_to_backup_ag),
                            activity.getString(R.string.sign_out)
                    };
                    PopupList.show(activity, positionView, menuStrings, -1, new PopupList.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int selIndex) {
                            switch (selIndex) {
                                case 0:
                                    startSync("换设备同步", true, "");
                                    break;
                                case 1:
                                    showSignOutDialog();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            });
            loginLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
            nameText.setText(this.user.getDisplayName(activity));
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // A last-sync time of -1 is treated here as never synced.
            long time = SettingsUtils.getLastSyncTime(activity);
            // Three cases: no periods and never synced shows nothing; a sync time shows that time;
            // otherwise periods exist (the first test failed with time -1) and a days-logged count
            // is shown.
            if (PeriodSettings.getInstance().getAllPeriods(activity).size() == 0 && time == -1) {
                tipText.setText("");
            } else if (time != -1) {
                tipText.setText(activity.getString(R.string.last_sync_time) + "\n" + DateHelper.formatDateTime(activity, time, activity.locale));
            } else {
                // Spans from the period at the last index to either the period at index 0, when
                // there is more than one and it starts after today, or to today. Example:
                // last-index period started 9 days ago and index 0 is not in the future, so
                // |daysBetween| = 9.
                int lastDays = PeriodSettings.getInstance().getAllPeriods(activity).size() > 1 && ((PeriodCompat) PeriodSettings.getInstance().getAllPeriods(activity).get(0)).getStart() > DateHelper.getTodayStartMillis() ?
                        Math.abs(DateHelper.daysBetween(((PeriodCompat) PeriodSettings.getInstance().getAllPeriods(activity).get(PeriodSettings.getInstance().getAllPeriods(activity).size() - 1)).getStart(), ((PeriodCompat) PeriodSettings.getInstance().getAllPeriods(activity).get(0)).getStart())) : Math.abs(DateHelper
                        .daysBetween(((PeriodCompat) PeriodSettings.getInstance().getAllPeriods(activity).get(PeriodSettings.getInstance().getAllPeriods(activity).size() - 1)).getStart(), DateHelper.getTodayStartMillis()));
                // Counts both end days, so the 9-day span above is shown as 10 days.
                lastDays += 1;
                tipText.setText(activity.getString(R.string.days_log, String.valueOf(lastDays)));
            }
            tipText.setTextColor(activity.getResources().getColor(R.color.theme_pink));
            // Tapping the backup area runs an ordinary sync without cloud backup or step text.
            backupLayout.setVisibility(View.VISIBLE);
            backupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.busy) {
                        return;
                    }
                    activity.blockBriefly();
                    startSync("同步", false, "");
                }
            });
            backupText.setText(activity.getString(R.string.sync_data));
        } else {
            // Signed-out menu has one entry, which starts sign-in with cloudBackup true so the
            // later sync runs as a device switch.
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.busy) {
                        return;
                    }
                    activity.blockBriefly();

                    PopupList.show(activity, positionView, new String[]{activity.getString(R.string.how_to_backup_ag)}, -1, new PopupList.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int selIndex) {
                            EventTracker.logSelectContent(activity, "MineFragment", "Menu-switch device-login");
                            EventTracker.logSelectContent(activity, "三方登录", "登陆方式选择-切换设备-开始");
                            startSignIn(false, true);
                        }
                    });
                }
            });

            // Signed out: the login area is shown and tappable, the name and backup areas are
            // hidden, and the tip switches to the smaller sign-in prompt.
            loginLayout.setVisibility(View.VISIBLE);
            loginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.busy) {
                        return;
                    }
                    activity.blockBriefly();
                    startSignIn(false, false);
                }
            });
            nameLayout.setVisibility(View.GONE);
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tipText.setText(activity.getString(R.string.sign_in_tips));
            tipText.setTextColor(activity.getResources().getColor(R.color.black_54));
            backupLayout.setVisibility(View.GONE);
        }
        // Decodes the stored Base64 avatar; if decoding yields no bitmap, the previously held
        // avatarBitmap is left in place.
        String avatarBase64 = this.user.getToken();
        if (!avatarBase64.equals("")) {
            byte[] avatarBytes = Base64.decode(avatarBase64, 0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
            if (bitmap != null && !bitmap.isRecycled()) {
                avatarBitmap = bitmap;
            }
        }
        // Provider icon is chosen from the Firebase provider id suffix; only ids ending in
        // google.com or facebook.com set an icon, and the icon is hidden when signed out or
        // without an avatar.
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarView.setImageBitmap(avatarBitmap);
            if (user != null) {
                String providerId = user.getProviderId();
                if (providerId.endsWith("google.com")) {
                    avatarTypeIcon.setVisibility(View.VISIBLE);
                    avatarTypeIcon.setImageResource(R.drawable.ic_login_tip_google);
                } else if (providerId.endsWith("facebook.com")) {
                    avatarTypeIcon.setVisibility(View.VISIBLE);
                    avatarTypeIcon.setImageResource(R.drawable.ic_login_tip_facebook);
                }
            } else {
                avatarTypeIcon.setVisibility(View.GONE);
            }
        } else {
            avatarTypeIcon.setVisibility(View.GONE);
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        }
        // Avatar taps open the crop library's image chooser with request 200; showCalendarGrid is
        // cleared before leaving the screen.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.busy) {
                    return;
                }
                activity.blockBriefly();
                PeriodSettings.getInstance().showCalendarGrid = false;
                EventTracker.logSelectContent(activity, "MineFragment", "修改头像");
                Intent intent = CropImage.getPickImageChooserIntent(activity);
                startActivityForResult(intent, 200);
            }
        });
        // The name is editable only in the signed-in layout; the listener is removed otherwise so
        // a hidden layout cannot react.
        if (nameLayout.getVisibility() == View.VISIBLE) {
            nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.busy) {
                        return;
                    }
                    activity.blockBriefly();
                    EventTracker.logSelectContent(activity, "MineFragment", "修改用户名");
                    showNameEditDialog(nameText.getText().toString());
                }
            });
        } else {
            nameLayout.setOnClickListener(null);
        }

    }

    /**
     * Releases the avatar bitmap's pixel memory when the fragment goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
    }

    /**
     * Resetting on pause means the 20 footer taps must all happen within one visit to the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.clickCount = 0;
    }

    /**
     * Dispatches on the row's string-resource id rather than its position, so rows added or
     * removed by buildMenuItems do not shift the actions.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // position 0 is the list header
        if (position - 1 >= menuItems.size()) {
            // Positions past the item list (such as the footer) are ignored.
            return;
        }
        // Header tap: sign in when no Firebase user exists, otherwise run a plain sync.
        if (position == 0) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user == null) {
                startSignIn(false, false);
            } else {
                startSync("同步", false, "");
            }
        } else {
            switch (menuItems.get(position - 1).getId()) {
                case R.string.ad_privacy_policy:
                    EventTracker.logSelectContent(activity, "MineFragment", "列表-点击-隐私政策");
                    // The privacy-policy row opens a mail compose through MailUtils with the row's
                    // title as the subject text.
                    MailUtils.sendMail(activity, activity.getString(R.string.ad_privacy_policy), -1, "support@mail.example");
                    break;
                case R.string.bug_dialog_title:
                    EventTracker.logSelectContent(activity, "MineFragment", "列表-点击-发送反馈");
                    sendFeedback();
                    break;
                case R.string.cycle_length:
                    EventTracker.logSelectContent(activity, "MineFragment", "列表-点击-修改周期");
                    // Setting screens use distinct request codes; onActivityResult treats 0, 1, 3,
                    // 5, 6 and 7 the same way and 4 separately.
                    startActivityForResult(new Intent(activity, SettingCycleActivity.class), 0);
                    break;
                case R.string.delete_all_data:
                    EventTracker.logSelectContent(activity, "MineFragment", "列表-点击-清空数据");
                    // Clearing all data is delegated entirely to AppUtils, including its
                    // confirmation.
                    AppUtils.showDeleteDataDialog(activity);
                    break;
                case R.string.first_day_of_week:
                    EventTracker.logSelectContent(activity, "MineFragment", "列表-点击-修改每周第一天");
                    AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(activity);
                    String[] menuStrings = activity.getResources().getStringArray(R.array.first_day_of_week_array);
                    // stored value 6 is shown as the third choice
                    int daySelIdx = SettingsUtils.getFirstDayOfWeek(activity);
                    // Only the stored value 6 is remapped; stored 0 and 1 are used directly as
                    // choice indexes.
                    if (daySelIdx == 6) {
                        daySelIdx = 2;
                    }
                    builder.setSingleChoiceItems(menuStrings, daySelIdx, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reverse mapping: choice 2 is saved as 6, choices 0 and 1 unchanged.
                            // Passing true to refreshTabFragments recreates the month calendar so
                            // it redraws with the new week start.
                            int day = which;
                            if (day == 2) {
                                day = 6;
                            }
                            SettingsUtils.setFirstDayOfWeek(activity, day);
                            SettingsUtils.setDataChanged(activity, true);
                            refreshTabFragments(true);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
                case R.string.lib_rate_btn_rate:
                case R.string.rate_market:
                    EventTracker.logSelectContent(activity, "MineFragment", "列表-点击-评分");
                    PeriodSettings.getInstance().showCalendarGrid = false;
                    // When the rating flow reports done, a feedback dialog follows; its submit and
                    // dismiss outcomes are logged separately.
                    new RatingHelper().askForRating(activity, new RatingHelper.RatingListener() {
                        @Override
                        public void onDone() {
                            new FeedbackDialog(new FeedbackDialog.FeedbackListener() {
                                @Override
                                public void onFeedbackSubmit(String feedback) {
                                    FeedbackMailer.sendFeedbackEmail(activity, null, feedback);
                                    EventTracker.logSelectContent(activity, "Rate Feedback", "feedback");
                                }

                                @Override
                                public void onDismissed() {
                                    EventTracker.logSelectContent(activity, "Rate Feedback", "cancle");
                                }
                            }).showFeedbackDialog(activity);
                            EventTracker.logSelectContent(activity, "Rate Feedback", "show");
                        }
                    });
                    break;
                case R.string.metric_system:
                    EventTracker.logSelectContent(activity, "MineFragment", "列表-点击-修改单位");
                    String[] units = new String[]{
                            activity.getString(R.string.unit_metric),
                            activity.getString(R.string.unit_imperial)
                    };
                    AlertDialog.Builder b = new ThemedAlertDialog.ThemedBuilder(activity);
                    // The chosen index is stored as the unit setting as-is, and the menu is
                    // rebuilt so the day-count rows are recreated.
                    b.setSingleChoiceItems(units, SettingsUtils.getMetricUnit(activity), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int idx) {
                            SettingsUtils.setMetricUnit(activity, idx);
                            SettingsUtils.setDataChanged(activity, true);
                            dialog.dismiss();

                            buildMenuItems();
                        }
                    });
                    b.show();
                    break;
                case R.string.password_hint:
                    EventTracker.logSelectContent(activity, "MineFragment", "列表-点击-修改PIN码");
                    startActivityForResult(new Intent(activity, MinePinActivity.class), 3);
                    break;
                case R.string.period_length:
                    EventTracker.logSelectContent(activity, "MineFragment", "列表-点击-修改经期");
                    startActivityForResult(new Intent(activity, SettingMensesActivity.class), 1);
                    break;
                case R.string.pregnancy_mode:
                    // The event label depends on whether pregnancy mode is already on; both paths
                    // open the same screen with request 5.
                    EventTracker.logSelectContent(activity, "MineFragment", SettingsUtils.isPregnancyMode(activity) ? "列表-点击-编辑怀孕" : "列表-点击-打开怀孕");
                    startActivityForResult(new Intent(this.activity, PregnancyActivity.class), 5);
                    break;
                case R.string.set_developer_options:
                    EventTracker.logSelectContent(activity, "MineFragment", "列表-点击-开发者选项");
                    // Request 4 is the only code whose OK result signs the user out.
                    startActivityForResult(new Intent(activity, DeveloperOptionsActivity.class), 4);
                    break;
                case R.string.set_language:
                    EventTracker.logSelectContent(activity, "MineFragment", "列表-点击-修改语言");
                    // The saved language index preselects the current choice in the dialog.
                    int langIndex = LanguagePreferences.loadLanguageIndex(activity);
                    AlertDialog.Builder builder2 = new ThemedAlertDialog.ThemedBuilder(activity);
                    builder2.setSingleChoiceItems(SupportedLanguages.getLanguageNames(), langIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Snapshots the five built-in symptom labels in the current language
                            // under keys 0 to -4 before the locale changes; JSON errors are
                            // ignored so the switch continues.
                            try {
                                JSONObject oldSympJSON = new JSONObject();
                                oldSympJSON.put(String.valueOf(0), activity.getString(R.string.symp_good));
                                oldSympJSON.put(String.valueOf(-1), activity.getString(R.string.symp_abdominal_cramps));
                                oldSympJSON.put(String.valueOf(-2), activity.getString(R.string.symp_breast_tenderness));
                                oldSympJSON.put(String.valueOf(-3), activity.getString(R.string.low_back_pain));
                                oldSympJSON.put(String.valueOf(-4), activity.getString(R.string.symp_diarrhea));
                                AppPrefs.setOldSympData(activity, oldSympJSON.toString());
                            } catch (Exception e) {
                            }
                            // Saves the index, applies the locale, then updates activity.locale
                            // before the ad config and tips reload so they use the new language.
                            SettingsUtils.setSavedLanguageIndex(activity, which);
                            LocaleManager.setLanguage(activity, which);
                            activity.locale = SupportedLanguages.getCurrentLocale();
                            AdConfig.getInstance().updateLanguage(activity, activity.locale.getLanguage());
                            SettingsUtils.setDataChanged(activity, true);
                            TipsManager.getInstance().refreshTips(activity);
                            TipsManager.getInstance().loadPosts(activity);
                            dialog.dismiss();
                            // restart the app so the new language is applied everywhere
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The splash activity is started before the process is killed,
                                    // so the app comes back up in the new language; the 200 ms
                                    // delay lets the dismissed dialog close first.
                                    activity.startActivity(new Intent(activity, SplashActivity.class));
                                    Process.killProcess(Process.myPid());
                                    System.exit(0);
                                }
                            }, 200);
                        }
                    });
                    builder2.show();
                    break;
                case R.string.set_ovulation_length:
                    EventTracker.logSelectContent(activity, "MineFragment", "列表-点击-修改黄体期");
                    // Uses request 1 like the period-length screen, so both returns are handled
                    // identically.
                    startActivityForResult(new Intent(activity, SettingOvulationActivity.class), 1);
                    break;
                case R.string.set_reminders:
                    EventTracker.logSelectContent(activity, "MineFragment", "列表-点击-修改提醒");
                    // Reminder screen returns through request 6, which rebuilds the menu and
                    // refreshes the tabs.
                    startActivityForResult(new Intent(activity, ReminderActivity.class), 6);
                    break;
                case R.string.share_with_friend:
                    EventTracker.logSelectContent(activity, "MineFragment", "列表-点击-分享");
                    try {
                        // showCalendarGrid is cleared while leaving for the share sheet and
                        // restored if no app can handle the send intent.
                        PeriodSettings.getInstance().showCalendarGrid = false;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
                        // The share text fills the app name and a store link built from this
                        // package's name into the baby_share_tip string.
                        String message = getString(R.string.baby_share_tip, getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException e2) {
                        PeriodSettings.getInstance().showCalendarGrid = true;
                        e2.printStackTrace();
                    }
                    break;
                case R.string.baby_gender_prediction:
                    // Marking the gender row as seen clears its important flag the next time
                    // buildMenuItems runs.
                    AppPrefs.setShowGenderSwitchNew(activity, true);
                    EventTracker.logSelectContent(activity, "MineFragment", "列表-点击-跳转性别预测设置页");
                    // Opens the gender dialog activity with request 7, handled like the other
                    // setting screens.
                    GenderDialogActivity.start(activity, 7);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds the whole row list and a new adapter on each call, so it reflects current settings
     * after any change. Each Reminder acts as a row model: id is the string resource that
     * onItemClick switches on, title is the label, sortOrder carries a drawable id, and
     * repeatCount is 0 for the separator rows that have no id or title, 2 for the pregnancy toggle
     * and 1 otherwise.
     */
    public void buildMenuItems() {
        menuItems = new ArrayList<Reminder>();

        Reminder p1 = new Reminder();
        p1.setRepeatCount(0);
        menuItems.add(p1);

        Reminder r = new Reminder();
        r.setRepeatCount(1);
        r.setId(R.string.period_length);
        r.setTitle(activity.getString(R.string.period_length));
        r.setSortOrder(R.drawable.ic_setting_period);
        // Description shows the averaged period length formatted with the localized day unit, for
        // example 5 becomes the text for 5 days.
        int menses = PeriodCalculator.getAveragePeriodLength(activity);
        r.setDescription(LocalizedTimeText.getCountWithDayUnit(activity, menses));
        menuItems.add(r);

        r = new Reminder();
        r.setRepeatCount(1);
        r.setId(R.string.cycle_length);
        r.setTitle(activity.getString(R.string.cycle_length));
        r.setSortOrder(R.drawable.ic_setting_cycle);
        // A fresh, empty PeriodCompat is passed to the cycle prediction, so the value shown is the
        // general predicted cycle length rather than one tied to a stored period.
        PeriodCompat period = new PeriodCompat();
        int cycle = PeriodCalculator.predictCycleLength(activity, period);
        r.setDescription(LocalizedTimeText.getCountWithDayUnit(activity, cycle));
        menuItems.add(r);

        r = new Reminder();
        r.setRepeatCount(1);
        r.setId(R.string.set_ovulation_length);
        r.setTitle(activity.getString(R.string.set_ovulation_length));
        r.setSortOrder(R.drawable.ic_setting_ovulation);
        int ovulation = SettingsUtils.getOvulationLength(activity);
        r.setDescription(LocalizedTimeText.getCountWithDayUnit(activity, ovulation));
        menuItems.add(r);

        p1 = new Reminder();
        p1.setRepeatCount(0);
        menuItems.add(p1);

        r = new Reminder();
        r.setRepeatCount(2);
        r.setId(R.string.pregnancy_mode);
        r.setTitle(activity.getString(R.string.pregnancy_mode));
        r.setSortOrder(R.drawable.ic_setting_pregnancy);
        // The done flag mirrors whether pregnancy mode is on.
        r.setDone(SettingsUtils.isPregnancyMode(activity));
        menuItems.add(r);

        // Gender prediction, rating and developer rows are added conditionally, so positions after
        // them vary between builds.
        if (SettingsUtils.isGenderPredictionEnabled()) {
            r = new Reminder();
            r.setRepeatCount(1);
            r.setId(R.string.baby_gender_prediction);
            r.setTitle(activity.getString(R.string.baby_gender_prediction));
            r.setSortOrder(R.drawable.ic_setting_gender);
            // Marked important until the row has been tapped once.
            r.setImportant(!AppPrefs.isShowGenderSwitchNew(activity));
            menuItems.add(r);
        }

        Reminder p = new Reminder();
        p.setRepeatCount(0);
        menuItems.add(p);

        r = new Reminder();
        r.setRepeatCount(1);
        r.setId(R.string.set_reminders);
        r.setTitle(activity.getString(R.string.set_reminders));
        // The reminders row is hidden whenever isShowFolic is false.
        r.setHidden(!AppPrefs.isShowFolic(activity));
        r.setSortOrder(R.drawable.ic_setting_reminder);
        menuItems.add(r);

        r = new Reminder();
        r.setRepeatCount(1);
        r.setId(R.string.password_hint);
        r.setTitle(activity.getString(R.string.password_hint));
        r.setSortOrder(R.drawable.ic_setting_pin);
        menuItems.add(r);

        r = new Reminder();
        r.setRepeatCount(1);
        r.setId(R.string.metric_system);
        r.setTitle(activity.getString(R.string.metric_system));
        r.setSortOrder(R.drawable.ic_setting_unit);
        menuItems.add(r);

        r = new Reminder();
        r.setRepeatCount(1);
        r.setId(R.string.first_day_of_week);
        r.setTitle(activity.getString(R.string.first_day_of_week));
        r.setSortOrder(R.drawable.ic_setting_week_index);
        menuItems.add(r);

        r = new Reminder();
        r.setRepeatCount(1);
        r.setId(R.string.set_language);
        r.setTitle(activity.getString(R.string.set_language));
        r.setSortOrder(R.drawable.ic_setting_language);
        menuItems.add(r);

        p = new Reminder();
        p.setRepeatCount(0);
        menuItems.add(p);

        r = new Reminder();
        r.setRepeatCount(1);
        r.setId(R.string.bug_dialog_title);
        r.setTitle(activity.getString(R.string.bug_dialog_title));
        r.setSortOrder(R.drawable.ic_setting_feedback);
        menuItems.add(r);

        // The rate row appears only when the remote-config check allows the rate guide.
        if (RemoteConfig.shouldShowRateGuide(activity)) {
            r = new Reminder();
            r.setRepeatCount(1);
            r.setId(R.string.rate_market);
            r.setTitle(activity.getString(R.string.rate_market));
            r.setSortOrder(R.drawable.ic_setting_rate);
            menuItems.add(r);
        }

        r = new Reminder();
        r.setRepeatCount(1);
        r.setId(R.string.share_with_friend);
        r.setTitle(activity.getString(R.string.share_with_friend));
        r.setSortOrder(R.drawable.ic_setting_share);

        menuItems.add(r);
        r = new Reminder();
        r.setRepeatCount(1);
        r.setId(R.string.ad_privacy_policy);
        r.setTitle(activity.getString(R.string.ad_privacy_policy));
        r.setSortOrder(R.drawable.ic_setting_privacy);

        menuItems.add(r);

        r = new Reminder();
        r.setRepeatCount(1);
        r.setId(R.string.delete_all_data);
        r.setTitle(activity.getString(R.string.delete_all_data));
        r.setSortOrder(R.drawable.ic_setting_delete);
        menuItems.add(r);

        // Developer options appear only in debug mode, which the footer tap sequence toggles.
        if (AppPrefs.isDebugMode(activity)) {
            r = new Reminder();
            r.setRepeatCount(1);
            r.setId(R.string.set_developer_options);
            r.setTitle(activity.getString(R.string.set_developer_options));
            r.setSortOrder(R.drawable.ic_setting_privacy);
            menuItems.add(r);
        }
        // Listener and adapter are set last, so the list only switches to the new rows once they
        // are complete.
        this.listView.setOnItemClickListener(this);
        this.menuAdapter = new SettingListAdapter(activity, menuItems);
        this.listView.setAdapter(menuAdapter);
    }

    /**
     * Adjusts the photo URL, downloads it on a background thread, stores it through saveAvatar and
     * always redraws the header on the UI thread afterwards, even when the download fails.
     */
    private void loadAvatarFromUrl(String url) {
        try {
            // Facebook sign-ins get a size query appended; other URLs ending in /picture get a
            // 200x200 query. Any exception here, such as a missing current user, leaves the URL
            // unchanged.
            String providerId = FirebaseAuth.getInstance().getCurrentUser().getProviderId();
            if ("facebook.com".equals(providerId)) {
                url = url + "?type=normal";
            } else if (url.endsWith("/picture")) {
                url = url + "?height=200&width=200";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String finalUrl = url;

        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                HttpURLConnection conn = null;

                try {
                    conn = (HttpURLConnection) new URL(finalUrl).openConnection();
                    // Connection and read are bounded at 10 s and 30 s so the thread cannot hang
                    // indefinitely.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);

                    int statusCode = conn.getResponseCode();
                    // Only an HTTP 200 response is decoded; any other status skips saving, and the
                    // header keeps its current avatar.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        inputStream = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        // Runs off the UI thread, so the token and the database row are written
                        // from the background thread.
                        saveAvatar(bitmap);
                    }
                    conn.disconnect();
                    Log.e("firebase", "" + finalUrl);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }
                    }

                    // Posting from finally makes the header refresh run after success and failure
                    // alike.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshProfileView();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reloads the year cell cache, then refreshes each tab fragment that exists and is added: slot
     * 0 home list, 1 month calendar, 2 report summary, 5 year view. Empty or detached slots are
     * skipped.
     */
    void refreshTabFragments(boolean calendarChanged) {
        YearCellCache.loadCells(activity);

        HomeFragment hf = (HomeFragment) activity.tabFragments[0];
        if (hf != null && hf.isAdded()) {
            hf.refreshHomeList();
        }
        CalendarMonthFragment mf = (CalendarMonthFragment) activity.tabFragments[1];
        if (mf != null && mf.isAdded()) {
            if (calendarChanged) {
                // drop the old calendar fragment so a fresh one is created
                FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
                trans.remove(mf);
                trans.commit();
                // The new instance is only placed in the tab array, not added here; the activity
                // shows it when that tab is next used.
                activity.tabFragments[1] = new CalendarMonthFragment();
            } else {
                // Without a calendar change, the existing month fragment just reloads its cells.
                mf.reloadCells();
            }
        }

        ReportFragment rf = (ReportFragment) activity.tabFragments[2];
        if (rf != null && rf.isAdded()) {
            rf.updateSummary();
        }

        YearCalendarFragment yf = (YearCalendarFragment) activity.tabFragments[5];
        if (yf != null && yf.isAdded()) {
            // The year view is told to redraw with -1 as its date argument.
            yf.showDate(-1);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Edits the display name in a dialog with the current text preselected. An empty trimmed
     * result reopens the dialog with the old name, an unchanged name does nothing, and a new name
     * is saved and redrawn.
     */
    private void showNameEditDialog(final String name) {
        try {
            final ThemedAlertDialog dlg = new ThemedAlertDialog(activity);
            dlg.setCanceledOnTouchOutside(false);
            dlg.setTitle(activity.getString(R.string.edit));
            final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_edittext, null);
            final EditText editText = dialogView.findViewById(R.id.name);
            editText.setText(name);
            // Selecting the whole name lets typing replace it directly.
            editText.setSelection(0, name.length());
            dlg.setView(dialogView);
            dlg.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    // The dialog is dismissed before validation, which is why an empty name must
                    // open a fresh dialog.
                    dialog.dismiss();
                    String newName = editText.getText().toString().trim();
                    if (newName.equals("")) {
                        showNameEditDialog(name);
                    } else if (!newName.equals(name) && user != null) {
                        user.setName(newName);
                        saveUsername();
                        refreshProfileView();
                    }
                }
            });
            dlg.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            });
            // Hiding the keyboard on dismiss too covers back presses, which bypass both buttons.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            });
            dlg.show();
            // Toggles the soft keyboard 100 ms after show, once the dialog window exists.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);
        } catch (WindowManager.BadTokenException e) {
            // A stale activity window only logs the exception and no dialog appears.
            e.printStackTrace();
        }
    }

    /**
     * The host must be a TabActivity; any other host throws ClassCastException on this cast.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (TabActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads the local user for the saved uid; refreshProfileView and buildMenuItems below
        // depend on this row being present.
        user = DataAccess.getUser(activity, SettingsUtils.getUid(this.activity));

        String avtar = user.getToken();
        // With no stored avatar, a signed-in account that has a photo URL triggers a background
        // download that will redraw the header when done.
        if (avtar.equals("")) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.getCurrentUser();
            if (user != null && user.getPhotoUrl() != null) {
                loadAvatarFromUrl(user.getPhotoUrl().toString());
            }
        }

        View headerView = null;
        // Small screens get the compact header layout; both must contain the same view ids found
        // below.
        if (AppUtils.isSmallScreen(activity)) {
            headerView = LayoutInflater.from(activity).inflate(R.layout.layout_more_header_s, null);
        } else {
            headerView = LayoutInflater.from(activity).inflate(R.layout.layout_more_header, null);
        }
        menuButton = headerView.findViewById(R.id.iv_menu);
        positionView = headerView.findViewById(R.id.v_position);
        avatarView = headerView.findViewById(R.id.iv_avater);
        avatarTypeIcon = headerView.findViewById(R.id.iv_type);
        nameLayout = headerView.findViewById(R.id.ll_name);
        nameText = headerView.findViewById(R.id.tv_name);
        loginLayout = headerView.findViewById(R.id.rl_login);
        tipText = headerView.findViewById(R.id.tv_tip);
        backupLayout = headerView.findViewById(R.id.rl_backup);
        backupText = headerView.findViewById(R.id.tv_backup);

        View v = inflater.inflate(R.layout.content_mine, null);

        listView = v.findViewById(R.id.list);
        // Header is added as selectable, so its taps reach onItemClick as position 0.
        listView.addHeaderView(headerView, null, true);
        // Header content is set before the menu is built so the list opens with the current
        // sign-in state.
        refreshProfileView();

        try {
            Properties p = new Properties();
            // Missing or unreadable config.properties is ignored, leaving version and status
            // empty.
            try (InputStream configStream = activity.getAssets().open("config.properties")) {
                p.load(configStream);
            } catch (IOException localIOException) {
            }
            String version = p.containsKey("version") ? p.getProperty("version") : "";
            String status = p.containsKey("status") ? p.getProperty("status") : "";
            View footerView = LayoutInflater.from(activity).inflate(R.layout.item_setting_promote, null);
            TextView tv = footerView.findViewById(R.id.version);
            tv.setText("Version 1.030.31GP" + version + "  " + status);
            // tapping the version footer 20 times toggles the developer options
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCount++;
                    // Taps 17, 18 and 19 show a countdown of 3, 2 and 1; the twentieth tap resets
                    // the count, flips debug mode and rebuilds the menu.
                    if (clickCount == 17 || clickCount == 18 || clickCount == 19) {
                        ToastHelper.showToast(new WeakReference<>(activity), String.valueOf(20 - clickCount));
                    } else if (clickCount == 20) {
                        clickCount = 0;
                        if (AppPrefs.isDebugMode(activity)) {
                            AppPrefs.setDebugMode(activity, false);
                            buildMenuItems();
                            ToastHelper.showToast(new WeakReference<>(activity), activity.getString(R.string.set_developer_options) + " off");
                        } else {
                            AppPrefs.setDebugMode(activity, true);
                            buildMenuItems();
                            ToastHelper.showToast(new WeakReference<>(activity), activity.getString(R.string.set_developer_options) + " on");
                        }
                    }
                }
            });
            // Footer is added as not selectable, so list selection skips it and only its own click
            // listener responds.
            listView.addFooterView(footerView, null, false);
        } catch (Exception e) {
        }
        buildMenuItems();
        return v;
    }

    /**
     * Encodes a live bitmap as PNG (the quality value has no effect for PNG), stores the Base64
     * text in user.token and writes it to the avatar column; null or recycled bitmaps are ignored.
     */
    private void saveAvatar(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            String uploadBase64 = Base64.encodeToString(baos.toByteArray(), 0);
            user.setToken(uploadBase64);
            try {
                ContentValues cv = new ContentValues();
                cv.put("avatar", user.getToken());
                // A failed database write is only logged; the in-memory token still holds the new
                // avatar.
                DataAccess.updateUser(activity, cv, user.getUid());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                baos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores returnToHome and cloudBackup for onActivityResult to read, then launches FirebaseUI
     * sign-in with Google, Facebook and email providers and Smart Lock off.
     */
    public void startSignIn(boolean returnToHome, boolean cloudBackup) {
        this.returnToHome = returnToHome;
        PeriodSettings.getInstance().cloudBackup = cloudBackup;
        EventTracker.logSelectContent(activity, "三方登录", "登陆方式选择-Mine页面");
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build(),
                new AuthUI.IdpConfig.EmailBuilder().build()
        );
        startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder()
                .setAvailableProviders(providers).setIsSmartLockEnabled(false).setLogo(R.drawable.ic_sign_in)
                .setTheme(returnToHome || cloudBackup ? 0 : 6)
                .setTitle(cloudBackup ? getString(R.string.new_backup_step, "1") : "").build(), 123);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 123:
                // After a successful sign-in, the account name is copied into the local user and
                // saved, the photo is fetched, the header redrawn and a sync started with the step
                // 2 text.
                if (resultCode == Activity.RESULT_OK) {
                    EventTracker.logSelectContent(activity, "三方登录", "登陆方式选择-Mine页面-成功");
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        if (this.user != null) {
                            this.user.setName(user.getDisplayName());
                        }
                        saveUsername();
                        if (user.getPhotoUrl() != null) {
                            loadAvatarFromUrl(user.getPhotoUrl().toString());
                        }
                        refreshProfileView();
                        // cloudBackup picks both the event label and whether the sync runs as a
                        // device switch.
                        startSync(PeriodSettings.getInstance().cloudBackup ? "换设备同步" : "登录并同步", PeriodSettings.getInstance().cloudBackup, getString(R.string.new_backup_step, "2"));
                    }
                } else if (PeriodSettings.getInstance().passwordLock) {
                    signOut();
                }
                // The backup flag is cleared on every result so later sign-ins start without it.
                PeriodSettings.getInstance().cloudBackup = false;
                if (returnToHome) {
                    activity.selectTab(0);
                }
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                // Returning from a setting screen reselects tab 3, marks data changed, rebuilds
                // the rows and refreshes tabs without recreating the month calendar.
                activity.selectTab(3);
                SettingsUtils.setDataChanged(activity, true);
                buildMenuItems();
                refreshTabFragments(false);
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    // Only an OK result from developer options signs out and rebuilds the menu.
                    signOut();
                    buildMenuItems();
                }
                break;
            case 200:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked image goes to the crop activity as an oval with guidelines, a
                    // fixed 5:5 (square) ratio and output resized to fit inside 300x300.
                    Uri imageUri = CropImage.getPickImageResultUri(activity, data);
                    CropImageOptions options = new CropImageOptions();
                    options.guidelines = CropImageView.Guidelines.ON;
                    options.cropShape = CropImageView.CropShape.OVAL;
                    options.outputRequestWidth = 300;
                    options.outputRequestHeight = 300;
                    options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
                    options.aspectRatioX = 5;
                    options.aspectRatioY = 5;
                    options.fixAspectRatio = true;
                    Intent intent = new Intent(activity, CropImageActivity.class);
                    intent.putExtra("CROP_IMAGE_EXTRA_SOURCE", imageUri);
                    intent.putExtra("CROP_IMAGE_EXTRA_OPTIONS", options);
                    startActivityForResult(intent, 203);
                }
                break;

            case 203:

                if (resultCode == Activity.RESULT_OK) {
                    CropImageView.CropResult result = CropImage.getActivityResult(data);
                    // Prefers the saved crop file when a URI is returned and falls back to the
                    // in-memory bitmap; either way it is made oval, saved and shown.
                    Uri uri = result.getUri();
                    if(uri != null) {
                        avatarBitmap = CropImage.toOvalBitmap(BitmapFactory.decodeFile(uri.getPath()));
                    } else {
                        avatarBitmap = CropImage.toOvalBitmap(result.getBitmap());
                    }
                    saveAvatar(avatarBitmap);
                    refreshProfileView();
                }
                break;

        }


    }

    /**
     * Shows a non-cancelable progress dialog, then starts CloudSync with a ThirdPartyLoginCallback
     * that carries this fragment, the action label, the backup flag and the step text; the action
     * also names the start event.
     */
    private void startSync(final String action, final boolean cloudBackup, final String step) {
        EventTracker.logSelectContent(activity, "三方登录", "More页面-" + action + "-开始");
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.sync_data) + "...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        CloudSync.getInstance().startSync(activity, 1, new ThirdPartyLoginCallback(this, action, cloudBackup, step));
    }


}
