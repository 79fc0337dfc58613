/*
 * Shows the children of the "categories" database node in a three-column grid and passes the
 * chosen category and subcategory to the next screen when the select button is pressed.
 * getCategories attaches a persistent listener that onDestroyView removes again. Each update
 * rebuilds the category list and replaces the CategorySelectAdapter. onClick reads the current
 * selection from that adapter and replaces frame_layout with GroceryListAdd2Fragment,
 * MarketplaceAddItem or MyPantryAddFragment, depending on the "key" argument. For the pantry case
 * it also forwards "pantry_id".
 */
package com.draleno.recelery.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Adapters.CategorySelectAdapter;
import com.draleno.recelery.Models.Category;
import com.draleno.recelery.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectCategory2Fragment extends Fragment implements View.OnClickListener {
    /**
     * Kept so the adapter can be given the whole inflated layout.
     */
    View rootview;
    RecyclerView categoriesRV;
    private Fragment fragment;
    private String pantry_id;

    private CategorySelectAdapter adapter;
    /**
     * The reference and listener are stored together so onDestroyView can detach exactly this
     * listener.
     */
    private DatabaseReference categoriesRef;
    private ValueEventListener categoriesListener;


    public SelectCategory2Fragment() {
        // Required empty public constructor
    }

    /**
     * Supplies an empty arguments bundle, so getArguments is non-null. onClick expects a "key" of
     * "grocery", "marketplace" or "pantry" in it.
     */
    public static SelectCategory2Fragment newInstance() {
        SelectCategory2Fragment fragment = new SelectCategory2Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_select_category, container, false);

        //bind UI
        categoriesRV = rootview.findViewById(R.id.category_layout);

        // Three columns laid out top to bottom, not reversed.
        categoriesRV.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));

        //bind buttons
        Button selectBtn = rootview.findViewById(R.id.select_btn);

        getCategories();


        selectBtn.setOnClickListener(this);

        return rootview;
    }

    private void getCategories(){
        ArrayList<Category> categories = new ArrayList<>();
        // Maps each raw category key to its "image" value; put overwrites the entry for a key on
        // every update.
        HashMap<String, String> images = new HashMap<>();

        // A persistent listener until the view is destroyed: every change under "categories"
        // refills the same lists and replaces the adapter.
        categoriesRef = FirebaseDatabase.getInstance().getReference("categories");
        categoriesListener = categoriesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                categories.clear();
                for (DataSnapshot categorySnapshot : snapshot.getChildren()) {
                    images.put(categorySnapshot.getKey(), String.valueOf(categorySnapshot.child("image").getValue()));

                    // Only the first letter is upper-cased for display, so "fruits" becomes
                    // "Fruits" while the images map keeps "fruits".
                    Category category = new Category(categorySnapshot.getKey().substring(0, 1).toUpperCase()+
                            categorySnapshot.getKey().substring(1));
                    ArrayList<Category> subcategories = new ArrayList<>();
                    for(DataSnapshot subSnapshot : categorySnapshot.child("subcategories").getChildren()) {
                        subcategories.add(new Category(subSnapshot.getKey().substring(0, 1).toUpperCase()+
                                subSnapshot.getKey().substring(1)));
                    }
                    // Subcategory names get the same first-letter capitalisation as categories.
                    category.setSubcategories(subcategories);
                    categories.add(category);
                }
                // A new adapter is made on every update, so selection state kept by the previous
                // adapter does not carry over.
                adapter = new CategorySelectAdapter(getContext(), rootview, categories, images);
                categoriesRV.setAdapter(adapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, database updates would keep rebuilding adapters for a view that no longer
        // exists.
        categoriesRef.removeEventListener(categoriesListener);
    }

    //method to set previous fragment
    public void setPreviousFragment(Fragment theFragment) {
        fragment = theFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_btn:
                // Arguments given to this fragment; "key" and the optional "pantry_id" are read
                // from it below.
                Bundle bundle = getArguments();

                // The adapter is set only once the categories load, so a tap before then does
                // nothing.
                if (adapter == null) break;
                Category category = adapter.getSelectedCategory();
                Category subcategory = adapter.getSubcategory();

                // putSerializable accepts Category, so Category implements Serializable; the
                // receiving fragment reads both values back from this bundle.
                Bundle sendBundle = new Bundle();
                sendBundle.putSerializable("category", category);
                sendBundle.putSerializable("subcategory", subcategory);

                FragmentTransaction fTrans = getFragmentManager().beginTransaction();
                // The four animations are enter, exit, pop-enter and pop-exit, in that order.
                fTrans.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);

                // replace current fragment
                if (bundle.getSerializable("key").equals("grocery")) {
                    Fragment newFragment = new GroceryListAdd2Fragment();
                    newFragment.setArguments(sendBundle);
                    fTrans.replace(R.id.frame_layout, newFragment);
                    fTrans.commit();
                } else if (bundle.getSerializable("key").equals("marketplace")) {
                    Fragment newFragment = new MarketplaceAddItem();
                    newFragment.setArguments(sendBundle);
                    fTrans.replace(R.id.frame_layout, newFragment);
                    fTrans.commit();
                } else if (bundle.getSerializable("key").equals("pantry")) {
                    Fragment newFragment = new MyPantryAddFragment();
                    // "pantry_id" is forwarded only when the caller supplied it.
                    if(bundle.getString("pantry_id") !=null){
                        sendBundle.putString("pantry_id",bundle.getString("pantry_id"));
                    }
                    newFragment.setArguments(sendBundle);
                    fTrans.replace(R.id.frame_layout, newFragment);
                    fTrans.commit();
                }

                break;
        }

    }

}
