/*
 * Shows the signed-in user's grocery items from the Firebase Realtime Database in an expandable
 * list grouped by category, with search, category filter, sorting and an AdAdapted ad zone.
 * Loading runs as a chain of single-value reads. checkSubTime reads the subscription record, then
 * firebaseData collects the sharing owner ids, then pantryData gathers the user's pantry item ids
 * and a pantry count, and then fetchFoods reads grocery_items, filters, sorts and groups them into
 * myMap and builds the tags. The results of that chain gate addItem, which opens either
 * AddItemActivity or SubscriptionActivity. Filter and sort choices arrive through fragment
 * arguments and are handed back to GroceryListFilterFragment when the filter button is pressed.
 */
package com.draleno.recelery.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adadapted.android.sdk.core.atl.AddToListContent;
import com.adadapted.android.sdk.core.atl.AddToListItem;
import com.adadapted.android.sdk.ui.messaging.AdContentListener;
import com.adadapted.android.sdk.ui.view.AaZoneView;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Activities.AddItemActivity;
import com.draleno.recelery.Activities.SubscriptionActivity;
import com.draleno.recelery.Adapters.GroceryListAdapter;
import com.draleno.recelery.Models.Category;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.InfoTag;
import com.draleno.recelery.PopupAlert.PopupGroceryList;
import com.draleno.recelery.R;
import com.draleno.recelery.SelectBottomNav;
import com.draleno.recelery.SharedPref.AppOverlay;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, pull-to-refresh and ad-content listener, so the fields below are shared
 * state between the Firebase callbacks, the click handlers and the adapter.
 */
public class GroceryListFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdContentListener {
    private SearchView searchItem;
    private GroceryListAdapter adapter;
    private ExpandableListView expandableListView;
    private TextView pageStatus;
    //table that maps a category to all its grocery items
    private Map<String, ArrayList<FoodItemPantry>> myMap = new HashMap<>();

    /**
     * Flat list of items that passed filtering, in display order; rebuilt on every fetch and used
     * to rebuild both myMap and foodTag.
     */
    private ArrayList<FoodItemPantry> foods;
    /**
     * Still null when the adapter is built in onCreateView; fillFoods assigns it after the first
     * fetch and hands it over through setFoodTag.
     */
    private HashMap<FoodItemPantry, ArrayList<InfoTag>> foodTag;

    public SwipeRefreshLayout refresh;
    Button filterBtn;
    ImageView ivFilterCancel;
    /**
     * Filter state from the arguments; activeSort -1 means no sort, while 0, 1 and 2 select
     * Freshness, Name and Last Bought.
     */
    private ArrayList<Category> activeCategoryFilter = null;
    private Category activeSubcategoryFilter = null;
    private int activeSort = -1;

    /**
     * Compared as a string in fetchFoods to choose the server ordering and the local reordering;
     * the empty string means unsorted.
     */
    String sortBy = "";
    /**
     * Category names to keep; an empty list means no category filter.
     */
    ArrayList<String> foodtype = new ArrayList<String>();

    public TextView tvEmptyText;
    public ImageView ivNoData;

    private ImageButton shareGrocery;
    /**
     * Stays -1 until the first fetch completes, then holds the number of grocery items shown;
     * addItem refuses to run while it is -1 and uses it as the item count for the limit of 60.
     */
    int checkRecord = -1;
    /**
     * Stays -1 until pantryData runs, then counts the pantry items owned by the current user or by
     * a sharing owner; it is passed to the adapter with the subscription data.
     */
    int countPRecord = -1;
    /**
     * Subscription purchase time and product id from subscription_details; they stay 0 and "" when
     * the record has no such child.
     */
    long purchaseTime = 0;
    String productId = "";

    AppOverlay appOverlay;

    /**
     * Owner ids from acceptedUser_info entries whose read_Write is "1"; their grocery items are
     * shown alongside the user's own.
     */
    List<String> uids = new ArrayList<>();
    /**
     * Ids of the current user's pantry items; grocery items with these ids are left out of the
     * list.
     */
    List<String> item_ids = new ArrayList<>();

    public static GroceryListFragment newInstance() {
        return new GroceryListFragment();
    }

    SelectBottomNav selectBottomNav;

