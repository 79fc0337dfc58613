/*
 * Reads acceptedUser_info/{uid} once, keeps the entries whose read_Write reads as "1" and hands
 * the resulting owners to a new ShareGroceryAdapter once the data arrives.
 */
package com.draleno.recelery.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Adapters.ShareGroceryAdapter;
import com.draleno.recelery.Models.AccepteUserInfo;
import com.draleno.recelery.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Lists the owners who gave the user full access ("acceptedUser_info" entries with read_Write
 * "1"); tapping one opens that owner's grocery list.
 */
public class ShareGroceryFragment extends Fragment {
    RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_grocery, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Until the read returns, or if it is cancelled, no adapter is set and the list is empty.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        FirebaseDatabase.getInstance().getReference("acceptedUser_info").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ArrayList<AccepteUserInfo> owners = new ArrayList<>();
                for (DataSnapshot snap : snapshot.getChildren()) {
                    // String.valueOf makes a stored number 1 and a stored string "1" both match;
                    // "0", 0 or a missing value, which becomes "null", is skipped.
                    if ("1".equals(String.valueOf(snap.child("read_Write").getValue())))
                        owners.add(new AccepteUserInfo(String.valueOf(snap.child("ownerName").getValue()),
                                String.valueOf(snap.child("ownerId").getValue()), "1", null));
                }
                // A fresh adapter on each load; the list is not updated afterwards.
                recyclerView.setAdapter(new ShareGroceryAdapter(owners));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        return rootView;
    }
}
