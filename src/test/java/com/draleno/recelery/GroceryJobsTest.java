package com.draleno.recelery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Activities.AddItemActivity;
import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Fragments.GroceryListAdd2Fragment;
import com.draleno.recelery.Fragments.GroceryListAddFragment;
import com.draleno.recelery.Fragments.GroceryListFilterFragment;
import com.draleno.recelery.Fragments.GroceryListFragment;
import com.draleno.recelery.Fragments.GroceryListShowFragment;
import com.draleno.recelery.Fragments.SelectCategory2Fragment;
import com.draleno.recelery.Fragments.SelectCategoryFragment;
import com.draleno.recelery.Fragments.ShareGroceryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** A tall screen, so every row of the short lists is laid out. */
@Config(qualifiers = "h1600dp")
public class GroceryJobsTest extends AppTestBase {

    /**
     * Only the signed-in user's items and items of owners who share with them are listed. An item
     * whose id is also in pantry_items is not listed either.
     */
    @Test
    public void job09_seeSearchAndFilterGroceryList() throws Exception {
        foodItem("grocery_items", "g1", UID, "Carrots", "Vegetables");
        foodItem("grocery_items", "g2", UID, "Apples", "Fruits");
        foodItem("grocery_items", "g3", "friend01", "Bananas", "Fruits");
        foodItem("grocery_items", "g4", "stranger", "Kale", "Vegetables");
        foodItem("grocery_items", "g5", UID, "Spinach", "Vegetables");
        // Same id as the grocery g5, so Spinach must be missing from the grocery list below.
        foodItem("pantry_items", "g5", UID, "Spinach", "Vegetables");
        // This share is what brings friend01's Bananas into the list; the stranger's Kale has no
        // share and stays hidden.
        share(UID, "friend01", "Sam Lee", "1");

        RCActivity activity = startRC("grocery");
        assertTrue(shown(activity) instanceof GroceryListFragment);
        assertNotNull(viewWithText(activity, "Carrots"));
        assertNotNull(viewWithText(activity, "Apples"));
        assertNotNull(viewWithText(activity, "Bananas"));
        assertNull(viewWithText(activity, "Kale"));
        assertNull(viewWithText(activity, "Spinach"));

        SearchView search = activity.findViewById(R.id.search_bar_edit_text);
        // An upper-case query still matches "Apples", so matching ignores case; submit is false,
        // so only the text-change path runs.
        search.setQuery("APP", false);
        // await is needed because the list changes some time after setQuery returns, not at once.
        await(() -> viewWithText(activity, "Carrots") == null);
        assertNotNull(viewWithText(activity, "Apples"));
        assertNull(viewWithText(activity, "Carrots"));

        click(activity.findViewById(R.id.filter_btn));
        assertTrue(shown(activity) instanceof GroceryListFilterFragment);
        // Picking Fruits and pressing done must bring back the list showing both Fruits items,
        // from the user and from the sharing friend, and not the Vegetables one.
        click(viewWithText(activity, "Fruits"));
        click(activity.findViewById(R.id.doneBtn));
        assertTrue(shown(activity) instanceof GroceryListFragment);
        assertNotNull(viewWithText(activity, "Apples"));
        assertNotNull(viewWithText(activity, "Bananas"));
        assertNull(viewWithText(activity, "Carrots"));
    }

    /**
     * After "appl" hides Apricots, widening to "ap" must show it again, so each query has to be
     * matched against the full list, not against the previous result.
     */
    @Test
    public void aWiderGrocerySearchShowsWhatANarrowerOneHid() throws Exception {
        foodItem("grocery_items", "g1", UID, "Carrots", "Vegetables");
        foodItem("grocery_items", "g2", UID, "Apples", "Fruits");
        foodItem("grocery_items", "g3", UID, "Apricots", "Fruits");
        RCActivity activity = startRC("grocery");
        SearchView search = activity.findViewById(R.id.search_bar_edit_text);
        search.setQuery("appl", false);
        await(() -> viewWithText(activity, "Apricots") == null);
        search.setQuery("ap", false);
        await(() -> viewWithText(activity, "Apricots") != null);
        assertNotNull(viewWithText(activity, "Apples"));
        assertNull(viewWithText(activity, "Carrots"));
    }

