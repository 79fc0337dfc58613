/*
 * Backs an expandable pantry list in which each group is a category name and each child is a
 * FoodItemPantry stored in myMap under that name. An inner view holder binds each row: it shows
 * the name, marketplace star, container, measure, quantity tag and an expiry progress bar, and it
 * opens a bottom dialog of item actions. Those actions open an edit or marketplace fragment, copy
 * the item into the grocery records in Firebase through a chain of single-value reads, or delete
 * it from Firebase and from the list. A name filter narrows myMap in place and keeps the full
 * contents in myMapFull. The move actions read the counts, product id and purchase time that
 * setSubRecord stores.
 */
package com.draleno.recelery.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Activities.SubscriptionActivity;
import com.draleno.recelery.Fragments.EditMyPantryAddFragment;
import com.draleno.recelery.Fragments.GroceryListFragment;
import com.draleno.recelery.Fragments.MarketplaceAddItem;
import com.draleno.recelery.Functionality.ActionSheet;
import com.draleno.recelery.Functionality.RCProgressBar;
import com.draleno.recelery.Models.Category;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.InfoTag;
import com.draleno.recelery.Models.MarketplaceItem;
import com.draleno.recelery.R;
import com.draleno.recelery.SharedPref.CategorySharedPref;
import com.draleno.recelery.Tasks.ClickOverlay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Groups come from categoryList, not from myMap's keys, so a key of myMap missing from that list
 * is never shown, and a listed category with no entry in myMap has zero children.
 */
public class MyPantryAdapter extends BaseExpandableListAdapter implements Filterable {

    /**
     * Tags per pantry item, looked up with the item itself as key, so lookups depend on
     * FoodItemPantry's equals and hashCode; replaced through setFoodTag.
     */
    private HashMap<FoodItemPantry, ArrayList<InfoTag>> foodTag;
    String userId;
    CategorySharedPref categorySharedPref;
    private Context context;
    /**
     * Items per category name, as shown. The constructor keeps the caller's map object, so the
     * filter's clear and putAll and removeItem also change the caller's map.
     */
    Map<String, ArrayList<FoodItemPantry>> myMap;
    // Every item as loaded, kept while a search has narrowed myMap; null while no search is active.
    Map<String, ArrayList<FoodItemPantry>> myMapFull;
    /**
     * Group order, read once in the constructor from the stored pantry categories; later changes
     * to the stored list are not seen by this adapter.
     */
    ArrayList<String> categoryList;
    /**
     * Points at user_info/<uid> for the signed-in user; the edit and marketplace actions write
     * timestampTwelve under it.
     */
    DatabaseReference db;
    /**
     * These static fields are set from the chosen item by the edit and marketplace actions, so
     * they hold the last chosen item's values across every adapter instance.
     */
    public static String category;
    public static String itemName;
    public static String quantity;
    public static String expectedLifeMS;

    /**
     * The screen's root view, which the view holder uses to find the action sheet overlay; it is
     * not the parent argument of getChildView or getGroupView.
     */
    private View parent;
    /**
     * One shared progress dialog that a grocery move shows when it starts and hides when it
     * finishes or is refused.
     */
    Dialog dialogProgressBar;
    /**
     * Marketplace and grocery record counts from setSubRecord; a value of -1 makes the matching
     * move show "Please wait.." and do nothing else.
     */
    int countMRecord;
    int countGRecord;
    /**
     * Subscription product id and purchase time in ms, compared with the current time to decide
     * whether the record limits apply.
     */
    String productId;
    long purchaseTime ;

    public MyPantryAdapter(Map<String, ArrayList<FoodItemPantry>> myMap, Context context, View parent,
                           HashMap<FoodItemPantry, ArrayList<InfoTag>> foodTag) {
        // getCurrentUser() is dereferenced directly, so a user must be signed in when the adapter
        // is built.
        this.userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The shared preferences are opened with the Facebook SDK's application context, not with
        // the context passed in.
        categorySharedPref = new CategorySharedPref(FacebookSdk.getApplicationContext());
        this.myMap = myMap;
        this.context = context;
        this.parent = parent;
        this.foodTag = foodTag;
        // Built once: it cannot be cancelled, so back does not close it while a grocery move runs,
        // and its window is transparent so only the progress layout shows.
        dialogProgressBar = new Dialog(context);
        dialogProgressBar.setCancelable(false);
        dialogProgressBar.setContentView(R.layout.layout_progress_bar);
        dialogProgressBar.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        db = FirebaseDatabase.getInstance().getReference().child("user_info").child(userId);
        categoryList = categorySharedPref.getPantryCategory();
    }

