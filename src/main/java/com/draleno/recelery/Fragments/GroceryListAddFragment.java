/*
 * Builds a form for adding one grocery item: a name with keyword suggestions, a quantity typed on
 * a digit keypad, a shelf-life choice, an optional container and measure picked in a dialog, and a
 * category passed in as fragment arguments. The draft lives in the string fields valueQT,
 * valueDExp, valueContainer and valueMeasure. Before the form is swapped for
 * SelectCategoryFragment, that draft is saved to the "Reg" SharedPreferences, and onCreateView
 * reads it back when the form is shown again with the chosen category. On submit the input is
 * checked in a fixed order, converted to numbers and written to Firebase Realtime Database, and
 * then RCActivity is started.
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
import java.util.List;

/**
 * Implements View.OnClickListener so that one onClick method handles the keypad, the shelf-life
 * buttons, the category buttons, the tag edit buttons and every option in the units dialog,
 * choosing the action by view id.
 */
public class GroceryListAddFragment extends Fragment implements View.OnClickListener {

    /**
     * itemName holds the item title that submit requires. etAmount shows the quantity string, and
     * its TextWatcher copies that string into valueQT.
     */
    private EditText itemName, etAmount;
    /**
     * Bound to quantity_text. Only the quant_add case reads it, and that case parses it as an
     * integer.
     */
    private EditText expirationTime;
    private DatabaseReference databaseRef;
    /**
     * Read and written only by the quantity_sub and quantity_add cases. Both parse its text as an
     * integer, so any non-integer text makes Integer.parseInt throw.
     */
    private EditText quantityAmt;
    /**
     * Snapshot of the item name, taken when the user leaves for category selection and written to
     * preferences under "itemName".
     */
    public String editValue;
    /**
     * Quantity typed so far, as text, for example "1.5". Keypad keys append to it and the etAmount
     * watcher replaces it with whatever the field holds. An empty string means no quantity, and
     * submit rejects that.
     */
    String valueQT = "";
    /**
     * Text of the chosen shelf-life button, such as "4 days" or "2 wks", or the literal "na".
     * Submit parses its first character as the number of days or weeks, so every label other than
     * "na" must start with a single digit.
     */
    String valueDExp = "";
    /**
     * Label of the chosen container, such as "Jar(s)", or "" when none is chosen. It is stored in
     * the item as is and shown in tvContainerD.
     */
    String valueContainer = "";
    /**
     * Label of the chosen measure, such as "Pound(s)", or "" when none is chosen. It is stored in
     * the item as is and shown in tvMeasureD.
     */
    String valueMeasure = "";
    /**
     * Root container of the form. Tapping it hides the soft keyboard.
     */
    public LinearLayout layout;
    /**
     * Keypad keys, shelf-life buttons and the two labels that show the chosen container and
     * measure. onClick and the highlight helpers change their background and text colour to mark
     * which key is selected.
     */
    public TextView tvZero, tvOne, tvTwo, tvThree, tvFour, tvFive, tvSix, tvSeven, tvEight, tvNine, tvDot,
            tvUnits, tv4Days, tvOneWeek, tvTwoWeek, tvThreeWeek, tvFourWeek, tvNA, tvContainerD, tvMeasureD;

    /**
     * Starts the validation and database write in the submit case of onClick.
     */
    public Button submit;
    /**
     * Shown while suggestions may be on screen. Tapping it hides both itself and the suggestion
     * list.
     */
    ImageView ivTick;
    /**
     * Suggestion list under the name field. aautocompleteAdapter feeds it from searchItems.
     */
    ListView autocompleteListView;
    ArrayAdapter<String> aautocompleteAdapter;

    /**
     * Backing list handed to aautocompleteAdapter. It is cleared and refilled in place so that
     * notifyDataSetChanged shows the new contents. Assigning a new list here would leave the
     * adapter showing the old one.
     */
    ArrayList<String> searchItems = new ArrayList<>();

    /**
     * The "Reg" preferences file keeps the draft while this fragment is replaced. The editor is
     * created once in onCreateView and reused by both cases that navigate to category selection.
     */
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    /**
     * The units dialog currently open. showDialog creates a new one on every call, and the cancel
     * and submit listeners dismiss it through this field.
     */
    private Dialog dialog;

