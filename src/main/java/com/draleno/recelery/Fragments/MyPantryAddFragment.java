/*
 * A form for adding one food item to the user's pantry in Firebase Realtime Database. It collects
 * the item name, a quantity typed or tapped on a number pad, an expiry choice, and an optional
 * container and measure picked in a units dialog. The draft lives in string fields that click
 * handlers and text watchers update. When the user leaves to pick a category, the draft is saved
 * to the "Reg" shared preferences, and onCreateView reads it back when the fragment returns with
 * the chosen category in its arguments. Submit checks the draft, writes the item, opens RCActivity
 * and finishes the host activity.
 */
package com.draleno.recelery.Fragments;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.adadapted.android.sdk.core.intercept.KeywordInterceptMatcher;
import com.adadapted.android.sdk.ui.model.Suggestion;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Models.Category;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.InfoTag;
import com.draleno.recelery.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Handles clicks for the number pad, the expiry buttons, the unit dialog options, the category
 * tags and submit through one onClick switch on view ids.
 */
public class MyPantryAddFragment extends Fragment implements View.OnClickListener {


    /**
     * Not read in the shown code; submit uses its own local reference with the same name.
     */
    private DatabaseReference databaseRef;
    private View rootview;
    public Category category;
    /**
     * Backed by the "Reg" preferences file, which holds the draft between leaving for category
     * selection and coming back. Submit clears the whole file.
     */
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    public Button btnSelectCategory;
    private EditText itemName;
    private EditText quantityAmt;
    private EditText expirationTime;
    private CardView subcategoryTagView;
    /**
     * Holds the item name captured just before the draft is saved to preferences.
     */
    public String editValue;
    /**
     * Shared-pantry id taken from the arguments. It is passed on to category selection and stored
     * on the new item as sharedPantryId.
     */
    private String pantry_id;
    /**
     * Number-pad, expiry and unit buttons. The unit buttons (jar through liter) stay null until
     * showDialog binds them to views inside the dialog.
     */
    public TextView tvOne, tvTwo, tvThree, tvFour, tvFive, tvSix, tvSeven, tvEight, tvNine, tvZero, tvDot, tvOneWeek,
    tvTwoWeek, tvThreeWeek, tvFourWeek, tvNA, tvUnits, tv4Days, tvJar, tvCan, tvBag, tvBottle, tvOunce, tvPack, tvCarton, tvBox, tvPint,
            tvQuart, tvGrams, tvPound, tvGallon, tvLiter;
    /**
     * The D views show the chosen container and measure on the form; they are hidden whenever the
     * matching value is empty.
     */
    public TextView tvContainerD, tvMeasureD , tvContainer, tvMeasure;
    public LinearLayout layout;
    /**
     * Draft values: quantity as typed, expiry label, container label and measure label. Each
     * starts as "" and submit treats "" as not chosen.
     */
    String valueQT ="",valueDExp ="",valueContainer ="",valueMeasure ="";
    private EditText etAmount;
    public Dialog dialog;
    private TextView textViewTag;

    /**
     * Backing list of the autocomplete adapter. The adapter reads this same list, so clearing or
     * filling it and then calling notifyDataSetChanged updates the visible list.
     */
    ArrayList<String> searchItems = new ArrayList<>();
    ArrayAdapter<String> aautocompleteAdapter;
    ListView autocompleteListView;

