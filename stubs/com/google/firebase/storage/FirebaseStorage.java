// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage, not served): keeps the objects as files in a local folder, the system property "firebase.storage.dir" (default: <java.io.tmpdir>/firebase-storage).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File root;
    private long maxDownloadRetryTimeMillis = 600000L;
    private long maxUploadRetryTimeMillis = 600000L;
    private long maxOperationRetryTimeMillis = 120000L;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(System.getProperty("firebase.storage.dir",
                    new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath())));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File getRoot() {
        return root;
    }

    /**
     * These retry times are only stored and read back here, since no transfer in this stub
     * retries; Firebase uses them as the limits for retrying failed transfers.
     */
    public void setMaxDownloadRetryTimeMillis(long millis) {
        maxDownloadRetryTimeMillis = millis;
    }

    public void setMaxUploadRetryTimeMillis(long millis) {
        maxUploadRetryTimeMillis = millis;
    }

    public void setMaxOperationRetryTimeMillis(long millis) {
        maxOperationRetryTimeMillis = millis;
    }

    public long getMaxDownloadRetryTimeMillis() {
        return maxDownloadRetryTimeMillis;
    }

    public long getMaxUploadRetryTimeMillis() {
        return maxUploadRetryTimeMillis;
    }

    public long getMaxOperationRetryTimeMillis() {
        return maxOperationRetryTimeMillis;
    }
}