    /**
     * The list is opened with only a sort argument and no category chosen; clearing must still
     * hide the cancel icon and keep every item.
     */
    @Test
    public void job09_clearFilterAfterOnlyASort() {
        foodItem("grocery_items", "g1", UID, "Carrots", "Vegetables");
        RCActivity rc = startRC("grocery");
        Bundle args = new Bundle();
        args.putInt("sort", 1);
        GroceryListFragment sorted = new GroceryListFragment();
        sorted.setArguments(args);
        rc.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, sorted).commitNow();
        idle();
        click(rc.findViewById(R.id.iv_filter_cancel));
        assertEquals(View.GONE, rc.findViewById(R.id.iv_filter_cancel).getVisibility());
        assertNotNull(viewWithText(rc, "Carrots"));
    }

    @Test
    public void job10_addGroceryItem() {
        RCActivity rc = startRC("grocery");
        click(rc.findViewById(R.id.btn));
        Intent intent = shadowOf(rc).getNextStartedActivity();
        assertEquals(AddItemActivity.class.getName(), intent.getComponent().getClassName());
        // The add screen is told which list it is for; on submit it sends back type "grocery",
        // checked below.
        assertEquals("GroceryList", intent.getStringExtra("type"));

        AddItemActivity add = Robolectric.buildActivity(AddItemActivity.class, intent).setup().get();
        assertTrue(shown(add) instanceof GroceryListAddFragment);
        click(add.findViewById(R.id.select_cat_btn));
        assertTrue(shown(add) instanceof SelectCategoryFragment);
        click(viewWithText(add, "Fruits"));
        click(viewWithText(add, "Apples & Pears"));
        click(add.findViewById(R.id.select_btn));
        assertTrue(shown(add) instanceof GroceryListAddFragment);
        ((EditText) add.findViewById(R.id.editText)).setText("Pears");
        // tv_two sets quantity 2 and tv_1week sets a life of 7 days, 7 × 86400000 = 604800000 ms,
        // as the asserts below expect.
        click(add.findViewById(R.id.tv_two));
        click(add.findViewById(R.id.tv_1week));
        click(add.findViewById(R.id.submit));

        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(RCActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("grocery", back.getStringExtra("type"));
        Map<String, Map<String, Object>> items = (Map<String, Map<String, Object>>) get("food_items/grocery_items");
        assertEquals(1, items.size());
        // The record's id must equal its key under grocery_items, checked a few lines down.
        String id = items.keySet().iterator().next();
        Map<String, Object> saved = items.get(id);
        assertEquals("Pears", saved.get("name"));
        assertEquals("Fruits", saved.get("category"));
        assertEquals("Apples & Pears", saved.get("subcategory"));
        assertEquals(UID, saved.get("ownerId"));
        assertEquals(id, saved.get("id"));
        // Compared as doubles because the stored number may come back as Long or Double.
        assertEquals(2.0, ((Number) saved.get("quantity")).doubleValue(), 0);
        assertEquals(7 * 86400000.0, ((Number) saved.get("expectedLifeMS")).doubleValue(), 0);
        // The header entry holds the subcategory text and sits under the owner and the item id.
        assertEquals("Apples & Pears", get("food_item_headers/grocery_item_headers/" + UID + "/" + id));

        RCActivity again = Robolectric.buildActivity(RCActivity.class, back).setup().get();
        assertNotNull(viewWithText(again, "Pears"));
    }

    /**
     * Buying your own item moves it: the grocery record and header go away, and a pantry copy gets
     * lastBoughtMS = now and itemExpTime = lastBoughtMS + 86400000.
     */
    @Test
    public void job11_boughtMovesGroceryItemToPantry() {
        foodItem("grocery_items", "g1", UID, "Milk", "Vegetables");
        put("food_item_headers/grocery_item_headers/" + UID + "/g1", "");
        long before = System.currentTimeMillis();
        RCActivity rc = startRC("grocery");
        // The name's grandparent is the clickable row, so this depends on the row layout's
        // nesting.
        click((View) viewWithText(rc, "Milk").getParent().getParent());

        assertEquals("Item moved to user's pantry!", ShadowToast.getTextOfLatestToast());
        assertNull(viewWithText(rc, "Milk"));
        assertNull(get("food_items/grocery_items/g1"));
        assertNull(get("food_item_headers/grocery_item_headers/" + UID + "/g1"));
        Map<String, Object> moved = (Map<String, Object>) get("food_items/pantry_items/g1");
        assertEquals("Milk", moved.get("name"));
        assertEquals(UID, moved.get("ownerId"));
        double bought = ((Number) moved.get("lastBoughtMS")).doubleValue();
        assertTrue(bought >= before);
        // The 1000 ms delta absorbs the clock moving between the move and the read.
        assertEquals(bought + 86400000.0, ((Number) moved.get("itemExpTime")).doubleValue(), 1000);
        // The empty header is carried over to pantry_item_headers unchanged.
        assertEquals("", get("food_item_headers/pantry_item_headers/" + UID + "/g1"));
    }

    /**
     * The add form on a shared list must keep what was typed when a step is refused or the
     * category is changed.
     */
    @Test
    public void job12_addFormKeepsItsInput() {
        share(UID, "friend01", "Sam Lee", "1");
        RCActivity rc = startRC("grocery");
        rc.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new ShareGroceryFragment()).commitNow();
        idle();
        click(viewWithText(rc, "Sam Lee's Grocery List"));
        click(rc.findViewById(R.id.iv_add_items));
        ((EditText) rc.findViewById(R.id.editText)).setText("Jam");
        EditText amount = rc.findViewById(R.id.quantity_amount), days = rc.findViewById(R.id.quantity_text);
        // Each pair is a button and the text it should leave: with the field emptied, plus gives 1
        // and minus gives 0, so an empty or zero count never goes below 0.
        for (int[] step : new int[][]{{R.id.quantity_add, 1}, {R.id.quantity_sub, 0}, {R.id.quant_add, 1}, {R.id.expiration_sub, 0}}) {
            amount.setText("");
            days.setText(""); // emptied: +/- count from 0
            click(rc.findViewById(step[0]));
            assertEquals("" + step[1], (step[0] == R.id.quantity_add || step[0] == R.id.quantity_sub ? amount : days).getText().toString());
        }

        // Categories still loading: select does nothing yet.
        Bundle args = new Bundle();
        // The picker is opened for the grocery list and select is pressed before any idle, while
        // the categories have not loaded; nothing should happen.
        args.putSerializable("key", "grocery");
        SelectCategory2Fragment picker = new SelectCategory2Fragment();
        picker.setArguments(args);
        rc.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, picker).commitNow();
        rc.findViewById(R.id.select_btn).performClick();
        idle();
        put("categories/Candy/image", get("categories/Fruits/image")); // the categories change while the picker is open
        // After the change while open, Fruits appears exactly once, so redrawing must not add a
        // second tile.
        assertEquals(1, withText(rc.findViewById(R.id.category_layout), "Fruits").size());
        click(viewWithText(rc, "Fruits"));
        click(rc.findViewById(R.id.select_btn));
        assertTrue(shown(rc) instanceof GroceryListAdd2Fragment);

        ((EditText) rc.findViewById(R.id.editText)).setText("Jam");
        ((EditText) rc.findViewById(R.id.quantity_text)).setText("");
        click(rc.findViewById(R.id.submit_done)); // no expiry: refused, the form stays
        assertEquals("Make sure all fields are filled out!", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(rc) instanceof GroceryListAdd2Fragment);
        assertEquals("Jam", ((EditText) rc.findViewById(R.id.editText)).getText().toString());
        // A refused submit writes nothing at all under grocery_items.
        assertNull(get("food_items/grocery_items"));

        click(rc.findViewById(R.id.category_tag).findViewById(R.id.is_editable_button)); // still no expiry
        // The category tag's edit button opens the picker even though the form is still invalid.
        assertTrue(shown(rc) instanceof SelectCategory2Fragment);
        click(viewWithText(rc, "Fruits"));
        click(rc.findViewById(R.id.select_btn));
        // After picking again, the separate edit_category_btn must also lead back to the picker.
        click(rc.findViewById(R.id.edit_category_btn));
        assertTrue(shown(rc) instanceof SelectCategory2Fragment);
    }

    /**
     * Working on a friend's shared list: only that owner's items show, and new items, headers and
     * bought items all go under the owner, not the signed-in user.
     */
    @Test
    public void job12_keepAnotherUsersGroceryList() {
        share(UID, "friend01", "Sam Lee", "1");
        foodItem("grocery_items", "g1", "friend01", "Bread", "Bakery");
        foodItem("grocery_items", "g2", "friend01", "Eggs", "Dairy, Cheese & Eggs");
        foodItem("grocery_items", "g3", UID, "Carrots", "Vegetables");
        RCActivity rc = startRC("grocery");
        rc.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new ShareGroceryFragment()).commitNow();
        idle();
        click(viewWithText(rc, "Sam Lee's Grocery List"));
        assertTrue(shown(rc) instanceof GroceryListShowFragment);
        assertNotNull(viewWithText(rc, "Bread"));
        assertNotNull(viewWithText(rc, "Eggs"));
        assertNull(viewWithText(rc, "Carrots"));

        click(rc.findViewById(R.id.iv_add_items));
        ((EditText) rc.findViewById(R.id.editText)).setText("Jam");
        click(rc.findViewById(R.id.select_cat_btn));
        assertTrue(shown(rc) instanceof SelectCategory2Fragment);
        click(viewWithText(rc, "Fruits"));
        click(rc.findViewById(R.id.select_btn));
        click(rc.findViewById(R.id.quantity_add));
        click(rc.findViewById(R.id.quant_add));
        click(rc.findViewById(R.id.submit_done));
        assertTrue(shown(rc) instanceof GroceryListShowFragment);
        assertNotNull(viewWithText(rc, "Jam"));
        Map<String, Map<String, Object>> items = (Map<String, Map<String, Object>>) get("food_items/grocery_items");
        Map<String, Object> jam = null;
        for (Map<String, Object> m : items.values()) if ("Jam".equals(m.get("name"))) jam = m;
        // A new item is owned by the list's owner even though the signed-in user added it.
        assertEquals("friend01", jam.get("ownerId"));
        assertEquals("Fruits", jam.get("category"));
        assertNotNull(get("food_item_headers/grocery_item_headers/friend01/" + jam.get("id")));

        // A full left swipe on a row deletes the item from the database and from the list.
        swipeLeft(rc.findViewById(R.id.mypantry_rv), viewWithText(rc, "Bread"));
        assertEquals("Bread removed!", ShadowToast.getTextOfLatestToast());
        assertNull(get("food_items/grocery_items/g1"));
        assertNull(viewWithText(rc, "Bread"));

        click(listRow(viewWithText(rc, "Eggs")));
        assertEquals("Item moved to user's pantry!", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(rc) instanceof ShareGroceryFragment);
        assertNull(get("food_items/grocery_items/g2"));
        assertEquals("friend01", get("food_items/pantry_items/g2/ownerId"));
        // 86401000 = 1000 (seeded lastBoughtMS) + 86400000 (one day). Buying from a shared list
        // keeps the seeded times, unlike job11, where the times restart at now.
        assertEquals(86401000L, ((Number) get("food_items/pantry_items/g2/itemExpTime")).longValue());
        assertNotNull(get("food_item_headers/pantry_item_headers/friend01/g2"));

        // The moved item must show in friend01's own pantry once they sign in.
        signInAs("friend01");
        assertNotNull(viewWithText(startRC("pantry"), "Eggs"));
    }

    /** Drags the row holding view leftwards across the whole list, as a finger swipes. */
    static void swipeLeft(RecyclerView list, View view) {
        View row = listRow(view);
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * list.getWidth() / 10f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - list.getWidth(), y, 0));
        // Advances the main looper's clock by two seconds so delayed work from the swipe, such as
        // its animation and the removal, runs before the caller's asserts.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }
}
