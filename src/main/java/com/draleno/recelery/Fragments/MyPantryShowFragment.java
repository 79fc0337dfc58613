/*
 * Shows the food items of one pantry in a RecyclerView, fed by Firebase Realtime Database
 * listeners. onCreateView starts with the "My Pantry" id. getPantries listens on pantry_headers,
 * and fetchFoods listens on food_items/pantry_items. Each foods snapshot clears the shared list,
 * keeps the matching items, rebuilds the per-item tag map through fillFoods and hands it to the
 * adapter. Both listeners are kept in fields so that onDestroyView can detach them.
 */
package com.draleno.recelery.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Adapters.InviteListAdapter;
import com.draleno.recelery.Adapters.MyPantryShowAdapter;
import com.draleno.recelery.Models.Category;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.InfoTag;
import com.draleno.recelery.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyPantryShowFragment extends Fragment implements View.OnClickListener {
    /**
     * The same list instance is passed to MyPantryShowAdapter, so the listener refills it in place
     * rather than replacing it.
     */
    private ArrayList<FoodItemPantry> foods;
    private ArrayList<String> foodIds;
    private TextView pageStatus;
    /**
     * Pantry ids in arrival order, seeded with "My Pantry" at index 0; position picks pantry_id
     * from this list.
     */
    private ArrayList<String> pantry_ids;
    private String pantry_id;
    private Category activeCategoryFilter = null;
    private Category activeSubcategoryFilter = null;
    private int activeSort = -1;
    private int position;
    public TextView tvText;
    public ImageView tvBack;
    public ConstraintLayout layout;
    /**
     * Tags for each item, built by fillFoods and pushed to the adapter; the keys are the
     * FoodItemPantry objects from the latest snapshot.
     */
    HashMap<FoodItemPantry, ArrayList<InfoTag>> foodTag;

    public MyPantryShowAdapter adapter;
    private RecyclerView recyclerView;
    private DatabaseReference headersRef, foodsRef;
    private ValueEventListener headersListener, foodsListener;

    public static MyPantryShowFragment newInstance() {
        return new MyPantryShowFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_my_pantry_show, container, false);
        tvBack = view.findViewById(R.id.tv_back);
        tvText = view.findViewById(R.id.tv_empty_text);
        layout = view.findViewById(R.id.mypantry_bg);
        foods = new ArrayList<FoodItemPantry>();
        foodIds = new ArrayList<String>();
        recyclerView = view.findViewById(R.id.mypantry_rv);
        // Starts on the personal pantry, which fetchFoods matches by owner id instead of by
        // sharedPantryId.
        pantry_id = "My Pantry";
        position = 0;
        getPantries();
        fetchFoods();

        View parentView = getActivity().findViewById(R.id.activity_rc);
        // The adapter starts with an empty tag map until the first matching foods snapshot
        // supplies one.
        adapter = new MyPantryShowAdapter(foods, getContext(), parentView, new HashMap<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Replaces whatever fragment occupies frame_layout with the invite list; the
                // transaction is not added to the back stack.
                Fragment fragment = new InviteListFragment();
                FragmentManager manager = ((AppCompatActivity)view.getContext()).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.commit();



            }
        });

        // If the activity has no navigation view this is null, and the exception is swallowed so
        // the fragment view is still returned.
        View navigation = getActivity().findViewById(R.id.navigation);
        try{
            navigation.setVisibility(View.VISIBLE);
        }
        catch (Exception e){

        }
        return view;
    }

    @Override
    public void onClick(View view) {

    }

    private void getPantryName()  {

        DatabaseReference db = FirebaseDatabase.getInstance().getReference("pantry_info");

        // Walks the children of pantry_info and compares each key with the current pantry_id.
        db.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()){
                    String k = child.getKey();
                    if (k.equals(pantry_id)){
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    private void getPantries() {

        // Recreated on each call so the list always has "My Pantry" at index 0.
        pantry_ids = new ArrayList<>();
        pantry_ids.add("My Pantry");


        headersRef = FirebaseDatabase.getInstance().getReference("pantry_headers");

        headersListener = headersRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                for (DataSnapshot child : snapshot.getChildren()){


                    // The break means only the first header key is appended per snapshot. With
                    // position at 0, get(position) returns the seeded "My Pantry", so pantry_id
                    // stays the personal pantry and fetchFoods registers its listener again. The
                    // list grows by one entry per headers update.
                    pantry_ids.add(child.getKey());
                    pantry_id = pantry_ids.get(position);
                    fetchFoods();
                    break;



                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    private void fillFoods(){

        // Rebuilt from scratch on each call, so tags of items no longer in foods don't linger.
        foodTag = new HashMap<>();
        for (FoodItemPantry item : this.foods) {
            ArrayList<InfoTag> tags = new ArrayList<>();
            if (item.getCategory() != null && !item.getCategory().isEmpty())  {
                tags.add(new InfoTag(item.getCategory(), false, "Category"));
            }
            if (item.getSubcategory() != null && !item.getSubcategory().isEmpty()) {
                tags.add(new InfoTag(item.getSubcategory(), false, "Subcategory"));
            }
            // Quantity is always tagged, so a quantity of 3 becomes "3pc"; category and
            // subcategory are tagged only when non-empty.
            tags.add(new InfoTag(item.getQuantity() + "pc", false, "Quantity"));
            this.foodTag.put(item, tags);
        }

    }

    /**
     * Loads the items shown for the current pantry_id and keeps listening, so every later change
     * under food_items/pantry_items rebuilds the list. Each call replaces the previous call's
     * listener, and the last one is removed with the view.
     */
    public void fetchFoods() {
        foods.clear();
        // Without this removal each call would stack another listener, and every snapshot would be
        // processed once per listener.
        if (foodsListener != null) foodsRef.removeEventListener(foodsListener);
        // The selected user id is read once here; a later change to selectedId only takes effect
        // on the next fetchFoods call.
        String id = InviteListAdapter.selectedId;
        foodsRef = FirebaseDatabase.getInstance().getReference("food_items").child("pantry_items");
        foodsListener = foodsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Each snapshot holds the whole pantry_items node, so the list is rebuilt rather
                // than appended to.
                foods.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    final FoodItemPantry food = child.getValue(FoodItemPantry.class);
                    // Children that map to null or have no owner are skipped, because the owner
                    // equals check below would otherwise throw.
                    if (food == null || food.getOwnerId() == null) {
                        continue;
                    }

                    // Unshared items of the selected user belong to "My Pantry"; shared items belong to their pantry
                    if ((food.getOwnerId().equals(id) && pantry_id.equals("My Pantry") && !child.hasChild("sharedPantryId")) || (child.hasChild("sharedPantryId") && child.child("sharedPantryId").getValue().equals(pantry_id)))
                    {
                        foods.add(food);
                        // The adapter is notified and the tag map is rebuilt after each match, so
                        // the tags cover every item added so far.
                        adapter.notifyDataSetChanged();
                        fillFoods();
                        adapter.setFoodTag(foodTag);
                    }



                }

                // When no child matched, including when the snapshot is empty, the empty text is
                // shown and the list container is hidden.
                if (foods.size() == 0) {
                    tvText.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.GONE);
                }
                else {

                    tvText.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching both listeners stops callbacks from touching views that are gone. Both fields
        // are set during onCreateView, so they are non-null here.
        headersRef.removeEventListener(headersListener);
        foodsRef.removeEventListener(foodsListener);
    }

}
