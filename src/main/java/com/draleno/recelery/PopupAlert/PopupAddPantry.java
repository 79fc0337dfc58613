/*
 * The middle screen of the pantry coach chain, opened by PopupMyPantry's next button. On creation
 * it clears its AddPantry flag and the first-time flag on AppOverlay. Next replaces it with
 * PopupSharePantry, while skip only closes it and ends the chain.
 */
package com.draleno.recelery.PopupAlert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.draleno.recelery.R;
import com.draleno.recelery.SharedPref.AppOverlay;

public class PopupAddPantry extends AppCompatActivity {
    LinearLayout skip, next;
    AppOverlay appOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_add_pantry);
        appOverlay=new AppOverlay(getApplicationContext());
        // Clearing here rather than in a click handler records the popup as seen even if neither
        // button is tapped.
        appOverlay.setAddPantry(false);
        appOverlay.setFirstTime(false);
        skip=findViewById(R.id.ll_skip);
        next=findViewById(R.id.ll_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting the next popup keeps this one off the back stack.
                // Passing 0,0 to overridePendingTransition after both calls suppresses the close
                // and open animations, so the screens swap without motion.
                PopupAddPantry.this.finish();
                PopupAddPantry.this.overridePendingTransition(0,0);
                startActivity(new Intent(PopupAddPantry.this, PopupSharePantry.class));
                PopupAddPantry.this.overridePendingTransition(0,0);
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupAddPantry.this.finish();
            }
        });
    }
}
