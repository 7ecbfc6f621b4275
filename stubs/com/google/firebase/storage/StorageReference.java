// Stand-in for com.google.firebase.storage.StorageReference (firebase-storage, not served): a path below the local storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    static final String NOT_FOUND = "Object does not exist at location.";

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    File getFile() {
        return new File(storage.getRoot(), path);
    }

    public Task<StorageMetadata> getMetadata() {
        File file = getFile();
        if (!file.isFile()) {
            // Fails with a FileNotFoundException, where Firebase fails with a StorageException
            // whose code is object-not-found; the task is already complete when it is returned.
            return Tasks.forException(new FileNotFoundException(NOT_FOUND));
        }
        return Tasks.forResult(new StorageMetadata(this, file));
    }

    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(this, destinationFile);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    public Task<Void> delete() {
        File file = getFile();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException(NOT_FOUND));
        }
        if (!file.delete()) {
            return Tasks.forException(new java.io.IOException("could not delete " + getPath()));
        }
        return Tasks.forResult(null);
    }
}
