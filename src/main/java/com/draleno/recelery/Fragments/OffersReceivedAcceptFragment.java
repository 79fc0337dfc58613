/*
 * Shows a seller the offers made on their marketplace items, split into a pending list and an
 * accepted list. Both are read from the "offers" node of the Firebase Realtime Database and
 * filtered to records whose seller_id is the signed-in user's uid. onCreateView builds the views
 * and calls getPendingData, which chains into getAcceptData once its own read returns; a swipe
 * refresh reruns that chain. Rows call back here to accept, reject or text the buyer, and
 * accepting updates the offer, the pantry item and the grocery items. The two lists and the key
 * maps are shared state filled by asynchronous callbacks, and both notify methods create their
 * adapter lazily and cap the pending section's height.
 */
package com.draleno.recelery.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Adapters.OffersReceivedAcceptedAdapter;
import com.draleno.recelery.Adapters.OffersReceivedPendingAdapter;
import com.draleno.recelery.Models.FoodItemPantry;
import com.draleno.recelery.Models.Offer;
import com.draleno.recelery.R;
import com.draleno.recelery.SendNotifications;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements both adapters' listener interfaces, so rows in either list call back into this
 * fragment.
 */
public class OffersReceivedAcceptFragment extends Fragment implements OffersReceivedPendingAdapter.MyPendingOffersListener, OffersReceivedAcceptedAdapter.MyReceivedAcceptOffersListener {
    private OnFragmentInteractionListener mListener;

    // UI
    private RecyclerView rvOffers;
    private RecyclerView rvAccepted;
    private LinearLayout llPendingOffer;
    private LinearLayout llAcceptedOffer;
    private TextView tvPendingOfferMsg;
    private TextView tvAcceptedOfferMsg;
    public SwipeRefreshLayout refreshOffers;

    /**
     * Pending and accepted offers for the current seller; both are created once in onCreate and
     * afterwards only cleared, added to or removed from, never reassigned.
     */
    private ArrayList<Offer> offers;
    private ArrayList<Offer> accepted;

    private OffersReceivedPendingAdapter pendinAdapter;
    private OffersReceivedAcceptedAdapter acceptedAdapter;

    /**
     * Map each Offer built from an "offers" child to that child's database key; callbackAccept and
     * callbackReject look up idsPending with the offer they receive to find the record to update.
     */
    private HashMap<Offer, String> idsAccept;
    private HashMap<Offer, String> idsPending;

    /**
     * Pixel height below the header, used to cap the pending section at half of it. For example, a
     * 2000 px screen with a 200 px header gives 1800, so the cap is 900 px.
     */
    int offersViewHeight;

    public OffersReceivedAcceptFragment(){
    }

    /**
     * Attaches an empty argument Bundle; no arguments are read anywhere in this class.
     */
    public static OffersReceivedAcceptFragment newInstance() {
        OffersReceivedAcceptFragment fragment = new OffersReceivedAcceptFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        offers = new ArrayList<>();
        idsAccept = new HashMap<>();
        idsPending = new HashMap<>();
        accepted = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_requests_received, container, false);

        LinearLayout llHeader = view.findViewById(R.id.ll_header);
        LinearLayout.LayoutParams paramsHeader = (LinearLayout.LayoutParams) llHeader.getLayoutParams();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Uses the header's layout-param height, so the result is only a real pixel size when the
        // layout gives the header a fixed height.
        offersViewHeight = metrics.heightPixels - paramsHeader.height;