    /**
     * Stores the values that the move-to-marketplace and move-to-grocery handlers read on each
     * click, so new values apply from the next click without a refresh.
     */
    public void setSubRecord(int mRecord, int countGRecord, String productId, long purchaseTime) {
        this.countMRecord = mRecord;
        this.countGRecord = countGRecord;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // getChildrenCount reports 0 for a category missing from myMap, so the list view only asks
        // for children of categories that have a list.
        return this.myMap.get(categoryList.get(listPosition)).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Child ids are only positions within the group; because hasStableIds is false, the list
        // view does not rely on them across data changes.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        MyPantryViewHolder holder;
        // The row is inflated without a parent view, so layout params on the row's root element
        // are not applied.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.card_mypantry, null);
        }
        // A new holder is made on every call, recycled view or not, so it looks up the views again
        // and builds a fresh ActionSheet and ClickOverlay before binding.
        holder = new MyPantryAdapter.MyPantryViewHolder(convertView);
        holder.bind(expandedListPosition, listPosition);

        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // A category with no entry in myMap gets 0 children instead of failing; after a search
        // every category has a list, possibly an empty one.
        return this.myMap.get(categoryList.get(listPosition)) != null ?
                this.myMap.get(categoryList.get(listPosition)).size() : 0;
    }

    @Override
    public Object getGroup(int listPosition) {
        // The group objects are the category names themselves, in categoryList order.
        return categoryList.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return categoryList.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_header_layout, null);
        }
        // Only the title text is set, so a reused header view needs nothing else reset.
        TextView listTitleTextView = convertView.findViewById(R.id.category_title);
        listTitleTextView.setText(listTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and positions shift when items are removed or filtered out.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * The filter works from myMapFull while a search is active, else from myMap. publishResults
     * replaces the contents of the displayed myMap in place, after keeping its full contents.
     */
    private Filter exampleFilter = new Filter() {
        // Runs on the Filter's worker thread. The query is lowercased and trimmed, then matched as
        // a substring of each lowercased item name; for example " MIL" becomes "mil" and keeps
        // both "Milk" and "Oat milk". Every category key is kept, with an empty list when nothing
        // matches, so the groups stay and show 0 children.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Map<String, ArrayList<FoodItemPantry>> filteredList = new HashMap<>();
            // Because a running search reads from the full contents, a wider query after a
            // narrower one brings items back; for example, "milk" followed by "mi" matches again
            // from every item.
            Map<String, ArrayList<FoodItemPantry>> source = myMapFull != null ? myMapFull : myMap;

            if(constraint == null || constraint.length() == 0) {
                // A null or empty query copies the category-to-list mappings unchanged, so the
                // same list objects come back.
                filteredList.putAll(source);

            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Map.Entry<String, ArrayList<FoodItemPantry>> entry : source.entrySet()) {
                    ArrayList<FoodItemPantry> foodItemPantries = new ArrayList<>();
                    for(FoodItemPantry foodItemPantry : entry.getValue()) {
                        if(foodItemPantry.getName().toLowerCase().contains(filterPattern)) {
                            foodItemPantries.add(foodItemPantry);
                        }
                    }
                    // Example: with source {Dairy:[Milk, Cheese], Fruit:[Apple]} and query "che",
                    // the result is {Dairy:[Cheese], Fruit:[]}.
                    filteredList.put(entry.getKey(), foodItemPantries);
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing is safe because results.values is a separate map built in performFiltering.
            // The lists inside it are the same list objects for an empty query, and new lists
            // otherwise. The full contents are kept first, and dropped once the query is empty.
            if (myMapFull == null) myMapFull = new HashMap<>(myMap);
            myMap.clear();
            myMap.putAll((Map<String, ArrayList<FoodItemPantry>>) results.values);
            // Clearing myMapFull on an empty query ends the search, so the next query starts again
            // from myMap. That restored myMap holds myMapFull's lists, including any removals made
            // during the search.
            if (constraint == null || constraint.length() == 0) myMapFull = null;
            // Redraws the groups and children from the new contents of myMap.
            notifyDataSetChanged();
        }
    };

    /**
     * pos indexes the displayed list, which may be filtered. During a search, the same object is
     * also removed from the full list, so ending the search does not bring it back. For example,
     * with Dairy filtered to [Cheese], removeItem(0, dairyIndex) removes Cheese from both lists.
     * List.remove(Object) removes the first element equal to the removed one.
     */
    public void removeItem(int position, int listPosition) {
        FoodItemPantry removed = myMap.get(categoryList.get(listPosition)).remove(position);
        if (myMapFull != null) myMapFull.get(categoryList.get(listPosition)).remove(removed);
        notifyDataSetChanged();
    }

    /**
     * Replaces the tag map without notifying the list, so new tags appear on rows as they are next
     * bound.
     */
    public void setFoodTag(HashMap<FoodItemPantry, ArrayList<InfoTag>> foodTag) {
        this.foodTag = foodTag;
    }

    @Override
    public Filter getFilter() {
        return exampleFilter;
    }

    /**
     * Holds one row's views and the item action handlers; getChildView creates a new one for each
     * bind.
     */
    class MyPantryViewHolder {

        private RCProgressBar rcProgressBar;
        /**
         * Maps a tag type to the card that shows it. Only "Quantity" is registered, so tags of any
         * other type are not displayed.
         */
        private HashMap<String, CardView> cardViewTags = new HashMap<>();
        private CardView cardView;
        private TextView foodName;
        private TextView tvContainer;
        private TextView tvMeasure;
        private CardView countTag;
        private ImageView ivStar;
        private ImageButton editButton;
        private TextView textViewTag;
        private FrameLayout actionSheetOverlay;
        private RecyclerView actionSheetView;
        private FrameLayout actionSheetBackground;
        private ActionSheet actionSheet;
        private ClickOverlay overlay;

        MyPantryViewHolder(View v) {
            cardView = v.findViewById(R.id.mypantry_card);
            foodName = v.findViewById(R.id.item_name);
            ProgressBar progressBar = v.findViewById(R.id.mypantry_progress_bar);
            TextView progressBarNumber = v.findViewById(R.id.days_remaining_text);
            rcProgressBar = new RCProgressBar(context, progressBar, progressBarNumber);
            editButton = v.findViewById(R.id.edit_button);
            tvContainer = v.findViewById(R.id.tv_container);
            tvMeasure = v.findViewById(R.id.tv_measure);
            countTag = v.findViewById(R.id.count_tag);
            cardViewTags.put("Quantity", countTag);
            ivStar = v.findViewById(R.id.iv_star);
            // The action sheet views come from the adapter's screen root view, not from the row.
            actionSheetOverlay = parent.findViewById(R.id.action_sheet_overlay);
            actionSheetView = actionSheetOverlay.findViewById(R.id.action_sheet_view);
            actionSheetBackground = actionSheetOverlay.findViewById(R.id.action_sheet_bg);
            actionSheet = new ActionSheet(actionSheetView, context);
            overlay = new ClickOverlay(actionSheetOverlay);
        }

        void bind(final int product_position, final int listPosition) {
            // Even child positions (0, 2, 4, ...) get the alternate background; odd positions are
            // not given a color here.
            if(product_position % 2 == 0) {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.alternateBg));
            }

            // The item is looked up again through myMap. A null item skips all the display steps
            // but still gets the edit listener below.
            final FoodItemPantry foodItemPantry = myMap.get(categoryList.get(listPosition)).get(product_position);
            if (foodItemPantry != null) {
                setUpTags(foodItemPantry);

                foodName.setText(foodItemPantry.getName());

                try {
                    // The marketplace flag is a string, and only "true" shows the star. A null
                    // flag throws inside the try, and the catch hides the star.
                    if(foodItemPantry.getMarketPlace().equals("true")) {
                        ivStar.setVisibility(View.VISIBLE);
                    }else {
                        ivStar.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    ivStar.setVisibility(View.GONE);
                }

                try{
                    // An empty container value hides the label; a null value throws, and the catch
                    // hides the label as well.
                    if(foodItemPantry.getValueContainer().equals("")){
                        tvContainer.setVisibility(View.GONE);

                    }else{
                        tvContainer.setVisibility(View.VISIBLE);
                        tvContainer.setText(foodItemPantry.getValueContainer());
                    }
                }catch (Exception e){
                    tvContainer.setVisibility(View.GONE);
                }
                try {
                    if(foodItemPantry.getValueMeasure().equals("")){
                        tvMeasure.setVisibility(View.GONE);
                    }else{
                        tvMeasure.setVisibility(View.VISIBLE);
                        tvMeasure.setText(foodItemPantry.getValueMeasure());
                    }
                }catch (Exception e){
                    tvMeasure.setVisibility(View.GONE);
                }
                try {
                    // Passes the current time, expected life, item expiry time and last bought
                    // time in ms. A null expiry time makes longValue throw; the exception is only
                    // logged, and the bar is not updated.
                    rcProgressBar.setProgress(System.currentTimeMillis(),
                            foodItemPantry.getExpectedLifeMS(), foodItemPantry.getItemExpTime().longValue(),
                            foodItemPantry.getLastBoughtMS());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The listener captures the indexes, not the item, so the item is looked up again from
            // myMap when clicked.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEditItemClick(product_position, listPosition, view);
                }
            });
        }

        /**
         * The quantity card is hidden when the item has no tags at all, or none of type
         * "Quantity". For each tag whose type has a registered card, that card's tag_text shows
         * the tag's name, and the card's edit button is hidden for a tag that is not editable.
         * When several tags share a type, the last one's name is the one that stays.
         */
        private void setUpTags(FoodItemPantry foodItemPantry) {
            ArrayList<InfoTag> infoTags = foodTag.get(foodItemPantry);
            ArrayList<String> tags = new ArrayList<>();
            if(infoTags != null) {
                for (InfoTag tag : infoTags) {
                    tags.add(tag.getType());
                }

                // The quantity card is hidden without a quantity tag and shown again with one, so
                // a recycled view does not keep an earlier item's visibility.
                if (!tags.contains("Quantity")) {
                    countTag.setVisibility(View.GONE);
                } else {
                    countTag.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < infoTags.size(); i++) {
                    InfoTag infoTag = infoTags.get(i);
                    String type = infoTag.getType();
                    String name = infoTag.getName();

                    if(cardViewTags.containsKey(type)) {
                        CardView cardView = cardViewTags.get(type);
                        textViewTag = cardView.findViewById(R.id.tag_text);
                        textViewTag.setText(name);

                        if(!infoTag.getIsEditable()) {
                            View imageButton = cardView.findViewById(R.id.is_editable_button);
                            imageButton.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
               countTag.setVisibility(View.GONE);
            }
        }

        /**
         * Builds a cancelable bottom dialog with cancel, edit, delete, move-to-marketplace and
         * move-to-grocery actions for the item at pos in group listPosition. Each action reads the
         * item from myMap when clicked, so the indexes must still point at that item. v is the
         * row's edit button; its context is cast to AppCompatActivity to run fragment
         * transactions.
         */
        public void onEditItemClick(final int pos,final int listPosition, View v) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_edit_pantry);
            TextView cancelTv = dialog.findViewById(R.id.tv_cancel);
            TextView editButton = dialog.findViewById(R.id.tv_edit);
            TextView deleteTv = dialog.findViewById(R.id.tv_delete);
            TextView moveMarketplaceBtn = dialog.findViewById(R.id.tv_move_to_marketplace);
            TextView moveToGroceryBtn = dialog.findViewById(R.id.tv_move_to_grocery);
            Window window = dialog.getWindow();
            // Anchored to the bottom of the screen with a rounded white background, so the dialog
            // appears as a bottom sheet.
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(context.getDrawable(R.drawable.bg_rounded_white_dialog));

            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Items on the marketplace open MarketplaceAddItem in "edit_marketplace" mode; other
            // items open EditMyPantryAddFragment with key "first" and the full set of item fields.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppCompatActivity activity;

                    ArrayList<FoodItemPantry> foods = myMap.get(categoryList.get(listPosition));
                    if(foods != null ) {
                        // Comparing from the literal side means a null flag counts as not on the
                        // marketplace.
                        if ("true".equals(foods.get(pos).getMarketPlace())) {
                            dialog.dismiss();

                            // Also written to the adapter's static fields, which then hold this
                            // item's values.
                            itemName = foods.get(pos).getName();
                            category = foods.get(pos).getCategory();
                            quantity = String.valueOf(foods.get(pos).getQuantity());
                            long milliSeconds = foods.get(pos).getExpectedLifeMS().longValue();
                            // Whole days, truncated: 1000*60*60*24 is 86,400,000 ms, so
                            // 259,200,000 ms gives 3, and 129,600,000 ms (1.5 days) gives 1. The
                            // int divisor is widened to long before the division.
                            int lifeIntDays =(int)( milliSeconds / (1000 * 60 * 60 * 24) );

                            Bundle args = new Bundle();
                            args.putString("pantry_id", foods.get(pos).getId());
                            args.putString("owner_id",foods.get(pos).getOwnerId());
                            args.putString("type", "edit_marketplace");
                            args.putString("itemName", itemName);
                            args.putString("quantity", quantity);
                            args.putSerializable("category", new Category(category));
                            args.putLong("lastBought", foods.get(pos).getLastBoughtMS().longValue());
                            args.putLong("itemExpTime", foods.get(pos).getItemExpTime().longValue());
                            args.putString("expectedLifeMS", String.valueOf(lifeIntDays));


                            activity = (AppCompatActivity) v.getContext();
                            Fragment fragment = new MarketplaceAddItem();
                            fragment.setArguments(args);
                            // Records the current time under the user's timestampTwelve node and
                            // appends an event name to RCActivity.eventList before switching
                            // screens.
                            db.child("timestampTwelve").setValue(System.currentTimeMillis());
                            RCActivity.eventList.add("marketplace_add");
                            // Replaces the main frame and adds the change to the back stack, so
                            // back returns to the pantry list.
                            activity.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame_layout, fragment)
                                    .addToBackStack(null)
                                    .commit();
                        } else {

                            itemName = foods.get(pos).getName();
                            category = foods.get(pos).getCategory();
                            quantity = String.valueOf(foods.get(pos).getQuantity());
                            long milliSeconds = foods.get(pos).getExpectedLifeMS().longValue();
                            int lifeIntDays = (int) (milliSeconds / (1000 * 60 * 60 * 24));

                            dialog.dismiss();

                            activity = (AppCompatActivity) v.getContext();
                            Bundle args = new Bundle();
                            args.putString("key", "first");
                            args.putString("owner_id",foods.get(pos).getOwnerId());
                            args.putString("pantry_id", foods.get(pos).getId());
                            args.putString("itemName", itemName);

                            args.putSerializable("category", new Category(category));
                            // Unlike the marketplace edit, this also passes the subcategory,
                            // container and measure values.
                            args.putSerializable("subcategory", new Category(foods.get(pos).getSubcategory()));
                            args.putString("valueContainer", foods.get(pos).getValueContainer());
                            args.putString("valueMeasure", foods.get(pos).getValueMeasure());
                            args.putString("quantity", quantity);
                            args.putLong("lastBought", foods.get(pos).getLastBoughtMS().longValue());
                            args.putLong("itemExpTime", foods.get(pos).getItemExpTime().longValue());
                            args.putString("expectedLifeMS", String.valueOf(lifeIntDays));

                            Fragment fragment = new EditMyPantryAddFragment();
                            fragment.setArguments(args);
                            db.child("timestampTwelve").setValue(System.currentTimeMillis());
                            RCActivity.eventList.add("pantry_edit");
                            activity.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame_layout, fragment)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }

                }
            });
            // The move is refused with a message if the item is already on the marketplace, or
            // while countMRecord is -1. Otherwise a subscription period runs from purchaseTime for
            // one month ("one_month") or one year ("one_year"). Inside that period the move always
            // proceeds. After it, or for any other product id, the move proceeds only while
            // countMRecord is below 25; otherwise SubscriptionActivity opens.
            moveMarketplaceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    ArrayList<FoodItemPantry> foods = myMap.get(categoryList.get(listPosition));
                    if(foods != null ) {
                        if ("true".equals(foods.get(pos).getMarketPlace()))
                            Toast.makeText(context, "Item already exist in marketplace!", Toast.LENGTH_SHORT).show();
                        else if (countMRecord == -1)
                            Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
                        else {
                            Calendar cal = Calendar.getInstance(); // creates calendar
                            long currentSysTime = cal.getTimeInMillis();
                            cal.setTimeInMillis(purchaseTime); // sets calendar time/date
                            // Once the subscription period has passed, the free limit applies
                            if (productId.equals("one_month")) {
                                // Calendar.add keeps the end date valid; a purchase on 31 January
                                // plus one month ends on the last day of February.
                                cal.add(Calendar.MONTH, 1);
                                // Only a time strictly after the end counts as past the period;
                                // the exact end instant still counts as inside it.
                                if (currentSysTime > cal.getTimeInMillis()) {
                                    if (countMRecord < 25)
                                        itemMoveToMarketPlace(foods, v, pos, listPosition);
                                    else {
                                        context.startActivity(new Intent(context, SubscriptionActivity.class));
                                    }
                                    
                                } else
                                    itemMoveToMarketPlace(foods, v, pos, listPosition);
                            } else if (productId.equals("one_year")) {
                                cal.add(Calendar.YEAR, 1);
                                if (currentSysTime > cal.getTimeInMillis()) {
                                    if (countMRecord < 25)
                                        itemMoveToMarketPlace(foods, v, pos, listPosition);
                                    else  context.startActivity(new Intent(context, SubscriptionActivity.class));
                                } else
                                    itemMoveToMarketPlace(foods, v, pos, listPosition);
                            } else {
                                if (countMRecord < 25)
                                    itemMoveToMarketPlace(foods, v, pos, listPosition);
                                else
                                    context.startActivity(new Intent(context, SubscriptionActivity.class));
                            }
                        }
                    }
                }
            });

            // Uses the same period rules as the marketplace move, with a limit of 60 on
            // countGRecord and no check for whether the item is already there.
            moveToGroceryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    ArrayList<FoodItemPantry> foods = myMap.get(categoryList.get(listPosition));
                    if(foods != null ) {
                        // A count of -1 shows the wait message before the progress dialog has been
                        // shown.
                        if (countGRecord == -1)
                            Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
                        else {
                            // The progress dialog is shown before the checks, so each refusing
                            // branch below hides it again; itemMoveToGrocery hides it when its
                            // writes finish.
                            dialogProgressBar.show();
                            Calendar cal = Calendar.getInstance(); // creates calendar
                            long currentSysTime = cal.getTimeInMillis();
                            cal.setTimeInMillis(purchaseTime); // sets calendar time/date
                            if (productId.equals("one_month")) {
                                cal.add(Calendar.MONTH, 1);
                                if (currentSysTime > cal.getTimeInMillis()) {
                                    if (countGRecord < 60)
                                        itemMoveToGrocery(foods, v, pos, listPosition);
                                    else {
                                        dialogProgressBar.hide();
                                        context.startActivity(new Intent(context, SubscriptionActivity.class));
                                    }

                                } else
                                    itemMoveToGrocery(foods, v, pos, listPosition);
                            } else if (productId.equals("one_year")) {
                                cal.add(Calendar.YEAR, 1);
                                if (currentSysTime > cal.getTimeInMillis()) {
                                    if (countGRecord < 60)
                                        itemMoveToGrocery(foods, v, pos, listPosition);
                                    else {
                                        dialogProgressBar.hide();
                                        context.startActivity(new Intent(context, SubscriptionActivity.class));
                                    }

                                } else
                                    itemMoveToGrocery(foods, v, pos, listPosition);
                            } else {
                                if (countGRecord < 60)
                                    itemMoveToGrocery(foods, v, pos, listPosition);
                                else {
                                    dialogProgressBar.hide();
                                    context.startActivity(new Intent(context, SubscriptionActivity.class));
                                }
                            }
                        }
                    }
                }
            });

            // Swaps the action dialog for a confirmation dialog; only its OK button deletes the
            // item.
            deleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog deletedialog = new Dialog(context);
                    deletedialog.setCancelable(true);
                    deletedialog.setContentView(R.layout.dialog_delete);
                    deletedialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                    TextView diaogText = deletedialog.findViewById(R.id.tv_delete_item);
                    diaogText.setText("Do you really want to delete an item?");

                    ImageView dialogCancel = deletedialog.findViewById(R.id.tv_dialog_cancel);
                    TextView dialogOk = deletedialog.findViewById(R.id.tv_dilog_ok);

                    dialogCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deletedialog.dismiss();
                        }
                    });

                    dialogOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArrayList<FoodItemPantry> foods = myMap.get(categoryList.get(listPosition));
                            if(foods != null) {
                                // The item is held before removeItem, so its id and name remain
                                // usable afterwards for the marketplace cleanup and the toast.
                                final FoodItemPantry item = foods.get(pos);
                                FirebaseDatabase db = FirebaseDatabase.getInstance();
                                DatabaseReference ref = db.getReference().child("food_items").child("pantry_items");
                                // Deletes the pantry record by id; the call is not awaited.
                                ref.child(item.getId()).removeValue();
                                // An item on the marketplace also loses its listing: every entry
                                // in marketplace_items is read once, and each entry whose
                                // food_item_id equals this id is deleted, so several matching
                                // entries are all removed.
                                if ("true".equals(item.getMarketPlace())) {
                                    FirebaseDatabase.getInstance().getReference("marketplace_items")
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    for (DataSnapshot boughtItemSnapshot : snapshot.getChildren()) {
                                                        MarketplaceItem marketplaceItem = boughtItemSnapshot.getValue(MarketplaceItem.class);
                                                        if (marketplaceItem != null && item.getId().equals(marketplaceItem.getFood_item_id())) {
                                                            FirebaseDatabase.getInstance().getReference().child("marketplace_items")
                                                                    .child(marketplaceItem.getId())
                                                                    .removeValue();
                                                        }

                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });
                                }
                                deletedialog.dismiss();
                                // The local list is updated at once without waiting for Firebase.
                                // removeItem removes by index, so pos must still point at the same
                                // item.
                                removeItem(pos, listPosition);

                                Toast.makeText(context, item.getName() + " removed!", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    // The action dialog closes before the confirmation opens, so only one dialog
                    // is on screen.
                    dialog.dismiss();
                    deletedialog.show();
                }
            });

            dialog.show();

        }

        /**
         * Opens MarketplaceAddItem in "move_to_marketplace" mode with the item's id, owner, name,
         * quantity, category and life in whole days, plus the current marketplace count. Unlike
         * the marketplace edit, it passes no last bought or expiry time. The item stays in the
         * pantry list.
         */
        void itemMoveToMarketPlace(ArrayList<FoodItemPantry> foods, View v, final int pos, final int listPosition) {
            itemName = foods.get(pos).getName();
            category = foods.get(pos).getCategory();
            quantity = String.valueOf(foods.get(pos).getQuantity());
            long milliSeconds = foods.get(pos).getExpectedLifeMS().longValue();
            int lifeIntDays = (int) (milliSeconds / (1000 * 60 * 60 * 24));
            AppCompatActivity activity;
            Bundle args = new Bundle();
            args.putString("pantry_id", foods.get(pos).getId());
            args.putString("owner_id", foods.get(pos).getOwnerId());
            args.putString("type", "move_to_marketplace");
            args.putInt("marketplace_add_count", countMRecord);
            args.putString("itemName", itemName);
            args.putString("quantity", quantity);
            args.putSerializable("category", new Category(category));
            args.putString("expectedLifeMS", String.valueOf(lifeIntDays));

            activity = (AppCompatActivity) v.getContext();
            Fragment fragment = new MarketplaceAddItem();
            fragment.setArguments(args);
            db.child("timestampTwelve").setValue(System.currentTimeMillis());
            RCActivity.eventList.add("marketplace_add");
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout, fragment)
                    .addToBackStack(null)
                    .commit();
        }

        /**
         * Copies the item into food_items/grocery_items under its own id, with the current user as
         * owner and 0 as the last constructor value, and writes its subcategory to
         * grocery_item_headers/<uid>/<id>. If the current user owns the item, the pantry record
         * and its header are then removed and the row is dropped locally; otherwise the pantry
         * item stays and the screen switches to GroceryListFragment. Each step starts in the
         * onDataChange of a single-value read on the node just written, so the steps run one after
         * another.
         */
        void itemMoveToGrocery (ArrayList<FoodItemPantry> foods, View v, final int pos, final int listPosition) {
            final String u_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
            final String foodId = foods.get(pos).getId();
            // Only the owner branch deletes the pantry record and header and removes the row from
            // the list.
            if (foods.get(pos).getOwnerId().equals(u_id)) {
                final FoodItemPantry foodItemPantry = new FoodItemPantry(foods.get(pos).getMarketPlace(),
                        foods.get(pos).getCategory(), foods.get(pos).getExpectedLifeMS(),
                        foodId, foods.get(pos).getLastBoughtMS(), foods.get(pos).getName(),
                        u_id, foods.get(pos).getQuantity(), foods.get(pos).getSubcategory(),
                        foods.get(pos).getValueContainer(), foods.get(pos).getValueMeasure(),
                        foods.get(pos).getItemExpTime(), 0);

                final DatabaseReference foodItemRef = FirebaseDatabase.getInstance()
                        .getReference("food_items").child("grocery_items");
                foodItemRef.child(foodId).setValue(foodItemPantry);

                // The read of the whole grocery_items node is used only to start the next step;
                // its snapshot is not read.
                foodItemRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        final DatabaseReference foodItemHeaderRef = FirebaseDatabase.getInstance()
                                .getReference("food_item_headers").child("grocery_item_headers").child(u_id);
                        // foods.get(pos) is read again inside the callback, so the list must be
                        // unchanged since the click.
                        foodItemHeaderRef.child(foodId).setValue(foods.get(pos).getSubcategory());

                        foodItemHeaderRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                final DatabaseReference pantryItemRef = FirebaseDatabase.getInstance()
                                        .getReference().child("food_items").child("pantry_items");
                                // Removes the pantry record only after the grocery copy and its
                                // header have been written.
                                pantryItemRef.child(foodId).removeValue();

                                pantryItemRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        final DatabaseReference myPantryItemHeaderRef = FirebaseDatabase.getInstance()
                                                .getReference().child("food_item_headers").child("pantry_item_headers");
                                        // The pantry header is removed under the owner's
                                        // segment, where it was written.
                                        myPantryItemHeaderRef.child(u_id).child(foodId).removeValue();

                                        myPantryItemHeaderRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                dialogProgressBar.hide();
                                                // Only here, after all four database steps, is the
                                                // progress dialog hidden and the row removed
                                                // locally.
                                                removeItem(pos, listPosition);
                                                Toast.makeText(context, "Item moved to grocery!", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            } else {
                // Makes the same copy as the owner branch, with the current user as owner.
                final FoodItemPantry foodItemPantry = new FoodItemPantry(foods.get(pos).getMarketPlace(),
                        foods.get(pos).getCategory(), foods.get(pos).getExpectedLifeMS(),
                        foodId, foods.get(pos).getLastBoughtMS(), foods.get(pos).getName(),
                        u_id, foods.get(pos).getQuantity(), foods.get(pos).getSubcategory(),
                        foods.get(pos).getValueContainer(), foods.get(pos).getValueMeasure(),
                        foods.get(pos).getItemExpTime(), 0);

                final DatabaseReference foodItemRef = FirebaseDatabase.getInstance()
                        .getReference("food_items").child("grocery_items");
                foodItemRef.child(foodId).setValue(foodItemPantry);

                foodItemRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        final DatabaseReference foodItemHeaderRef = FirebaseDatabase.getInstance()
                                .getReference("food_item_headers").child("grocery_item_headers").child(u_id);
                        foodItemHeaderRef.child(foodId).setValue(foods.get(pos).getSubcategory());

                        foodItemHeaderRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                dialogProgressBar.hide();
                                // The grocery list replaces the main frame without adding to the
                                // back stack, and the pantry row is left in place.
                                final Fragment fragment = new GroceryListFragment();
                                FragmentTransaction fragmentTransaction = ((AppCompatActivity) v.getContext())
                                        .getSupportFragmentManager()
                                        .beginTransaction();

                                fragmentTransaction.replace(R.id.frame_layout, fragment);
                                fragmentTransaction.commit();
                                Toast.makeText(context, "Item moved to grocery!", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        }
    }

}
