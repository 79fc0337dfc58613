/*
 * Drives the marketplace screens through Robolectric: browsing nearby listings, the item page and
 * cart, listing a new or pantry item, and releasing listeners, receivers, location requests and
 * timers when a screen is left. Shared static helpers seed sellers and listings as a pantry item,
 * a marketplace_items entry and a GeoFire point under marketplace_locations. They also grant
 * location permission and simulate a GPS location at (LAT, LNG) before the tab starts, and answer
 * the image and place requests the listing form waits on. listeners and timerThreads count live
 * database registrations and Timer threads, so tests can compare the counts before and after
 * leaving a screen. MarketplaceRulesTest reuses several of these helpers.
 */
package com.draleno.recelery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.draleno.recelery.Activities.AddItemActivity;
import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Fragments.ItemInfoFragment;
import com.draleno.recelery.Fragments.MarketplaceAddItem;
import com.draleno.recelery.Fragments.MarketplaceFragment;
import com.draleno.recelery.Fragments.MyPantryFragment;
import com.draleno.recelery.Functionality.CartManager;
import com.draleno.recelery.Models.CartModel;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Config(qualifiers = "h1200dp")
public class MarketplaceJobsTest extends AppTestBase {
    /**
     * Centre of every simulated location; listings sit at offsets from it in degrees, where 0.001
     * degree of latitude is about 111 m.
     */
    static final double LAT = 37.7749, LNG = -122.4194;

    @Test
    public void job17_browseNearbyListings() {
        seller("seller02", "Sam Lee", 4.5);
        // Carrots lies 0.005 degree north (about 0.56 km), Apples 0.005 degree east (about 0.44 km
        // at this latitude) and Kale 0.05 degree north (about 5.6 km). Only Kale is expected to be
        // hidden, so the nearby search reaches past half a kilometre but not as far as five.
        listing("m1", "f1", "seller02", "Carrots", "Vegetables", LAT + 0.005, LNG);
        listing("m2", "f2", "seller02", "Apples", "Fruits", LAT, LNG + 0.005);
        listing("m3", "f3", "seller02", "Kale", "Vegetables", LAT + 0.05, LNG);

        RCActivity activity = startMarketplaceHere();
        assertTrue(shown(activity) instanceof MarketplaceFragment);
        assertNotNull(viewWithText(activity, "Vegetables"));
        assertNotNull(viewWithText(activity, "Fruits"));
        assertNotNull(viewWithText(activity, "Carrots"));
        assertNotNull(viewWithText(activity, "Apples"));
        assertNull(viewWithText(activity, "Kale"));
        // The seller's rating of 4.5, written by seller(), shows in the row's RatingBar.
        assertEquals(4.5f, ((RatingBar) activity.findViewById(R.id.foodRating)).getRating(), 0.01);
        assertNotNull(viewWithText(activity, "Sam Lee's Pantry"));

        ((SearchView) activity.findViewById(R.id.search_bar_edit_text)).setQuery("fru", false);
        idle();
        assertNotNull(viewWithText(activity, "Apples"));
        assertNull(viewWithText(activity, "Carrots"));
    }

