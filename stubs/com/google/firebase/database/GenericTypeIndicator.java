// Stand-in for Firebase Realtime Database's GenericTypeIndicator (com.google.firebase.database.GenericTypeIndicator):
// subclassed with the wanted type, e.g. new GenericTypeIndicator<Map<String, Object>>() {} (GeoFire).
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