    /**
     * Options in the units dialog. They are bound only inside showDialog, so they stay null until
     * the dialog has been shown once. defaultViewContainer, defaultViewMeasure and the unit cases
     * of onClick depend on that.
     */
    public TextView tvBag, tvBottle, tvBox, tvCan, tvGallon, tvJar, tvLiter, tvMeasure, tvOunce, tvPack, tvPint, tvPound, tvGrams, tvQuart, tvCarton, tvContainer;
    /**
     * Set from the "category" argument. Submit requires it to be non-null but reads the category
     * name from the tag view, not from this object.
     */
    public Category category;

    /**
     * Public no-argument constructor, which Android needs to recreate fragments. All input arrives
     * through setArguments.
     */
    public GroceryListAddFragment() {}

    /**
     * Taken from the "pantry_id" argument and passed on unchanged to SelectCategoryFragment in
     * both navigation cases.
     */
    private String pantry_id;
    /**
     * Kept so that the submit case can look up the name and tag views after onCreateView has
     * returned.
     */
    private View rootview;

    /**
     * Returns a fragment with no arguments. Callers that need pantry_id, a title or a category
     * must call setArguments on the result.
     */
    public static GroceryListAddFragment newInstance() {
        return new GroceryListAddFragment();
    }

    /**
     * Nothing is set up here. All view and state setup is done in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The order of steps matters here. Saved preferences are applied first, then the arguments, so
     * a passed "addToListItem_title" overrides a restored name. The name TextWatcher is registered
     * only after both setText calls, so neither of them runs it while the suggestion list and
     * adapter are still null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootview  = inflater.inflate(R.layout.fragment_my_pantry_add, container, false);

        Button select_cat_btn = rootview.findViewById(R.id.select_cat_btn);
        select_cat_btn.setOnClickListener(this);

        itemName = rootview.findViewById(R.id.editText);
        expirationTime = rootview.findViewById(R.id.quantity_text);
        submit = rootview.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        quantityAmt = rootview.findViewById(R.id.quantity_amount);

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

        // Every keypad and shelf-life button sends its click to this fragment's onClick, which
        // picks the action by view id.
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

        // Keeps valueQT equal to the field text, so typing by hand and pressing keypad keys build
        // the same value. A keypad press calls setText, which also runs this watcher and stores
        // the same string again.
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


        layout=rootview.findViewById(R.id.layout);

        // Hides the soft keyboard when the background is tapped. The token comes from the focused
        // view, and when no view has focus the call is skipped.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                //Hide the keyboard here
                //Find the currently focused view, so we can grab the correct window token from it.
                View view = getActivity().getCurrentFocus();
                if (view != null) { imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); }
            }
        });



        // Reads back the draft saved before navigating to category selection. The keys match the
        // ones onClick writes, and a missing key returns the default "".
        sharedpreferences = getActivity().getSharedPreferences("Reg", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        String inputItemName = sharedpreferences.getString("itemName","");
        if (inputItemName != null) {
            itemName.setText(inputItemName);
            itemName.clearFocus();
        }

        // Lights up the keypad key for each character of the saved quantity, so "2.5" highlights
        // the two, dot and five keys. A saved "" highlights nothing.
        valueQT = sharedpreferences.getString("quantity","");
        if (valueQT != null) {
            for (int i = 0; i < valueQT.length(); i++) {
                selectedQuantity(String.valueOf(valueQT.charAt(i)));
            }
        }
        // Setting the selection to the text length puts the cursor at the end, so new input is
        // appended.
        etAmount.setText(valueQT);
        etAmount.requestFocus();
        etAmount.setSelection(etAmount.getText().length());

        // Highlights the shelf-life button whose text equals the saved value. An empty value
        // matches no button.
        valueDExp = sharedpreferences.getString("expectedLifeMS","");
        if (valueDExp != null) {
            selectedExpD(valueDExp);
        }

        valueContainer = sharedpreferences.getString("containerD","");
        if (valueContainer!= null) {
            tvContainerD.setVisibility(View.VISIBLE);
            tvContainerD.setText(valueContainer);
        }

        valueMeasure = sharedpreferences.getString("measureD","");
        if (valueMeasure!= null) {
            tvMeasureD.setVisibility(View.VISIBLE);
            tvMeasureD.setText(valueMeasure);
        }



        // Optional arguments are "pantry_id", "addToListItem_title" and the Serializable
        // "category" and "subcategory". Each one is read only when present, so a fragment created
        // without arguments keeps its defaults.
        Bundle bundle = this.getArguments();
        if(bundle != null && bundle.getString("pantry_id") != null) {
            pantry_id = bundle.getString("pantry_id");
        }
        if(bundle != null && bundle.getString("addToListItem_title") != null) {
            itemName.setText(bundle.getString("addToListItem_title"));
            itemName.clearFocus();

        }
        // When a category is passed in, the select button is hidden and the tag cards take its
        // place. Each tag's colours come from resource ids returned by an InfoTag built with the
        // category name and a "Category" or "Subcategory" label.
        if(bundle != null && bundle.getSerializable("category") != null) {

            select_cat_btn.setVisibility(View.INVISIBLE);
            ConstraintLayout category_viewer = rootview.findViewById(R.id.category_viewer);
            category_viewer.setVisibility(View.VISIBLE);
            category = (Category) bundle.getSerializable("category");
            Category subcategory = (Category) bundle.getSerializable("subcategory");
            CardView category_tag = rootview.findViewById(R.id.category_tag);
            CardView subcategory_tag = rootview.findViewById(R.id.subcategory_tag);
            if(category != null) {
                InfoTag categoryTag = new InfoTag(category.getName(), true, "Category");
                category_tag.setVisibility(View.VISIBLE);
                TextView tag_text = category_tag.findViewById(R.id.tag_text);
                tag_text.setText(category.getName());
                category_tag.setCardBackgroundColor(getContext().getResources().getColor(categoryTag.getBackgroundColor()));
                tag_text.setTextColor(getContext().getResources().getColor(categoryTag.getTextColor()));
                // The edit button on a tag goes to the is_editable_button case, which saves the
                // draft and opens category selection again.
                category_tag.findViewById(R.id.is_editable_button).setOnClickListener(this);
            } else {
                // A missing subcategory only hides its card. Submit still reads that card's tag
                // text, whatever it holds.
                category_tag.setVisibility(View.INVISIBLE);
            }
            if(subcategory != null) {
                InfoTag subcategorySubTag = new InfoTag(subcategory.getName(), true, "Subcategory");
                subcategory_tag.setVisibility(View.VISIBLE);
                TextView tag_text = subcategory_tag.findViewById(R.id.tag_text);
                tag_text.setText(subcategory.getName());

                subcategory_tag.setCardBackgroundColor(getContext().getResources().getColor(subcategorySubTag.getBackgroundColor()));
                tag_text.setTextColor(getContext().getResources().getColor(subcategorySubTag.getTextColor()));
                subcategory_tag.findViewById(R.id.is_editable_button).setOnClickListener(this);
            } else {
                subcategory_tag.setVisibility(View.INVISIBLE);
            }
        }

        // Sets the final state of the unit labels: each one is shown only when its value is
        // non-empty. This replaces the unconditional VISIBLE set during the preference restore
        // above.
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
        // Closing the suggestions leaves searchItems unchanged. The next edit to the name rebuilds
        // it.
        ivTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivTick.setVisibility(View.GONE);
                autocompleteListView.setVisibility(View.GONE);
            }
        });

        // Each edit asks KeywordInterceptMatcher for suggestions matching the whole current name
        // text and puts their names in searchItems.
        itemName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Clearing the list and notifying the adapter first stops old suggestions from
                // showing if the match returns nothing.
                searchItems.clear();
                aautocompleteAdapter.notifyDataSetChanged();
                List<Suggestion> suggestions = KeywordInterceptMatcher.Companion.match(itemName.getText().toString());
                for (Suggestion suggestion : suggestions) {
                    searchItems.add(suggestion.getName());
                }

                // The list is shown only when there is at least one suggestion. The block below
                // can still hide it.
                if (!searchItems.isEmpty()) {
                    ivTick.setVisibility(View.VISIBLE);
                    autocompleteListView.setVisibility(View.VISIBLE);
                    aautocompleteAdapter.notifyDataSetChanged();
                } else {
                    autocompleteListView.setVisibility(View.GONE);
                }

                // count is the number of characters this edit inserted, so 0 means a deletion such
                // as a backspace. A deletion hides the tick and the list and detaches the adapter
                // even when matches were found. The next insertion attaches the adapter again.
                if (count == 0) {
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
            public void afterTextChanged(Editable editable) { }
        });

        autocompleteListView = rootview.findViewById(R.id.autocompleteListView);

        // getView forces black text on each row (#ff000000 is opaque black) instead of using the
        // theme colour of simple_list_item_1.
        aautocompleteAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, searchItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(Color.parseColor(("#ff000000")));
                return textView;
            }
        };
        autocompleteListView.setAdapter(aautocompleteAdapter);
        // Selecting a suggestion puts it in the name field. That setText runs the watcher, which
        // can show the tick and the list again, so the lines that hide them must come after it.
        autocompleteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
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
        // Chooses the action by clicked view id. Ids with no case here do nothing.
        switch (view.getId()){
            // commit writes the draft synchronously, before the replace below removes this view.
            // onCreateView restores it when the form is shown again.
            case R.id.select_cat_btn:
                editValue = itemName.getText().toString();
                editor.putString("itemName", editValue);
                editor.putString("quantity", valueQT);
                editor.putString("expectedLifeMS", valueDExp);
                editor.putString("containerD", valueContainer);
                editor.putString("measureD", valueMeasure);

                editor.commit();

                // The bundle for SelectCategoryFragment carries "key" set to "grocery" and the
                // current pantry_id.
                Bundle bundle = new Bundle();
                bundle.putSerializable("key", "grocery");
                bundle.putString("pantry_id", pantry_id);

                // Logs the AppsFlyer event "Grocery_plus_category" before navigating.
                AppsFlyerLib.getInstance().logEvent(getActivity(), "Grocery_plus_category", null);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment fr = new SelectCategoryFragment();
                fr.setArguments(bundle);

                // Replaces whatever is in frame_layout. This fragment's view is destroyed, and
                // only the draft in preferences survives.
                ft.replace(R.id.frame_layout, fr);
                ft.commit();
                break;

            // Decreases quantityAmt by one and never goes below zero: "0" gives -1, so "0" is
            // shown, and "3" gives "2".
            case R.id.quantity_sub:
                int sub = Integer.parseInt(quantityAmt.getText().toString()) - 1;
                if(sub < 0)
                    quantityAmt.setText(""+0);
                else
                    quantityAmt.setText(""+sub);
                break;

            // Increases quantityAmt by one, for example "3" becomes "4". Integer.parseInt throws
            // on empty text.
            case R.id.quantity_add:
                int add = Integer.parseInt(quantityAmt.getText().toString()) + 1;
                quantityAmt.setText(""+add);
                break;

            // Increases the integer in expirationTime by one in the same way.
            case R.id.quant_add:
                int quant = Integer.parseInt(expirationTime.getText().toString()) + 1;
                expirationTime.setText(""+quant);
                break;

            // Digit keys highlight themselves and append their text to valueQT: "1" followed by
            // the two key gives "12". Other keys keep their highlight, because defaultView is not
            // called here.
            case R.id.tv_zero:
                tvZero.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvZero.setTextColor(getResources().getColor(R.color.white));

                valueQT = valueQT + tvZero.getText().toString();
                // setText runs the etAmount watcher, which stores the same string back into
                // valueQT. The cursor is then moved to the end.
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_one:
                tvOne.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvOne.setTextColor(getResources().getColor(R.color.white));

                valueQT = valueQT + tvOne.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_two:
                tvTwo.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvTwo.setTextColor(getResources().getColor(R.color.white));

                valueQT = valueQT + tvTwo.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_three:
                tvThree.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvThree.setTextColor(getResources().getColor(R.color.white));

                valueQT = valueQT + tvThree.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_four:
                tvFour.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvFour.setTextColor(getResources().getColor(R.color.white));

                valueQT = valueQT + tvFour.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_five:
                tvFive.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvFive.setTextColor(getResources().getColor(R.color.white));

                valueQT = valueQT + tvFive.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_six:
                tvSix.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvSix.setTextColor(getResources().getColor(R.color.white));

                valueQT = valueQT + tvSix.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_seven:
                tvSeven.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvSeven.setTextColor(getResources().getColor(R.color.white));

                valueQT = valueQT + tvSeven.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_eight:
                tvEight.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvEight.setTextColor(getResources().getColor(R.color.white));

                valueQT = valueQT + tvEight.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_nine:
                tvNine.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvNine.setTextColor(getResources().getColor(R.color.white));

                valueQT = valueQT + tvNine.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_dot:
                tvDot.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvDot.setTextColor(getResources().getColor(R.color.white));

                // A dot is appended only when valueQT has none, so "1.5" stays "1.5". A lone "."
                // is allowed, and submit turns it into "0.00".
                if (!valueQT.contains("."))
                    valueQT = valueQT + tvDot.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;

            // Only one shelf-life button stays highlighted: the tapped one turns green, then
            // defaultViewQuantity resets every button whose label differs from valueDExp.
            case R.id.tv_4days:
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

                // Stores the literal "na", not the button text, because submit,
                // defaultViewQuantity and selectedExpD all compare against "na".
                valueDExp = "na";
                defaultViewQuantity(valueDExp);
                break;

            // Opens the units dialog, which binds the container and measure option views that the
            // cases below use.
            case R.id.tv_units:
                showDialog();
                break;

            // Container options store a fixed label. defaultViewContainer compares against the
            // same literals to leave the chosen option green, so the two sets of strings must stay
            // identical.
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

            case R.id.tv_jar:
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


            // Measure options work like the containers, with defaultViewMeasure comparing against
            // the same label literals.
            case R.id.tv_ounce:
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

            // Checks run in order: non-blank name, category set, quantity present, quantity free
            // of letters, shelf life chosen. Only the first failure is reported, and nothing is
            // written.
            case R.id.submit:
                if (itemName.getText().toString().trim().equals("")){
                    itemName.setError("Please Fill the item name");
                    itemName.requestFocus();
                }
                else if (category == null){
                    Toast.makeText(getActivity(), "Please select category", Toast.LENGTH_SHORT).show();
                }
                else if (valueQT.equals("")){
                    Toast.makeText(getActivity(), "Please choose quantity", Toast.LENGTH_SHORT).show();
                }
                else if (valueQT.matches(".*[a-zA-Z].*")){
                    Toast.makeText(getActivity(), "Quantity can not in alphabetic.",Toast.LENGTH_SHORT).show();
                }
                else if (valueDExp.equals("")){
                    Toast.makeText(getActivity(), "Please choose expiry days",Toast.LENGTH_SHORT).show();
                }
                else {
                    try {
                        // This local itemName hides the field of the same name, but it is found by
                        // the same view id.
                        EditText itemName = rootview.findViewById(R.id.editText);
                        String title = itemName.getText().toString();

                        CardView categoryTagView = rootview.findViewById(R.id.category_tag);
                        TextView categoryText = categoryTagView.findViewById(R.id.tag_text);
                        // The category name stored in the item comes from the tag's text view, not
                        // from the category field, which this local String hides inside the block.
                        String category = categoryText.getText().toString();

                        CardView subcategoryTagView = rootview.findViewById(R.id.subcategory_tag);
                        TextView subcategoryText = subcategoryTagView.findViewById(R.id.tag_text);
                        String subcategory = subcategoryText.getText().toString();

                        float quantity_body;

                        // Float.parseFloat(".") throws, so a lone dot becomes "0.00", which parses
                        // to 0.0.
                        if (valueQT.equals(".")){
                            valueQT = "0.00";
                        }
                        quantity_body = Float.parseFloat(valueQT);

                        // For "na" the value is the calendar time a hundred years from now, in
                        // epoch milliseconds. Any other label becomes a length of time: "4 days"
                        // gives 4 × 86,400,000 = 345,600,000 ms, and "3 wks" gives 3 × 7 ×
                        // 86,400,000 = 1,814,400,000 ms. Only the first character is parsed.
                        Long expectedLifeMS = null;

                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.YEAR, 100);
                        expectedLifeMS = new Long(calendar.getTimeInMillis());
                        if (!valueDExp.equals("na")){
                            int numericValue = Integer.parseInt(String.valueOf(valueDExp.charAt(0)));
                            expectedLifeMS = valueDExp.equals("4 days") ? (86400000L * numericValue) : (86400000L * 7L * numericValue);
                        }

                        // getCurrentUser returns null when no one is signed in. The resulting
                        // exception is caught below and shown as the generic toast.
                        String user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();

                        long currentTimeMilli = System.currentTimeMillis();

                        // nextDate is the current time plus expectedLifeMS, in milliseconds.
                        Long nextDate = expectedLifeMS + currentTimeMilli;
                        // Arguments are positional and must follow the FoodItemPantry constructor.
                        // The millisecond values are passed as Double.
                        FoodItemPantry item = new FoodItemPantry(
                                "false",
                                category,
                                Double.valueOf(expectedLifeMS.longValue()),
                                "will be filled",
                                Double.valueOf(currentTimeMilli),
                                title,
                                user_id,
                                quantity_body,
                                subcategory,
                                valueContainer,
                                valueMeasure,
                                Double.valueOf(nextDate),
                                0
                        );

                        // push() creates a unique key on the device. The item is written under
                        // food_items/grocery_items/key, its "id" child is then set to the same
                        // key, and a header entry holding the subcategory goes under
                        // food_item_headers/grocery_item_headers/user/key. These are separate
                        // writes, and an exception later in this block does not undo them.
                        DatabaseReference pushKey = FirebaseDatabase.getInstance().getReference();
                        DatabaseReference pushKey2 = pushKey.child("food_items").child("grocery_items");

                        final String id_tag = pushKey2.push().getKey();
                        pushKey2.child(id_tag).setValue(item);
                        pushKey2.child(id_tag).child("id").setValue(id_tag);
                        pushKey.child("food_item_headers").child("grocery_item_headers").child(user_id).child(id_tag).setValue(item.getSubcategory());

                        // Clears every key in the "Reg" file, not only the draft keys, so the next
                        // form opens empty.
                        sharedpreferences.edit().clear().commit();

                        AppsFlyerLib.getInstance().logEvent(getActivity(), "Grocery_plus_done", null);


                        // Removes every "grocery_add" entry from the static RCActivity.eventList.
                        // Once the list is empty, user_info/user/timestampTwelve is set to 0.
                        if (RCActivity.eventList.contains("grocery_add")) {
                            RCActivity.eventList.removeAll(Collections.singleton("grocery_add"));
                        }

                        if (RCActivity.eventList.isEmpty()) {
                            DatabaseReference registrationRef = FirebaseDatabase.getInstance().getReference("user_info");
                            registrationRef.child(user_id).child("timestampTwelve").setValue(0);
                        }

                        // Opens RCActivity with "type" set to "grocery". This fragment does not
                        // finish the current activity.
                        Intent intent = new Intent(getActivity(), RCActivity.class);
                        intent.putExtra("type", "grocery");
                        startActivity(intent);
                    }
                    catch (Exception e) {
                        Toast.makeText(getActivity(), "Make sure all fields are filled out!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                break;

            // Same save-and-navigate steps as select_cat_btn, but without the analytics event.
            case R.id.is_editable_button:
                editValue = itemName.getText().toString();
                editor.putString("itemName", editValue);
                editor.putString("quantity", valueQT);
                editor.putString("expectedLifeMS", valueDExp);
                editor.putString("containerD", valueContainer);
                editor.putString("measureD", valueMeasure);

                editor.commit();

                bundle = new Bundle();
                bundle.putSerializable("key", "grocery");
                bundle.putString("pantry_id", pantry_id);

                FragmentTransaction ft1 = getFragmentManager().beginTransaction();
                Fragment fr1 = new SelectCategoryFragment();
                fr1.setArguments(bundle);

                ft1.replace(R.id.frame_layout, fr1);
                ft1.commit();
                break;
        }
    }

    /**
     * Resets every keypad key to the plain look except the one whose text equals value. For
     * example, "5" leaves the five key as it was.
     */
    public void defaultView(String value) {
        if (!value.equals("0"))
        {
            tvZero.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvZero.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("1"))
        {
            tvOne.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvOne.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("2"))
        {
            tvTwo.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvTwo.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("3"))
        {
            tvThree.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvThree.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("4"))
        {
            tvFour.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvFour.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("5"))
        {
            tvFive.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvFive.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("6"))
        {
            tvSix.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvSix.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("7"))
        {
            tvSeven.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvSeven.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("8"))
        {
            tvEight.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvEight.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("9"))
        {
            tvNine.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvNine.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("."))
        {
            tvDot.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvDot.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Resets every shelf-life button except the one whose label equals value. The labels must
     * match the button texts exactly, or no button keeps its highlight.
     */
    public void defaultViewQuantity(String value){
        if (!value.equals("4 days"))
        {
            tv4Days.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tv4Days.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("1 wk"))
        {
            tvOneWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvOneWeek.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("2 wks"))
        {
            tvTwoWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvTwoWeek.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("3 wks"))
        {
            tvThreeWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvThreeWeek.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("4 wks"))
        {
            tvFourWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvFourWeek.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("na"))
        {
            tvNA.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvNA.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Highlights the keypad key for a single character. Any other string, including "" or two
     * characters, changes nothing.
     */
    public void selectedQuantity(String value) {
        if (value.equals("0"))
        {
            tvZero.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvZero.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("1"))
        {
            tvOne.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvOne.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("2"))
        {
            tvTwo.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvTwo.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("3"))
        {
            tvThree.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvThree.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("4"))
        {
            tvFour.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvFour.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("5"))
        {
            tvFive.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvFive.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("6"))
        {
            tvSix.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvSix.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("7"))
        {
            tvSeven.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvSeven.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("8"))
        {
            tvEight.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvEight.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("9"))
        {
            tvNine.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvNine.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("."))
        {
            tvDot.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvDot.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Highlights the shelf-life button whose label equals value. An unknown value changes nothing.
     */
    public void selectedExpD(String value) {
        if (value.equals("4 days"))
        {
            tv4Days.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tv4Days.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("1 wk"))
        {
            tvOneWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvOneWeek.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("2 wks"))
        {
            tvTwoWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvTwoWeek.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("3 wks"))
        {
            tvThreeWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvThreeWeek.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("4 wks"))
        {
            tvFourWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvFourWeek.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("na"))
        {
            tvNA.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvNA.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Creates a new dialog on every call and rebinds the unit option fields to its views. Earlier
     * highlights are therefore not carried over, even though valueContainer and valueMeasure keep
     * the earlier choices.
     */
    public void showDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_units);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.bg_rounded_white_dialog));

        ImageView cancel = dialog.findViewById(R.id.iv_cancel);
        Button submit_unit = dialog.findViewById(R.id.submit_units);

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

        // Every option sends its click to this fragment's onClick, where the unit cases set the
        // value and update the highlights.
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

        // Cancel only closes the dialog. Any unit already chosen stays in its field, but the
        // labels on the form are not refreshed.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Closes the dialog, then shows each form label only when its value is non-empty, using
        // the same rule as onCreateView.
        submit_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        dialog.show();
    }

    /**
     * Needs the option views bound by showDialog, so it must run only after the dialog has been
     * shown. Every option whose label differs from value is reset to the plain look.
     */
    public void defaultViewContainer(String value){
        if (!value.equals("Jar(s)"))
        {
            tvJar.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvJar.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("Can(s)"))
        {
            tvCan.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvCan.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("Bag(s)"))
        {
            tvBag.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvBag.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("Bottle(s)"))
        {
            tvBottle.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvBottle.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("Pack(s)"))
        {
            tvPack.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvPack.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("Carton(s)"))
        {
            tvCarton.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvCarton.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("Box(es)"))
        {
            tvBox.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvBox.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Same rule as defaultViewContainer, applied to the measure options.
     */
    public void defaultViewMeasure(String value){
        if (!value.equals("Ounce(s)"))
        {
            tvOunce.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvOunce.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("Pint(s)"))
        {
            tvPint.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvPint.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("Quart(s)"))
        {
            tvQuart.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvQuart.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("Grams(s)"))
        {
            tvGrams.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvGrams.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("Pound(s)"))
        {
            tvPound.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvPound.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("Gallon(s)"))
        {
            tvGallon.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvGallon.setTextColor(getResources().getColor(R.color.black));
        }
        if (!value.equals("Liter(s)"))
        {
            tvLiter.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvLiter.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached. When no view
     * has focus, a new View is used as the source of the window token.
     */
    public void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = requireActivity().getCurrentFocus();
        if (v == null) {
            v = new View(getActivity());
        }
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
