// Stand-in for Google Places' autocomplete helper (com.google.android.libraries.places.widget.Autocomplete):
// builds the Intent for the stand-in picker and reads its result extras (listed in AutocompleteActivity).
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra("places/id"), intent.getStringExtra("places/name"),
                intent.getStringExtra("places/address"),
                new LatLng(intent.getDoubleExtra("places/lat", 0), intent.getDoubleExtra("places/lng", 0)));
    }

    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra("places/status");
    }

    public static class IntentBuilder {
        /**
         * This stub ignores mode and fields; in Places they set the picker's display and which
         * place fields come back.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }
}
