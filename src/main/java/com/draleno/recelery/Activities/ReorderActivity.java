/*
 * Loads the pantry categories from CategorySharedPref into a ReorderAdapter, attaches
 * ItemMoveCallback so drag moves are reported to that adapter, and writes the adapter's data back
 * in onPause.
 */
package com.draleno.recelery.Activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Adapters.ReorderAdapter;
import com.draleno.recelery.ItemMoveCallback;
import com.draleno.recelery.R;
import com.draleno.recelery.SharedPref.CategorySharedPref;

/**
 * Lets the user drag the pantry categories into a new order, which both lists group by. The order
 * is saved whenever the screen is left.
 */
public class ReorderActivity extends AppCompatActivity {
    CategorySharedPref categorySharedPref;
    ReorderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reorder);
        categorySharedPref = new CategorySharedPref(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter's data is the list that onPause writes back.
        adapter = new ReorderAdapter(categorySharedPref.getPantryCategory());
        recyclerView.setAdapter(adapter);
        // ItemMoveCallback allows vertical drags only, and each move calls the adapter's
        // onRowMoved.
        new ItemTouchHelper(new ItemMoveCallback(adapter)).attachToRecyclerView(recyclerView);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause runs when finish() is called from the back arrow and also when another screen
        // covers this one, so the order is stored on every way out.
        categorySharedPref.setPantryCategory(adapter.data);
    }
}
