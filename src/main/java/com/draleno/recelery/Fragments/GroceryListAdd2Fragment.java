/*
 * Collects a grocery item's name, a day count, an amount and a category, then saves the item under
 * food_items/grocery_items in Firebase. onCreateView binds the form, refills it from a draft kept
 * in the "Reg" preferences and, when arguments are present, shows the chosen category and
 * subcategory tags. Every route to the category picker writes the draft first, so onCreateView can
 * refill the form when it is next created. Submitting reads the values back from the views, pushes
 * the item plus a header entry keyed by ShareGroceryAdapter.selectedId, and then shows
 * GroceryListShowFragment.
 */
package com.draleno.recelery.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.draleno.recelery.Adapters.ShareGroceryAdapter;
import com.draleno.recelery.Models.Category;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.InfoTag;
import com.draleno.recelery.R;

/**
 * One onClick serves every button here; it tells them apart by view id.
 */
public class GroceryListAdd2Fragment extends Fragment implements View.OnClickListener {

    private View rootview;
    /**
     * Copies of the three text fields, taken on each category click; the same strings are written
     * to the draft.
     */
    public String editValue, quantity1, amount;
    /**
     * Draft store "Reg" with keys itemName, quantity and amount; each write goes through this one
     * editor, and commit() writes synchronously before the picker replaces this fragment.
     */
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    /**
     * quantityText and expirationTime are bound to the same quantity_text view, and quantityAmt
     * and quantityAmount to quantity_amount, so a write through either name lands in the same box.
     */
    private EditText itemName, quantityText, quantityAmt, quantityAmount, expirationTime;
    private DatabaseReference databaseRef;
    /**
     * Read from the arguments and handed on to the category picker; stays null when no argument
     * carries it.
     */
    private String pantry_id;
    /**
     * Nothing in this class assigns these, so the saved item receives them as empty strings.
     */
    String valueContainer="", valueMeasure="";

    public static GroceryListAdd2Fragment newInstance() {
        return new GroceryListAdd2Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_my_pantry_add_2, container, false);
        Button selectCat = rootview.findViewById(R.id.select_cat_btn);
        selectCat.setOnClickListener(this);

        itemName = rootview.findViewById(R.id.editText);
        quantityText = rootview.findViewById(R.id.quantity_text);
        quantityAmount = rootview.findViewById(R.id.quantity_amount);
        expirationTime = rootview.findViewById(R.id.quantity_text);

        // quant_add and expiration_sub step the day count in quantity_text; quantity_add and
        // quantity_sub below step the amount in quantity_amount.
        ImageButton expirationAdd = rootview.findViewById(R.id.quant_add);
        ImageButton expirationSub = rootview.findViewById(R.id.expiration_sub);
        expirationAdd.setOnClickListener(this);
        expirationSub.setOnClickListener(this);

        Button done = rootview.findViewById(R.id.submit_done);
        done.setOnClickListener(this);

        quantityAmt = rootview.findViewById(R.id.quantity_amount);
        ImageButton quantAdd = rootview.findViewById(R.id.quantity_add);
        ImageButton quantSub = rootview.findViewById(R.id.quantity_sub);
        quantAdd.setOnClickListener(this);
        quantSub.setOnClickListener(this);

