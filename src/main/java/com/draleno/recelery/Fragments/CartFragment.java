/*
 * Shows the shared cart from CartManager with a running total, and on Send turns every cart entry
 * into an offer for its seller. onCreateView copies the cart's keys into items, and the adapter
 * and changeTotal both read items alongside the cartItems quantity map. For each entry, Send
 * writes a new offers record and an offers_headers marker under the seller. It then chains two
 * single reads, the buyer's name and then the seller's deviceToken, before sending a push
 * notification. Once every entry is written, the cart is cleared and SentFragment replaces this
 * screen.
 */
package com.draleno.recelery.Fragments;

import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Adapters.CartAdapter;
import com.draleno.recelery.Functionality.CartManager;
import com.draleno.recelery.Models.CartModel;
import com.draleno.recelery.Models.Offer;
import com.draleno.recelery.R;
import com.draleno.recelery.SendNotifications;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CartFragment extends Fragment {

    private ArrayList<CartModel> items;
    private RecyclerView rvOffers;
    private TextView total;
    private Button send;
    private OnFragmentInteractionListener mListener;
    private HashMap<CartModel, Integer> cartItems;
    /**
     * Evaluated when the fragment object is constructed, so a user must already be signed in or
     * construction throws.
     */
    String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
    private TextView tvEmpty;

    public CartFragment() {
        // Required empty public constructor
    }


    public static CartFragment newInstance() {
        CartFragment fragment = new CartFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        rvOffers = view.findViewById(R.id.rvOffers);
        // Quantities per cart entry; the adapter receives this same map along with items, so both
        // must describe the same entries.
        cartItems = CartManager.getCartItems();

        //layout manager for recycler view and determines how items are arranged
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvOffers.setLayoutManager(linearLayoutManager);
        //set adapter method within the recycler view

        items = new ArrayList(cartItems.keySet());

        CartAdapter adapter = new CartAdapter(getActivity(), items, cartItems, CartFragment.this);
        rvOffers.setAdapter(adapter);
        total = view.findViewById(R.id.total);
        // Must run after items, cartItems and total are all assigned, since it reads all three.
        changeTotal();

        send = view.findViewById(R.id.send);
        ImageView ivBack = view.findViewById(R.id.tv_back);
        tvEmpty = view.findViewById(R.id.tv_empty_text);
        // The empty-cart message and the Send button's clickability are set once here; the click
        // handler below checks the size again before sending.
        if(cartItems.size()>0){
            tvEmpty.setVisibility(View.GONE);
            send.setClickable(true);
            send.setFocusable(true);
        }else{
            tvEmpty.setVisibility(View.VISIBLE);
            send.setClickable(false);
            send.setFocusable(false);
        }

        ivBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                MarketplaceFragment fragment = new MarketplaceFragment();

                FragmentManager manager1;
                FragmentTransaction transaction;

                manager1 = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                transaction = manager1.beginTransaction();
                transaction.replace(R.id.frame_layout, fragment).addToBackStack(null);

                transaction.commit();
            }
        });

        send.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DatabaseReference rootRef;
                DatabaseReference rootRef1;
                DatabaseReference rootRef2;

                // Runs on every press, before the empty-cart and network checks, so timestampCart
                // is reset to 0 even when nothing is sent.
                rootRef1 = FirebaseDatabase.getInstance().getReference("user_info").child(userId).child("timestampCart");
                rootRef1.setValue(0);
                AppsFlyerLib.getInstance().logEvent(getActivity(), "market_place_shopping_cart_offer", null);

                // Guards against a cart emptied after the view was built; an empty cart only shows
                // a toast and stays on this screen.
                if (cartItems.size() > 0) {

                    Iterator it = cartItems.entrySet().iterator();
                    // With no connection the handler returns before any offer is written, leaving
                    // the cart intact.
                    if(!isNetworkConnected()){
                        Toast.makeText(getActivity(), "Please check your internet connection!", Toast.LENGTH_LONG).show();
                       return;
                    }
                  while(it.hasNext()){
                      Map.Entry thing = (Map.Entry) it.next();
                      // Fields in order: buyer uid, item id, quantity, seller id, then initial
                      // statuses PENDING and NOT_INITIATED; the raw entry value is unboxed from
                      // Integer to int.
                      Offer offer = new Offer(FirebaseAuth.getInstance().getCurrentUser().getUid(), ((CartModel) thing.getKey()).getMarketplaceItem().getId(), (int) thing.getValue(), ((CartModel) thing.getKey()).getMarketplaceItem().getSeller_id(), "PENDING", "NOT_INITIATED");
                      rootRef = FirebaseDatabase.getInstance().getReference();
                      DatabaseReference offersRef = rootRef.child("offers");
                      // push() generates a unique key on the client, so the same id can be used
                      // for both the offer and the seller's header entry.
                      String offerId = offersRef.push().getKey();
                      offersRef.child(offerId).setValue(offer);
                      Toast.makeText(getContext(), "Offer Made!", Toast.LENGTH_SHORT);
                      // Writes offers_headers/<sellerId>/<offerId> = 0, an index letting each
                      // seller find the offers addressed to them.
                      rootRef2 = rootRef.child("offers_headers").child(((CartModel) thing.getKey()).getMarketplaceItem().getSeller_id()).child(offerId);
                      rootRef2.setValue(0);

                      // The buyer's name is fetched once per entry; each callback captures its own
                      // loop entry, so each notification targets that entry's seller and item.
                      FirebaseDatabase.getInstance().getReference("user_info").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                          @Override
                          public void onDataChange(DataSnapshot snapshot) {
                              // String.valueOf turns a missing name into the text "null" rather
                              // than throwing.
                              String userNm = String.valueOf(snapshot.child("name").getValue());
                              //Send notification to receiver

                                      sendNotification(((CartModel) thing.getKey()).getMarketplaceItem().getSeller_id(),((CartModel) thing.getKey()).getItemName(),userNm);

                          }

                          @Override
                          public void onCancelled(@NonNull DatabaseError databaseError) {

                          }
                      });

                  }
                  // Runs right after the loop, before the name and token callbacks fire, so those
                  // callbacks must not rely on the cart still holding the entries.
                  CartManager.cartItems.clear();

                  
                    FragmentManager manager1;
                    FragmentTransaction transaction;

                    SentFragment fragment = new SentFragment();

                    // The host activity must be an AppCompatActivity for this cast; the
                    // transaction is added to the back stack so Back returns here.
                    manager1 = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                    transaction = manager1.beginTransaction();
                    transaction.replace(R.id.frame_layout, fragment).addToBackStack(null);

                    transaction.commit();
                } else {
                    Toast toast = Toast.makeText(getActivity(), "Your cart is empty!", Toast.LENGTH_LONG);

                    toast.show();
                }

            }
        });


        return view;
    }

    //provides communication between the fragments
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Sums price times quantity over items, reading quantities from cartItems; for example, 3 of
     * an item at 2.50 plus 2 at 1.25 gives 10.0, shown as "Total: $10.00", and an empty cart shows
     * "Total: $0.00".
     */
    public void changeTotal() {
        DecimalFormat df = new DecimalFormat("0.00");
        double sum = 0.00;
        for (int i = 0; i < items.size(); i++) {

            // The Integer from cartItems is unboxed, so every element of items must still be a key
            // in cartItems when this runs.
            sum += items.get(i).getMarketplaceItem().getPrice() * cartItems.get(items.get(i));
        }

        total.setText("Total: $" + df.format(sum));
    }



    /**
     * getActiveNetworkInfo() returns null when no default network exists, which is checked before
     * isConnected().
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();

    }
    //Sends a push notification
    public void sendNotification(String userId, String itemName, String userNm){
        // The userId parameter here is the seller's id and shadows the field that holds the
        // buyer's id.
        FirebaseDatabase.getInstance().getReference("user_info").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Sellers without a stored deviceToken, or with an empty one, get no push, and
                // their offer is still written.
                String token =  (String)snapshot.child("deviceToken").getValue();
                if (token!=null){
                    if(!token.isEmpty()) {
                        // Arguments are the device token, recipient id, event type offer_sent,
                        // title and message body; execute() starts the send.
                        SendNotifications notifications = new SendNotifications(token, userId, "offer_sent", "Received Offer Request.", "You have received an offer for " +itemName+" from "+userNm+".");
                        notifications.execute();
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
