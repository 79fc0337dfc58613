// Stand-in for Google Places' place (com.google.android.libraries.places.api.model.Place), holding
// the fields the app asks the picker for; see widget.AutocompleteActivity for how one is picked.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    /**
     * The real enum has many more fields than these four.
     */
    public enum Field { ID, NAME, LAT_LNG, ADDRESS }

    private final String id, name, address;
    private final LatLng latLng;

    public Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
