/*
 * Single-select variant of the category grid, using the same layout, image lookup and subcategory
 * wiring. A tap toggles the tapped category and then clears every category not equal to it, so at
 * most one stays selected. Binding a selected row fills the shared subcategory list and the
 * heading with that category's data. Unlike the multi-select picker, deselecting here leaves the
 * subcategory list and the heading as they were. getSelectedCategory returns the single choice, or
 * null.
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

public class CategorySelectAdapter extends RecyclerView.Adapter<CategorySelectAdapter.CategoryPickerViewHolder> {

    /*
     * This is the adapter for selecting a single category. Tracks which category is selected
     * */

    private ArrayList<Category> categories;
    private Context context;
    private RecyclerView subcategories;
    /**
     * Holds the subcategories of the selected category and is shared by every row.
     */
    private SubcategoryPickerAdapter adapter;
    private TextView categoryName;
    private HashMap<String, String> imageMap;
    /**
     * Never reassigned in this class, so unselected rows always use darkGrey2.
     */
    private boolean lightMode = false;

    public CategorySelectAdapter(Context context, View view, ArrayList<Category> categories, HashMap imageMap) {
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
            // Captured once so the bold and normal styles are both applied to the same base
            // typeface.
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
                // Setting the adapter again redraws the subcategory list with the contents just
                // pushed.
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
            if (view.getId() == R.id.category_pic || view.getId() == R.id.category_name) {
                if (category.getIsSelected()) {
                    category.setNotSelected();
                }
                else {
                    category.setSelected();
                }
                // Clears every category that is not equal to the tapped one. For example, with A
                // selected, tapping B selects B and clears A, and tapping B again leaves nothing
                // selected.
                for (int i = 0; i < categories.size(); i++) {
                    Category otherCat = categories.get(i);
                    if(!category.equals(otherCat)) {
                        otherCat.setNotSelected();
                    }
                }
                // The subcategory list and every category row are refreshed so the new single
                // selection is drawn.
                adapter.notifyDataSetChanged();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public CategorySelectAdapter.CategoryPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_category_selection, parent, false);
        return new CategorySelectAdapter.CategoryPickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategorySelectAdapter.CategoryPickerViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Returns the first selected category in list order, or null when none is selected.
     */
    public Category getSelectedCategory() {
        for (Category category : categories) {
            if (category.getIsSelected()) {
                return category;
            }
        }
        return null;
    }

    /**
     * Returns the choice made in the shared subcategory adapter.
     */
    public Category getSubcategory() {
        return adapter.getSelectedSubcategory();
    }
}
