/*
 * The first screen of the access coach chain. On creation it clears its ReadAccess flag and the
 * first-time flag on AppOverlay. Next replaces it with PopupFullAccess, which leads on to
 * PopupChooseUser, while skip only closes it.
 */
package com.draleno.recelery.PopupAlert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.draleno.recelery.R;
import com.draleno.recelery.SharedPref.AppOverlay;

public class PopupReadAccess extends AppCompatActivity {
    LinearLayout skip , next;
    AppOverlay appOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_read_access);
        appOverlay=new AppOverlay(getApplicationContext());
        // Cleared at creation, before any tap, so the popup counts as shown however it is
        // dismissed.
        appOverlay.setReadAccess(false);
        appOverlay.setFirstTime(false);
        skip=findViewById(R.id.ll_skip);
        next=findViewById(R.id.ll_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting PopupFullAccess keeps this screen off the back stack;
                // overridePendingTransition(0,0) after each call removes the close and open
                // animations.
                PopupReadAccess.this.finish();
                overridePendingTransition(0,0);
                startActivity(new Intent(PopupReadAccess.this, PopupFullAccess.class));
                overridePendingTransition(0,0);
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupReadAccess.this.finish();

            }
        });

    }
}
