/*
 * Screen for choosing a pantry sort order and category or subcategory filters, which it passes on
 * to MyPantryFragment. onCreateView wires the three sort rows and restores earlier choices from
 * the arguments "category", "subcategory" and "sort". It then starts a live listener on
 * "categories"; each result is marked with the restored choices and shown in a three-column grid
 * through CategoryPickerAdapter. Done reads the adapter's picks and sends them, with sortSelected,
 * in a new bundle to a fresh MyPantryFragment; Cancel opens one with no arguments. The listener
 * stays attached from onCreateView until onDestroyView removes it.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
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

public class FilterFragment extends Fragment implements View.OnClickListener {

    RecyclerView categoriesRV;
    private ConstraintLayout freshnessFilter;
    private ConstraintLayout nameFilter;
    private ConstraintLayout purchaseFilter;
    private TextView freshnessText;
    private ImageView freshnessBtn;
    private TextView nameText;
    private ImageView nameBtn;
    private TextView purchaseText;
    private ImageView purchaseBtn;
    private TextView reorder;

    /**
     * Current sort choice: -1 means none, and 0, 1 and 2 mean the freshness, name and last-bought
     * rows, matching onClick and setFilterUI.
     */
    private int sortSelected = -1;
    /**
     * Categories restored from the arguments, matched by name against fetched data; stays null
     * when the fragment has no arguments.
     */
    private ArrayList<Category> activeCategory = null;
    private Category activeSubcategory = null;
    View rootview;
    /**
     * Stays null until the first categories snapshot arrives; Done does nothing while it is null.
     */
    private CategoryPickerAdapter adapter;
    /**
     * Reference and listener are kept so that onDestroyView can detach exactly the listener added
     * in getCategorie.
     */
    private DatabaseReference reference;
    private ValueEventListener categoriesListener;

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview=inflater.inflate(R.layout.fragment_filter, container, false);

        freshnessFilter=rootview.findViewById(R.id.freshnessFilter);
        freshnessText=rootview.findViewById(R.id.fresh);
        freshnessBtn=rootview.findViewById(R.id.freshBtn);
        freshnessFilter.setOnClickListener(this);

        nameFilter=rootview.findViewById(R.id.nameFilter);
        nameText=rootview.findViewById(R.id.name);
        nameBtn=rootview.findViewById(R.id.nameBtn);
        nameFilter.setOnClickListener(this);

        purchaseFilter=rootview.findViewById(R.id.lastBoughtFilter);
        purchaseText=rootview.findViewById(R.id.lastbought);
        purchaseBtn=rootview.findViewById(R.id.lastBoughtBtn);
        purchaseFilter.setOnClickListener(this);

        reorder=rootview.findViewById(R.id.reorder);
        reorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(getActivity(), ReorderActivity.class);
                startActivity(intent);
            }
        });


        // Hides the view with id navigation in the host activity.
        getActivity().findViewById(R.id.navigation).setVisibility(View.GONE);

        Bundle bundleData = getArguments();
        if (bundleData != null) {
            // Unchecked cast; these values are written by the Done branch of onClick in the form
            // read here.
            activeCategory = (ArrayList<Category>) bundleData.getSerializable("category");
            activeSubcategory = (Category) bundleData.getSerializable("subcategory");
            // Must run after the sort views are found above, because setSortSelected redraws them.
            // The Integer is unboxed, so "sort" must be present whenever arguments exist.
            // sortSelected starts at -1, so a stored 2 selects row 2, while a stored -1 toggles -1
            // to -1 and leaves all rows off.
            setSortSelected((Integer) bundleData.getSerializable("sort"));
        }

        categoriesRV=rootview.findViewById(R.id.category_layout);
        // Three columns, scrolling vertically, not reversed.
        categoriesRV.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));

        Button cancel = rootview.findViewById(R.id.cancelBtn);
        cancel.setOnClickListener(this);

        Button done = rootview.findViewById(R.id.doneBtn);
        getCategorie();
        done.setOnClickListener(this);

        return rootview;

    }

    /**
     * Toggles the choice: if name (1) is selected and name is tapped again, 1 equals 1, so it
     * becomes -1 and every row turns grey. Tapping freshness instead sets 0. The UI is redrawn in
     * both cases.
     */
    public void setSortSelected(int sortSelected) {
        if (this.sortSelected == sortSelected) {
            this.sortSelected = -1;
        } else {
            this.sortSelected = sortSelected;
        }
        setFilterUI();
    }

    /**
     * Listens on "categories" until the view is destroyed. Every change rebuilds the list from
     * scratch and replaces the adapter.
     */
    private void getCategorie() {
        // These collections are created once per call and reused by every later data change, which
        // clears the list before refilling it.
        ArrayList<Category> categories = new ArrayList<>();
        // Maps each raw, uncapitalised category key to its "image" child as text; String.valueOf
        // makes a missing image the string "null".
        HashMap<String, String> images = new HashMap<>();

        reference = FirebaseDatabase.getInstance().getReference("categories");

        categoriesListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange( @NonNull DataSnapshot snapshot) {
                // The list is shared across callbacks, so it is emptied before each rebuild to
                // avoid duplicates.
                categories.clear();
                for (DataSnapshot categorySnapshot : snapshot.getChildren()) {
                    images.put(categorySnapshot.getKey(), String.valueOf(categorySnapshot.child("image").getValue()));
                    // Display name is the key with its first letter upper-cased, for example
                    // "fruits" becomes "Fruits"; selection matching later compares these
                    // capitalised names.
                    Category category = new Category(categorySnapshot.getKey().substring(0, 1).toUpperCase() + categorySnapshot.getKey().substring(1));
                    ArrayList<Category> subcategories = new ArrayList<>();
                    // Subcategories are the keys under the category's "subcategories" child,
                    // capitalised the same way.
                    for (DataSnapshot subcategorySnapshot : categorySnapshot.child("subcategories").getChildren()) {
                        Category subcategory = new Category(subcategorySnapshot.getKey().substring(0, 1).toUpperCase() + subcategorySnapshot.getKey().substring(1));
                        subcategories.add(subcategory);
                    }
                    category.setSubcategories(subcategories);
                    categories.add(category);
                }

                // Restored selections are applied before the adapter is built, so the new adapter
                // starts with them marked.
                setSelectedCategory(categories);
                setSelectedSubcategory(categories);

                // A new adapter replaces the old one on every data change, built on the same list
                // and image map.
                adapter = new CategoryPickerAdapter(getContext(), rootview, categories, images);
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
        // Detaches the listener so later database changes no longer touch this fragment's
        // destroyed views; reference is set in getCategorie during onCreateView.
        reference.removeEventListener(categoriesListener);
    }

    /**
     * Draws the selected row with a green background, white text and the white button image, and
     * the other rows grey, black and deselected. -1 draws all three as deselected, and any other
     * value leaves the views unchanged.
     */
    public void setFilterUI() {
        switch (sortSelected) {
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
            default:
                break;
        }
    }

    /**
     * Marks each fetched category whose name equals the name of any restored category; with no
     * restored list nothing is marked.
     */
    private void setSelectedCategory(ArrayList<Category> categories) {
        if (activeCategory != null) {
            for (Category category : categories) {
                for (Category selectedCategory : activeCategory) {
                    if (category.getName().equals(selectedCategory.getName())) {
                        category.setSelected();
                    }
                }
            }
        }
    }

    /**
     * Searches every category's subcategories, so a name shared by two categories marks both
     * entries.
     */
    private void setSelectedSubcategory(ArrayList<Category> categories) {
        if (activeSubcategory != null) {
            for (Category category : categories) {
                for (Category subcategory : category.getSubcategories()) {
                    if (subcategory.getName().equals(activeSubcategory.getName())) {
                        subcategory.setSelected();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.freshnessFilter :
                setSortSelected(0);
                break;
            case R.id.nameFilter:
                setSortSelected(1);
                break;
            case R.id.lastBoughtFilter:
                setSortSelected(2);
                break;
            case R.id.cancelBtn:
                FragmentManager fm2 = getFragmentManager();
                FragmentTransaction ft2 = fm2.beginTransaction();
                ft2.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                // Returns to a MyPantryFragment with no arguments, so no filter choices are passed
                // back.
                ft2.replace(R.id.frame_layout, new MyPantryFragment());
                ft2.commit();
                break;
            case R.id.doneBtn:
                // Before the first snapshot there is no adapter to read picks from, so Done is
                // ignored.
                if (adapter != null) {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                    Fragment frag = new MyPantryFragment();
                    ArrayList<Category> selectedCategory = adapter.getSelectedCategory();
                    Category subcategory = adapter.getSubcategory();

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("category", selectedCategory);
                    bundle.putSerializable("subcategory", subcategory);
                    // Stored as an int; onCreateView reads it back through getSerializable as an
                    // Integer.
                    bundle.putInt("sort", sortSelected);

                    frag.setArguments(bundle);
                    ft.replace(R.id.frame_layout, frag);
                    ft.commit();
                    // Records an analytics event with no extra values once the transaction is
                    // committed.
                    AppsFlyerLib.getInstance().logEvent(getActivity(),"Pantry_filter_select", null);
                }
                break;
        }
    }
}
