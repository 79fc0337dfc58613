/*
 * Shows pantry items as cards in a RecyclerView. Each bind fills a card from foods and foodTag,
 * and sets the edit button's visibility from InviteListAdapter.read_write. Each bind also
 * re-attaches a Realtime Database listener under sharedUser_info for the signed-in user. Tapping
 * the edit button opens a bottom dialog: its Edit choice opens EditMyPantryAddFragment with the
 * item's fields in a Bundle, and its Delete choice removes the item from the adapter and from
 * food_items/pantry_items. Searching goes through the Filter, which narrows foods in place while
 * foodsFull holds the complete list, and removeItem keeps both lists in step.
 */
package com.draleno.recelery.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Fragments.EditMyPantryAddFragment;
import com.draleno.recelery.Functionality.ActionSheet;
import com.draleno.recelery.Functionality.RCProgressBar;
import com.draleno.recelery.Models.AccepteUserInfo;
import com.draleno.recelery.Models.Action;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.InfoTag;
import com.draleno.recelery.R;
import com.draleno.recelery.Tasks.ClickOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists pantry items as cards, with an edit dialog per item. The filter rewrites foods in place,
 * so the list handed in is changed; foodsFull keeps every item meanwhile, so a later, wider search
 * restores the items an earlier one dropped.
 */
public class MyPantryShowAdapter extends RecyclerView.Adapter<MyPantryShowAdapter.MyPantryViewHolder> implements Filterable {
    /**
     * The caller's list, held without copying; the filter and the removal paths change it, so the
     * caller sees those changes.
     */
    public ArrayList<FoodItemPantry> foods;
    // Every item as loaded, kept while a search has narrowed foods; null while no search is active.
    private ArrayList<FoodItemPantry> foodsFull;
    private Context context;
    /**
     * The view that holds the shared action sheet overlay; every holder looks up its overlay views
     * here rather than in its own card.
     */
    private View parent;
    /**
     * Maps each item to its info tags, so lookups rely on FoodItemPantry's equals and hashCode; an
     * item with no entry gets its count tag hidden. setFoodTag swaps the map but does not refresh
     * rows already shown.
     */
    private HashMap<FoodItemPantry, ArrayList<InfoTag>> foodTag;
    private ArrayList<AccepteUserInfo> info;
    /**
     * Position of the item last opened for editing, written by the Edit choice in any holder's
     * dialog.
     */
    int pos;

    public String fetch;

    public MyPantryShowAdapter(ArrayList<FoodItemPantry> foods, Context context, View parent, HashMap<FoodItemPantry, ArrayList<InfoTag>> foodTag) {
        this.foods = foods;
        this.context = context;
        this.parent = parent;
        this.foodTag = foodTag;
    }

