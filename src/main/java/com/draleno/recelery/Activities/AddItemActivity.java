package com.draleno.recelery.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draleno.recelery.Fragments.GroceryListAddFragment;
import com.draleno.recelery.Fragments.MarketplaceAddItem;
import com.draleno.recelery.Fragments.MyPantryAddFragment;
import com.draleno.recelery.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Hosts the add form chosen by the "type" extra ("MyPantry", "GroceryList" or "Marketplace") in
 * frame_layout, where the form also swaps in the category picker. Like the other flows, it records
 * timestampTwelve and queues the flow's event, which the form removes when it saves.
 */
public class AddItemActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        Bundle args = new Bundle();
        Fragment fragment;
        String event;
        // Any type other than "GroceryList" or "Marketplace", including a missing extra, opens the
        // pantry form.
        if ("GroceryList".equals(type)) {
            fragment = new GroceryListAddFragment();
            event = "grocery_add";
            args.putString("addToListItem_title", intent.getStringExtra("addToListItem_title"));
        } else if ("Marketplace".equals(type)) {
            fragment = new MarketplaceAddItem();
            event = "marketplace_add";
            // A missing count reads as 0.
            args.putInt("marketplace_add_count", intent.getIntExtra("marketplace_add_count", 0));
        } else {
            fragment = new MyPantryAddFragment();
            event = "pantry_add";
            args.putString("addToListItem_title", intent.getStringExtra("addToListItem_title"));
            // "My Pantry" is the user's own pantry; only a shared pantry's id becomes the
            // item's sharedPantryId.
            String subtype = intent.getStringExtra("subtype");
            // A missing subtype is not "My Pantry", so it is also put, as a null pantry_id.
            if (!"My Pantry".equals(subtype))
                args.putString("pantry_id", subtype);
        }
        fragment.setArguments(args);

        // getCurrentUser() must be non-null here, so this screen needs a signed-in user. The write
        // is not awaited before the form is shown.
        FirebaseDatabase.getInstance().getReference("user_info").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("timestampTwelve").setValue(System.currentTimeMillis());
        // Queued before the form is attached, so the entry is already present when the form saves
        // and removes it.
        RCActivity.eventList.add(event);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
    }
}
