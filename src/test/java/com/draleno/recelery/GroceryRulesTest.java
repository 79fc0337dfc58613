/*
 * Checks the free tier's limits by seeding database rows, starting a tab and reading which screen
 * the next click opens: AddItemActivity when there is room, SubscriptionActivity when a cap is
 * hit. Plans written with plan() then show when a cap is lifted. The private helpers start the
 * Grocery tab and return the next started activity, or open the pantry's add-user list once the
 * contact row has loaded.
 */
package com.draleno.recelery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.draleno.recelery.Activities.AddItemActivity;
import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Activities.SubscriptionActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The free tier's limits on the grocery list and on sharing, and the plan that lifts them. */
@Config(qualifiers = "h1600dp")
public class GroceryRulesTest extends AppTestBase {

    @Test
    public void groceryListHoldsSixtyItemsWhileFree() {
        // The stranger's Kale does not count: the 59 own items stay under the cap, so "+" still
        // opens AddItemActivity.
        items("grocery_items", UID, 59);
        foodItem("grocery_items", "s1", "stranger", "Kale", "Vegetables");
        assertEquals(AddItemActivity.class.getName(), plusOpens());

        // A share from friend01 brings Bread into the count, and 59 + 1 = 60 reaches the cap.
        share(UID, "friend01", "Sam Lee", "1");
        foodItem("grocery_items", "f1", "friend01", "Bread", "Bakery");
        assertEquals(SubscriptionActivity.class.getName(), plusOpens());

        // The one_month plan keeps the cap when written with 40 days and lifts it when written
        // with 20 days.
        plan("one_month", 40 * DAY);
        assertEquals(SubscriptionActivity.class.getName(), plusOpens());

        plan("one_month", 20 * DAY);
        assertEquals(AddItemActivity.class.getName(), plusOpens());
    }

    @Test
    public void boughtItemNeedsRoomInTheFreePantry() {
        items("pantry_items", UID, 60);
        foodItem("grocery_items", "g1", UID, "Milk", "Vegetables");
        RCActivity rc = startRC("grocery");
        // The row that takes the click is the text view's grandparent.
        click((View) viewWithText(rc, "Milk").getParent().getParent());
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(rc).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(get("food_items/grocery_items/g1"));
        assertNull(get("food_items/pantry_items/g1"));
    }

    @Test
    public void freeSharesAreTwoReadOnlyAndOneFull() throws Exception {
        SharingJobsTest.user("friend02", "Jo Friend", "+15555550102");
        SharingJobsTest.contacts("Jo Friend", "+15555550102");
        // Two read-only shares and one full share already use up the free allowance, so either
        // access level opens SubscriptionActivity and nothing is written for friend02.
        shareOut("sharedUser_info/u1", "0");
        shareOut("acceptedUser_info/u2", "0");
        shareOut("sharedUser_info/u3", "1");
        RCActivity rc = openAddPantry();
        for (int access : new int[]{R.id.tv_read_only, R.id.tv_fullAcces}) {
            click(listRow(viewWithText(rc, "Jo Friend")).findViewById(R.id.btn_pantry_invite));
            click(ShadowDialog.getLatestDialog().findViewById(access));
            assertEquals(SubscriptionActivity.class.getName(), shadowOf(rc).getNextStartedActivity().getComponent().getClassName());
        }
        assertNull(get("sharedUser_info/friend02"));

        // With a yearly plan the first full-access invite is stored, and repeating it for the same
        // friend is refused with a toast.
        plan("one_year", 300 * DAY);
        backend();
        rc = openAddPantry();
        for (int i = 0; i < 2; i++) {
            click(listRow(viewWithText(rc, "Jo Friend")).findViewById(R.id.btn_pantry_invite));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_fullAcces));
        }
        assertEquals("1", get("sharedUser_info/friend02/Alex Morgan/read_Write"));
        assertEquals("You can not share pantry again!", ShadowToast.getTextOfLatestToast());
    }

    private static RCActivity openAddPantry() throws InterruptedException {
        RCActivity rc = startRC("pantry");
        click(rc.findViewById(R.id.share));
        click(rc.findViewById(R.id.iv_add_user));
        // Contacts load after the screen opens, so this waits for Jo Friend's row before
        // returning.
        await(() -> viewWithText(rc, "Jo Friend") != null);
        return rc;
    }

    /** The class name of the screen the Grocery tab's "+" opens. */
    private static String plusOpens() {
        RCActivity rc = startRC("grocery");
        click(rc.findViewById(R.id.btn));
        // Robolectric records the started intent instead of launching it, so the intent is read
        // from this activity's shadow.
        return shadowOf(rc).getNextStartedActivity().getComponent().getClassName();
    }

    /** count items of owner in food_items/tree. */
    private static void items(String tree, String owner, int count) {
        for (int i = 0; i < count; i++) foodItem(tree, "n" + i, owner, "Item " + i, "Pantry");
    }

    /** The signed-in user's own share, under path/<my name>. */
    private static void shareOut(String path, String readWrite) {
        Map<String, Object> m = new HashMap<>();
        m.put("ownerId", UID);
        m.put("ownerName", "Alex Morgan");
        m.put("read_Write", readWrite);
        // read_Write "0" stands for read-only and "1" for full access, as
        // freeSharesAreTwoReadOnlyAndOneFull uses them.
        put(path + "/Alex Morgan", m);
    }
}
