/*
 * Checks three pantry rules through the running app: the 60-item free-tier limit on the pantry "+"
 * and on moving an item to the grocery list, the freshness bar's fill, tint and age label, and the
 * order in which the add-item form reports problems. Each test seeds its data through shared
 * helpers, starts RCActivity on the pantry tab under Robolectric, and then reads views, started
 * intents, toasts and stored paths. plus() and assertBar wrap the two checks the tests repeat
 * most.
 */
package com.draleno.recelery;

import static com.draleno.recelery.PantryJobsTest.actions;
import static com.draleno.recelery.PantryJobsTest.item;
import static com.draleno.recelery.PantryJobsTest.pantryCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draleno.recelery.Activities.AddItemActivity;
import com.draleno.recelery.Activities.RCActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Rules the pantry jobs rest on: the free-tier gates, the freshness bar, the add form's checks. */
@Config(qualifiers = "h2000dp")
public class PantryRulesTest extends AppTestBase {
    /**
     * One hour in milliseconds, used with DAY to build item ages.
     */
    static final long HOUR = 3600000L;

    /** Taps the pantry "+" on a fresh pantry screen; the name of the screen it opens. */
    private static String plus() {
        RCActivity activity = startRC("pantry");
        click(activity.findViewById(R.id.btn));
        // Short class names are relative to the app package, hence the leading dot in the expected
        // values; each call starts a new activity, so the count is read afresh.
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void sixtyItemGateWhileFree() {
        // owner2 shares a pantry with full access ("1"), so owner2's items count toward my limit.
        share(UID, "owner2", "Sam Lee", "1");
        for (int i = 0; i < 58; i++) item("p" + i, UID, "Item " + i, "Pantry", DAY, 7 * DAY);
        // A stranger who shares nothing with me, so this item is not counted.
        item("q1", "stranger", "Not counted", "Pantry", DAY, 7 * DAY);
        item("q2", "owner2", "Shared", "Pantry", DAY, 7 * DAY);
        assertEquals(".Activities.AddItemActivity", plus()); // 59 counted
        item("q3", "owner2", "Shared 2", "Pantry", DAY, 7 * DAY);
        assertEquals(".Activities.SubscriptionActivity", plus()); // 60: mine and full-access owner's

        // plan's second argument reads as the purchase's age: a month plan 20 days old is active,
        // 40 days old is not, a year plan is active at 300 days and not at 400, and an empty plan
        // counts as free.
        plan("one_month", 20 * DAY);
        assertEquals(".Activities.AddItemActivity", plus());
        plan("one_month", 40 * DAY);
        assertEquals(".Activities.SubscriptionActivity", plus());
        plan("one_year", 300 * DAY);
        assertEquals(".Activities.AddItemActivity", plus());
        plan("one_year", 400 * DAY);
        assertEquals(".Activities.SubscriptionActivity", plus());
        plan("", 0);
        assertEquals(".Activities.SubscriptionActivity", plus());

        // Moving to a grocery list already holding 60 items is refused the same way.
        for (int i = 0; i < 60; i++) put("food_items/grocery_items/g" + i, Map.of("id", "g" + i, "ownerId", UID, "name", "G" + i, "category", "Pantry"));
        RCActivity activity = startRC("pantry");
        // Clears the started-intent queue so the assertion sees only what the move starts.
        shadowOf(activity).clearNextStartedActivities();
        click(actions(activity, "Item 0").findViewById(R.id.tv_move_to_grocery));
        assertEquals(".Activities.SubscriptionActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        // The refused move leaves the item where it was: still in pantry_items and not copied to
        // grocery_items.
        assertNotNull(get("food_items/pantry_items/p0"));
        assertNull(get("food_items/grocery_items/p0"));
    }

    /**
     * Finds the card by item name and checks the bar's integer progress, the SRC_IN tint of the
     * resolved color on the right layer, and the elapsed-age label.
     */
    private static void assertBar(Activity activity, String name, int progress, int color, String label) {
        ProgressBar bar = pantryCard(activity, name).findViewById(R.id.mypantry_progress_bar);
        assertEquals(name, progress, bar.getProgress());
        // A spoiled item tints the bar's background (layer 0); the others tint the progress (layer 1).
        int layer = color == R.color.progBarSpoiled ? 0 : 1;
        // The expected filter is built fresh, so the check relies on the filter's color and mode
        // rather than on identity.
        assertEquals(name, new PorterDuffColorFilter(activity.getColor(color), PorterDuff.Mode.SRC_IN),
                ((LayerDrawable) bar.getProgressDrawable()).getDrawable(layer).getColorFilter());
        assertEquals(name, label, ((TextView) pantryCard(activity, name).findViewById(R.id.days_remaining_text)).getText().toString());
    }

    @Test
    public void freshnessBarBandsAndElapsedLabels() {
        long life = 10 * DAY; // the bar shows the shelf life left
        // The fifth argument reads as the item's age; progress is the share of life left,
        // truncated: 5 min 20 s old leaves 239 h 54 min 40 s of 240 h, 99.96%, shown as 99.
        item("a", UID, "Just bought", "Pantry", 5 * 60000L + 20000L, life);
        item("b", UID, "Two hours", "Pantry", 2 * HOUR + 10 * 60000L, life);
        // 2 h 40 min old leaves 237 h 20 min of 240 h, 98.9%, so 98; the label rounds to the
        // nearest hour, giving 3hrs where 2 h 10 min gives 2hrs.
        item("c", UID, "Nearly three hours", "Pantry", 2 * HOUR + 40 * 60000L, life);
        // 4 days 23 hours old leaves 121 of 240 hours, 50.4%, so 50, and the label rounds to
        // 5days.
        item("d", UID, "Half way", "Pantry", 5 * DAY - HOUR, life);
        // 8 days 13 hours old leaves 35 of 240 hours, 14.6%, so 14, and the label rounds 8.54 days
        // up to 9days.
        item("e", UID, "Nearly gone", "Pantry", 8 * DAY + 13 * HOUR, life);
        // Past its shelf life the bar reads 0 and the spoiled tint goes on the background, while
        // the label still counts elapsed days.
        item("f", UID, "Expired", "Pantry", 12 * DAY, life);
        RCActivity activity = startRC("pantry");
        assertBar(activity, "Just bought", 99, R.color.colorPrimary, "5 min");
        assertBar(activity, "Two hours", 99, R.color.colorPrimary, "2hrs");
        assertBar(activity, "Nearly three hours", 98, R.color.colorPrimary, "3hrs");
        assertBar(activity, "Half way", 50, R.color.progBarMiddle, "5days");
        assertBar(activity, "Nearly gone", 14, R.color.destructiveAction, "9days");
        assertBar(activity, "Expired", 0, R.color.progBarSpoiled, "12days");
    }

    @Test
    public void addFormChecksInOrder() {
        RCActivity activity = startRC("pantry");
        click(activity.findViewById(R.id.btn));
        AddItemActivity add = next(activity, AddItemActivity.class);
        EditText name = add.findViewById(R.id.editText);

        // A name of only spaces counts as empty: the error goes on the field and no toast is
        // shown.
        name.setText("   ");
        click(add.findViewById(R.id.submit));
        assertEquals("Please fill the item name", name.getError().toString());
        assertNull(ShadowToast.getLatestToast());

        name.setText("Tea");
        click(add.findViewById(R.id.submit));
        assertEquals("Please select category", ShadowToast.getTextOfLatestToast());

        // Opens the category picker, picks Beverages and confirms it.
        click(add.findViewById(R.id.select_cat_btn));
        click(viewWithText(add, "Beverages"));
        click(add.findViewById(R.id.select_btn));
        EditText amount = add.findViewById(R.id.et_amount);
        click(add.findViewById(R.id.submit));
        assertEquals("Please choose quantity", ShadowToast.getTextOfLatestToast());

        // Letters in the quantity are refused before expiry is checked.
        amount.setText("2a");
        click(add.findViewById(R.id.submit));
        assertEquals("Quantity can not in alphabetic.", ShadowToast.getTextOfLatestToast());

        // 1..2 has no letters, so it passes that check and the form moves on to expiry.
        amount.setText("1..2");
        click(add.findViewById(R.id.submit));
        assertEquals("Please choose expiry days", ShadowToast.getTextOfLatestToast());

        // With N/A chosen for expiry, 1..2 now fails the last check, and nothing is written.
        click(add.findViewById(R.id.tv_NA));
        click(add.findViewById(R.id.submit));
        assertEquals("Make sure all fields are filled out!", ShadowToast.getTextOfLatestToast());
        assertNull(get("food_items/pantry_items"));

        // A single decimal point is accepted: 1.5 saves and is stored as a number.
        amount.setText("1.5");
        click(add.findViewById(R.id.submit));
        assertEquals("Item added to pantry!", ShadowToast.getTextOfLatestToast());
        // The new item sits under a generated key, so the test takes the only child of
        // pantry_items.
        Map<?, ?> saved = (Map<?, ?>) ((Map<?, ?>) get("food_items/pantry_items")).values().iterator().next();
        assertEquals("Tea", saved.get("name"));
        assertEquals("Beverages", saved.get("category"));
        assertEquals(1.5, ((Number) saved.get("quantity")).doubleValue(), 0);
    }
}
