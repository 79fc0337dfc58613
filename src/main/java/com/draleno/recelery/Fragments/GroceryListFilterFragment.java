/*
 * Lets the user pick a sort order and categories for the grocery list, then opens
 * GroceryListFragment with those choices. onCreateView binds the three sort rows, hides the
 * activity's navigation view, restores category, subcategory and sort from the arguments, and
 * starts a live listener on the "categories" node. Each data callback rebuilds the Category list,
 * re-marks the restored selections by name and installs a fresh CategoryPickerAdapter, and the
 * done button later reads the selection from it. onDestroyView removes the listener.
 */
package com.draleno.recelery.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Activities.ReorderActivity;
import com.draleno.recelery.Adapters.CategoryPickerAdapter;
import com.draleno.recelery.Models.Category;
import com.draleno.recelery.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GroceryListFilterFragment extends Fragment implements View.OnClickListener {

    private TextView freshnessText, nameText, purchaseText, reorder;
    private ImageView freshnessBtn, nameBtn, purchaseBtn;
    /**
     * -1 means no sort is chosen; onClick maps freshness to 0, name to 1 and last bought to 2.
     */
    private int sortSelected = -1;
    private ConstraintLayout freshnessFilter, nameFilter, purchaseFilter;
    View rootview;
    RecyclerView categoriesRV;
    private CategoryPickerAdapter adapter;
    private DatabaseReference categoryRef;
    private ValueEventListener categoriesListener;
    /**
     * Selections restored from the arguments; they are used only to mark matching entries each
     * time the categories load.
     */
    private ArrayList<Category> activeCategory = null;
    private Category activeSubcategory = null;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_grocery_list_filter, container, false);

        // Setting up the sort filters
        freshnessFilter = rootview.findViewById(R.id.freshnessFilter);
        freshnessText = rootview.findViewById(R.id.fresh);
        freshnessBtn = rootview.findViewById(R.id.freshBtn);
        freshnessFilter.setOnClickListener(this);

        nameFilter = rootview.findViewById(R.id.nameFilter);
        nameText = rootview.findViewById(R.id.name);
        nameBtn = rootview.findViewById(R.id.nameBtn);
        nameFilter.setOnClickListener(this);

        purchaseFilter = rootview.findViewById(R.id.lastBoughtFilter);
        purchaseText = rootview.findViewById(R.id.lastbought);
        purchaseBtn = rootview.findViewById(R.id.lastBoughtBtn);
        purchaseFilter.setOnClickListener(this);

        reorder = rootview.findViewById(R.id.reorder);
        reorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ReorderActivity.class));
            }
        });

        // Hides the activity's bottom navigation view; nothing in this class shows it again.
        getActivity().findViewById(R.id.navigation).setVisibility(View.GONE);

        Bundle bundle = this.getArguments();
        if(bundle != null){
            this.activeCategory = (ArrayList<Category>) bundle.getSerializable("category");
            this.activeSubcategory = (Category) bundle.getSerializable("subcategory");
            // This must come after the three rows are bound, because setSortSelected redraws them
            // through setFilterUI.
            this.setSortSelected((Integer) bundle.getSerializable("sort"));
        }

        categoriesRV = rootview.findViewById(R.id.category_layout);
        // Lays the categories out in a vertical grid of 3 columns.
        categoriesRV.setLayoutManager(new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false));

        Button cancelBtn = rootview.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);

        // Load the categories and set up the done button
        Button doneBtn = rootview.findViewById(R.id.doneBtn);
        // getCategorie also sets categoryRef and categoriesListener, which onDestroyView needs.
        getCategorie();
        doneBtn.setOnClickListener(this);

        return rootview;
    }

    /**
     * Tapping the active sort clears it, and any other value replaces it. With 1 selected, 1 gives
     * -1 and 0 gives 0; a restored -1 leaves -1.
     */
    public void setSortSelected(int newSort) {
        if(sortSelected == newSort) {
            sortSelected = -1;
        }
        else {
            sortSelected = newSort;
        }
        setFilterUI();
    }

    private void getCategorie() {
        categoryRef = FirebaseDatabase.getInstance().getReference("categories");

        // Only categories is cleared on each callback; images keeps earlier entries and overwrites
        // them key by key.
        ArrayList<Category> categories = new ArrayList<>();
        HashMap<String, String> images = new HashMap<>();

        // addValueEventListener keeps listening after the first result, until the view is
        // destroyed. The categories list and images map are created once outside the listener,
        // so each later callback clears and refills the same collections before building a new
        // adapter.
        categoriesListener = categoryRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                categories.clear();

                for (DataSnapshot cat: dataSnapshot.getChildren()) {
                    // String.valueOf turns a missing image value into the text "null".
                    images.put(cat.getKey(), String.valueOf(cat.child("image").getValue()));
                    // The display name is the key with its first letter upper-cased, so "dairy"
                    // becomes "Dairy"; subcategory keys get the same treatment.
                    Category c = new Category(cat.getKey().substring(0, 1).toUpperCase() + cat.getKey().substring(1));
                    ArrayList<Category> subcat=new ArrayList<>();
                    for(DataSnapshot sub: cat.child("subcategories").getChildren()) {
                        Category sc=new Category(sub.getKey().substring(0, 1).toUpperCase() + sub.getKey().substring(1));
                        subcat.add(sc);
                    }
                    c.setSubcategories(subcat);
                    categories.add(c);
                }

                // Marking happens before the adapter is built, so the new adapter receives the
                // selected flags. The marks come only from the arguments and not from picks made
                // in the previous adapter.
                setSelectedCategory(categories);
                setSelectedSubcategory(categories);
                adapter = new CategoryPickerAdapter(getContext(),rootview, categories, images);
                categoriesRV.setAdapter(adapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // categoryRef is set during onCreateView, so it is present by the time the view is
        // destroyed.
        categoryRef.removeEventListener(categoriesListener);
    }

    /**
     * Highlights the chosen row with a green background, white text and a white image, and sets
     * the rest to grey, black and the deselected image; a value outside -1..2 leaves all rows
     * unchanged.
     */
    public void setFilterUI() {
        switch(sortSelected) {
            case -1:
                freshnessFilter.setBackground(getResources().getDrawable(R.drawable.bg_whitegrey_rounded_corner));
                nameFilter.setBackground(getResources().getDrawable(R.drawable.bg_whitegrey_rounded_corner));
                purchaseFilter.setBackground(getResources().getDrawable(R.drawable.bg_whitegrey_rounded_corner));

                freshnessText.setTextColor(getResources().getColor(R.color.black));
                nameText.setTextColor(getResources().getColor(R.color.black));
                purchaseText.setTextColor(getResources().getColor(R.color.black));

                freshnessBtn.setImageResource(R.drawable.button_filter_deselected);
                nameBtn.setImageResource(R.drawable.button_filter_deselected);
                purchaseBtn.setImageResource(R.drawable.button_filter_deselected);
                break;
            case 0:
                freshnessFilter.setBackground(getResources().getDrawable(R.drawable.bg_whitegreen_rounded_corner));
                nameFilter.setBackground(getResources().getDrawable(R.drawable.bg_whitegrey_rounded_corner));
                purchaseFilter.setBackground(getResources().getDrawable(R.drawable.bg_whitegrey_rounded_corner));

                freshnessText.setTextColor(getResources().getColor(R.color.white));
                nameText.setTextColor(getResources().getColor(R.color.black));
                purchaseText.setTextColor(getResources().getColor(R.color.black));

                freshnessBtn.setImageResource(R.drawable.bg_whitewhite_rounded_corner);
                nameBtn.setImageResource(R.drawable.button_filter_deselected);
                purchaseBtn.setImageResource(R.drawable.button_filter_deselected);
                break;
            case 1:
                freshnessFilter.setBackground(getResources().getDrawable(R.drawable.bg_whitegrey_rounded_corner));
                nameFilter.setBackground(getResources().getDrawable(R.drawable.bg_whitegreen_rounded_corner));
                purchaseFilter.setBackground(getResources().getDrawable(R.drawable.bg_whitegrey_rounded_corner));

                freshnessText.setTextColor(getResources().getColor(R.color.black));
                nameText.setTextColor(getResources().getColor(R.color.white));
                purchaseText.setTextColor(getResources().getColor(R.color.black));

                freshnessBtn.setImageResource(R.drawable.button_filter_deselected);
                nameBtn.setImageResource(R.drawable.bg_whitewhite_rounded_corner);
                purchaseBtn.setImageResource(R.drawable.button_filter_deselected);
                break;
            case 2:
                freshnessFilter.setBackground(getResources().getDrawable(R.drawable.bg_whitegrey_rounded_corner));
                nameFilter.setBackground(getResources().getDrawable(R.drawable.bg_whitegrey_rounded_corner));
                purchaseFilter.setBackground(getResources().getDrawable(R.drawable.bg_whitegreen_rounded_corner));

                freshnessText.setTextColor(getResources().getColor(R.color.black));
                nameText.setTextColor(getResources().getColor(R.color.black));
                purchaseText.setTextColor(getResources().getColor(R.color.white));

                freshnessBtn.setImageResource(R.drawable.button_filter_deselected);
                nameBtn.setImageResource(R.drawable.button_filter_deselected);
                purchaseBtn.setImageResource(R.drawable.bg_whitewhite_rounded_corner);
                break;
        }
    }

    private void setSelectedCategory(ArrayList<Category> categories){
        if(activeCategory != null){
            // Matches by display name, so every loaded category sharing a name with a restored one
            // is marked.
            for(Category c : categories){
                for(Category c1 : activeCategory){
                    if(c.getName().equals(c1.getName())){
                        c.setSelected();
                    }
                }
            }
        }
    }

    private void setSelectedSubcategory(ArrayList<Category> categories){
        if(activeSubcategory != null){
            for(Category cat : categories){
                // Every subcategory with the restored name is marked, under whichever category it
                // appears.
                for(Category subcat :cat.getSubcategories()){
                    if(subcat.getName().equals(activeSubcategory.getName())){
                        subcat.setSelected();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.freshnessFilter:
                setSortSelected(0);
                break;
            case R.id.nameFilter:
                setSortSelected(1);
                break;
            case R.id.lastBoughtFilter:
                setSortSelected(2);
                break;
            case R.id.doneBtn: {
                // The adapter exists only after the first data callback; until then a tap on done
                // does nothing.
                if(adapter != null){
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // The animations are set before replace() so that they apply to it.
                    ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                    Fragment fragment = new GroceryListFragment();
                    ArrayList<Category> cat = adapter.getSelectedCategory();
                    Category sub = adapter.getSubcategory();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("category", cat);
                    bundle.putSerializable("subcategory", sub);
                    // Passes the current sort, which is -1 when none is chosen.
                    bundle.putInt("sort", sortSelected);
                    fragment.setArguments(bundle);
                    ft.replace(R.id.frame_layout, fragment);
                    ft.commit();
                    AppsFlyerLib.getInstance().logEvent(getActivity(),"Grocery_filter_select", null);
                }
            }
            break;
            case R.id.cancelBtn: {
                    // Cancel opens the list with no arguments, so no category, subcategory or sort
                    // is handed over.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                    Fragment fragment = new GroceryListFragment();
                    ft.replace(R.id.frame_layout, fragment);
                    ft.commit();
            }
            break;
        }
    }
}
