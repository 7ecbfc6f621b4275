/*
 * Keeps one backup file per signed-in Firebase user at <uid>/data.baby in Firebase Storage in step
 * with local data. startSync refuses a second run while one is active, then checkRemoteVersion
 * reads the remote object's metadata. When its generation equals the one saved in AppPrefs after
 * this device's last upload, a fresh local backup is uploaded directly; otherwise the remote file
 * is downloaded, merged by BackupMerger, and the merged local data is then uploaded. A missing
 * remote object also leads straight to an upload. A successful upload saves the new generation,
 * and each step reports through a SyncListener that startSync wraps to forward the result to the
 * caller's SyncCallback and clear the busy flag.
 */
package app.backup2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.UploadTask;

import app.backup.AppPrefs;
import app.backup.BackupUtils;
import app.backup.EventTracker;

import java.io.File;

import lanbevo.getpregnant.getbaby.flo.utils.sync.merge.BackupMerger;
import lanbevo.getpregnant.getbaby.flo.utils.sync.merge.MergeException;

/**
 * Used through getInstance, so the flags below are shared by every caller of the one instance.
 */
public class CloudSync {

    /**
     * True from the start of a run until its wrapping listener receives a result; while true,
     * startSync refuses new runs. It is volatile because it is read on the caller's thread and
     * cleared from listener or worker threads.
     */
    private volatile boolean syncing = false;
    // Each step registers success, failure and complete listeners; these flags let only the first one act.
    private boolean versionChecked = false;
    private boolean downloadDone = false;
    private boolean uploadDone = false;

    private static CloudSync instance;

    /**
     * Creates the single instance on first use; synchronized so two concurrent first calls cannot
     * create two instances.
     */
    public static synchronized CloudSync getInstance() {
        if (instance == null) {
            instance = new CloudSync();
        }
        return instance;
    }

