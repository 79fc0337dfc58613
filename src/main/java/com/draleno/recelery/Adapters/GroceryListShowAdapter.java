/*
 * Shows the signed-in user's grocery items as cards with tag chips and lets a search narrow them.
 * A tap moves the item into the pantry of the user held in ShareGroceryAdapter.selectedId.
 * fetchFoods reads the grocery_items node once and refills foods with entries whose ownerId
 * matches the current uid. The filter, removeItem and clear all edit that same foods list in
 * place, while foodsFull holds the unfiltered copy during a search. Every holder hooks into the
 * action sheet overlay found inside the parent view given to the constructor, so that view must
 * contain it.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Fragments.ShareGroceryFragment;
import com.draleno.recelery.Functionality.ActionSheet;
import com.draleno.recelery.Functionality.RCProgressBar;
import com.draleno.recelery.Models.Action;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.InfoTag;
import com.draleno.recelery.R;
import com.draleno.recelery.Tasks.ClickOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroceryListShowAdapter extends RecyclerView.Adapter<GroceryListShowAdapter.GroceryListViewHolder> implements Filterable {
    /**
     * Stored by reference, so the filter, removeItem, clear and fetchFoods also change the list
     * the caller passed in.
     */
    public ArrayList<FoodItemPantry> foods;
    // Every item as loaded, kept while a search has narrowed foods; null while no search is active.
    private ArrayList<FoodItemPantry> foodsFull;
    private Context context;
    /**
     * Root view that each new holder searches for the action sheet overlay; it is not the
     * RecyclerView parent passed to onCreateViewHolder.
     */
    private View parent;

    /**
     * Tags per item, looked up with the item object as key, so a match depends on FoodItemPantry's
     * equals and hashCode; the constructor takes a raw HashMap, so its types are unchecked.
     */
    private HashMap<FoodItemPantry, ArrayList<InfoTag>> foodTag;

    public GroceryListShowAdapter(ArrayList<FoodItemPantry> foods, Context context, View view, HashMap foodTag) {
        this.foods = foods;
        this.context = context;
        this.parent = view;
        this.foodTag = foodTag;
    }

    @NonNull
    @Override
    public GroceryListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.card_grocery_list, parent, false);
        return new GroceryListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GroceryListViewHolder myPantryViewHolder, int position) {
        myPantryViewHolder.bind(position);
        // The position is read when the row is tapped, so a tap after a filter or removal acts on
        // the item the row shows now.
        myPantryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = myPantryViewHolder.getAdapterPosition();
                myPantryViewHolder.foodName.setText(foods.get(position).getName());
                // The target user is a static selection made in ShareGroceryAdapter; it becomes
                // the new ownerId and a child key for both header paths below.
                String userId = ShareGroceryAdapter.selectedId;

                // Move the item into the selected user's pantry and remove it from the grocery list
                final DatabaseReference refUserPantry = FirebaseDatabase.getInstance().getReference("food_items")
                        .child("pantry_items").child(foods.get(position).getId());

                // The pantry entry is built from nine separate setValue calls under the same item
                // id, so the item keeps its id as it moves from grocery_items to pantry_items.
                refUserPantry.child("id").setValue(foods.get(position).getId());
                refUserPantry.child("name").setValue(foods.get(position).getName());
                refUserPantry.child("category").setValue(foods.get(position).getCategory());
                refUserPantry.child("expectedLifeMS").setValue(foods.get(position).getExpectedLifeMS());
                refUserPantry.child("lastBoughtMS").setValue(foods.get(position).getLastBoughtMS());
                refUserPantry.child("ownerId").setValue(userId);
                refUserPantry.child("quantity").setValue(foods.get(position).getQuantity());
                refUserPantry.child("subcategory").setValue(foods.get(position).getSubcategory());
                refUserPantry.child("itemExpTime").setValue(foods.get(position).getItemExpTime());
                // The pantry header goes under the selected user, keyed by item id, with the
                // subcategory as its value.
                FirebaseDatabase.getInstance().getReference("food_item_headers").child("pantry_item_headers")
                        .child(userId).child(foods.get(position).getId()).setValue(foods.get(position).getSubcategory());
                // The grocery copy and its header are deleted after the pantry writes are issued;
                // foods itself is not edited here.
                FirebaseDatabase.getInstance().getReference().child("food_items").child("grocery_items")
                        .child(foods.get(position).getId()).removeValue();
                FirebaseDatabase.getInstance().getReference().child("food_item_headers").child("grocery_item_headers")
                        .child(userId).child(foods.get(position).getId()).removeValue();

                // The screen is replaced by a new ShareGroceryFragment, so this adapter and its
                // list are dropped rather than updated.
                Fragment shareGroceryFragment = new ShareGroceryFragment();
                FragmentManager fragmentManager = ((AppCompatActivity) view.getContext()).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, shareGroceryFragment);
                fragmentTransaction.commit();

                Toast.makeText(context, "Item moved to user's pantry!", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * During a search the same object also leaves foodsFull, so clearing the query does not bring
     * it back; e.g. foods [B], foodsFull [A, B, C], removeItem(0) gives foods [] and foodsFull [A,
     * C].
     */
    public void removeItem(int swipePos) {
        FoodItemPantry removed = foods.remove(swipePos);
        if (foodsFull != null) foodsFull.remove(removed);
        notifyItemRemoved(swipePos);
    }

    /**
     * Only foods is emptied; while a search is active foodsFull keeps its snapshot, and an empty
     * query would restore it.
     */
    public void clear() {
        foods.clear();
        notifyDataSetChanged();
    }

    /**
     * Only the map is swapped; rows already bound keep their chips until they are bound again.
     */
    public void setFoodTag(HashMap<FoodItemPantry, ArrayList<InfoTag>> f){
        foodTag = f;
    }

    @Override
    public int getItemCount() {
        return foods.size();
    }

    class GroceryListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView cardView;
        private TextView foodName;
        private RCProgressBar rcProgressBar;
        private ImageButton editButton;
        /**
         * Maps a tag type to the chip that shows it; only "Quantity" is registered, so setUpTags
         * skips every other tag type.
         */
        private HashMap<String, CardView> cardViewTags = new HashMap<>();
        private CardView countTag;
        private FrameLayout actionSheetOverlay;
        private RecyclerView actionSheetView;
        private FrameLayout actionSheetBackground;
        private ActionSheet actionSheet;
        private ClickOverlay overlay;


        GroceryListViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.grocery_card);
            foodName = itemView.findViewById(R.id.item_name);
            countTag = itemView.findViewById(R.id.count_tag);
            cardViewTags.put("Quantity", countTag);

            // Setting up Action Sheet
            actionSheetOverlay = parent.findViewById(R.id.action_sheet_overlay);
            actionSheetView = actionSheetOverlay.findViewById(R.id.action_sheet_view);
            actionSheetBackground = actionSheetOverlay.findViewById(R.id.action_sheet_bg);
            actionSheetBackground.setOnClickListener(this);
            // Each holder builds its own ActionSheet and ClickOverlay, but all of them drive the
            // single overlay found in the parent view.
            actionSheet = new ActionSheet(actionSheetView, context);
            overlay = new ClickOverlay(actionSheetOverlay);
        }

        /**
         * Even positions (0, 2, 4, ...) get the alternate background; the card color is not set
         * here for odd positions.
         */
        void bind(int position) {
            if (position % 2 == 0) {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.alternateBg));
            }

            FoodItemPantry foodItemPantry = foods.get(position);
            setUpTags(foodItemPantry);
            foodName.setText(foodItemPantry.getName());
        }

        private void setUpTags(FoodItemPantry foodItemPantry) {
            // With no entry for this item, the else branch hides the count chip.
            ArrayList<InfoTag> fTags = foodTag.get(foodItemPantry);
            ArrayList<String> tmpFTags = new ArrayList<>();

            if (fTags != null) {
                for (InfoTag t : fTags) {
                    tmpFTags.add(t.getType());
                }

                // The count tag is hidden when "Quantity" is absent and shown again when present,
                // so a recycled holder does not keep it hidden.
                if (!tmpFTags.contains("Quantity")) {
                    countTag.setVisibility(View.GONE);
                } else {
                    countTag.setVisibility(View.VISIBLE);
                }

                // Each tag whose type has a chip gets that chip's text and colors from the InfoTag
                // resource ids.
                for (int i = 0; i < fTags.size(); i++) {
                    InfoTag fTag = fTags.get(i);
                    String tag = fTag.getType();
                    String tagText = fTag.getName();

                    if (cardViewTags.containsKey(tag)) {
                        CardView cardTag = cardViewTags.get(tag);
                        TextView cardTagText = cardTag.findViewById(R.id.tag_text);
                        cardTagText.setText(tagText);
                        cardTag.setCardBackgroundColor(context.getResources().getColor(fTag.getBackgroundColor()));
                        cardTagText.setTextColor(context.getResources().getColor(fTag.getTextColor()));

                        // The edit button inside the chip is hidden for tags that are not
                        // editable.
                        if (!fTag.getIsEditable()) {
                            cardTag.findViewById(R.id.is_editable_button).setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                countTag.setVisibility(View.GONE);
            }
        }

        /**
         * Builds the pantry action list and presents it before showing the overlay;
         * hideActionSheet dismisses in the same order.
         */
        private void displayActionSheet() {
            ArrayList<Action> actions = ActionSheet.setMyPantryActions();
            actionSheet.presentActionSheet(actions);
            overlay.show();
        }

        private void hideActionSheet() {
            actionSheet.dismissActionSheet();
            overlay.hide();
        }

        @Override
        public void onClick(View view) {

        }

    }

    @Override
    public Filter getFilter() {
        // Returns one shared filter instance, so every caller works against the same foods and
        // foodsFull.
        return exampleFilter;
    }

    /**
     * The filter scans foodsFull while a search is active, else foods, and then overwrites foods,
     * so a wider or empty query brings back the items an earlier search removed.
     */
    private Filter exampleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<FoodItemPantry> filteredList = new ArrayList<>();
            List<FoodItemPantry> source = foodsFull != null ? foodsFull : foods;

            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(source);
            } else {
                // The query is lower-cased and trimmed and then matched as a substring; e.g. "
                // Mil" becomes "mil", which matches "Milk" and "Soy milk".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (FoodItemPantry item : source) {
                    if (item.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The first result of a search snapshots the full list before foods is overwritten.
            if (foodsFull == null) foodsFull = new ArrayList<>(foods);
            foods.clear();
            foods.addAll((List) results.values);
            // An empty query ends the search: foods now holds the full list, so the snapshot is
            // dropped.
            if (constraint == null || constraint.length() == 0) foodsFull = null;
            notifyDataSetChanged();
        }
    };

    public void fetchFoods() {

        // Requires a signed-in user, since the uid is read straight from getCurrentUser.
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // The whole grocery_items node is read once and filtered on the client by ownerId, not by
        // a database query.
        FirebaseDatabase.getInstance().getReference().child("food_items").child("grocery_items").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Cleared before the refill so that a repeated fetch does not duplicate items.
                foods.clear();
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    if ((d.child("ownerId").getValue()).equals(userId)) {
                        FoodItemPantry foodItemPantry = d.getValue(FoodItemPantry.class);
                        foods.add(foodItemPantry);
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }
}
