/*
 * Shows and submits a form that lists a food item on the marketplace: name, category and
 * subcategory, a quantity built from digit chips or typed, container and measure units from a
 * dialog, an expiry chip, a price, photos and a place. Before opening SelectCategoryFragment, the
 * form saves its state to the "Reg" SharedPreferences, and onCreateView restores it; bundle
 * arguments for the edit_marketplace and move_to_marketplace flows then override parts of it.
 * Submit checks the fields in order, then uploadImg and uploadImg2 call each other, uploading one
 * photo at a time from mList into urlList. When mList is empty, the pantry item, its headers, the
 * marketplace entry, the GeoFire locations and the user counters are written to the Realtime
 * Database, and RCActivity is started again. The selected* methods paint matching chips green, and
 * the defaultView* methods turn every other chip in a group back to black.
 */
package com.draleno.recelery.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Activities.AddItemActivity;
import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Adapters.MarketPlacePhotoAdapter;
import com.draleno.recelery.Models.Category;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.InfoTag;
import com.draleno.recelery.Models.MarketplaceItem;
import com.draleno.recelery.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * One fragment handles every click on its chips and buttons through the shared onClick switch, and
 * receives the photo strip's add and remove taps through the two adapter callbacks.
 */
public class MarketplaceAddItem extends Fragment implements View.OnClickListener, MarketPlacePhotoAdapter.AdapterCallbackAdd, MarketPlacePhotoAdapter.AdapterCallbackRemove {

    /**
     * Filled from the item name field only when the final database write runs in uploadImg.
     */
    public String itemNameValue = "";
    private TextView tvSelectLoc;
    /**
     * The last place returned by the autocomplete screen; only its coordinates are read, for
     * reverse geocoding.
     */
    public Place userPlace;
    private Button add_location;
    /**
     * Both coordinates stay 0 until a place is chosen or restored from the "lat" and "lng"
     * preferences; they are written to GeoFire and to the marketplace entry as they are.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * An empty address means no location was chosen, and submit refuses to continue in that case.
     */
    public String address = "";
    /**
     * Comes from the arguments; if still empty at upload time it becomes the signed-in user's uid
     * before any owner-keyed path is written.
     */
    private String owner_id = "";
    private FirebaseAuth mAuth;
    /**
     * The existing pantry key; it is reused only in the edit_marketplace flow, otherwise a new key
     * is pushed.
     */
    private String pantry_id;
    /**
     * The user's marketplace_add_count as passed in, or as saved in the draft; a new listing
     * writes count + 1 back to user_info.
     */
    private int count = 0;
    private TextView textViewTag;
    private TextView categoryText;

    public Category category;
    public RecyclerView recyclerView;
    public LinearLayout layout;
    public MarketPlacePhotoAdapter adapter;
    public ProgressBar progressBar;
    public Uri imageUri;
    public Button image;
    private Button submit;
    private ImageView iv_back;
    private EditText itemName, et_price;
    /**
     * Both refer to the "Reg" preferences file, which holds the form draft while the category
     * picker is open and is cleared by back or by a finished upload.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedpreferences;
    /**
     * Snapshots of the name and price fields taken just before the draft is saved.
     */
    public String editValue, etPrice;
    /**
     * The local photo URIs still to be uploaded. The same list instance is given to the adapter,
     * so changes here show up after notifyDataSetChanged, and uploadImg2 empties it from the
     * front.
     */
    List<Uri> mList = new ArrayList<>();
    /**
     * Download URLs in upload order; the index of each becomes its child key under the listing's
     * image node.
     */
    List<String> urlList = new ArrayList<>();
    public Dialog dialog;
    /**
     * A progress dialog that can't be cancelled, shown from submit until the upload either
     * finishes or fails.
     */
    Dialog dialogLoader;

    public TextView tvUnits, tv4Days, tvOneWeek, tvTwoWeek, tvThreeWeek, tvFourWeek, tvNA;
    public TextView tvZero, tvOne, tvTwo, tvThree, tvFour, tvFive, tvSix, tvSeven, tvEight, tvNine, tvDot;
    public TextView tvContainerD, tvMeasureD;
    public TextView tvJar, tvCan, tvBag, tvBottle, tvPack, tvCarton, tvBox;
    public TextView tvOunce, tvPound, tvPint, tvQuart, tvGallon, tvLiter;

    public TextView tvGrams;
    /**
     * valueQT is the quantity text, kept equal to the amount field by its watcher. valueDExp is
     * the expiry label currently chosen. valueDExpDb is the label loaded for an existing item;
     * uploadImg compares the two to decide whether the expiry timestamp is recomputed.
     * valueContainer and valueMeasure hold the unit labels from the dialog.
     */
    String valueQT = "", valueDExp = "", valueDExpDb = "", valueContainer = "", valueMeasure = "";
    /**
     * Set as soon as the add-photo tile is tapped and cleared when a picker result or a permission
     * denial arrives, so repeated taps in between do nothing.
     */
    boolean addImgClick = false;
    private EditText daysToExpire, etAmount;
    private Button selectCategoryBtn;

    public ArrayList<InfoTag> tags1;
    private TextView subCategoryText;
    public MarketplaceItem item;

    /**
     * The flow this form runs in, as "edit_marketplace", "move_to_marketplace" or any other value
     * for a new listing; arguments override the value restored from the draft.
     */
    private String type = "";
    /**
     * State used by saveMarketplaceItem's database callback; check and keys are fields, so they
     * keep their values after the callback returns.
     */
    DatabaseReference marketplace_item;
    boolean check = false;
    String keys = "";
    public String sellerID;
    /**
     * Millisecond timestamps carried through from the draft or arguments and passed as doubles to
     * FoodItemPantry; itemExpTime is recomputed in uploadImg only when the expiry label changed.
     */
    long valLastBought, itemExpTime;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. The callback receives one entry per requested permission, and only
     * if every entry is true does it open the image chooser.
     */
    private ActivityResultLauncher<String[]> requestMultiplePermissionsLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                // An empty result map leaves this true, so the chooser opens; the loop stops at
                // the first permission that was refused.
                boolean allPermissionsGranted = true;

