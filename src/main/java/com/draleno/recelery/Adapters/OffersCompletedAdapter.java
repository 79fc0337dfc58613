/*
 * Shows offers as RecyclerView rows in two stages: bind styles the status tag and action button
 * from the offer's status, then database listeners fill in the name, quantity, expiry, pantry
 * label and image as results arrive. A persistent listener on the offer's marketplace item leads
 * to a persistent listener on its pantry food item and to a one-time read of the seller's
 * user_info record, which also supplies the phone number the Contact button texts. Each holder
 * keeps the references and listeners it attached so that its next bind can detach them. The button
 * either opens messaging or deletes the offer from the database and from the shared items and ids
 * lists.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Fragments.RatingsFragment;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.MarketplaceItem;
import com.draleno.recelery.Models.Offer;
import com.draleno.recelery.Models.UserInfo;
import com.draleno.recelery.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Row count is items.size(), and every holder reads items, ids and context from this one outer
 * instance, so all rows share the same lists.
 */
public class OffersCompletedAdapter extends RecyclerView.Adapter<OffersCompletedAdapter.CustomViewHolder> {

    /**
     * Offers in display order; a holder reads the offer at its bound position, and removeOffers
     * deletes from this list.
     */
    private ArrayList<Offer> items;
    /**
     * Supplies drawables and colors, serves as Glide's context, starts the messaging activity, and
     * is cast to AppCompatActivity to open the rating screen.
     */
    private Context context;
    /**
     * Database keys under offers, parallel to items: ids.get(i) is the key of items.get(i), so
     * both lists must always have the same length and order.
     */
    private ArrayList<String> ids;
    public FoodItemPantry foodItem;

