/*
 * Checks RCActivity's bottom navigation: with no type it opens on the pantry tab, a type extra of
 * marketplace or grocery opens that tab, and taps in the navigation swap both the shown fragment
 * and the selected item.
 */
package com.draleno.recelery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Fragments.GroceryListFragment;
import com.draleno.recelery.Fragments.MarketplaceFragment;
import com.draleno.recelery.Fragments.MyPantryFragment;
import com.draleno.recelery.Fragments.ProfileFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class RCActivityTest extends AppTestBase {
    @Test
    public void startsOnPantryTab() {
        // A null type falls back to the pantry tab.
        RCActivity activity = startRC(null);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        assertEquals(R.id.nav_pantry, navigation.getSelectedItemId());
        assertTrue(shown(activity) instanceof MyPantryFragment);
    }

    @Test
    public void typeExtraPicksTabAndNavMovesBetweenTabs() {
        assertTrue(shown(startRC("marketplace")) instanceof MarketplaceFragment);
        RCActivity activity = startRC("grocery");
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(R.id.nav_grocery, navigation.getSelectedItemId());
        assertTrue(shown(activity) instanceof GroceryListFragment);

        click(navigation.findViewById(R.id.nav_profile));
        assertTrue(shown(activity) instanceof ProfileFragment);
        // The profile tab shows the signed-in user's name.
        assertEquals("Alex Morgan", ((android.widget.TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // Tapping pantry returns to it and moves the selection back.
        click(navigation.findViewById(R.id.nav_pantry));
        assertTrue(shown(activity) instanceof MyPantryFragment);
        assertEquals(R.id.nav_pantry, navigation.getSelectedItemId());
    }
}
