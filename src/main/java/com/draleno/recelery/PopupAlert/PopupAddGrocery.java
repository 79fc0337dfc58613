/*
 * A coach popup for adding groceries, opened by the next button of PopupGroceryList. As soon as it
 * is created, it clears its own AddGrocery flag and the first-time flag on AppOverlay. Skip only
 * closes it, while next closes it and also sets the next flag.
 */
package com.draleno.recelery.PopupAlert;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.draleno.recelery.R;
import com.draleno.recelery.SharedPref.AppOverlay;

public class PopupAddGrocery extends AppCompatActivity {

    LinearLayout skip, next;
    AppOverlay appOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_add_grocery);
        appOverlay=new AppOverlay(getApplicationContext());
        // Clearing in onCreate, before any tap, marks the popup as shown even when the user leaves
        // with the back button.
        appOverlay.setAddGrocery(false);
        appOverlay.setFirstTime(false);
        skip=findViewById(R.id.ll_skip);
        next=findViewById(R.id.ll_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupAddGrocery.this.finish();
                // finish() only schedules the close, so this call still runs; what the next flag
                // triggers is decided by whatever reads AppOverlay.
                appOverlay.setNext(true);
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupAddGrocery.this.finish();

            }
        });
    }
}
