/*
 * Renders cart entries as rows showing name, quantity, expiry text, pantry name and the first
 * image of the linked marketplace item. A row's delete icon opens a confirm dialog. Confirming
 * removes the entry from both CartManager.cartItems and this adapter's list, asks the fragment to
 * recompute its total, and writes 0 to the user's timestampCart once the cart is empty. While
 * bound, each holder also keeps a Firebase listener on food_items/pantry_items that looks for the
 * pantry item matching its item's food_item_id.
 */
package com.draleno.recelery.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Fragments.CartFragment;
import com.draleno.recelery.Functionality.CartManager;
import com.draleno.recelery.Models.CartModel;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.MarketplaceItem;
import com.draleno.recelery.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CustomViewHolder> {

    Context context;
    ArrayList<CartModel> items;
    HashMap<MarketplaceItem,Integer> offers;
    CartFragment fragment;
    /**
     * Shared by all holders, so it holds whichever holder's listener most recently found a match.
     */
    public FoodItemPantry foodItem;
    String userId;

    public CartAdapter(Context context, ArrayList<CartModel> items, HashMap offers,CartFragment fragment){
        this.context = context;
        this.items = items;
        this.offers = offers;
        this.fragment = fragment;
        // Requires a signed-in user, because FirebaseAuth.getCurrentUser() returns null when
        // nobody is signed in.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_cell, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.bind(position);
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<MarketplaceItem> list){
        list.addAll(list);
        notifyDataSetChanged();
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView photo;
        TextView tvInfo;
        TextView tvQuantity;
        TextView tvExpiry;
        TextView tvPantry;
        ImageView delete;
        TextView status;
        TextView action;
        FragmentManager manager;
        Bundle args;
        MarketplaceItem item;
        /**
         * Kept per holder so the next bind can detach it before attaching a new one.
         */
        ValueEventListener pantryListener;

        public CustomViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.item_image);
            tvInfo = itemView.findViewById(R.id.last4);
            tvPantry = itemView.findViewById(R.id.pantry_text);
            tvQuantity = itemView.findViewById(R.id.quantity_text);
            tvExpiry = itemView.findViewById(R.id.expiry_text);
            status = itemView.findViewById(R.id.status);
            delete = itemView.findViewById(R.id.delete);
            action = itemView.findViewById(R.id.action);

        }

        public void bind(int position) {
            // The marketplace item is also read by the pantry listener below to match
            // food_item_id.
            item = items.get(position).getMarketplaceItem();
            tvInfo.setText(items.get(position).getItemName());
            // No separator is added; for example a quantity of 3 shows as "Quantity3".
            tvQuantity.setText("Quantity" + items.get(position).getQuantity());
            tvExpiry.setText(items.get(position).getDaysExpiry());
            tvPantry.setText(items.get(position).getUserpantryName());
            // Cart rows never show the status and action views of this layout.
            status.setVisibility(View.GONE);
            action.setVisibility(View.GONE);

            // Only the first image URL is loaded, and Glide caches both the original and the
            // resized image on disk.
            if(item.getImage() != null) {
                Glide.with(context)
                        .load(item.getImage().get(0))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(photo);
            }

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogRemoveItem();
                }
            });
            // The persistent listener added at this holder's previous bind is removed first, so
            // one listener per holder fires whenever pantry_items changes.
            DatabaseReference pantryItems = FirebaseDatabase.getInstance().getReference("food_items").child("pantry_items");
            if (pantryListener != null) pantryItems.removeEventListener(pantryListener);
            pantryListener = pantryItems
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // Scans every pantry item on each change. The last match wins, and
                            // when nothing matches, foodItem keeps its previous value.
                            for(DataSnapshot sp: snapshot.getChildren()){
                                FoodItemPantry tempFI = sp.getValue(FoodItemPantry.class);
                                if(tempFI.getId().equals(item.getFood_item_id())){
                                    foodItem = tempFI;
                                }
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
        }

        public void dialogRemoveItem(){
            final Dialog dialog = new Dialog(context);

            // Android requires window features to be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_delete_cart);

            TextView removeText = dialog.findViewById(R.id.tv_remove);
            TextView cancelText = dialog.findViewById(R.id.tv_cancel);

            removeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must run before the index-based removal below, because it looks up the entry
                    // by the holder's current position.
                    CartManager.cartItems.remove(items.get(getAdapterPosition()));
                    items.remove(getAdapterPosition());
                    // Rebinds every row, so the positions of the remaining rows are brought up to
                    // date.
                    notifyDataSetChanged();
                    // Runs after the removal so the recomputed total leaves out the removed entry.
                    fragment.changeTotal();
                    dialog.dismiss();
                    // Once the last entry is removed, the stored cart timestamp is reset to 0.
                    if(items.isEmpty()){
                        FirebaseDatabase.getInstance().getReference("user_info").child(userId).child("timestampCart")
                                .setValue(0);
                    }
                }
            });

            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
