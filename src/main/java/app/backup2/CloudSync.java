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
import com.google.firebase.storage.c0;
import com.google.firebase.storage.j0;

import app.backup.AppPrefs;
import app.backup.BackupUtils;
import app.backup.EventTracker;
import app.backup3.BackupFileWriter;

import java.io.File;

import lanbevo.getpregnant.getbaby.flo.utils.sync.merge.BackupMerger;
import lanbevo.getpregnant.getbaby.flo.utils.sync.merge.MergeException;

public class CloudSync {

    private boolean syncing = false;
    // Each step registers success, failure and complete listeners; these flags let only the first one act.
    private boolean versionChecked = false;
    private boolean downloadDone = false;
    private boolean uploadDone = false;

    private static CloudSync instance;

    public static synchronized CloudSync getInstance() {
        if (instance == null) {
            instance = new CloudSync();
        }
        return instance;
    }

    public void startSync(final Context context, int autoBackup, final SyncCallback syncCallback) {
        FirebaseUser user = FirebaseAuth.getInstance().b();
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
        syncing = true;
        versionChecked = false;
        downloadDone = false;
        uploadDone = false;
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
        FirebaseStorage storage = FirebaseStorage.g();
        storage.a(60000L);
        storage.b(60000L);
        storage.c(60000L);
        StorageReference reference = storage.e();
        final StorageReference ref = reference.a(remoteDataPath);
        ref.d().a(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                if (versionChecked) {
                    return;
                }
                versionChecked = true;
                if (storageMetadata != null) {
                    Log.e("firebase", "Generation:" + storageMetadata.g());
                    String storageCreateDate = storageMetadata.g();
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
        }).a(new OnFailureListener() {
            @Override
            public void onFailure(@androidx.annotation.NonNull Exception e) {
                if (versionChecked) {
                    return;
                }
                versionChecked = true;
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
        }).a(new OnCompleteListener<StorageMetadata>() {
            @Override
            public void onComplete(@androidx.annotation.NonNull Task<StorageMetadata> task) {
                if (versionChecked) {
                    return;
                }
                versionChecked = true;
                if (task.e()) {
                    final Exception exception = task.a();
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
                        StorageMetadata storageMetadata = task.b();
                        if (storageMetadata != null) {
                            Log.e("firebase", "Generation:" + storageMetadata.g());
                            String storageCreateDate = storageMetadata.g();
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

    private void downloadData(final Context context, final SyncListener syncListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cloudDir = BackupUtils.getCloudDir(context);
                final String firebaseFilePath = cloudDir + "/firebase.baby";
                StorageReference reference = getStorageReference();
                if (reference != null) {
                    c0 downloadTask = reference.a(new File(firebaseFilePath));
                    downloadTask.a_9(new OnFailureListener() {
                        @Override
                        public void onFailure(@androidx.annotation.NonNull Exception e) {
                            if (downloadDone) {
                                return;
                            }
                            downloadDone = true;
                            syncListener.onFailure("download data failed" + (e != null ? e.getMessage() : ""));
                        }
                    });
                    downloadTask.a_6(new OnSuccessListener<com.google.firebase.storage.d_2.a_2>() {
                        @Override
                        public void onSuccess(com.google.firebase.storage.d_2.a_2 taskSnapshot) {
                            if (downloadDone) {
                                return;
                            }
                            downloadDone = true;
                            try {
                                BackupMerger backupMerger = new BackupMerger();
                                backupMerger.mergeBackupFile(context, firebaseFilePath);
                                uploadData(context, syncListener);
                            } catch (MergeException e) {
                                e.getMessage();
                                syncListener.onFailure(e.errorType);
                            }
                        }
                    });

                    downloadTask.a_12(new OnCompleteListener<com.google.firebase.storage.d_2.a_2>() {
                        @Override
                        public void onComplete(@androidx.annotation.NonNull Task<com.google.firebase.storage.d_2.a_2> task) {
                            if (downloadDone) {
                                return;
                            }
                            downloadDone = true;
                            if (task.e()) {
                                if (task.a() == null && task.b() != null) {
                                    try {
                                        BackupMerger backupMerger = new BackupMerger();
                                        backupMerger.mergeBackupFile(context, firebaseFilePath);
                                        uploadData(context, syncListener);
                                    } catch (MergeException e) {
                                        e.getMessage();
                                        syncListener.onFailure(e.errorType);
                                    }
                                } else {
                                    syncListener.onFailure("download data failed");
                                }
                            } else {
                                String erroMsg = "";
                                if (task.a() != null && !TextUtils.isEmpty(task.a().getMessage()))
                                    erroMsg = task.a().getMessage();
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

    private void uploadData(final Context context, final SyncListener syncListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BackupFileWriter backupWriter = new BackupFileWriter();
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
                    c0 uploadTask = reference.b(filePath);
                    uploadTask.a_9(new OnFailureListener() {
                        @Override
                        public void onFailure(@androidx.annotation.NonNull Exception e) {
                            if (uploadDone) {
                                return;
                            }
                            uploadDone = true;
                            syncListener.onFailure(e.getMessage());
                        }
                    });

                    uploadTask.a_6(new OnSuccessListener<j0.b_2>() {
                        @Override
                        public void onSuccess(j0.b_2 taskSnapshot) {
                            if (uploadDone) {
                                return;
                            }
                            uploadDone = true;
                            if (taskSnapshot.b().e()) {
                                String storageCreatedDate = taskSnapshot.c().g();
                                Log.e("firebase", "save:" + storageCreatedDate);
                                AppPrefs.setFirebaseDataVersion(context, storageCreatedDate);
                                syncListener.onSuccess();
                            } else {
                                syncListener.onFailure("upload failed");
                            }
                        }
                    });

                    uploadTask.a_12(new OnCompleteListener<j0.b_2>() {
                        @Override
                        public void onComplete(@androidx.annotation.NonNull Task<j0.b_2> task) {
                            if (uploadDone) {
                                return;
                            }
                            uploadDone = true;
                            if (task.e()) {
                                if (task.a() == null && task.b() != null) {
                                    String storageCreatedDate = task.b().c().g();
                                    Log.e("firebase", "save:" + storageCreatedDate);
                                    AppPrefs.setFirebaseDataVersion(context, storageCreatedDate);
                                    syncListener.onSuccess();
                                } else {
                                    syncListener.onFailure("upload failed");
                                }
                            } else {
                                String erroMsg = "";
                                if (task.a() != null && !TextUtils.isEmpty(task.a().getMessage()))
                                    erroMsg = task.a().getMessage();
                                syncListener.onFailure("upload failed:" + erroMsg);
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

    private StorageReference getStorageReference() {
        try {
            StorageReference reference = FirebaseStorage.g().e();
            return reference.a(getRemoteDataPath());
        } catch (Exception e) {
            try {
                StorageReference reference = FirebaseStorage.g().e();
                return reference.a(getRemoteDataPath());
            } catch (Exception e1) {
                return null;
            }
        }
    }

    private String getRemoteDataPath() {
        FirebaseUser user = FirebaseAuth.getInstance().b();
        if (user != null) {
            return user.G() + "/data.baby";
        } else {
            return "";
        }
    }
}
