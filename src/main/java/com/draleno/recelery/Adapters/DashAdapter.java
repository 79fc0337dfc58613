package com.draleno.recelery.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Fragments.ItemInfoFragment;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.MarketplaceItem;
import com.draleno.recelery.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Adapter for the list of marketplace items on the dashboard,
 * contains each marketplace item with a cost and the user who
 *  sells it
 */
public class DashAdapter extends RecyclerView.Adapter<DashAdapter.CustomViewHolder> {

    Context context;
    List<FoodItemPantry> mList;
    Location loc;

    /**
     * Builds the viewer's location once; every row measures its distance from this point.
     */
    public DashAdapter(Context context, List<FoodItemPantry> list, double lat, double lng) {
        this.context = context;
        this.mList = list;
        loc = new Location("");
        loc.setLatitude(lat);
        loc.setLongitude(lng);
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.marketplace_cell, parent, false);
        return new CustomViewHolder(view);
    }

    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int pos) {
        holder.bind(pos);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Function to round a decimal number to the second decimal place
     */
    double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        // Formats the number with "#.##" and parses it back, e.g. 3.14159 becomes 3.14; US
        // symbols keep the decimal point that parsing expects in every locale.
        return Double.parseDouble(twoDForm.format(d));
    }

    /**
     * Holds the items associated with the adapter
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        float user_rating;
        String user_name, user_img;
        ImageView photo;
        TextView tvInfo, tvItem, tvUser, tvDate;
        RatingBar foodRating;
        boolean accountDeleted = false;
        FragmentManager manager;
        Bundle args;
        DatabaseReference userRef;
        ValueEventListener userListener;

        public CustomViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.foodImage);
            tvInfo = itemView.findViewById(R.id.tvInfo);
            tvItem = itemView.findViewById(R.id.tvItem);
            foodRating = itemView.findViewById(R.id.foodRating);
            tvUser = itemView.findViewById(R.id.tvUser);
            tvDate = itemView.findViewById(R.id.tvDate);
        }

        void bind(final int pos) {
            // Get the corresponding food item based on the position
            FoodItemPantry item = mList.get(pos);
            // Get corresponding marketplace item for that food item
            FirebaseDatabase.getInstance().getReference("marketplace_items").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        MarketplaceItem ouritem = postSnapshot.getValue(MarketplaceItem.class);
                        if (ouritem != null && item.getId().equals(ouritem.getFood_item_id())) {
                            if(ouritem.getItemAddedDate()==null || ouritem.getItemAddedDate().isEmpty()){
                                tvDate.setVisibility(View.GONE);
                            }else{
                                tvDate.setText(ouritem.getItemAddedDate());
                                tvDate.setVisibility(View.VISIBLE);
                            }
                            // Get coordinate of the corresponding marketplace item.
                            Double item_lat = ouritem.getLatitude();
                            Double item_lng = ouritem.getLongitude();
                            Location item_loc = new Location("");
                            item_loc.setLatitude(item_lat);
                            item_loc.setLongitude(item_lng);
                            // Calculate distance between current marketplace item and current user
                            // (convert the default value in meters to miles)
                            double distance = loc.distanceTo(item_loc) * 0.000621371;
                            // Round distance to the nearest hundredths place
                            distance = roundTwoDecimals(distance);
                            // Format for the item's price
                            DecimalFormat df = new DecimalFormat("0.00");
                            // Display item price, item distance, and expected life in days.
                            tvInfo.setText("$" + df.format(ouritem.getPrice()) + " | " + distance + " mi" + " | " + (int) (item.getExpectedLifeMS() / 864000.0 / 100.0) + " days");
                            tvItem.setText(item.getName() + "");
                            // Get info associated with the user of that item
                            userQuery(item.getOwnerId());
                            // Load the first image of the item, if there is one
                            if (ouritem.getImage() != null) {
                                // Create & set image
                                Glide.with(context).load(ouritem.getImage().get(0))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(photo);
                            }
                            // If item is clicked, open the item's info
                            itemView.setOnClickListener(new View.OnClickListener() {
                                @SuppressLint("NotifyDataSetChanged")
                                @Override
                                public void onClick(View v) {
                                    // This pos shadows the bind parameter; the current adapter
                                    // position is used only to check whether the row still exists.
                                    int pos = getAdapterPosition();
                                    if (pos != RecyclerView.NO_POSITION) { // Check if an item was deleted, but
                                        // the user clicked it before the UI removed it
                                        // Place a new item info fragment with an item's description
                                        manager = ((AppCompatActivity) context).getSupportFragmentManager();
                                        args = new Bundle();
                                        // Pass important information to the item info fragment
                                        args.putSerializable("marketplaceitem", ouritem);
                                        // user_name, user_img, user_rating and accountDeleted are
                                        // the values userQuery has delivered by the time of the
                                        // click; before then they are null, 0 or false.
                                        args.putString("pantry", user_name + "'s Pantry");
                                        args.putBoolean("accountDeleted", accountDeleted);
                                        args.putString("user_img", user_img);
                                        args.putString("name", item.getName());
                                        args.putString("type", item.getCategory());
                                        args.putString("subcategory", item.getSubcategory());
                                        args.putDouble("date", item.getExpectedLifeMS());
                                        args.putDouble("exp_time", item.getItemExpTime());
                                        args.putDouble("last_bought", item.getLastBoughtMS());
                                        args.putFloat("quantity", item.getQuantity());
                                        args.putFloat("rating", user_rating);
                                        args.putString("valueContainer", item.getValueContainer());
                                        args.putString("valueMeasure", item.getValueMeasure());
                                        // Initialize the fragment
                                        ItemInfoFragment itemInfoFrag = new ItemInfoFragment();
                                        // Set the arguments for the fragment
                                        itemInfoFrag.setArguments(args);
                                        // Replace the current fragment with the item info fragment
                                        manager.beginTransaction().replace(R.id.frame_layout, itemInfoFrag).addToBackStack(null).commit();
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }

        /**
         * Gets the information regarding the user of the item from the Firebase database
         *
         * @param userId -> Id of the item's owner
         */
        public void userQuery(String userId) {
            // The listener for the user this holder showed before is removed first
            if (userListener != null) userRef.removeEventListener(userListener);
            userRef = FirebaseDatabase.getInstance().getReference("user_info").child(userId);
            // Get information regarding the user of the item
            userListener = userRef.addValueEventListener(new ValueEventListener() {
                // Keeps track of changes in database and retrieves key information
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Get username of associated item
                    user_name = (String) snapshot.child("name").getValue();
                    // Get profile picture url
                    user_img = (String) snapshot.child("image").getValue();
                    // Get the rating of a user
                    if (snapshot.child("rating").getValue() != null) {
                        user_rating = ((Number) Objects.requireNonNull(snapshot.child("rating").getValue())).floatValue();
                    } else {
                        user_rating = 0;
                    }
                    // Displays the name of the owner of the pantry
                    tvUser.setText(user_name + "'s Pantry");
                    // Display the rating of the user
                    foodRating.setRating(user_rating);
                    if(snapshot.hasChild("accountDeleted")) {
                        if (snapshot.child("accountDeleted").getValue() != null) {
                            // Parses the value's text form, so only "true" in any letter case sets
                            // the flag.
                            accountDeleted = Boolean.parseBoolean(snapshot.child("accountDeleted").getValue() + "");
                        }
                    }
                }

                // Unused override
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }
}