    /**
     * The lists are kept by reference, so removals made by removeOffers also shrink the caller's
     * own lists.
     */
    public OffersCompletedAdapter(Context context, ArrayList<Offer> items, ArrayList<String> ids) {
        this.context = context;
        this.items = items;
        this.ids = ids;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's size parameters apply.
        View view = inflater.inflate(R.layout.itemview_cell, parent, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // All work happens in bind, including starting database listeners, so each rebind of a
        // recycled holder replaces what its previous bind attached.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Each holder caches its row's views and the seller phone number used by the Contact button.
     */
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
         * The offer currently bound; the seller-read callback compares it with the offer it
         * captured so that a late result for an earlier offer is dropped.
         */
        private Offer offer;
        private MarketplaceItem item;
        /**
         * Set by the seller read and read by the Contact button; null on a fresh holder until its
         * first seller read returns.
         */
        private String phone;
        /**
         * Each persistent listener is kept with the reference it was added to, because
         * removeEventListener must be called on that same reference.
         */
        private DatabaseReference itemRef, foodRef;
        private ValueEventListener itemListener, foodListener;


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
            // Set once per holder: bind only changes the action button's visibility, so status
            // stays shown and delete stays hidden for every offer.
            this.status.setVisibility(View.VISIBLE);
            this.action.setVisibility(View.VISIBLE);
            this.delete.setVisibility(View.GONE);
        }

        /**
         * Status strings are matched exactly; any other status leaves the tag and button as a
         * recycled row last set them. The ACCEPTED branch hides the button once paid, and the
         * branches that label it show it again.
         */
        public void bind(int position) {
            offer = items.get(position);

            // getStatus must be non-null, since equals is called on it directly.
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
                status.setText("Completed");
                status.setBackground(context.getResources().getDrawable(R.drawable.green_tag));
                status.setTextColor(context.getResources().getColor(R.color.white));
                // A tap on an accepted offer opens the seller's rating screen.
                itemView.setOnClickListener(v -> rateSeller(offer.getSeller_id()));

                // An accepted offer needs a non-null escrow status; PAYMENT_COMPLETED hides the
                // button, and any other value shows Contact.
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

            // The persistent listeners of the offer this holder showed before are removed, so they
            // cannot write into its views.
            if (itemListener != null) itemRef.removeEventListener(itemListener);
            if (foodListener != null) foodRef.removeEventListener(foodListener);
            // The removal above must come first, because itemRef and itemListener are overwritten
            // next and the old listener could then no longer be detached.
            DatabaseReference mref = FirebaseDatabase.getInstance().getReference("marketplace_items").child(offer.getMarketplace_item_id());
            itemRef = mref;
            // addValueEventListener fires once with the current item and again on every change, so
            // the food and seller lookups below rerun each time the marketplace item changes.
            itemListener = mref.addValueEventListener(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // Offers whose marketplace item has no food_item_id skip the food lookup but
                    // still load the seller info below.
                    if (snapshot.child("food_item_id").getValue() != null){
                        String foodID = snapshot.child("food_item_id").getValue().toString();

                        // Each item update replaces the food listener, detaching the previous one
                        // first, so at most one food listener per holder stays attached.
                        DatabaseReference foodReference = FirebaseDatabase.getInstance().getReference("food_items").child("pantry_items").child(foodID);
                        if (foodListener != null) foodRef.removeEventListener(foodListener);
                        foodRef = foodReference;
                        foodListener = foodReference.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // Each child is applied only when present, so a missing field
                                // leaves that view showing whatever the recycled row last had.
                                if(snapshot.child("name").getValue()!= null){
                                    String food_name = snapshot.child("name").getValue().toString();
                                    item_name_price.setText(food_name);
                                }
                                if(snapshot.child("quantity").getValue()!=null){
                                    String Quantity = snapshot.child("quantity").getValue().toString();
                                    // The quantity is parsed as a double and rounded, e.g. "2.456"
                                    // shows "Quantity: 2.46" and "3" shows "Quantity: 3.0";
                                    // non-numeric text throws NumberFormatException inside this
                                    // callback.
                                    quantity.setText("Quantity: " + roundTwoDecimals(Double.parseDouble(Quantity)));
                                }
                                if (snapshot.child("expectedLifeMS").getValue() != null){
                                    Double ms_to_days = Double.valueOf(snapshot.child("expectedLifeMS").getValue().toString());
                                    // The divisor is 86,400,000 ms per day, computed in int
                                    // without overflow; e.g. 129,600,000 ms becomes 1.5 days.
                                    ms_to_days = ms_to_days/(1000*60*60*24);
                                    // The remainder keeps the value under 365, so 400 days shows
                                    // as 35.0; Double.toString then prints at least one decimal,
                                    // giving e.g. "1.5 days until expiry".
                                    ms_to_days = ms_to_days%365;
                                    String days = ms_to_days.toString();
                                    expiry.setText(days + " days until expiry");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                            }
                        });
                    }
                    //Pantry Information
                    Offer looked = offer;
                    // This seller read runs once per item update, with or without a food id, and
                    // the offer captured just above lets its callback detect a rebind.
                    DatabaseReference userReference = FirebaseDatabase.getInstance().getReference("user_info").child(offer.getSeller_id());
                    // A missing name prints "null's Pantry", and a missing phone is stored as the
                    // text "null". A missing image child loads nothing into the image view.
                    userReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // A read that returns after the holder was bound to another offer leaves
                            // the row, phone included, to that offer's own read.
                            if (looked != offer) return;
                            // The cast assumes name is stored as a string value.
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

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });

            // Handle button
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is chosen by the button's current label, which bind sets, so a
                    // label changed in bind must be changed here too; Clear and Cancel both delete
                    // the offer.
                    if (action.getText().toString().equals("Contact")) {
                        // Opens the messaging app with the seller's number in the "address" extra
                        // and an empty body.
                        Uri uri = Uri.parse("sms:");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.putExtra(Intent.EXTRA_TEXT, "");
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

        /**
         * Opens RatingsFragment with the seller's user_info record, in the keys its onCreate reads.
         */
        void rateSeller(String sellerId) {
            // A one-time read, so each tap opens the rating screen with the seller's record as it
            // is at that moment.
            FirebaseDatabase.getInstance().getReference("user_info").child(sellerId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The seller node must exist and map onto UserInfo, because seller is
                    // dereferenced without a null check.
                    UserInfo seller = snapshot.getValue(UserInfo.class);
                    Bundle args = new Bundle();
                    args.putString("email", seller.getEmail());
                    args.putString("id", sellerId);
                    args.putString("image", seller.getImage());
                    args.putString("name", seller.getName());
                    args.putInt("num_ratings", seller.getNum_ratings());
                    args.putString("phone", seller.getPhone());
                    args.putDouble("rating", seller.getRating());
                    // The cast requires context to be an AppCompatActivity; the fragment replaces
                    // frame_layout's content and is put on the back stack, so Back returns to this
                    // list.
                    Fragment fragment = new RatingsFragment();
                    fragment.setArguments(args);
                    ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frame_layout, fragment).addToBackStack(null).commit();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }

        public void removeOffers(int position) {
            // ids.get throws for an out-of-range position before anything is deleted; the database
            // delete runs asynchronously and the local removal below does not wait for it.
            FirebaseDatabase.getInstance().getReference("offers").child(ids.get(position))
                    .removeValue();
            // ArrayList.remove(int) shifts every later offer down by one, so ids must lose the
            // same index to stay aligned.
            items.remove(position);
            // keep ids aligned with items
            ids.remove(position);
            // Rebinding every row gives each remaining holder its new position and reattaches its
            // listeners for the offer now at that position.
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
                            String days = ms_to_days.toString();
                            expiry.setText(days + " days until expiry");
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }

    }

    /**
     * Rounds to at most two decimals with no trailing zeros. The result is parsed back, so it is
     * formatted with US symbols, whose decimal point parses in every locale.
     */
    double roundTwoDecimals(double d) {
        // For example 2.456 formats as "2.46" and 3.0 as "3", which parse back to 2.46 and 3.0.
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(twoDForm.format(d));
    }
}
