package com.draleno.recelery.Functionality;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draleno.recelery.R;

import java.util.Calendar;

/**
 * Drives a shelf-life progress bar and a label showing time since purchase. The colors array is
 * ordered fresh, middle, late, spoiled, and is indexed by position.
 */
public class RCProgressBar {

    private int[] colors = { R.color.colorPrimary, R.color.progBarMiddle, R.color.destructiveAction, R.color.progBarSpoiled };
    private Context context;
    private ProgressBar progressBar;
    private TextView daysRemainingText;

    public RCProgressBar(Context context, ProgressBar progressBar, TextView daysRemainingText) {
        this.context = context;
        this.progressBar = progressBar;
        this.daysRemainingText = daysRemainingText;
    }

    /**
     * All times are epoch milliseconds. totalSpoilTime must be nonzero, or the division yields
     * infinity or NaN.
     */
    public void setProgress(long currTime, double totalSpoilTime, long expDate, double purchaseDate ) {

        double amountEaten = 0;
        // Once the item has expired, amountEaten is 100 and the bar shows 0 in the spoiled colour.
        if (currTime > expDate) {
            amountEaten += 100;
        } else {
            // For example, 2 days left out of a 10-day span gives amountEaten 80, so the bar shows
            // 20.
            amountEaten += 100 - ((expDate - currTime) * 100 / totalSpoilTime);
        }

        double amountRemaining = 100 - amountEaten;
        String dispay ="";
        try {
            this.progressBar.setProgress((int) amountRemaining);
            // Bands are split into thirds of the life remaining: above 66.6 fresh, above 33.3
            // middle, and the rest late; an expired item is spoiled.
            if (currTime > expDate) {
                setSpoiled();
            } else if (amountRemaining > 66.6) {
                setProgressBarColor(this.colors[0]);
            } else if (amountRemaining > 33.3) {
                setProgressBarColor(this.colors[1]);
            } else {
                setProgressBarColor(this.colors[2]);
            }

            long purchaseTime = (long) purchaseDate;

            long currTime1 = Calendar.getInstance().getTimeInMillis();
            // Elapsed time is measured from the device clock, not from currTime.
            long difference =  (currTime1 - purchaseTime);

            long differenceSeconds = difference / 1000;

            // elapsed time since purchase, rounded to the nearest hour/day
            double mins = 60; double hour = 3600; double day = 86400;
            if(differenceSeconds<mins){
                dispay =differenceSeconds+"sec";
            }else if(differenceSeconds>=mins&&differenceSeconds<hour){
                differenceSeconds= differenceSeconds/60;
                dispay =differenceSeconds+" min";
            }else if(differenceSeconds>=hour&&differenceSeconds<day){
                // Hours round up when more than 30 minutes remain. For example, 2h45m shows 3hrs
                // and 2h30m shows 2hrs.
                int rem = (int) (differenceSeconds%3600 /60);
                differenceSeconds= (int) (differenceSeconds/3600);

                if(rem>30){
                    differenceSeconds=differenceSeconds+1;
                }
                dispay =differenceSeconds+"hrs";
            }else if(differenceSeconds>=day){
                // Days round up when more than 12 hours remain. For example, 1d13h shows 2days.
                int rem = (int) (differenceSeconds%86400 /3600);
                differenceSeconds= (int) (differenceSeconds/86400);

                if(rem>12){
                    differenceSeconds=differenceSeconds+1;
                }
                dispay =differenceSeconds+"days";
            }


            this.daysRemainingText.setText(dispay);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    private void setProgressBarColor(int color) {

        LayerDrawable layerDrawable = (LayerDrawable) this.progressBar.getProgressDrawable();
        // Layer 1 of the progress drawable is tinted, so the drawable must be a LayerDrawable with
        // at least two layers.
        Drawable progressDrawable = layerDrawable.getDrawable(1);
        // set the ColorFilter
        progressDrawable.setColorFilter( ContextCompat.getColor(this.context, color), PorterDuff.Mode.SRC_IN);
        // a row reused from a spoiled item gets its plain background back
        layerDrawable.getDrawable(0).clearColorFilter();
    }

    private void setSpoiled() {

        LayerDrawable layerDrawable = (LayerDrawable) this.progressBar.getProgressDrawable();
        // get the background from progressBar
        Drawable progressDrawable = layerDrawable.getDrawable(0);
        // set the ColorFilter
        progressDrawable.setColorFilter( ContextCompat.getColor(this.context, this.colors[3]), PorterDuff.Mode.SRC_IN);
    }

}
