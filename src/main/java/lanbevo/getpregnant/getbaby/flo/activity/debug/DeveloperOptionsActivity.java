/*
 * Developer-only settings screen that lists debug switches and actions, and runs test jobs for
 * backup, restore, test-note generation, insight-data removal and cloud-backup removal.
 * rebuildSettingsList fills a list of Reminder rows from the current flags in PeriodSettings and
 * AdOrderDebug, and onItemClick dispatches each tap by the row's title resource. Long jobs run on
 * plain threads and report back only through messageHandler, using the numeric what codes it
 * switches on. Each job replaces the shared progressDialog, which the handler later updates or
 * dismisses. A restore is chained: scan folders, pick a file in FileSelectActivity under request
 * code 9, receive it in onActivityResult, restore it, then finish with RESULT_OK.
 */
package lanbevo.getpregnant.getbaby.flo.activity.debug;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;

import app.ui.adapter.SettingListAdapter;
import app.dialog.PopupList;
import app.backup.AdOrderDebug;
import app.backup.BackupUtils;
import app.backup.DateHelper;
import app.backup.SettingsUtils;
import app.backup.ToastHelper;
import app.restore.DataRestorer;
import app.period.config.PeriodSettings;
import app.period.config.RemoteConfig;
import app.database.DataAccess;
import app.alarm.ReminderNotifier;
import app.feedback.util.AdConfig;
import app.feedback.util.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Random;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.Reminder;
import lanbevo.getpregnant.getbaby.flo.model.User;

/**
 * Also acts as the list's click listener, registered in setupToolbar, so every row tap arrives in
 * onItemClick.
 */
public class DeveloperOptionsActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {
   
    /**
     * Each background job replaces this with a fresh dialog before it starts, so the handler
     * always updates or dismisses the dialog of the most recent job.
     */
    private ProgressDialog progressDialog;

    /**
     * Read once in initViews, so signing in or out while the screen is open does not add or remove
     * the cloud-backup removal row until the activity is recreated.
     */
    private FirebaseUser firebaseUser;

    private ListView settingList;
    /**
     * Built over items, which rebuildSettingsList clears and refills in place rather than
     * replacing, then the adapter is notified.
     */
    private SettingListAdapter adapter;
    /**
     * Rows are told apart by type and by title resource id, not by list position, so changing the
     * order of rows does not change which action a tap runs.
     */
    private ArrayList<Reminder> items;
    /**
     * Reset to zero when a folder scan starts, then increased by each what-101 message and shown
     * by showFoundFiles, so the count covers only the current scan.
     */
    private int foundCount;

