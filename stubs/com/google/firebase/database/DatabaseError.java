// Stand-in for Firebase Realtime Database's DatabaseError (com.google.firebase.database.DatabaseError).
// The in-memory database never fails a read; GeoFire makes one from an exception on bad data.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        // Keeps just the exception's message, which may be null; the real one adds an error code
        // and the stack trace.
        return new DatabaseError(e.getMessage());
    }

    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