        //shared preference - Retrieve the data
        sharedpreferences = getActivity().getSharedPreferences("Reg", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        // The defaults apply when no draft was saved: an empty name and "0" for both counters.
        String name = sharedpreferences.getString("itemName", "");
        if(name != null){
            itemName.setText(name);
        }
        // The stored "quantity" value fills quantity_text, which is the box submit_done parses as
        // the number of days until expiry.
        String quant = sharedpreferences.getString("quantity", "0");
        if(quant != null){
            quantityText.setText(quant);
        } else quantityText.setText("0");
        String quantAmount = sharedpreferences.getString("amount", "0");
        if(quantAmount != null) {
            quantityAmount.setText(quantAmount);
        } else quantityAmount.setText("0");

        //get the pantry_id
        Bundle idBundle = this.getArguments();
        if(idBundle!=null) {
            if(idBundle.getString("pantry_id") != null) {
                pantry_id = idBundle.getString("pantry_id");
            }
        }

        //check if category exists
        Bundle categoryBundle = this.getArguments();
        // Any arguments bundle, even one carrying only pantry_id, swaps the select button for the
        // category viewer; a missing category or subcategory entry only hides its tag card.
        if(categoryBundle != null) {
            selectCat.setVisibility(View.INVISIBLE);
            ConstraintLayout selectedCat = rootview.findViewById(R.id.category_viewer);
            selectedCat.setVisibility(View.VISIBLE);

            ImageButton editCate = rootview.findViewById(R.id.edit_category_btn);
            editCate.setOnClickListener(this);

            Category category = (Category) categoryBundle.getSerializable("category");
            Category subcategory = (Category) categoryBundle.getSerializable("subcategory");
            CardView categoryTag = rootview.findViewById(R.id.category_tag);
            CardView subcategoryTag = rootview.findViewById(R.id.subcategory_tag);
            if (category != null) {
                // The tag's background and text colour resource ids come from an InfoTag built
                // with the name and the "Category" label.
                InfoTag tagData = new InfoTag(category.getName(),true,"Category");

                categoryTag.setVisibility(View.VISIBLE);
                TextView tagTextVw = categoryTag.findViewById(R.id.tag_text);
                tagTextVw.setText(category.getName());

                categoryTag.setCardBackgroundColor(getContext().getResources().getColor(tagData.getBackgroundColor()));
                tagTextVw.setTextColor(getContext().getResources().getColor(tagData.getTextColor()));

                View editCategory = categoryTag.findViewById(R.id.is_editable_button);
                // The tag's edit button has the is_editable_button id, so tapping it reopens the
                // picker through that case.
                editCategory.setOnClickListener(this);
            }else{
                categoryTag.setVisibility(View.INVISIBLE);
            }

            if (subcategory != null) {
                InfoTag tagData2 = new InfoTag(subcategory.getName(),true,"Subcategory");

                subcategoryTag.setVisibility(View.VISIBLE);
                TextView tagTextVw2 = subcategoryTag.findViewById(R.id.tag_text);
                tagTextVw2.setText(subcategory.getName());

                subcategoryTag.setCardBackgroundColor(getContext().getResources().getColor(tagData2.getBackgroundColor()));
                tagTextVw2.setTextColor(getContext().getResources().getColor(tagData2.getTextColor()));

                View editCategory2 = subcategoryTag.findViewById(R.id.is_editable_button);
                editCategory2.setOnClickListener(this);
            } else {
                subcategoryTag.setVisibility(View.INVISIBLE);
            }

        }

        return rootview;
    }

