/*
 * Shows the signed-in user's pantry items, plus items from owners who granted them read-write
 * access, grouped by category in an expandable list, with sorting, category filtering, search and
 * an add-item gate. Loading is a chain of single-shot database reads: checkSubTime reads this
 * month's marketplace count and the subscription record, firebaseData collects sharing owners into
 * uids, fetchFoods builds foods and myMap and tags, and fetchGroceryFoods counts matching grocery
 * items. The counts and subscription data are shared fields that addItem reads to decide between
 * the add screen and the subscription screen. Swipe-to-refresh and clearing the filter rerun the
 * chain from firebaseData.
 */
package com.draleno.recelery.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Activities.AddItemActivity;
import com.draleno.recelery.Activities.SubscriptionActivity;
import com.draleno.recelery.Adapters.MyPantryAdapter;
import com.draleno.recelery.Models.Category;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.InfoTag;
import com.draleno.recelery.PopupAlert.PopupMyPantry;
import com.draleno.recelery.R;
import com.draleno.recelery.SelectBottomNav;
import com.draleno.recelery.SharedPref.AppOverlay;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment handles its own button clicks, swipe refresh and ad-zone add-to-list content; the
 * host activity must implement SelectBottomNav or onAttach throws a ClassCastException.
 */
public class MyPantryFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdContentListener {

    // Creates a new instance of this fragment
    public static MyPantryFragment newInstance() {
        return new MyPantryFragment();
    }

    LayoutInflater layoutInflater;

    private ExpandableListView expandableListView;
    public MyPantryAdapter adapter;
    public TextView tvEmptyText;
    public ImageView ivNoData;
    public SearchView etSearch;
    private ImageView share;
    private FloatingActionButton showList;
    /**
     * Category name to the items in that category, in the order they had in foods; cleared and
     * refilled in place on every load and then signalled to the adapter with notifyDataSetChanged.
     */
    private Map<String, ArrayList<FoodItemPantry>> myMap = new HashMap<>();
    /**
     * Items that passed the owner and category checks in the last load, after sorting; fillFoods
     * and the empty-state check read it.
     */
    private ArrayList<FoodItemPantry> foods;
    TextView navTitle;
    ConstraintLayout navbar;
    ImageButton btn;
    public SwipeRefreshLayout refresh;
    SelectBottomNav selectBottomNav;
    private ArrayList<Category> activeCategoryFilter = null;
    private Category activeSubcategoryFilter = null;
    /**
     * -1 means no sort chosen; 0, 1 and 2 map to the sortBy values "Freshness", "Name" and "Last
     * Bought" in onCreateView.
     */
    private int activeSort = -1;
    SharedPreferences sharedpreferences;
    /**
     * Sent as the "subtype" extra whenever AddItemActivity is opened.
     */
    public String pantry_id = "My Pantry";
    SharedPreferences.Editor editor;
    private TextView pageStatus;
    ImageView ivFilterCancel;
    String sortBy = "";
    /**
     * Category names from the active filter; when empty, fetchFoods keeps items of every category.
     */
    ArrayList<String> foodtype = new ArrayList<>();
    /**
     * Number of pantry items the user can see, counted regardless of category filter; -1 until the
     * first fetchFoods completes, and addItem refuses to act while it is -1.
     */
    int checkRecord = -1;
    /**
     * Marketplace and grocery counts; both stay -1 until their reads finish and are passed to the
     * adapter through setSubRecord.
     */
    int countMRecord = -1;
    int countGRecord = -1;
    /**
     * Subscription purchase time in milliseconds and product id, filled by checkSubTime; 0 and ""
     * mean no subscription record was found.
     */
    long purchaseTime = 0;
    String productId = "";
    AaZoneView pantryMainActivityAd;
    /**
     * Owner ids whose shared pantry this user may read and write; filled by firebaseData and
     * cleared before each refresh so ids are not added twice.
     */
    List<String> uids = new ArrayList<>();
    /**
     * Ids of the current user's own pantry items, used by fetchGroceryFoods to leave grocery items
     * with the same id out of countGRecord.
     */
    List<String> item_ids = new ArrayList<>();
    AppOverlay appOverlay;
    /**
     * Read when the fragment is constructed, so a user must already be signed in or this throws a
     * NullPointerException.
     */
    String currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

