/*
 * A standalone coach popup for pantry invites. On creation it clears its PantryInvites flag and
 * the first-time flag on AppOverlay. Next and skip both only close it, and no further screen is
 * started.
 */
package com.draleno.recelery.PopupAlert;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.draleno.recelery.R;
import com.draleno.recelery.SharedPref.AppOverlay;

public class PopupPantryInvites extends AppCompatActivity {
    LinearLayout skip, next;
    AppOverlay appOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_pantry_invites);
        appOverlay=new AppOverlay(getApplicationContext());
        // Clearing in onCreate marks the popup as shown even when the user leaves with the back
        // button.
        appOverlay.setPantryInvites(false);
        appOverlay.setFirstTime(false);
        skip=findViewById(R.id.ll_skip);
        next=findViewById(R.id.ll_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Next has no extra step here; it closes the popup just like skip.
                PopupPantryInvites.this.finish();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupPantryInvites.this.finish();

            }
        });
    }
}
