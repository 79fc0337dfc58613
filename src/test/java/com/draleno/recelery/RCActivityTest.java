package com.draleno.recelery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Fragments.MyPantryFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class RCActivityTest extends AppTestBase {
    @Test
    public void startsOnPantryTab() {
        RCActivity activity = startRC(null);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        assertEquals(R.id.nav_pantry, navigation.getSelectedItemId());
        assertTrue(shown(activity) instanceof MyPantryFragment);
    }
}
