/*
 * Shows one marketplace item from the values passed in the arguments Bundle: seller picture,
 * pantry name, price, amount available, days until expiry, rating and a dot-indexed image slider.
 * Plus and minus buttons pick an amount between 0 and the "quantity" argument, and the add button
 * passes it with a CartModel to CartManager unless the seller account is flagged deleted or the
 * buyer is the seller. onCreateView starts a Timer that moves the slider and a live user_info
 * listener that keeps the seller's phone for the SMS button. onDestroyView stops both.
 */
package com.draleno.recelery.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Adapters.MarketPlaceViewPagerAdapter;
import com.draleno.recelery.Functionality.CartManager;
import com.draleno.recelery.Models.CartModel;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.MarketplaceItem;
import com.draleno.recelery.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ItemInfoFragment extends Fragment implements View.OnClickListener {

    MarketPlaceViewPagerAdapter viewPagerAdapter;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private TextView pantry_name;
    private ImageView food_image;
    private ImageView profile_image;
    private Button buy_now;
    private Button add_cart;
    private ImageView close_out;
    /**
     * One dot view per slider page; dots has exactly dotscount entries, which onPageSelected
     * relies on.
     */
    private int dotscount;
    private ImageView[] dots;

    private RatingBar rating_bar;

    private ImageButton expiration_add;
    private ImageButton expiration_sub;
    private TextView item_name;
    private TextView item_price;
    private TextView availability;
    private TextView expiry;
    private TextView quantity;
    private TextView tvDate;
    private TextView tvAskQuestion;
    public String phone;

    /**
     * Index of the next page the auto-advance will show; it wraps to 0 when it reaches the page
     * count.
     */
    int currentPage = 0;
    /**
     * Read while the fragment object is constructed, so a signed-in Firebase user must exist at
     * that point.
     */
    String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
    private CartModel cartModel;
    private MarketplaceItem item;
    private List<String> images;
    private ViewPager viewPager;
    LinearLayout sliderDotspanel;
    private Timer timer;
    private ValueEventListener userListener;

    public ItemInfoFragment() {
        // Required empty public constructor
    }

    /**
     * The Bundle starts empty; callers must add the keys onCreateView reads, such as
     * marketplaceitem, pantry, name, date and quantity.
     */
    public static ItemInfoFragment newInstance() {
        ItemInfoFragment fragment = new ItemInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        images = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_out:
                FragmentTransaction fragmentTransaction = ((AppCompatActivity) getContext()).getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, new MarketplaceFragment()).addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.expiration_sub:
                // Works on the number currently shown and stops at 0: "0" becomes -1 and is shown
                // as "0".
                int subCur = Integer.parseInt(quantity.getText().toString());
                subCur--;
                if (subCur < 0) {
                    quantity.setText("0");
                } else {
                    quantity.setText("" + subCur);
                }
                break;
            case R.id.quant_add:
                int cur = Integer.parseInt(quantity.getText().toString());
                cur++;
                // Caps the chosen quantity at the "quantity" argument.
                if (cur > getArguments().getFloat("quantity")) {
                    // With a quantity argument of 2.5 and "2" shown, cur becomes 3, which exceeds
                    // 2.5, so (int) 2.5 = 2 is shown.
                    quantity.setText("" + (int) getArguments().getFloat("quantity"));
                } else {
                    quantity.setText("" + cur);
                }
                break;
            case R.id.submit_add_to_cart:
                // When the seller's account is flagged deleted, only a dialog with a no-op button
                // is shown and the break skips every cart write.
                if(getArguments().getBoolean("accountDeleted"))
                {
                    /*set up dialog for delete account*/
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                            .setTitle("Alert!")
                            .setMessage("This user account has been deleted now, Sory for inconvenience.")
                            .setCancelable(false)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    alert.show();
                    break;
                }
                // The timestamp is written before the seller check, so it changes even when buying
                // one's own item is refused.
                FirebaseDatabase.getInstance().getReference().child("user_info").child(userId).child("timestampCart").setValue(System.currentTimeMillis());
                if (!cartModel.getMarketplaceItem().getSeller_id()
                        .equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                    // The amount chosen on screen goes to CartManager separately from the cart
                    // model, whose quantity field holds the amount available.
                    CartManager.addCartItem(cartModel, Integer.parseInt(quantity.getText().toString()));
                    FragmentTransaction ft_back = ((AppCompatActivity) getContext()).getSupportFragmentManager()
                            .beginTransaction();
                    ft_back.replace(R.id.frame_layout, new MarketplaceFragment()).addToBackStack(null);
                    ft_back.commit();
                    Toast.makeText(getContext(), "Added to cart!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "You can't buy your own item!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_ask_question:
                // Opens an SMS composer addressed to the seller's phone, which userQuery fills
                // from the database.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setData(Uri.parse("sms:"));
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("android.intent.extra.TEXT", "");
                smsIntent.putExtra("address", phone);
                getActivity().startActivity(smsIntent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_item_info, container, false);

        profile_image = view.findViewById(R.id.profile_image);
        pantry_name = view.findViewById(R.id.pantry_name);
        buy_now = view.findViewById(R.id.status);
        add_cart = view.findViewById(R.id.submit_add_to_cart);
        add_cart.setOnClickListener(this);
        item_name = view.findViewById(R.id.item_text);
        item_price = view.findViewById(R.id.price_text);
        availability = view.findViewById(R.id.availability_text);
        expiry = view.findViewById(R.id.expire_text);
        expiration_add = view.findViewById(R.id.quant_add);
        expiration_add.setOnClickListener(this);
        expiration_sub = view.findViewById(R.id.expiration_sub);
        expiration_sub.setOnClickListener(this);
        tvDate = view.findViewById(R.id.tv_date);
        tvAskQuestion = view.findViewById(R.id.tv_ask_question);
        tvAskQuestion.setOnClickListener(this);
        quantity = view.findViewById(R.id.quantity_text);
        rating_bar = view.findViewById(R.id.rating_bar);
        close_out = view.findViewById(R.id.click_out);

        close_out.setOnClickListener(this);

        // set picture to imageview
        Glide.with(getContext()).load(getArguments().getString("user_img"))
                .apply(RequestOptions.circleCropTransform()).into(profile_image);

        // Extract data from arguments

        item = (MarketplaceItem) getArguments().getSerializable("marketplaceitem");
        String pantry = getArguments().getString("pantry");
        String name = getArguments().getString("name");
        String type = getArguments().getString("type");
        String subcategory = getArguments().getString("subcategory");
        Double date = getArguments().getDouble("date");
        Double exp_time = getArguments().getDouble("exp_time");
        Double last_bought = getArguments().getDouble("last_bought");
        // This local string hides the quantity TextView field inside this method; a float of 3
        // becomes "3.0".
        String quantity = String.valueOf(getArguments().getFloat("quantity"));
        String valueContainer = getArguments().getString("valueContainer");
        String valueMeasure = getArguments().getString("valueMeasure");

        // Milliseconds are divided by 86400000 (one day) and reduced modulo 365; 1728000000 ms
        // gives 20.0, and 20 % 365 = 20.
        int time = (int) (date / 86400000 % 365);


        // create new object for cart
        cartModel = new CartModel(name, type, subcategory, exp_time, date, last_bought, valueContainer,
                valueMeasure, pantry, quantity, time + " days until expiry", item);

        pantry_name.setText(pantry);
        item_name.setText(name);
        if (item.getPrice() != null) {
            // The pattern forces two decimals, so a price of 4.5 shows as "$4.50".
            DecimalFormat df = new DecimalFormat("0.00");
            item_price.setText("$" + df.format(item.getPrice()));
        }
        // Rounded to at most two decimals; "2.456" shows as 2.46.
        availability.setText(roundTwoDecimals(Double.parseDouble(quantity)) + " " + valueContainer + " available ");
        expiry.setText(time + " days until expiry");
        rating_bar.setRating(getArguments().getFloat("rating"));

        if (item.getItemAddedDate() != null && !item.getItemAddedDate().isEmpty()) {
            tvDate.setText(item.getItemAddedDate());
            tvDate.setVisibility(View.VISIBLE);
        } else {
            tvDate.setVisibility(View.GONE);
        }

        // The view is made again on coming back to this screen, so the images are listed afresh.
        images.clear();
        if (item.getImage() != null) {
            images.addAll(item.getImage());
        }
        viewPager = view.findViewById(R.id.viewPager);
        viewPagerAdapter = new MarketPlaceViewPagerAdapter(getActivity(),images);

        viewPager.setAdapter(viewPagerAdapter);
        sliderDotspanel = view.findViewById(R.id.sliderDots);

        // One dot is made for each page the adapter reports.
        dotscount = viewPagerAdapter.getCount();
        dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

        }

        // Skipped when there are no images, so an empty slider gets no active dot.
        if(dots.length != 0)
            dots[0].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Every dot is reset to inactive first, so only the selected page's dot is
                // highlighted.
                for (int i = 0; i< dotscount; i++){
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // auto-advance the image slider every 3 seconds
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // With 3 pages it shows 0, 1, 2; when currentPage reaches 3 it resets and page 0
                // is shown again.
                if (currentPage == viewPagerAdapter.getCount()) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage++, true);
            }
        };
        // Starts after 0.5 s and repeats every 3 s until the view is destroyed, posting to the
        // main-thread handler because pages may only change on the UI thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 500, 3000);


        // Started after the views exist; the listener it registers is removed in onDestroyView.
        userQuery();
        return view;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both the timer and the listener are created in onCreateView, so they are stopped here
        // each time the view goes away, keeping them from touching views that no longer exist.
        timer.cancel();
        FirebaseDatabase.getInstance().getReference("user_info").removeEventListener(userListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void userQuery() {
        // A continuous listener on all of user_info, so phone is refreshed on every change to any
        // user until the view is destroyed.
        userListener = FirebaseDatabase.getInstance().getReference("user_info").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Every user child is scanned, and the one whose key equals the item's seller id
                // sets phone.
                for (DataSnapshot child : snapshot.getChildren()) {
                    String id = child.getKey();
                    if (id.equals(item.getSeller_id())) {
                        phone = (String) child.child("phone").getValue();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Formatting with "#.##" and parsing back rounds to two places: 2.456 gives "2.46" and then
     * 2.46, while 3.0 gives "3" and then 3.0.
     */
    double roundTwoDecimals(double d) {
        // Formatted with US symbols, so parsing the result back always sees a '.' decimal
        // separator.
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(twoDForm.format(d));
    }

    /**
     * Callback a host can implement; onButtonPressed forwards a Uri to it while the fragment is
     * attached.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
