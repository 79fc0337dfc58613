package com.draleno.recelery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draleno.recelery.Activities.RCActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): launches RCActivity under Robolectric on the stand-ins' data
 * and prints the texts its screen shows. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        RCActivity activity = Robolectric.buildActivity(RCActivity.class).setup().get();
        // Runs the tasks still queued on the main looper after setup, so any changes they make to
        // the views show in the printout.
        ShadowLooper.idleMainLooper();
        System.out.println("== RCActivity ==");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level deeper adds two spaces of indent.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
