/*
 * Lists offers received from buyers and fills in only those whose status is PENDING, with accept
 * and reject buttons wired to a listener. Binding a pending row reads the offer's marketplace item
 * from the Realtime Database. When that returns, it reads two things at once: the pantry item
 * under food_items/pantry_items for name and quantity, and the buyer under user_info for name and
 * picture. The callbacks write straight into the holder's views. Each bind also measures the row
 * and adds its height to totalHeight, which a caller can read to size a container for the list.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Models.Offer;
import com.draleno.recelery.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class OffersReceivedPendingAdapter
        extends RecyclerView.Adapter<OffersReceivedPendingAdapter.CustomViewHolder> {


    private Context context;
    /**
     * The caller's own list; click handlers read it again at tap time, so later changes to it are
     * visible to them.
     */
    public ArrayList<Offer> items;

    MyPendingOffersListener myPendingOffersListener;

    /**
     * Sum of the measured heights of pending rows, one addition per onBindViewHolder call, so a
     * row bound twice adds its height twice; nothing in this adapter resets it.
     */
    public int totalHeight;

    public interface MyPendingOffersListener {
        /**
         * Both callbacks receive the bind-time position together with the offer found at that
         * position when the button is tapped.
         */
        void callbackAccept(int position, Offer offer);
        void callbackReject(int position, Offer offer);
    }

    public OffersReceivedPendingAdapter(
            Context context, ArrayList<Offer> items, MyPendingOffersListener myPendingOffersListener) {
        this.context = context;
        this.items = items;
        this.myPendingOffersListener = myPendingOffersListener;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_offers_received, parent, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // getStatus must not return null; rows with any other status are neither set up nor added
        // to totalHeight.
        if (items.get(position).getStatus().equals("PENDING")) {
            holder.bind(position);
            // Accumulate the measured height of every bound pending row
            View itemView = holder.itemView;
            // UNSPECIFIED in both directions measures the row at its natural size, with no width
            // or height limit from the parent, so the height reflects content only.
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += itemView.getMeasuredHeight();
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Two-digit rounding with US symbols so parseDouble always sees a dot; for example 7.456
     * becomes "7.46" and then 7.46.
     */
    double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(twoDForm.format(d));
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name_price;
        private TextView buyer;
        private TextView quantity;
        private Button accept;
        private Button reject;
        private LinearLayout layout;
        private Button contact;


        public CustomViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.image_rec);
            name_price = view.findViewById(R.id.name_price);
            buyer = view.findViewById(R.id.buyer);
            quantity = view.findViewById(R.id.quantity);
            accept = view.findViewById(R.id.accept);
            reject = view.findViewById(R.id.reject);
            layout = view.findViewById(R.id.layout);
            contact =  view.findViewById(R.id.contact);
        }

        public void bind(int position) {
            Offer offer = items.get(position);
            // The item_offers_received layout is shared with accepted offers, so the contact
            // button is hidden and both action buttons are shown on each bind.
            contact.setVisibility(View.GONE);
            reject.setVisibility(View.VISIBLE);
            accept.setVisibility(View.VISIBLE);
            layout.setBackground(context.getResources().getDrawable(R.color.lightGrey));
            DatabaseReference db_marketplace_items = FirebaseDatabase.getInstance().getReference("marketplace_items");
            DatabaseReference db_user_info = FirebaseDatabase.getInstance().getReference("user_info");
            DatabaseReference db_food_items = FirebaseDatabase.getInstance().getReference("food_items");

            db_marketplace_items.child(offer.getMarketplace_item_id()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot marketplaceItem) {
                    // No further lookups run without a food_item_id; when it is present, price
                    // must be present too, since it is read without a null check.
                    if (marketplaceItem.child("food_item_id").getValue() != null) {
                        String foodItemId = marketplaceItem.child("food_item_id").getValue().toString();
                        Double price = Double.valueOf(marketplaceItem.child("price").getValue().toString());

                        db_food_items.child("pantry_items").child(foodItemId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot foodItem) {
                                if (foodItem.child("name").getValue() != null) {
                                    String foodName = foodItem.child("name").getValue().toString();
                                    // The unit price is rounded before being multiplied by the
                                    // offer quantity, so a price of 2.499 with quantity 2 shows
                                    // 2.5 times 2, which is 5.0.
                                    name_price.setText(foodName + " | $" + roundTwoDecimals(price) * offer.getQuantity());
                                }

                                if (foodItem.child("quantity").getValue() != null) {
                                    String foodQuantity = foodItem.child("quantity").getValue().toString();
                                    // "4" shows as "Quantity: 4.0", because the rounded double is
                                    // concatenated directly.
                                    quantity.setText("Quantity: " + roundTwoDecimals(Double.parseDouble(foodQuantity)));
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        db_user_info.child(offer.getBuyer_id()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot buyerItem) {
                                // The name is cast to String and concatenated without a check, so
                                // a missing name prints as the text null after "From".
                                if (buyerItem != null) {
                                    buyer.setText("From " + (String) buyerItem.child("name").getValue());
                                    if (buyerItem.child("image").getValue() != null) {
                                        // Unlike the accepted list, no placeholder is set, so the
                                        // view keeps its current image until the load completes.
                                        Glide.with(context).load(buyerItem.child("image").getValue().toString()).diskCacheStrategy(DiskCacheStrategy.ALL).apply(RequestOptions.circleCropTransform()).into(image);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // items.get(position) runs at tap time, so the offer passed is whatever is at
                    // that index then, not necessarily the one bound.
                    myPendingOffersListener.callbackAccept(position, items.get(position));
                }
            });

            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same lookup as accept: the bind-time position indexes the list as it is at
                    // tap time.
                    myPendingOffersListener.callbackReject(position, items.get(position));
                }
            });
        }
    }


}
