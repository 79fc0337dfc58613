// Stand-in for Google Places' client (com.google.android.libraries.places.api.net.PlacesClient);
// the app only creates one and never calls it.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