    // what: 0 note created, 1 last note created, 2 clearing old data failed, 3 backup finished,
    // 4 backup folders scanned, 5 restore finished, 99 storage unavailable, 100 scan progress, 101 files found
    private Handler messageHandler = new Handler() {
        // Created with the no-argument Handler constructor while the activity is being built, so
        // it is bound to the main looper and every case here runs on the UI thread even though
        // senders are worker threads.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Sent for each generated note except the last; arg1 is 1 when the insert
                // succeeded and arg2 holds the note id, so the dialog reads, for example, "create
                // note 42 success".
                case 0:
                    if (progressDialog.isShowing()) {
                        progressDialog.setMessage("create note " + message.arg2 + " " + (message.arg1==1 ? "success" : "failed"));
                    }
                    break;
                // Sent for the final generated note, so the dialog closes only after the whole
                // loop has finished.
                case 1:
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    break;
                // Sent when old notes exist but could not be deleted; in that case no test notes
                // are created at all.
                case 2:
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    ToastHelper.showToast(new WeakReference<>(DeveloperOptionsActivity.this), "clear old data failed");
                    break;
                // arg1 of 1 means the backup worker got a usable path back, carried in obj and
                // shown under the success text; any other arg1 leads to the error dialog.
                case 3:
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    if(message.arg1 == 1) {
                        String path = (String) message.obj;
                        ToastHelper.showToast(new WeakReference<>(DeveloperOptionsActivity.this), getString(R.string.backup_google_drive_success) + "\n" + path);
                    } else {
                        showBackupErrorDialog();
                    }
                    break;
                // Result of the backup folder scan. When arg1 is not 1 (the scan hit a
                // StackOverflowError) only the dialog is closed and nothing else happens.
                case 4:
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    if(message.arg1 == 1) {
                        Intent intent = new Intent(DeveloperOptionsActivity.this, FileSelectActivity.class);
                        // Keys are folder names and values are the backup files found in each; the
                        // LinkedHashMap keeps folders in the order the scan added them.
                        LinkedHashMap<String, ArrayList<String>> fileFolderMap = (LinkedHashMap<String, ArrayList<String>>)message.obj;
                        Iterator<String> it = fileFolderMap.keySet().iterator();
                        ArrayList<String> fileList = new ArrayList<>();
                        ArrayList<Integer> fileMarkList = new ArrayList<>();
                        // Flattens the map into two parallel lists where 1 marks a folder row and
                        // 0 a file row. Example: {A:[a1,a2], B:[]} gives folder_list [A,a1,a2,B]
                        // and mark_list [1,0,0,1], so a folder with no files still shows as a
                        // heading.
                        while (it.hasNext()) {
                            String folderKey = it.next();
                            ArrayList<String> fileList2 = fileFolderMap.get(folderKey);
                            fileList.add(folderKey);
                            fileMarkList.add(1);
                            for (String zipfile : fileList2) {
                                fileList.add(zipfile);
                                fileMarkList.add(0);
                            }
                        }
                        intent.putExtra("folder_list", fileList);
                        intent.putExtra("mark_list", fileMarkList);
                        // Request code 9 must match the case in onActivityResult, which reads back
                        // the chosen file and starts the restore.
                        startActivityForResult(intent, 9);
                    }
                    break;
                // arg1 of 1 is a successful restore with the restored path in obj; arg1 of 2 shows
                // the restore error dialog; any other value only closes the dialog.
                case 5:
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    if(message.arg1 == 1) {
                        String restoreInfo = (String)message.obj;
                        ToastHelper.showToast(new WeakReference<>(DeveloperOptionsActivity.this), getString(R.string.restore_success, restoreInfo));
                        // Period data is reloaded before the screen closes so the rest of the app
                        // sees the restored records, and RESULT_OK tells the caller that data
                        // changed.
                        PeriodSettings.getInstance().reloadPeriods(DeveloperOptionsActivity.this);
                        setResult(RESULT_OK);
                        finish();
                    } else if(message.arg1 == 2) {
                        showRestoreErrorDialog();
                    }
                    break;
                // Only the dialog and a storage-unavailable toast; this case does not reset
                // foundCount or start any activity.
                case 99:
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    ToastHelper.showToast(new WeakReference<>(DeveloperOptionsActivity.this), getString(R.string.sd_unmount));
                    break;
                // Scan progress: obj is turned into the folder name being scanned. It is shown
                // only while the dialog is still up, and the scan dialog is cancelable, so after
                // the user dismisses it these updates are dropped.
                case 100:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        String folder = message.obj.toString();
                        showFoundFiles(folder);
                    }
                    break;
                // Only adds to the running total; the text changes on the next what-100 message,
                // which reads foundCount.
                case 101:
                    foundCount += message.arg1;
                    break;
            }
        }

    };

    /**
     * Supplies the name stored in the base class's screenName field.
     */
    @Override
    public void setScreenName() {
        screenName = "DeveloperOptionsActivity";
    }

    /**
     * Must run after setContentView so findViewById finds the list, and before setupToolbar, which
     * registers the click listener on settingList.
     */
    public void initViews() {
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        items = new ArrayList<>();
        adapter = new SettingListAdapter(DeveloperOptionsActivity.this, items);
        settingList = findViewById(R.id.setting_list);
        settingList.setAdapter(adapter);
        // Fills the list once on start; every toggle below calls it again so checkbox states
        // follow the flags they show.
        rebuildSettingsList();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setTitle(getString(R.string.set_developer_options));
        // Setting the listener here depends on initViews having already assigned settingList;
        // reversing the two calls in onCreate would dereference null.
        settingList.setOnItemClickListener(this);
    }

    /**
     * Order matters: layout first, then views and list contents, then the toolbar and click
     * listener that use those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        setupToolbar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only a RESULT_OK from the file picker starts a restore; a cancel leaves the screen
            // as it is without any message.
            case 9:
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen backup path under the "file" extra, which
                    // restoreBackup hands to DataRestorer on a worker thread.
                    String backupFile = data.getStringExtra("file");
                    restoreBackup(backupFile);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dispatch uses the row's title resource id as a tag. Rows with no matching case, such as
     * separators and the PIN row, do nothing when tapped.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Reminder item = items.get(position);
        int tag = item.getId();
        switch (tag) {
            // Each toggle case flips one in-memory flag and rebuilds the list, so the row's check
            // mark shows the new value straight away.
            case R.string.notification_alarm_manager:
                 PeriodSettings.getInstance().soundEnabled = !PeriodSettings.getInstance().soundEnabled;
                rebuildSettingsList();
                break;
            case R.string.notification_job:
                PeriodSettings.getInstance().vibrationEnabled = !PeriodSettings.getInstance().vibrationEnabled;
                rebuildSettingsList();
                break;
            case R.string.notification_fcm:
                PeriodSettings.getInstance().notificationEnabled = !PeriodSettings.getInstance().notificationEnabled;
                rebuildSettingsList();
                break;
            case R.string.developer_text_1:
                PeriodSettings.getInstance().lowDataMode = !PeriodSettings.getInstance().lowDataMode;
                rebuildSettingsList();
                break;
            case R.string.developer_text_2:
                PeriodSettings.getInstance().darkMode = !PeriodSettings.getInstance().darkMode;
                rebuildSettingsList();
                break;
            case R.string.developer_text_14:
                PeriodSettings.getInstance().syncEnabled = !PeriodSettings.getInstance().syncEnabled;
                rebuildSettingsList();
                break;
            case R.string.developer_text_15:
                removeFirebaseBackup();
                break;
            case R.string.developer_text_6:
                PeriodSettings.getInstance().fullscreenAds = !PeriodSettings.getInstance().fullscreenAds;
                rebuildSettingsList();
                break;
            case R.string.developer_text_7:
                PeriodSettings.getInstance().celsiusUnit = !PeriodSettings.getInstance().celsiusUnit;
                rebuildSettingsList();
                break;
            case R.string.developer_text_3:
                // The menu labels line up with the switch below by index: 7, 30, 92 and 365 days
                // for the first four, while "30 years" goes through a confirmation dialog first.
                final String[] projectStrings = new String[] { "1 week", "1 month", "1 season", "1 year", "30 years" };
                int defaultProject = 0;
                PopupList.show(DeveloperOptionsActivity.this, view.findViewById(R.id.tv_title), projectStrings, defaultProject, new PopupList.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int which) {
                        switch (which) {
                            case 0:
                                createTestNotes(7);
                                break;
                            case 1:
                                createTestNotes(30);
                                break;
                            case 2:
                                createTestNotes(92);
                                break;
                            case 3:
                                createTestNotes(365);
                                break;
                            // Index 4 ("30 years") and any other index ask for confirmation,
                            // because generating 10950 notes runs long and cannot be stopped.
                            default:
                                showCreateDataDialog();
                        }
                    }
                });
                break;
            // Fires five test reminder notifications in a row, one for each code passed as the
            // second argument, all with 1 as the third.
            case R.string.developer_text_4:
                ReminderNotifier notifier = new ReminderNotifier();
                notifier.notifyReminder(this, 1, 1);
                notifier.notifyReminder(this, 2, 1);
                notifier.notifyReminder(this, 4, 1);
                notifier.notifyReminder(this, 64, 1);
                notifier.notifyReminder(this, 65, 1);
                break;
            // The ad-order switches below are static fields on AdOrderDebug, shared across the
            // whole process instead of stored per screen.
            case R.string.ad_type_2:
                AdOrderDebug.fullNativeHighEnabled = !AdOrderDebug.fullNativeHighEnabled;
                rebuildSettingsList();
                break;
            case R.string.ad_type_1:
                AdOrderDebug.altNativeHighEnabled = !AdOrderDebug.altNativeHighEnabled;
                rebuildSettingsList();
                break;
            case R.string.ad_type_4:
                AdOrderDebug.altNativeRewardEnabled = !AdOrderDebug.altNativeRewardEnabled;
                rebuildSettingsList();
                break;
            case R.string.ad_type_6:
                AdOrderDebug.fullInterstitialHighEnabled = !AdOrderDebug.fullInterstitialHighEnabled;
                rebuildSettingsList();
                break;
            case R.string.ad_type_8:
                AdOrderDebug.altInterstitialHighEnabled = !AdOrderDebug.altInterstitialHighEnabled;
                rebuildSettingsList();
                break;
            case R.string.ad_type_10:
                AdOrderDebug.altInterstitialRewardEnabled = !AdOrderDebug.altInterstitialRewardEnabled;
                rebuildSettingsList();
                break;
            case R.string.ad_type_13:
                AdOrderDebug.stBannerNativeEnabled = !AdOrderDebug.stBannerNativeEnabled;
                rebuildSettingsList();
                break;
            case R.string.ad_type_14:
                AdOrderDebug.stInterstitialEnabled = !AdOrderDebug.stInterstitialEnabled;
                rebuildSettingsList();
                break;
            case R.string.ad_type_3:
                AdOrderDebug.sEnabled = !AdOrderDebug.sEnabled;
                rebuildSettingsList();
                break;
            case R.string.ad_type_12:
                AdOrderDebug.vkEnabled = !AdOrderDebug.vkEnabled;
                rebuildSettingsList();
                break;
            case R.string.ad_type_11:
                AdOrderDebug.vkOrderEnabled = !AdOrderDebug.vkOrderEnabled;
                rebuildSettingsList();
                break;
            case R.string.ab_welcome:
                PeriodSettings.getInstance().welcomeTypeEnabled = !PeriodSettings.getInstance().welcomeTypeEnabled;
                rebuildSettingsList();
                break;
            case R.string.ab_calendar:
                PeriodSettings.getInstance().calendarTypeEnabled = !PeriodSettings.getInstance().calendarTypeEnabled;
                rebuildSettingsList();
                break;
            case R.string.ab_show_quit_card:
                PeriodSettings.getInstance().funnyRateEnabled = !PeriodSettings.getInstance().funnyRateEnabled;
                rebuildSettingsList();
                break;
            case R.string.ab_show_dis_tab:
                PeriodSettings.getInstance().adsEnabled = !PeriodSettings.getInstance().adsEnabled;
                rebuildSettingsList();
                break;
            // Builds a device-information dialog: version details from an asset file, then model,
            // screen size in pixels and dp, OS release, storage permission, the "don't keep
            // activities" setting and the current time.
            case R.string.developer_text_13:
                AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(this);
                StringBuffer sb = new StringBuffer();
                try {
                    Properties properties = new Properties();
                    // If the asset is missing or unreadable, the IOException is caught and the
                    // whole version line is left out, but the rest of the dialog is still shown.
                    InputStream in = getAssets().open("config.properties");
                    try {
                        properties.load(in);
                    } finally {
                        in.close();
                    }
                    // Missing keys become empty strings, so a file without "version" or "status"
                    // still yields a version line with only the fixed label.
                    String version = (properties.containsKey("version") ? properties.getProperty("version") : "") + "  ";
                    String status = properties.containsKey("status") ? properties.getProperty("status") : "";
                    sb.append("Version: ")
                            .append("1.030.31GP")
                            .append(version)
                            .append(status)
                            .append("\n\n");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // StringBuffer.append returns the same buffer, so this chain adds to whatever the
                // version block already wrote, or starts from empty if reading the asset failed.
                builder.setMessage(
                        sb.append("Model: ")
                                .append(Build.MODEL)
                                .append("\n\n")
                                .append("Screen: ")
                                .append(getResources().getDisplayMetrics().widthPixels)
                                .append("x")
                                .append(getResources().getDisplayMetrics().heightPixels)
                                .append(", ")
                                .append(getResources().getDisplayMetrics().densityDpi)
                                .append("Dpi")
                                .append("\n\n")
                                .append("Screen dp: ")
                                .append(ScreenUtils.pxToDp(this, ScreenUtils.getScreenWidth(this)))
                                .append("x")
                                .append(ScreenUtils.pxToDp(this, ScreenUtils.getScreenHeight(this)))
                                .append(", ")
                                .append(getResources().getInteger(R.integer.integer_1))
                                .append("\n\n")
                                .append("OS: ")
                                .append(Build.VERSION.RELEASE)
                                .append("\n\n")
                                .append("Get storage permission: ")
                                .append(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                                .append("\n\n")
                                .append("Don't keep activites: ")
                                .append(Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 0 ? "off" : "on")
                                .append("\n\n")
                                .append("Time: ")
                                .append(DateHelper.formatIsoDateTime(System.currentTimeMillis()))
                                .toString()
                );
                builder.setPositiveButton(getString(R.string.ok), null);
                builder.show();
                break;
            // Backup and restore both need external-storage write permission. This screen only
            // checks for it and shows an explanatory toast when it is missing; it never asks for
            // it.
            case R.string.set_backup:
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showBackupRestoreDialog();
                } else {
                    ToastHelper.showToast(new WeakReference<>(DeveloperOptionsActivity.this), getString(R.string.storage_permission_explained_text));
                }
                break;
            // Goes through a confirmation dialog, because the delete cannot be undone.
            case R.string.developer_text_20:
                confirmDeleteInsightData();
                break;
        }
    }

    /**
     * Confirms, then empties the app-private insight folder, clears the stored insight data and
     * refreshes the list so its summary row shows the new state.
     */
    private void confirmDeleteInsightData() {
        AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(this);
        builder.setMessage("Delete insight data?");
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The folder itself stays; only its entries are removed.
                File insightFolder = new File(getFilesDir() + "/insight/");
                File[] files = insightFolder.listFiles();
                // listFiles returns null when the folder does not exist or cannot be read, so a
                // missing folder is treated as nothing to delete.
                if (files != null) {
                    for (File file : files) {
                        // File.delete cannot remove a non-empty directory, so subfolders are
                        // emptied through BackupUtils.clearDirectory before the delete on the next
                        // line.
                        if (file.isDirectory()) {
                            BackupUtils.clearDirectory(file);
                        }
                        file.delete();
                    }
                }
                // Passing an empty string clears the stored insight data as well as the files, so
                // both are reset together.
                AdConfig.getInstance().setInsightData(DeveloperOptionsActivity.this, "");
                rebuildSettingsList();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * Confirmation step for the largest data set; only the positive button starts generation.
     */
    private void showCreateDataDialog() {
        AlertDialog.Builder dialogBuilder = new ThemedAlertDialog.ThemedBuilder(this);
        dialogBuilder.setMessage("Creating 30 years data will cost a few minutes,\n\nand it can't be interrupted,\n\nContinue?");
        dialogBuilder.setPositiveButton(getString(R.string.continue_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // 10950 is 30 times 365 days, one note per day going back from yesterday.
                createTestNotes(10950);
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        dialogBuilder.show();
    }

    /**
     * Deletes the object "/<uid>/data.baby" from Firebase Storage for the signed-in user. The row
     * that leads here is added only when firebaseUser was non-null, which the uid lookup below
     * depends on.
     */
    private void removeFirebaseBackup() {
        progressDialog = new ProgressDialog(DeveloperOptionsActivity.this);
        progressDialog.setMessage(getString(R.string.developer_text_15));
        progressDialog.setCancelable(false);
        progressDialog.show();

        FirebaseStorage storage = FirebaseStorage.getInstance();
        // The path is built from the uid, so each user can only target their own stored backup
        // file.
        Task<Void> deleteTask = storage.getReference()
                .child("/" + firebaseUser.getUid() + "/data.baby")
                .delete();
        // Task listeners added without an executor run on the main thread, which is why the dialog
        // and toasts can be used here directly.
        deleteTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (task.isSuccessful()) {
                    // Marks the result as changed so the caller can react, but unlike a restore
                    // this does not close the screen.
                    setResult(RESULT_OK);
                    ToastHelper.showToast(new WeakReference<>(DeveloperOptionsActivity.this), "remove firebase success");
                } else {
                    ToastHelper.showToast(new WeakReference<>(DeveloperOptionsActivity.this), "remove firebase failed");
                }
            }
        });
        
    }

    /**
     * Two-item chooser: index 0 writes a new backup, index 1 scans for existing backups so one can
     * be picked and restored.
     */
    private void showBackupRestoreDialog() {
        try {
            AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(this);
            builder.setItems(new String[] { getString(R.string.backup), getString(R.string.restore) }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            backupToSdcard();
                            break;
                        case 1:
                            loadBackupFolders();
                            break;
                    }
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable dialog, writes the backup on a worker thread, and reports through
     * handler code 3 with arg1 1 (path in obj) or 2 (failure).
     */
    private void backupToSdcard() {
        progressDialog = new ProgressDialog(DeveloperOptionsActivity.this);
        progressDialog.setMessage(getString(R.string.backup_to_sdcard));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fully qualified because the imported BackupUtils is a different class from this
                // one with the same simple name.
                app.backup3.BackupUtils backupUtils = new app.backup3.BackupUtils();
                String path = backupUtils.createBackup(DeveloperOptionsActivity.this, BackupUtils.getBackupDir(DeveloperOptionsActivity.this), true);
                Message message = Message.obtain();
                message.what = 3;
                // The export returns either a path or one of these error code strings; only the
                // exact strings listed here are treated as failure, and any other value is shown
                // as a saved path.
                if (path.equals("ENOSPC") || path.equals("ENOENT") || path.equals("EROFS") || path.equals("UNKNOWN")) {
                    message.arg1 = 2;
                } else {
                    message.arg1 = 1;
                    message.obj = path;
                }
                messageHandler.sendMessage(message);
            }
        }).start();
    }
    /**
     * Starts a scan for existing backups on a worker thread. Progress arrives as what 100/101
     * messages and the final folder-to-files map as what 4.
     */
    private void loadBackupFolders() {
        progressDialog = new ProgressDialog(DeveloperOptionsActivity.this);
        progressDialog.setMessage(getString(R.string.loading));
        // Unlike the other job dialogs this one is not set non-cancelable, so the user can close
        // it while the scan keeps running.
        progressDialog.show();

        // Must be reset before the thread starts, since the scan's what-101 messages begin adding
        // to it at once.
        foundCount = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The handler is passed in so the scan can post its own progress messages
                    // while it runs; the map it returns is sent as what 4 with arg1 1.
                    LinkedHashMap<String, ArrayList<String>> folders = BackupUtils.scanBackupFiles(messageHandler, 99);
                    Message message = Message.obtain();
                    message.what = 4;
                    message.arg1 = 1;
                    message.obj = folders;
                    messageHandler.sendMessage(message);
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                    Message message = Message.obtain();
                    message.what = 4;
                    message.arg1 = 2;
                    messageHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Writes the scan count and the folder being scanned into the dialog. Example: foundCount 3
     * and folder "/storage/emulated/0/Backups/app" (31 chars) give "3 files found" then
     * "...ulated/0/Backups/app", the last 20 chars.
     */
    private void showFoundFiles(String folder) {
        StringBuffer sb = new StringBuffer();
        sb.append(foundCount);
        // Plural only above one, so both 0 and 1 read "file found".
        if (foundCount > 1) {
            sb.append(" files");
        } else {
            sb.append(" file");
        }
        sb.append(" found");
        sb.append("\n");
        // Long paths keep their tail, the most specific part, so the message does not grow with
        // path depth.
        if (folder.length() > 20) {
            sb.append("...");
            sb.append(folder.substring(folder.length() - 20));
        } else {
            sb.append(folder);
        }
        progressDialog.setMessage(sb.toString());
    }

    /**
     * Restores from the chosen file on a worker thread and reports through handler code 5, which
     * on success reloads periods and closes the screen.
     */
    private void restoreBackup(final String path) {
        progressDialog = new ProgressDialog(DeveloperOptionsActivity.this);
        progressDialog.setMessage(getString(R.string.restore_data));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                DataRestorer dataRestorer = new DataRestorer();
                Message message = Message.obtain();
                // restoreFromFile signals success with 0; any other return value counts as failure
                // and becomes arg1 2.
                if(dataRestorer.restoreFromFile(DeveloperOptionsActivity.this, path) == 0) {
                    message.arg1 = 1;
                } else {
                    message.arg1 = 2;
                }
                // The path is attached whether or not the restore worked, but only the success
                // branch of the handler reads it.
                message.obj = path;
                message.what = 5;
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * HTML-formatted backup failure tip; if the activity window is gone when this runs, the
     * BadTokenException from show is caught and only logged.
     */
    private void showBackupErrorDialog() {
        try {
            AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(this);
            builder.setTitle(getString(R.string.tip));
            builder.setMessage(Html.fromHtml(getString(R.string.unknown_error_backup_tip)));
            // The button only closes the dialog; it does not start another backup.
            builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * HTML-formatted restore failure tip, shown from handler code 5 when arg1 is 2. A
     * BadTokenException from a vanished window is caught and only logged.
     */
    private void showRestoreErrorDialog() {
        try {
            AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(this);
            builder.setTitle(getString(R.string.tip));
            builder.setMessage(Html.fromHtml(getString(R.string.unknown_error_restore_tip)));
            builder.setNegativeButton(getString(R.string.ok), null);
            builder.create();
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds every row from current state. Types used here: 0 is a separator with no title, 1 a
     * plain action row, 2 a checkbox row whose check state comes from a flag, and 3 a row with a
     * summary.
     */
    private void rebuildSettingsList() {
        // Cleared first so repeated rebuilds after each toggle do not add duplicate rows.
        items.clear();

        Reminder item = new Reminder();
        item.setRepeatCount(1);
        item.setId(R.string.set_backup);
        item.setTitle(getString(R.string.set_backup));
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(1);
        item.setId(R.string.unlock_set_unlock_pin_title);
        item.setTitle(getString(R.string.unlock_set_unlock_pin_title));
        // Reads the current user's record from the database on the UI thread each time the list is
        // rebuilt, to show the PIN.
        User user = DataAccess.getUser(this, SettingsUtils.getUid(this));
        // Shows the PIN as it is stored, or a fixed placeholder when it is null or empty.
        item.setDescription(user.getPassword() != null && !user.getPassword().equals("") ? user.getPassword() : "无");
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(3);
        item.setId(R.string.developer_text_20);
        item.setTitle(getString(R.string.developer_text_20));
        // Summary pieces are joined with <br> tags rather than newlines. The locale part is the
        // country code followed directly by the language code with no separator.
        item.setDescription(
                new StringBuilder()
                    .append("Server: ")
                    .append(RemoteConfig.getInsightConfig(this))
                    .append("<br>")
                    .append("<br>")
                    .append("<br>")
                    .append("Locale: ")
                    .append(AdConfig.getInstance().getCountryCode(this))
                    .append(AdConfig.getInstance().getLanguageCode(this))
                    .toString()
        );
        items.add(item);


        // Separator rows set only a type and no title resource, so onItemClick matches no case for
        // them.
        item = new Reminder();
        item.setRepeatCount(0);
        items.add(item);

        // The checked state is read from the same flag onItemClick flips for this title, so after
        // each rebuild the checkbox matches the current value.
        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.developer_text_1);
        item.setTitle(getString(R.string.developer_text_1));
        item.setDone(PeriodSettings.getInstance().lowDataMode);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.developer_text_2);
        item.setTitle(getString(R.string.developer_text_2));
        item.setDone(PeriodSettings.getInstance().darkMode);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.developer_text_6);
        item.setTitle(getString(R.string.developer_text_6));
        item.setDone(PeriodSettings.getInstance().fullscreenAds);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.developer_text_7);
        item.setTitle(getString(R.string.developer_text_7).toLowerCase());
        item.setDone(PeriodSettings.getInstance().celsiusUnit);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.developer_text_14);
        item.setTitle(getString(R.string.developer_text_14).toLowerCase());
        item.setDone(PeriodSettings.getInstance().syncEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(1);
        item.setId(R.string.developer_text_3);
        item.setTitle(getString(R.string.developer_text_3));
        items.add(item);

        // Added only when a Firebase user was signed in at initViews, which keeps
        // removeFirebaseBackup from running without a uid.
        if (firebaseUser != null) {
            item = new Reminder();
            item.setRepeatCount(1);
            item.setId(R.string.developer_text_15);
            item.setTitle(getString(R.string.developer_text_15));
            items.add(item);
        }

        item = new Reminder();
        item.setRepeatCount(0);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(1);
        item.setId(R.string.developer_text_4);
        item.setTitle(getString(R.string.developer_text_4));
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(0);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(1);
        item.setId(R.string.developer_text_13);
        item.setTitle(getString(R.string.developer_text_13));
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(0);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.ad_type_2);
        item.setTitle(getString(R.string.ad_type_2).toLowerCase());
        item.setDone(AdOrderDebug.fullNativeHighEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.ad_type_1);
        item.setTitle(getString(R.string.ad_type_1).toLowerCase());
        item.setDone(AdOrderDebug.altNativeHighEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.ad_type_4);
        item.setTitle(getString(R.string.ad_type_4).toLowerCase());
        item.setDone(AdOrderDebug.altNativeRewardEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.ad_type_11);
        item.setTitle(getString(R.string.ad_type_11).toLowerCase());
        item.setDone(AdOrderDebug.vkOrderEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.ad_type_13);
        item.setTitle(getString(R.string.ad_type_13).toLowerCase());
        item.setDone(AdOrderDebug.stBannerNativeEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.ad_type_3);
        item.setTitle(getString(R.string.ad_type_3).toLowerCase());
        item.setDone(AdOrderDebug.sEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(0);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.ad_type_6);
        item.setTitle(getString(R.string.ad_type_6).toLowerCase());
        item.setDone(AdOrderDebug.fullInterstitialHighEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.ad_type_8);
        item.setTitle(getString(R.string.ad_type_8).toLowerCase());
        item.setDone(AdOrderDebug.altInterstitialHighEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.ad_type_10);
        item.setTitle(getString(R.string.ad_type_10).toLowerCase());
        item.setDone(AdOrderDebug.altInterstitialRewardEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.ad_type_12);
        item.setTitle(getString(R.string.ad_type_12).toLowerCase());
        item.setDone(AdOrderDebug.vkEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.ad_type_14);
        item.setTitle(getString(R.string.ad_type_14).toLowerCase());
        item.setDone(AdOrderDebug.stInterstitialEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(0);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.notification_alarm_manager);
        item.setTitle(getString(R.string.notification_alarm_manager).toLowerCase());
        item.setDone(PeriodSettings.getInstance().soundEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.notification_job);
        item.setTitle(getString(R.string.notification_job).toLowerCase());
        item.setDone(PeriodSettings.getInstance().vibrationEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.notification_fcm);
        item.setTitle(getString(R.string.notification_fcm).toLowerCase());
        item.setDone(PeriodSettings.getInstance().notificationEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(0);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.ab_welcome);
        item.setTitle(getString(R.string.ab_welcome).toLowerCase());
        item.setDone(PeriodSettings.getInstance().welcomeTypeEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.ab_calendar);
        item.setTitle(getString(R.string.ab_calendar).toLowerCase());
        item.setDone(PeriodSettings.getInstance().calendarTypeEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.ab_show_quit_card);
        item.setTitle(getString(R.string.ab_show_quit_card).toLowerCase());
        item.setDone(PeriodSettings.getInstance().funnyRateEnabled);
        items.add(item);

        item = new Reminder();
        item.setRepeatCount(2);
        item.setId(R.string.ab_show_dis_tab);
        item.setTitle(getString(R.string.ab_show_dis_tab).toLowerCase());
        item.setDone(PeriodSettings.getInstance().adsEnabled);
        items.add(item);

        // Notifies once after all rows are added, so the list redraws in one pass.
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes existing notes, then writes count random test notes on a worker thread, posting one
     * handler message per note: code 0 for progress and code 1 for the last, which closes the
     * dialog.
     */
    private void createTestNotes(final int count) {

        progressDialog = new ProgressDialog(DeveloperOptionsActivity.this);
        progressDialog.setMessage("clearing old data...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // Deletion is tried only when notes exist; if there are none, the check
                // short-circuits and generation starts straight away.
                if(DataAccess.countNotes(DeveloperOptionsActivity.this) != 0
                        && !DataAccess.deleteNotes(DeveloperOptionsActivity.this)) {
                    Message message = Message.obtain();
                    message.what = 2;
                    messageHandler.sendMessage(message);
                } else {
                    // Starts at today's midnight; since the day is moved back before each note,
                    // the first note is yesterday. Example: count 7 covers the seven days before
                    // today.
                    Calendar lastDay = Calendar.getInstance();
                    lastDay.set(Calendar.HOUR_OF_DAY, 0);
                    lastDay.set(Calendar.MINUTE, 0);
                    lastDay.set(Calendar.SECOND, 0);
                    lastDay.set(Calendar.MILLISECOND, 0);
                    for (int i = 0; i < count; i ++) {
                        lastDay.add(Calendar.DAY_OF_YEAR, -1);
                        Note note = new Note();
                        note.setDate(lastDay.getTimeInMillis());
                        note.setFlow(0);
                        note.setNote("This is test note " + DateHelper.formatIsoDate(note.getDate()));
                        // nextDouble is in [0,1), rounded to two decimals, times 10 plus 32,
                        // giving 32.0 up to 42.0. Example: 0.3671 rounds to 0.37, which becomes
                        // about 35.7.
                        note.setTemperature(new BigDecimal(new Random().nextDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() * 10 + 32);
                        // An even draw out of 0 to 9 picks 1, otherwise -1, so each outcome comes
                        // up about half the time; the pregnancy test below works the same way.
                        note.setOvulationTest(new Random().nextInt(10) % 2 == 0 ? 1 : -1);
                        // Mucus value is drawn from 0 to 3.
                        note.setCervicalMucusIds(new ArrayList<>(Collections.singletonList(new Random().nextInt(4))));
                        note.setPregnancyTest(new Random().nextInt(10) % 2 == 0 ? 1 : -1);
                        note.setIntimate(new Random().nextInt(10) % 2 == 0);
                        // With intercourse: count 1 or 2, type 0 to 9, side 1 or 2, result 0 or 1.
                        // Without it, fixed values are set, result -1 among them.
                        if(note.isIntimate()) {
                            note.setSexTimes(new Random().nextInt(10) % 2 + 1);
                            note.setCondom(new Random().nextInt(10));
                            note.setMasturbation(new Random().nextInt(10) % 2 == 0 ? 1 : 2);
                            note.setOrgasm(new Random().nextInt(10) % 2 == 0 ? 0 : 1);
                        } else {
                            note.setSexTimes(0);
                            note.setCondom(1);
                            note.setMasturbation(0);
                            note.setOrgasm(0 - 1);
                        }
                        boolean inserted = DataAccess.insertNote(DeveloperOptionsActivity.this, note);
                        Message message = Message.obtain();
                        // Only the final iteration sends code 1, which closes the dialog; all
                        // earlier ones send code 0 to update its text.
                        message.what = (i == count - 1) ? 1 : 0;
                        message.arg1 = inserted ? 1 : 0;
                        // intValue keeps only the low 32 bits of the long id, which holds the
                        // value unchanged while ids stay within int range.
                        message.arg2 = Long.valueOf(note.getCreatedAt()).intValue();
                        messageHandler.sendMessage(message);
                    }
                }
            }
        }.start();
    }

}
