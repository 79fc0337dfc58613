package com.draleno.recelery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Functionality.CartManager;
import com.draleno.recelery.SharedPref.AppOverlay;
import com.facebook.FacebookSdk;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/**
 * Shared set-up of the app's tests: a fresh stand-in database from the seed, the seed user signed in,
 * no state left in the app's statics; helpers to read and write the database, find views and start
 * the loopback stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The seed data's user, who counts as signed in until signInAs is called.
     */
    protected static final String UID = "seedUser01";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    protected static final long DAY = 86400000L;
    private StubBackend backend;

    @Before
    public void freshState() throws Exception {
        // The Facebook SDK keeps the first test's application; the app reads its preferences through it.
        Field context = FacebookSdk.class.getDeclaredField("applicationContext");
        context.setAccessible(true);
        // The field is static, so the target object is null.
        context.set(null, RuntimeEnvironment.getApplication());
        // Each test starts from the seed data, with no writes left over from the previous test.
        FirebaseDatabase.reset();
        // Returns sign-in to the seed user.
        System.clearProperty("recelery.uid");
        // These static lists outlive any activity. If left filled, one test's events and cart
        // would show up in the next test.
        RCActivity.eventList.clear();
        CartManager.cartItems.clear();
        // A fresh install shows the tutorials; tests not about them start with the tabs' tutorials seen.
        AppOverlay overlay = new AppOverlay(RuntimeEnvironment.getApplication());
        overlay.setFirstTime(false);
        overlay.setPantry(false);
        overlay.setGrocery(false);
        overlay.setMarketPlace(false);
        overlay.setReadAccess(false);
        // Robolectric creates manifest providers only when asked; Picasso (category images) needs its one.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void dropState() {
        // Cleared after each test as well as before, so nothing outlives the test class.
        FirebaseDatabase.reset();
        System.clearProperty("recelery.uid");
    }

    /** Starts the loopback stand-in for the billing backend and the push service, and points the app at it. */
    protected StubBackend backend() throws IOException {
        // The port is read back after start rather than fixed here.
        backend = new StubBackend(0).start();
        String url = "http://localhost:" + backend.getPort() + "/";
        System.setProperty("recelery.apihost.url", url);
        System.setProperty("recelery.backend.url", url);
        System.setProperty("recelery.push.url", url + "fcm/send");
        return backend;
    }

    /** Stops the stand-in server, if started, once the pushes queued so far have been sent. */
    @After
    public void stopBackend() throws Exception {
        // Tests that never called backend() have nothing to stop.
        if (backend == null) return;
        // SERIAL_EXECUTOR runs tasks one at a time, in order. This empty task therefore finishes
        // only after every SendNotifications queued before it. Stopping the server first would
        // break those sends.
        FutureTask<Void> sent = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(sent);
        // Throws TimeoutException after 5 s.
        sent.get(5, TimeUnit.SECONDS);
        backend.stop();
        // Cleared so that later tests without backend() use the default addresses.
        for (String key : new String[]{"recelery.apihost.url", "recelery.backend.url", "recelery.push.url"})
            System.clearProperty(key);
    }

    /** Waits (bounded, 5 s) for work on other threads: the contacts read, the loopback server's answers. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // 250 rounds × 20 ms of sleep is about 5 s, plus the time spent idling.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // One last idle so that work posted during the final round runs before the check.
        idle();
        assertTrue(done.getAsBoolean());
    }

    /** Signs in as another user (the stand-in reads this on every getCurrentUser()). */
    protected static void signInAs(String uid) {
        System.setProperty("recelery.uid", uid);
    }

    protected static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        // Runs queued main-looper work, so listeners have seen the write before the test goes on.
        idle();
    }

    /** The value at path as the app would read it (String, Boolean, Long, Double, List or Map), or null. */
    protected static Object get(String path) {
        // A one-element array, because the anonymous listener cannot assign a local variable.
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Set only if the listener fires during idle(). Otherwise null is returned, the
                // same as for a missing path.
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    protected static void idle() {
        // Runs only the main-looper work that is due now. Delayed posts stay queued.
        ShadowLooper.idleMainLooper();
    }

    /** Writes food_items/tree/id in the FoodItem shape: one of it, bought at lastBoughtMS, keeping expectedLifeMS. */
    protected static void foodItem(String tree, String id, String owner, String name, String category,
                                   double lastBoughtMS, double expectedLifeMS) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", id);
        m.put("ownerId", owner);
        m.put("name", name);
        m.put("category", category);
        m.put("subcategory", "");
        m.put("quantity", 1);
        m.put("expectedLifeMS", expectedLifeMS);
        m.put("lastBoughtMS", lastBoughtMS);
        // Expiry is purchase time plus life. For the short overload that is 1000 + 86,400,000 =
        // 86,401,000.
        m.put("itemExpTime", lastBoughtMS + expectedLifeMS);
        // The string "false", not a Boolean.
        m.put("marketPlace", "false");
        m.put("valueContainer", "");
        m.put("valueMeasure", "");
        m.put("expNotifyStatus", 0);
        // Writes only the item, with no header under food_item_headers. Tests that need a header
        // put it themselves.
        put("food_items/" + tree + "/" + id, m);
    }

    /** A food item bought long ago (at 1000 ms) that keeps a day; no header. */
    protected static void foodItem(String tree, String id, String owner, String name, String category) {
        foodItem(tree, id, owner, name, category, 1000, DAY);
    }

    /** owner shares their pantry with user (read_Write "1" full, "0" read). */
    protected static void share(String user, String owner, String ownerName, String readWrite) {
        Map<String, Object> m = new HashMap<>();
        m.put("ownerId", owner);
        m.put("ownerName", ownerName);
        m.put("read_Write", readWrite);
        // Keyed by the owner's display name, so two shares under the same name overwrite each
        // other.
        put("acceptedUser_info/" + user + "/" + ownerName, m);
    }

    /** The signed-in user's plan (subscription_details as SubscriptionActivity writes it), bought boughtAgo ms ago. */
    protected static void plan(String product, long boughtAgo) {
        Map<String, Object> m = new HashMap<>();
        m.put("product_id", product);
        // Epoch ms as a string. For example, boughtAgo = DAY gives a time one day before now.
        m.put("purchase_time", String.valueOf(System.currentTimeMillis() - boughtAgo));
        m.put("order_id", "order-1");
        m.put("purchase_token", "token-1");
        // Always written for UID, even after signInAs.
        put("subscription_details/" + UID, m);
    }

    protected static RCActivity startRC(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RCActivity.class);
        // With null, the activity starts with no type extra.
        if (type != null) intent.putExtra("type", type);
        // setup() takes the activity through create, start, resume and visible.
        RCActivity activity = Robolectric.buildActivity(RCActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity the given one asked for, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the started activity is of another class. Throws NullPointerException if no
        // activity was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The fragment now shown in the host's frame_layout. */
    protected static Fragment shown(FragmentActivity activity) {
        idle();
        // Idles first so pending fragment transactions are committed.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** Every visible TextView (buttons included) under root whose text equals text. */
    protected static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    /** The list row (a RecyclerView item) that holds view. */
    protected static View listRow(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // Climbs up until the parent is the RecyclerView. A view outside any list throws once the
        // climb leaves the view tree.
        return view;
    }

    protected static TextView viewWithText(Activity activity, String text) {
        List<TextView> found = withText(activity.getWindow().getDecorView(), text);
        // The first match in tree order, or null if none is visible.
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, String text, List<TextView> found) {
        // Skipping a hidden group also skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Exact, case-sensitive match on the whole text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), text, found);
        }
    }
}
