/*
 * The first screen of the grocery coach chain. On creation it clears its Grocery flag and the
 * first-time flag on AppOverlay. Next replaces it with PopupAddGrocery, while skip only closes it,
 * so that screen and its next flag are reached only through next.
 */
package com.draleno.recelery.PopupAlert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.draleno.recelery.R;
import com.draleno.recelery.SharedPref.AppOverlay;

public class PopupGroceryList extends AppCompatActivity {
    LinearLayout skip, next;
    AppOverlay appOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_grocery_list);
        appOverlay=new AppOverlay(getApplicationContext());
        // Flags are cleared in onCreate, before either button, so a back-button exit still marks
        // this popup as shown.
        appOverlay.setGrocery(false);
        appOverlay.setFirstTime(false);
        skip=findViewById(R.id.ll_skip);
        next=findViewById(R.id.ll_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting PopupAddGrocery keeps this screen off the back stack;
                // overridePendingTransition(0,0) after each call suppresses the close and open
                // animations.
                PopupGroceryList.this.finish();
                overridePendingTransition(0,0);
                PopupGroceryList.this.startActivity(new Intent(PopupGroceryList.this,PopupAddGrocery.class));
                overridePendingTransition(0,0);
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupGroceryList.this.finish();

            }
        });
    }
}
