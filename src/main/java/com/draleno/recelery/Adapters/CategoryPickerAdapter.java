/*
 * Multi-select grid of categories that also drives a subcategory list and a heading found in the
 * host view given to the constructor. Selection state is stored on the Category objects
 * themselves. A tap toggles one category and then rebinds every row. During binding, each selected
 * category pushes its subcategories into the single shared SubcategoryPickerAdapter and writes its
 * name into the heading, so when several are selected the last one bound is shown.
 * getSelectedCategory collects every selected category in list order.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Models.Category;
import com.draleno.recelery.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryPickerAdapter extends RecyclerView.Adapter<CategoryPickerAdapter.CategoryPickerViewHolder> {

    /*
    * This is the adapter for the category picker. Keeps track of which categories are selected
    * */

    private ArrayList<Category> categories;
    private Context context;
    private RecyclerView subcategories;
    /**
     * One subcategory adapter for the whole grid; each bind of a selected row replaces its
     * contents.
     */
    private SubcategoryPickerAdapter adapter;
    private TextView categoryName;
    /**
     * Maps a category name to the image source Picasso loads for that row.
     */
    private HashMap<String, String> imageMap;
    /**
     * Private and never reassigned in this class, so unselected rows always get the darkGrey2
     * tint.
     */
    private boolean lightMode = false;

    public CategoryPickerAdapter(Context context, View view, ArrayList<Category> categories, HashMap imageMap) {
        this.context = context;
        this.categories = categories;
        subcategories = view.findViewById(R.id.subcategory_layout);
        subcategories.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SubcategoryPickerAdapter(context, new ArrayList<>());
        subcategories.setAdapter(adapter);
        categoryName = view.findViewById(R.id.category_name_text);
        this.imageMap = imageMap;
    }

    class CategoryPickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageButton pic;
        private TextView name;
        private Typeface typeface;
        public Category category;

        CategoryPickerViewHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.category_pic);
            name = itemView.findViewById(R.id.category_name);
            name.setSelected(true);
            // Saved once so bind switches between bold and normal from the same base typeface.
            typeface = name.getTypeface();
            pic.setOnClickListener(this);
            name.setOnClickListener(this);
        }

        void bind(int listIndex) {
            category = categories.get(listIndex);
            Picasso.get().load(imageMap.get(category.getName())).into(pic);
            name.setText(category.getName());
            if (category.getIsSelected()) {
                adapter.updateSubcategories(category.getSubcategories());
                // Setting the adapter again makes the subcategory list redraw with the new
                // contents.
                subcategories.setAdapter(adapter);
                pic.setBackgroundTintList(context.getResources().getColorStateList(R.color.poultry));
                categoryName.setText(category.getName());
                name.setTypeface(typeface, Typeface.BOLD);
            } else {
                if (lightMode) {
                    pic.setBackgroundTintList(context.getResources().getColorStateList(R.color.lightGrey2));
                }
                else {
                    pic.setBackgroundTintList(context.getResources().getColorStateList(R.color.darkGrey2));
                }
                name.setTypeface(typeface, Typeface.NORMAL);
            }
        }

        @Override
        public void onClick(View view) {
            // The picture and the label share this listener, so a tap on either one toggles the
            // category.
            if (view.getId() == R.id.category_pic || view.getId() == R.id.category_name) {
                if (category.getIsSelected()) {
                    category.setNotSelected();
                    // The shown subcategories and heading may be this category's; a category still
                    // selected sets its own again when its row is bound.
                    adapter.updateSubcategories(new ArrayList<>());
                    categoryName.setText("");
                }
                else {
                    category.setSelected();
                }
                // Both adapters are notified: the subcategory list refreshes, and every category
                // row rebinds so any selected row can push its subcategories and heading again.
                adapter.notifyDataSetChanged();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public CategoryPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_category_selection, parent, false);
        return new CategoryPickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryPickerViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Returns a new list, empty when nothing is selected, in the order of the categories.
     */
    public ArrayList<Category> getSelectedCategory() {
        ArrayList<Category> selected = new ArrayList<>();
        for (Category category : categories) {
            if (category.getIsSelected()) {
                selected.add(category);
            }
        }
        return selected;
    }

    /**
     * Delegates to the subcategory adapter, which holds the current subcategory choice.
     */
    public Category getSubcategory() {
        return adapter.getSelectedSubcategory();
    }
}
