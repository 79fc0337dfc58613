/*
 * Shows a form for editing one pantry item and saves it to Firebase Realtime Database at
 * food_items/pantry_items/<pantry_id>. Starting values come first from the "Reg" shared
 * preferences and then from the fragment arguments when their "key" is "first"; a chosen category
 * and subcategory arrive as serializable arguments. Most clicks on the form, its number keypad and
 * the units dialog go through one onClick switch, which updates the string fields valueQT,
 * valueDExp, valueContainer and valueMeasure and recolours buttons through the selected* and
 * defaultView* helpers. Before leaving for the category picker the form state is written to the
 * preferences, so the fragment created on return can restore it. Submit validates the fields,
 * builds a FoodItemPantry, writes it, and restarts RCActivity with type "pantry".
 */
package com.draleno.recelery.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adadapted.android.sdk.core.intercept.KeywordInterceptMatcher;
import com.adadapted.android.sdk.ui.model.Suggestion;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Models.Category;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.InfoTag;
import com.draleno.recelery.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Implements View.OnClickListener so one switch on the view id can serve the keypad, the expiry
 * buttons, the units dialog buttons, submit and both category buttons; each view is wired to this
 * listener in onCreateView or showDialog.
 */
public class EditMyPantryAddFragment extends Fragment implements View.OnClickListener {

    /**
     * Builds the fragment with no arguments, so a fragment made this way gets its starting values
     * only from the "Reg" preferences and has no pantry_id until arguments are set.
     */
    public static EditMyPantryAddFragment newInstance() {
        return new EditMyPantryAddFragment();
    }

    /**
     * Card for the subcategory tag; it is looked up only when the arguments carry a "category"
     * entry, so it stays null otherwise.
     */
    private CardView subcategoryTagView;

    private TextView textViewTag;

    /**
     * expirationTime and quantityAmt are read and rewritten only by the plus and minus cases in
     * onClick; etAmount is the quantity field that the keypad writes to and that valueQT mirrors.
     */
    private EditText expirationTime;
    private EditText quantityAmt;
    private EditText itemName;
    private EditText etAmount;
    private View rootview;
    /**
     * Key of the database node that submit overwrites, taken from the arguments and forwarded to
     * the category picker so it can come back with the same item.
     */
    private String pantry_id;
    /**
     * Starts empty so submit can test isEmpty and fall back to the signed-in user's uid when no
     * owner was passed in the arguments.
     */
    private String owner_id = "";
    /**
     * Quantity text such as "2.5"; the keypad appends to it and the etAmount TextWatcher
     * overwrites it on every edit, and submit parses it as a float.
     */
    String valueQT = "";
    /**
     * Expiry label the user has chosen, one of "4 days", "1 wk", "2 wks", "3 wks", "4 wks" or
     * "na"; an empty value blocks submit.
     */
    String valueDExp = "";
    /**
     * Expiry label derived from the item's stored expectedLifeMS; submit compares it with
     * valueDExp to decide whether itemExpTime has to be recomputed.
     */
    String valueDExpDb = "";
    /**
     * Container and measure labels picked in the units dialog, such as "Jar(s)" or "Pound(s)"; an
     * empty string hides the matching label on the form and is saved as is.
     */
    String valueContainer = "";
    String valueMeasure = "";

    /**
     * Millisecond values carried from the arguments or preferences straight into the saved item;
     * itemExpTime is replaced on submit only when the expiry label changed.
     */
    long valLastBought;
    long itemExpTime;
    /**
     * Preferences file "Reg" and its editor hold the half-edited form across the trip to the
     * category picker.
     */
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    /**
     * Set only from the "category" argument; submit refuses to save while it is null.
     */
    public Category category;

    /**
     * Snapshot of the item name text taken just before the form state is stored in the
     * preferences.
     */
    public String editValue;

    public ImageView tvBack;
    public TextView tv4Days;
    public TextView tvOneWeek;
    public TextView tvTwoWeek;
    public TextView tvThreeWeek;
    public TextView tvFourWeek;
    public TextView tvNA;


    /**
     * The tvJar to tvLiter and tvOunce family below belong to the units dialog; they are null
     * until showDialog runs and are rebound to the new dialog's views on every call.
     */
    public TextView tvContainer;
    public TextView tvJar;
    public TextView tvCan;
    public TextView tvBag;
    public TextView tvBottle;
    public TextView tvPack;
    public TextView tvCarton;
    public TextView tvBox;

    /**
     * Shows the chosen container label on the form; it is visible only while valueContainer is
     * non-empty.
     */
    public TextView tvContainerD;

    public TextView tvMeasure;
    public TextView tvOunce;
    public TextView tvPint;
    public TextView tvQuart;
    public TextView tvGrams;
    public TextView tvPound;
    public TextView tvGallon;
    public TextView tvLiter;

    /**
     * Shows the chosen measure label on the form, visible only while valueMeasure is non-empty.
     */
    public TextView tvMeasureD;


    /**
     * Keypad keys; each one appends its own label text to valueQT when pressed.
     */
    public TextView tvZero;
    public TextView tvOne;
    public TextView tvTwo;
    public TextView tvThree;
    public TextView tvFour;
    public TextView tvFive;
    public TextView tvSix;
    public TextView tvSeven;
    public TextView tvEight;
    public TextView tvNine;
    public TextView tvDot;
    public TextView tvUnits;

    /**
     * Replaced by a new Dialog each time showDialog runs, so the close and submit handlers dismiss
     * whichever dialog was opened last.
     */
    public Dialog dialog;

