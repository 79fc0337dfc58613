/*
 * The last screen of the pantry coach chain, opened by PopupAddPantry's next button. On creation
 * it clears its SharePantry flag and the first-time flag on AppOverlay. Both buttons only close
 * it, which ends the chain.
 */
package com.draleno.recelery.PopupAlert;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.draleno.recelery.R;
import com.draleno.recelery.SharedPref.AppOverlay;

public class PopupSharePantry extends AppCompatActivity {

    LinearLayout skip, next;
    AppOverlay appOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_share_pantry);
        appOverlay=new AppOverlay(getApplicationContext());
        // Cleared in onCreate so that a back-button exit still records the popup as shown.
        appOverlay.setSharePantry(false);
        appOverlay.setFirstTime(false);
        skip=findViewById(R.id.ll_skip);
        next=findViewById(R.id.ll_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Next starts nothing further here; like skip, it only finishes this last screen.
                PopupSharePantry.this.finish();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupSharePantry.this.finish();


            }
        });
    }
}
