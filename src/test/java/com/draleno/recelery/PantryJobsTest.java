/*
 * Robolectric tests for the pantry screens: the listing with shared owners and search, filtering
 * and sorting, category reordering, and adding, editing, deleting and moving items to the grocery
 * list. The static helpers seed pantry records with their headers and read item or group titles
 * off the view tree in screen order. They also find a row's action sheet and run background
 * loopers, so search filtering completes. Each test seeds the backend, starts RCActivity on the
 * pantry, drives the UI, and checks both the visible names and the stored food_items and header
 * paths.
 */
package com.draleno.recelery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Activities.AddItemActivity;
import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Activities.ReorderActivity;
import com.draleno.recelery.Fragments.EditMyPantryAddFragment;
import com.draleno.recelery.Fragments.FilterFragment;
import com.draleno.recelery.Fragments.GroceryListFilterFragment;
import com.draleno.recelery.Fragments.GroceryListFragment;
import com.draleno.recelery.Fragments.MyPantryFragment;
import com.draleno.recelery.Fragments.SelectCategoryPantry3Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 2-8 of JOBS.md: the pantry list, its filter, reorder, add, edit, delete and move to grocery. */
@Config(qualifiers = "h2000dp") // tall enough for every category group of the list to be laid out
public class PantryJobsTest extends AppTestBase {
    /** Writes food_items/pantry_items/id in the FoodItemPantry shape, and its header. */
    static void item(String id, String owner, String name, String category, long boughtAgo, long life) {
        // boughtAgo is subtracted from now, so 0 means bought this instant and DAY a day earlier.
        // life is stored as the expected lifetime in milliseconds.
        foodItem("pantry_items", id, owner, name, category, System.currentTimeMillis() - boughtAgo, life);
        // The header value is empty here, while an item added through the form gets its
        // subcategory as the header value.
        put("food_item_headers/pantry_item_headers/" + owner + "/" + id, "");
    }

    /** Texts of the views with this id under root, in screen order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // A hidden view drops its whole subtree, so filtered-out or collapsed rows never count.
        if (root.getVisibility() != View.VISIBLE) return out;
        // Any view carrying this id is assumed to be a TextView; another view type fails the cast.
        if (root.getId() == id) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            // Depth-first traversal in child order, which for these vertical lists is
            // top-to-bottom screen order.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /**
     * The visible pantry or grocery item names, top to bottom.
     */
    static List<String> names(Activity activity) {
        return texts(activity.getWindow().getDecorView(), R.id.item_name);
    }

    /** The pantry row (card) showing name. */
    static View pantryCard(Activity activity, String name) {
        View row = viewWithText(activity, name);
        while (row.getId() != R.id.mypantry_card) row = (View) row.getParent();
        return row;
    }

    /** Taps the row's action button and returns the action sheet it opens. */
    static Dialog actions(Activity activity, String name) {
        click(pantryCard(activity, name).findViewById(R.id.edit_button));
        // Relies on the sheet being the most recently shown dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the Filter thread's work too (search), then the main looper. */
    static void idleAll() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Background loopers run first, so anything they post back to the main looper is
            // queued when idle() runs it.
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
        idle();
    }

    /**
     * Lists own and shared items, refreshes, and searches, checking names in screen order each
     * time.
     */
    @Test
    public void seeMyPantry() {
        share(UID, "owner2", "Sam Lee", "1");
        share(UID, "owner3", "Kim Ray", "0");
        item("p1", UID, "Milk", "Dairy, Cheese & Eggs", DAY, 7 * DAY);
        item("p2", "owner2", "Apples", "Fruits", DAY, 7 * DAY);
        item("p3", "owner3", "Caviar", "Seafood", DAY, 7 * DAY);
        RCActivity activity = startRC("pantry");
        // owner2's Apples appear and owner3's Caviar does not, so only the share marked "1"
        // exposes that owner's items.
        assertEquals(Arrays.asList("Apples", "Milk"), names(activity));
        List<String> groups = texts(activity.getWindow().getDecorView(), R.id.category_title);
        // Twelve group titles with only two items means groups show even when they are empty.
        assertEquals(12, groups.size());
        assertEquals("Fruits", groups.get(1));

        // Bought now with a three-day life; it appears only after the refresh.
        item("p4", UID, "Bread", "Bakery", 0, 3 * DAY);
        ((MyPantryFragment) shown(activity)).onRefresh(); // what the pull gesture calls
        idle();
        assertEquals(Arrays.asList("Apples", "Bread", "Milk"), names(activity));

        ((SearchView) activity.findViewById(R.id.search_bar_edit_text)).setQuery("mil", false);
        idleAll();
        assertEquals(Arrays.asList("Milk"), names(activity));
        ((SearchView) activity.findViewById(R.id.search_bar_edit_text)).setQuery("", false); // emptied: every item again
        idleAll();
        assertEquals(Arrays.asList("Apples", "Bread", "Milk"), names(activity));
    }

