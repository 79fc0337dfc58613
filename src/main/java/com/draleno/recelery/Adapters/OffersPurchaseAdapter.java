/*
 * Lists the buyer's offers as rows: bind styles the status tag and a Cancel, Contact or Clear
 * button, then a persistent listener on the offer's marketplace item starts a one-time food read
 * and a one-time seller read that fill the row once they return. The seller read also stores the
 * phone number the Contact button texts. Only the marketplace-item listener is tracked per holder,
 * and the next bind detaches it. Cancel and Clear delete the offer from the database and from the
 * shared items and ids lists.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.MarketplaceItem;
import com.draleno.recelery.Models.Offer;
import com.draleno.recelery.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for the buyer's own offers. It differs from the completed-offers adapter only in its
 * Accepted label, a one-shot food lookup and where the seller lookup sits. items[i] and ids[i] must
 * stay aligned.
 */
public class OffersPurchaseAdapter extends RecyclerView.Adapter<OffersPurchaseAdapter.CustomViewHolder> {

    /**
     * Offers in display order, shared by every holder; removeOffers deletes from this list.
     */
    private ArrayList<Offer> items;
    /**
     * Provides resources and Glide's context, and starts the messaging activity for Contact.
     */
    private Context context;
    /**
     * Keys of the offers under the offers node, so ids.get(i) names the record for items.get(i).
     */
    private ArrayList<String> ids;
    public FoodItemPantry foodItem;

