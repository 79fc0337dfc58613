package com.draleno.recelery;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.draleno.recelery.Activities.RCActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RCActivityTest {
    @Test
    public void startsOnPantryTab() {
        RCActivity activity = Robolectric.buildActivity(RCActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        assertEquals(R.id.nav_pantry, navigation.getSelectedItemId());
    }
}