    @Test
    public void listingRowsInDecimalCommaLocale_scrolledRowsKeepTheirSeller() {
        Locale locale = Locale.getDefault();
        // Locale.setDefault applies to the whole JVM, so the finally block restores it for later
        // tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            seller("seller02", "Sam Lee", 4);
            seller("seller03", "Kim Ray", 3);
            for (int i = 1; i <= 8; i++)
                listing("m" + i, "f" + i, i <= 4 ? "seller02" : "seller03", "Item" + i, "Vegetables", LAT + 0.001 * i, LNG);
            RCActivity activity = startMarketplaceHere();
            assertNotNull(viewWithText(activity, "Sam Lee's Pantry"));
            RecyclerView row = activity.findViewById(R.id.rv_cat_marketplace);
            // Twenty scrolls of 60 px bring seller03's rows into view, so rows are rebound onto
            // recycled views.
            for (int i = 0; i < 20; i++) {
                row.scrollBy(60, 0);
                idle();
            }
            // Renaming seller02 after the scroll checks that each row still follows its own
            // seller: items 1 to 4 must read Zed's Pantry and the others Kim Ray's Pantry.
            put("user_info/seller02/name", "Zed");
            int kimRows = 0;
            for (int i = 0; i < row.getChildCount(); i++) {
                View cell = row.getChildAt(i);
                // The item number is read back from the label: "Item7" loses its first four
                // characters, which leaves 7.
                int item = Integer.parseInt(((TextView) cell.findViewById(R.id.tvItem)).getText().toString().substring(4));
                String user = ((TextView) cell.findViewById(R.id.tvUser)).getText().toString();
                assertEquals(item <= 4 ? "Zed's Pantry" : "Kim Ray's Pantry", user);
                if (item > 4) kimRows++;
            }
            // Guards against the scroll never reaching seller03, which would let the loop pass on
            // seller02 rows alone.
            assertTrue(kimRows > 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void listingsLoadOnTheFirstFix_approximateLocationIsEnough() {
        seller("seller02", "Sam Lee", 4);
        listing("m1", "f1", "seller02", "Carrots", "Vegetables", LAT + 0.005, LNG);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Permission is granted and GPS is enabled, but no location has been simulated, so no
        // listing is shown until one arrives.
        RCActivity activity = startRC("marketplace"); // no fix yet
        assertNull(viewWithText(activity, "Carrots"));
        shadowOf(lm).simulateLocation(fix());
        idle();
        assertNotNull(viewWithText(activity, "Carrots"));

        // In the second case both permissions are denied at start. Then only coarse is granted
        // through the permission callback, with fine reported as denied, and the listings are
        // still expected to load.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = startRC("marketplace");
        assertNull(viewWithText(activity, "Carrots"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shown(activity).onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        assertNotNull(viewWithText(activity, "Carrots"));
    }

    @Test
    public void leavingTheMarketplaceReleasesItsListeners() throws Exception {
        listing("m1", "f1", "seller02", "Carrots", "Vegetables", LAT + 0.005, LNG);
        RCActivity activity = startMarketplaceHere();
        // If the PROVIDERS_CHANGED broadcast re-registered the location query this count would
        // grow, so it must be the same after the broadcast.
        int queries = listeners("marketplace_locations");
        assertTrue(queries > 0);
        Intent providersChanged = new Intent("android.location.PROVIDERS_CHANGED");
        activity.sendBroadcast(providersChanged);
        idle();
        assertEquals(queries, listeners("marketplace_locations"));
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Exactly one GPS request must remain after the broadcast.
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // The fab leaves the marketplace. Afterwards the broadcast receiver, the GPS requests and
        // the marketplace_locations listeners must all be gone.
        click(activity.findViewById(R.id.fab));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(providersChanged));
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(0, listeners("marketplace_locations"));
    }

    @Test
    public void job18_viewListingAndAddToCart() {
        seller("seller02", "Sam Lee", 4);
        listing("m1", "f1", "seller02", "Carrots", "Vegetables", LAT + 0.005, LNG);
        // Apples is listed by the signed-in user, for the own-item check at the end.
        listing("m2", "f2", UID, "Apples", "Fruits", LAT, LNG + 0.005);
        RCActivity activity = startMarketplaceHere();

        click(row(viewWithText(activity, "Carrots")));
        assertTrue(shown(activity) instanceof ItemInfoFragment);
        assertNotNull(viewWithText(activity, "Sam Lee's Pantry"));
        // The listing's price of 2.5 from listing() is shown as "$2.50".
        assertNotNull(viewWithText(activity, "$2.50"));
        TextView quantity = activity.findViewById(R.id.quantity_text);
        for (int i = 0; i < 3; i++) click(activity.findViewById(R.id.quant_add));
        assertEquals("3", quantity.getText().toString());
        // On this screen expiration_sub lowers the quantity: 3 - 1 = 2.
        click(activity.findViewById(R.id.expiration_sub));
        assertEquals("2", quantity.getText().toString());

        click(activity.findViewById(R.id.tv_ask_question));
        // The seller's phone number from seller() is passed as the "address" extra of the started
        // intent.
        assertEquals("+15555550199", shadowOf(activity).getNextStartedActivity().getStringExtra("address"));

        click(activity.findViewById(R.id.submit_add_to_cart));
        assertEquals("Added to cart!", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof MarketplaceFragment);
        assertEquals(1, CartManager.cartItems.size());
        // cartItems maps each CartModel to its picked quantity, so its single key holds listing m1
        // and its value is 2.
        CartModel inCart = (CartModel) CartManager.cartItems.keySet().iterator().next();
        assertEquals("m1", inCart.getMarketplaceItem().getId());
        assertEquals(2, (int) CartManager.cartItems.get(inCart)); // the quantity picked
        // Adding to the cart also stores a Long timestamp under the buyer's timestampCart.
        assertTrue(get("user_info/" + UID + "/timestampCart") instanceof Long);

        click(row(viewWithText(activity, "Apples")));
        click(activity.findViewById(R.id.submit_add_to_cart));
        // Buying one's own listing is refused with a toast, and the cart stays at one entry.
        assertEquals("You can't buy your own item!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CartManager.cartItems.size());
    }

    @Test
    public void listingInfoShowsPartQuantitiesAnywhere_leavingReleasesIt() throws Exception {
        seller("seller02", "Sam Lee", 4);
        listing("m1", "f1", "seller02", "Carrots", "Vegetables", LAT + 0.005, LNG);
        // Replaces the quantity of 3 set by listing() with a fractional 2.5.
        put("food_items/pantry_items/f1/quantity", 2.5);
        put("marketplace_items/m1/image", Collections.singletonList("android.resource://com.draleno.recelery/drawable/user2"));
        RCActivity activity = startMarketplaceHere();
        // These baselines are taken before the item page opens, and leaving the page must bring
        // both counts back to them.
        int users = listeners("user_info"), timers = timerThreads();
        Locale locale = Locale.getDefault();
        // Only the opening of the item page runs under the German locale, and the expected text
        // still uses a decimal point.
        Locale.setDefault(Locale.GERMANY); // decimal comma
        try {
            click(row(viewWithText(activity, "Carrots")));
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(shown(activity) instanceof ItemInfoFragment);
        // The expected text has two spaces after the number and a trailing space.
        assertEquals("2.5  available ", ((TextView) activity.findViewById(R.id.availability_text)).getText().toString());
        // The item page adds exactly one user_info listener.
        assertEquals(users + 1, listeners("user_info"));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());

        click(activity.findViewById(R.id.click_out));
        assertTrue(shown(activity) instanceof MarketplaceFragment);
        assertEquals(users, listeners("user_info"));
        // Timer threads may end some time after the screen is left, so the count is awaited rather
        // than compared at once.
        await(() -> timerThreads() == timers);
        // Reopening the listing from the back stack must still show one image, not a second copy
        // of the same list.
        activity.getSupportFragmentManager().popBackStackImmediate(); // back to the listing
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    @Config(shadows = MarketplaceJobsTest.OneAddressGeocoder.class)
    public void job19_listAnItemForSale() throws Exception {
        RCActivity rc = startMarketplaceHere();
        click(rc.findViewById(R.id.btn));
        // Robolectric only records the intent sent by "+", so the form activity is built from that
        // intent by hand.
        Intent add = shadowOf(rc).getNextStartedActivity();
        assertEquals("Marketplace", add.getStringExtra("type"));
        AddItemActivity activity = Robolectric.buildActivity(AddItemActivity.class, add).setup().get();
        idle();

        ((EditText) activity.findViewById(R.id.editText)).setText("Plums");
        click(activity.findViewById(R.id.select_cat_btn));
        click(viewWithText(activity, "Vegetables"));
        click(activity.findViewById(R.id.select_btn));
        // tv_two sets the quantity and tv_1week the expiry; without them, submit stops with a
        // toast.
        click(activity.findViewById(R.id.tv_two));
        click(activity.findViewById(R.id.tv_1week));
        ((EditText) activity.findViewById(R.id.editText4)).setText("3.50");
        photoAndPlace(activity);
        click(activity.findViewById(R.id.submit));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(RCActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("marketplace", back.getStringExtra("type"));

        // The database starts with no listings here, so the single entry is the one just written.
        Map<?, ?> listings = (Map<?, ?>) get("marketplace_items");
        assertEquals(1, listings.size());
        Map<?, ?> listing = (Map<?, ?>) listings.values().iterator().next();
        assertEquals(UID, listing.get("seller_id"));
        assertEquals(3.5, ((Number) listing.get("price")).doubleValue(), 0.001);
        // The address comes from OneAddressGeocoder, and the image comes from the temporary file
        // that photoAndPlace supplies.
        assertEquals("1 Market St", listing.get("address"));
        assertTrue(((List<?>) listing.get("image")).get(0).toString().startsWith("file:"));
        Map<?, ?> food = (Map<?, ?>) get("food_items/pantry_items/" + listing.get("food_item_id"));
        assertEquals("Plums", food.get("name"));
        assertEquals("Vegetables", food.get("category"));
        assertEquals("true", food.get("marketPlace"));
        // GeoFire keeps its geohash under "g", so this shows a location entry was written under
        // the new listing's id.
        assertNotNull(get("marketplace_locations/" + listing.get("id") + "/g"));
        assertEquals(1L, get("user_info/" + UID + "/marketplace_add_count"));
        // The monthly counter is stored as a count plus the month it belongs to, formatted
        // MM/yyyy.
        assertEquals(DateFormat.format("MM/yyyy", new Date()).toString(), get("user_info/" + UID + "/current_month"));
    }

    @Test
    @Config(shadows = MarketplaceJobsTest.OneAddressGeocoder.class)
    public void job20_putPantryItemOnSaleAndEditListing() throws Exception {
        PantryJobsTest.item("p1", UID, "Pears", "Fruits", 0, 7 * DAY);
        listing("m9", "p2", UID, "Figs", "Fruits", LAT, LNG);
        RCActivity rc = startRC(null);
        // tv_move_to_marketplace opens the listing form inside RCActivity, prefilled from the
        // pantry item.
        click(PantryJobsTest.actions(rc, "Pears").findViewById(R.id.tv_move_to_marketplace));
        assertTrue(shown(rc) instanceof MarketplaceAddItem);
        assertEquals("Pears", ((EditText) rc.findViewById(R.id.editText)).getText().toString());
        ((EditText) rc.findViewById(R.id.editText4)).setText("3.00");
        photoAndPlace(rc);
        click(rc.findViewById(R.id.submit));
        assertTrue(rc.isFinishing());
        assertEquals("pantry", shadowOf(rc).getNextStartedActivity().getStringExtra("type"));
        Map<?, ?> listings = (Map<?, ?>) get("marketplace_items");
        assertEquals(2, listings.size());
        // Dropping the seeded m9 leaves the entry created for Pears.
        listings.remove("m9");
        Map<?, ?> moved = (Map<?, ?>) listings.values().iterator().next();
        assertEquals("Pears", get("food_items/pantry_items/" + moved.get("food_item_id") + "/name"));
        assertEquals("true", get("food_items/pantry_items/" + moved.get("food_item_id") + "/marketPlace"));
        // Moving an item counts as one new listing.
        assertEquals(1L, get("user_info/" + UID + "/marketplace_add_count"));

        rc = startRC(null);
        // Editing an existing listing updates m9 in place: same food item, new price, still two
        // listings and no rise in the monthly count.
        click(PantryJobsTest.actions(rc, "Figs").findViewById(R.id.tv_edit));
        assertTrue(shown(rc) instanceof MarketplaceAddItem);
        ((EditText) rc.findViewById(R.id.editText4)).setText("4.00");
        photoAndPlace(rc);
        click(rc.findViewById(R.id.submit));
        assertEquals(4.0, ((Number) get("marketplace_items/m9/price")).doubleValue(), 0.001);
        assertEquals("p2", get("marketplace_items/m9/food_item_id"));
        assertEquals("Figs", get("food_items/pantry_items/p2/name"));
        assertEquals(2, ((Map<?, ?>) get("marketplace_items")).size());
        assertEquals(1L, get("user_info/" + UID + "/marketplace_add_count"));
    }

    @Test
    public void categoryPickerListsEachCategoryOnce_untilLeft() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddItemActivity.class).putExtra("type", "Marketplace");
        AddItemActivity activity = Robolectric.buildActivity(AddItemActivity.class, intent).setup().get();
        idle();
        // performClick and executePendingTransactions open the picker, so select_btn can be
        // pressed before the categories have loaded.
        activity.findViewById(R.id.select_cat_btn).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        click(activity.findViewById(R.id.select_btn)); // before the categories have loaded
        RecyclerView picker = activity.findViewById(R.id.category_layout);
        int categories = ((Map<?, ?>) get("categories")).size();
        // Pressing select_btn with nothing chosen leaves the picker open. Once loaded, it holds
        // one row per category in the database.
        assertEquals(categories, picker.getAdapter().getItemCount());

        // Changing one category must not add its rows again: the count stays the same and only one
        // listener watches categories.
        put("categories/Fruits/image", "android.resource://com.draleno.recelery/drawable/user2");
        picker = activity.findViewById(R.id.category_layout);
        assertEquals(categories, picker.getAdapter().getItemCount());
        assertEquals(1, listeners("categories"));
        click(viewWithText(activity, "Fruits"));
        click(activity.findViewById(R.id.select_btn));
        // Choosing a category and confirming closes the picker and removes its listener.
        assertEquals(0, listeners("categories"));
    }

    @Test
    @Config(shadows = MarketplaceJobsTest.OneAddressGeocoder.class)
    public void movedItemsKeepTheirLife() throws Exception {
        // 84 days is 7,257,600,000 ms, past the int maximum of 2,147,483,647, so this case needs
        // the life carried as a long; 3 and 5 days stay well inside that range.
        for (int days : new int[]{3, 5, 84}) {
            PantryJobsTest.item("p" + days, UID, "Pears" + days, "Fruits", 0, days * DAY);
            RCActivity rc = startRC(null);
            click(PantryJobsTest.actions(rc, "Pears" + days).findViewById(R.id.tv_move_to_marketplace));
            ((EditText) rc.findViewById(R.id.editText4)).setText("3.00");
            photoAndPlace(rc);
            long before = System.currentTimeMillis();
            click(rc.findViewById(R.id.submit));
            Map<?, ?> listings = (Map<?, ?>) get("marketplace_items");
            String food = null;
            // Listings from earlier rounds remain, so the new one is found by its pantry item's
            // name.
            for (Object listing : listings.values()) {
                Object id = ((Map<?, ?>) listing).get("food_item_id");
                if (("Pears" + days).equals(get("food_items/pantry_items/" + id + "/name"))) food = "food_items/pantry_items/" + id;
            }
            assertEquals(days * DAY, ((Number) get(food + "/expectedLifeMS")).longValue());
            double expires = ((Number) get(food + "/itemExpTime")).doubleValue();
            // The expiry must be the submit time plus the full life, bounded by the clock readings
            // taken before and after submitting.
            assertTrue(expires >= before + days * DAY && expires <= System.currentTimeMillis() + days * DAY);
        }
    }

    @Test
    public void backFromTheListingFormDropsItsDraft() {
        PantryJobsTest.item("p1", UID, "Pears", "Fruits", 0, 7 * DAY);
        RCActivity rc = startRC(null);
        click(PantryJobsTest.actions(rc, "Pears").findViewById(R.id.tv_move_to_marketplace));
        ((EditText) rc.findViewById(R.id.editText4)).setText("9.99");
        click(rc.findViewById(R.id.select_cat_btn));
        click(viewWithText(rc, "Fruits"));
        click(rc.findViewById(R.id.select_btn));
        // Returning from the category picker keeps the typed price.
        assertEquals("9.99", ((EditText) rc.findViewById(R.id.editText4)).getText().toString());
        click(rc.findViewById(R.id.iv_back));
        assertTrue(shown(rc) instanceof MyPantryFragment);

        click(PantryJobsTest.actions(rc, "Pears").findViewById(R.id.tv_move_to_marketplace));
        // Leaving with iv_back discards the draft, so the form reopens with an empty price.
        assertEquals("", ((EditText) rc.findViewById(R.id.editText4)).getText().toString());
    }

    /** Listeners the stand-in database still calls for changes at path (its registrations, read by reflection). */
    static int listeners(String path) throws Exception {
        // Counts entries that are active and not once-only. The query's path is compared as a list
        // of segments, so "user_info" matches only a listener on user_info itself, not one on
        // user_info/seller02.
        Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        int count = 0;
        for (Object r : new ArrayList<>((List<?>) registrations.get(FirebaseDatabase.getInstance()))) {
            Object query = field(r, "query");
            if ((Boolean) field(r, "active") && !(Boolean) field(r, "once")
                    && Arrays.asList(path.split("/")).equals(field(query, Query.class, "path"))) count++;
        }
        return count;
    }

    private static Object field(Object of, String name) throws Exception {
        // getDeclaredField sees only fields declared on the given class, so this overload works
        // only when the field is on the object's own runtime class.
        return field(of, of.getClass(), name);
    }

    /**
     * Takes the declaring class explicitly, as for Query's path, which the runtime class of a
     * query object may only inherit.
     */
    private static Object field(Object of, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** Live java.util.Timer threads. */
    static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads Timer-0, Timer-1 and so on when no name is given.
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) count++;
        }
        return count;
    }

    /** Adds a photo from the gallery and a place from the Places picker. */
    static void photoAndPlace(AppCompatActivity activity) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        // The click starts the image picker, and its recorded intent is answered with the URI of a
        // three-byte temporary file.
        click(activity.findViewById(R.id.imageView));
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // idle() lets the activity process each result before the next step.
        idle();

        // The place result carries an id, a name and a position 0.001 degree north of LAT under
        // the places/ extras.
        click(activity.findViewById(R.id.add_location));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("places/id", "p1").putExtra("places/name", "Market")
                        .putExtra("places/lat", LAT + 0.001).putExtra("places/lng", LNG));
        idle();
    }