    /**
     * Each displayed item mapped to its display tags, rebuilt by fillFoods on every load.
     */
    HashMap<FoodItemPantry, ArrayList<InfoTag>> foodTag;


    /**
     * Opens the pantry info popup with window transitions switched off, both before and after the
     * launch, when the overlay preferences report a first visit or a pending pantry hint.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appOverlay = new AppOverlay(FacebookSdk.getApplicationContext());

        // AppOverlay - Display popup info on the first time user open the Pantry
        if(appOverlay.isFirstTime() || appOverlay.isPantry()) {
            getActivity().overridePendingTransition(0, 0);
            startActivity(new Intent(getActivity(), PopupMyPantry.class));
            getActivity().overridePendingTransition(0, 0);
        }

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_pantry, container, false); // set the contents xml file to show when this fragment is created

        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The list is created here and reused afterwards; the load callbacks only clear and refill
        // it.
        foods = new ArrayList<>();
        tvEmptyText = view.findViewById(R.id.tv_empty_text);
        ivNoData = view.findViewById(R.id.iv_no_data);
        expandableListView = view.findViewById(R.id.mypantry_elv);
        ivFilterCancel = view.findViewById(R.id.iv_filter_cancel);
        ivFilterCancel.setOnClickListener(this);

        sharedpreferences = getActivity().getSharedPreferences("Reg", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        etSearch = view.findViewById(R.id.search_bar_edit_text);
        share = view.findViewById(R.id.share);
        showList = view.findViewById(R.id.show_list);
        // The activity-level root view, handed to the adapter as its parent view.
        View parentView = getActivity().findViewById(R.id.activity_rc);
        btn = view.findViewById(R.id.btn);

        refresh = view.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        // The spinner is switched on immediately and only switched off at the end of fetchFoods,
        // once the whole load chain has run.
        refresh.setRefreshing(true);

        // When sort or filter option is selected
        Bundle args = this.getArguments();
        // Arguments arrive when FilterFragment returns a selection; any chosen sort or non-empty
        // category list shows the clear-filter icon.
        if (null != args) {
            activeCategoryFilter = (ArrayList<Category>) args.getSerializable("category");
            activeSubcategoryFilter = (Category) args.getSerializable("subcategory");
            activeSort = args.getInt("sort", -1);
            if (activeSort == 0) {
                sortBy = "Freshness";
                ivFilterCancel.setVisibility(View.VISIBLE);
            } else if (activeSort == 1) {
                sortBy = "Name";
                ivFilterCancel.setVisibility(View.VISIBLE);
            } else if (activeSort == 2) {
                sortBy = "Last Bought";
                ivFilterCancel.setVisibility(View.VISIBLE);
            }
            // Only category names are kept for filtering; the subcategory argument is stored so it
            // can be passed back to FilterFragment, but fetchFoods does not filter on it.
            if (activeCategoryFilter != null) {
                if (activeCategoryFilter.size() != 0) {
                    ivFilterCancel.setVisibility(View.VISIBLE);
                    for (Category cat : activeCategoryFilter) {
                        foodtype.add(cat.getName());
                    }
                }
            }
        }

        // Starts the asynchronous load chain; none of the data below is available when
        // onCreateView returns.
        checkSubTime();

        // The adapter starts with an empty tag map; fillFoods supplies the real tags once items
        // are loaded.
        adapter = new MyPantryAdapter(myMap, getContext(), parentView, new HashMap<>());


        // Associates the adapter with the ExpandableListView
        expandableListView.setAdapter(adapter);

        // Expands all the groups of this list
        int groupCount = adapter.getGroupCount();
        // Runs at creation time, before the asynchronous loads have put anything into myMap.
        for (int i=0; i<groupCount; i++) {
            expandableListView.expandGroup(i);
        }

        pageStatus = view.findViewById(R.id.page_status_info);
        pageStatus.setVisibility(View.GONE);

        View navigation = getActivity().findViewById(R.id.navigation);
        // Any exception here, such as a null navigation view in a host activity without one, is
        // ignored so the fragment still opens.
        try {
            navigation.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {

        }
        // navBar
        navbar = view.findViewById(R.id.nav_bar);
        navTitle = navbar.findViewById(R.id.nav_bar_text);
        navTitle.setText("My Pantry");

        ImageButton navmenu = navbar.findViewById(R.id.btn);

        navmenu.setOnClickListener(this);

        // filter button in toolbar
        Button filter_btn = view.findViewById(R.id.filter_btn);
        filter_btn.setOnClickListener(this);

        // share button in toolbar
        share.setOnClickListener(this);

        // show list button
        showList.setOnClickListener(this);

        etSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter filters the shown items for every keystroke; clearing the text
                // instead reloads foods and myMap from the database.
                adapter.getFilter().filter(newText);
                if (newText.equals("")) {
                    foods.clear();
                    myMap.clear();
                    adapter.notifyDataSetChanged();
                    fetchFoods();
                }
                return false;
            }
        });

        pantryMainActivityAd = view.findViewById(R.id.pantry_mainActivityAd);
        // The ad zone is initialised with the zone id resource; onStart and onStop below start and
        // stop it with this fragment as the content listener.
        pantryMainActivityAd.init(getString(R.string.adadapted_zone_id));


        return view;
    }

    /**
     * Reads all pantry items once, keeps those owned by the user or by an owner in uids, applies
     * the category filter and sort, groups by category, updates tags and counts, and then starts
     * the grocery count.
     */
    public void fetchFoods() {

        foods.clear();
        myMap.clear();

        // Every pantry item is read and the owner check is done on the client, so uids must be
        // filled before this runs.
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("food_items").child("pantry_items");

        ValueEventListener ve = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                foods.clear();
                myMap.clear();
                // Reset to 0 here, so addItem becomes usable once the first load has arrived.
                checkRecord = 0;

                // Items that fail to deserialise or have no owner id are skipped entirely and
                // count nowhere.
                for(DataSnapshot ds : dataSnapshot.getChildren()) {
                    FoodItemPantry food = ds.getValue(FoodItemPantry.class);
                    if (food != null && food.getOwnerId() != null) {
                        String confirmUserId = food.getOwnerId();
                        // Counted before the category check, so the add limit in addItem applies
                        // to all visible items, not only the filtered ones.
                        if(uids.contains(confirmUserId) || confirmUserId.equals(currentUserId)) {
                            checkRecord = checkRecord +1;
                        }
                        // Only the user's own item ids are collected here, never those of shared
                        // owners.
                        if (confirmUserId.equals(currentUserId)) {
                            item_ids.add(food.getId());
                        }
                        if(foodtype.size() == 0) {
                            if (uids.contains(confirmUserId) || confirmUserId.equals(currentUserId)) {
                                foods.add(food);
                            }
                        } else {
                            if (foodtype.contains(food.getCategory()) && (uids.contains(confirmUserId) || confirmUserId.equals(currentUserId))) {
                                foods.add(food);
                            }
                        }
                    }
                }

                if (sortBy.equals("Freshness")) {
                    Collections.sort(foods, new Comparator<FoodItemPantry>() {
                        @Override
                        public int compare(FoodItemPantry item1, FoodItemPantry item2) {
                            // Sorts by expiry time, the last-bought time plus the expected life,
                            // in descending order, and the reverse below makes it ascending. For
                            // example expiry sums of 200 and 100 sort as 200, 100 and end as 100,
                            // 200, so the item that expires first is shown first.
                            if (item1.getExpectedLifeMS() + item1.getLastBoughtMS() > item2.getExpectedLifeMS() + item2.getLastBoughtMS()) {
                                return -1;
                            } else if (item1.getExpectedLifeMS() + item1.getLastBoughtMS() < item2.getExpectedLifeMS() + item2.getLastBoughtMS()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    Collections.reverse(foods);
                } else if (sortBy.equals("Last Bought")) {
                    // The query below returns items ordered by lastBoughtMS in ascending order;
                    // reversing puts the most recently bought first.
                    Collections.reverse(foods);
                }

                // Groups items under their category name while keeping each item's position from
                // the sorted list.
                for(FoodItemPantry food : foods) {
                    ArrayList<FoodItemPantry> tempList = myMap.get(food.getCategory());
                    if(tempList != null) {
                        tempList.add(food);
                        myMap.put(food.getCategory(), tempList);
                    } else {
                        tempList = new ArrayList<>();
                        tempList.add(food);
                        myMap.put(food.getCategory(), tempList);
                    }

                }
                adapter.notifyDataSetChanged();

                // Tags are rebuilt after the grouping, from the same foods list.
                fillFoods();

                // Passes the grocery count before fetchGroceryFoods has updated it; the call at
                // the end of that method sends the recounted value.
                adapter.setSubRecord(countMRecord, countGRecord, productId, purchaseTime);
                refresh.setRefreshing(false);

                // The empty-state image and text are shown when no item passes the filters, even
                // when the user has items in other categories.
                if (foods.size() == 0) {
                    expandableListView.setVisibility(View.GONE);
                    tvEmptyText.setVisibility(View.VISIBLE);
                    ivNoData.setVisibility(View.VISIBLE);
                } else {
                    expandableListView.setVisibility(View.VISIBLE);
                    tvEmptyText.setVisibility(View.GONE);
                    ivNoData.setVisibility(View.GONE);
                }
                fetchGroceryFoods();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // get data based on selected sort
        if (sortBy.equals("Name")) {
            // Name and Last Bought are ordered by the database; Freshness and no sort read the
            // items in default order and leave any sorting to the client.
            ref.orderByChild("name").addListenerForSingleValueEvent(ve);
        } else if (sortBy.equals("Last Bought")) {
            ref.orderByChild("lastBoughtMS").addListenerForSingleValueEvent(ve);
        } else {
            ref.addListenerForSingleValueEvent(ve);
        }

    }

    /**
     * Builds up to three tags per item: category and subcategory when they are non-empty, and
     * always a quantity with two decimals. A quantity of 2 becomes "2.00" when a measure or
     * container value is set and "2.00pc" when neither is.
     */
    private void fillFoods() {
        foodTag = new HashMap<>();
        for (FoodItemPantry foodItem : foods) {

            ArrayList<InfoTag> tagList = new ArrayList<>();
            if (foodItem.getCategory() != null && !foodItem.getCategory().isEmpty()) {
                tagList.add(new InfoTag(foodItem.getCategory(), false, "Category"));
            }
            if (foodItem.getSubcategory() != null && !foodItem.getSubcategory().isEmpty()) {
                tagList.add(new InfoTag(foodItem.getSubcategory(), false, "Subcategory"));
            }

            DecimalFormat df = new DecimalFormat("0.00");
            String qtyStr = df.format(foodItem.getQuantity());
            // && binds tighter than ||, so this reads as a non-empty value measure or a non-empty
            // value container.
            if (foodItem.getValueMeasure() != null && !foodItem.getValueMeasure().equals("") || foodItem.getValueContainer() != null && !foodItem.getValueContainer().equals("")) {
                tagList.add(new InfoTag("" + qtyStr, false, "Quantity"));

                foodTag.put(foodItem, tagList);
            } else {
                tagList.add(new InfoTag("" + qtyStr + "pc", false, "Quantity"));
                foodTag.put(foodItem, tagList);
            }
        }
        adapter.setFoodTag(foodTag);
    }

    /**
     * Dispatches clicks for the filter button, share and show-list buttons, the add button and the
     * clear-filter icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_btn:
                AppsFlyerLib.getInstance().logEvent(getActivity(), "Pantry_filter", null);
                // opens the sort and filter options
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                Fragment filterFragment = new FilterFragment();

                // Send the current filter values to the filter fragment
                Bundle argums = new Bundle();
                // The current selection goes to FilterFragment so it opens with the choices
                // already made; the sort travels as a boxed integer under "sort", which
                // onCreateView reads back with getInt.
                argums.putSerializable("category", activeCategoryFilter);
                argums.putSerializable("subcategory", activeSubcategoryFilter);
                argums.putSerializable("sort", activeSort);
                filterFragment.setArguments(argums);

                transaction.replace(R.id.frame_layout,filterFragment);
                transaction.commit();
                break;
            case R.id.share:
                AppsFlyerLib.getInstance().logEvent(getActivity(), "Pantry_shared", null);
                FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
                Fragment inviteList = new InviteListFragment();
                transaction2.replace(R.id.frame_layout,inviteList);
                transaction2.commit();
                break;
            // Behaves the same as the share button and opens the invite list.
            case R.id.show_list:
                FragmentTransaction transaction3 = getFragmentManager().beginTransaction();
                Fragment inviteList3 = new InviteListFragment();
                transaction3.replace(R.id.frame_layout,inviteList3);
                transaction3.commit();
                break;
            // The plus button opens the add screen with an empty prefilled title.
            case R.id.btn:
                addItem("");
                break;
            case R.id.iv_filter_cancel:
                // Resets the sort, category filter and cached owner and item lists, then reloads
                // from firebaseData; the subscription data is kept as it is and not read again.
                ivFilterCancel.setVisibility(View.GONE);
                // reset the sort and filter selection
                sortBy = "";
                foodtype.clear();
                uids.clear();
                item_ids.clear();
                if (activeCategoryFilter != null) activeCategoryFilter.clear();
                activeSubcategoryFilter = null;
                activeSort = -1;
                refresh.setRefreshing(true);
                firebaseData();
                break;
        }
    }

    /**
     * Opens AddItemActivity with text as the prefilled title, or SubscriptionActivity when the
     * 60-item limit applies and checkRecord has reached it. The limit is waived while a
     * "one_month" or "one_year" purchase is still within one month or one year of its purchase
     * time, and it applies to any other product id.
     */
    public void addItem(String text){
        AppsFlyerLib.getInstance().logEvent(getActivity(), "Pantry_plus", null);
        // if limit not exceeded and permission to add
        Calendar cal_current = Calendar.getInstance();
        long todayTime = cal_current.getTimeInMillis();
        Calendar cal_purchase = Calendar.getInstance();
        cal_purchase.setTimeInMillis(purchaseTime);
        // checkRecord is -1 until fetchFoods has run, and a toast is shown instead of acting on an
        // unknown count.
        if (checkRecord != -1) {
            if (productId.equals("one_month")) {
                cal_purchase.add(Calendar.MONTH, 1);
                // True once now is past the purchase time plus one month, meaning the monthly
                // period has run out and the limit applies again. For example with checkRecord at
                // 60 after that point, the subscription screen opens.
                if (todayTime > cal_purchase.getTimeInMillis()) {
                    if (checkRecord < 60) {
                        // Every preference in the "Reg" file is cleared before the add screen
                        // opens.
                        sharedpreferences.edit().clear().apply();
                        Intent i = new Intent(getActivity(), AddItemActivity.class);
                        i.putExtra("type", "MyPantry");
                        i.putExtra("subtype", pantry_id);
                        i.putExtra("addToListItem_title", text);
                        startActivity(i);
                    } else {
                        startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                    }
                } else {
                    sharedpreferences.edit().clear().apply();
                    Intent i = new Intent(getActivity(), AddItemActivity.class);
                    i.putExtra("type", "MyPantry");
                    i.putExtra("subtype", pantry_id);
                    i.putExtra("addToListItem_title", text);
                    startActivity(i);
                }
            } else if (productId.equals("one_year")) {
                cal_purchase.add(Calendar.YEAR, 1);
                if (todayTime > cal_purchase.getTimeInMillis()) {
                    if (checkRecord < 60) {
                        sharedpreferences.edit().clear().apply();
                        Intent i = new Intent(getActivity(), AddItemActivity.class);
                        i.putExtra("type", "MyPantry");
                        i.putExtra("subtype", pantry_id);
                        i.putExtra("addToListItem_title", text);
                        startActivity(i);
                    } else {
                        startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                    }
                } else {
                    sharedpreferences.edit().clear().apply();
                    Intent i = new Intent(getActivity(), AddItemActivity.class);
                    i.putExtra("type", "MyPantry");
                    i.putExtra("subtype", pantry_id);
                    i.putExtra("addToListItem_title", text);
                    startActivity(i);
                }
            } else {
                // With no recognised product, 59 visible items still allows adding and 60 sends
                // the user to the subscription screen.
                if (checkRecord < 60) {
                    sharedpreferences.edit().clear().apply();
                    Intent i = new Intent(getActivity(), AddItemActivity.class);
                    i.putExtra("type", "MyPantry");
                    i.putExtra("subtype", pantry_id);
                    i.putExtra("addToListItem_title", text);
                    startActivity(i);
                } else {
                    startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                }
            }
        } else {
            // Shown while the first pantry load is still in progress.
            Toast.makeText(getActivity(), "Please wait..", Toast.LENGTH_SHORT).show();
        }
    }

    // Keeps the containing activity as the listener for the selected bottom nav item

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with a ClassCastException if the host does not implement SelectBottomNav.
        selectBottomNav = (SelectBottomNav) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        pantryMainActivityAd.onStart(this);
        // Tells the host to mark the pantry entry of the bottom navigation as selected each time
        // the fragment becomes visible.
        if (selectBottomNav != null) selectBottomNav.onItemSelect("MyPantry");
    }

    @Override
    public void onStop() {
        super.onStop();
        pantryMainActivityAd.onStop(this);
    }

    /**
     * Collects the owners who gave this user write access, then loads the pantry; callers must
     * clear uids first or owner ids are added again.
     */
    public void firebaseData() {
        final DatabaseReference db_user = FirebaseDatabase.getInstance().getReference("acceptedUser_info");
        db_user.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    // String.valueOf turns a missing child into "null", so such entries fail the
                    // check below and are skipped.
                    String rw = String.valueOf(ds.child("read_Write").getValue());
                    String owd = String.valueOf(ds.child("ownerId").getValue());
                    // Only the string "1" grants access; any other value leaves that owner out.
                    if (rw.equals("1")) {
                        uids.add(owd);
                    }
                }

                // Called after the loop so fetchFoods sees the complete uids list.
                fetchFoods();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Swipe refresh clears the owner and item caches and reruns the chain from firebaseData,
     * leaving the subscription data as it is.
     */
    @Override
    public void onRefresh() {
        uids.clear();
        item_ids.clear();
        firebaseData();
    }

    /**
     * First step of the load chain: reads this month's marketplace add count, then the
     * subscription record, and then calls firebaseData.
     */
    void checkSubTime() {
        FirebaseDatabase.getInstance().getReference("user_info").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Stays 0 unless the stored month is present and equals the current "MM/yyyy"
                // string, so a count stored in an earlier month is not used.
                countMRecord = 0;
                if (dataSnapshot.child("current_month").getValue() != null) {
                    String cur_month = (String) DateFormat.format("MM/yyyy", new Date().getTime());
                    if (cur_month.equals((String) dataSnapshot.child("current_month").getValue()) && dataSnapshot.child("marketplace_add_count").getValue() != null) {
                        // Integer.parseInt throws if the stored count is not a plain integer.
                        countMRecord = Integer.parseInt(dataSnapshot.child("marketplace_add_count").getValue().toString());
                    }
                }

                // Nested so that the subscription fields are set before firebaseData, and
                // therefore before anything that reads them.
                FirebaseDatabase.getInstance().getReference("subscription_details").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.child("purchase_time").getValue() != null) {
                            purchaseTime = Long.parseLong(snapshot.child("purchase_time").getValue().toString());
                        }

                        if (snapshot.child("product_id").getValue() != null) {
                            productId = snapshot.child("product_id").getValue().toString();
                        }

                        // A failed or cancelled read at either step stops the chain, so the list
                        // is not loaded and the spinner keeps turning.
                        firebaseData();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Counts grocery items owned by the user or a sharing owner whose id is not also one of the
     * user's pantry item ids, then sends the count to the adapter.
     */
    private void fetchGroceryFoods() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("food_items").child("grocery_items");

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Reset to 0 when the data arrives, so the count from an earlier load is not
                // carried over.
                countGRecord = 0;

                for (DataSnapshot postDataSnapshot : dataSnapshot.getChildren()) {

                    // Entries without both an owner id and an item id are not counted.
                    if (postDataSnapshot.child("ownerId").getValue() != null && postDataSnapshot.child("id").getValue() != null) {

                        String item_id = postDataSnapshot.child("id").getValue().toString();
                        String owd = postDataSnapshot.child("ownerId").getValue().toString();
                        // For example a grocery item with an id that is already in item_ids is
                        // skipped, even when the owner matches.
                        if ((uids.contains(owd) || owd.equals(currentUserId)) && !item_ids.contains(item_id)) {
                            countGRecord = countGRecord + 1;
                        }
                    }

                }

                // Repeats the setSubRecord call from fetchFoods, this time with the grocery count
                // from this pass.
                adapter.setSubRecord(countMRecord, countGRecord, productId, purchaseTime);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }
        );

    }

    /**
     * When the ad zone offers add-to-list content, only the first item's title is used to start an
     * add.
     */
    @Override
    public void onContentAvailable(String s, AddToListContent addToListContent) {
        List<AddToListItem> items = addToListContent.getItems();

        // An empty item list is neither used nor acknowledged.
        if (!items.isEmpty()) {
            try {
                addItem(items.get(0).getTitle());
                // Acknowledged only after addItem returns without an exception; if it throws, the
                // stack trace is printed and the content is left unacknowledged.
                addToListContent.acknowledge();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
