// Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase.database.DatabaseReference):
// a location in the in-memory tree of FirebaseDatabase. Writes apply at once and return completed
// Tasks of the real play-services-tasks. Priorities (GeoFire passes one) are not kept.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, null);
    }

    public DatabaseReference child(String path) {
        List<String> keys = new ArrayList<>(this.path);
        keys.addAll(FirebaseDatabase.split(path));
        return new DatabaseReference(db, keys);
    }

    /** A new child whose key is unique and sorts after those made before it; nothing is written yet. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        db.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> setValue(Object value, Object priority) {
        return setValue(value);
    }

    public void setValue(Object value, CompletionListener listener) {
        setValue(value, null, listener);
    }

    public void setValue(Object value, Object priority, CompletionListener listener) {
        setValue(value);
        // Always reports success (null error); the real client reports a DatabaseError if the
        // server rejects the write.
        db.post(null, () -> listener.onComplete(null, this));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
