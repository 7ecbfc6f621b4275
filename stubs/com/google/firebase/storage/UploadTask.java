// Stand-in for com.google.firebase.storage.UploadTask (firebase-storage, not served): copies a local file into the storage folder; each upload gives a new generation.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private final StorageReference reference;
    private final Uri uri;

    UploadTask(StorageReference reference, Uri uri) {
        this.reference = reference;
        this.uri = uri;
        run();
    }

    @Override
    TaskSnapshot transfer() throws Exception {
        File target = reference.getFile();
        long previous = target.isFile() ? target.lastModified() : 0L;
        // Takes uri.getPath() as a local file path, so only file uris work here; Firebase reads
        // any uri, including content uris, through the content resolver.
        long bytes = copy(new File(uri.getPath()), target);
        target.setLastModified(Math.max(System.currentTimeMillis(), previous + 1000L));
        return new TaskSnapshot(new StorageMetadata(reference, target), bytes);
    }

    public class TaskSnapshot extends SnapshotBase {
        private final StorageMetadata metadata;
        private final long bytes;

        TaskSnapshot(StorageMetadata metadata, long bytes) {
            this.metadata = metadata;
            this.bytes = bytes;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }

        public long getTotalByteCount() {
            return bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }
    }
}
