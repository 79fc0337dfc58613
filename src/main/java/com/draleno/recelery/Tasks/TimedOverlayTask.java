/*
 * Shows a FrameLayout overlay and disables one button for about five seconds, then fades the
 * overlay out and re-enables the button. AsyncTask runs onPreExecute and onPostExecute on the UI
 * thread and doInBackground on a worker thread, so every view change stays on the UI thread while
 * the wait happens off it. Which button is touched depends on the constructor used, as recorded in
 * isImageButton.
 */
package com.draleno.recelery.Tasks;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

public class TimedOverlayTask extends AsyncTask<Void, Void, Void> {

    private FrameLayout layout;
    private RecyclerView.Adapter adapter;
    /**
     * Set only by the ImageButton constructor; the other constructor leaves imgButton null and
     * button set, and both callbacks branch on this flag so they only touch the non-null one.
     */
    private boolean isImageButton = false;
    private boolean hasAdapter = false;
    private Button button;
    private ImageButton imgButton;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;

    public TimedOverlayTask(Button button, FrameLayout layout) {
        this.button = button;
        this.layout = layout;
    }

    public TimedOverlayTask(ImageButton imgButton, FrameLayout layout) {
        this.imgButton = imgButton;
        isImageButton = true;
        this.layout = layout;
    }

    void setAdapter(RecyclerView.Adapter adapt) {
        adapter = adapt;
        hasAdapter = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isImageButton) {
            imgButton.setEnabled(false);
        } else {
            button.setEnabled(false);
        }
        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(200);
        layout.setAnimation(inAnimation);
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        outAnimation = new AlphaAnimation(1f, 0f);
        outAnimation.setDuration(200);
        layout.setAnimation(outAnimation);
        layout.setVisibility(View.GONE);

        if (isImageButton) {
            imgButton.setEnabled(true);
        } else {
            button.setEnabled(true);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Five one-second sleeps, about five seconds in all; an interrupt stops the loop and the
        // method returns early.
        for (int i = 0; i < 5; ++i) {
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        return null;
    }
}
