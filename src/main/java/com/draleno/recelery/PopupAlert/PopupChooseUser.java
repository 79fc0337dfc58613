/*
 * The last screen of the access coach chain, opened by PopupFullAccess's next button. On creation
 * it clears its ChooseUser flag and the first-time flag on AppOverlay. Next and skip both only
 * close it, so no later popup follows.
 */
package com.draleno.recelery.PopupAlert;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.draleno.recelery.R;
import com.draleno.recelery.SharedPref.AppOverlay;

public class PopupChooseUser extends AppCompatActivity {

    LinearLayout skip, next;
    AppOverlay appOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_choose_user);
        appOverlay=new AppOverlay(getApplicationContext());
        // Cleared on creation so that a back-button exit still counts as shown.
        appOverlay.setChooseUser(false);
        appOverlay.setFirstTime(false);
        skip=findViewById(R.id.ll_skip);
        next=findViewById(R.id.ll_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Unlike the earlier screens of the chain, next starts nothing further here.
                PopupChooseUser.this.finish();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupChooseUser.this.finish();


            }
        });
    }
}
