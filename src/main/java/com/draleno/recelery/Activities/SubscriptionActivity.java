/*
 * Lets a signed-in user pick a monthly or yearly subscription, then either starts a Play purchase
 * or shows when the current one ends. On creation it reads the last stored purchase time and
 * product from the Firebase subscription_details node into fields. Once the billing library
 * initializes, it fetches both plans' listings into a map that feeds the product list. Tapping a
 * list item sets the selected id, and tapping subscribe checks the stored plan's expiry before
 * anything else. A completed purchase updates those same fields and the database, and clears the
 * pending "subscription" marker held in RCActivity.eventList.
 */
package com.draleno.recelery.Activities;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Adapters.ProductSubscriptionAdapter;
import com.draleno.recelery.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler, ProductSubscriptionAdapter.OnItemClick {
    RecyclerView recyclerViewProduct;
    TextView subscribe;
    ImageView tvBack;
    private BillingProcessor bp;
    /**
     * Product id chosen in the list; it stays empty until the user taps an item, and the subscribe
     * button checks for that.
     */
    String pId = "";
    /**
     * Start of the last known purchase in epoch milliseconds, taken from the database or a fresh
     * purchase; it stays 0 if none is stored.
     */
    long purchaseTime = 0;
    /**
     * Plan of the last known purchase, where "one_month" or "one_year" sets the expiry length; any
     * other value, including the initial empty string, lets subscribe go straight to billing.
     */
    String productId = "";
    /**
     * Plan listings keyed "Month" and "Year"; the adapter is rebuilt from this map whenever a
     * listing arrives.
     */
    Map<String, SkuDetails> myMap = new HashMap<>();
    /**
     * Evaluated when the activity object is constructed, so a user must already be signed in by
     * then.
     */
    String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
    /**
     * Points at user_info/<uid>, where timestampTwelve is written.
     */
    DatabaseReference db;
    /**
     * Non-cancelable progress overlay shown while checkSubTime waits for the database.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        db = FirebaseDatabase.getInstance().getReference().child("user_info").child(userId);
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_progress_bar);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        tvBack = findViewById(R.id.tv_back_subscription);
        subscribe = findViewById(R.id.subscribe);

        recyclerViewProduct = findViewById(R.id.recycler_view_product);
        recyclerViewProduct.setLayoutManager(new LinearLayoutManager(this));

        notifyDataSet();

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expiry is the stored purchase time plus one calendar month or year, and billing
                // is launched only once that moment has passed. Example: a one_month plan bought
                // at time T expires at T plus one month; a tap before then shows that date, and a
                // tap after it calls bp.subscribe with the selected id.
                if (!pId.isEmpty()) {
                    Calendar calendar = Calendar.getInstance();
                    long currentDate = calendar.getTimeInMillis();
                    calendar.setTimeInMillis(purchaseTime);
                    if (productId.equals("one_month")) {
                        // Whichever plan is picked, an active one shows its expiry and an expired one may be renewed or changed.
                        calendar.add(Calendar.MONTH, 1);
                        // If a different plan is selected while the stored one is still active,
                        // the outer else below shows the expiry as well.
                        if (pId.equals(productId) || currentDate > calendar.getTimeInMillis()) {
                            if (currentDate > calendar.getTimeInMillis()) {
                                if (bp.isSubscriptionUpdateSupported()) {
                                    bp.subscribe(SubscriptionActivity.this, pId);
                                    // Records when the purchase flow was launched;
                                    // onProductPurchased resets it to 0 once no events remain in
                                    // RCActivity.eventList.
                                    db.child("timestampTwelve").setValue(System.currentTimeMillis());
                                    // Marks a pending purchase so that onProductPurchased can
                                    // remove it again.
                                    RCActivity.eventList.add("subscription");
                                } else {
                                    subscribe.setClickable(true);
                                    Toast.makeText(SubscriptionActivity.this, "Subscription update is not supported.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                dialogSubscriptionDone(calendar.getTime());
                            }
                        } else {
                            dialogSubscriptionDone(calendar.getTime());
                        }
                    } else if (productId.equals("one_year")) {
                        // Same test as the monthly branch, with a one-year term.
                        calendar.add(Calendar.YEAR, 1);
                        if (pId.equals(productId) || currentDate > calendar.getTimeInMillis()) {
                            if (currentDate > calendar.getTimeInMillis()) {
                                if (bp.isSubscriptionUpdateSupported()) {
                                    bp.subscribe(SubscriptionActivity.this, pId);
                                    db.child("timestampTwelve").setValue(System.currentTimeMillis());
                                    RCActivity.eventList.add("subscription");
                                } else {
                                    subscribe.setClickable(true);
                                    Toast.makeText(SubscriptionActivity.this, "Subscription update is not supported.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                dialogSubscriptionDone(calendar.getTime());
                            }
                        } else {
                            dialogSubscriptionDone(calendar.getTime());
                        }
                    } else {
                        // No recognised stored plan, as for a user who has never bought one, so
                        // billing starts without any expiry check.
                        if (bp.isSubscriptionUpdateSupported()) {
                            bp.subscribe(SubscriptionActivity.this, pId);
                            db.child("timestampTwelve").setValue(System.currentTimeMillis());
                            RCActivity.eventList.add("subscription");
                        } else {
                            subscribe.setClickable(true);
                            Toast.makeText(SubscriptionActivity.this, "Subscription update is not supported.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(SubscriptionActivity.this, "Please select the plan first.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // checkSubTime runs right after initialize; the database read and the billing setup
        // proceed independently, and subscribe relies on both the stored fields and bp.
        bp = new BillingProcessor(this, LICENSE_KEY, this);
        bp.initialize();
        checkSubTime();
    }

    /**
     * Builds a new adapter over the shared map each time rather than notifying the existing one,
     * so the list shows every listing that has arrived.
     */
    void notifyDataSet() {
        adapter = new ProductSubscriptionAdapter(myMap, this, this);
        recyclerViewProduct.setAdapter(adapter);
    }

    ProductSubscriptionAdapter adapter;

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // Overwrites the fields so that later subscribe taps compute expiry from this purchase
        // without rereading the database.
        purchaseTime = details.purchaseData.purchaseTime.getTime();
        this.productId = details.purchaseData.productId;

        DatabaseReference db;
        db = FirebaseDatabase.getInstance().getReference().child("subscription_details");
        db = db.child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Stored as a string; checkSubTime parses it back with Long.parseLong.
        db.child("purchase_time").setValue(String.valueOf(details.purchaseData.purchaseTime.getTime()));
        db.child("order_id").setValue(details.purchaseData.orderId);
        db.child("product_id").setValue(details.purchaseData.productId);
        db.child("purchase_token").setValue(details.purchaseData.purchaseToken);

        if (RCActivity.eventList.contains("subscription")) {
            // removeAll with a singleton drops every copy of the marker, not just one.
            RCActivity.eventList.removeAll(Collections.singleton("subscription"));
        }
        if (RCActivity.eventList.isEmpty()) {
            // this.db is the user_info reference field, not the local subscription_details
            // reference declared above.
            this.db.child("timestampTwelve").setValue(0);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.e("msg", String.valueOf(error));
    }

    @Override
    public void onBillingInitialized() {
        // The two listing requests answer asynchronously and in either order; each adds its entry
        // and rebuilds the list. A null response adds nothing but still rebuilds.
        bp.getSubscriptionListingDetailsAsync("one_month", new BillingProcessor.ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<SkuDetails> list) {
                if (list != null) {
                    myMap.put("Month", list.get(0));
                }
                notifyDataSet();
            }

            @Override
            public void onSkuDetailsError(String s) {
            }
        });

        bp.getSubscriptionListingDetailsAsync("one_year", new BillingProcessor.ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<SkuDetails> list) {
                if (list != null) {
                    myMap.put("Year", list.get(0));
                }
                notifyDataSet();
            }

            @Override
            public void onSkuDetailsError(String s) {
            }
        });

        bp.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
            @Override
            public void onPurchasesSuccess() {
            }

            @Override
            public void onPurchasesError() {
            }
        });
    }

    @Override
    public void onItemClickListner(SkuDetails details, String id, int selectedIndex) {
        if (details != null) {
            // A null item leaves the previous selection in pId unchanged.
            pId = details.productId;
        } else {
            Toast.makeText(this, "Somthing missing...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        if (bp != null) {
            // Releases the billing connection before the activity is torn down.
            bp.release();
        }
        super.onDestroy();
    }

    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

    void checkSubTime(){
        // Dismissed only when the snapshot arrives; because the dialog is not cancelable, it
        // blocks input until then.
        dialog.show();
        FirebaseDatabase.getInstance().getReference("subscription_details").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing child leaves purchaseTime at 0 or productId empty; an empty productId
                // sends subscribe straight to billing.
                if (snapshot.child("purchase_time").getValue() !=null){
                    purchaseTime = Long.parseLong(snapshot.child("purchase_time").getValue().toString());
                }
                if (snapshot.child("product_id").getValue() !=null){
                    productId = snapshot.child("product_id").getValue().toString();
                }
                dialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    void dialogSubscriptionDone(Date expDate) {
        // Day, short month name and four-digit year, formatted in the device's default locale.
        String expDateS = new SimpleDateFormat("dd MMM yyyy").format(expDate);
        Dialog dialogThanks = new Dialog(this);
        dialogThanks.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogThanks.setCancelable(true);
        dialogThanks.setContentView(R.layout.dialog_subscription_done);
        Window window = dialogThanks.getWindow();
        // Full width and pinned to the bottom, drawn on a rounded white background.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(getDrawable(R.drawable.bg_rounded_white_dialog));
        ImageView crossIcon = dialogThanks.findViewById(R.id.tv_cross);
        Button thanks = dialogThanks.findViewById(R.id.btn_thanks);
        TextView textDate = dialogThanks.findViewById(R.id.tv_exp_date);
        textDate.setText(expDateS);

        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both close paths dismiss the dialog and make the subscribe button clickable
                // again.
                dialogThanks.dismiss();
                subscribe.setClickable(true);
            }
        });
        thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogThanks.dismiss();
                subscribe.setClickable(true);
            }
        });
        dialogThanks.show();
    }
}
