/*
 * Shows the grocery items of the owner whose id is held in ShareGroceryAdapter.selectedId, read
 * once from the Firebase node food_items/grocery_items into a RecyclerView. onCreateView wires the
 * views and the adapter, then calls fetchFoods, which filters the records by ownerId, fills the
 * shared list and rebuilds the per-item tag map through fillFoods. A left swipe removes an item
 * from the adapter and deletes its database record, while a red background with a close icon is
 * drawn behind the row. The back and add icons swap the content of frame_layout for another
 * fragment.
 */
package com.draleno.recelery.Fragments;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Adapters.GroceryListShowAdapter;
import com.draleno.recelery.Adapters.ShareGroceryAdapter;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.InfoTag;
import com.draleno.recelery.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GroceryListShowFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private GroceryListShowAdapter adapter;
    private ArrayList<FoodItemPantry> foods;
    private ArrayList<String> foodIds;
    private TextView pageStatus;
    /**
     * Maps each loaded FoodItemPantry to its InfoTag chips; fillFoods replaces it with a new map
     * on every call, so the adapter sees changes only through setFoodTag, and it has not been
     * built yet when the adapter is constructed.
     */
    private HashMap foodTag;
    private SearchView searchItem;
    private FloatingActionButton shareGrocery;
    public ImageView tvBack;
    public ImageView addGroceryItems;
    public ConstraintLayout layout;
    public TextView textLayout;

    public GroceryListShowFragment(){

    }
    public static GroceryListShowFragment newInstance() {
        GroceryListShowFragment fragment = new GroceryListShowFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grocery_list_show, container, false);
        searchItem = view.findViewById(R.id.search_bar_edit_text);
        // Looked up in the hosting activity rather than in this fragment's view, then handed to
        // the adapter.
        View parentLayout = getActivity().findViewById(R.id.activity_rc);
        shareGrocery = view.findViewById(R.id.share);
        recyclerView = view.findViewById(R.id.mypantry_rv);
        // The list given to the adapter below; fetchFoods clears and fills it, then notifies the
        // adapter.
        foods = new ArrayList<FoodItemPantry>();
        tvBack = view.findViewById(R.id.tv_back);
        addGroceryItems = view.findViewById(R.id.iv_add_items);
        layout = view.findViewById(R.id.mypantry_bg);
        textLayout = view.findViewById(R.id.tv_empty_text);
        adapter = new GroceryListShowAdapter(foods, this.getContext(), parentLayout, foodTag);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setAdapter(adapter);

        // The read is asynchronous, so the list starts empty and is filled when the listener
        // fires.
        fetchFoods();
        // Zero drag flags and only LEFT as the swipe flag, so rows cannot be reordered and only
        // left swipes count.
        ItemTouchHelper.SimpleCallback  simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The item is read before removeItem so its id and name are still at hand for the
                // database delete and the toast.
                FoodItemPantry deleteFood = adapter.foods.get(viewHolder.getAdapterPosition());

                adapter.removeItem(viewHolder.getAdapterPosition());
                // Deletes the record keyed by the item's id; fetchFoods used a single-value read,
                // so this change does not trigger a reload here.
                FirebaseDatabase.getInstance().getReference().child("food_items").child("grocery_items").child(deleteFood.getId()).removeValue();
                GroceryListShowFragment.this.adapter.notifyDataSetChanged();
                Toast.makeText(GroceryListShowFragment.this.getContext(),deleteFood.getName()+" removed!", Toast.LENGTH_SHORT).show();
            }



            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                // While swiping left dX is negative, so the red rectangle spans from the right
                // edge plus dX to the right edge and widens with the swipe; with right 1080 and dX
                // -200 it covers 880 to 1080.
                int height = itemView.getBottom() - itemView.getTop();
                // red background revealed behind the swiped item
                ColorDrawable colorDrawable = new ColorDrawable();
                colorDrawable.setColor(getContext().getResources().getColor(R.color.destructiveAction));
                colorDrawable.setBounds(itemView.getRight() + (int)dX,itemView.getTop(),itemView.getRight(),itemView.getBottom());
                colorDrawable.draw(c);
                Drawable xMark = ContextCompat.getDrawable(getContext(),R.drawable.close_white);
                // The same gap is used above the icon and to its right; for a 120 px row and a 48
                // px icon, margin 36 gives top = rowTop + 36, right = rowRight - 36, left =
                // rowRight - 84.
                int xMarkMargin = (height - xMark.getIntrinsicHeight())/2;
                int xMarkTop = itemView.getTop() + ((height - xMark.getIntrinsicHeight())/2);
                int xMarkLeft = itemView.getRight() - xMarkMargin - xMark.getIntrinsicWidth();
                int xMarkBottom = xMarkTop + xMark.getIntrinsicHeight();
                int xMarkRight = itemView.getRight() - xMarkMargin;
                xMark.setBounds(xMarkLeft,xMarkTop,xMarkRight,xMarkBottom);
                xMark.draw(c);
                // Called last so the row itself, shifted by dX, is drawn over the background and
                // icon.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The replace is not added to the back stack, so the system back button does not
               // return to this list.
               Fragment fragment = new ShareGroceryFragment();
                AppCompatActivity activity = (AppCompatActivity) v.getContext();
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.commit();
            }
        });

        addGroceryItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new GroceryListAdd2Fragment();
                AppCompatActivity activity = (AppCompatActivity) v.getContext();
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.commit();
            }
        });

        return view;
    }

    /**
     * The uid is read when the call is made, so the owner chosen before opening this screen
     * decides which records are kept.
     */
    private void fetchFoods() {
        foods.clear();
        String uid = ShareGroceryAdapter.selectedId;
        FirebaseDatabase.getInstance().getReference().child("food_items").child("grocery_items").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot newsnapshot : snapshot.getChildren()) {
                    // Only children whose ownerId value equals the selected id are converted into
                    // FoodItemPantry and kept.
                    if (newsnapshot.child("ownerId").getValue().equals(uid)) {
                        FoodItemPantry item = newsnapshot.getValue(FoodItemPantry.class);
                        foods.add(item);
                        adapter.notifyDataSetChanged();
                        // Tags are rebuilt after each match and pushed to the adapter, so the
                        // adapter's map covers every item added so far.
                        fillFoods();
                        adapter.setFoodTag(foodTag);
                    }
                }
                // With no matching items the empty text is shown and the list background hidden;
                // otherwise the reverse.
                if(foods.size() == 0) {
                    textLayout.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.GONE);
                } else {
                    textLayout.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                }
                System.out.println(System.currentTimeMillis());
                System.out.println(foodIds);
                fillFoods();
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Keys are FoodItemPantry objects, so lookups rely on that class's equals and hashCode.
     */
    private void fillFoods() {
        foodTag = new HashMap<FoodItemPantry, ArrayList<InfoTag>>();
        for(FoodItemPantry item : foods) {
            ArrayList<InfoTag> resultTags = new ArrayList<InfoTag>();
            // Category and subcategory tags are added only when the value is non-null and
            // non-empty.
            if(item.getCategory() != null && !item.getCategory().isEmpty()) {
                InfoTag tag = new InfoTag(item.getCategory(), false, "Category");
                resultTags.add(tag);
            }
            if(item.getSubcategory() != null && !item.getSubcategory().isEmpty()) {
                InfoTag tag = new InfoTag(item.getSubcategory(), false, "Subcategory");
                resultTags.add(tag);
            }

            // A quantity tag is always added: the quantity's string form followed by "pc", such as
            // "3pc" for 3.
            InfoTag tag = new InfoTag(item.getQuantity() + "pc", false, "Quantity");
            resultTags.add(tag);

            foodTag.put(item, resultTags);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
}