    /**
     * Tapping the tick hides the suggestion list without changing the typed name.
     */
    ImageView ivTick;
    ListView autocompleteListView;
    /**
     * Backing list of aautocompleteAdapter; it is cleared and refilled on every name edit, and
     * notifyDataSetChanged must follow each change so the list view redraws.
     */
    ArrayList<String> searchItems = new ArrayList<>();
    ArrayAdapter<String> aautocompleteAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Inflated without attaching to the container because the fragment manager adds the
        // returned view itself.
        rootview = inflater.inflate(R.layout.fragment_edit_my_pantry_add, container, false);

        // to change fragment when clicking cat button
        Button catBtn = rootview.findViewById(R.id.select_cat_btn);
        // The fragment is the click listener, so the select_cat_btn case in onClick handles this
        // button.
        catBtn.setOnClickListener(this);

        // The same preference file is written before leaving for the category picker and cleared
        // on back, on submit and in onDestroy (unless the picker is taking over).
        sharedpreferences = getActivity().getSharedPreferences("Reg", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // Item name field; its TextWatcher below drives the suggestion list.
        itemName = rootview.findViewById(R.id.editText);

        tvBack = rootview.findViewById(R.id.tv_back);

        // keypad
        tvZero = rootview.findViewById(R.id.tv_zero);
        tvOne = rootview.findViewById(R.id.tv_one);
        tvTwo = rootview.findViewById(R.id.tv_two);
        tvThree = rootview.findViewById(R.id.tv_three);
        tvFour = rootview.findViewById(R.id.tv_four);
        tvFive = rootview.findViewById(R.id.tv_five);
        tvSix = rootview.findViewById(R.id.tv_six);
        tvSeven = rootview.findViewById(R.id.tv_seven);
        tvEight = rootview.findViewById(R.id.tv_eight);
        tvNine = rootview.findViewById(R.id.tv_nine);
        tvDot = rootview.findViewById(R.id.tv_dot);
        tvUnits = rootview.findViewById(R.id.tv_units);

        // keypad data
        tvContainerD = rootview.findViewById(R.id.tv_containerD);
        tvMeasureD = rootview.findViewById(R.id.tv_measureD);

        // units
        tvContainer = rootview.findViewById(R.id.tv_container);
        tvMeasure = rootview.findViewById(R.id.tv_measure);


        // expirations days
        tv4Days = rootview.findViewById(R.id.tv_4days);
        tvOneWeek = rootview.findViewById(R.id.tv_1week);
        tvTwoWeek = rootview.findViewById(R.id.tv_2week);
        tvThreeWeek = rootview.findViewById(R.id.tv_3week);
        tvFourWeek = rootview.findViewById(R.id.tv_4week);
        tvNA = rootview.findViewById(R.id.tv_NA);

        // Views used only by the plus and minus cases of onClick.
        expirationTime = rootview.findViewById(R.id.quantity_text);

        quantityAmt = rootview.findViewById(R.id.quantity_amount);

        // Submit goes to the R.id.submit case, which validates the form and writes the item.
        rootview.findViewById(R.id.submit).setOnClickListener(this);

        etAmount = rootview.findViewById(R.id.et_amount);


        // Every keypad key and expiry button shares onClick; the switch there tells them apart by
        // view id.
        tvZero.setOnClickListener(this);
        tvOne.setOnClickListener(this);
        tvTwo.setOnClickListener(this);
        tvThree.setOnClickListener(this);
        tvFour.setOnClickListener(this);
        tvFive.setOnClickListener(this);
        tvSix.setOnClickListener(this);
        tvSeven.setOnClickListener(this);
        tvEight.setOnClickListener(this);
        tvNine.setOnClickListener(this);
        tvDot.setOnClickListener(this);
        tvUnits.setOnClickListener(this);

        tv4Days.setOnClickListener(this);
        tvOneWeek.setOnClickListener(this);
        tvTwoWeek.setOnClickListener(this);
        tvThreeWeek.setOnClickListener(this);
        tvFourWeek.setOnClickListener(this);
        tvNA.setOnClickListener(this);


        // Keeps valueQT equal to the field text after every change, whether it comes from typing
        // or from the keypad's setText calls, so letters typed on the soft keyboard reach submit's
        // alphabetic check.
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                valueQT = etAmount.getText().toString();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Back clears the saved form so the next visit starts empty, then swaps the container to
        // MyPantryFragment without adding to the back stack.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.clear().apply();

                Fragment pantryFrag = new MyPantryFragment();
                FragmentManager fragmentManager = ((AppCompatActivity) view.getContext()).getSupportFragmentManager();
                FragmentTransaction updateFrag = fragmentManager.beginTransaction();
                updateFrag.replace(R.id.frame_layout, pantryFrag);
                updateFrag.commit();
            }
        });


        // Preferences are restored first, and the arguments read below can override them; an
        // absent key yields the "" default, so the field is just emptied.
        String valItem = sharedpreferences.getString("itemName", "");
        if (valItem != null) {
            // Text is set before the name TextWatcher is attached further down, so restoring the
            // name does not trigger a suggestion lookup.
            itemName.setText(valItem);
            itemName.clearFocus();
        }

        // Setting etAmount fires its TextWatcher, which assigns the same text back to valueQT.
        valueQT = sharedpreferences.getString("quantity", "");
        if (valueQT != null) {
            etAmount.setText(valueQT);
        }

        // A label the user picked before leaving for the picker wins over the label derived from
        // the stored item; when both are empty no expiry button is highlighted.
        valueDExpDb = sharedpreferences.getString("expectedLifeMSDB", "");
        valueDExp = sharedpreferences.getString("expectedLifeMS", "");
        if (!valueDExp.isEmpty()) {
            selectedExpD(valueDExp);
        } else {
            selectedExpD(valueDExpDb);
        }


        // Missing values default to 0 milliseconds.
        valLastBought = sharedpreferences.getLong("lastBought", 0);
        itemExpTime = sharedpreferences.getLong("itemExpTime", 0);
        valueContainer = sharedpreferences.getString("valueContainer", "");
        valueMeasure = sharedpreferences.getString("valueMeasure", "");


        // Arguments carry the node ids and, on the first visit, the stored item's fields.
        Bundle args = this.getArguments();
        if (args != null) {
            if (args.getString("pantry_id") != null) {
                pantry_id = args.getString("pantry_id");
            }
            if (args.getString("owner_id") != null) {
                owner_id = args.getString("owner_id");
            }
            if (args.getString("key") != null) {
                // When key is "first", the item fields in the bundle replace those just restored
                // from the preferences.
                if (Objects.equals(args.getString("key"), "first")) {
                    if (args.getString("itemName") != null) {
                        itemName.setText(args.getString("itemName"));
                        itemName.clearFocus();
                    }

                    if (args.getString("quantity") != null) {
                        valueQT = args.getString("quantity", "");
                    }
                    // The quantity field is set even when the bundle has no quantity, then focused
                    // with the cursor moved to the end so further keypad digits append visibly.
                    etAmount.setText(valueQT);
                    etAmount.requestFocus();
                    etAmount.setSelection(etAmount.getText().length());


                    valLastBought = args.getLong("lastBought", 0);
                    itemExpTime = args.getLong("itemExpTime", 0);

                    if (args.getString("expectedLifeMS") != null) {
                        // expectedLifeMS must be a plain integer count of days. Above 4 days it
                        // becomes whole weeks by integer division, e.g. 14 gives "2 wks" and 10
                        // gives 10/7 = 1, "1 wk"; 4 or fewer gives "N days", e.g. "4 days". Only
                        // labels that match a button text get highlighted by selectedExpD.
                        int dDays = Integer.parseInt(args.getString("expectedLifeMS", ""));
                        if (dDays > 4) {
                            int dWeek = dDays / 7;
                            if (dWeek == 1) {
                                valueDExpDb = String.valueOf(dWeek) + " wk";
                            } else {
                                valueDExpDb = String.valueOf(dWeek) + " wks";
                            }

                        } else {
                            valueDExpDb = String.valueOf(dDays) + " days";

                        }

                        // Both labels start equal, so submit keeps the stored itemExpTime unless
                        // the user picks a different expiry button.
                        valueDExp = valueDExpDb;
                        selectedExpD(valueDExp);
                    }

                    // Container and measure come from the bundle only when present, otherwise the
                    // preference values stay.
                    if(args.getString("valueContainer") != null){
                        valueContainer = args.getString("valueContainer", "");

                    }
                    if(args.getString("valueMeasure") != null){
                        valueMeasure = args.getString("valueMeasure", "");

                    }
                }
            }
        }


        if (args != null && args.getSerializable("category") != null) { // if user has already selected a category
            // With a category chosen, the select button is hidden and the tag viewer shown in its
            // place.
            catBtn.setVisibility(View.INVISIBLE);
            rootview.findViewById(R.id.category_viewer).setVisibility(View.VISIBLE);

            // Casts assume the picker stored Category objects under these keys.
            category = (Category) args.getSerializable("category");

            Category subcat = (Category) args.getSerializable("subcategory");


            CardView catTag = rootview.findViewById(R.id.category_tag);
            subcategoryTagView = rootview.findViewById(R.id.subcategory_tag);


            if (category != null) { // if category has a selection
                // InfoTag supplies the colour resource ids used for the tag card and its text.
                InfoTag tag = new InfoTag(category.getName(), true, "Category");
                catTag.setVisibility(View.VISIBLE);
                TextView catTagText = catTag.findViewById(R.id.tag_text);
                catTagText.setText(category.getName());
                catTag.setCardBackgroundColor(getContext().getResources().getColor(tag.getBackgroundColor()));
                catTagText.setTextColor(getContext().getResources().getColor(tag.getTextColor()));
                // The tag's edit button is wired to onClick, where is_editable_button saves the
                // form and opens the picker again.
                catTag.findViewById(R.id.is_editable_button).setOnClickListener(this);
            } else {
                catTag.setVisibility(View.INVISIBLE);
            }

            if (subcat != null) { // if subcategory has a selection
                InfoTag tag = new InfoTag(subcat.getName(), true, "Subcategory");
                subcategoryTagView.setVisibility(View.VISIBLE);
                textViewTag = subcategoryTagView.findViewById(R.id.tag_text);
                textViewTag.setText(subcat.getName());
                subcategoryTagView.setCardBackgroundColor(getContext().getResources().getColor(tag.getBackgroundColor()));
                textViewTag.setTextColor(getContext().getResources().getColor(tag.getTextColor()));
                subcategoryTagView.findViewById(R.id.is_editable_button).setOnClickListener(this);
            } else {
                // Without a subcategory the card stays in layout but invisible; submit still reads
                // its text view.
                subcategoryTagView.setVisibility(View.INVISIBLE);
            }
        }


        // Lights the keypad key for each character of the restored quantity, e.g. "2.5" highlights
        // the 2, dot and 5 keys.
        for (int i = 0; i < valueQT.length(); i++) {
            selectedQuantity(String.valueOf(valueQT.charAt(i)));

        }

        // Restores the container and measure labels shown on the form, hiding each one when its
        // value is empty.
        if (!valueContainer.equals("")) {
            tvContainerD.setVisibility(View.VISIBLE);
            tvContainerD.setText(valueContainer);
        } else {
            tvContainerD.setVisibility(View.GONE);
        }

        if (!valueMeasure.equals("")) {
            tvMeasureD.setVisibility(View.VISIBLE);
            tvMeasureD.setText(valueMeasure);
        } else {
            tvMeasureD.setVisibility(View.GONE);
        }


        ivTick = rootview.findViewById(R.id.img_tik);


        // Both the tick and the list are hidden together, matching how the item click handler
        // closes suggestions.
        ivTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivTick.setVisibility(View.GONE);
                autocompleteListView.setVisibility(View.GONE);
            }
        });


        // Attached before aautocompleteAdapter is created below; the name text is set earlier,
        // before this point, so the first callback comes from user input after the adapter exists.
        itemName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int cursor) {

                // Clear the previous suggestions
                searchItems.clear();
                aautocompleteAdapter.notifyDataSetChanged();

                // Matches the whole current name text, not only the changed part, against the
                // AdAdapted keyword intercepts and returns the suggestions to list.
                List<Suggestion> suggestions = KeywordInterceptMatcher.Companion.match(itemName.getText().toString());

                for (Suggestion item : suggestions) {
                    searchItems.add(item.getName());
                }

                // Render the changes
                if (!searchItems.isEmpty()) {
                    ivTick.setVisibility(View.VISIBLE);
                    autocompleteListView.setVisibility(View.VISIBLE);
                    aautocompleteAdapter.notifyDataSetChanged();
                } else autocompleteListView.setVisibility(View.GONE);

                // The fourth argument is the number of characters just inserted, so 0 means the
                // edit only deleted text: the list is hidden and its adapter detached. Any
                // insertion shows the tick and reattaches the adapter if it was detached, e.g.
                // typing one letter gives 1.
                if (cursor == 0) {
                    ivTick.setVisibility(View.GONE);
                    autocompleteListView.setVisibility(View.GONE);
                    autocompleteListView.setAdapter(null);
                } else {
                    ivTick.setVisibility(View.VISIBLE);
                    if (autocompleteListView.getAdapter() == null)
                        autocompleteListView.setAdapter(aautocompleteAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Setup autocomplete UI
        autocompleteListView = rootview.findViewById(R.id.autocompleteListView);
        // Adapter backed directly by searchItems, so changes to that list show after
        // notifyDataSetChanged.
        aautocompleteAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, searchItems) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The base adapter builds the android.R.layout.simple_list_item_1 row; only its
                // text colour is changed.
                TextView tv = (TextView) super.getView(position, convertView, parent);
                // Black text for suggestions
                tv.setTextColor(Color.parseColor("#ff000000"));
                return tv;
            }

        };
        autocompleteListView.setAdapter(aautocompleteAdapter);

        // Fill the item name with the suggestion the user picked
        autocompleteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // setText below fires the name TextWatcher again and may reopen the list, so the
                // list and tick are hidden only after the text is set.
                hideKeyboard();
                itemName.setText(searchItems.get(i));
                itemName.clearFocus();
                autocompleteListView.setVisibility(View.GONE);
                ivTick.setVisibility(View.GONE);
            }
        });


        return rootview;
    }

    @Override
    public void onClick(View view) {
        // Single dispatcher for all views wired to this fragment, including dialog buttons added
        // in showDialog.
        switch (view.getId()) {
            // click to change category selection
            case R.id.select_cat_btn:

                // Saves every form value to the preferences so the fragment created after the
                // picker returns can restore it in onCreateView; commit writes synchronously, so
                // the values are stored before the fragment is replaced.
                editValue = itemName.getText().toString();
                editor.putString("itemName", editValue);
                editor.putString("quantity", valueQT);
                editor.putLong("lastBought", valLastBought);
                editor.putLong("itemExpTime", itemExpTime);
                editor.putString("expectedLifeMS", valueDExp);

                editor.putString("expectedLifeMSDB", valueDExpDb);
                editor.putString("valueContainer", valueContainer);
                editor.putString("valueMeasure", valueMeasure);

                editor.commit();

                Bundle b1 = new Bundle();
                // Tells the picker it was opened from this pantry flow and passes the ids it needs
                // to hand back.
                b1.putSerializable("key", "pantry");
                b1.putString("owner_id", owner_id);
                b1.putString("pantry_id", pantry_id);

                // replace without a back stack entry destroys this fragment; onDestroy sees the
                // picker in frame_layout and therefore keeps the saved preferences.
                FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
                Fragment selectCategory1 = new SelectCategoryPantry3Fragment();
                selectCategory1.setArguments(b1);
                transaction1.replace(R.id.frame_layout, selectCategory1);
                transaction1.commit();
                break;

            // Tapping a tag's edit button saves the same state and opens the same picker as
            // select_cat_btn.
            case R.id.is_editable_button:

                editValue = itemName.getText().toString();
                editor.putString("itemName", editValue);
                editor.putString("quantity", valueQT);
                editor.putLong("itemExpTime", itemExpTime);
                editor.putLong("lastBought", valLastBought);
                editor.putString("expectedLifeMS", valueDExp);
                editor.putString("expectedLifeMSDB", valueDExpDb);

                editor.putString("valueContainer", valueContainer);
                editor.putString("valueMeasure", valueMeasure);

                editor.commit();

                Bundle b11 = new Bundle();
                b11.putSerializable("key", "pantry");
                b11.putString("owner_id", owner_id);
                b11.putString("pantry_id", pantry_id);

                FragmentTransaction transaction11 = getFragmentManager().beginTransaction();
                Fragment selectCategory11 = new SelectCategoryPantry3Fragment();
                selectCategory11.setArguments(b11);
                transaction11.replace(R.id.frame_layout, selectCategory11);
                transaction11.commit();
                break;

            case R.id.submit: // click to save the edited pantry item
                // make sure a valid input was entered
                if (itemName.getText().toString().trim().equals("")) {
                    itemName.setError("Please Fill the item name");
                    return;
                } else if (category == null) {
                    Toast.makeText(getActivity(), "Please select category", Toast.LENGTH_SHORT).show();
                } else if (valueQT.equals("")) {
                    Toast.makeText(getActivity(), "Please choose quantity", Toast.LENGTH_SHORT).show();
                } else if (valueQT.matches(".*[a-zA-Z].*")) {
                    Toast.makeText(getActivity(),"Quantity can not in alphabetic.", Toast.LENGTH_SHORT).show();
                } else if (valueDExp.equals("")) {
                    Toast.makeText(getActivity(), "Please choose expiry days", Toast.LENGTH_SHORT).show();
                } else { // all inputs are present, build and submit the item
                    try {
                        // Reads the name and the tag texts straight from the views, so the saved
                        // category and subcategory are the texts shown on the tags.
                        String itemName = ((TextView) rootview.findViewById(R.id.editText)).getText().toString();
                        TextView catTagText = rootview.findViewById(R.id.category_tag).findViewById(R.id.tag_text);
                        String categoryText = catTagText.getText().toString();
                        TextView tagText = rootview.findViewById(R.id.subcategory_tag).findViewById(R.id.tag_text);
                        String subcategoryText = tagText.getText().toString();



                        // A lone dot from the keypad would not parse, so it is saved as 0.00;
                        // other text that fails to parse throws and lands in the catch below.
                        if (valueQT.equals(".")) {
                            valueQT = "0.00";
                        }
                        float quantityNum = Float.parseFloat(valueQT);

                        // get current time and add 100 years (we just want a really far away expiration if there's no preference)
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.YEAR, 100);
                        Long expTime = new Long(c.getTimeInMillis());

                        // For a label other than "na" the first character is the count, e.g. "2
                        // wks" gives 2 * 86400000 * 7 = 1209600000 ms and "4 days" gives 4 *
                        // 86400000 = 345600000 ms; for "na" expTime stays the absolute time 100
                        // years ahead.
                        if (!valueDExp.equals("na")) {
                            int number = Integer.parseInt(String.valueOf(valueDExp.charAt(0)));

                            if (valueDExp.equals("4 days")) {
                                expTime = number * 86400000L;
                            } else {
                                expTime = number * 86400000L * 7;
                            }
                        }


                        // itemExpTime is recomputed as now plus expTime only when the chosen label
                        // differs from the one derived from the stored item; otherwise the loaded
                        // value is saved unchanged.
                        if(!valueDExpDb.equals(valueDExp)){
                            itemExpTime = System.currentTimeMillis() + expTime;
                        }


                        // Without an owner from the arguments, the signed-in user's uid is used.
                        if (owner_id.isEmpty()) {
                            owner_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        }

                        //  create item and upload it to the pantry
                        FoodItemPantry newItem = new FoodItemPantry("false", categoryText, Double.valueOf(expTime), pantry_id,
                                Double.valueOf(valLastBought), itemName, owner_id, quantityNum, subcategoryText, valueContainer,valueMeasure,Double.valueOf(itemExpTime), 0);

                        // setValue replaces the whole node at food_items/pantry_items/<pantry_id>
                        // with the new item.
                        FirebaseDatabase.getInstance().getReference().child("food_items").child("pantry_items").child(pantry_id).setValue(newItem);

                        // Every "pantry_edit" entry is removed from RCActivity.eventList; once
                        // that list is empty, the current user's timestampTwelve under user_info
                        // is set to 0.
                        if (RCActivity.eventList.contains("pantry_edit")) {
                            RCActivity.eventList.removeAll(Collections.singleton("pantry_edit"));
                        }
                        if (RCActivity.eventList.isEmpty()) {
                            FirebaseDatabase.getInstance().getReference("user_info").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("timestampTwelve").setValue(0);
                        }
                        // The saved form is cleared only after the write is issued, so an
                        // exception above leaves it in place.
                        editor.clear().apply();
                        Toast.makeText(getContext(), "Item updated to pantry!", Toast.LENGTH_SHORT).show();

                        // finishAffinity closes this activity and those below it in the task, then
                        // a fresh RCActivity starts with type "pantry"; each
                        // overridePendingTransition(0, 0) suppresses the switch animation.
                        getActivity().overridePendingTransition( 0, 0);
                        getActivity().finishAffinity();
                        getActivity().overridePendingTransition( 0, 0);
                        Intent i =  new Intent(getActivity(),RCActivity.class);
                        i.putExtra("type","pantry");
                        getActivity().overridePendingTransition( 0, 0);
                        startActivity(i);
                        getActivity().overridePendingTransition( 0, 0);

                    } catch (Exception e) { // in case one or more of the fields are empty
                        Toast.makeText(getActivity(), "Make sure all fields are filled out!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // Each digit key turns green, appends its label to valueQT, writes the result into
            // etAmount and moves the cursor to the end, e.g. "1" then "2" gives "12".
            case R.id.tv_four: // keypad

                tvFour.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvFour.setTextColor(getResources().getColor(R.color.white));
                valueQT = valueQT + tvFour.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;

            case R.id.tv_eight: // keypad
                tvEight.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvEight.setTextColor(getResources().getColor(R.color.white));
                valueQT = valueQT + tvEight.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;

            case R.id.tv_three: // keypad
                tvThree.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvThree.setTextColor(getResources().getColor(R.color.white));
                valueQT = valueQT + tvThree.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;

            case R.id.tv_seven: // keypad

                tvSeven.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvSeven.setTextColor(getResources().getColor(R.color.white));
                valueQT = valueQT + tvSeven.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;

            case R.id.tv_nine: // keypad

                tvNine.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvNine.setTextColor(getResources().getColor(R.color.white));
                valueQT = valueQT + tvNine.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;

            case R.id.tv_six: // keypad

                tvSix.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvSix.setTextColor(getResources().getColor(R.color.white));
                valueQT = valueQT + tvSix.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;

            case R.id.tv_five: // keypad

                tvFive.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvFive.setTextColor(getResources().getColor(R.color.white));
                valueQT = valueQT + tvFive.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;

            case R.id.tv_two: // keypad

                tvTwo.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvTwo.setTextColor(getResources().getColor(R.color.white));
                valueQT = valueQT + tvTwo.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;

            case R.id.tv_one: // keypad

                tvOne.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvOne.setTextColor(getResources().getColor(R.color.white));
                valueQT = valueQT + tvOne.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;

            case R.id.tv_zero: // keypad

                tvZero.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvZero.setTextColor(getResources().getColor(R.color.white));
                valueQT = valueQT + tvZero.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;


            case R.id.tv_dot: // keypad

                tvDot.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvDot.setTextColor(getResources().getColor(R.color.white));
                // Only one dot is allowed: with "1.5" already entered, pressing dot leaves it as
                // "1.5" but still highlights the key.
                if (!valueQT.contains(".")) {
                    valueQT = valueQT + tvDot.getText().toString();
                }
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;

            case R.id.tv_units: // keypad
                // Container and measure are chosen in a separate dialog rather than on the keypad.
                showDialog();
                break;


            case R.id.expiration_sub:
                int minusQuantity;
                minusQuantity = Integer.parseInt(expirationTime.getText().toString());
                minusQuantity = minusQuantity - 1;
                if (minusQuantity < 0) {
                    expirationTime.setText("" + 0);
                } else {
                    expirationTime.setText("" + minusQuantity);
                }
                break;

            case R.id.quant_add:
                int plusQuantity = Integer.parseInt(expirationTime.getText().toString());
                plusQuantity = plusQuantity + 1;
                expirationTime.setText("" + plusQuantity);
                break;

            case R.id.quantity_add:
                int quantity_num = Integer.parseInt(quantityAmt.getText().toString());
                quantity_num = quantity_num + 1;
                quantityAmt.setText("" + quantity_num);

                break;

            case R.id.quantity_sub:
                int minusQu = Integer.parseInt(quantityAmt.getText().toString());
                minusQu = minusQu - 1;
                if (minusQu < 0) {
                    quantityAmt.setText("" + 0);
                } else {
                    quantityAmt.setText("" + minusQu);
                }
                break;

            case R.id.edit_category_btn: // click to change category selection

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

                Fragment selectCategory = new SelectCategoryPantry3Fragment();
                ((SelectCategoryPantry3Fragment) selectCategory).setPreviousFragment(this);

                transaction.replace(R.id.frame_layout, selectCategory);
                transaction.commit();
                break;

            //Expiry Days
            case R.id.tv_4days:

                // Each expiry button turns green, stores its own text as valueDExp and resets the
                // other expiry buttons, so exactly one looks selected; the texts must match the
                // labels checked in defaultViewQuantity and on submit.
                tv4Days.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tv4Days.setTextColor(getResources().getColor(R.color.white));
                valueDExp = tv4Days.getText().toString();
                defaultViewQuantity(valueDExp);

                break;

            case R.id.tv_1week:

                tvOneWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvOneWeek.setTextColor(getResources().getColor(R.color.white));
                valueDExp = tvOneWeek.getText().toString();
                defaultViewQuantity(valueDExp);

                break;

            case R.id.tv_2week:

                tvTwoWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvTwoWeek.setTextColor(getResources().getColor(R.color.white));
                valueDExp = tvTwoWeek.getText().toString();
                defaultViewQuantity(valueDExp);

                break;

            case R.id.tv_3week:
                tvThreeWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvThreeWeek.setTextColor(getResources().getColor(R.color.white));
                valueDExp = tvThreeWeek.getText().toString();
                defaultViewQuantity(valueDExp);

                break;

            case R.id.tv_4week:
                tvFourWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvFourWeek.setTextColor(getResources().getColor(R.color.white));
                valueDExp = tvFourWeek.getText().toString();
                defaultViewQuantity(valueDExp);

                break;

            case R.id.tv_NA:
                tvNA.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvNA.setTextColor(getResources().getColor(R.color.white));
                // "na" is stored literally, and submit then uses the far-future expiry instead of
                // a day count.
                valueDExp = "na";
                defaultViewQuantity(valueDExp);

                break;

            case R.id.tv_jar:
                // These views exist only while a units dialog is built, so these cases arrive from
                // dialog clicks; each stores a fixed label and resets the other container buttons.
                tvJar.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvJar.setTextColor(getResources().getColor(R.color.white));
                valueContainer = "Jar(s)";
                defaultViewContainer(valueContainer);
                break;
            case R.id.tv_can:
                tvCan.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvCan.setTextColor(getResources().getColor(R.color.white));
                valueContainer = "Can(s)";
                defaultViewContainer(valueContainer);
                break;
            case R.id.tv_bag:
                tvBag.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvBag.setTextColor(getResources().getColor(R.color.white));
                valueContainer = "Bag(s)";
                defaultViewContainer(valueContainer);
                break;
            case R.id.tv_bottle:
                tvBottle.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvBottle.setTextColor(getResources().getColor(R.color.white));
                valueContainer = "Bottle(s)";
                defaultViewContainer(valueContainer);
                break;
            case R.id.tv_pack:
                tvPack.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvPack.setTextColor(getResources().getColor(R.color.white));
                valueContainer = "Pack(s)";
                defaultViewContainer(valueContainer);
                break;
            case R.id.tv_carton:
                tvCarton.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvCarton.setTextColor(getResources().getColor(R.color.white));
                valueContainer = "Carton(s)";
                defaultViewContainer(valueContainer);
                break;
            case R.id.tv_box:
                tvBox.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvBox.setTextColor(getResources().getColor(R.color.white));
                valueContainer = "Box(es)";
                defaultViewContainer(valueContainer);
                break;


            case R.id.tv_ounce:
                // Measure buttons work like the container ones, storing a fixed label and
                // resetting the other measure buttons.
                tvOunce.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvOunce.setTextColor(getResources().getColor(R.color.white));
                valueMeasure = "Ounce(s)";
                defaultViewMeasure(valueMeasure);
                break;
            case R.id.tv_pint:
                tvPint.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvPint.setTextColor(getResources().getColor(R.color.white));
                valueMeasure = "Pint(s)";
                defaultViewMeasure(valueMeasure);
                break;
            case R.id.tv_quart:
                tvQuart.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvQuart.setTextColor(getResources().getColor(R.color.white));
                valueMeasure = "Quart(s)";
                defaultViewMeasure(valueMeasure);
                break;
            case R.id.tv_grams:
                tvGrams.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvGrams.setTextColor(getResources().getColor(R.color.white));
                valueMeasure = "Grams(s)";
                defaultViewMeasure(valueMeasure);
                break;
            case R.id.tv_pound:
                tvPound.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvPound.setTextColor(getResources().getColor(R.color.white));
                valueMeasure = "Pound(s)";
                defaultViewMeasure(valueMeasure);
                break;
            case R.id.tv_gallon:
                tvGallon.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvGallon.setTextColor(getResources().getColor(R.color.white));
                valueMeasure = "Gallon(s)";
                defaultViewMeasure(valueMeasure);
                break;
            case R.id.tv_litters:
                tvLiter.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvLiter.setTextColor(getResources().getColor(R.color.white));
                valueMeasure = "Liter(s)";
                defaultViewMeasure(valueMeasure);
                break;


        }

    }

    /**
     * Resets every keypad key to the plain look except the one whose label equals str, e.g. "7"
     * leaves only the seven key as it is.
     */
    public void defaultView(String str) {
        if (!str.equals("0")) {
            tvZero.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvZero.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("1")) {
            tvOne.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvOne.setTextColor(getResources().getColor(R.color.black));
        }

        if (!str.equals("2")) {
            tvTwo.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvTwo.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("3")) {
            tvThree.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvThree.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("4")) {
            tvFour.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvFour.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("5")) {
            tvFive.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvFive.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("6")) {
            tvSix.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvSix.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("7")) {
            tvSeven.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvSeven.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("8")) {
            tvEight.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvEight.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("9")) {
            tvNine.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvNine.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals(".")) {
            tvDot.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvDot.setTextColor(getResources().getColor(R.color.black));
        }

    }

    /**
     * Resets every expiry button except the one matching str, e.g. "2 wks" leaves only tvTwoWeek
     * highlighted; "na" matches tvNA.
     */
    public void defaultViewQuantity(String str) {
        if (!str.equals("4 days")) {
            tv4Days.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tv4Days.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("1 wk")) {
            tvOneWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvOneWeek.setTextColor(getResources().getColor(R.color.black));
        }

        if (!str.equals("2 wks")) {
            tvTwoWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvTwoWeek.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("3 wks")) {
            tvThreeWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvThreeWeek.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("4 wks")) {
            tvFourWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvFourWeek.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("na")) {
            tvNA.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvNA.setTextColor(getResources().getColor(R.color.black));
        }

    }


    /**
     * Highlights the keypad key matching a single character, e.g. "5" lights tvFive; any other
     * string changes nothing.
     */
    public void selectedQuantity(String str) {
        if (str.equals("0")) {
            tvZero.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvZero.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("1")) {
            tvOne.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvOne.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("2")) {
            tvTwo.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvTwo.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("3")) {
            tvThree.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvThree.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("4")) {
            tvFour.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvFour.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("5")) {
            tvFive.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvFive.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("6")) {
            tvSix.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvSix.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("7")) {
            tvSeven.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvSeven.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("8")) {
            tvEight.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvEight.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("9")) {
            tvNine.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvNine.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals(".")) {
            tvDot.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvDot.setTextColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * Highlights the expiry button whose label equals str exactly; an empty or unmatched string
     * leaves all buttons unchanged.
     */
    public void selectedExpD(String str) {
        if (str.equals("4 days")) {
            tv4Days.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tv4Days.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("1 wk")) {
            tvOneWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvOneWeek.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("2 wks")) {
            tvTwoWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvTwoWeek.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("3 wks")) {
            tvThreeWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvThreeWeek.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("4 wks")) {
            tvFourWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvFourWeek.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("na")) {
            tvNA.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvNA.setTextColor(getResources().getColor(R.color.white));
        }

    }


    /**
     * Builds a new units dialog on each call and binds the container and measure fields to its
     * views, wiring them to onClick. Selections take effect immediately in valueContainer and
     * valueMeasure, so closing with the cross keeps them; only the submit button refreshes the
     * labels on the form.
     */
    public void showDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_units);
        // getDrawable on the activity is the Context call added in API 21.
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.bg_rounded_white_dialog));

        ImageView ivClose = dialog.findViewById(R.id.iv_cancel);
        Button btnSubmit = dialog.findViewById(R.id.submit_units);

        tvJar = dialog.findViewById(R.id.tv_jar);
        tvCan = dialog.findViewById(R.id.tv_can);
        tvBag = dialog.findViewById(R.id.tv_bag);
        tvBottle = dialog.findViewById(R.id.tv_bottle);
        tvPack = dialog.findViewById(R.id.tv_pack);
        tvCarton = dialog.findViewById(R.id.tv_carton);
        tvBox = dialog.findViewById(R.id.tv_box);

        tvOunce = dialog.findViewById(R.id.tv_ounce);
        tvPint = dialog.findViewById(R.id.tv_pint);
        tvQuart = dialog.findViewById(R.id.tv_quart);
        tvGrams = dialog.findViewById(R.id.tv_grams);
        tvPound = dialog.findViewById(R.id.tv_pound);
        tvGallon = dialog.findViewById(R.id.tv_gallon);
        tvLiter = dialog.findViewById(R.id.tv_litters);


        tvJar.setOnClickListener(this);
        tvCan.setOnClickListener(this);
        tvBag.setOnClickListener(this);
        tvBottle.setOnClickListener(this);
        tvPack.setOnClickListener(this);
        tvCarton.setOnClickListener(this);
        tvBox.setOnClickListener(this);

        tvOunce.setOnClickListener(this);
        tvPint.setOnClickListener(this);
        tvQuart.setOnClickListener(this);
        tvGrams.setOnClickListener(this);
        tvPound.setOnClickListener(this);
        tvGallon.setOnClickListener(this);
        tvLiter.setOnClickListener(this);


        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Dismisses the dialog and shows or hides the form labels from the current container and
        // measure values.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (!valueContainer.equals("")) {
                    tvContainerD.setVisibility(View.VISIBLE);
                    tvContainerD.setText(valueContainer);
                } else {
                    tvContainerD.setVisibility(View.GONE);
                }

                if (!valueMeasure.equals("")) {
                    tvMeasureD.setVisibility(View.VISIBLE);
                    tvMeasureD.setText(valueMeasure);

                } else {
                    tvMeasureD.setVisibility(View.GONE);
                }


            }
        });

        // The dialog's views are highlighted after it is shown, from the values kept in the
        // fields.
        dialog.show();

        selectedContainer(valueContainer);
        selectedMeasure(valueMeasure);
    }

    /**
     * Resets every container button except the one whose label equals str, e.g. "Box(es)" leaves
     * only tvBox highlighted.
     */
    public void defaultViewContainer(String str) {
        if (!str.equals("Jar(s)")) {
            tvJar.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvJar.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("Can(s)")) {
            tvCan.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvCan.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("Bag(s)")) {
            tvBag.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvBag.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("Bottle(s)")) {
            tvBottle.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvBottle.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("Pack(s)")) {
            tvPack.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvPack.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("Carton(s)")) {
            tvCarton.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvCarton.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("Box(es)")) {
            tvBox.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvBox.setTextColor(getResources().getColor(R.color.black));
        }

    }

    /**
     * Resets every measure button except the one whose label equals str, e.g. "Liter(s)" leaves
     * only tvLiter highlighted.
     */
    public void defaultViewMeasure(String str) {
        if (!str.equals("Ounce(s)")) {
            tvOunce.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvOunce.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("Pint(s)")) {
            tvPint.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvPint.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("Quart(s)")) {
            tvQuart.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvQuart.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("Grams(s)")) {
            tvGrams.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvGrams.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("Pound(s)")) {
            tvPound.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvPound.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("Gallon(s)")) {
            tvGallon.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvGallon.setTextColor(getResources().getColor(R.color.black));
        }
        if (!str.equals("Liter(s)")) {
            tvLiter.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvLiter.setTextColor(getResources().getColor(R.color.black));
        }

    }


    /**
     * Highlights the container button whose case-sensitive string in this method equals str; only
     * those exact strings light a button.
     */
    public void selectedContainer(String str) {
        if (str.equals("jar(s)")) {
            tvJar.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvJar.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("can(s)")) {
            tvCan.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvCan.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("Bag(s)")) {
            tvBag.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvBag.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("bottle(s)")) {
            tvBottle.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvBottle.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("pack(s)")) {
            tvPack.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvPack.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("carton(s)")) {
            tvCarton.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvCarton.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("Box(es)")) {
            tvBox.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvBox.setTextColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * Highlights the measure button whose case-sensitive string in this method equals str; any
     * other value changes nothing.
     */
    public void selectedMeasure(String str) {
        if (str.equals("ounce(s)")) {
            tvOunce.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvOunce.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("pint(s)")) {
            tvPint.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvPint.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("quart(s)")) {
            tvQuart.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvQuart.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("grams(s)")) {
            tvGrams.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvGrams.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("pound(s)")) {
            tvPound.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvPound.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("gallon(s)")) {
            tvGallon.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvGallon.setTextColor(getResources().getColor(R.color.white));
        }
        if (str.equals("liter(s)")) {
            tvLiter.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvLiter.setTextColor(getResources().getColor(R.color.white));
        }

    }


    /**
     * Hides the soft keyboard using the focused view's window token, falling back to a new View
     * when nothing has focus so the call never receives a null view.
     */
    public void hideKeyboard() {
        // Hide the soft keyboard
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = requireActivity().getCurrentFocus();
        if (view == null) view = new View(getActivity());
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs after replace has put the next fragment in frame_layout, which is what the picker check
     * below relies on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the fragment clears all "Reg" preferences, not only the keys written by this
        // screen, unless it was left for the category picker, which restores them on return.
        if (!(getFragmentManager().findFragmentById(R.id.frame_layout) instanceof SelectCategoryPantry3Fragment)) editor.clear().apply();
    }


}