                for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                    if (!entry.getValue()) {
                        allPermissionsGranted = false;
                        break;
                    }
                }

                if (allPermissionsGranted) {
                    // Request code 1046 is the one onActivityResult matches for a picked or
                    // captured image.
                    startActivityForResult(getPickImageChooserIntent(), 1046);
                } else {
                    // Clears the guard so the user can tap the add tile again after this dialog.
                    addImgClick = false;
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    // Create AlertDialog
                    alertDialogBuilder.setTitle("Permission error.");
                    alertDialogBuilder
                            .setMessage("Camera or Gallery permission is not granted.")
                            .setCancelable(true)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Opens this app's system details page, where the user can
                                    // grant the refused permissions by hand.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // show it
                    alertDialog.show();
                }
            });

    /**
     * No arguments are attached, so onCreateView skips every argument-driven branch and uses only
     * the draft preferences.
     */
    public static MarketplaceAddItem newInstance() {
        return new MarketplaceAddItem();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_additem_marketplace, container, false);
        super.onCreate(savedInstanceState);
        LinearLayout ll_header = rootView.findViewById(R.id.ll_add_item);

        // When hosted by AddItemActivity, the fragment's own header row with the back arrow is
        // hidden.
        if (getActivity() instanceof AddItemActivity) {
            ll_header.setVisibility(View.GONE);
        }

        textViewTag = rootView.findViewById(R.id.tag_text);

        sharedpreferences = getActivity().getSharedPreferences("Reg",
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        et_price = rootView.findViewById(R.id.editText4);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        iv_back = rootView.findViewById(R.id.iv_back);
        itemName = rootView.findViewById(R.id.editText);
        // The category and subcategory labels are the tag_text views inside the two tag cards, and
        // uploadImg reads the category strings from these views rather than from the Category
        // objects.
        categoryText = rootView.findViewById(R.id.category_tag).findViewById(R.id.tag_text);
        subCategoryText = rootView.findViewById(R.id.subcategory_tag).findViewById(R.id.tag_text);
        daysToExpire = rootView.findViewById(R.id.quantity_text);
        submit = rootView.findViewById(R.id.submit);
        tvZero = rootView.findViewById(R.id.tv_zero);
        tvOne = rootView.findViewById(R.id.tv_one);
        tvTwo = rootView.findViewById(R.id.tv_two);
        tvThree = rootView.findViewById(R.id.tv_three);
        tvFour = rootView.findViewById(R.id.tv_four);
        tvFive = rootView.findViewById(R.id.tv_five);
        tvSix = rootView.findViewById(R.id.tv_six);
        tvSeven = rootView.findViewById(R.id.tv_seven);
        tvEight = rootView.findViewById(R.id.tv_eight);
        tvNine = rootView.findViewById(R.id.tv_nine);
        tvDot = rootView.findViewById(R.id.tv_dot);
        tvUnits = rootView.findViewById(R.id.tv_units);

        tv4Days = rootView.findViewById(R.id.tv_4days);
        tvOneWeek = rootView.findViewById(R.id.tv_1week);
        tvTwoWeek = rootView.findViewById(R.id.tv_2week);
        tvThreeWeek = rootView.findViewById(R.id.tv_3week);
        tvFourWeek = rootView.findViewById(R.id.tv_4week);
        tvNA = rootView.findViewById(R.id.tv_NA);

        tvContainerD = rootView.findViewById(R.id.tv_containerD);
        tvMeasureD = rootView.findViewById(R.id.tv_measureD);

        etAmount = rootView.findViewById(R.id.et_amount);

        // The digit, dot, units and expiry chips are wired here; the container and measure chips
        // belong to the unit dialog and are wired in showDialog each time it is built.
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

        // Keeps valueQT equal to the field on every change, whether the user typed or a chip
        // handler called setText.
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

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the whole draft, so the next time the form opens it starts empty, before
                // returning to MyPantryFragment in frame_layout.
                editor.clear().apply();
                MyPantryFragment fragment2 = new MyPantryFragment();
                FragmentTransaction fragmentTransaction =
                        ((AppCompatActivity) rootView.getContext()).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, fragment2);
                fragmentTransaction.commit();
            }
        });

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        layout = rootView.findViewById(R.id.layout);

        // The adapter is given mList itself and this fragment as both the add and the remove
        // callback.
        adapter = new MarketPlacePhotoAdapter(getContext(), mList, this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        // Tapping the background layout hides the keyboard for whichever view has focus; with no
        // focused view nothing happens.
        this.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    inputMethodManager.hideSoftInputFromWindow((null == view ? null : view.getWindowToken()), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        tvSelectLoc = rootView.findViewById(R.id.tv_select_loc);

        add_location = rootView.findViewById(R.id.add_location);
        add_location.setOnClickListener(this);

        progressBar = rootView.findViewById(R.id.progress_bar);

        // Draft restore starts here; every key falls back to an empty string, zero or no entries
        // when the draft was cleared or never saved.
        String inputItemName = sharedpreferences.getString("itemName", "");
        if (inputItemName != null) {
            itemName.setText(inputItemName);
        }

        // Photos are stored as a Status_size count plus Status_0 to Status_(size-1); with no saved
        // size the loop runs zero times and mList stays empty.
        mList.clear();
        int size = sharedpreferences.getInt("Status_size", 0);
        for (int i = 0; i < size; i++) {
            mList.add(Uri.parse(sharedpreferences.getString("Status_" + i, null)));
        }

        // Each character of the saved quantity lights its chip; for example "2.5" lights 2, the
        // dot and 5. Then the field shows the text with the caret at its end.
        valueQT = sharedpreferences.getString("quantity", "");
        if (valueQT != null) {
            for (int i = 0; i < valueQT.length(); i++) {
                selectedQuantity(String.valueOf(valueQT.charAt(i)));
            }
            etAmount.setText(valueQT);
            etAmount.requestFocus();
            etAmount.setSelection(etAmount.getText().length());
        }

        String price = sharedpreferences.getString("price", "");
        if (price != null) {
            et_price.setText(price);
        }
        type = sharedpreferences.getString("type", "");

        // The saved chosen label wins; the loaded label is shown only when no expiry chip was
        // picked before leaving.
        valueDExpDb = sharedpreferences.getString("expectedLifeMSDB", "");

        valueDExp = sharedpreferences.getString("expectedLifeMS", "");
        if (!valueDExp.isEmpty()) {
            selectedExpD(valueDExp);
        } else {
            selectedExpD(valueDExpDb);
        }
        valLastBought = sharedpreferences.getLong("lastBought", 0);
        itemExpTime = sharedpreferences.getLong("itemExpTime", 0);


        valueContainer = sharedpreferences.getString("containerD", "");
        if (valueContainer != null) {
            tvContainerD.setVisibility(View.VISIBLE);
            tvContainerD.setText(valueContainer);
        }
        valueMeasure = sharedpreferences.getString("measureD", "");
        if (valueMeasure != null) {
            tvMeasureD.setVisibility(View.VISIBLE);
            tvMeasureD.setText(valueMeasure);
        }

        // A restored non-empty address is shown and the button label marks the location as set.
        address = sharedpreferences.getString("location", "");
        if (!address.isEmpty()) {
            tvSelectLoc.setText(address);
            add_location.setText("Location Added!");
        }

        // The coordinates were saved with String.valueOf(double), so a form that never had a
        // location restores "0.0" and parses back to 0.
        String lat = sharedpreferences.getString("lat", "");
        if (!lat.isEmpty()) {
            latitude = Double.parseDouble(lat);
        }
        String lng = sharedpreferences.getString("lng", "");
        if (!lat.isEmpty()) {
            longitude = Double.parseDouble(lng);
        }

        Bundle args = getArguments();
        if (args != null) {
            // The argument count is the starting value, but a count saved in the draft takes its
            // place on return from the category picker.
            count = args.getInt("marketplace_add_count");

            if (sharedpreferences.contains("count")) {
                count = sharedpreferences.getInt("count", 0);
            }
            if (args.getString("owner_id") != null) {
                owner_id = args.getString("owner_id");
            }

            // A type in the arguments replaces the one restored from the draft, and only the two
            // named types change the quantity and expiry fields.
            if (args.getString("type") != null) {
                type = args.getString("type");
                if (type.equals("edit_marketplace")) {
                    // In the edit flow the quantity from the arguments replaces the restored one
                    // and lights its digit chips, which stay lit from the earlier restore too.
                    if (args.getString("quantity") != null) {
                        valueQT = args.getString("quantity", "");
                        for (int i = 0; i < valueQT.length(); i++) {
                            selectedQuantity(String.valueOf(valueQT.charAt(i)));
                        }
                    }
                    etAmount.setText(valueQT);
                    etAmount.requestFocus();
                    etAmount.setSelection(etAmount.getText().length());

                    // The existing item's purchase and expiry timestamps are kept so that an
                    // unchanged expiry label writes them back unchanged.
                    valLastBought = args.getLong("lastBought", 0);
                    itemExpTime = args.getLong("itemExpTime", 0);

                    if (args.getString("expectedLifeMS") != null) {
                        // Converts a stored day count into a chip label. Counts of a week or more
                        // become whole weeks, for example 14 gives "2 wks" and 10 gives "1 wk";
                        // smaller counts stay in days, for example 5 gives "5 days". Only labels
                        // equal to a chip text get highlighted. In the edit flow the label is
                        // stored in both valueDExpDb and valueDExp, so uploadImg keeps the old
                        // expiry unless the user picks a different chip.
                        int days = Integer.parseInt(args.getString("expectedLifeMS", ""));
                        if (days >= 7) {
                            int weeks = days / 7;
                            if (weeks == 1) {
                                valueDExpDb = String.valueOf(weeks) + " wk";
                            } else {
                                valueDExpDb = String.valueOf(weeks) + " wks";
                            }
                        } else {
                            valueDExpDb = String.valueOf(days) + " days";
                        }
                        valueDExp = valueDExpDb;
                        selectedExpD(valueDExp);
                    }
                } else if (type.equals("move_to_marketplace")) {
                    if (args.getString("quantity") != null) {
                        valueQT = args.getString("quantity", "");
                        for (int i = 0; i < valueQT.length(); i++) {
                            selectedQuantity(String.valueOf(valueQT.charAt(i)));
                        }
                    }
                    etAmount.setText(valueQT);
                    etAmount.requestFocus();
                    etAmount.setSelection(etAmount.getText().length());

                    if (args.getString("expectedLifeMS") != null) {
                        int days = Integer.parseInt(args.getString("expectedLifeMS", ""));
                        if (days >= 7) {
                            int weeks = days / 7;
                            if (weeks == 1) {
                                valueDExp = String.valueOf(weeks) + " wk";
                            } else {
                                valueDExp = String.valueOf(weeks) + " wks";
                            }
                        } else {
                            valueDExp = String.valueOf(days) + " days";
                        }

                        selectedExpD(valueDExp);
                    }
                }
            }

            if (args.getString("pantry_id") != null) {
                pantry_id = args.getString("pantry_id");
            }

            if (args.getString("itemName") != null) {
                itemName.setText(args.getString("itemName"));
            }

        }

        selectCategoryBtn = rootView.findViewById(R.id.select_cat_btn);
        selectCategoryBtn.setOnClickListener(this);
        submit.setOnClickListener(this);

        mAuth = FirebaseAuth.getInstance();

        Bundle args2 = getArguments();

        if (args2 != null) {
            // A category in the arguments hides the select button and shows the tag viewer
            // instead; the subcategory card is shown only when a subcategory is also passed.
            if (args2.getSerializable("category") != null) {
                selectCategoryBtn.setVisibility(View.INVISIBLE);

                ConstraintLayout constraintLayout = rootView.findViewById(R.id.category_viewer);
                constraintLayout.setVisibility(View.VISIBLE);

                category = (Category) args2.getSerializable("category");
                Category subcategory = (Category) args2.getSerializable("subcategory");

                CardView categoryWrapper = rootView.findViewById(R.id.category_tag);
                CardView subcategoryWrapper = rootView.findViewById(R.id.subcategory_tag);

                if (category != null) {

                    // The InfoTag supplies the background and text colour resources for the card.
                    InfoTag infoTag = new InfoTag(category.getName(), true, "Category");
                    categoryWrapper.setVisibility(View.VISIBLE);
                    TextView tagText = categoryWrapper.findViewById(R.id.tag_text);
                    tagText.setText(category.getName());
                    categoryWrapper.setCardBackgroundColor(getContext().getResources().getColor(infoTag.getBackgroundColor()));
                    tagText.setTextColor(getContext().getResources().getColor(infoTag.getTextColor()));

                    // The edit icon on a tag card leads to the is_editable_button case, which
                    // saves the draft and opens the category picker again.
                    View isEditable = categoryWrapper.findViewById(R.id.is_editable_button);
                    isEditable.setOnClickListener(this);

                } else {
                    categoryWrapper.setVisibility(View.INVISIBLE);
                }
                if (subcategory != null) {
                    InfoTag infoTag = new InfoTag(subcategory.getName(), true, "Subcategory");
                    subcategoryWrapper.setVisibility(View.VISIBLE);
                    TextView tagText = subcategoryWrapper.findViewById(R.id.tag_text);
                    tagText.setText(subcategory.getName());
                    subcategoryWrapper.setCardBackgroundColor(getContext().getResources().getColor(infoTag.getBackgroundColor()));
                    tagText.setTextColor(getContext().getResources().getColor(infoTag.getTextColor()));

                    View isEditable = subcategoryWrapper.findViewById(R.id.is_editable_button);
                    isEditable.setOnClickListener(this);

                } else {
                    subcategoryWrapper.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Sets the final visibility of the unit labels: shown with their text only when non-empty,
        // hidden otherwise.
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

        // Built once per view, cannot be dismissed by the user, and given a transparent window so
        // only the progress layout shows.
        dialogLoader = new Dialog(getActivity());
        dialogLoader.setCancelable(false);
        dialogLoader.setContentView(R.layout.layout_progress_bar);
        dialogLoader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // One switch serves every clickable view in the form and in the unit dialog, keyed by view
        // id.
        switch (v.getId()) {
            case R.id.add_location:
                Places.initialize(getActivity(), "YOUR_PLACES_API_KEY");
                Places.createClient(getActivity());
                // Only the ID, name, coordinates and address are requested; onActivityResult uses
                // the coordinates.
                List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG,
                        Place.Field.ADDRESS);

                AppsFlyerLib.getInstance().logEvent(getActivity(),
                        "Marketplace_plus_location", null);

                // Opens the Places autocomplete screen as an overlay; its result comes back with
                // request code 6969.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.OVERLAY, placeFields)
                        .build(getActivity());
                startActivityForResult(intent, 6969);

                break;
            case R.id.quant_add:
                // Parses the field as an int, so empty or non-numeric text throws here.
                int currentNumber = Integer.parseInt(daysToExpire.getText().toString()) + 1;
                daysToExpire.setText(currentNumber + "");
                break;
            case R.id.expiration_sub:
                // The field never goes below zero; for example "0" gives -1, which is written back
                // as "0".
                int newNumber = Integer.parseInt(daysToExpire.getText().toString()) - 1;
                if (newNumber < 0) {
                    daysToExpire.setText(0 + "");
                }
                else {
                    daysToExpire.setText(newNumber + "");
                }
                break;
            // Saves the whole form to the draft before leaving for the category picker. Unlike
            // select_cat_btn, it also stores the photo list's text form under "picture" and logs
            // no event.
            case R.id.is_editable_button:
                editValue = itemName.getText().toString();
                etPrice = et_price.getText().toString();

                editor.putString("type", type);

                editor.putInt("count", count);

                editor.putString("itemName", editValue);
                editor.putString("quantity", valueQT);
                editor.putString("price", etPrice);
                editor.putLong("lastBought", valLastBought);
                editor.putLong("itemExpTime", itemExpTime);
                editor.putString("expectedLifeMS", valueDExp);
                editor.putString("expectedLifeMSDB", valueDExpDb);
                editor.putString("containerD", valueContainer);
                editor.putString("measureD", valueMeasure);

                // Stores the list's toString text; the restore code reads the Status_ keys and not
                // this key.
                editor.putString("picture", String.valueOf(mList));

                editor.putString("location", address);
                editor.putString("lat", String.valueOf(latitude));
                editor.putString("lng", String.valueOf(longitude));

                // Each photo URI is saved as text under its index, together with the count that
                // the restore loop uses as its bound.
                editor.putInt("Status_size", mList.size());

                for (int j = 0; j < mList.size(); j++) {
                    editor.remove("Status_" + j);
                    editor.putString("Status_" + j, String.valueOf(mList.get(j)));
                }
                // commit writes synchronously, so the draft is fully stored before the fragment is
                // replaced and restored later.
                editor.commit();


                Bundle bundle = new Bundle();
                bundle.putSerializable("key", "marketplace");
                bundle.putString("pantry_id", pantry_id);
                bundle.putString("owner_id", owner_id);

                FragmentManager fragmentManager = this.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                SelectCategoryFragment catFrag = new SelectCategoryFragment();
                catFrag.setArguments(bundle);
                fragmentTransaction.replace(R.id.frame_layout, catFrag);

                fragmentTransaction.commit();
                break;
            // The same draft save as the edit icon, followed by an event log; the picker is also
            // given this fragment through setPreviousFragment.
            case R.id.select_cat_btn:
                editValue = itemName.getText().toString();
                etPrice = et_price.getText().toString();

                editor.putString("type", type);

                editor.putInt("count", count);

                editor.putString("itemName", editValue);
                editor.putString("quantity", valueQT);
                editor.putString("price", etPrice);
                editor.putLong("lastBought", valLastBought);
                editor.putLong("itemExpTime", itemExpTime);
                editor.putString("expectedLifeMS", valueDExp);
                editor.putString("expectedLifeMSDB", valueDExpDb);
                editor.putString("containerD", valueContainer);
                editor.putString("measureD", valueMeasure);

                editor.putString("location", address);
                editor.putString("lat", String.valueOf(latitude));
                editor.putString("lng", String.valueOf(longitude));

                editor.putInt("Status_size", mList.size());

                for (int j = 0; j < mList.size(); j++) {
                    editor.remove("Status_" + j);
                    editor.putString("Status_" + j, String.valueOf(mList.get(j)));
                }
                editor.commit();


                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("key", "marketplace");
                bundle1.putString("pantry_id", pantry_id);
                bundle1.putString("owner_id", owner_id);

                AppsFlyerLib.getInstance().logEvent(getActivity(),
                        "Marketplace_plus_category", null);

                FragmentManager fragmentManager1 = this.getFragmentManager();
                FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();

                SelectCategoryFragment catFrag1 = new SelectCategoryFragment();
                catFrag1.setPreviousFragment(this);
                catFrag1.setArguments(bundle1);
                fragmentTransaction1.replace(R.id.frame_layout, catFrag1);

                fragmentTransaction1.commit();
                break;
            case R.id.submit:
                // Checks run in order and only the first failure is reported: name, category,
                // quantity present and numeric, price, expiry, at least one photo, location. Only
                // when all pass does the loader show and the upload start.
                if (itemName.getText().toString().trim().equals("")) {
                    itemName.setError("Please fill the item name!");
                    itemName.requestFocus();
                } else if (this.category == null) {
                    Toast.makeText(getActivity(), "Please select category!", Toast.LENGTH_SHORT).show();
                } else if (valueQT.equals("")) {
                    Toast.makeText(getActivity(), "Please choose quantity!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The parse only validates the text; for example "." or "abc" throws and
                        // stops submit with a toast.
                        float quantity = Float.parseFloat(valueQT);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "Quantity can not in alphabetic.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // uploadImg later reads the price with Float.valueOf, which cannot parse empty
                    // text or a lone dot.
                    if (et_price.getText().toString().trim().equals("") || et_price.getText().toString().trim().equals(".")) {
                        et_price.setError("Please fill the price!");
                        et_price.requestFocus();
                    } else if (valueDExp.equals("")) {
                        Toast.makeText(getActivity(), "Please choose expiry days!", Toast.LENGTH_SHORT).show();
                    } else if (mList.size() == 0) {
                        Toast.makeText(getActivity(), "Please choose image!", Toast.LENGTH_SHORT).show();
                    } else if (address.equals("")) {
                        Toast.makeText(getActivity(), "Please choose location!", Toast.LENGTH_SHORT).show();
                    } else {
                        dialogLoader.show();
                        uploadImg();
                    }
                }
                break;

            // Each digit chip appends its label to valueQT, lights itself, and rewrites the field
            // with the caret at the end; for example tapping 1, then 2 gives "12". Chips are never
            // turned back off here.
            case R.id.tv_four:
                tvFour.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvFour.setTextColor(getResources().getColor(R.color.white));
                valueQT += tvFour.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_five:
                tvFive.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvFive.setTextColor(getResources().getColor(R.color.white));
                valueQT += tvFive.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_six:
                tvSix.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvSix.setTextColor(getResources().getColor(R.color.white));
                valueQT += tvSix.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_seven:
                tvSeven.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvSeven.setTextColor(getResources().getColor(R.color.white));
                valueQT += tvSeven.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_eight:
                tvEight.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvEight.setTextColor(getResources().getColor(R.color.white));
                valueQT += tvEight.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_nine:
                tvNine.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvNine.setTextColor(getResources().getColor(R.color.white));
                valueQT += tvNine.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_dot:
                tvDot.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvDot.setTextColor(getResources().getColor(R.color.white));
                // A second dot is ignored, so "1.5" followed by a dot stays "1.5", although the
                // chip is still painted.
                if (!valueQT.contains(".")) {
                    valueQT += tvDot.getText().toString();
                }

                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;

            case R.id.tv_zero:
                tvZero.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvZero.setTextColor(getResources().getColor(R.color.white));
                valueQT += tvZero.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_one:
                tvOne.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvOne.setTextColor(getResources().getColor(R.color.white));
                valueQT += tvOne.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_two:
                tvTwo.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvTwo.setTextColor(getResources().getColor(R.color.white));
                valueQT += tvTwo.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;
            case R.id.tv_three:
                tvThree.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
                tvThree.setTextColor(getResources().getColor(R.color.white));
                valueQT += tvThree.getText().toString();
                etAmount.setText(valueQT);
                etAmount.requestFocus();
                etAmount.setSelection(etAmount.getText().length());
                break;

            case R.id.tv_units:
                showDialog();
                break;

            // The chip's own text becomes valueDExp, and defaultViewQuantity then turns every
            // other expiry chip black. The texts must equal the strings compared there and in
            // selectedExpD ("4 days", "1 wk", "2 wks" and so on), and uploadImg parses their
            // leading number.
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
                // The literal "na" is stored rather than the chip text; uploadImg leaves the
                // expiration at its default of a timestamp one hundred years ahead for this value.
                valueDExp = "na";
                defaultViewQuantity(valueDExp);
                break;

            // Container chips store fixed labels, not their text, and defaultViewContainer turns
            // the other container chips black. These views exist only after showDialog has bound
            // them.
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

            // Measure chips follow the same rule; each stored label must equal the one compared in
            // defaultViewMeasure for the reset to skip the chosen chip.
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
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 6969 is the place picker. A cancelled pick changes nothing, and an error result
        // only logs the status.
        if (requestCode == 6969) {
            if (resultCode == Activity.RESULT_OK) {
                userPlace = Autocomplete.getPlaceFromIntent(data);
                Toast.makeText(getContext(), "Location Added!", Toast.LENGTH_SHORT).show();
                add_location.setText("Location Added!");

                Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
                List<Address> addresses;
                try {
                    // Reverse-geocodes the picked coordinates and keeps the first address line. If
                    // this throws, for example when the result list is empty and get(0) fails,
                    // address and the coordinates keep their previous values.
                    addresses = gcd.getFromLocation(userPlace.getLatLng().latitude, userPlace.getLatLng().longitude, 1);
                    address = addresses.get(0).getAddressLine(0);
                    tvSelectLoc.setText(address);
                    latitude = userPlace.getLatLng().latitude;
                    longitude = userPlace.getLatLng().longitude;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.e("msg", status.toString());
            }

        } else if (requestCode == 1046 && data != null && resultCode == Activity.RESULT_OK) {
            // Clears the guard so the add tile works again.
            addImgClick = false;

            try {

                // Camera apps return a thumbnail bitmap with the "inline-data" action
                if (Objects.equals(data.getAction(), "inline-data")) {

                    Bundle extras = data.getExtras();
                    // The camera returns only a small bitmap in the "data" extra. It is inserted
                    // into MediaStore under a time-based title to get a content URI string, and if
                    // that insert fails the parse throws and the error toast is shown.
                    Bitmap imageBitmap = (Bitmap) extras.get("data");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    imageBitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);

                    String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), imageBitmap, "IMG_" + Calendar.getInstance().getTime(), null);
                    imageUri = Uri.parse(path);
                } else {
                    // Gallery and file pickers return the chosen content URI directly.
                    imageUri = data.getData();
                }

                if (imageUri != null) {
                    // The adapter holds this same list, so appending and notifying is enough to
                    // show the new photo.
                    mList.add(imageUri);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "Image not selected!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Image selected error!", Toast.LENGTH_SHORT).show();
            }
        } else {
            addImgClick = false;
            Toast.makeText(getActivity(), "Image not selected!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns black every expiry chip whose label differs from the argument and leaves the matching
     * one as the caller painted it; for example "2 wks" resets the other five. An unknown label
     * resets all six.
     */
    public void defaultViewQuantity(String valueDExp) {
        if (!valueDExp.equals("4 days")) {
            tv4Days.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tv4Days.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueDExp.equals("1 wk")) {
            tvOneWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvOneWeek.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueDExp.equals("2 wks")) {
            tvTwoWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvTwoWeek.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueDExp.equals("3 wks")) {
            tvThreeWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvThreeWeek.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueDExp.equals("4 wks")) {
            tvFourWeek.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvFourWeek.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueDExp.equals("na")) {
            tvNA.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvNA.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Lights the one chip whose label equals the given character, and "units" lights the units
     * chip. Any other string lights nothing, and nothing is ever turned off.
     */
    public void selectedQuantity(String value) {
        if (value.equals("0")) {
            tvZero.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvZero.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("1")) {
            tvOne.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvOne.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("2")) {
            tvTwo.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvTwo.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("3")) {
            tvThree.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvThree.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("4")) {
            tvFour.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvFour.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("5")) {
            tvFive.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvFive.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("6")) {
            tvSix.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvSix.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("7")) {
            tvSeven.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvSeven.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("8")) {
            tvEight.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvEight.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("9")) {
            tvNine.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvNine.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals(".")) {
            tvDot.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvDot.setTextColor(getResources().getColor(R.color.white));
        }
        if (value.equals("units")) {
            tvUnits.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvUnits.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Lights only the chip whose label equals the argument; an empty string or a label such as "5
     * days" lights none. Other chips are left as they are.
     */
    public void selectedExpD(String valueExpD) {
        if (valueExpD.equals("4 days")) {
            tv4Days.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tv4Days.setTextColor(getResources().getColor(R.color.white));
        }
        if (valueExpD.equals("1 wk")) {
            tvOneWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvOneWeek.setTextColor(getResources().getColor(R.color.white));
        }
        if (valueExpD.equals("2 wks")) {
            tvTwoWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvTwoWeek.setTextColor(getResources().getColor(R.color.white));
        }
        if (valueExpD.equals("3 wks")) {
            tvThreeWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvThreeWeek.setTextColor(getResources().getColor(R.color.white));
        }
        if (valueExpD.equals("4 wks")) {
            tvFourWeek.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvFourWeek.setTextColor(getResources().getColor(R.color.white));
        }
        if (valueExpD.equals("na")) {
            tvNA.setBackground(getResources().getDrawable(R.drawable.circle_button_green));
            tvNA.setTextColor(getResources().getColor(R.color.white));
        }
    }

    public void showDialog() {
        // A new dialog is built on every call and the container and measure chip fields are
        // rebound to its views, so the onClick cases and the defaultView methods always act on the
        // latest dialog.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_units);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.bg_rounded_white_dialog));
        ImageView close = dialog.findViewById(R.id.iv_cancel);
        Button submit = dialog.findViewById(R.id.submit_units);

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

        // Closing dismisses the dialog without refreshing the labels; values already picked stay
        // in valueContainer and valueMeasure.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Confirming dismisses the dialog and shows each unit label only if a value was chosen.
        submit.setOnClickListener(new View.OnClickListener() {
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
     * Called only from container chip clicks, so the chip fields are already bound by showDialog.
     * Every chip other than the chosen label is turned black.
     */
    public void defaultViewContainer(String valueContainer) {
        if (!valueContainer.equals("Jar(s)")) {
            tvJar.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvJar.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueContainer.equals("Can(s)")) {
            tvCan.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvCan.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueContainer.equals("Bag(s)")) {
            tvBag.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvBag.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueContainer.equals("Bottle(s)")) {
            tvBottle.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvBottle.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueContainer.equals("Pack(s)")) {
            tvPack.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvPack.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueContainer.equals("Carton(s)")) {
            tvCarton.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvCarton.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueContainer.equals("Box(es)")) {
            tvBox.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvBox.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * The measure version of the same reset; labels must match exactly, character for character,
     * for the chosen chip to keep its colour.
     */
    public void defaultViewMeasure(String valueMeasure) {
        if (!valueMeasure.equals("Ounce(s)")) {
            tvOunce.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvOunce.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueMeasure.equals("Pint(s)")) {
            tvPint.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvPint.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueMeasure.equals("Quart(s)")) {
            tvQuart.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvQuart.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueMeasure.equals("Grams(s)")) {
            tvGrams.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvGrams.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueMeasure.equals("Pound(s)")) {
            tvPound.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvPound.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueMeasure.equals("Gallon(s)")) {
            tvGallon.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvGallon.setTextColor(getResources().getColor(R.color.black));
        }
        if (!valueMeasure.equals("Liter(s)")) {
            tvLiter.setBackground(getResources().getDrawable(R.drawable.circular_button));
            tvLiter.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onItemClickedAdd() {
        // The flag is set before the asynchronous permission request, so further taps are ignored
        // until the result callback or onActivityResult clears it.
        if (!addImgClick) {
            addImgClick = true;

            // From API 33 (TIRAMISU), images are read with READ_MEDIA_IMAGES. Older versions use
            // the external storage permissions; from API 30 (R) write access is never granted, so
            // only read access is asked there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
                requestMultiplePermissionsLauncher.launch(permissions);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                requestMultiplePermissionsLauncher.launch(permissions);
            } else {
                String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestMultiplePermissionsLauncher.launch(permissions);
            }
        }
    }

    @Override
    public void onItemClickedRemove(int position) {
        // The position indexes into mList, which the adapter shares; removing and notifying
        // redraws the strip.
        mList.remove(position);
        adapter.notifyDataSetChanged();
    }

    /*------------------------FireBase upload---------------------------------------*/

    void uploadImg() {
        // Works as a loop: while photos remain, the first one is uploaded and uploadImg2's success
        // callback removes it and calls back here. Three photos give three uploads in order, then
        // one pass through the write branch with three URLs. If an upload fails, the photos
        // already uploaded stay out of mList and their URLs stay in urlList.
        if (mList.size() != 0) {
            uploadImg2(mList.get(0));
        } else {
            sellerID = mAuth.getCurrentUser().getUid();
            itemNameValue = itemName.getText().toString();
            // The category strings are read from the tag card labels as they are shown.
            String category = categoryText.getText().toString();
            String subcategory = subCategoryText.getText().toString();
            float price = Float.valueOf(et_price.getText().toString());


            // A quantity of just a dot is turned into "0.00" so that parseFloat accepts it.
            if (valueQT.equals(".")) {
                valueQT = "0.00";
            }

            float quantity = Float.parseFloat(valueQT);
            // The default is an absolute timestamp one hundred years from now, and it is kept only
            // for "na"; otherwise it is replaced by a duration.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 100);
            Long expirationTime = new Long(cal.getTimeInMillis());

            if (!valueDExp.equals("na")) {
                // The number before the space is read. For example, "2 wks" gives 2, "10 wks"
                // gives 10 and "4 days" gives 4.
                int numericValue = Integer.parseInt(valueDExp.substring(0, valueDExp.indexOf(' ')));
                //Check if the expiration time contains days or weeks
                if (valueDExp.endsWith("days")) {
                    // For example "4 days" gives 4 * 86,400,000 = 345,600,000 ms.
                    expirationTime = numericValue * 24 * 60 * 60 * 1000L;
                } else {
                    // For example "2 wks" gives 2 * 604,800,000 = 1,209,600,000 ms.
                    expirationTime = numericValue * 7 * 24 * 60 * 60 * 1000L;
                }
            }

            // A changed label sets a new expiry at now plus the computed value; an unchanged label
            // in the edit flow keeps the itemExpTime that was passed in.
            if (!valueDExpDb.equals(valueDExp)) {
                itemExpTime = System.currentTimeMillis() + expirationTime;
            }

            tags1 = new ArrayList<>();
            tags1.add(new InfoTag(category, false, "Category"));
            tags1.add(new InfoTag(subcategory, false, "Subcategory"));


            // Resolved before any owner-keyed path is written, so headers and the listing use the
            // same id.
            if (owner_id.isEmpty()) {
                owner_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
            }

            FoodItemPantry foodItem = new FoodItemPantry("true", category, Double.valueOf(expirationTime),
                    "uploadedImageURL", Double.valueOf(valLastBought), itemNameValue, owner_id, quantity, "",
                    valueContainer, valueMeasure, Double.valueOf(itemExpTime), 0);

            DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference().child("food_items").child("pantry_items");
            String pan_id;
            // Only the edit flow with a known pantry_id writes over the existing pantry node;
            // every other case, including move_to_marketplace, pushes a new unique key.
            if(type.equals("edit_marketplace")){
                if (pantry_id == null) {
                    pan_id = databaseRef.push().getKey();
                }
                else{
                    pan_id = pantry_id;
                }
            }
            else{
                pan_id = databaseRef.push().getKey();
            }
            databaseRef.child(pan_id).setValue(foodItem);
            // The id child is written after the whole object, because setValue on the parent node
            // replaces all of its children.
            databaseRef.child(pan_id).child("id").setValue(pan_id);

            DatabaseReference headerRef = FirebaseDatabase.getInstance().getReference().child("food_item_headers").child("pantry_item_headers");
            // The owner's header index maps the pantry key to the item's subcategory.
            headerRef.child(owner_id).child(pan_id).setValue(foodItem.getSubcategory());

            // The marketplace entry is written asynchronously by saveMarketplaceItem. The code
            // after this call does not wait for it.
            saveMarketplaceItem(price, pan_id);

            DatabaseReference dRef = FirebaseDatabase.getInstance().getReference();

            DatabaseReference dGetRef = FirebaseDatabase.getInstance().getReference("marketplace_locations");
            GeoFire geoFire = new GeoFire(dGetRef);

            // The pantry key gets a GeoFire location here, and saveMarketplaceItem also stores one
            // under the marketplace key.
            geoFire.setLocation(pan_id, new GeoLocation(latitude, longitude));

            dRef.child("marketplace_item_headers").child(owner_id).child(pan_id).setValue(sellerID);

            // The draft is cleared so that the next time the form opens it starts empty.
            editor.clear().apply();

            AppsFlyerLib.getInstance().logEvent(getActivity(),
                    "Marketplace_plus_done", null);

            // RCActivity.eventList is a static list shared with that activity; every
            // "marketplace_add" entry is removed, and only an empty list resets timestampTwelve to
            // 0.
            if (RCActivity.eventList.contains("marketplace_add")) {
                RCActivity.eventList.removeAll(Collections.singleton("marketplace_add"));
            }
            if (RCActivity.eventList.isEmpty()) {
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("user_info").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
                databaseReference.child("timestampTwelve").setValue(0);
            }

            // Only listings that are not edits update the month stamp, in two-digit month and
            // four-digit year form, and raise the add count, for example from 2 to 3.
            if (!type.equals("edit_marketplace")) {
                DatabaseReference dataGetRef = FirebaseDatabase.getInstance().getReference("user_info").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
                dataGetRef.child("current_month").setValue(DateFormat.format("MM/yyyy", new Date().getTime()));
                dataGetRef.child("marketplace_add_count").setValue(count + 1);
            }
            dialogLoader.dismiss();
            // New listings restart RCActivity with type "marketplace". Edit and move flows first
            // finish the current activity and ask for "pantry". The zero transitions suppress the
            // enter and exit animations.
            Intent refresh = new Intent(requireActivity(), RCActivity.class);
            if (!(type.equals("edit_marketplace") || type.equals("move_to_marketplace"))) {
                refresh.putExtra("type", "marketplace");
            } else {
                requireActivity().overridePendingTransition(0, 0);
                requireActivity().finish();
                requireActivity().overridePendingTransition(0, 0);
                refresh.putExtra("type", "pantry");
            }
            requireActivity().overridePendingTransition(0, 0);
            startActivity(refresh);
            requireActivity().overridePendingTransition(0, 0);
        }
    }

    void uploadImg2(Uri imagePath) {
        // CloudStorage.upload takes the local URI plus a success callback that receives the stored
        // file's URL as a string and a failure callback that receives the error.
        CloudStorage cloudStorage = new CloudStorage();

        cloudStorage.upload(imagePath,
                uri -> {
                    // Assumes the uploaded file is mList's first element, which holds because
                    // uploadImg always passes mList.get(0); removing it lets the next call move on
                    // to the following photo.
                    this.urlList.add(uri);
                    mList.remove(0);
                    uploadImg();
                },
                e -> {
                    // On failure the loop stops with the failed photo still in mList, and the
                    // loader is dismissed so the user can submit again.
                    e.printStackTrace();
                    dialogLoader.dismiss();
                    Toast.makeText(getActivity(), "Image uploading error.", Toast.LENGTH_SHORT).show();
                }

        );
    }

    /**
     * Writes the marketplace listing that points at pantry key foodItemId. It reads all of
     * marketplace_items once and reuses the key of the first child whose food_item_id equals foodItemId,
     * so a re-listed item updates its entry instead of duplicating it. check and keys are fields
     * and keep their values between calls.
     */
    void saveMarketplaceItem(float price, String foodItemId) {

        DatabaseReference markIndividual = FirebaseDatabase.getInstance().getReference("marketplace_items");
        // Reads the whole marketplace_items node once; the callback runs later, after uploadImg
        // has gone on with its own writes.
        markIndividual.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    // The first child whose food_item_id equals the pantry key supplies the key to
                    // reuse, and the scan stops there.
                    if (child.child("food_item_id").getValue().toString().equals(foodItemId)) {
                        check = true;
                        keys = child.getKey();
                        break;

                    }
                }
                DatabaseReference dRef = FirebaseDatabase.getInstance().getReference();

                marketplace_item = dRef.child("marketplace_items");
                // A new key is pushed only when no match was found in this or an earlier call.
                if (!check) {
                    keys = marketplace_item.push().getKey();
                }

                // Each field is written to its own child, so any other children already stored
                // under an existing listing remain.
                marketplace_item.child(keys).child("id").setValue(keys);
                marketplace_item.child(keys).child("address").setValue(address);
                marketplace_item.child(keys).child("food_item_id").setValue(foodItemId);
                marketplace_item.child(keys).child("latitude").setValue(latitude);
                marketplace_item.child(keys).child("longitude").setValue(longitude);
                marketplace_item.child(keys).child("seller_id").setValue(owner_id);
                marketplace_item.child(keys).child("price").setValue(Double.valueOf(price));
                marketplace_item.child(keys).child("itemAddedDate").setValue((DateFormat.format("MM/dd/yyyy", new Date().getTime())).toString());

                // The edit flow removes the old image list first, so a shorter new list leaves no
                // old indexes behind; urlList is then written as indexes 0 to n-1.
                if (type.equals("edit_marketplace")) {
                    marketplace_item.child(keys).child("image").removeValue();
                }
                for (int i = 0; i < urlList.size(); i++) {
                    marketplace_item.child(keys).child("image").child("" + i).setValue(urlList.get(i));
                }

                DatabaseReference dGetRef = FirebaseDatabase.getInstance().getReference("marketplace_locations");
                GeoFire geoFire = new GeoFire(dGetRef);

                geoFire.setLocation(keys, new GeoLocation(latitude, longitude));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    public Intent getPickImageChooserIntent() {

        // The camera capture is the chooser's main entry. With no output URI given, it returns a
        // thumbnail in the "data" extra, which onActivityResult turns into a MediaStore image.
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<Intent> allIntents = new ArrayList<>();

        // A generic content picker for any image type is always offered as an extra entry.
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        allIntents.add(gallery);

        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        // One ACTION_PICK intent is added per app that can handle it, each pinned to that app's
        // package so it shows as its own entry in the chooser.
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);
        }

        Intent mainIntent = camera;
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        return chooserIntent;
    }

}