    /**
     * Returns a fragment with no arguments, so no category, pantry id or prefilled title is set
     * until arguments are attached.
     */
    public static MyPantryAddFragment newInstance() {
        return new MyPantryAddFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views, restores the saved draft, applies the arguments and wires the autocomplete.
     * Listeners on the name field are added only after its text is restored, so restoring a name
     * does not open suggestions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState){

        rootview = inflater.inflate(R.layout.fragment_my_pantry_add, container, false);
        btnSelectCategory = rootview.findViewById(R.id.select_cat_btn);
        btnSelectCategory.setOnClickListener(this);

        // The editor is created once and reused by both save paths in onClick.
        sharedpreferences = getActivity().getSharedPreferences("Reg", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        itemName = rootview.findViewById(R.id.editText);

        // Binds the same view a second time; the click listener set above still applies.
        btnSelectCategory = rootview.findViewById(R.id.select_cat_btn);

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
        tvContainerD = rootview.findViewById(R.id.tv_containerD);
        tvMeasureD = rootview.findViewById(R.id.tv_measureD);
        tvContainer = rootview.findViewById(R.id.tv_container);
        tvMeasure = rootview.findViewById(R.id.tv_measure);

        tv4Days = rootview.findViewById(R.id.tv_4days);
        tvOneWeek = rootview.findViewById(R.id.tv_1week);
        tvTwoWeek = rootview.findViewById(R.id.tv_2week);
        tvThreeWeek = rootview.findViewById(R.id.tv_3week);
        tvFourWeek = rootview.findViewById(R.id.tv_4week);
        tvNA = rootview.findViewById(R.id.tv_NA);

        etAmount = rootview.findViewById(R.id.et_amount);

        // Quantity, units and expiry buttons all route to this fragment's onClick.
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

        // Keeps valueQT equal to the field text, so digits typed on the keyboard and digits tapped
        // on the pad feed the same value that submit checks.
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                valueQT = etAmount.getText().toString();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        layout = rootview.findViewById(R.id.layout);
        // Tapping the background hides the soft keyboard if a view has focus.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });


        // With an empty default, getString returns "" when no draft was saved, so the branch runs
        // and sets an empty name.
        if(sharedpreferences.getString("itemName", "") != null) {
            itemName.setText(sharedpreferences.getString("itemName", ""));
            itemName.clearFocus();
        }

         // Restores the saved quantity and highlights one pad button per character. For example,
         // "2.5" highlights 2, the dot and 5.
         if(sharedpreferences.getString("quantity", "") != null) {

             valueQT = sharedpreferences.getString("quantity", "");
             for (int i = 0; i <valueQT.length() ; i++) {
                selectedQuantity(String.valueOf(valueQT.charAt(i)));
             }
             // Setting the text fires the amount watcher, which copies the same string back into
             // valueQT.
             etAmount.setText( valueQT);
             etAmount.requestFocus();
             // Puts the cursor after the last character so further typing appends.
             etAmount.setSelection(etAmount.getText().length());

        }

         // The saved expiry label selects its button only when it equals one of the labels checked
         // in selectedExpD.
         if(sharedpreferences.getString("expectedLifeMS", "") != null) {
                valueDExp = sharedpreferences.getString("expectedLifeMS", "");
                 selectedExpD(valueDExp);

         }

         // Makes the container chip visible even for an empty saved value. The checks after the
         // argument handling hide it again when it is empty.
         if(sharedpreferences.getString("containerD", "") != null) {

             valueContainer = sharedpreferences.getString("containerD", "");
             tvContainerD.setVisibility(View.VISIBLE);
             tvContainerD.setText(valueContainer);

        }

        if(sharedpreferences.getString("measureD", "") != null) {

            valueMeasure = sharedpreferences.getString("measureD", "");
            tvMeasureD.setVisibility(View.VISIBLE);
            tvMeasureD.setText(valueMeasure);
        }

        expirationTime = rootview.findViewById(R.id.quantity_text);

        rootview.findViewById(R.id.submit).setOnClickListener(this);
        quantityAmt = rootview.findViewById(R.id.quantity_amount);
        // Arguments come from the caller or from SelectCategoryFragment. Each key is read only
        // when present.
        Bundle bundle = getArguments();

        if(bundle != null && bundle.getString("pantry_id") != null)
            pantry_id = bundle.getString("pantry_id");
        if(bundle != null && bundle.getString("addToListItem_title") != null) {
            itemName.setText(bundle.getString("addToListItem_title"));
            itemName.clearFocus();
        }
        // A category argument means the user came back from category selection. The select button
        // is hidden and the tag row is shown instead.
        if(bundle != null && bundle.getSerializable("category") != null) {
            btnSelectCategory.setVisibility(View.INVISIBLE);
            ConstraintLayout constraintLayout = rootview.findViewById(R.id.category_viewer);
            constraintLayout.setVisibility(View.VISIBLE);
            category = (Category) bundle.getSerializable("category");
            // Subcategory may be absent; its tag is then made invisible.
            Category subcategory   = (Category)bundle.getSerializable("subcategory");

            final CardView  categoryTagView = rootview.findViewById(R.id.category_tag);
            subcategoryTagView = rootview.findViewById(R.id.subcategory_tag);
            // create category and subcategory tag instances, set their view properties and onClick listeners
            if(category != null) {
                // InfoTag supplies the background and text colour resource ids for the tag card.
                InfoTag categoryTag = new InfoTag(category.getName(),true,"Category");
                categoryTagView.setVisibility(View.VISIBLE);
                TextView categoryTagTV = categoryTagView.findViewById(R.id.tag_text);
                categoryTagTV.setText(category.getName());
                categoryTagView.setCardBackgroundColor(getContext().getResources().getColor(categoryTag.getBackgroundColor()));
                categoryTagTV.setTextColor(getContext().getResources().getColor(categoryTag.getTextColor()));
                // The edit control on each tag goes to the is_editable_button case, which saves
                // the draft and reopens category selection.
                View view = categoryTagView.findViewById(R.id.is_editable_button);
                view.setOnClickListener(this);
            }
            else {
                categoryTagView.setVisibility(View.INVISIBLE);
            }
            if(subcategory != null) {
                InfoTag subcategoryTag = new InfoTag(subcategory.getName(),true,"Subcategory");
                subcategoryTagView.setVisibility(View.VISIBLE);
                textViewTag = subcategoryTagView.findViewById(R.id.tag_text);
                textViewTag.setText(subcategory.getName());
                subcategoryTagView.setCardBackgroundColor(getContext().getResources().getColor(subcategoryTag.getBackgroundColor()));
                textViewTag.setTextColor(getContext().getResources().getColor(subcategoryTag.getTextColor()));
                View view = subcategoryTagView.findViewById(R.id.is_editable_button);
                view.setOnClickListener(this);
            }
            else {
                subcategoryTagView.setVisibility(View.INVISIBLE);
            }

        }

        // Re-checks the restored container and measure so chips with empty values are hidden
        // rather than left visible and blank.
        if(!valueContainer.equals(""))
        {
            tvContainerD.setVisibility(View.VISIBLE);
            tvContainerD.setText(valueContainer);

        }
        else {
            tvContainerD.setVisibility(View.GONE);

        }
        if(!valueMeasure.equals(""))
        {
            tvMeasureD.setVisibility(View.VISIBLE);
            tvMeasureD.setText(valueMeasure);

        }
        else {
            tvMeasureD.setVisibility(View.GONE);

        }


        // The tick icon appears while suggestions are shown; tapping it closes the suggestion
        // list.
        ivTick = rootview.findViewById(R.id.img_tik);

        ivTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ivTick.setVisibility(View.GONE);
                autocompleteListView.setVisibility(View.GONE);
            }
        });

        itemName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Rebuilds the suggestions from KeywordInterceptMatcher for the current full text. The
            // last argument is the number of characters just inserted.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears the list and notifies first, so stale suggestions never show beside new
                // ones.
                searchItems.clear();
                aautocompleteAdapter.notifyDataSetChanged();

                for (Suggestion item:KeywordInterceptMatcher.Companion.match(itemName.getText().toString())) {
                    searchItems.add(item.getName());
                }
                if(searchItems.isEmpty())
                    autocompleteListView.setVisibility(View.GONE);
                else
                {
                    ivTick.setVisibility(View.VISIBLE);
                    autocompleteListView.setVisibility(View.VISIBLE);
                    aautocompleteAdapter.notifyDataSetChanged();
                }

                // A change that inserts no characters, such as a deletion, hides the list and
                // detaches the adapter. The next insertion re-attaches it, whatever the match
                // result.
                if(i2==0)
                {
                    ivTick.setVisibility(View.GONE);
                    autocompleteListView.setVisibility(View.GONE);
                    autocompleteListView.setAdapter(null);
                }
                else {
                    ivTick.setVisibility(View.VISIBLE);
                    if (autocompleteListView.getAdapter() == null)
                        autocompleteListView.setAdapter(aautocompleteAdapter);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        autocompleteListView = rootview.findViewById(R.id.autocompleteListView);
        // The adapter is built after the name watcher is registered. The watcher only uses it once
        // the user edits the name, after this method has returned.
        aautocompleteAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, searchItems) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Reuses the default row view and only changes its text colour, since
                // simple_list_item_1 is a single TextView.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(Color.parseColor("#ff000000")); // Set text color to black
                return textView;
            }
        };
        autocompleteListView.setAdapter(aautocompleteAdapter);

        // Picking a suggestion copies it into the name field.
        autocompleteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                hideKeyboard();
                // setText fires the name watcher, which can show the list and tick again. The hide
                // calls below run after it, so they win.
                itemName.setText(searchItems.get(i));
                itemName.clearFocus();

                autocompleteListView.setVisibility(View.GONE);
                ivTick.setVisibility(View.GONE);
            }
        });

        return rootview;
    }
    /**
     * Declared here but assigned in onCreateView before any listener uses it.
     */
    ImageView ivTick;

    /**
     * Dispatches every registered click by view id. Number-pad cases append to valueQT, expiry and
     * unit cases replace their value, and navigation cases save the draft first.
     */
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.select_cat_btn:
                // Saves the whole draft with commit so it is on disk before this fragment is
                // replaced; onCreateView reads it back on return.
                editValue = itemName.getText().toString();

                editor.putString("itemName", editValue);
                editor.putString("quantity",  valueQT);
                editor.putString("expectedLifeMS", valueDExp);
                editor.putString("containerD", valueContainer);
                editor.putString("measureD", valueMeasure);
                editor.commit();

                AppsFlyerLib.getInstance().logEvent(getActivity(),
                        "Pantry_plus_category", null);

                Bundle bundle = new Bundle();
                // SelectCategoryFragment gets the source marker "pantry" and the pantry id, so it
                // can send the choice back with the same pantry context.
                bundle.putSerializable("key", "pantry");
                bundle.putString("pantry_id", pantry_id);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Fragment fragment = new SelectCategoryFragment();
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.commit();
                break;
            // Opens category selection with slide animations and a back reference to this fragment
            // instead of arguments. The draft is not saved on this path.
            case R.id.edit_category_btn:
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                fragment = new SelectCategoryFragment();
                ((SelectCategoryFragment)fragment).setPreviousFragment(this);
                ft.replace(R.id.frame_layout, fragment);
                ft.commit();
                break;
            // Same save-and-navigate steps as the select button, without the analytics event.
            case R.id.is_editable_button:
                editValue = itemName.getText().toString();
                editor.putString("itemName", editValue);
                editor.putString("quantity",  valueQT);
                editor.putString("expectedLifeMS", valueDExp);
                editor.putString("containerD", valueContainer);
                editor.putString("measureD", valueMeasure);
                editor.commit();

                bundle = new Bundle();
                bundle.putSerializable("key", "pantry");
                bundle.putString("pantry_id", pantry_id);
                ft = getFragmentManager().beginTransaction();
                 fragment = new SelectCategoryFragment();
                fragment.setArguments(bundle);
                ft.replace(R.id.frame_layout, fragment);
                ft.commit();
                break;

            // Increments the integer in quantityAmt. A blank or decimal value throws
            // NumberFormatException here.
            case R.id.quantity_add:
                int amount  = Integer.parseInt(quantityAmt.getText().toString()) + 1;
                quantityAmt.setText("" + amount);
                break;
            // Each digit case highlights its button, appends the button's text to valueQT and
            // mirrors it into the amount field with the cursor at the end. Highlights add up and
            // are not cleared by later taps.
            case R.id.tv_zero:
                tvZero.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvZero.setTextColor(getResources().getColor(R.color.white));
                valueQT =valueQT+ tvZero.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_one:
                tvOne.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvOne.setTextColor(getResources().getColor(R.color.white));
                valueQT =valueQT+ tvOne.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_two:
                tvTwo.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvTwo.setTextColor(getResources().getColor(R.color.white));
                valueQT =valueQT+ tvTwo.getText().toString();

                etAmount .setText(valueQT);
                etAmount.requestFocus();

                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_three:
                tvThree.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvThree.setTextColor(getResources().getColor(R.color.white));
                valueQT =valueQT+ tvThree.getText().toString();

                etAmount .setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_four:
                tvFour.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvFour.setTextColor(getResources().getColor(R.color.white));
                valueQT =valueQT+ tvFour.getText().toString();

                etAmount .setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_five:
                tvFive.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvFive.setTextColor(getResources().getColor(R.color.white));
                valueQT =valueQT+ tvFive.getText().toString();

                etAmount .setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_six:
                tvSix.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvSix.setTextColor(getResources().getColor(R.color.white));
                valueQT =valueQT+ tvSix.getText().toString();

                etAmount .setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_seven:
                tvSeven.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvSeven.setTextColor(getResources().getColor(R.color.white));
                valueQT =valueQT+ tvSeven.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_eight:
                tvEight.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvEight.setTextColor(getResources().getColor(R.color.white));
                valueQT =valueQT+ tvEight.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_nine:
                tvNine.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvNine.setTextColor(getResources().getColor(R.color.white));
                valueQT =valueQT+ tvNine.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            // A second dot is ignored, so "1.5" stays "1.5" after another dot tap.
            case R.id.tv_dot:
                tvDot.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvDot.setTextColor(getResources().getColor(R.color.white));
                if(!valueQT.contains("."))
                    valueQT =valueQT+ tvDot.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_units:
                showDialog();
                break;
            // Expiry buttons store their visible label. Submit reads the first character as the
            // count of days or weeks, and defaultViewQuantity compares against the same labels, so
            // the labels must match those strings.
            case R.id.tv_4days:
                tv4Days.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tv4Days.setTextColor(getResources().getColor(R.color.white));
                valueDExp =tv4Days.getText().toString();
                defaultViewQuantity(valueDExp);
                break;
            case R.id.tv_1week:
                tvOneWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvOneWeek.setTextColor(getResources().getColor(R.color.white));
                valueDExp =tvOneWeek.getText().toString();
                defaultViewQuantity(valueDExp);
                break;
            case R.id.tv_2week:
                tvTwoWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvTwoWeek.setTextColor(getResources().getColor(R.color.white));
                valueDExp =tvTwoWeek.getText().toString();
                defaultViewQuantity(valueDExp);
                break;
            case R.id.tv_3week:
                tvThreeWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvThreeWeek.setTextColor(getResources().getColor(R.color.white));
                valueDExp =tvThreeWeek.getText().toString();
                defaultViewQuantity(valueDExp);
                break;
            case R.id.tv_4week:
                tvFourWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvFourWeek.setTextColor(getResources().getColor(R.color.white));
                valueDExp =tvFourWeek.getText().toString();
                defaultViewQuantity(valueDExp);
                break;
            // Stores the fixed string "na" rather than the button label, which submit treats as no
            // expiry.
            case R.id.tv_NA:
                tvNA.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvNA.setTextColor(getResources().getColor(R.color.white));
                valueDExp="na";
                defaultViewQuantity("na");
                break;
            // Unit cases fire only from the dialog views bound in showDialog. Each stores a fixed
            // label and resets the other options in its group.
            case R.id.tv_jar:
                tvJar.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvJar.setTextColor(getResources().getColor(R.color.white));
                valueContainer ="Jar(s)";
                defaultViewContainer(valueContainer);
                break;
            case R.id.tv_can:
                tvCan.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvCan.setTextColor(getResources().getColor(R.color.white));
                valueContainer =("Can(s)");
                defaultViewContainer(valueContainer);
                break;
            case R.id.tv_bag:
                tvBag.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvBag.setTextColor(getResources().getColor(R.color.white));
                valueContainer =("Bag(s)");
                defaultViewContainer(valueContainer);
                break;
            case R.id.tv_bottle:
                tvBottle.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvBottle.setTextColor(getResources().getColor(R.color.white));
                valueContainer =("Bottle(s)");
                defaultViewContainer(valueContainer);
                break;
            case R.id.tv_pack:
                tvPack.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvPack.setTextColor(getResources().getColor(R.color.white));
                valueContainer =("Pack(s)");
                defaultViewContainer(valueContainer);
                break;
            case R.id.tv_carton:
                tvCarton.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvCarton.setTextColor(getResources().getColor(R.color.white));
                valueContainer =("Carton(s)");
                defaultViewContainer(valueContainer);
                break;
            case R.id.tv_box:
                tvBox.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvBox.setTextColor(getResources().getColor(R.color.white));
                valueContainer =("Box(es)");
                defaultViewContainer(valueContainer);
                break;
            case R.id.tv_ounce:
                tvOunce.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvOunce.setTextColor(getResources().getColor(R.color.white));
                valueMeasure= "Ounce(s)";
                defaultViewMeasure(valueMeasure);
                break;
            case R.id.tv_pint:
                tvPint.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvPint.setTextColor(getResources().getColor(R.color.white));
                valueMeasure= "Pint(s)";
                defaultViewMeasure(valueMeasure);
                break;
            case R.id.tv_quart:
                tvQuart.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvQuart.setTextColor(getResources().getColor(R.color.white));
                valueMeasure= "Quart(s)";
                defaultViewMeasure(valueMeasure);
                break;
            case R.id.tv_grams:
                tvGrams.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvGrams.setTextColor(getResources().getColor(R.color.white));
                valueMeasure= "Grams(s)";
                defaultViewMeasure(valueMeasure);
                break;
            case R.id.tv_pound:
                tvPound.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvPound.setTextColor(getResources().getColor(R.color.white));
                valueMeasure= "Pound(s)";
                defaultViewMeasure(valueMeasure);
                break;
            case R.id.tv_gallon:
                tvGallon.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvGallon.setTextColor(getResources().getColor(R.color.white));
                valueMeasure= "Gallon(s)";
                defaultViewMeasure(valueMeasure);
                break;
            case R.id.tv_litters:
                tvLiter.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvLiter.setTextColor(getResources().getColor(R.color.white));
                valueMeasure= "Liter(s)";
                defaultViewMeasure(valueMeasure);
                break;


            // Decrements the integer in quantityAmt and clamps at zero; for example, "0" minus one
            // gives -1, so "0" is written.
            case R.id.quantity_sub:
                int returnVal = Integer.parseInt(quantityAmt.getText().toString()) - 1;
                if(returnVal<0)
                {
                    quantityAmt.setText("0");
                }
                else {
                    quantityAmt.setText("" + returnVal);
                }
                break;
            // Validation runs in order and stops at the first failure: name, category, quantity,
            // letters in the quantity, expiry. Only the name failure marks a field; the others
            // show a toast.
            case R.id.submit:
                if(itemName.getText().toString().trim().equals("")){
                    itemName.setError("Please fill the item name");
                    itemName.requestFocus();
                    return;
                }
                if(category == null){
                    Toast.makeText(getActivity(), "Please select category", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(valueQT.equals("")) {
                    Toast.makeText(getActivity(), "Please choose quantity" , Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rejects any quantity containing an ASCII letter. Other non-numeric input reaches
                // Float.parseFloat and is caught below.
                if(valueQT.matches(".*[a-zA-Z].*")) {
                    Toast.makeText(getActivity(), "Quantity can not in alphabetic." , Toast.LENGTH_SHORT).show();
                    return;
                }

                if(valueDExp.equals("")) {
                    Toast.makeText(getActivity(), "Please choose expiry days" , Toast.LENGTH_SHORT).show();
                    return;
                }

                try{

                    String foodItemName = ((EditText)rootview.findViewById(R.id.editText)).getText().toString();

                    // Names are read from the tag views rather than the Category objects. Without
                    // a subcategory argument, the subcategory text is whatever the layout holds,
                    // since only its visibility changed.
                    String categoryName = ((TextView)rootview.findViewById(R.id.category_tag)
                            .findViewById(R.id.tag_text)).getText().toString();
                    String subcategoryName = ((TextView)rootview.findViewById(R.id.subcategory_tag)
                            .findViewById(R.id.tag_text)).getText().toString();

                     // A lone dot from the pad would not parse, so it becomes "0.00", stored as
                     // quantity 0.0.
                     if(valueQT.equals("."))
                    {
                        valueQT = "0.00";
                    }
                    float quantity = Float.parseFloat(valueQT);
                    // When the expiry is "na", extraDayLong keeps the millisecond time of a moment
                    // one hundred years from now.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.YEAR, 100);

                    Long extraDayLong = new Long(cal.getTimeInMillis());
                    if (!valueDExp.equals("na")) {
                        // Takes the leading digit of the label: "4 days" gives 4 × 86,400,000 =
                        // 345,600,000 ms, and "2 wks" gives 2 × 604,800,000 = 1,209,600,000 ms.
                        // The L suffix makes the product long.
                        int  val=Integer.parseInt(String.valueOf(valueDExp.charAt(0)));

                        if (valueDExp.equals("4 days")) {
                            extraDayLong = (val) * 86400000L;

                        } else {
                            extraDayLong = (val) * 604800000L;

                        }


                    }
                    long currentLong = System.currentTimeMillis();
                    // expectedLife is now plus extraDayLong. For example, 1,000,000,000,000 plus
                    // 345,600,000 gives 1,000,345,600,000 for four days.
                    long expectedLife = currentLong + extraDayLong;

                    // getCurrentUser is expected to be non-null here; any exception in this block,
                    // including a parse failure, falls through to the generic toast.
                    FoodItemPantry foodItemPantry =
                            new FoodItemPantry("false", categoryName, Double.valueOf(extraDayLong),"will be filled",  Double.valueOf(currentLong) , foodItemName, FirebaseAuth.getInstance().getCurrentUser().getUid(), quantity, subcategoryName,  valueContainer, valueMeasure,   Double.valueOf(expectedLife),0);

                    DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();
                    DatabaseReference pantryItemsRef = databaseRef.child("food_items").child("pantry_items");

                    // push() creates a new time-ordered child key, so each submit adds a new item
                    // and never overwrites an earlier one.
                    String uniquePushKey = pantryItemsRef.push().getKey();
                    pantryItemsRef.child(uniquePushKey).setValue(foodItemPantry);
                    // The key is also written inside the item as its id. The write comes after the
                    // object, so it is set after the object write.
                    pantryItemsRef.child(uniquePushKey).child("id").setValue(uniquePushKey);

                    if(pantry_id != null) {
                        pantryItemsRef.child(uniquePushKey).child("sharedPantryId").setValue(pantry_id);
                    }

                    Toast.makeText(getContext(), "Item added to pantry!", Toast.LENGTH_SHORT).show();


                    // RCActivity is started with type "pantry" before the remaining writes, and
                    // this fragment's activity finishes below.
                    Intent intent = new Intent(getActivity(), RCActivity.class);
                    intent.putExtra("type","pantry");
                    startActivity(intent);

                    String userID = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    // Adds a header entry under the user, keyed by the same push key and holding
                    // the subcategory name.
                    databaseRef.child("food_item_headers").child("pantry_item_headers").child(userID).child(uniquePushKey).setValue(foodItemPantry.getSubcategory());


                    // go back to the items screen since there is data loaded correctly and can be viewed
                    if(getFragmentManager() != null) {
                        // Clears every key in "Reg", not only the draft keys, so the next form
                        // opens empty.
                        sharedpreferences.edit().clear().apply();
                        AppsFlyerLib.getInstance().logEvent(getActivity(),
                                "Pantry_plus_done", null);

                        // Removes every "pantry_add" entry from the shared event list in
                        // RCActivity. Once the list is empty, timestampTwelve is reset to 0 for
                        // the user.
                        if (RCActivity.eventList.contains("pantry_add"))
                            RCActivity.eventList.removeAll(Collections.singleton("pantry_add"));

                        if (RCActivity.eventList.isEmpty())
                            FirebaseDatabase.getInstance().getReference("user_info").child(userID).child("timestampTwelve").setValue(0);
                        getActivity().finish();
                    }
                }
                catch(Exception e) {
                    // Reached when parsing, user lookup or any database call throws; the item may
                    // already be partly written at that point.
                    Toast.makeText(getActivity(), "Make sure all fields are filled out!", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }


    /**
     * Resets every number-pad button except the one whose label equals selStr to the plain circle
     * with black text. An empty selStr resets all of them.
     */
    public void defaultView(String selStr){
        if(!selStr.equals("0")) {

            tvZero.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvZero.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("1")) {

            tvOne.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvOne.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("2")) {

            tvTwo.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvTwo.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("3")) {

            tvThree.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvThree.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("4")) {

            tvFour.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvFour.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("5")) {

            tvFive.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvFive.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("6")) {

            tvSix.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvSix.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("7")) {

            tvSeven.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvSeven.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("8")) {

            tvEight.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvEight.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("9")) {

            tvNine.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvNine.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals(".")) {

            tvDot.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvDot.setTextColor(getResources().getColor(R.color.black));
        }

    }
    /**
     * Resets every expiry button except the one matching selStr. It compares the same labels that
     * onClick stores, so one expiry choice stays highlighted.
     */
    public void defaultViewQuantity(String selStr){

        if(!selStr.equals("4 days")) {

            tv4Days.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tv4Days.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("1 wk")) {

            tvOneWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvOneWeek.setTextColor(getResources().getColor(R.color.black));
        }

        if(!selStr.equals("2 wks")) {

            tvTwoWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvTwoWeek.setTextColor(getResources().getColor(R.color.black));
        }

        if(!selStr.equals("3 wks")) {

            tvThreeWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvThreeWeek.setTextColor(getResources().getColor(R.color.black));
        }

        if(!selStr.equals("4 wks")) {

            tvFourWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvFourWeek.setTextColor(getResources().getColor(R.color.black));
        }

        if(!selStr.equals("na")) {

            tvNA.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvNA.setTextColor(getResources().getColor(R.color.black));
        }

    }
    /**
     * Highlights only the pad button matching a single character (or "units"). Called per
     * character when a saved quantity is restored, so several buttons can end up highlighted.
     */
    public void selectedQuantity(String selStr){
        if(selStr.equals("0")) {

            tvZero.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvZero.setTextColor(getResources().getColor(R.color.white));
        }
        if(selStr.equals("1")) {

            tvOne.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvOne.setTextColor(getResources().getColor(R.color.white));
        }
        if(selStr.equals("2")) {

            tvTwo.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvTwo.setTextColor(getResources().getColor(R.color.white));
        }
        if(selStr.equals("3")) {

            tvThree.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvThree.setTextColor(getResources().getColor(R.color.white));
        }
        if(selStr.equals("4")) {

            tvFour.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvFour.setTextColor(getResources().getColor(R.color.white));
        }
        if(selStr.equals("5")) {

            tvFive.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvFive.setTextColor(getResources().getColor(R.color.white));
        }
        if(selStr.equals("6")) {

            tvSix.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvSix.setTextColor(getResources().getColor(R.color.white));
        }
        if(selStr.equals("7")) {

            tvSeven.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvSeven.setTextColor(getResources().getColor(R.color.white));
        }
        if(selStr.equals("8")) {

            tvEight.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvEight.setTextColor(getResources().getColor(R.color.white));
        }
        if(selStr.equals("9")) {

            tvNine.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvNine.setTextColor(getResources().getColor(R.color.white));
        }
        if(selStr.equals(".")) {

            tvDot.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvDot.setTextColor(getResources().getColor(R.color.white));
        }

        if(selStr.equals("units")) {

            tvUnits.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvUnits.setTextColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * Highlights the expiry button whose label equals the restored value; an empty or unknown
     * value highlights nothing.
     */
    public void selectedExpD(String selStr){

            if(selStr.equals("4 days")) {

                tv4Days.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tv4Days.setTextColor(getResources().getColor(R.color.white));
            }
            if(selStr.equals("1 wk")) {

                tvOneWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvOneWeek.setTextColor(getResources().getColor(R.color.white));
            }

            if(selStr.equals("2 wks")) {

                tvTwoWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvTwoWeek.setTextColor(getResources().getColor(R.color.white));
            }

            if(selStr.equals("3 wks")) {

                tvThreeWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvThreeWeek.setTextColor(getResources().getColor(R.color.white));
            }

            if(selStr.equals("4 wks")) {

                tvFourWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvFourWeek.setTextColor(getResources().getColor(R.color.white));
            }

            if(selStr.equals("na")) {

                tvNA.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvNA.setTextColor(getResources().getColor(R.color.white));
            }



    }

    /**
     * Builds a new units dialog on each call and rebinds the unit TextView fields to its views, so
     * the fields always point at the latest dialog. Picks update valueContainer and valueMeasure
     * straight away; the submit button only refreshes the form chips.
     */
    public void showDialog() {

        dialog = new Dialog(getActivity());
        // on below line we are setting dialog box window
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(true);

        // on below line we are setting
        // content view to our custom layout.
        dialog.setContentView(R.layout.dialog_units);

        // on below line we are setting background
        // for our custom dialog box.
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.bg_rounded_white_dialog));
        // on below line we are initializing the cancel button, the submit button and the unit options.
        ImageView cancelIcon = dialog.findViewById(R.id.iv_cancel);
        // Cancel dismisses without refreshing the chips, but any unit tapped before it has already
        // changed the draft values.
        Button btn = dialog.findViewById(R.id.submit_units);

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

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Refreshes the container and measure chips from the current draft values after closing
        // the dialog.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(!valueContainer.equals(""))
                {
                    tvContainerD.setVisibility(View.VISIBLE);
                    tvContainerD.setText(valueContainer);

                }
                else {
                    tvContainerD.setVisibility(View.GONE);

                }
                if(!valueMeasure.equals(""))
                {
                    tvMeasureD.setVisibility(View.VISIBLE);
                    tvMeasureD.setText(valueMeasure);

                }
                else {
                    tvMeasureD.setVisibility(View.GONE);

                }

            }
        });
        dialog.show();
    }

    /**
     * Resets every container option except the one matching selStr. It needs the views bound by
     * showDialog, so it only runs from dialog clicks.
     */
    public void defaultViewContainer(String selStr){
        if(!selStr.equals("Jar(s)")) {

            tvJar.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvJar.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("Can(s)")) {

            tvCan.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvCan.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("Bag(s)")) {

            tvBag.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvBag.setTextColor(getResources().getColor(R.color.black));
        }

        if(!selStr.equals("Bottle(s)")) {

            tvBottle.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvBottle.setTextColor(getResources().getColor(R.color.black));
        }

        if(!selStr.equals("Pack(s)")) {

            tvPack.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvPack.setTextColor(getResources().getColor(R.color.black));
        }

        if(!selStr.equals("Carton(s)")) {

            tvCarton.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvCarton.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("Box(es)")) {

            tvBox.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvBox.setTextColor(getResources().getColor(R.color.black));
        }

    }
    /**
     * Resets every measure option except the one matching selStr. The grams check uses "Grams(s)",
     * the same string onClick stores, so the selected option is kept.
     */
    public void defaultViewMeasure(String selStr){
        if(!selStr.equals("Ounce(s)")) {

            tvOunce.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvOunce.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("Pint(s)")) {

            tvPint.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvPint.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("Quart(s)")) {

            tvQuart.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvQuart.setTextColor(getResources().getColor(R.color.black));
        }

        if(!selStr.equals("Grams(s)")) {

            tvGrams.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvGrams.setTextColor(getResources().getColor(R.color.black));
        }

        if(!selStr.equals("Pound(s)")) {

            tvPound.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvPound.setTextColor(getResources().getColor(R.color.black));
        }

        if(!selStr.equals("Gallon(s)")) {

            tvGallon.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvGallon.setTextColor(getResources().getColor(R.color.black));
        }
        if(!selStr.equals("Liter(s)")) {

            tvLiter.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvLiter.setTextColor(getResources().getColor(R.color.black));
        }

    }

    /**
     * Called when a suggestion is picked so the keyboard closes before the list is hidden.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.
        View view = requireActivity().getCurrentFocus();

        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null)
            view = new View(getActivity());

        // A flags value of 0 requests hiding without the HIDE_NOT_ALWAYS condition used by the
        // background tap handler.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
