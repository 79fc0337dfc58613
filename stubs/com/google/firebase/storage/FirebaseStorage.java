// Stand-in for Firebase Storage (com.google.firebase.storage.FirebaseStorage): its server can't be had.
// The bucket is a local folder: -Drecelery.storage, or recelery-storage under java.io.tmpdir.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("recelery.storage",
                new File(System.getProperty("java.io.tmpdir"), "recelery-storage").getPath())));
    }
}
