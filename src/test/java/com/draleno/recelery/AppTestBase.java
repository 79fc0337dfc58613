package com.draleno.recelery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Functionality.CartManager;
import com.facebook.FacebookSdk;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up of the app's tests: a fresh stand-in database from the seed, the seed user signed in,
 * no state left in the app's statics; helpers to read and write the database and find views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String UID = "seedUser01";

    @Before
    public void freshState() throws Exception {
        // The Facebook SDK keeps the first test's application; the app reads its preferences through it.
        Field context = FacebookSdk.class.getDeclaredField("applicationContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        FirebaseDatabase.reset();
        System.clearProperty("recelery.uid");
        RCActivity.eventList.clear();
        CartManager.cartItems.clear();
    }

    @After
    public void dropState() {
        FirebaseDatabase.reset();
        System.clearProperty("recelery.uid");
    }

    /** Signs in as another user (the stand-in reads this on every getCurrentUser()). */
    protected static void signInAs(String uid) {
        System.setProperty("recelery.uid", uid);
    }

    protected static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** The value at path as the app would read it (String, Boolean, Long, Double, List or Map), or null. */
    protected static Object get(String path) {
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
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
        ShadowLooper.idleMainLooper();
    }

    protected static RCActivity startRC(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RCActivity.class);
        if (type != null) intent.putExtra("type", type);
        RCActivity activity = Robolectric.buildActivity(RCActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The fragment now shown in the host's frame_layout. */
    protected static Fragment shown(FragmentActivity activity) {
        idle();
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

    protected static TextView viewWithText(Activity activity, String text) {
        List<TextView> found = withText(activity.getWindow().getDecorView(), text);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), text, found);
        }
    }
}