    AaZoneView groceryMainActivityAd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appOverlay = new AppOverlay(FacebookSdk.getApplicationContext());
        // Shows the grocery intro popup on first launch or when the overlay flag for this screen
        // is set.
        if (appOverlay.isFirstTime() || appOverlay.isGrocery()){
            // The zero transitions before and after startActivity suppress the enter and exit
            // animations, so the popup appears over the list without a slide.
            getActivity().overridePendingTransition(0, 0);
            startActivity(new Intent(getActivity(), PopupGroceryList.class));
            getActivity().overridePendingTransition(0, 0);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_grocery_list, container, false);

        searchItem = v.findViewById(R.id.search_bar_edit_text);
        // Taken from the host activity, not from this fragment's layout, and handed to the
        // adapter.
        final View activityRootView = getActivity().findViewById(R.id.activity_rc);

        shareGrocery = v.findViewById(R.id.share);
        // The share button starts hidden, although its click handler is still registered below.
        shareGrocery.setVisibility(View.GONE);
        expandableListView = v.findViewById(R.id.grocery_list_elv);
        foods = new ArrayList<>();
        //set up the navigation bar
        ConstraintLayout navBar = v.findViewById(R.id.nav_bar);
        TextView navBar_title = navBar.findViewById(R.id.nav_bar_text);
        navBar_title.setText("Grocery List");
        ImageButton btn = navBar.findViewById(R.id.btn);

        searchItem.setQueryHint("Search here..");
        //set up the adapter for the expandable list view
        adapter = new GroceryListAdapter(myMap, getContext(), activityRootView, foodTag);
        expandableListView.setAdapter(adapter);

        //expand all categories
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
        tvEmptyText = v.findViewById(R.id.tv_empty_text);
        ivNoData = v.findViewById(R.id.iv_no_data);

        View navi = getActivity().findViewById(R.id.navigation);
        // The host's navigation view may be absent, in which case the resulting exception is
        // printed and the view setup continues.
        try {
            navi.setVisibility(View.VISIBLE);
        } catch(Exception e) {
            e.printStackTrace();
        }

        refresh = v.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        // The spinner stays on until the fetchFoods callback turns it off at the end of the load
        // chain.
        refresh.setRefreshing(true);

        filterBtn = v.findViewById(R.id.filter_btn);
        filterBtn.setOnClickListener(this);

        ivFilterCancel = v.findViewById(R.id.iv_filter_cancel);
        ivFilterCancel.setOnClickListener(this);

        // Reads the same keys that onClick writes when it opens GroceryListFilterFragment; sort 1,
        // for example, sets sortBy to "Name", so fetchFoods orders by name on the server.
        Bundle arguments = getArguments();
        if (arguments != null) {
            activeCategoryFilter = (ArrayList<Category>) arguments.getSerializable("category");
            activeSubcategoryFilter = (Category) arguments.getSerializable("subcategory");
            activeSort = arguments.getInt("sort", -1);
            if(activeSort == 0) {
                sortBy = "Freshness";
                ivFilterCancel.setVisibility(View.VISIBLE);
            } else if (activeSort == 1) {
                sortBy = "Name";
                ivFilterCancel.setVisibility(View.VISIBLE);
            } else if (activeSort == 2) {
                sortBy = "Last Bought";
                ivFilterCancel.setVisibility(View.VISIBLE);
            }

            // Each selected category name goes into foodtype; a filter of one category keeps only
            // items whose getCategory equals that name.
            if (activeCategoryFilter != null && activeCategoryFilter.size() != 0) {
                ivFilterCancel.setVisibility(View.VISIBLE);
                for (Category category : activeCategoryFilter) {
                    foodtype.add(category.getName());
                }
            }
        }

        // Starts the load chain: subscription, then sharing owners, then pantry, then grocery
        // items.
        checkSubTime();

