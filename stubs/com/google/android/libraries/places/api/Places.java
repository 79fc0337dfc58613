// Stand-in for Google Places' entry point (com.google.android.libraries.places.api.Places): the
// Places SDK can't be built here and its server can't be reached. See widget.AutocompleteActivity.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey;

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient() {};
    }
}
