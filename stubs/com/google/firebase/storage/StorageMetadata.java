// Stand-in for com.google.firebase.storage.StorageMetadata (firebase-storage, not served): size and generation of a stored file.
package com.google.firebase.storage;

import java.io.File;

public class StorageMetadata {

    private final StorageReference reference;
    private final String generation;
    private final long sizeBytes;

    StorageMetadata(StorageReference reference, File file) {
        this.reference = reference;
        this.generation = String.valueOf(file.lastModified());
        this.sizeBytes = file.length();
    }

    /** Changes each time the object is written. */
    public String getGeneration() {
        return generation;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getPath() {
        return reference.getPath();
    }

    public StorageReference getReference() {
        return reference;
    }
}
