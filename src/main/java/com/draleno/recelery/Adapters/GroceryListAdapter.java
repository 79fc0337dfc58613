/*
 * Shows grocery items as an expandable list. Each group is a pantry category name read from shared
 * preferences, and its children are the items stored under that name in myMap. Tapping an item
 * checks the subscription record set through setSubPRecord. Depending on that check, it either
 * moves the item into the current user's pantry through a chain of Firebase writes and
 * single-value reads, or opens SubscriptionActivity. The search filter narrows myMap in place and
 * keeps the full contents in myMapFull, and removeItem keeps both maps in step.
 */
package com.draleno.recelery.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Activities.SubscriptionActivity;
import com.draleno.recelery.Fragments.MyPantryFragment;
import com.draleno.recelery.Functionality.ActionSheet;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.InfoTag;
import com.draleno.recelery.R;
import com.draleno.recelery.SharedPref.CategorySharedPref;
import com.draleno.recelery.Tasks.ClickOverlay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class GroceryListAdapter extends BaseExpandableListAdapter implements Filterable {
    private Context context;
    /**
     * Root view of the hosting screen; each row holder looks up the action sheet overlay inside
     * it, so it must contain action_sheet_overlay.
     */
    private View parent;
    /**
     * Group order and group count come from this list, not from myMap's keys, so a category with
     * no entry in myMap still shows as an empty group.
     */
    ArrayList<String> categoryList;
    /**
     * Items keyed by category name; the filter clears and refills this same map object, so the
     * caller's map changes too.
     */
    Map<String, ArrayList<FoodItemPantry>> myMap;
    // Every item as loaded, kept while a search has narrowed myMap; null while no search is active.
    Map<String, ArrayList<FoodItemPantry>> myMapFull;
    /**
     * Tags per item, looked up with the item object itself as the key when a row is bound.
     */
    private HashMap<FoodItemPantry, ArrayList<InfoTag>> foodTag;
    /**
     * Purchase time in milliseconds; with productId it decides whether the subscription period has
     * run out.
     */
    long purchaseTime;
    String productId;
    /**
     * Count checked against the limit of 60 before a move; -1 makes a tap show a wait message
     * instead of moving anything.
     */
    int countPRecord;
    /**
     * Progress dialog shown while the Firebase chain runs; it cannot be cancelled by the user, and
     * every path that ends the chain hides it.
     */
    Dialog dialog;

    /**
     * Built with the application context from FacebookSdk, so it does not depend on the context
     * passed to the constructor.
     */
    CategorySharedPref categorySharedPref = new CategorySharedPref(FacebookSdk.getApplicationContext());

    /**
     * The category list is read once here, so categories saved to preferences later are not shown
     * until a new adapter is built.
     */
    public GroceryListAdapter(Map<String, ArrayList<FoodItemPantry>> myMap, Context context, View parent, HashMap foodTag){
        this.myMap = myMap;
        this.context = context;
        this.parent = parent;
        this.foodTag = foodTag;
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_progress_bar);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        categoryList = categorySharedPref.getPantryCategory();
    }

    /**
     * Must be called before rows can be tapped, since the click handler reads productId,
     * purchaseTime and the count set here.
     */
    public void setSubPRecord(int count, String productId, long purchaseTime){
        countPRecord = count;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Throws when the category has no list in myMap, unlike getChildrenCount, which treats a
        // missing list as empty.
        return myMap.get(categoryList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GroceryListViewHolder holder;
        // Create view if it doesn't already exist
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.card_grocery_list, null);
        }
        // Create view holder and associate it with the views in the layout
        holder = new GroceryListViewHolder(convertView);
        // Bind view holder with data
        holder.bind(childPosition, groupPosition);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
            // A category with no list in myMap reports zero children rather than throwing.
            return (null == myMap.get(categoryList.get(groupPosition)))
                    ? 0
                    : myMap.get(categoryList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categoryList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return categoryList.size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String)getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_header_layout, null);
        }

        TextView lblListHeader = convertView
                .findViewById(R.id.category_title);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * position is the child index and listPosition the group index. While a search is active,
     * myMap holds filtered copies of the lists, so the item is also removed from myMapFull, by
     * object rather than by index.
     */
    public void removeItem(int position, int listPosition) {
        FoodItemPantry removed = myMap.get(categoryList.get(listPosition)).remove(position);
        if (myMapFull != null) myMapFull.get(categoryList.get(listPosition)).remove(removed);
        notifyDataSetChanged();
    }

    /**
     * Only replaces the map; rows pick up the new tags the next time they are bound.
     */
    public void setFoodTag(HashMap<FoodItemPantry, ArrayList<InfoTag>> newFoodTags) {
        this.foodTag = newFoodTags;
    }

    @Override
    public Filter getFilter() {
        return exampleFilter;
    }

    /**
     * Holds one child row's views and binds its item, tags and click handling.
     */
    public class GroceryListViewHolder
    {
        private CardView cardView;
        private CardView countTag;
        /**
         * Maps a tag type to the card that displays it; only "Quantity" is registered, so other
         * tag types are ignored by setUpTags.
         */
        private HashMap<String, CardView> cardViewTags = new HashMap<>();
        private TextView foodName;
        private TextView tvContainer;
        private TextView tvMeasure;
        private FrameLayout actionSheetOverlay;
        private RecyclerView actionSheetView;
        private FrameLayout actionSheetBackground;
        private ActionSheet actionSheet;
        private ClickOverlay overlay;

        GroceryListViewHolder(View itemView) {
            this.cardView = itemView.findViewById(R.id.grocery_card);
            this.foodName = itemView.findViewById(R.id.item_name);
            this.countTag = itemView.findViewById(R.id.count_tag);
            cardViewTags.put("Quantity", countTag);
            tvContainer = itemView.findViewById(R.id.tv_container);
            tvMeasure = itemView.findViewById(R.id.tv_measure);

            // Refers to the adapter's parent field, not the ViewGroup passed to getChildView.
            actionSheetOverlay = parent.findViewById(R.id.action_sheet_overlay);
            actionSheetView = actionSheetOverlay.findViewById(R.id.action_sheet_view);
            actionSheetBackground = actionSheetOverlay.findViewById(R.id.action_sheet_bg);
            actionSheet = new ActionSheet(actionSheetView, context);
            overlay = new ClickOverlay(actionSheetOverlay);
        }
        /**
         * position is the child index and listPosition the group index; both are captured by the
         * click listener and used again when the item is moved.
         */
        void bind(int position, int listPosition) {
            // Only even rows get the alternate background, so rows alternate in colour.
            if(position % 2 == 0) {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.alternateBg));
            }

            FoodItemPantry foodItem = myMap.get(categoryList.get(listPosition)).get(position);
            if(foodItem != null) {
                setUpTags(foodItem);
                foodName.setText(foodItem.getName());
                // A null container or measure value throws inside the try and hides the field, the
                // same as an empty one.
                try {
                    if(foodItem.getValueContainer().equals("")) {
                        tvContainer.setVisibility(View.GONE);
                    } else {
                        tvContainer.setVisibility(View.VISIBLE);
                        tvContainer.setText(foodItem.getValueContainer());
                    }
                } catch (Exception e) {
                    tvContainer.setVisibility(View.GONE);
                }
                try {
                    if(foodItem.getValueMeasure().equals("")) {
                        tvMeasure.setVisibility(View.GONE);
                    } else {
                        tvMeasure.setVisibility(View.VISIBLE);
                        tvMeasure.setText(foodItem.getValueMeasure());
                    }
                } catch (Exception e) {
                    tvMeasure.setVisibility(View.GONE);
                }
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The list is fetched again at click time, so a filtered myMap decides
                        // which item index points to.
                        ArrayList<FoodItemPantry> foods = myMap.get(categoryList.get(listPosition));
                        if (foods != null) {
                            // In each subscription branch, the calendar starts at purchaseTime and
                            // is moved forward by the plan length. For example, with productId
                            // "one_month", a purchase one month and a day ago has run out. A count
                            // of 59 still moves the item, while 60 hides the dialog and opens
                            // SubscriptionActivity. Within the period, the move happens whatever
                            // the count.
                            if(countPRecord != -1) {
                                dialog.show();
                                Calendar calendar = Calendar.getInstance();
                                long timeNow = calendar.getTimeInMillis();
                                calendar.setTimeInMillis(purchaseTime);
                                if(productId.equals("one_month")) {
                                    calendar.add(Calendar.MONTH, 1);
                                    if (timeNow > calendar.getTimeInMillis()) {
                                        if(countPRecord < 60) {
                                            itemMoveToPantry(foods, position, listPosition, view);
                                        } else {
                                            dialog.hide();
                                            context.startActivity(new Intent(context, SubscriptionActivity.class));
                                        }
                                    } else {
                                        itemMoveToPantry(foods, position, listPosition, view);
                                    }
                                } else if(productId.equals("one_year")) {
                                    calendar.add(Calendar.YEAR, 1);
                                    if (timeNow > calendar.getTimeInMillis()) {
                                        if(countPRecord < 60) {
                                            itemMoveToPantry(foods, position, listPosition, view);
                                        } else {
                                            dialog.hide();
                                            context.startActivity(new Intent(context, SubscriptionActivity.class));
                                        }
                                    } else {
                                        itemMoveToPantry(foods, position, listPosition, view);
                                    }
                                } else {
                                    // Any other product id, null excepted, gets only the count
                                    // limit and no period check.
                                    if(countPRecord < 60) {
                                        itemMoveToPantry(foods, position, listPosition, view);
                                    } else {
                                        dialog.hide();
                                        context.startActivity(new Intent(context, SubscriptionActivity.class));
                                    }
                                }
                            } else {
                                Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }
        /**
         * Two paths, chosen by owner. The owner's item gets a fresh lastBought time and an expiry
         * of expectedLifeMS plus now. Its grocery record and grocery header are removed, and then
         * the row is removed here. Another user's item keeps its own times and gets the current
         * user as owner. Its grocery records are left in place, and the screen switches to
         * MyPantryFragment.
         */
        void itemMoveToPantry(ArrayList<FoodItemPantry> foods, int index, int listPosition, View view) {
            String u_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
            String id = foods.get(index).getId();

            // Throws when no user is signed in, since the user id is read without a null check.
            if(foods.get(index).getOwnerId().equals(u_id)) {
                // For example, an expected life of 604800000 ms (seven days) gives an expiry seven
                // days after the move.
                FoodItemPantry pantryItem = new FoodItemPantry(foods.get(index).getMarketPlace(), foods.get(index).getCategory(), foods.get(index).getExpectedLifeMS(), id, (double) System.currentTimeMillis(), foods.get(index).getName(), u_id, foods.get(index).getQuantity(), foods.get(index).getSubcategory(), foods.get(index).getValueContainer(), foods.get(index).getValueMeasure(), (foods.get(index).getExpectedLifeMS()+System.currentTimeMillis()), 0);
                DatabaseReference userPantryDb = FirebaseDatabase.getInstance().getReference("food_items").child("pantry_items");
                String foodId = id;
                userPantryDb.child(id).setValue(pantryItem);
                // Each single-value read is used only to chain the next step after the write was
                // issued; it does not wait for the write to be confirmed. A failed read ends the
                // chain and hides the dialog.
                userPantryDb.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The header stores the item's subcategory under the current user and the
                        // item id.
                        DatabaseReference userPantryHeaderDb = FirebaseDatabase.getInstance().getReference("food_item_headers").child("pantry_item_headers").child(u_id);
                        userPantryHeaderDb.child(foodId).setValue(foods.get(index).getSubcategory());
                        userPantryHeaderDb.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                // Only on the owner's path are the grocery item and its header
                                // removed, so the item leaves the grocery list.
                                DatabaseReference groceryDb = FirebaseDatabase.getInstance().getReference().child("food_items").child("grocery_items");
                                groceryDb.child(foodId).removeValue();
                                groceryDb.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        DatabaseReference groceryIdDb = FirebaseDatabase.getInstance().getReference().child("food_item_headers").child("grocery_item_headers");
                                        groceryIdDb.child(u_id).child(foodId).removeValue();
                                        groceryIdDb.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                // removeItem runs only after the last step of the
                                                // chain, so the row stays visible if any read fails.
                                                dialog.hide();
                                                removeItem(index, listPosition);
                                                Toast.makeText(context, "Item moved to user's pantry!", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {
                                                dialog.hide();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        dialog.hide();
                                    }
                                });
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                dialog.hide();
                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        dialog.hide();
                    }
                });
            } else {
                String userId = u_id;
                // The item is written under the same id, so it overwrites a pantry record with
                // that id.
                FoodItemPantry pantryItem = new FoodItemPantry(foods.get(index).getMarketPlace(), foods.get(index).getCategory(), foods.get(index).getExpectedLifeMS(), id, foods.get(index).getLastBoughtMS(), foods.get(index).getName(), userId, foods.get(index).getQuantity(), foods.get(index).getSubcategory(), foods.get(index).getValueContainer(), foods.get(index).getValueMeasure(), foods.get(index).getItemExpTime(), 0);
                DatabaseReference userPantryDb = FirebaseDatabase.getInstance().getReference("food_items").child("pantry_items");
                String foodId = id;
                userPantryDb.child(id).setValue(pantryItem);
                userPantryDb.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        DatabaseReference userPantryHeaderDb = FirebaseDatabase.getInstance().getReference("food_item_headers").child("pantry_item_headers").child(userId);
                        userPantryHeaderDb.child(foodId).setValue(foods.get(index).getSubcategory());
                        userPantryHeaderDb.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                dialog.hide();
                                MyPantryFragment myPantryFragment = new MyPantryFragment();
                                // Requires the view's context to be an AppCompatActivity whose
                                // layout has frame_layout.
                                FragmentTransaction transaction = ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.frame_layout, myPantryFragment);
                                transaction.commit();
                                Toast.makeText(context, "Item moved to user's pantry!", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                dialog.hide();
                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        dialog.hide();
                    }
                });
            }
        }

        /**
         * Shows or hides the quantity tag and fills its text from the item's tags; an item with no
         * tag list hides it.
         */
        private void setUpTags(FoodItemPantry foodItem)
        {
            ArrayList<InfoTag> tags = foodTag.get(foodItem);
            ArrayList<String> existingTags = new ArrayList<>();
            if (tags != null) {
                for (InfoTag tag : tags)
                    existingTags.add(tag.getType());

                // The tag is hidden without a quantity tag and shown again with one, so a recycled
                // row does not keep an earlier item's visibility.
                if (!existingTags.contains("Quantity"))
                    countTag.setVisibility(View.GONE);
                else
                    countTag.setVisibility(View.VISIBLE);

                for (int i = 0; i < tags.size(); i++) {
                    InfoTag infotag = tags.get(i);
                    String tagType = infotag.getType();
                    String tagName = infotag.getName();

                    // Tag types with no matching card are skipped.
                    if (cardViewTags.containsKey(tagType)) {
                        CardView foodTag = cardViewTags.get(tagType);
                        TextView tagText = foodTag.findViewById(R.id.tag_text);
                        tagText.setText(tagName);
                        // The edit button is hidden for a non-editable tag, and no branch here
                        // shows it again.
                        if (!infotag.getIsEditable())
                            foodTag.findViewById(R.id.is_editable_button).setVisibility(View.GONE);
                    }
                }
            } else
                countTag.setVisibility(View.GONE);
        }
    }

    /**
     * performFiltering runs off the main thread and publishResults on it, as with any
     * android.widget.Filter.
     */
    private Filter exampleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Map<String, ArrayList<FoodItemPantry>> hashMapList = new HashMap<>();
            // While a search is active, matches come from the full contents, so a narrower or
            // different query still sees every item.
            Map<String, ArrayList<FoodItemPantry>> source = myMapFull != null ? myMapFull : myMap;
            // An empty query copies every item back in, from the full contents kept while an
            // earlier query narrowed myMap.
            if (constraint == null || constraint.length() == 0) {
                hashMapList.putAll(source);
            } else {
                // The query is lower-cased and trimmed and then matched as a substring of the
                // lower-cased name. For example, " Milk " becomes "milk" and matches "Oat Milk".
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Map.Entry<String, ArrayList<FoodItemPantry>> entry:source.entrySet()) {
                    ArrayList<FoodItemPantry> matchLst = new ArrayList<>();
                    for (FoodItemPantry item : entry.getValue()) {
                        if (item.getName().toLowerCase().contains(filterPattern)) {
                            matchLst.add(item);
                        }
                    }
                    // Every category gets a list, even an empty one, so the groups stay and show
                    // no children.
                    hashMapList.put(entry.getKey(), matchLst);
                }

            }

            FilterResults results = new FilterResults();
            results.values = hashMapList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears and refills the map passed in the constructor, so the caller's map is changed
            // too. Its full contents are kept first, and dropped once the query is empty.
            if (myMapFull == null) myMapFull = new HashMap<>(myMap);
            // Replacing the contents instead of the reference keeps getChild and bind reading the
            // same map object.
            myMap.clear();
            myMap.putAll((Map<String, ArrayList<FoodItemPantry>>) results.values);
            // Once the query is empty, myMap again holds the full lists, so the saved copy is no
            // longer needed and is dropped.
            if (constraint == null || constraint.length() == 0) myMapFull = null;
            notifyDataSetChanged();
        }
    };
}
