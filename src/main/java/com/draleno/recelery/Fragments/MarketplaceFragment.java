/*
 * Shows marketplace listings within about a mile of the device, grouped by category and filtered
 * by a search box. After location permission is granted and GPS is on, fetchLocationMile finds a
 * fix and runs a GeoFire query that fills keyList with nearby listing keys. When that query is
 * ready, the load runs through checkSubTime, then getFoodId, then getData: it reads the
 * subscription, this month's add count, the food item ids behind the nearby listings, and finally
 * the matching pantry items into mMap. Pull-to-refresh repeats the chain from getFoodId with the
 * last keyList. The add button uses checkRecord, purchaseTime and productId to open either the add
 * screen or the subscription screen.
 */
package com.draleno.recelery.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Activities.AddItemActivity;
import com.draleno.recelery.Activities.SubscriptionActivity;
import com.draleno.recelery.Adapters.MarketPlaceMainAdapter;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.PopupAlert.PopupMarketplace;
import com.draleno.recelery.R;
import com.draleno.recelery.SharedPref.AppOverlay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Marketplace fragment
public class MarketplaceFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Typing here rebuilds the adapter from mMap on every change; see onQueryTextChange.
     */
    SearchView etSearch;
    RecyclerView recyclerView;
    MarketPlaceMainAdapter marketPlaceMainAdapter;
    public SwipeRefreshLayout refresh;
    /**
     * Both coordinates stay 0.0 until fetchLocationMile gets a fix, and the adapters receive
     * whatever values are held at the time they are built.
     */
    double longitude = 0.0;
    double latitude = 0.0;
    LocationManager lm;
    /**
     * Listing keys under marketplace_locations that the GeoFire query reported inside the radius.
     * fetchLocationMile clears it and onKeyEntered fills it; getFoodId and getData read it.
     */
    List<String> keyList = new ArrayList<>();
    TextView tvEmptyText;
    /**
     * Best fix so far. It persists across calls, so a later fetchLocationMile replaces it only
     * with a more accurate last-known fix, while MyLocationListener always overwrites it.
     */
    Location location = null;
    IntentFilter intentFilter = new IntentFilter();
    AppOverlay appOverlay;
    /**
     * Category name to the marketplace pantry items in it. getData fills it, and the search
     * listener reads it without changing it.
     */
    Map<String, List<FoodItemPantry>> mMap;
    /**
     * This month's marketplace add count from user_info. -1 means not loaded yet, and then the add
     * button only shows "Please wait..". getFoodId sets it to 0 or the stored count.
     */
    int checkRecord = -1;
    /**
     * Subscription purchase time in milliseconds, as stored in subscription_details. It stays 0
     * when the record has no purchase_time.
     */
    long purchaseTime = 0;
    /**
     * Subscription product id. An empty value or any id other than one_month and one_year goes to
     * the free-limit branch in onClick.
     */
    String productId = "";
    /**
     * food_item_id values of the nearby marketplace listings. getFoodId builds it, and getData
     * keeps only pantry items whose id appears here.
     */
    List<String> foodItemKeyList = new ArrayList<>();
    /**
     * One listener instance is shared by every requestLocationUpdates call, so the single
     * removeUpdates call in onDestroyView stops updates for all providers.
     */
    MyLocationListener locationListener = new MyLocationListener();
    /**
     * The active GeoFire query, kept so its listeners can be removed before a new query starts and
     * when the view is destroyed.
     */
    GeoQuery geoQuery;
    /**
     * Read once, when the fragment object is constructed, and used as the user_info key in
     * getFoodId.
     */
    String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

    public static MarketplaceFragment newInstance() {
        return new MarketplaceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //initialize
        mMap = new HashMap<>();
        intentFilter.addAction("android.location.PROVIDERS_CHANGED");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // The overlay preferences use the application context from the Facebook SDK, so the
        // context does not depend on the fragment being attached.
        appOverlay = new AppOverlay(FacebookSdk.getApplicationContext());
        //appoverlay variables to show overlay to user.
        if (appOverlay.isFirstTime() || appOverlay.isMarketPlace()) {
            // Passing (0, 0) before and after startActivity turns off the transition animation, so
            // the marketplace popup appears directly over this screen.
            getActivity().overridePendingTransition(0, 0);
            startActivity(new Intent(getActivity(), PopupMarketplace.class));
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_marketplace, container, false);
        etSearch = view.findViewById(R.id.search_bar_edit_text);
        recyclerView = view.findViewById(R.id.recycler_view_main);
        // A vertical list; each row is built by MarketPlaceMainAdapter from one map entry.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refresh = view.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        // The spinner stays on until getData finishes or one of the error paths sets an
        // explanatory empty text.
        refresh.setRefreshing(true);
        ConstraintLayout constraintLayout = view.findViewById(R.id.nav_bar);
        TextView tvTitle = constraintLayout.findViewById(R.id.nav_bar_text);
        tvTitle.setText("Marketplace");
        ImageButton ibAdd = constraintLayout.findViewById(R.id.btn);
        ibAdd.setOnClickListener(this);
        tvEmptyText = view.findViewById(R.id.tv_empty_text);
        FloatingActionButton fabBtn = view.findViewById(R.id.fab);
        fabBtn.setOnClickListener(this);
        //search query
        etSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query restores the full, unfiltered map with a fresh adapter.
                if (s.equals("")) {
                    marketPlaceMainAdapter = new MarketPlaceMainAdapter(getActivity(), mMap, latitude, longitude);
                    recyclerView.setAdapter(marketPlaceMainAdapter);

                } else {
                    // The query is matched case-insensitively as a substring of the category key.
                    // For example, "  Dai" becomes "dai" and matches "Dairy". A query of only
                    // spaces trims to "", which every key contains, so all categories are shown.
                    s = s.toLowerCase().trim();
                    Map<String, List<FoodItemPantry>> searchMap = new HashMap<>();
                    // searchMap shares the item lists with mMap, so filtering never changes or
                    // removes data in mMap.
                    for (Map.Entry<String, List<FoodItemPantry>> entry : mMap.entrySet()) {
                        String liveKey = entry.getKey().toLowerCase();
                        if (liveKey.contains(s)) {
                            searchMap.put(entry.getKey(), entry.getValue());
                        }
                    }
                    marketPlaceMainAdapter = new MarketPlaceMainAdapter(getActivity(), searchMap, latitude, longitude);
                    recyclerView.setAdapter(marketPlaceMainAdapter);
                }
                return false;
            }
        });
        //fetch location
        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The load starts only if neither coarse nor fine location is granted; in that case
        // permission is requested first and the flow resumes in onRequestPermissionsResult.
        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        } else {
            checkGPSEnabled();
        }
        // The receiver listens for location provider changes, so that turning GPS on later starts
        // loading again without a refresh, until the view is destroyed.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These three calls undo what onCreateView and fetchLocationMile set up. Without them, the
        // receiver, location updates and geo query callbacks would keep calling into a destroyed
        // view.
        getActivity().unregisterReceiver(broadcastReceiver);
        lm.removeUpdates(locationListener);
        if (geoQuery != null) geoQuery.removeAllListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 101 matches the request code used in onCreateView. As there, either coarse or fine
        // location is enough.
        if (requestCode == 101) {
            // grantResults follows the order of the requested array: index 0 is coarse, index 1 is
            // fine.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                checkGPSEnabled();
            } else {
                //if permission denied then show alert dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Location permission error!");
                builder.setMessage("Location permissions not granted.");
                builder.setCancelable(true);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Ok button opens this app's system details page, where the user can
                        // grant location manually.
                        Intent intent =
                                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",
                                getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel stops the spinner and leaves an explanation in place of the list,
                        // because no location means no query can run.
                        refresh.setRefreshing(false);
                        tvEmptyText.setVisibility(View.VISIBLE);
                        tvEmptyText.setText("Location permissions not granted!");
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user declining the GPS dialog, ends the
        // load with a message. RESULT_OK checks GPS again before fetching.
        if (resultCode == Activity.RESULT_OK) {
            checkGPSEnabled();
        } else {
            refresh.setRefreshing(false);
            tvEmptyText.setVisibility(View.VISIBLE);
            tvEmptyText.setText("Please turn on GPS!");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                AppsFlyerLib.getInstance().logEvent(getActivity(), "Marketplace_plus", null);
                // checkRecord is -1 until getFoodId has loaded the monthly count, so taps before
                // that only show a toast.
                if (checkRecord != -1) {
                    // futureDate becomes the purchase time plus the subscription length. If the
                    // current time is past it, the subscription counts as expired and the free
                    // monthly limit of 25 applies.
                    Calendar futureDate = Calendar.getInstance(), currentDate = Calendar.getInstance();
                    long current = currentDate.getTimeInMillis();
                    futureDate.setTimeInMillis(purchaseTime);
                    // Example: with one_month bought 40 days ago, purchase plus one month is
                    // already past, so a count of 24 still opens AddItemActivity and 25 opens
                    // SubscriptionActivity. If it was bought 10 days ago, AddItemActivity opens
                    // regardless of the count.
                    if (productId.equals("one_month")) {
                        futureDate.add(Calendar.MONTH, 1);
                        if (current > futureDate.getTimeInMillis()) {
                            if (checkRecord < 25) {
                                Intent intent = new Intent(getActivity(), AddItemActivity.class);
                                // The add screen gets the current count, presumably so it can
                                // store count plus one; here it is only passed along.
                                intent.putExtra("type", "Marketplace");
                                intent.putExtra("marketplace_add_count", checkRecord);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), AddItemActivity.class);
                            intent.putExtra("type", "Marketplace");
                            intent.putExtra("marketplace_add_count", checkRecord);
                            startActivity(intent);
                        }
                    } else if (productId.equals("one_year")) {
                        // The same check as the monthly branch, but the subscription is valid for
                        // one year after purchase_time.
                        futureDate.add(Calendar.YEAR, 1);
                        if (current > futureDate.getTimeInMillis()) {
                            if (checkRecord < 25) {
                                Intent intent = new Intent(getActivity(), AddItemActivity.class);
                                intent.putExtra("type", "Marketplace");
                                intent.putExtra("marketplace_add_count", checkRecord);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), AddItemActivity.class);
                            intent.putExtra("type", "Marketplace");
                            intent.putExtra("marketplace_add_count", checkRecord);
                            startActivity(intent);
                        }
                    } else {
                        // No known product id means no subscription, so only the free limit
                        // applies: counts 0 to 24 may add, 25 or more go to the subscription
                        // screen.
                        if (checkRecord < 25) {
                            Intent intent = new Intent(getActivity(), AddItemActivity.class);
                            intent.putExtra("type", "Marketplace");
                            intent.putExtra("marketplace_add_count", checkRecord);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Please wait..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fab:
                AppsFlyerLib.getInstance().logEvent(getActivity(), "Marketplace_shopping_cart", null);
                // Swaps this fragment for the cart in the activity's frame_layout container,
                // without adding the change to the back stack.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, new CartFragment());
                transaction.commit();
                break;
        }
    }

    void checkGPSEnabled() {
        // If the GPS provider is already on, the fix is read at once. Otherwise Play services
        // checks the settings and may show the system dialog to enable location.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            fetchLocationMile();
        } else {
            SettingsClient settingsClient = LocationServices.getSettingsClient(getActivity());
            LocationRequest lr = LocationRequest.create();
            lr.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // The request asks for high accuracy with 10 s updates and at most one every 2 s. It
            // is used here only to describe the needed settings for the check; it does not start
            // updates.
            lr.setInterval(10000);
            lr.setFastestInterval(2 * 1000);
            LocationSettingsRequest.Builder lrb = new LocationSettingsRequest.Builder().addLocationRequest(lr);
            LocationSettingsRequest lreq = lrb.build();
            lrb.setAlwaysShow(true);
            settingsClient.checkLocationSettings(lreq)
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse response) {
                            fetchLocationMile();
                        }
                    })
                    .addOnFailureListener(getActivity(), new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // RESOLUTION_REQUIRED means the user can turn location on from a
                            // system dialog. SETTINGS_CHANGE_UNAVAILABLE only shows a toast, and
                            // the spinner keeps running.
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                case CommonStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        // 1001 is the request code for the enable-location dialog;
                                        // the outcome is handled by onActivityResult.
                                        rae.startResolutionForResult(getActivity(), 1001);
                                    } catch (Exception sie) {
                                        Log.e("ContentValues", "PendingIntent unable to execute request.");
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    Toast.makeText(getActivity(), "Location settings are inadequate, and cannot be " +
                                            "fixed here. Fix in Settings.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    void fetchLocationMile() {
        // Cleared before each new query so keys from an earlier position do not mix with those
        // from the new one.
        keyList.clear();
        try {
            // Only enabled providers are returned. Each one gets updates registered, and its last
            // known fix competes for the most accurate one.
            List<String> providers = lm.getProviders(true);
            for (String provider : providers) {
                // Updates are requested every 1000 ms or every 1 m of movement. MyLocationListener
                // then overwrites location, so the next call to fetchLocationMile uses the newest
                // fix. The one listener is re-registered, not added again, on each call.
                lm.requestLocationUpdates(provider, 1000, 1, locationListener);
                Location l = lm.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // A smaller getAccuracy value means a tighter radius, so a fix reporting 5 m
                // replaces one reporting 30 m.
                if (location == null || l.getAccuracy() < location.getAccuracy()) {
                    location = l;
                }
            }
            // With a fix, the coordinates are stored for the adapters and the radius query starts.
            // Without one, the fused provider's last location is tried instead.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // Listing positions are stored by GeoFire under marketplace_locations, keyed by
                // listing id; those keys are the ones matched against marketplace_items in
                // getFoodId.
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("marketplace_locations");
                GeoFire geoFire = new GeoFire(databaseReference);
                // GeoFire takes the radius in kilometres, so 1.609 km is roughly one mile around
                // the device. Each listing key inside that circle arrives through onKeyEntered
                // before onGeoQueryReady fires. The last query, if any, is stopped first.
                if (geoQuery != null) geoQuery.removeAllListeners();
                geoQuery = geoFire.queryAtLocation(new GeoLocation(latitude, longitude), 1.609);
                geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                    @Override
                    public void onKeyEntered(String key, GeoLocation location) {
                        // Keys entering after the query is ready are also appended, but they do
                        // not trigger another load until a refresh.
                        keyList.add(key);
                        Log.e("key1", key);
                    }

                    @Override
                    public void onKeyExited(String key) {
                        // Exits and moves are only logged; keyList keeps the key until the next
                        // fetchLocationMile clears it.
                        Log.e("key2", String.format("Key %s is no longer in the search area", key));
                    }

                    @Override
                    public void onKeyMoved(String key, GeoLocation location) {
                        Log.e("key3", String.format("Key %s moved within the search area to [%f,%f]", key, location.latitude, location.longitude));
                    }

                    @Override
                    public void onGeoQueryReady() {
                        // Fires once the keys already inside the radius are delivered, so the
                        // subscription and item load starts with a complete keyList.
                        checkSubTime();
                        Log.e("key4", "All initial data has been loaded and events have been fired!");
                    }

                    @Override
                    public void onGeoQueryError(DatabaseError error) {
                        Log.e("key5", "There was an error with this query: " + error);
                    }
                });
            } else {
                FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(getActivity());
                client.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location loc) {
                        // loc may be null when the fused provider has no fix either. Then the
                        // location listeners registered above start the load once a fix arrives.
                        if (loc != null) {
                            location = loc;
                            fetchLocationMile();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the shared location field up to date from LocationManager callbacks. It starts a new
     * query only when no fix was there for the last one.
     */
    public class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            boolean noFixYet = location == null;
            location = loc;
            if (noFixYet) {
                fetchLocationMile();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Reads every child of food_items/pantry_items once and keeps those that belong to a nearby
     * listing and are flagged for the marketplace. It then shows them grouped by category.
     */
    public void getData() {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("food_items").child("pantry_items");
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Cleared first, so a refresh rebuilds the groups instead of appending duplicates
                // to them.
                mMap.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    FoodItemPantry pantryItem = data.getValue(FoodItemPantry.class);
                    // Items missing an owner or an id are skipped, since the id is needed for the
                    // foodItemKeyList match.
                    if (pantryItem != null && pantryItem.getOwnerId() != null && pantryItem.getId() != null) {
                        if (foodItemKeyList.contains(pantryItem.getId())) {
                            // getMarketPlace holds the string "true", not a boolean, so only that
                            // exact text passes.
                            if (pantryItem.getMarketPlace().equals("true")) {
                                // Items are grouped by category. For example, two Dairy items and
                                // one Bakery item give two keys, with lists of sizes 2 and 1.
                                if (mMap.containsKey(pantryItem.getCategory())) {
                                    List<FoodItemPantry> foodItemList = mMap.get(pantryItem.getCategory());
                                    foodItemList.add(pantryItem);
                                    mMap.put(pantryItem.getCategory(), foodItemList);
                                } else {
                                    List<FoodItemPantry> foodItemList = new ArrayList<>();
                                    foodItemList.add(pantryItem);
                                    mMap.put(pantryItem.getCategory(), foodItemList);
                                }
                            }
                        }
                    }
                }
                // The adapter is rebuilt from the refreshed map and the latest coordinates; any
                // active search text is not reapplied here.
                refresh.setRefreshing(false);
                marketPlaceMainAdapter = new MarketPlaceMainAdapter(getActivity(), mMap, latitude, longitude);
                recyclerView.setAdapter(marketPlaceMainAdapter);
                // The empty message is shown only when the geo query found no nearby listing keys
                // at all.
                if (keyList.size() == 0) {
                    tvEmptyText.setVisibility(View.VISIBLE);
                    tvEmptyText.setText("No items found!");
                } else {
                    tvEmptyText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Loads this month's add count into checkRecord, then turns the nearby listing keys into food
     * item ids and hands off to getData.
     */
    public void getFoodId() {
        FirebaseDatabase.getInstance().getReference("user_info").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The count resets to 0 unless user_info records the current month; only then is
                // the stored marketplace_add_count used.
                checkRecord = 0;
                if (dataSnapshot.child("current_month").getValue() != null) {
                    // Both sides use the "MM/yyyy" form, so a count saved in a previous month no
                    // longer applies and the user starts again from 0.
                    if (((String) DateFormat.format("MM/yyyy", new Date().getTime())).equals((String) dataSnapshot.child("current_month").getValue())) {
                        if (dataSnapshot.child("marketplace_add_count").getValue() != null) {
                            checkRecord = Integer.parseInt(dataSnapshot.child("marketplace_add_count").getValue().toString());
                        }
                    }
                }
                // Every marketplace_items child is read, but only those whose key appears in
                // keyList contribute their food_item_id.
                FirebaseDatabase.getInstance().getReference("marketplace_items").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        foodItemKeyList.clear();
                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            if (keyList.contains(data.getKey())) {
                                foodItemKeyList.add(data.child("food_item_id").getValue().toString());
                            }
                        }
                        // getData runs only after foodItemKeyList is complete, because it filters
                        // pantry items against it.
                        getData();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh reloads the items for the keys already in keyList; it does not fetch a new
        // location or query a new radius.
        getFoodId();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change that leaves the GPS provider on restarts the location load, with a
            // spinner and a waiting message; turning GPS off does nothing here.
            if (intent.getAction().equals("android.location.PROVIDERS_CHANGED")) {
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    fetchLocationMile();
                    refresh.setRefreshing(true);
                    tvEmptyText.setText("Please wait location is fetching...");
                }
            }
        }
    };

    /**
     * Reads the current user's subscription record once, then continues the load in getFoodId
     * whether or not a record exists.
     */
    void checkSubTime() {
        FirebaseDatabase.getInstance().getReference("subscription_details").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A missing field leaves the earlier value in place: 0 for the purchase time and
                // "" for the product, which makes onClick use the free limit.
                if (dataSnapshot.child("purchase_time").getValue() != null) {
                    purchaseTime = Long.parseLong(dataSnapshot.child("purchase_time").getValue().toString());
                }
                if (dataSnapshot.child("product_id").getValue() != null) {
                    productId = dataSnapshot.child("product_id").getValue().toString();
                }
                getFoodId();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
