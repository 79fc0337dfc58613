/*
 * The second screen of the access coach chain, opened by PopupReadAccess's next button. On
 * creation it clears its FullAccess flag and the first-time flag on AppOverlay. Next replaces it
 * with PopupChooseUser, while skip only closes it and ends the chain.
 */
package com.draleno.recelery.PopupAlert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.draleno.recelery.R;
import com.draleno.recelery.SharedPref.AppOverlay;

public class PopupFullAccess extends AppCompatActivity {
    LinearLayout skip, next;
    AppOverlay appOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_full_access);
        appOverlay=new AppOverlay(getApplicationContext());
        // Cleared before any tap, so leaving with the back button also marks this popup as shown.
        appOverlay.setFullAccess(false);
        appOverlay.setFirstTime(false);
        skip=findViewById(R.id.ll_skip);
        next=findViewById(R.id.ll_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first keeps this screen off the back stack, so back from
                // PopupChooseUser does not return here; overridePendingTransition(0,0) removes
                // both transition animations.
                PopupFullAccess.this.finish();
                overridePendingTransition(0,0);
                startActivity(new Intent(PopupFullAccess.this, PopupChooseUser.class));
                overridePendingTransition(0,0);
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupFullAccess.this.finish();
            }
        });
    }

}
