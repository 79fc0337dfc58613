package com.draleno.recelery.Fragments;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.UUID;

/**
 * Uploads one image to Firebase Storage under "images/" with a fresh name and hands back its
 * download URL, or the exception that stopped it. Both callbacks come on the main thread.
 */
public class CloudStorage {

    public void upload(Uri uri, OnSuccessListener<String> success, OnFailureListener failure) {
        // A random UUID name gives each upload its own object instead of replacing an earlier one.
        StorageReference reference = FirebaseStorage.getInstance().getReference().child("images/" + UUID.randomUUID());
        // The URL is only requested after the upload succeeds. A failure in either step reaches
        // `failure`, and `success` is then not called.
        reference.putFile(uri)
                .onSuccessTask(done -> reference.getDownloadUrl())
                .addOnSuccessListener(url -> success.onSuccess(url.toString()))
                .addOnFailureListener(failure);
    }
}
