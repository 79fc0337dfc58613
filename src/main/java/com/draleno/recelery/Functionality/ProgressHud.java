/*
 * Drives a loading view made of an image and a text label. randomizeMessage shows one of seven
 * fixed phrases, chosen at random on every call. setRotation passes the angle and the image to
 * Animations.setRotation.
 */
package com.draleno.recelery.Functionality;

import android.widget.ImageView;
import android.widget.TextView;

import com.draleno.recelery.Utils.Animations;

import java.util.Random;

public class ProgressHud {

    private ImageView loadingImg;
    private TextView message;
    private final String[] DEFAULT_TEXTS = { "chopping carrots...",
                                             "boiling water...",
                                             "grilling onions...",
                                             "emptying fridge...",
                                             "selling food...",
                                             "defrosting pizza...",
                                             "reducing food waste...",
                                            };


    public ProgressHud(ImageView img, TextView message) {
        this.loadingImg = img;
        this.message = message;
    }

    /**
     * nextInt(length) yields 0 to 6 for the seven phrases, so the same phrase can come up twice in
     * a row.
     */
    public void randomizeMessage() {
        int i = new Random().nextInt(DEFAULT_TEXTS.length);
        this.setMessage(DEFAULT_TEXTS[i]);
    }

    private void setMessage(String message) {
        this.message.setText(message);
    }

    public void setRotation(int rotation) {
        Animations.setRotation(rotation, this.loadingImg);
    }

}
