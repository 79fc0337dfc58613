/*
 * The first screen of the pantry coach chain. On creation it clears its Pantry flag and the
 * first-time flag on AppOverlay. Next replaces it with PopupAddPantry, which in turn leads to
 * PopupSharePantry, while skip closes it and ends the chain.
 */
package com.draleno.recelery.PopupAlert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.draleno.recelery.R;
import com.draleno.recelery.SharedPref.AppOverlay;

public class PopupMyPantry extends AppCompatActivity {
    LinearLayout skip, next;
    AppOverlay appOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_my_pantry);
        appOverlay=new AppOverlay(getApplicationContext());
        // Cleared before any tap, so a back-button exit still marks this popup as shown.
        appOverlay.setPantry(false);
        appOverlay.setFirstTime(false);
        skip=findViewById(R.id.ll_skip);
        next=findViewById(R.id.ll_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting PopupAddPantry keeps this screen off the back stack;
                // overridePendingTransition(0,0) after each call suppresses both transition
                // animations.
                PopupMyPantry.this.finish();
                overridePendingTransition(0,0);
                startActivity(new Intent(PopupMyPantry.this, PopupAddPantry.class));
                overridePendingTransition(0,0);

            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMyPantry.this.finish();

            }
        });
    }
}
