package com.draleno.recelery.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Models.Category;
import com.draleno.recelery.R;

import java.util.ArrayList;

public class SubcategoryPickerAdapter extends RecyclerView.Adapter<SubcategoryPickerAdapter.SubcategoryPickerViewHolder> {
    private Context context;
    private ArrayList<Category> subcategories;

    public SubcategoryPickerAdapter(Context context, ArrayList<Category> subcategories) {
        this.context = context;
        // The list is kept by reference, so selection changes made by clicks are written onto the
        // caller's Category objects.
        this.subcategories = subcategories;
    }

    // Update the data set
    void updateSubcategories(ArrayList<Category> subcategories) {
        this.subcategories = subcategories;
    }

    @NonNull
    @Override
    public SubcategoryPickerAdapter.SubcategoryPickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.card_subcategory_selection, parent, false);
        return new SubcategoryPickerViewHolder(view);
    }

    // RecyclerAdapter calls this method to render the data
    @Override
    public void onBindViewHolder(@NonNull SubcategoryPickerAdapter.SubcategoryPickerViewHolder holder, int position) {
        holder.bind(position);
    }

    // RecyclerAdapter calls this method to get the size of the data source
    @Override
    public int getItemCount() {
        return subcategories.size();
    }

    /**
     * Search for and return the selected subcategory
     * @return selected subcategory
     */
    public Category getSelectedSubcategory() {
        // Returns the first selected entry, or null when nothing is selected or the list is empty.
        for (Category subcategory: subcategories) {
            if (subcategory.getIsSelected()) {
                return subcategory;
            }
        }
        return null;
    }

    // This class defines each ViewHolder
    class SubcategoryPickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Category subcategory;
        private Button subcategoryButton;

        SubcategoryPickerViewHolder(View itemView) {
            super(itemView);
            subcategoryButton = itemView.findViewById(R.id.subcategory_button);
            subcategoryButton.setOnClickListener(this);
        }

        /**
         * Bind data to the view(s), including changing its color if it is selected
         * @param position position of the element in the recycler view
         */
        void bind(int position) {
            subcategory = subcategories.get(position);

            // Both branches set tint and text color because holders are reused; setting only one
            // state would leave a recycled button showing the previous row's colors.
            if (subcategory.getIsSelected()) {
                subcategoryButton.setBackgroundTintList(context.getResources().getColorStateList(R.color.colorPrimary));
                subcategoryButton.setTextColor(context.getResources().getColor(R.color.white));
            }
            else {
                subcategoryButton.setBackgroundTintList(context.getResources().getColorStateList(R.color.unselected2));
                subcategoryButton.setTextColor(context.getResources().getColor(R.color.black));
            }

            subcategoryButton.setText(subcategory.getName());
        }

        /**
         * Mark the selected subcategory as selected
         * @param view The view that is clicked
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.subcategory_button:
                    // Toggle selection
                    if (subcategory.getIsSelected()) {
                        subcategory.setNotSelected();
                    } else {
                        subcategory.setSelected();
                    }

                    // Make sure that other subcategories are not selected
                    Category otherSubcategory;
                    // Clear every other entry so at most one subcategory stays selected; this
                    // relies on Category.equals telling the clicked entry apart from the rest.
                    for (int i = 0; i < subcategories.size(); i++) {
                        otherSubcategory = subcategories.get(i);
                        if (!subcategory.equals(otherSubcategory)) {
                            otherSubcategory.setNotSelected();
                        }
                    }
                    // Every row is rebound, not just the clicked one, because clearing the others
                    // may change any row's colors.
                    notifyDataSetChanged();
                    break;
            }
        }
    }
}
