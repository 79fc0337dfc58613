/*
 * Wires all seven entry buttons to one onClick that routes by view id, then makes two one-time
 * reads: the name from user_info and the notifications ordered by timestamp. The notifications and
 * their database keys are kept in two lists in the same order, so a row position found in one
 * indexes the other when itemClick marks a notification read. Both reads fill views after
 * onCreateView has returned, and neither is repeated while the view lives.
 */
package com.draleno.recelery.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Activities.SubscriptionActivity;
import com.draleno.recelery.Activities.TermsAndConditionsActivity;
import com.draleno.recelery.Adapters.NotificationAdapter;
import com.draleno.recelery.Models.NotificationData;
import com.draleno.recelery.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The profile tab: the user's name, entries to the offers, cards, contacts, shared pantries,
 * subscription and terms screens, and the user's notifications, newest first. Tapping a
 * notification marks it read.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, NotificationAdapter.OnItemClick {
    /**
     * Evaluated when the fragment is constructed, so a signed-in user must exist by then, not only
     * when the view is created.
     */
    String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
    /**
     * Points at notifications/{uid}; reused both for reading and for marking items read.
     */
    DatabaseReference notificationsRef = FirebaseDatabase.getInstance().getReference("notifications").child(userId);
    NotificationAdapter adapter;
    // Database keys of the listed notifications, in the same order.
    ArrayList<String> keys;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        TextView tvName = rootView.findViewById(R.id.tv_name);
        // The fragment itself is the listener for all seven buttons.
        for (int id : new int[]{R.id.btn_offers_sent, R.id.btn_offers_received, R.id.btn_cards, R.id.btn_contacts,
                R.id.btn_shared_pantries, R.id.btn_subscription, R.id.btn_terms})
            rootView.findViewById(id).setOnClickListener(this);

        FirebaseDatabase.getInstance().getReference("user_info").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing name yields null, which setText shows as empty text.
                tvName.setText((String) snapshot.child("name").getValue());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passed to the adapter and filled in place, so the adapter sees the added items once
        // notifyDataSetChanged runs.
        ArrayList<NotificationData> notifications = new ArrayList<>();
        keys = new ArrayList<>();
        adapter = new NotificationAdapter(getContext(), notifications, this);
        recyclerView.setAdapter(adapter);
        notificationsRef.orderByChild("timestamp").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Ordered by time, so adding each at the front lists the newest first.
                for (DataSnapshot snap : snapshot.getChildren()) {
                    // The query yields ascending timestamps; for 100, 200 and 300 the inserts
                    // leave 300, 200, 100 in the list, and keys are inserted the same way, so
                    // index i of both names the same notification.
                    notifications.add(0, snap.getValue(NotificationData.class));
                    keys.add(0, snap.getKey());
                }
                // One full refresh after every item is in place.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        return rootView;
    }

    @Override
    public void itemClick(NotificationData data, int pos) {
        // pos indexes keys exactly as it indexes the adapter's list. The local status is set
        // without waiting for the write, so the row changes at once.
        notificationsRef.child(keys.get(pos)).child("status").setValue("read");
        data.setStatus("read");
        adapter.notifyItemChanged(pos);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_subscription) {
            startActivity(new Intent(getActivity(), SubscriptionActivity.class));
        } else if (id == R.id.btn_terms) {
            startActivity(new Intent(getActivity(), TermsAndConditionsActivity.class));
        } else {
            // Among the seven registered buttons, only btn_shared_pantries reaches the final
            // branch. The chosen screen is added to the back stack, so Back returns to the
            // profile.
            Fragment fragment = id == R.id.btn_offers_sent ? new OffersSentFragment()
                    : id == R.id.btn_offers_received ? new OffersReceivedAcceptFragment()
                    : id == R.id.btn_cards ? new CardFragment()
                    : id == R.id.btn_contacts ? new ManageContactsFragment()
                    : new SharedPantriesFragment();
            ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout, fragment).addToBackStack(null).commit();
        }
    }
}
