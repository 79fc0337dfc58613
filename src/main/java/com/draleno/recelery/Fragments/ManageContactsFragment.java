/*
 * Shows the invites from one read of sharedUser_info/{uid} and opens the two friend request
 * screens on top of itself. open() pushes each screen onto the back stack, so going back returns
 * here. The list is not refreshed while the view lives; a new adapter is built only when the data
 * arrives.
 */
package com.draleno.recelery.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Adapters.ManageContactAdapter;
import com.draleno.recelery.Models.AccepteUserInfo;
import com.draleno.recelery.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The contacts hub: lists the pantry invites the user received ("sharedUser_info") and opens the
 * friend request screens.
 */
public class ManageContactsFragment extends Fragment {
    RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manage_contacts, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Until the read returns, or if it is cancelled, the list has no adapter and shows
        // nothing.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        rootView.findViewById(R.id.btn_choose_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(new ChooseUserForInviteFragment());
            }
        });
        rootView.findViewById(R.id.btn_friends_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(new FriendsInviteFragment());
            }
        });

        // A single read: invites added or removed later appear only when the view is created
        // again.
        FirebaseDatabase.getInstance().getReference("sharedUser_info").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ArrayList<AccepteUserInfo> invites = new ArrayList<>();
                for (DataSnapshot snap : snapshot.getChildren()) {
                    // String.valueOf turns a missing name, id or read_Write into the text "null",
                    // while a missing userImg stays a real null through the cast.
                    invites.add(new AccepteUserInfo(String.valueOf(snap.child("ownerName").getValue()),
                            String.valueOf(snap.child("ownerId").getValue()),
                            String.valueOf(snap.child("read_Write").getValue()),
                            (String) snap.child("userImg").getValue()));
                }
                // A new adapter for every load replaces any earlier one.
                recyclerView.setAdapter(new ManageContactAdapter(invites, getContext()));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        return rootView;
    }

    /**
     * Adding to the back stack means Back pops the opened screen and shows this hub again.
     */
    void open(Fragment fragment) {
        ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, fragment).addToBackStack(null).commit();
    }
}