    @Test
    public void aWiderSearchShowsWhatANarrowerOneHid() {
        item("p1", UID, "Milk", "Dairy, Cheese & Eggs", DAY, 7 * DAY);
        item("p2", UID, "Melon", "Fruits", DAY, 7 * DAY);
        item("p3", UID, "Bread", "Bakery", DAY, 3 * DAY);
        RCActivity activity = startRC("pantry");
        SearchView search = activity.findViewById(R.id.search_bar_edit_text);
        search.setQuery("mil", false);
        idleAll();
        assertEquals(Arrays.asList("Milk"), names(activity));
        search.setQuery("m", false);
        idleAll();
        assertEquals(Arrays.asList("Melon", "Milk"), names(activity));
    }

    @Test
    public void filterAndSortThePantry() {
        item("p1", UID, "Pear", "Fruits", 5 * DAY, 10 * DAY);
        item("p2", UID, "Apple", "Fruits", 1 * DAY, 10 * DAY);
        item("p3", UID, "Banana", "Fruits", 3 * DAY, 10 * DAY);
        item("p4", UID, "Carrot", "Vegetables", 1 * DAY, 10 * DAY);
        RCActivity activity = startRC("pantry");
        click(activity.findViewById(R.id.filter_btn));
        assertTrue(shown(activity) instanceof FilterFragment);
        // The bottom navigation is hidden while the filter screen is open.
        assertEquals(View.GONE, activity.findViewById(R.id.navigation).getVisibility());
        click(viewWithText(activity, "Fruits"));
        click(activity.findViewById(R.id.nameFilter));
        click(activity.findViewById(R.id.doneBtn));
        assertTrue(shown(activity) instanceof MyPantryFragment);
        assertEquals(Arrays.asList("Apple", "Banana", "Pear"), names(activity));

        click(activity.findViewById(R.id.filter_btn)); // the choice comes back selected; freshness replaces name
        click(activity.findViewById(R.id.freshnessFilter));
        click(activity.findViewById(R.id.doneBtn));
        // All four items have a 10-day life. Bought 5, 3 and 1 days ago leaves Pear 5, Banana 7
        // and Apple 9 days, so Pear comes first.
        assertEquals(Arrays.asList("Pear", "Banana", "Apple"), names(activity)); // soonest to spoil first
        click(activity.findViewById(R.id.iv_filter_cancel));
        // With no filter, the Vegetables group comes before Fruits, and the fruits keep the order
        // they were written: p1, p2, p3.
        assertEquals(Arrays.asList("Carrot", "Pear", "Apple", "Banana"), names(activity));
    }

    @Test
    public void aDeselectedCategoryTakesItsSubcategoriesAlong() {
        RCActivity activity = startRC("pantry");
        click(activity.findViewById(R.id.filter_btn));
        TextView heading = activity.findViewById(R.id.category_name_text);
        RecyclerView subcategories = activity.findViewById(R.id.subcategory_layout);
        click(viewWithText(activity, "Fruits"));
        assertEquals("Fruits", heading.getText().toString());
        assertNotNull(viewWithText(activity, "Berries"));
        click(viewWithText(activity, "Fruits")); // the row again: none selected now
        assertEquals("", heading.getText().toString());
        assertNull(viewWithText(activity, "Berries"));
        // The adapter itself is empty, not just its rows hidden.
        assertEquals(0, subcategories.getAdapter().getItemCount());
    }