    /** The device's geocoder: every point is "1 Market St". */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Market St");
            return Collections.singletonList(address);
        }
    }

    /** The clickable row holding view. */
    static View row(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // If no ancestor has a click listener, the walk reaches a parent that is null or not a
        // View and throws.
        return view;
    }

    /** The marketplace tab with location granted and a GPS fix at (LAT, LNG). */
    static RCActivity startMarketplaceHere() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The location is simulated before the tab starts, so listings load at once instead of
        // waiting for a location update.
        shadowOf(lm).simulateLocation(fix());
        return startRC("marketplace");
    }

    /** A GPS fix at (LAT, LNG). */
    static Location fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        return fix;
    }

    static void seller(String uid, String name, double rating) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", uid);
        m.put("name", name);
        // Every seller gets this same phone number, which job18 expects back as the "address"
        // extra.
        m.put("phone", "+15555550199");
        m.put("image", "android.resource://com.draleno.recelery/drawable/user2");
        m.put("deviceToken", "device-token-" + uid);
        m.put("rating", rating);
        m.put("num_ratings", 1);
        put("user_info/" + uid, m);
    }

    /** A listing as MarketplaceAddItem writes it: the pantry item, marketplace_items entry and GeoFire location. */
    static void listing(String mkey, String fid, String seller, String name, String category, double lat, double lng) {
        foodItem("pantry_items", fid, seller, name, category);
        // marketPlace is stored as the string "true", and the quantity is set to 3.
        put("food_items/pantry_items/" + fid + "/marketPlace", "true");
        put("food_items/pantry_items/" + fid + "/quantity", 3);
        Map<String, Object> m = new HashMap<>();
        m.put("id", mkey);
        m.put("food_item_id", fid);
        m.put("seller_id", seller);
        m.put("price", 2.5);
        m.put("latitude", lat);
        m.put("longitude", lng);
        m.put("address", "1 Market St");
        m.put("itemAddedDate", "01/02/2025");
        put("marketplace_items/" + mkey, m);
        // The GeoFire point under marketplace_locations is what the nearby search queries; idle()
        // then runs the pending work.
        new GeoFire(FirebaseDatabase.getInstance().getReference("marketplace_locations")).setLocation(mkey, new GeoLocation(lat, lng));
        idle();
    }
}