    /**
     * The first case relies on fall-through when its check fails, so the case order matters.
     * An empty name on select_cat_btn continues into is_editable_button, which opens the picker
     * in either case.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.select_cat_btn: {
                editValue = itemName.getText().toString();
                quantity1 = quantityText.getText().toString();
                amount = quantityAmount.getText().toString();

                // If the item name is empty, this falls through to the next case
                if (!editValue.isEmpty()) {
                    // Set the bundle data to pass to the selectCategory fragment
                    editor.putString("itemName", editValue);
                    editor.putString("quantity", quantity1);
                    editor.putString("amount", amount);
                    editor.commit();
                    Bundle bundle = new Bundle();
                    // The picker receives "grocery" under "key" plus the pantry id.
                    bundle.putSerializable("key", "grocery");
                    bundle.putString("pantry_id", pantry_id);
                    // replace() removes this fragment from frame_layout, which is why the draft is
                    // committed just before.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment fragment = new SelectCategory2Fragment();
                    fragment.setArguments(bundle);
                    ft.replace(R.id.frame_layout, fragment);
                    ft.commit();
                    break;
                }
            }

            case R.id.edit_category_btn:
            case R.id.is_editable_button: {
                editValue = itemName.getText().toString();
                quantity1 = quantityText.getText().toString();
                amount = quantityAmount.getText().toString();

                // Set the bundle data to pass to the selectCategory fragment
                editor.putString("itemName", editValue);
                editor.putString("quantity", quantity1);
                editor.putString("amount", amount);
                editor.commit();
                Bundle bundle = new Bundle();
                bundle.putSerializable("key", "grocery");
                bundle.putString("pantry_id", pantry_id);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment fragment = new SelectCategory2Fragment();
                fragment.setArguments(bundle);
                ft.replace(R.id.frame_layout, fragment);
                ft.commit();
                break;
            }

            case R.id.submit_done: {
                //get the item name
                if(itemName.getText().toString().trim().equals("")){
                    itemName.setError("Please Fill the item name");
                    itemName.requestFocus();
                    return;
                }
                // Any parse failure or missing view inside this block lands in the catch. That
                // shows a toast and keeps the form open.
                try {
                    EditText itemNameBox = rootview.findViewById(R.id.editText);
                    String itemName = itemNameBox.getText().toString();
                    //get the category
                    CardView category = rootview.findViewById(R.id.category_tag);
                    TextView tagTextVw = category.findViewById(R.id.tag_text);
                    String categoryName = tagTextVw.getText().toString();

                    //get the subcategory
                    CardView subCategory = rootview.findViewById(R.id.subcategory_tag);
                    TextView tagTextVw2 = subCategory.findViewById(R.id.tag_text);
                    String categoryName2 = tagTextVw2.getText().toString();
                    //get the quantity amount
                    TextView quantAmtBox = rootview.findViewById(R.id.quantity_amount);
                    // Empty or non-numeric text makes parseInt throw NumberFormatException, which
                    // lands in the catch.
                    int quantityAmount = Integer.parseInt(quantAmtBox.getText().toString());
                    //get the item expiration
                    TextView expirationTimeBox = rootview.findViewById(R.id.quantity_text);
                    int itemExpiration = Integer.parseInt(expirationTimeBox.getText().toString());

                    //get the time in milliseconds
                    long currentTime = System.currentTimeMillis();
                    // 86400000 is the number of milliseconds in a day, and the long literal keeps
                    // the product in long range; for 3 days, 3 × 86400000 = 259200000 ms.
                    Long timeExpire = 86400000L * itemExpiration;

                    databaseRef = FirebaseDatabase.getInstance().getReference();
                    // The duration and both instants go in as doubles; the second-to-last argument
                    // is the absolute expiry instant, currentTime + timeExpire.
                    FoodItemPantry foodItem = new FoodItemPantry("false",categoryName, (double) timeExpire, "will be filled", (double) currentTime, itemName, ShareGroceryAdapter.selectedId, quantityAmount,"",valueContainer, valueMeasure, (double) (timeExpire + currentTime), 0);
                    DatabaseReference foodItemsRef = databaseRef.child("food_items").child("grocery_items");
                    //using a push to generate a unique key
                    String key = foodItemsRef.push().getKey();
                    //Put the food item in db
                    foodItemsRef.child(key).setValue(foodItem);
                    //Put the food id equal to key
                    foodItemsRef.child(key).child("id").setValue(key);

                    //Put the subcategory in the item headers
                    DatabaseReference foodItemsHeadersRef = databaseRef.child("food_item_headers").child("grocery_item_headers");
                    // Writes grocery_item_headers/<selectedId>/<key> with the subcategory name as
                    // the value; selectedId is a static field read at the moment of submitting.
                    foodItemsHeadersRef.child(ShareGroceryAdapter.selectedId).child(key).setValue(categoryName2);
                }catch(Exception e){
                    Toast.makeText(getActivity(), "Make sure all fields are filled out!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Runs only once the save succeeded.
                Fragment fragment= new GroceryListShowFragment();
                // setValue returns before the server confirms, so reaching this point means only
                // that no exception was thrown while issuing the writes.
                FragmentTransaction ft= ((AppCompatActivity)getActivity()).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_layout,fragment);
                ft.commit();

            }
            break;

            case R.id.quantity_add: {
                TextView quantAmtBox = rootview.findViewById(R.id.quantity_amount);
                // An empty field counts as 0; there is no upper bound.
                int quantAmt =  (quantAmtBox.length() == 0 ? 0 : Integer.parseInt(quantAmtBox.getText().toString())) + 1;
                // An empty box gives 1 and "4" gives 5.
                quantityAmt.setText(""+ quantAmt
                );
            }
            break;

            case R.id.quant_add: {
                TextView expirationTimeBox = rootview.findViewById(R.id.quantity_text);
                // Same stepping for the day count: an empty box gives 1 and "2" gives 3.
                int exptime =  (expirationTimeBox.length() == 0 ? 0 : Integer.parseInt(expirationTimeBox.getText().toString())) + 1;
                expirationTime.setText(""+ exptime
                );
            }
            break;

            case R.id.quantity_sub: {
                TextView quantAmtBox = rootview.findViewById(R.id.quantity_amount);
                int quantAmt =  (quantAmtBox.length() == 0 ? 0 : Integer.parseInt(quantAmtBox.getText().toString())) - 1;
                // The amount is clamped at zero: "0" or an empty box computes -1 and shows "0",
                // while "3" shows "2".
                if(quantAmt < 0) {
                    quantityAmt.setText("0"
                    );
                }
                else {
                    quantityAmt.setText(""+ quantAmt
                    );
                }
            }
            break;

            case R.id.expiration_sub: {

                TextView quantAmtBox = rootview.findViewById(R.id.quantity_text);
                // The day count is clamped the same way: "0" or an empty box stays at "0".
                int exptime =  (quantAmtBox.length() == 0 ? 0 : Integer.parseInt(quantAmtBox.getText().toString())) - 1;
                if(exptime < 0) {
                    expirationTime.setText("0");
                }
                else {
                    expirationTime.setText(""+ exptime);
                }
            }
            break;

            default:
                break;
        }
    }
}
