/*
 * Lists offers received from buyers and fills in only those whose status is ACCEPTED, using
 * Realtime Database lookups made at bind time. Binding an accepted row switches the shared row
 * layout to its accepted look, then reads the offer's marketplace item. When that returns, it
 * reads two things at once: the pantry item under food_items/pantry_items for name and quantity,
 * and the buyer under user_info for name, phone and picture. The callbacks write straight into the
 * holder's views and its phone1 field. The contact button then hands the row position and phone1
 * to the listener given at construction.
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

public class OffersReceivedAcceptedAdapter
        extends RecyclerView.Adapter<OffersReceivedAcceptedAdapter.CustomViewHolder> {


    private Context context;
    /**
     * The caller's own list, not a copy; positions given to the listener index into it.
     */
    public ArrayList<Offer> items;

    /**
     * Called from the contact button's click handler without a null check, so it must be supplied.
     */
    MyReceivedAcceptOffersListener myReceivedAcceptOffersListener;

    public interface MyReceivedAcceptOffersListener {
        /**
         * position is the adapter position when the row was bound; phone is the buyer's phone, or
         * empty if the lookup has not returned or the buyer record has none.
         */
        void callbackDeliverOffers(int position, String phone);

    }

    public OffersReceivedAcceptedAdapter(
            Context context, ArrayList<Offer> items, MyReceivedAcceptOffersListener myReceivedAcceptOffersListener) {
        this.context = context;
        this.items = items;
        this.myReceivedAcceptOffersListener = myReceivedAcceptOffersListener;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_offers_received, parent, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // getStatus must not return null; rows with any other status get no setup here.
        if (items.get(position).getStatus().equals("ACCEPTED")) {
            holder.completeBind(position);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Formats with at most two fraction digits using US symbols, so the decimal point is always a
     * dot that parseDouble accepts, then parses back: 3.14159 becomes "3.14" and then 3.14, and
     * 2.0 becomes "2" and then 2.0.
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
        private TextView phone;

        /**
         * Written by the buyer lookup and read only when contact is tapped, so a tap before the
         * lookup returns sends an empty string.
         */
        String phone1 = "";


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
            phone = view.findViewById(R.id.tv_user_phone);
        }

        public void completeBind(int position) {
            Offer offer = items.get(position);
            // The previous buyer's phone is cleared until this offer's buyer lookup returns.
            phone1 = "";
            // The same item_offers_received layout is used for pending offers, so each bind sets
            // every button's visibility instead of relying on the inflated defaults.
            reject.setVisibility(View.GONE);
            accept.setVisibility(View.GONE);
            contact.setVisibility(View.VISIBLE);
            quantity.setVisibility(View.VISIBLE);
            layout.setBackground(context.getResources().getDrawable(R.color.lightGrey));
            DatabaseReference db_marketplace_items = FirebaseDatabase.getInstance().getReference("marketplace_items");
            DatabaseReference db_user_info = FirebaseDatabase.getInstance().getReference("user_info");
            DatabaseReference db_food_items = FirebaseDatabase.getInstance().getReference("food_items");

            db_marketplace_items.child(offer.getMarketplace_item_id()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot marketplaceItem) {
                    // Without a food_item_id no further lookups run; when it is present, price
                    // must be present too, because its toString call has no null check.
                    if (marketplaceItem.child("food_item_id").getValue() != null) {
                        String foodItemId = marketplaceItem.child("food_item_id").getValue().toString();
                        Double price = Double.valueOf(marketplaceItem.child("price").getValue().toString());

                        // This lookup and the buyer lookup below start together and may finish in
                        // either order; they write to different views, so order does not matter.
                        db_food_items.child("pantry_items").child(foodItemId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot foodItem) {
                                if (foodItem.child("name").getValue() != null) {
                                    String foodName = foodItem.child("name").getValue().toString();
                                    // Only the unit price is rounded, not the product, so a price
                                    // of 1.1 with quantity 3 prints as 3.3000000000000003.
                                    name_price.setText(foodName + " | $" + roundTwoDecimals(price) * offer.getQuantity());
                                }

                                if (foodItem.child("quantity").getValue() != null) {
                                    String foodQuantity = foodItem.child("quantity").getValue().toString();
                                    // The stored quantity must parse as a number; "2.5" shows as
                                    // "Quantity: 2.5" and "3" shows as "Quantity: 3.0", since the
                                    // rounded double is printed directly.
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
                                if (buyerItem.child("name").getValue() != null) {
                                    buyer.setText("From " + (String) buyerItem.child("name").getValue());
                                }

                                if(buyerItem.child("phone").getValue() != null) {
                                    // String.valueOf accepts any stored type, so a phone saved as
                                    // a number is turned into its digits.
                                    phone1 =String.valueOf(buyerItem.child("phone").getValue());
                                } else {
                                    phone1 = "";
                                }

                                if (buyerItem.child("image").getValue() != null) {
                                    // Shows the user2 drawable until the image loads, crops it to
                                    // a circle, and caches both the downloaded data and the
                                    // transformed result on disk.
                                    Glide.with(context)
                                            .load(buyerItem.child("image").getValue().toString())
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .placeholder(R.drawable.user2)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(image);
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

            // Set again on every bind, so the click reports the position this holder was last
            // bound to.
            contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    myReceivedAcceptOffersListener.callbackDeliverOffers(position, phone1);
                }
            });

        }
    }


}
