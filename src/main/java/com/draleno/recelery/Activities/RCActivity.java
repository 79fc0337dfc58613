/*
 * Swaps a fresh tab fragment into frame_layout whenever a bottom navigation item is selected, and
 * picks the starting tab from the launch intent. Setting the selected item in onCreate goes
 * through the same listener, so the first fragment also comes from showTab. onItemSelect lets a
 * fragment move the highlighted item without replacing the content. eventList is static, so every
 * screen shares it and it outlives this activity.
 */
package com.draleno.recelery.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draleno.recelery.Fragments.GroceryListFragment;
import com.draleno.recelery.Fragments.MarketplaceFragment;
import com.draleno.recelery.Fragments.MyPantryFragment;
import com.draleno.recelery.Fragments.ProfileFragment;
import com.draleno.recelery.R;
import com.draleno.recelery.SelectBottomNav;
import com.facebook.FacebookSdk;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher and host of the tabs. The "type" extra ("pantry", "grocery", "marketplace")
 * picks the first tab; without it the pantry shows.
 */
public class RCActivity extends AppCompatActivity implements SelectBottomNav {
    // Flows in progress; the add and edit flows remove their entry when they finish.
    public static List<String> eventList = new ArrayList<>();

    BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tabs read FacebookSdk.getApplicationContext(), which needs the SDK initialised.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_rc);
        navigation = findViewById(R.id.navigation);
        // Returning true lets the navigation view show the tapped item as selected.
        navigation.setOnNavigationItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        String type = getIntent().getStringExtra("type");
        // Any other value, including null, opens the pantry; for example "profile" gives
        // nav_pantry.
        int tab = "grocery".equals(type) ? R.id.nav_grocery
                : "marketplace".equals(type) ? R.id.nav_marketplace : R.id.nav_pantry;
        // This fires the listener above, so showTab performs the first fragment transaction.
        navigation.setSelectedItemId(tab);
    }

    private void showTab(int id) {
        Fragment fragment = null;
        if (id == R.id.nav_pantry) fragment = MyPantryFragment.newInstance();
        else if (id == R.id.nav_grocery) fragment = GroceryListFragment.newInstance();
        else if (id == R.id.nav_marketplace) fragment = MarketplaceFragment.newInstance();
        else if (id == R.id.nav_profile) fragment = new ProfileFragment();
        // Ids outside the four tabs leave the current fragment in place.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
        }
    }

    @Override
    public void onItemSelect(String item) {
        // Only "MyGrocery" maps to the grocery item; any other string, or null, checks the pantry.
        // setChecked does not go through the listener, so showTab is not called and the content
        // stays as it is.
        int id = "MyGrocery".equals(item) ? R.id.nav_grocery : R.id.nav_pantry;
        navigation.getMenu().findItem(id).setChecked(true);
    }
}
