/*
 * Shows a three-column grid of categories read from the Firebase "categories" node, lets the user
 * pick a category and a subcategory, and hands the pick back to the screen that opened this one.
 * The "key" argument, which is "grocery", "marketplace" or "pantry", decides which add screen
 * replaces this fragment, both on select and on back. getCategories, called from onCreateView,
 * registers a value listener that builds Category objects with capitalised names and a
 * key-to-image map, then installs a new adapter. onDestroyView removes that listener. On select,
 * the adapter's category and subcategory go into a fresh bundle with owner_id, plus pantry_id for
 * the pantry route; back passes the original arguments on unchanged.
 */
package com.draleno.recelery.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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

public class SelectCategoryPantry3Fragment extends Fragment implements View.OnClickListener {

    RecyclerView categoriesRV;
    private CategorySelectAdapter adapter;
    /**
     * Set in getCategories, which onCreateView calls, and used in onDestroyView to remove
     * categoriesListener.
     */
    private DatabaseReference mReference;
    private ValueEventListener categoriesListener;
    private Fragment fragment;
    private String pantry_id;
    ImageView ivBack;
    /**
     * Kept as a field so the adapter, built later inside the data callback, can be given the
     * inflated layout.
     */
    View rootview;

    /**
     * Gives the fragment an empty Bundle so getArguments is not null; the "key", "owner_id" and
     * optional "pantry_id" values read later must be put into it before the fragment is shown.
     */
    public static SelectCategoryPantry3Fragment newInstance() {
        SelectCategoryPantry3Fragment fragment = new SelectCategoryPantry3Fragment();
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
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_select_category3, container, false);
        categoriesRV = rootview.findViewById(R.id.category_layout);
        // Span count 3, vertical, not reversed, so categories fill rows of three from the top.
        categoriesRV.setLayoutManager(new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false));

        Button btnSelect = rootview.findViewById(R.id.select_btn);
        ivBack = rootview.findViewById(R.id.tv_back_edit);
        // Loading starts here, so the grid stays empty until the first data callback arrives.
        getCategories();


        btnSelect.setOnClickListener(this);


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back hands this same incoming bundle to the previous screen, so it gets back
                // exactly what it passed in, with no category chosen.
                Bundle arg = getArguments();
                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();

                transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);


                // A "key" other than the three strings matched here commits no transaction and
                // leaves this fragment on screen.
                if (arg.getSerializable("key").equals("grocery")) {
                    Fragment fragment = new GroceryListAddFragment();

                    fragment.setArguments(arg);
                    transaction.replace(R.id.frame_layout, fragment);
                    transaction.commit();
                } else if (arg.getSerializable("key").equals("marketplace")) {
                    Fragment fragment = new MarketplaceAddItem();

                    fragment.setArguments(arg);
                    transaction.replace(R.id.frame_layout, fragment);
                    transaction.commit();
                } else if (arg.getSerializable("key").equals("pantry")) {
                    Fragment fragment = new EditMyPantryAddFragment();
                    if (arg.getString("pantry_id") != null) {
                        arg.putString("pantry_id", arg.getString("pantry_id"));
                    }
                    fragment.setArguments(arg);
                    transaction.replace(R.id.frame_layout, fragment);
                    transaction.commit();
                }
            }
        });

        return rootview;
    }

    private void getCategories() {
        ArrayList<Category> categories = new ArrayList<>();

        mReference = FirebaseDatabase.getInstance().getReference("categories");

        // Maps each raw category key, as stored, to its "image" child; String.valueOf turns a
        // missing image into the text "null".
        final HashMap<String, String> images = new HashMap<>();

        // This listener stays registered until the view is destroyed, so every later change under
        // "categories" rebuilds the list and the adapter, and any current selection is lost.
        categoriesListener = mReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each callback carries the whole node, so the list is rebuilt from scratch rather
                // than appended to.
                categories.clear();

                for(DataSnapshot postSnap : dataSnapshot.getChildren()){
                    String key = postSnap.getKey();
                    images.put(key, String.valueOf(postSnap.child("image").getValue()));
                    // Only the first character is upper-cased for display, so a key "dairy"
                    // becomes "Dairy" while the images map keeps "dairy".
                    Category category = new Category(key.substring(0, 1).toUpperCase() + key.substring(1));
                    ArrayList<Category> subcats = new ArrayList<>();
                    // Subcategories come from the keys under "subcategories"; their values are
                    // ignored, and a category without that child gets an empty list.
                    for (DataSnapshot postSnap2 : postSnap.child("subcategories").getChildren()) {
                        key = postSnap2.getKey();
                        subcats.add(new Category(key.substring(0, 1).toUpperCase() + key.substring(1)));
                    }
                    category.setSubcategories(subcats);
                    categories.add(category);
                }
                // onClick reads this field, so a select tap always uses the adapter from the
                // latest callback.
                adapter = new CategorySelectAdapter(getContext(), rootview, categories, images);
                categoriesRV.setAdapter(adapter);

            }
            @Override public void onCancelled(DatabaseError error)
            {
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further callbacks from touching categoriesRV and rootview once the view is gone.
        mReference.removeEventListener(categoriesListener);
    }

    public void setPreviousFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only select_btn is routed here; the back image has its own listener.
        switch (v.getId()) {
            case R.id.select_btn:
                Bundle arg = getArguments();
                // The adapter only exists after the first data callback, so a tap before the
                // categories load does nothing.
                if (adapter == null) break;
                // Both values are stored with putSerializable, so Category has to be Serializable.
                Category category = adapter.getSelectedCategory();
                Category subcategory = adapter.getSubcategory();

                // A fresh bundle, so of the incoming arguments only owner_id, and pantry_id for
                // the pantry route, reach the next screen; "key" is not passed on.
                Bundle result = new Bundle();
                result.putSerializable("category", category);
                result.putSerializable("subcategory", subcategory);
                result.putString("owner_id", arg.getString("owner_id"));


                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();

                transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);


                // Same routing as the back handler, but each target gets the result bundle instead
                // of the incoming arguments.
                if (arg.getSerializable("key").equals("grocery")) {
                    Fragment fragment = new GroceryListAddFragment();

                    fragment.setArguments(result);
                    transaction.replace(R.id.frame_layout, fragment);
                    transaction.commit();
                } else if (arg.getSerializable("key").equals("marketplace")) {
                    Fragment fragment = new MarketplaceAddItem();

                    fragment.setArguments(result);
                    transaction.replace(R.id.frame_layout, fragment);
                    transaction.commit();
                } else if (arg.getSerializable("key").equals("pantry")) {
                    Fragment fragment = new EditMyPantryAddFragment();
                    // pantry_id is copied only when present, and only on the pantry route.
                    if (arg.getString("pantry_id") != null) {
                        result.putString("pantry_id", arg.getString("pantry_id"));
                    }
                    fragment.setArguments(result);
                    transaction.replace(R.id.frame_layout, fragment);
                    transaction.commit();
                }


                break;
        }
    }
}
