/*
 * Shows the children of the "categories" database node in a three-column grid and sends the chosen
 * category, subcategory and "owner_id" to the add screen chosen by the "key" argument. When key is
 * "marketplace" and the host activity is RCActivity, an alternate layout with a back button is
 * used. getCategories keeps a listener on "categories" until onDestroyView removes it, rebuilding
 * the lists and adapter on each change. onClick reads the selection from the current adapter, logs
 * an AppsFlyer event for the branch taken and replaces frame_layout with GroceryListAddFragment,
 * MarketplaceAddItem or MyPantryAddFragment.
 */
package com.draleno.recelery.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Adapters.CategorySelectAdapter;
import com.draleno.recelery.Models.Category;
import com.draleno.recelery.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectCategoryFragment extends Fragment implements View.OnClickListener {
    View rootview;
    RecyclerView categoriesRV;
    private Fragment fragment;
    /**
     * Set only in the alternate RCActivity marketplace layout.
     */
    ImageView ivBack;


    private CategorySelectAdapter adapter;
    /**
     * Kept so onDestroyView can detach the same listener.
     */
    private ValueEventListener categoriesListener;

    public SelectCategoryFragment() {
        // Required empty public constructor
    }

    public static SelectCategoryFragment newInstance() {
        SelectCategoryFragment fragment = new SelectCategoryFragment();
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

        // Arguments may be null when the fragment is built directly; newInstance always supplies a
        // bundle.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getSerializable("key").equals("marketplace")) {
                // The host is identified by comparing its fully qualified class name as a string.
                if (getActivity().getClass().getName().equals("com.draleno.recelery.Activities.RCActivity")) {
                    // Replaces the view inflated above, so fragment_select_category3 must also
                    // contain category_layout and select_btn, which are looked up afterwards.
                    rootview = inflater.inflate(R.layout.fragment_select_category3, container, false);
                    ivBack = rootview.findViewById(R.id.tv_back_edit);
                    // The back button passes the incoming arguments unchanged to the add screen.
                    // Because this branch is reached only when "key" is "marketplace", it leads
                    // back to MarketplaceAddItem unless the bundle has been changed since.
                    ivBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentTransaction fTrans = getFragmentManager().beginTransaction();
                            fTrans.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);

                            // replace current fragment
                            if (bundle.getSerializable("key").equals("grocery")){
                                Fragment newFragment = new GroceryListAddFragment();
                                newFragment.setArguments(bundle);
                                fTrans.replace(R.id.frame_layout, newFragment);
                                fTrans.commit();
                            }
                            else if (bundle.getSerializable("key").equals("marketplace")) {
                                Fragment newFragment = new MarketplaceAddItem();
                                newFragment.setArguments(bundle);
                                fTrans.replace(R.id.frame_layout, newFragment);
                                fTrans.commit();
                            }
                            else if (bundle.getSerializable("key").equals("pantry")) {
                                Fragment newFragment = new MyPantryAddFragment();
                                if(bundle.getString("pantry_id") !=null){
                                    bundle.putString("pantry_id",bundle.getString("pantry_id"));
                                }
                                newFragment.setArguments(bundle);
                                fTrans.replace(R.id.frame_layout, newFragment);
                                fTrans.commit();
                            }
                            
                        }
                    });
                }
            }


        }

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
        // Maps each raw category key to its "image" value.
        HashMap<String, String> images = new HashMap<>();

        // Stays attached until the view goes away; a later change rebuilds the lists and replaces
        // the adapter each time.
        categoriesListener = FirebaseDatabase.getInstance().getReference("categories").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                categories.clear();
                // Both collections are cleared, so a category removed from the database also drops
                // out of the images map on the next update.
                images.clear();
                for (DataSnapshot categorySnapshot : snapshot.getChildren()) {
                    images.put(categorySnapshot.getKey(), String.valueOf(categorySnapshot.child("image").getValue()));

                    // Only the first letter is upper-cased for display, so "dairy" becomes "Dairy"
                    // while images keeps the raw key "dairy".
                    Category category = new Category(categorySnapshot.getKey().substring(0, 1).toUpperCase()+
                            categorySnapshot.getKey().substring(1));
                    ArrayList<Category> subcategories = new ArrayList<>();
                    for(DataSnapshot subSnapshot : categorySnapshot.child("subcategories").getChildren()) {
                        subcategories.add(new Category(subSnapshot.getKey().substring(0, 1).toUpperCase()+
                                subSnapshot.getKey().substring(1)));
                    }
                    category.setSubcategories(subcategories);
                    categories.add(category);
                }
                // A new adapter on every update discards any selection kept by the previous one.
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
        // Detaches the listener stored by getCategories from the "categories" path, so later
        // updates no longer touch this view.
        FirebaseDatabase.getInstance().getReference("categories").removeEventListener(categoriesListener);
    }

    //method to set previous fragment
    public void setPreviousFragment(Fragment theFragment) {
        fragment = theFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_btn:
                // The categories have not loaded yet.
                if (adapter == null) break;
                // Arguments are read only after the adapter check, so a tap before loading touches
                // nothing.
                Bundle bundle = getArguments();

                Category category = adapter.getSelectedCategory();
                Category subcategory = adapter.getSubcategory();

                Bundle sendBundle = new Bundle();
                // "owner_id" is copied across even when absent; getString then yields null and
                // that null is stored.
                sendBundle.putString("owner_id", bundle.getString("owner_id"));
                sendBundle.putSerializable("category", category);
                sendBundle.putSerializable("subcategory", subcategory);

                FragmentTransaction fTrans = getFragmentManager().beginTransaction();
                fTrans.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);

                // replace current fragment
                if (bundle.getSerializable("key").equals("grocery")) {
                    // Each branch logs its own AppsFlyer event name with no extra values, before
                    // the screen is replaced.
                    AppsFlyerLib.getInstance().logEvent(getActivity(), "Grocery_plus_category_select", null);

                    Fragment newFragment = new GroceryListAddFragment();
                    newFragment.setArguments(sendBundle);
                    fTrans.replace(R.id.frame_layout, newFragment);
                    fTrans.commit();
                } else if (bundle.getSerializable("key").equals("marketplace")) {
                    AppsFlyerLib.getInstance().logEvent(getActivity(), "Marketplace_plus_category_select", null);

                    Fragment newFragment = new MarketplaceAddItem();
                    newFragment.setArguments(sendBundle);
                    fTrans.replace(R.id.frame_layout, newFragment);
                    fTrans.commit();
                } else if (bundle.getSerializable("key").equals("pantry")) {
                    // The pantry branch logs an event ending in "done", not "select".
                    AppsFlyerLib.getInstance().logEvent(getActivity(), "Pantry_plus_category_done", null);

                    Fragment newFragment = new MyPantryAddFragment();
                    // "pantry_id" is forwarded only when the caller supplied it.
                    if(bundle.getString("pantry_id") !=null){
                        sendBundle.putString("pantry_id",bundle.getString("pantry_id"));
                    }
                    newFragment.setArguments(sendBundle);
                    fTrans.replace(R.id.frame_layout, newFragment);
                    fTrans.commit();
                }

                // A "key" matching none of the three branches leaves the transaction uncommitted,
                // so the screen stays as it is.
                break;
        }

    }

}