    /**
     * autoBackup chooses which pair of analytics events is logged when a run is refused because
     * one is active: 0, 1 and 2 each have their own labels, and any other value logs nothing. A
     * missing user fails before the busy check and logs nothing.
     */
    public void startSync(final Context context, int autoBackup, final SyncCallback syncCallback) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            syncCallback.onFailure("no login");
            return;
        }
        if (syncing) {
            syncCallback.onFailure("is Sync");
            switch (autoBackup) {
                case 0:
                    EventTracker.logSelectContent(context, "AutoBackupService", "自动备份-三方登录-失败-总计");
                    EventTracker.logSelectContent(context, "AutoBackupService", "自动备份-三方登录-失败-isSync");
                    break;
                case 1:
                    EventTracker.logSelectContent(context, "三方登录", "More页面-同步-失败-总计");
                    EventTracker.logSelectContent(context, "三方登录", "More页面-同步-失败-isSync");
                    break;
                case 2:
                    EventTracker.logSelectContent(context, "三方登录", "欢迎页面-同步-失败-总计");
                    EventTracker.logSelectContent(context, "三方登录", "欢迎页面-同步-失败-isSync");
                    break;
            }
            return;
        }
        // Claims the busy flag and resets the three once-only flags, so the new run's listeners
        // are not skipped because of flags set in the previous run.
        syncing = true;
        versionChecked = false;
        downloadDone = false;
        uploadDone = false;
        // The wrapper forwards the result before clearing syncing, so a callback that calls
        // startSync again at once is refused as still syncing.
        checkRemoteVersion(context, new SyncListener() {
            @Override
            public void onSuccess() {
                Log.e("firebase", "sync success");
                syncCallback.onSuccess();
                syncing = false;
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.e("firebase", "sync failed:" + errorMsg);
                syncCallback.onFailure(errorMsg);
                syncing = false;
            }
        });
    }

    // Uploads directly when the remote file is the one this device saved last, otherwise merges it first.
    private void checkRemoteVersion(final Context context, final SyncListener syncListener) {
        String remoteDataPath = getRemoteDataPath();
        if (TextUtils.isEmpty(remoteDataPath)) {
            return;
        }
        // The 60000 ms limits, one minute each, are set on the default storage instance, which
        // getStorageReference also uses, so they cover the download and upload steps as well as
        // this metadata request.
        FirebaseStorage storage = FirebaseStorage.getInstance();
        storage.setMaxDownloadRetryTimeMillis(60000L);
        storage.setMaxUploadRetryTimeMillis(60000L);
        storage.setMaxOperationRetryTimeMillis(60000L);
        StorageReference reference = storage.getReference();
        final StorageReference ref = reference.child(remoteDataPath);
        // Whichever of the success, failure or complete listener runs first decides the branch.
        // With stored "1700" and remote "1700" only an upload follows; a remote "1800", or a null
        // generation, means the remote object differs from the last one recorded here, so it is
        // downloaded and merged first.
        ref.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                if (versionChecked) {
                    return;
                }
                versionChecked = true;
                if (storageMetadata != null) {
                    Log.e("firebase", "Generation:" + storageMetadata.getGeneration());
                    String storageCreateDate = storageMetadata.getGeneration();
                    if (storageCreateDate != null && storageCreateDate.equals(AppPrefs.getFirebaseDataVersion(context))) {
                        Log.e("firebase", "uploadData");
                        uploadData(context, syncListener);
                    } else {
                        Log.e("firebase", "mergeData");
                        downloadData(context, syncListener);
                    }
                } else {
                    if (syncListener != null) {
                        syncListener.onFailure("getVersion onSuccess:storageMetadata == null");
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@androidx.annotation.NonNull Exception e) {
                if (versionChecked) {
                    return;
                }
                versionChecked = true;
                // Prefixing "" turns a null message into the string "null", so contains() cannot
                // throw. A message about a nonexistent object means nothing is stored for this
                // user yet, so the first backup is uploaded instead of failing.
                String excepMsg = "" + e.getMessage();
                if (excepMsg.contains("Object does not exist at location")) {
                    uploadData(context, syncListener);
                } else {
                    if (syncListener != null) {
                        syncListener.onFailure("getVersion onFailure:" + e.getMessage());
                    }
                }
                e.printStackTrace();
                Log.e("firebase", "exception:" + e.getMessage());
            }
        }).addOnCompleteListener(new OnCompleteListener<StorageMetadata>() {
            // Acts only if neither listener above has set versionChecked, and takes the same
            // branches from the task result when the task succeeded.
            @Override
            public void onComplete(@androidx.annotation.NonNull Task<StorageMetadata> task) {
                if (versionChecked) {
                    return;
                }
                versionChecked = true;
                if (task.isSuccessful()) {
                    final Exception exception = task.getException();
                    if (exception != null) {
                        exception.printStackTrace();
                        String excepMsg = "" + exception.getMessage();
                        if (excepMsg.contains("Object does not exist at location")) {
                            uploadData(context, syncListener);
                        } else {
                            if (syncListener != null) {
                                syncListener.onFailure("getVersion onComplete onFailure:" + exception.getMessage());
                            }
                        }
                    } else {
                        StorageMetadata storageMetadata = task.getResult();
                        if (storageMetadata != null) {
                            Log.e("firebase", "Generation:" + storageMetadata.getGeneration());
                            String storageCreateDate = storageMetadata.getGeneration();
                            if (storageCreateDate != null && storageCreateDate.equals(AppPrefs.getFirebaseDataVersion(context))) {
                                Log.e("firebase", "uploadData");
                                uploadData(context, syncListener);
                            } else {
                                Log.e("firebase", "mergeData");
                                downloadData(context, syncListener);
                            }
                        } else {
                            if (syncListener != null) {
                                syncListener.onFailure("getVersion onSuccess:storageMetadata == null");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on a new thread and writes the remote object over firebase.baby in the cloud directory;
     * the same path is then handed to the merge.
     */
    private void downloadData(final Context context, final SyncListener syncListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cloudDir = BackupUtils.getCloudDir(context);
                final String firebaseFilePath = cloudDir + "/firebase.baby";
                StorageReference reference = getStorageReference();
                // A null reference, returned when getStorageReference fails twice, reports failure
                // without starting any download.
                if (reference != null) {
                    FileDownloadTask downloadTask = reference.getFile(new File(firebaseFilePath));
                    downloadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@androidx.annotation.NonNull Exception e) {
                            if (downloadDone) {
                                return;
                            }
                            downloadDone = true;
                            syncListener.onFailure("download data failed" + (e != null ? e.getMessage() : ""));
                        }
                    });
                    downloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            if (downloadDone) {
                                return;
                            }
                            downloadDone = true;
                            mergeAndUpload(context, firebaseFilePath, syncListener);
                        }
                    });

                    downloadTask.addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onComplete(@androidx.annotation.NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                            if (downloadDone) {
                                return;
                            }
                            downloadDone = true;
                            if (task.isSuccessful()) {
                                if (task.getException() == null && task.getResult() != null) {
                                    mergeAndUpload(context, firebaseFilePath, syncListener);
                                } else {
                                    syncListener.onFailure("download data failed");
                                }
                            } else {
                                String erroMsg = "";
                                if (task.getException() != null && !TextUtils.isEmpty(task.getException().getMessage()))
                                    erroMsg = task.getException().getMessage();
                                syncListener.onFailure("download failed:" + erroMsg);
                            }
                        }
                    });
                } else {
                    downloadDone = true;
                    syncListener.onFailure("download data failed");
                }
            }

        }).start();
    }

    // The merge reads and writes files, so it runs off the main thread that the task listeners use.
    private void mergeAndUpload(final Context context, final String firebaseFilePath, final SyncListener syncListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BackupMerger backupMerger = new BackupMerger();
                    // The upload starts only after the merge returns without MergeException, so
                    // the uploaded backup includes the remote data; on MergeException its
                    // errorType becomes the failure message and nothing is uploaded.
                    backupMerger.mergeBackupFile(context, firebaseFilePath);
                    uploadData(context, syncListener);
                } catch (MergeException e) {
                    e.getMessage();
                    syncListener.onFailure(e.errorType);
                }
            }
        }).start();
    }

    private void uploadData(final Context context, final SyncListener syncListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fully qualified because app.backup.BackupUtils is imported under the same simple
                // name; the imported class only supplies the cloud directory here.
                app.backup3.BackupUtils backupWriter = new app.backup3.BackupUtils();
                // createBackup returns either the path of the new file or one of the codes
                // UNKNOWN, ENOSPC, EROFS or ENOENT; null or any of those codes ends the run with
                // "backup failed:" followed by the returned value.
                String backupFilePath = backupWriter.createBackup(context, BackupUtils.getCloudDir(context), false);
                boolean success = (backupFilePath != null && !backupFilePath.equals("UNKNOWN") && !backupFilePath.equals("ENOSPC") && !backupFilePath.equals("EROFS") && !backupFilePath.equals("ENOENT"));
                Log.e("firebase", String.valueOf(backupFilePath));
                if (!success) {
                    syncListener.onFailure("backup failed:" + backupFilePath);
                    return;
                }
                Uri filePath = Uri.fromFile(new File(backupFilePath));
                StorageReference reference = getStorageReference();
                if (reference != null) {
                    // putFile replaces the object at <uid>/data.baby, and the replacement gets a
                    // new generation.
                    UploadTask uploadTask = reference.putFile(filePath);
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@androidx.annotation.NonNull Exception e) {
                            if (uploadDone) {
                                return;
                            }
                            uploadDone = true;
                            syncListener.onFailure(e.getMessage());
                        }
                    });

                    uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            if (uploadDone) {
                                return;
                            }
                            uploadDone = true;
                            // The new generation is stored before success is reported, so the next
                            // sync finds the remote generation equal to the saved one and uploads
                            // without downloading.
                            if (taskSnapshot.getTask().isSuccessful()) {
                                String storageCreatedDate = taskSnapshot.getMetadata().getGeneration();
                                Log.e("firebase", "save:" + storageCreatedDate);
                                AppPrefs.setFirebaseDataVersion(context, storageCreatedDate);
                                syncListener.onSuccess();
                            } else {
                                syncListener.onFailure("upload failed");
                            }
                        }
                    });

                    uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onComplete(@androidx.annotation.NonNull Task<UploadTask.TaskSnapshot> task) {
                            if (uploadDone) {
                                return;
                            }
                            uploadDone = true;
                            // Takes the same steps as the success listener when it runs first, and
                            // also turns an unsuccessful task into a failure carrying the
                            // exception message when there is one.
                            if (task.isSuccessful()) {
                                if (task.getException() == null && task.getResult() != null) {
                                    String storageCreatedDate = task.getResult().getMetadata().getGeneration();
                                    Log.e("firebase", "save:" + storageCreatedDate);
                                    AppPrefs.setFirebaseDataVersion(context, storageCreatedDate);
                                    syncListener.onSuccess();
                                } else {
                                    syncListener.onFailure("upload failed");
                                }
                            } else {
                                String erroMsg = "";
                                if (task.getException() != null && !TextUtils.isEmpty(task.getException().getMessage()))
                                    erroMsg = task.getException().getMessage();
                                syncListener.onFailure("upload failed:" + erroMsg);
                            }
                        }
                    });
                } else {
                    uploadDone = true;
                    syncListener.onFailure("download data failed");
                }
            }
        }).start();
    }

    /**
     * Tries twice to build the reference and returns null if both attempts throw; both callers
     * treat null as a failed step.
     */
    private StorageReference getStorageReference() {
        try {
            StorageReference reference = FirebaseStorage.getInstance().getReference();
            return reference.child(getRemoteDataPath());
        } catch (Exception e) {
            try {
                StorageReference reference = FirebaseStorage.getInstance().getReference();
                return reference.child(getRemoteDataPath());
            } catch (Exception e1) {
                return null;
            }
        }
    }

    /**
     * Each user's data lives under their UID, so uid "abc" gives "abc/data.baby"; a signed-out
     * user yields an empty path, which makes checkRemoteVersion return before any request.
     */
    private String getRemoteDataPath() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            return user.getUid() + "/data.baby";
        } else {
            return "";
        }
    }
}