    @Test
    public void filterListsEachCategoryOnce() {
        RCActivity activity = startRC("pantry");
        click(activity.findViewById(R.id.filter_btn));
        // Copying Fruits' image under a new name adds a category and triggers the change.
        put("categories/Candy/image", get("categories/Fruits/image")); // the categories change while the filter is open
        assertEquals(1, withText(activity.findViewById(R.id.category_layout), "Fruits").size());
        click(activity.findViewById(R.id.cancelBtn));
        click(activity.findViewById(R.id.nav_grocery));
        click(activity.findViewById(R.id.filter_btn));
        assertTrue(shown(activity) instanceof GroceryListFilterFragment);
        put("categories/Sweets/image", get("categories/Fruits/image"));
        assertEquals(1, withText(activity.findViewById(R.id.category_layout), "Fruits").size());
    }

    @Test
    public void clearFilterAfterOnlyASort() {
        item("p1", UID, "Pear", "Fruits", DAY, 10 * DAY);
        RCActivity activity = startRC("pantry");
        Bundle args = new Bundle();
        args.putInt("sort", 1);
        MyPantryFragment sorted = new MyPantryFragment();
        sorted.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, sorted).commitNow();
        idle();
        click(activity.findViewById(R.id.iv_filter_cancel));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_filter_cancel).getVisibility());
        assertEquals(Arrays.asList("Pear"), names(activity));
    }

    @Test
    public void reorderCategories() {
        item("p1", UID, "Milk", "Dairy, Cheese & Eggs", DAY, 7 * DAY);
        // Gives the grocery list a row too, under its own id g1, so both lists can show the new
        // category order.
        put("food_items/grocery_items/g1", get("food_items/pantry_items/p1"));
        put("food_items/grocery_items/g1/id", "g1");
        RCActivity activity = startRC("pantry");
        click(activity.findViewById(R.id.filter_btn));
        click(activity.findViewById(R.id.reorder));
        // Builds ReorderActivity from the intent RCActivity started, because Robolectric does not
        // launch it.
        ActivityController<ReorderActivity> reorder = Robolectric.buildActivity(ReorderActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        RecyclerView rows = reorder.get().findViewById(R.id.recycler_view);
        // Moves the second category row above the first; afterwards Fruits heads the list, so it
        // was second before.
        drag(rows, 1, 0);
        assertEquals("Fruits", ((TextView) rows.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        click(reorder.get().findViewById(R.id.iv_back));
        // Finishes the reorder screen's lifecycle before RCActivity is used again.
        reorder.pause().stop().destroy();

        click(activity.findViewById(R.id.cancelBtn));
        // Both the pantry and the grocery list follow the new order, so the order is shared, not
        // kept per screen.
        assertEquals(Arrays.asList("Fruits", "Vegetables", "Herbs & Spices"),
                texts(activity.getWindow().getDecorView(), R.id.category_title).subList(0, 3));
        click(activity.findViewById(R.id.nav_grocery));
        assertTrue(shown(activity) instanceof GroceryListFragment);
        assertEquals(Arrays.asList("Fruits", "Vegetables", "Herbs & Spices"),
                texts(activity.getWindow().getDecorView(), R.id.category_title).subList(0, 3));
    }

    /** Long-presses row from and drags it over row to, as a finger does. */
    private static void drag(RecyclerView rv, int from, int to) {
        View row = rv.getChildAt(from);
        // Touches the row's centre.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // For from 1 and to 0 with 100-pixel rows, dy = -100 - 10 = -110, ending 10 pixels above
        // the target row's top.
        float dy = (to - from) * row.getHeight() + Math.signum(to - from) * 10; // just past the target's edge
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second lets the long-press delay pass, so the following moves drag the
        // row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 1; i <= 3; i++) {
            // Three moves at a third, two thirds and the full distance, so the drag sees steady
            // motion rather than a jump.
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * i / 3, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    @Test
    public void addAPantryItem() {
        RCActivity activity = startRC("pantry");
        click(activity.findViewById(R.id.btn));
        AddItemActivity add = next(activity, AddItemActivity.class);
        ((EditText) add.findViewById(R.id.editText)).setText("Greek yogurt");
        click(add.findViewById(R.id.select_cat_btn));
        click(viewWithText(add, "Dairy, Cheese & Eggs"));
        click(viewWithText(add, "Yogurt"));
        click(add.findViewById(R.id.select_btn));
        // The name typed before opening the category picker must survive the trip.
        assertEquals("Greek yogurt", ((EditText) add.findViewById(R.id.editText)).getText().toString());
        // tv_two sets quantity 2.0 and tv_1week a life of 7 × DAY, both checked below.
        click(add.findViewById(R.id.tv_two));
        click(add.findViewById(R.id.tv_1week));
        click(add.findViewById(R.id.submit));

        assertEquals("Item added to pantry!", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        Map<?, ?> items = (Map<?, ?>) get("food_items/pantry_items");
        assertEquals(1, items.size());
        String key = (String) items.keySet().iterator().next();
        Map<?, ?> saved = (Map<?, ?>) items.get(key);
        assertEquals("Greek yogurt", saved.get("name"));
        assertEquals(key, saved.get("id"));
        assertEquals(UID, saved.get("ownerId"));
        assertEquals("Dairy, Cheese & Eggs", saved.get("category"));
        assertEquals("Yogurt", saved.get("subcategory"));
        assertEquals(2.0, ((Number) saved.get("quantity")).doubleValue(), 0);
        assertEquals(7 * DAY, ((Number) saved.get("expectedLifeMS")).longValue());
        // The header holds the chosen subcategory.
        assertEquals("Yogurt", get("food_item_headers/pantry_item_headers/" + UID + "/" + key));
        assertEquals(0L, ((Number) get("user_info/" + UID + "/timestampTwelve")).longValue());

        // Submitting starts a fresh RCActivity, which must list the new item.
        RCActivity back = next(add, RCActivity.class);
        assertEquals(Arrays.asList("Greek yogurt"), names(back));
    }

    @Test
    public void editAPantryItem() {
        item("p1", UID, "Rye bread", "Bakery", DAY, 14 * DAY);
        put("food_items/pantry_items/p1/subcategory", "Bread");
        put("food_items/pantry_items/p1/valueContainer", "Bag(s)");
        put("food_items/pantry_items/p1/valueMeasure", "Pound(s)");
        RCActivity first = startRC("pantry");
        click(actions(first, "Rye bread").findViewById(R.id.tv_edit));
        ((EditText) first.findViewById(R.id.editText)).setText("Milk");
        click(first.findViewById(R.id.submit)); // category left alone: subcategory and units kept
        Map<?, ?> kept = (Map<?, ?>) get("food_items/pantry_items/p1");
        // With the category untouched, subcategory and both units stay as they were.
        assertEquals(Arrays.asList("Milk", "Bakery", "Bread", "Bag(s)", "Pound(s)"), Arrays.asList(kept.get("name"),
                kept.get("category"), kept.get("subcategory"), kept.get("valueContainer"), kept.get("valueMeasure")));

        // Each submit starts a new RCActivity, so the second edit runs on that instance.
        RCActivity activity = next(first, RCActivity.class);
        click(actions(activity, "Milk").findViewById(R.id.tv_edit));
        assertTrue(shown(activity) instanceof EditMyPantryAddFragment);
        ((EditText) activity.findViewById(R.id.editText)).setText("Oat milk");
        click(activity.findViewById(R.id.category_tag).findViewById(R.id.is_editable_button));
        click(viewWithText(activity, "Beverages"));
        click(activity.findViewById(R.id.select_btn));
        assertEquals("Oat milk", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
        click(activity.findViewById(R.id.submit));

        assertEquals("Item updated to pantry!", ShadowToast.getTextOfLatestToast());
        Map<?, ?> saved = (Map<?, ?>) get("food_items/pantry_items/p1");
        assertEquals("Oat milk", saved.get("name"));
        assertEquals("Beverages", saved.get("category"));
        // Choosing a new category without a subcategory stores an empty subcategory, while the
        // units and the 14-day life are kept.
        assertEquals("", saved.get("subcategory")); // none chosen
        assertEquals("Bag(s)", saved.get("valueContainer"));
        assertEquals(UID, saved.get("ownerId"));
        assertEquals(14 * DAY, ((Number) saved.get("expectedLifeMS")).longValue());
        RCActivity back = next(activity, RCActivity.class);
        assertEquals(Arrays.asList("Oat milk"), names(back));
    }

    @Test
    public void editKeepsEnteredValuesThroughThePicker() {
        item("p1", UID, "Rye bread", "Bakery", DAY, 14 * DAY);
        RCActivity activity = startRC("pantry");
        click(actions(activity, "Rye bread").findViewById(R.id.tv_edit));
        click(activity.findViewById(R.id.category_tag).findViewById(R.id.is_editable_button));
        click(viewWithText(activity, "Bakery"));
        click(activity.findViewById(R.id.select_btn));
        ((EditText) activity.findViewById(R.id.editText)).setText("Oat milk"); // a second trip to the picker
        click(activity.findViewById(R.id.category_tag).findViewById(R.id.is_editable_button));
        Bundle args = new Bundle();
        args.putSerializable("key", "pantry");
        args.putString("pantry_id", "p1");
        SelectCategoryPantry3Fragment picker = new SelectCategoryPantry3Fragment();
        picker.setArguments(args);
        // A fresh picker for p1 replaces the shown one, so its categories start loading again.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, picker).commitNow();
        activity.findViewById(R.id.select_btn).performClick(); // categories still loading: nothing yet
        idle();
        click(viewWithText(activity, "Beverages"));
        click(activity.findViewById(R.id.select_btn));
        // The form comes back only after a category is chosen and select is tapped.
        assertTrue(shown(activity) instanceof EditMyPantryAddFragment);
        assertEquals("Oat milk", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void deleteAPantryItem() {
        item("p1", UID, "Milk", "Dairy, Cheese & Eggs", DAY, 7 * DAY);
        item("p2", UID, "Eggs", "Dairy, Cheese & Eggs", DAY, 7 * DAY);
        // The marketplace flag is stored as the string "true".
        put("food_items/pantry_items/p1/marketPlace", "true");
        put("marketplace_items/m1", Map.of("id", "m1", "food_item_id", "p1", "seller_id", UID, "price", 2.5));
        put("marketplace_items/m2", Map.of("id", "m2", "food_item_id", "p2", "seller_id", UID, "price", 1.0));
        RCActivity activity = startRC("pantry");
        click(actions(activity, "Milk").findViewById(R.id.tv_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(R.id.tv_dilog_ok));

        // Confirming dismisses the dialog as well as deleting.
        assertFalse(confirm.isShowing());
        assertEquals("Milk removed!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Eggs"), names(activity));
        assertNull(get("food_items/pantry_items/p1"));
        assertNull(get("marketplace_items/m1"));
        assertNotNull(get("marketplace_items/m2"));
    }

    @Test
    public void moveAPantryItemToTheGroceryList() {
        item("p1", UID, "Milk", "Dairy, Cheese & Eggs", DAY, 7 * DAY);
        RCActivity activity = startRC("pantry");
        click(actions(activity, "Milk").findViewById(R.id.tv_move_to_grocery));

        assertEquals("Item moved to grocery!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), names(activity));
        assertNull(get("food_items/pantry_items/p1"));
        assertNull(get("food_item_headers/pantry_item_headers/" + UID + "/p1"));
        Map<?, ?> moved = (Map<?, ?>) get("food_items/grocery_items/p1");
        assertEquals("Milk", moved.get("name"));
        assertEquals(UID, moved.get("ownerId"));
        assertEquals("", get("food_item_headers/grocery_item_headers/" + UID + "/p1"));
        click(activity.findViewById(R.id.nav_grocery));
        // The moved item shows on the grocery list after switching tabs.
        assertEquals(Arrays.asList("Milk"), texts(activity.getWindow().getDecorView(), R.id.item_name));
    }
}
