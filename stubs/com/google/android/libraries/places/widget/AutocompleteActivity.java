// Stand-in for Google Places' autocomplete picker (com.google.android.libraries.places.widget.AutocompleteActivity,
// declared in the manifest). Its real search needs Google's Places server, which can't be reached here,
// so this picker ends at once with RESULT_ERROR and a Status (extra "places/status").
// A picked place is answered with RESULT_OK and these extras, read by Autocomplete.getPlaceFromIntent:
//   "places/id", "places/name", "places/address" (Strings), "places/lat", "places/lng" (doubles).
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_ERROR, new Intent().putExtra("places/status",
                new Status(CommonStatusCodes.NETWORK_ERROR, "Places server not reachable")));
        finish();
    }
}
