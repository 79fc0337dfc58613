/*
 * A standalone coach popup for the marketplace. On creation it clears its MarketPlace flag and the
 * first-time flag on AppOverlay. Both buttons only close it, because it starts no follow-up
 * screen.
 */
package com.draleno.recelery.PopupAlert;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.draleno.recelery.R;
import com.draleno.recelery.SharedPref.AppOverlay;

public class PopupMarketplace extends AppCompatActivity {
    LinearLayout skip, next;
    AppOverlay appOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_marketplace);
        appOverlay=new AppOverlay(getApplicationContext());
        // Cleared at creation rather than on a tap, so the popup counts as shown however it is
        // dismissed.
        appOverlay.setMarketPlace(false);
        appOverlay.setFirstTime(false);
        skip=findViewById(R.id.ll_skip);
        next=findViewById(R.id.ll_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Next behaves exactly like skip here: it only finishes.
                PopupMarketplace.this.finish();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMarketplace.this.finish();

            }
        });
    }
}
