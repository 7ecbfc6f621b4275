// Stand-in for com.google.firebase.storage.FileDownloadTask (firebase-storage, not served): copies the stored file to a local file.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileNotFoundException;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    private final StorageReference reference;
    private final File destination;

    FileDownloadTask(StorageReference reference, File destination) {
        this.reference = reference;
        this.destination = destination;
        // The copy runs on the calling thread inside the constructor, so the task is already
        // finished when it is returned; Firebase downloads in the background.
        run();
    }

    @Override
    TaskSnapshot transfer() throws Exception {
        File source = reference.getFile();
        if (!source.isFile()) {
            throw new FileNotFoundException(StorageReference.NOT_FOUND);
        }
        return new TaskSnapshot(copy(source, destination));
    }

    public class TaskSnapshot extends SnapshotBase {
        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }
    }
}
