/*
 * Loads offers where the signed-in user is the buyer from the "offers" node of the Firebase
 * Realtime Database and shows them in two lists: purchases whose escrow_status is not
 * PAYMENT_COMPLETED, and offers whose status is ACCEPTED. Each list has its own
 * SwipeRefreshLayout, and pulling it runs a one-shot read that clears and refills the list's
 * backing arrays, stops that spinner, and then creates or notifies the list's adapter. Both reads
 * start when the view is built and finish independently, so either list may appear first. The back
 * control swaps ProfileFragment into the host's frame_layout.
 */
package com.draleno.recelery.Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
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
import com.draleno.recelery.Adapters.OffersCompletedAdapter;
import com.draleno.recelery.Adapters.OffersPurchaseAdapter;
import com.draleno.recelery.Models.Offer;
import com.draleno.recelery.R;

import java.util.ArrayList;

/**
 * Keeps the loaded data and adapters in fields so the refresh callbacks can refill and renotify
 * them after onCreateView has returned.
 */
public class OffersSentFragment extends Fragment {
    private RecyclerView rvOffers;
    private RecyclerView rvHistory;
    private ImageView ivBack;

    public SwipeRefreshLayout refreshPurchases;
    public SwipeRefreshLayout refreshCompleted;

    private OffersPurchaseAdapter adapter;
    private OffersCompletedAdapter adapterH;
    /**
     * Parallel to ids: ids.get(i) is the database key of offers.get(i), and purchaseData clears
     * and appends to both together.
     */
    private ArrayList<Offer> offers;
    private ArrayList<String> ids;
    /**
     * Same pairing as offers and ids, for the accepted list filled by completedData.
     */
    private ArrayList<Offer> offersH;
    private ArrayList<String> idsH;

    private OnFragmentInteractionListener mListener;

    public OffersSentFragment() {
        // Required empty public constructor
    }

    public static OffersSentFragment newInstance(String param1, String param2) {
        OffersSentFragment fragment = new OffersSentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }

        // Created once per fragment instance, before onCreateView starts the reads that fill them;
        // these same objects are later passed to the adapters' constructors.
        offers = new ArrayList<>();
        ids = new ArrayList<>();

        offersH = new ArrayList<>();
        idsH = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_offers_sent, container, false);
        rvOffers = view.findViewById(R.id.rvOffers);
        rvHistory = view.findViewById(R.id.rvHistory);
        ivBack = view.findViewById(R.id.textView10);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the fragment's context is an AppCompatActivity; the replacement is added
                // to the back stack so Back returns here.
                FragmentTransaction ft = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_layout, new ProfileFragment()).addToBackStack(null);
                ft.commit();
            }
        });

        refreshPurchases = view.findViewById(R.id.refresh_purchases);
        // Turned on before the first load so the spinner shows until onDataChange turns it off.
        refreshPurchases.setRefreshing(true);
        refreshPurchases.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                purchaseData();
            }
        });

        refreshCompleted = view.findViewById(R.id.refresh_completed);
        refreshCompleted.setRefreshing(true);
        refreshCompleted.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                completedData();
            }
        });

        // Starts both reads; they do not depend on each other and may complete in either order.
        purchaseData();
        completedData();
        return view;
    }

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

    /**
     * Callback for forwarding interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Reads the whole offers node once and filters on the client, so every offer is downloaded
     * even though only the current user's purchases are kept. An offer is kept when buyer_id
     * equals the signed-in uid and escrow_status is anything other than PAYMENT_COMPLETED.
     */
    public void purchaseData() {
        FirebaseDatabase fbd = FirebaseDatabase.getInstance();
        DatabaseReference ref = fbd.getReference("offers");

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Cleared first so a repeated refresh replaces the previous results instead of
                // appending to them.
                offers.clear();
                ids.clear();
                for(DataSnapshot ds : dataSnapshot.getChildren()) {
                    // With no signed-in user no offer is kept; the list ends empty and the spinner
                    // still stops.
                    if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                        if(((String) ds.child("buyer_id").getValue() ).equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            // Offers whose payment is completed fall into this empty branch and
                            // are skipped.
                            if(ds.child("escrow_status").getValue().equals("PAYMENT_COMPLETED")) {

                            } else {
                                Offer offer = new Offer();
                                offer.setBuyer_id(ds.child("buyer_id").getValue().toString());
                                offer.setEscrow_status(ds.child("escrow_status").getValue().toString());
                                offer.setMarketplace_item_id(ds.child("marketplace_item_id").getValue().toString());
                                // Quantity goes through toString and then Integer.valueOf, so a
                                // stored number 3 becomes "3" and then 3; a value that is not a
                                // whole-number string, such as 2.5, makes valueOf throw.
                                offer.setQuantity(Integer.valueOf(ds.child("quantity").getValue().toString()));
                                offer.setSeller_id(ds.child("seller_id").getValue().toString());
                                offer.setStatus(ds.child("status").getValue().toString());
                                offers.add(offer);
                                // The key is added in the same step as the offer so both lists
                                // stay aligned by index.
                                ids.add(ds.getKey());
                            }
                        }

                    }
                }

                refreshPurchases.setRefreshing(false);


                // Called after the loop so the adapter sees the complete list.
                notifyOffersPurchaseAdapter();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same single read of offers, keeping an offer when status is ACCEPTED and buyer_id equals the
     * signed-in uid. escrow_status is not checked here, so an accepted offer whose payment is not
     * completed appears both in this list and in the purchases list.
     */
    public void completedData() {
        FirebaseDatabase fbd = FirebaseDatabase.getInstance();
        DatabaseReference ref = fbd.getReference("offers");

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                offersH.clear();
                idsH.clear();
                for(DataSnapshot ds : dataSnapshot.getChildren()) {
                    // The status check runs before the sign-in check; with no signed-in user the
                    // && stops, so the getUid call below is never reached.
                    if(ds.child("status").getValue().equals("ACCEPTED") && FirebaseAuth.getInstance().getCurrentUser() != null) {
                        if( ((String) ds.child("buyer_id").getValue()).equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            Offer offer = new Offer();
                            offer.setBuyer_id(ds.child("buyer_id").getValue().toString());
                            offer.setEscrow_status(ds.child("escrow_status").getValue().toString());
                            offer.setMarketplace_item_id(ds.child("marketplace_item_id").getValue().toString());
                            offer.setQuantity(Integer.valueOf(ds.child("quantity").getValue().toString()));
                            offer.setSeller_id(ds.child("seller_id").getValue().toString());
                            offer.setStatus(ds.child("status").getValue().toString());
                            offersH.add(offer);
                            idsH.add(ds.getKey());
                        }
                    }
                }

                refreshCompleted.setRefreshing(false);

                notifyOffersCompletedAdapter();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * The first call builds the adapter over offers and ids and attaches it with a
     * LinearLayoutManager. Later calls only call notifyDataSetChanged, after the same list objects
     * have been refilled.
     */
    public void notifyOffersPurchaseAdapter() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new OffersPurchaseAdapter(getContext(), offers, ids);
            rvOffers.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvOffers.setAdapter(adapter);
        }
    }

    /**
     * Same create-once-then-notify pattern for the accepted list in rvHistory.
     */
    public void notifyOffersCompletedAdapter() {

        if (adapterH != null) {
            adapterH.notifyDataSetChanged();
        } else {
            adapterH = new OffersCompletedAdapter(getContext(), offersH, idsH);
            rvHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvHistory.setAdapter(adapterH);
        }
    }

}