        searchItem.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter filters what is already loaded; clearing the text also triggers a
                // full reload from the database so the unfiltered list is rebuilt.
                adapter.getFilter().filter(newText);
                if(newText.equals("")) {
                    fetchFoods();
                }
                return false;
            }
        });

        btn.setOnClickListener(this);
        shareGrocery.setOnClickListener(this);
        pageStatus = v.findViewById(R.id.page_status_info);
        pageStatus.setVisibility(View.GONE);

        groceryMainActivityAd = v.findViewById(R.id.grocery_mainActivityAd);
        // Binds the ad view to the zone id from resources; its lifecycle follows onStart and
        // onStop below.
        groceryMainActivityAd.init(this.getString(R.string.adadapted_zone_id));

        return v;
    }
    private void fetchFoods() {
        // Requires a signed-in user, since the uid is read straight from the current user.
        String currentUserUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("food_items").child("grocery_items");
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both collections are cleared because each single-value read replaces the whole
                // list.
                foods.clear();
                myMap.clear();

                //add food items of categories selected by the user
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    FoodItemPantry foodItem = snapshot.getValue(FoodItemPantry.class);
                    if(foodItem != null) {
                        String ownerId = foodItem.getOwnerId();
                        String id = foodItem.getId();

                        if(ownerId != null && id != null) {
                            // Without a category filter, an item is kept only if the current user
                            // or a sharing owner owns it and its id is not among the user's pantry
                            // ids.
                            if (foodtype.size() == 0) {
                                if (!(uids.contains(ownerId) || ownerId.equals(currentUserUid))) {
                                    continue;
                                }

                                if(item_ids.contains(id)) {
                                    continue;
                                }

                                foods.add(foodItem);

                            } else {
                                // With a category filter, the same owner and pantry checks apply,
                                // but only to items whose category is in foodtype.
                                if (foodtype.contains(foodItem.getCategory())) {
                                    if (!(uids.contains(ownerId) || ownerId.equals(currentUserUid))) {
                                        continue;
                                    }

                                    if(item_ids.contains(id)) {
                                        continue;
                                    }

                                    foods.add(foodItem);

                                }
                            }
                        }
                    }
                }

                // The comparator orders by expected life plus last-bought time, largest first, and
                // the reverse makes it smallest first. For example, sums of 100 and 200 sort as
                // 200, 100 and reverse to 100, 200, so the soonest to run out leads.
                if(sortBy.equals("Freshness")) {
                    Collections.sort(foods, new Comparator<FoodItemPantry>() {
                        @Override
                        public int compare(FoodItemPantry o1, FoodItemPantry o2) {
                            if ((o1.getExpectedLifeMS() + o1.getLastBoughtMS()) > (o2.getExpectedLifeMS() + o2.getLastBoughtMS()))
                                return -1;
                            else if ((o1.getExpectedLifeMS() + o1.getLastBoughtMS()) < (o2.getExpectedLifeMS() + o2.getLastBoughtMS()))
                                return 1;
                            else return 0;
                        }
                    });

                    Collections.reverse(foods);

                } else if(sortBy.equals("Last Bought")) {
                    Collections.reverse(foods);
                }

                //create the table for each category in the expandable list view
                ArrayList<FoodItemPantry> tempFoods;
                // Groups items by category, keeping their sorted order within each group; a
                // missing group gets a new list.
                for(FoodItemPantry foodItem : foods) {
                    tempFoods = myMap.get(foodItem.getCategory());
                    if(tempFoods != null){
                        tempFoods.add(foodItem);
                        myMap.put(foodItem.getCategory(), tempFoods);
                    }
                    else{
                        tempFoods = new ArrayList<>();
                        tempFoods.add(foodItem);
                        myMap.put(foodItem.getCategory(), tempFoods);
                    }
                }

                // Must follow the rebuild of myMap, since the adapter reads the shared map
                // directly.
                adapter.notifyDataSetChanged();

                fillFoods();
                // Setting the count here is what unlocks addItem after the first load.
                checkRecord = foods.size();
                adapter.setSubPRecord(countPRecord, productId, purchaseTime);

                refresh.setRefreshing(false);
                // An empty result hides the list and shows the empty-state text and image instead.
                if(foods.size() == 0) {
                    expandableListView.setVisibility(View.GONE);
                    tvEmptyText.setVisibility(View.VISIBLE);
                    ivNoData.setVisibility(View.VISIBLE);

                } else {
                    expandableListView.setVisibility(View.VISIBLE);
                    tvEmptyText.setVisibility(View.GONE);
                    ivNoData.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Picks the server ordering that matches sortBy; Freshness and unsorted read the node
        // unordered and Freshness sorts locally.
        if(sortBy.equals("Name")) {
            reference.orderByChild("name").addListenerForSingleValueEvent(valueEventListener);
        } else if (sortBy.equals("Last Bought")) {
            reference.orderByChild("lastBoughtMS").addListenerForSingleValueEvent(valueEventListener);
        } else {
            reference.addListenerForSingleValueEvent(valueEventListener);
        }
    }

    /**
     * Builds display tags per item: category and subcategory when non-empty, then quantity with
     * two decimals, with "pc" appended when neither a measure nor a container is set. For example,
     * a quantity of 2 with no measure or container gives "2.00pc".
     */
    private void fillFoods() {
        foodTag = new HashMap<>();

        for(FoodItemPantry food : foods) {
            ArrayList<InfoTag> tempTag = new ArrayList<>();
            if(food.getCategory() != null && !food.getCategory().equals("")) {
                tempTag.add(new InfoTag(food.getCategory(), false, "Category"));
            }
            if(food.getSubcategory() != null && !food.getSubcategory().equals("")) {
                tempTag.add(new InfoTag(food.getSubcategory(), false, "Subcategory"));
            }

            // The pattern always prints two decimals; 1.5 becomes "1.50".
            DecimalFormat df = new DecimalFormat("0.00");
            String qty = df.format(food.getQuantity());

            if((food.getValueMeasure() != null && !food.getValueMeasure().equals("")) || (food.getValueContainer() != null && !food.getValueContainer().equals(""))){
                tempTag.add(new InfoTag(""+qty, false, "Quantity"));
                foodTag.put(food, tempTag);
            } else {
                tempTag.add(new InfoTag(""+qty + "pc", false, "Quantity"));
                foodTag.put(food, tempTag);
            }
        }

        adapter.setFoodTag(foodTag);
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction ft;
        // Dispatches by view id for the add button, the filter button, the filter-cancel icon and
        // the share button.
        switch (v.getId()) {
            case R.id.btn:
                addItem("");
                break;

            case R.id.filter_btn:
                AppsFlyerLib.getInstance().logEvent(getActivity(),"Grocery_filter", null);
                ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right);
                Fragment fragment = new GroceryListFilterFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("category", activeCategoryFilter);
                bundle.putSerializable("subcategory", activeSubcategoryFilter);
                // Stored as a boxed Integer; onCreateView reads it back with getInt, which accepts
                // that value.
                bundle.putSerializable("sort", activeSort);
                fragment.setArguments(bundle);
                // Replaces this fragment in the host's frame, passing the current selections so
                // the filter screen can show them.
                ft.replace(R.id.frame_layout, fragment);
                ft.commit();
                break;

            case R.id.iv_filter_cancel:
                // Resets every filter and sort to its default, then reloads from firebaseData; the
                // subscription values are kept and not re-read.
                ivFilterCancel.setVisibility(View.GONE);
                sortBy = "";
                foodtype.clear();
                if (activeCategoryFilter != null) activeCategoryFilter.clear();
                activeSubcategoryFilter = null;
                activeSort = -1;
                refresh.setRefreshing(true);

                firebaseData();
                break;
            case R.id.share:
                ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frame_layout, new ShareGroceryFragment());
                ft.commit();
                break;
        }
    }
    /**
     * Gates adding by subscription and count. The subscription runs one month or one year from
     * purchaseTime; inside that window AddItemActivity opens regardless of count. Once it has
     * passed, or for any other product id such as "", AddItemActivity opens only below 60 items,
     * and SubscriptionActivity opens otherwise. For example, with one_month, 10 days after
     * purchase and 70 items the item screen opens, while 40 days after purchase it is the
     * subscription screen.
     */
    public void addItem(String title){
        // checkRecord is still -1 until the first grocery fetch completes, so the user is asked to
        // wait.
        if (checkRecord != -1) {
            AppsFlyerLib.getInstance().logEvent(getActivity(),"Grocery_plus", null);
            Calendar now = Calendar.getInstance();
            long currentTime = now.getTimeInMillis();
            Calendar subTime = Calendar.getInstance();
            subTime.setTimeInMillis(purchaseTime);
            if (productId.equals("one_month")) {
                subTime.add(Calendar.MONTH,1);
                if (currentTime > subTime.getTimeInMillis()) {
                    if ((checkRecord < 60)) {
                        Intent intent = new Intent(getActivity(), AddItemActivity.class);
                        intent.putExtra("type", "GroceryList");
                        intent.putExtra("addToListItem_title", title);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), AddItemActivity.class);
                    intent.putExtra("type", "GroceryList");
                    intent.putExtra("addToListItem_title", title);
                    startActivity(intent);
                }
            } else if (productId.equals("one_year")) {
                subTime.add(Calendar.YEAR,1);
                if (currentTime > subTime.getTimeInMillis()) {
                    if ((checkRecord < 60)) {
                        Intent intent = new Intent(getActivity(), AddItemActivity.class);
                        intent.putExtra("type", "GroceryList");
                        intent.putExtra("addToListItem_title", title);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), AddItemActivity.class);
                    intent.putExtra("type", "GroceryList");
                    intent.putExtra("addToListItem_title", title);
                    startActivity(intent);
                }
            } else {
                if ((checkRecord < 60)) {
                    Intent intent = new Intent(getActivity(), AddItemActivity.class);
                    intent.putExtra("type", "GroceryList");
                    intent.putExtra("addToListItem_title", title);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                    startActivity(intent);
                }
            }

        } else {
            Toast.makeText(getActivity(), "Please wait..", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Collects the owners who share with read_Write "1", then continues to pantryData so that uids
     * is complete before the pantry count uses it.
     */
    public void firebaseData() {
        DatabaseReference database_Ref = FirebaseDatabase.getInstance().getReference("acceptedUser_info")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        database_Ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                uids.clear();
                for(DataSnapshot snapshot: dataSnapshot.getChildren()) {
                    // String.valueOf turns a missing child into "null", so an entry without
                    // read_Write fails the "1" check.
                    String rw = String.valueOf(snapshot.child("read_Write").getValue());
                    String oI = String.valueOf(snapshot.child("ownerId").getValue());
                    if(rw.equals("1"))
                        uids.add(oI);
                }
                pantryData();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Rebuilds item_ids from the current user's pantry items and counts the pantry items of the
     * user and the sharing owners, then calls fetchFoods, which depends on both.
     */
    public void pantryData() {
        String currentUserUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference database_Ref = FirebaseDatabase.getInstance().getReference("food_items")
                .child("pantry_items");
        database_Ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                item_ids.clear();
                // Reset to 0, not -1, so the count starts fresh on each reload.
                countPRecord = 0;
                for(DataSnapshot snapshot: dataSnapshot.getChildren()) {
                    FoodItemPantry foodItem = snapshot.getValue(FoodItemPantry.class);
                    if(foodItem != null && foodItem.getOwnerId() != null) {
                        String owner = foodItem.getOwnerId();

                        // Only the user's own pantry ids are collected, so only those grocery
                        // items are hidden.
                        if(owner.equals(currentUserUid)) {
                            item_ids.add(foodItem.getId());
                        }

                        if(uids.contains(owner) || owner.equals(currentUserUid)) {
                            countPRecord++;
                        }
                    }
                }
                fetchFoods();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onRefresh() {
        firebaseData();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement SelectBottomNav; any other host makes this cast throw.
        selectBottomNav = (SelectBottomNav) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ad zone is started and stopped together with the fragment.
        groceryMainActivityAd.onStart(this);

        if (selectBottomNav != null) {
            // Marks the grocery entry as selected in the host's bottom navigation.
            selectBottomNav.onItemSelect("MyGrocery");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        groceryMainActivityAd.onStop(this);
    }

    /**
     * Reads purchase_time and product_id when present, then starts firebaseData; this is the first
     * step of the load chain begun in onCreateView.
     */
    void checkSubTime() {
        DatabaseReference database_Ref = FirebaseDatabase.getInstance().getReference("subscription_details")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        database_Ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.child("purchase_time").getValue() != null) {
                    // The stored value is parsed from its string form as milliseconds.
                    purchaseTime = Long.parseLong(dataSnapshot.child("purchase_time").getValue().toString());
                }
                if(dataSnapshot.child("product_id").getValue() != null) {
                    productId = dataSnapshot.child("product_id").getValue().toString();
                }
                firebaseData();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onContentAvailable(String zoneId, AddToListContent content) {
        List<AddToListItem> items = content.getItems();
        try {
            //add the first item offered by the ad to the grocery list
            AddToListItem temp = items.get(0);
            addItem(temp.getTitle());
            //sends a feedback to the adadapted backend that the element is added to the grocery list
            content.acknowledge();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
