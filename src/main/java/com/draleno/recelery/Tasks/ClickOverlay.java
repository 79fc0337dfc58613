/*
 * Fades a caller-supplied FrameLayout in or out over 200 ms on demand, with no timing of its own.
 */
package com.draleno.recelery.Tasks;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

public class ClickOverlay {

    private FrameLayout layout;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;

    public ClickOverlay(FrameLayout layout) {
        this.layout = layout;
    }

    public void show() {
        // A new animation object is built on each call, so show and hide can alternate without
        // sharing animation state.
        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(200);
        this.layout.setAnimation(inAnimation);
        this.layout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        outAnimation = new AlphaAnimation(1f, 0f);
        outAnimation.setDuration(200);
        this.layout.setAnimation(outAnimation);
        this.layout.setVisibility(View.GONE);
    }
}