        llPendingOffer = view.findViewById(R.id.ll_pending_offer);
        llAcceptedOffer = view.findViewById(R.id.ll_accepted_offer);
        tvPendingOfferMsg = view.findViewById(R.id.tv_pending_offer_msg);
        tvAcceptedOfferMsg = view.findViewById(R.id.tv_accepted_offer_msg);
        refreshOffers = view.findViewById(R.id.refresh_offers);
        // The spinner stays on until getAcceptData finishes, which ends the pending-then-accepted
        // chain.
        refreshOffers.setRefreshing(true);
        refreshOffers.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the height the pending adapter has accumulated before reloading, so the
                // cap is not computed from the old rows.
                if(pendinAdapter != null) pendinAdapter.totalHeight = 0;
                getPendingData();
            }
        });
        rvOffers = view.findViewById(R.id.rv_Offers);
        rvOffers.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvAccepted = view.findViewById(R.id.rvAccepted);
        rvAccepted.setLayoutManager(new LinearLayoutManager(getActivity()));
        ImageView ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expects the host context to be an AppCompatActivity; the profile screen replaces
                // this one in frame_layout and goes on the back stack, so Back returns here.
                AppCompatActivity activity = (AppCompatActivity) getContext();
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                Fragment fragment = new ProfileFragment();
                ft.replace(R.id.frame_layout, fragment).addToBackStack(null);
                ft.commit();
            }
        });
        // Coming back to this screen makes a new view, whose lists need adapters of their own.
        pendinAdapter = null;
        acceptedAdapter = null;
        getPendingData();
        return view;
    }

    /**
     * Forwards to mListener only when one is set; onDetach sets it back to null.
     */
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

    @Override
    public void callbackAccept(int pos, final Offer offer) {

        // on click accept
        // change status of offer to Accepted and show it in another list
        // for accepted
        DatabaseReference db = FirebaseDatabase.getInstance().getReference("offers").child(idsPending.get(offer));
        db.child("status").setValue("ACCEPTED");
        offers.remove(pos);

        // Offer Pending List
        if(pendinAdapter!=null) pendinAdapter.totalHeight = 0;
        notifyPendingOffersAdapter();
        // check if list is empty or not
        if(offers.size()==0){
            tvPendingOfferMsg.setVisibility(View.VISIBLE);
            rvOffers.setVisibility(View.GONE);
        }else{
            tvPendingOfferMsg.setVisibility(View.GONE);
            rvOffers.setVisibility(View.VISIBLE);
        }

        // Offer Accept List
        db.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Offer accept = new Offer();
                accept.setBuyer_id(dataSnapshot.child("buyer_id").getValue().toString());
                accept.setEscrow_status(dataSnapshot.child("escrow_status").getValue().toString());
                accept.setMarketplace_item_id(dataSnapshot.child("marketplace_item_id").getValue().toString());
                // quantity must be stored as integer text or a number; any other value makes
                // Integer.valueOf throw.
                accept.setQuantity(Integer.valueOf(dataSnapshot.child("quantity").getValue().toString()));
                accept.setSeller_id(dataSnapshot.child("seller_id").getValue().toString());
                accept.setStatus(dataSnapshot.child("status").getValue().toString());
                accepted.add(accept);
                idsAccept.put(accept,dataSnapshot.getKey());
                notifyAcceptedOffersAdapter();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Pantry Item
        String marketplace_id = offer.getMarketplace_item_id();
        final String bId = offer.getBuyer_id();
        DatabaseReference food_marketplace = FirebaseDatabase.getInstance().getReference("marketplace_items").child(marketplace_id);
        food_marketplace.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String fId = dataSnapshot.child("food_item_id").getValue().toString();
                final String sid = dataSnapshot.child("seller_id").getValue().toString();
                DatabaseReference food_item = FirebaseDatabase.getInstance().getReference("food_items").child("pantry_items").child(fId);
                // Takes the item off the marketplace, storing "false" as a string, and makes the
                // buyer its owner.
                food_item.child("marketPlace").setValue("false");
                food_item.child("ownerId").setValue(bId);
                // This read is registered after the two writes above, and its fields are copied
                // into a grocery entry.
                food_item.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // item name
                        final String stItemName = String.valueOf(dataSnapshot.child("name").getValue());

                        // send notification
                        sendNotification(bId, stItemName);

                        // category
                        final String category = String.valueOf(dataSnapshot.child("category").getValue());


                        // quantity
                        final float quantity = Float.valueOf(dataSnapshot.child("quantity").getValue().toString());

                        // expLifeMS
                        final Double expLifeMS = Double.valueOf(dataSnapshot.child("expectedLifeMS").getValue().toString());

                        // itemExpTime
                        final Double itemExpTime = Double.valueOf(dataSnapshot.child("itemExpTime").getValue().toString());

                        // lastBoughtMS
                        final Double lastBoughtMS = Double.valueOf(dataSnapshot.child("lastBoughtMS").getValue().toString());

                        // valueContainer
                        final String valueContainer = String.valueOf(dataSnapshot.child("valueContainer").getValue());

                        // valueMeasure
                        final String valueMeasure = String.valueOf(dataSnapshot.child("valueMeasure").getValue());

                        // Built from the copied pantry fields plus the seller id read from the
                        // marketplace item.
                        FoodItemPantry item = new FoodItemPantry("false", category, expLifeMS, "will be filled", lastBoughtMS, stItemName, sid, quantity, "", valueContainer, valueMeasure, itemExpTime, 0);
                        // add item to grocery
                        DatabaseReference groceryRef = FirebaseDatabase.getInstance().getReference().child("food_items").child("grocery_items");
                        // Add a new entry with a generated ID
                        String itemKey = groceryRef.push().getKey();
                        groceryRef.child(itemKey).setValue(item);
                        // Written after setValue(item), because setValue replaces the whole node
                        // and would otherwise drop this id child.
                        groceryRef.child(itemKey).child("id").setValue(itemKey);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        // alert
        String msg = "Offer has been accepted, now you can see it in the accept offers list.";
        alertDialog(msg).show();
    }

    @Override
    public void callbackReject(int pos, final Offer offer) {
        // on click reject
        // change status of offer to rejected and change ui
        DatabaseReference db = FirebaseDatabase.getInstance().getReference("offers").child(idsPending.get(offer));
        db.child("status").setValue("REJECTED");
        offers.remove(offer);
        if(pendinAdapter!=null) pendinAdapter.totalHeight = 0;
        notifyPendingOffersAdapter();
        if(pendinAdapter!=null) pendinAdapter.totalHeight = 0;
        // check if list is empty or not
        if(offers.size()==0){
            tvPendingOfferMsg.setVisibility(View.VISIBLE);
            rvOffers.setVisibility(View.GONE);
        }else{
            tvPendingOfferMsg.setVisibility(View.GONE);
            rvOffers.setVisibility(View.VISIBLE);
        }

        // alert
        String msg = "Offer has been rejected.";
        alertDialog(msg).show();
    }

    @Override
    public void callbackDeliverOffers(int pos, String phoneNumber) {
        // phoneNumber must be non-null; an empty number shows a toast instead of opening
        // messaging.
        if(!phoneNumber.isEmpty()) {
            // Opens the device's messaging app with the buyer's number as the recipient and an
            // empty body.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("sms:"));
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("android.intent.extra.TEXT", "");
            intent.putExtra("address", phoneNumber);
            getActivity().startActivity(intent);
        }else{
            Toast.makeText(getActivity(), "Phone number not found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the empty-message states of both lists, then creates the accepted adapter on first
     * use. It also reapplies the pending-section height cap, because that section shares the
     * screen with the accepted list. Nothing is done once the fragment has left its activity.
     */
    public void notifyAcceptedOffersAdapter() {
        // Returns early so callbacks that arrive after the fragment has left its activity don't
        // touch its views or resources.
        if (!isAdded()) return;
        if(accepted.size()==0){
            tvAcceptedOfferMsg.setVisibility(View.VISIBLE);
        }else{
            tvAcceptedOfferMsg.setVisibility(View.GONE);
        }
        // Repeated here because this runs last in the load chain and may finish after the pending
        // offers have arrived.
        if(offers.size()==0){
            tvPendingOfferMsg.setVisibility(View.VISIBLE);
            rvOffers.setVisibility(View.GONE);
        }else{
            tvPendingOfferMsg.setVisibility(View.GONE);
            rvOffers.setVisibility(View.VISIBLE);
        }
        // The first call after onCreateView creates and attaches the adapter; later calls only
        // tell it the list changed.
        if(acceptedAdapter!=null){
            acceptedAdapter.notifyDataSetChanged();
        }else{
            acceptedAdapter = new OffersReceivedAcceptedAdapter(getContext(), accepted, OffersReceivedAcceptFragment.this);
            rvAccepted.setAdapter(acceptedAdapter);
        }

        // Skipped until the pending adapter exists, since totalHeight lives on it.
        if(pendinAdapter!=null){
            // totalHeight plus a 50 margin is treated as dp and converted to pixels. For example,
            // 400 at density 2.5 gives 450 × 2.5 = 1125 px, which is over the 900 px half of 1800,
            // so the section is capped.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pendinAdapter.totalHeight+50,
                    getResources().getDisplayMetrics());
            if(height>offersViewHeight/2){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llPendingOffer.getLayoutParams();
                params.height = offersViewHeight/2;
                llPendingOffer.setLayoutParams(params);
            }else{
                // Fresh params replace any earlier cap so a shortened list can wrap its content
                // again; they also reset weight and margins to defaults.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llPendingOffer.setLayoutParams(params);
            }
        }
    }

    /**
     * Creates the pending adapter on first use, later just refreshes it. In both cases the pending
     * section is kept to at most half of the space under the header. Nothing is done once the
     * fragment has left its activity.
     */
    public void notifyPendingOffersAdapter(){
        // Same early return as the accepted method, since this is also called from database
        // callbacks.
        if (!isAdded()) return;
        if(pendinAdapter!=null){
            pendinAdapter.notifyDataSetChanged();
        }else{
            pendinAdapter = new OffersReceivedPendingAdapter(getContext(), offers, OffersReceivedAcceptFragment.this);
            rvOffers.setAdapter(pendinAdapter);
        }
        // Same cap rule as in notifyAcceptedOffersAdapter, worked example included; at this point
        // pendinAdapter is guaranteed non-null.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pendinAdapter.totalHeight+50,
                getResources().getDisplayMetrics());
        if(height>offersViewHeight/2){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llPendingOffer.getLayoutParams();
            params.height = offersViewHeight/2;
            llPendingOffer.setLayoutParams(params);
        }else{
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llPendingOffer.setLayoutParams(params);
        }
    }

    /**
     * Clears the pending list, then starts a marketplace read for each matching offer. Those reads
     * return after the loop, so the notify and the accepted read below run first and pending rows
     * arrive one by one afterwards.
     */
    public void getPendingData(){
        // get all pending requests
        // check if user is same as seller id
        DatabaseReference dbSendOffer = FirebaseDatabase.getInstance().getReference("offers");
        dbSendOffer.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                offers.clear();
                idsPending.clear();
                for(DataSnapshot ds : dataSnapshot.getChildren()){
                    // Expects every offer to have status and seller_id, seller_id to be a String,
                    // and a user to be signed in.
                    if(ds.child("status").getValue().equals("PENDING") && ((String) ds.child("seller_id").getValue()).equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                        FirebaseDatabase.getInstance().getReference("marketplace_items").child(ds.child("marketplace_item_id").getValue().toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // An offer is listed only if its marketplace item has a
                                // food_item_id; offers whose item record is missing are left out.
                                if(dataSnapshot.child("food_item_id").getValue()!=null) {
                                    Offer offer = new Offer();
                                    offer.setBuyer_id(ds.child("buyer_id").getValue().toString());
                                    offer.setEscrow_status(ds.child("escrow_status").getValue().toString());
                                    offer.setMarketplace_item_id(ds.child("marketplace_item_id").getValue().toString());
                                    offer.setQuantity(Integer.valueOf(ds.child("quantity").getValue().toString()));
                                    offer.setSeller_id(ds.child("seller_id").getValue().toString());
                                    offer.setStatus(ds.child("status").getValue().toString());
                                    offers.add(offer);
                                    idsPending.put(offer, ds.getKey());

                                    // The accepted read may have hidden the list as empty already.
                                    tvPendingOfferMsg.setVisibility(View.GONE);
                                    rvOffers.setVisibility(View.VISIBLE);
                                    notifyPendingOffersAdapter();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }

                // Runs before any inner read returns, so this first pass usually shows an empty
                // pending list; then it starts the accepted load.
                notifyPendingOffersAdapter();
                getAcceptData();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Rebuilds the accepted list from every ACCEPTED offer of the current seller. Unlike the
     * pending load it does no marketplace lookup, so all matches are listed.
     */
    public void getAcceptData(){
        // get all accepted requests
        // check if user is same as seller id
        DatabaseReference dbSendOffer = FirebaseDatabase.getInstance().getReference("offers");
        dbSendOffer.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                accepted.clear();
                idsAccept.clear();
                for(DataSnapshot ds : dataSnapshot.getChildren()){
                    // Same field and sign-in expectations as the pending filter.
                    if(ds.child("status").getValue().equals("ACCEPTED") && ((String) ds.child("seller_id").getValue()).equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        Offer offer = new Offer();
                        offer.setBuyer_id(ds.child("buyer_id").getValue().toString());
                        offer.setEscrow_status(ds.child("escrow_status").getValue().toString());
                        offer.setMarketplace_item_id(ds.child("marketplace_item_id").getValue().toString());
                        offer.setQuantity(Integer.valueOf(ds.child("quantity").getValue().toString()));
                        offer.setSeller_id(ds.child("seller_id").getValue().toString());
                        offer.setStatus(ds.child("status").getValue().toString());
                        accepted.add(offer);
                        idsAccept.put(offer, ds.getKey());
                    }
                }

                // Also updates the pending empty state, which may still change as the inner
                // pending reads come back.
                notifyAcceptedOffersAdapter();
                // Ends the refresh spinner, even if some pending rows are still loading.
                refreshOffers.setRefreshing(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Only builds the dialog; callers must call show(). It can't be dismissed by Back or an
     * outside tap, only by Ok.
     */
    public AlertDialog alertDialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Message");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        return builder.create();
    }

    /**
     * Looks up the receiver's device token under user_info and, if one is stored, sends an
     * "offer_accept" notification naming the item.
     */
    public void sendNotification(String receiverId,String itemName){
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        final DatabaseReference databaseReference = firebaseDatabase.getReference("user_info");
        databaseReference.child(receiverId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // get user device token
                String deviceToken = (String) dataSnapshot.child("deviceToken").getValue();

                // A missing or empty token skips the notification without any message.
                if(deviceToken!=null && !deviceToken.isEmpty()){
                    // send notification
                    SendNotifications sn = new SendNotifications(deviceToken,receiverId,"offer_accept"
                            ,"Accepted Offer Request."
                            ,"Your offer for item " + itemName + " has been accepted by seller."
                    );
                    sn.execute();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
