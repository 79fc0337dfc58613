package com.draleno.recelery.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draleno.recelery.R;
import com.draleno.recelery.SelectBottomNav;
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
        setContentView(R.layout.activity_rc);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        String type = getIntent().getStringExtra("type");
        int tab = "grocery".equals(type) ? R.id.nav_grocery
                : "marketplace".equals(type) ? R.id.nav_marketplace : R.id.nav_pantry;
        navigation.setSelectedItemId(tab);
    }

    private void showTab(int id) {
        Fragment fragment = null;
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
        }
    }

    @Override
    public void onItemSelect(String item) {
        int id = "MyGrocery".equals(item) ? R.id.nav_grocery : R.id.nav_pantry;
        navigation.getMenu().findItem(id).setChecked(true);
    }
}
