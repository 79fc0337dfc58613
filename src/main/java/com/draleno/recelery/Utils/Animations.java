/*
 * Static helpers that start ready-made animations on a view passed in by the caller, keeping no
 * state between calls.
 */
package com.draleno.recelery.Utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class Animations {

    public static void appearSlide(View view) {
        view.setVisibility(View.VISIBLE);
        // The offsets are absolute pixels: the view starts 500 px below its layout position and
        // rises to it over 550 ms, and fillAfter holds the end state.
        TranslateAnimation appearSlide = new TranslateAnimation(0, 0, 500, 0);
        appearSlide.setDuration(550);
        appearSlide.setFillAfter(true);
        view.startAnimation(appearSlide);
    }

    public static void dismissSlide(View view) {
        // Slides the view 500 px down, and fillAfter keeps it drawn there; visibility is not
        // changed, so the view still takes its layout slot.
        TranslateAnimation dismissSlide = new TranslateAnimation(0, 0, 0, 500);
        dismissSlide.setDuration(550);
        dismissSlide.setFillAfter(true);
        view.startAnimation(dismissSlide);
    }

    public static void setRotation(long duration, ImageView toRotate) {
        // The pivot sits at half the view's own width and height, so it spins about its centre,
        // making one full turn per duration and restarting until the animation is cleared.
        RotateAnimation rotate = new RotateAnimation(
                0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);

        toRotate.startAnimation(rotate);
    }
}