    @Override
    public MyPantryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_mypantry, parent, false);
        return new MyPantryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyPantryViewHolder holder, int position) {
        holder.bind(position);
        // Only "1" shows the edit button; "2" and every other value hide it, and a hidden button
        // cannot open the edit dialog.
        if (InviteListAdapter.read_write.equals("1")){
            holder.editButton.setVisibility(View.VISIBLE);
        }
        else if  (InviteListAdapter.read_write.equals("2")){
            holder.editButton.setVisibility(View.GONE);
        }
        else {
            holder.editButton.setVisibility(View.GONE);
        }
        // A listener is attached on every bind; the one from this holder's earlier bind is removed
        // first, so scrolling keeps one per holder. The values read inside are only held in
        // locals. Needs a signed-in user, or getCurrentUser() returns null and this throws.
        if (holder.sharedListener != null) holder.sharedRef.removeEventListener(holder.sharedListener);
        holder.sharedRef = FirebaseDatabase.getInstance().getReference("sharedUser_info").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        holder.sharedListener = holder.sharedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    long totalUser = dataSnapshot1.getChildrenCount();
                    Object value = dataSnapshot1.child(InviteListAdapter.selectedId).getValue();
                    String ownerName = String.valueOf(dataSnapshot1.child("ownerName").getValue());
                    String ownerId = String.valueOf(dataSnapshot1.child("ownerId").getValue());
                    final String readWrite = String.valueOf(dataSnapshot1.child("read_Write").getValue());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Removes the item by position from the shown list, and removes the same item (first equal
     * match) from foodsFull, so clearing a search later does not bring it back.
     */
    public void removeItem(int position) {
        FoodItemPantry removed = foods.remove(position);
        if (foodsFull != null) foodsFull.remove(removed);
        notifyItemRemoved(position);
    }

    /**
     * Empties only the shown list; if a search is active, foodsFull still holds the items.
     */
    public void clear() {
        foods.clear();
        notifyDataSetChanged();
    }

    public void setFoodTag(HashMap<FoodItemPantry, ArrayList<InfoTag>> foodTag) {
        this.foodTag = foodTag;
    }

    @Override
    public int getItemCount() {
        return foods.size();
    }

    @Override
    public Filter getFilter() {
        return exampleFilter;
    }

    /**
     * As with any Filter, performFiltering runs on a worker thread and publishResults on the main
     * thread; only publishResults changes foods.
     */
    private Filter exampleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<FoodItemPantry> filteredList = new ArrayList<>();
            // While a search is active, foods is already narrowed, so matching starts from
            // foodsFull; otherwise a wider query could not find items an earlier one dropped.
            List<FoodItemPantry> source = foodsFull != null ? foodsFull : foods;

            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(source);
            } else {
                // Matching ignores case and the query's outer spaces: " Mi " becomes "mi" and
                // matches both "Milk" and "skimmed milk".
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
            // The snapshot is taken once, at the first search and before foods is cleared; later
            // searches keep that first snapshot.
            if (foodsFull == null) foodsFull = new ArrayList<>(foods);
            foods.clear();
            foods.addAll((List) results.values);
            // Example: foods is [Apple, Bread, Milk]; the query "a" saves all three in foodsFull
            // and leaves [Apple, Bread]; an empty query then filters foodsFull, restores all three
            // and drops foodsFull, which ends the search.
            if (constraint == null || constraint.length() == 0) foodsFull = null;
            notifyDataSetChanged();
        }
    };

    /**
     * Holds one card's views plus handles to the shared action sheet, and is its own click
     * listener for both the edit button and the sheet background.
     */
    class MyPantryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView cardView;
        private TextView foodName;
        private RCProgressBar rcProgressBar;
        public ImageButton editButton;
        private CardView countTag;
        /**
         * Maps a tag type to the card view that shows it; only "Quantity" is mapped, so tags of
         * other types are not shown.
         */
        private HashMap<String, CardView> cardViewTags = new HashMap<>();
        private FrameLayout actionSheetOverlay;
        private RecyclerView actionSheetView;
        private FrameLayout actionSheetBackground;
        private ActionSheet actionSheet;
        private ClickOverlay overlay;
        private TextView tvContainer;
        private TextView tvMeasure;
        private ImageView ivStar;
        public String itemName, quantity;
        public String expectedLifeMS;
        /**
         * The reference and listener from this holder's last bind, kept so the next bind can
         * detach the listener before attaching a new one.
         */
        private DatabaseReference sharedRef;
        private ValueEventListener sharedListener;

        MyPantryViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.mypantry_card);
            foodName = itemView.findViewById(R.id.item_name);
            ProgressBar progressBar = itemView.findViewById(R.id.mypantry_progress_bar);
            TextView daysRemainingText = itemView.findViewById(R.id.days_remaining_text);
            rcProgressBar = new RCProgressBar(context, progressBar, daysRemainingText);
            editButton = itemView.findViewById(R.id.edit_button);
            editButton.setOnClickListener(this);
            countTag = itemView.findViewById(R.id.count_tag);
            cardViewTags.put("Quantity", countTag);
            // These views come from the adapter's parent, so all holders share one overlay; each
            // holder sets the background's click listener, and the holder created last replaces
            // the others'.
            actionSheetOverlay = parent.findViewById(R.id.action_sheet_overlay);
            actionSheetView = actionSheetOverlay.findViewById(R.id.action_sheet_view);
            actionSheetBackground = actionSheetOverlay.findViewById(R.id.action_sheet_bg);
            actionSheetBackground.setOnClickListener(this);
            actionSheet = new ActionSheet(actionSheetView, context);
            overlay = new ClickOverlay(actionSheetOverlay);
            ivStar = itemView.findViewById(R.id.iv_star);
            tvContainer = itemView.findViewById(R.id.tv_container);
            tvMeasure = itemView.findViewById(R.id.tv_measure);
        }

        void bind(int position) {
            if (position % 2 == 0)
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.alternateBg));

            FoodItemPantry item = foods.get(position);
            setUpTags(item);

            foodName.setText(item.getName());

            try {
                // If getMarketPlace returns null, equals throws and the catch hides the star, so
                // only the exact string "true" shows it.
                if (item.getMarketPlace().equals("true")){
                    ivStar.setVisibility(View.VISIBLE);
                }else {
                    ivStar.setVisibility(View.GONE);
                }
            }catch (Exception e){
                ivStar.setVisibility(View.GONE);
            }

            try {
                // An empty container hides the view and a non-empty one shows it again, so a
                // recycled card does not keep it hidden.
                if (item.getValueContainer().equals("")){
                    tvContainer.setVisibility(View.GONE);
                }else {
                    tvContainer.setVisibility(View.VISIBLE);
                    tvContainer.setText(item.getValueContainer());
                }
            }catch (Exception e){
                tvContainer.setVisibility(View.GONE);
            }

            try {
                // Same rule as the container: an empty or failing value hides the measure, and any
                // other text shows it.
                if (item.getValueMeasure().equals("")){
                    tvMeasure.setVisibility(View.GONE);
                }else {
                    tvMeasure.setVisibility(View.VISIBLE);
                    tvMeasure.setText(item.getValueMeasure());
                }
            }catch (Exception e){
                tvMeasure.setVisibility(View.GONE);
            }



            // Passes the current time along with the item's expected life, expiry time and
            // last-bought time; getItemExpTime's boxed number is unboxed here, so a null value
            // throws.
            rcProgressBar.setProgress(System.currentTimeMillis(), item.getExpectedLifeMS(), item.getItemExpTime().longValue(), item.getLastBoughtMS());
        }

        @Override
        public void onClick(View v) {
            // Builds a new bottom-aligned dialog on each click of a view this holder listens to.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_edit_pantry);

            TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
            TextView tvEdit = dialog.findViewById(R.id.tv_edit);
            TextView tvDelete = dialog.findViewById(R.id.tv_delete);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);


            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read at tap time, not bind time, so it matches the row's
                    // current place after removals or filtering.
                    pos = getAdapterPosition();
                    itemName = foods.get(pos).getName();
                    quantity = String.valueOf(foods.get(pos).getQuantity());
                    // Whole days, truncated: 259,200,000 ms gives 3, and 1.5 days gives 1.
                    int expectedLifeMSedit;
                    // milliseconds per day
                    expectedLifeMSedit = (int) (foods.get(pos).getExpectedLifeMS() / 8.64E7);

                    dialog.dismiss();

                    // The outer click's view supplies the context, which must be an
                    // AppCompatActivity or this cast throws. The fragment replaces frame_layout
                    // and goes on the back stack, so Back returns here.
                    AppCompatActivity activity = (AppCompatActivity) v.getContext();
                    Bundle bundle = new Bundle();
                    bundle.putString("pantry_id", foods.get(pos).getId());
                    bundle.putString("itemName",itemName);
                    bundle.putString("quantity",quantity);
                    bundle.putString("expectedLifeMS", String.valueOf(expectedLifeMSedit));
                    Fragment myFragment = new EditMyPantryAddFragment();
                    myFragment.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, myFragment).addToBackStack(null).commit();
                }
            });

            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // delete from both firebase as well as view adapter
                    FoodItemPantry foodItem = foods.get(getAdapterPosition());
                    // foodItem is read just above, before this removal, because afterwards the
                    // same position names a different item or none.
                    removeItem(getAdapterPosition());
                    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
                    // Deletes the Realtime Database node under food_items/pantry_items keyed by
                    // the item's id; the adapter has already dropped the item locally.
                    databaseReference.child("food_items").child("pantry_items").child(foodItem.getId()).removeValue();
                    foods.clear();
                    notifyDataSetChanged();
                    dialog.dismiss();
                    Toast.makeText(context, foodItem.getName() + " removed!", Toast.LENGTH_SHORT).show();
                }
            });

            dialog.show();
        }

        /**
         * Hides the count tag when an item has no tags, or has tags but none of type "Quantity",
         * and shows it again for an item with a "Quantity" tag.
         */
        private void setUpTags(FoodItemPantry item) {
            ArrayList<InfoTag> tags = foodTag.get(item);
            ArrayList<String> types = new ArrayList<>();
            if (tags != null) {
                for (InfoTag tag : tags) {
                    types.add(tag.getType());
                }
            }

            if (tags != null) {
                if (!types.contains("Quantity"))
                    countTag.setVisibility(View.GONE);
                else
                    countTag.setVisibility(View.VISIBLE);

                for (int i = 0; i < tags.size(); i++) {
                    InfoTag infoTag = tags.get(i);
                    String type = infoTag.getType();
                    String name = infoTag.getName();

                    // Each tag whose type has a card view writes its name and colours into it;
                    // getBackgroundColor and getTextColor are used as colour resource ids.
                    if (cardViewTags.containsKey(type)) {
                        CardView tagView = cardViewTags.get(type);
                        TextView textView = tagView.findViewById(R.id.tag_text);
                        textView.setText(name);
                        tagView.setCardBackgroundColor(context.getResources().getColor(infoTag.getBackgroundColor()));
                        textView.setTextColor(context.getResources().getColor(infoTag.getTextColor()));
                        if (!infoTag.getIsEditable())
                            tagView.findViewById(R.id.is_editable_button).setVisibility(View.GONE);
                    }
                }
            } else {
                countTag.setVisibility(View.GONE);
            }
        }

        /**
         * Presents the pantry actions in the shared sheet and shows its overlay; hideActionSheet
         * undoes both steps.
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
    }
}