    /**
     * Both lists are held by reference, so deleting a row also removes it from the caller's lists.
     */
    public OffersPurchaseAdapter(Context context, ArrayList<Offer> items, ArrayList<String> ids) {
        this.context = context;
        this.items = items;
        this.ids = ids;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The row is inflated with attachToRoot false, because RecyclerView adds it to the parent
        // itself.
        View view = inflater.inflate(R.layout.itemview_cell, parent, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // Binding also starts database reads, so each rebind of a recycled holder restarts them
        // for the new offer.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView item_name_price;
        private ImageView food_image;
        private TextView pantry;
        private TextView quantity;
        private TextView expiry;
        private ImageView delete;
        private TextView status;
        private TextView action;
        /**
         * Bound offer, checked by the seller-read callback so that a result for an earlier offer
         * is discarded.
         */
        private Offer offer;
        private MarketplaceItem item;
        /**
         * Written by the seller read, read by the Contact button; null on a fresh holder until
         * that read returns.
         */
        private String phone;
        /**
         * Reference and listener are kept together, because the listener can only be removed from
         * the reference it was added to.
         */
        private DatabaseReference itemRef;
        private ValueEventListener itemListener;


        public CustomViewHolder(View itemView) {
            super(itemView);
            this.item_name_price = itemView.findViewById(R.id.last4);
            this.pantry = itemView.findViewById(R.id.pantry_text);
            this.quantity = itemView.findViewById(R.id.quantity_text);
            this.food_image = itemView.findViewById(R.id.item_image);
            this.expiry = itemView.findViewById(R.id.expiry_text);
            this.delete = itemView.findViewById(R.id.delete);
            this.status = itemView.findViewById(R.id.status);
            this.action = itemView.findViewById(R.id.action);
            // Fixed for the holder's lifetime: bind only toggles the action button, never status
            // or delete.
            this.status.setVisibility(View.VISIBLE);
            this.action.setVisibility(View.VISIBLE);
            this.delete.setVisibility(View.GONE);
        }

        /**
         * Only PENDING, ACCEPTED and REJECTED restyle the row. Any other status keeps the recycled
         * row's old label and colors. The button hidden for PAYMENT_COMPLETED is shown again by the
         * branches that label it.
         */
        public void bind(int position) {
            offer = items.get(position);

            // The status must be non-null, as equals is called on it directly.
            if (offer.getStatus().equals("PENDING")) {
                status.setText("Pending");
                status.setBackground(context.getResources().getDrawable(R.drawable.yellow_tag));
                status.setTextColor(context.getResources().getColor(R.color.white));

                action.setVisibility(View.VISIBLE);
                action.setText("Cancel");
                action.setBackground(context.getResources().getDrawable(R.drawable.green_tag));
                action.setTextColor(context.getResources().getColor(R.color.white));
            }
            else if (offer.getStatus().equals("ACCEPTED")) {
                status.setText("Accepted");
                status.setBackground(context.getResources().getDrawable(R.drawable.green_tag));
                status.setTextColor(context.getResources().getColor(R.color.white));

                // Requires a non-null escrow status; PAYMENT_COMPLETED hides the button, any other
                // value shows Contact.
                if (offer.getEscrow_status().equals("PAYMENT_COMPLETED")) {
                    action.setVisibility(View.GONE);
                }
                else {
                    action.setVisibility(View.VISIBLE);
                    action.setText("Contact");
                    action.setBackground(context.getResources().getDrawable(R.drawable.green_tag));
                    action.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
            else if (offer.getStatus().equals("REJECTED")) {
                status.setText("Rejected");
                status.setBackground(context.getResources().getDrawable(R.drawable.red_tag));
                status.setTextColor(context.getResources().getColor(R.color.white));

                action.setVisibility(View.VISIBLE);
                action.setText("Clear");
                action.setBackground(context.getResources().getDrawable(R.drawable.green_tag));
                action.setTextColor(context.getResources().getColor(R.color.white));
            }

            DatabaseReference mref = FirebaseDatabase.getInstance().getReference("marketplace_items").child(offer.getMarketplace_item_id());
            // The holder keeps this persistent listener and removes it when bound again, so the
            // offer it showed before cannot overwrite its views.
            if (itemListener != null) itemRef.removeEventListener(itemListener);
            itemRef = mref;
            // Fires with the item's current data and again on each change, so the reads below
            // repeat whenever the marketplace item changes.
            itemListener = mref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // When the item has no food id, neither the food lookup nor the seller lookup
                    // runs, so pantry and image keep their recycled values.
                    if (snapshot.child("food_item_id").getValue() != null){
                        String foodID = snapshot.child("food_item_id").getValue().toString();


                        DatabaseReference foodReference = FirebaseDatabase.getInstance().getReference("food_items").child("pantry_items").child(foodID);
                        // A single read: later edits to the food item do not update the row until
                        // the marketplace item changes or the holder is rebound.
                        foodReference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {

                                // Fields are set only when present, so an absent one keeps the
                                // recycled row's text.
                                if(snapshot.child("name").getValue()!= null){
                                    String food_name = snapshot.child("name").getValue().toString();
                                    item_name_price.setText(food_name);
                                }
                                if(snapshot.child("quantity").getValue()!=null){
                                    String Quantity = snapshot.child("quantity").getValue().toString();
                                    // Rounded to two decimals, e.g. stored 1.005 parses and
                                    // formats to about 1.0 or 1.01 by DecimalFormat's rounding,
                                    // while 2.456 shows "Quantity: 2.46"; text that is not a
                                    // number throws NumberFormatException.
                                    quantity.setText("Quantity: " + roundTwoDecimals(Double.parseDouble(Quantity)));
                                }
                                if (snapshot.child("expectedLifeMS").getValue() != null){
                                    Double ms_to_days = Double.valueOf(snapshot.child("expectedLifeMS").getValue().toString());
                                    // Dividing by 86,400,000 ms per day, e.g. 172,800,000 ms gives
                                    // 2.0 days.
                                    ms_to_days = ms_to_days/(1000*60*60*24);
                                    // Values of 365 days or more keep only the remainder, so 370
                                    // days prints "5.0 days until expiry".
                                    ms_to_days = ms_to_days%365;
                                    String days = ms_to_days.toString();
                                    expiry.setText(days + " days until expiry");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
                        //Pantry Information
                        Offer looked = offer;
                        // Runs only when the item has a food id, once per item update; the offer
                        // captured just above lets the callback detect a rebind.
                        DatabaseReference userReference = FirebaseDatabase.getInstance().getReference("user_info").child(offer.getSeller_id());
                        // The seller id must be non-null. A missing name shows "null's Pantry", a
                        // missing phone becomes the text "null", and a missing image loads nothing.
                        userReference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // A read that returns after the holder was bound to another offer leaves
                                // the row, phone included, to that offer's own read.
                                if (looked != offer) return;
                                // The cast assumes the seller's name is stored as a string.
                                String Name = (String) snapshot.child("name").getValue();
                                pantry.setText(Name + "'s Pantry");

                                // Get phone
                                phone = String.valueOf(snapshot.child("phone").getValue());



                                // food_image
                                Glide.with(context)
                                        .load((String) snapshot.child("image").getValue()) // image url
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(food_image);   // Imageview to set
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });


            // Handle button
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch is picked by the label bind gave the button, so labels here and
                    // in bind must match; Clear and Cancel both delete.
                    if (action.getText().toString().equals("Contact")) {
                        Uri uri = Uri.parse("sms:");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        // The number goes in the "address" extra with an empty body, so the
                        // messaging app opens addressed to the seller.
                        intent.putExtra("address", phone);
                        context.startActivity(intent);
                    }
                    else if (action.getText().toString().equals("Clear")) {
                        removeOffers(position);
                    }
                    else if (action.getText().toString().equals("Cancel")) {
                        removeOffers(position);
                    }
                }
            });
        }

        public void removeOffers(int position) {
            // An out-of-range position makes ids.get throw before any delete; removeValue is
            // asynchronous and the local lists change without waiting for it.
            FirebaseDatabase.getInstance().getReference("offers").child(ids.get(position))
                    .removeValue();
            // Removing by index shifts later offers down by one, so ids must drop the same index
            // to stay aligned.
            items.remove(position);
            // keep ids aligned with items
            ids.remove(position);
            // Every row is rebound, so each remaining holder gets its shifted position and fresh
            // reads for its offer.
            notifyDataSetChanged();
        }


        public void foodQuery(){

            DatabaseReference foodRef = FirebaseDatabase.getInstance().getReference("food_items").child("pantry_items");

            foodRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    for(DataSnapshot ds : snapshot.getChildren()){
                        FoodItemPantry food = ds.getValue(FoodItemPantry.class);

                        if(food.getId().equals(item.getFood_item_id())){
                            foodItem = food;
                            item_name_price.setText(foodItem.getName());
                            quantity.setText("Quantity: " + foodItem.getQuantity());
                            Double ms_to_days = foodItem.getExpectedLifeMS()/(1000*60*60*24);
                            ms_to_days = ms_to_days%365;
                            expiry.setText(ms_to_days + " days until expiry");
                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }

    }

    double roundTwoDecimals(double d) {
        // For example 2.456 becomes "2.46" and 3.0 becomes "3", parsed back to 2.46 and 3.0.
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(twoDForm.format(d));
    }
}
