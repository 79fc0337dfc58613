/*
 * Shows the entries stored for the signed-in user under "requestSentUser_info/<uid>", with an
 * empty-state message when there are none. onCreateView creates an empty list and an adapter over
 * it, then a one-time read fills the list, refreshes the adapter and toggles the empty text. The
 * back button replaces the frame with ManageContactsFragment.
 */
package com.draleno.recelery.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Adapters.AcceptFriendInviteAdapter;
import com.draleno.recelery.Models.AccepteUserInfo;
import com.draleno.recelery.R;

import java.util.ArrayList;
import java.util.List;

public class FriendsInviteFragment extends Fragment {

    public ImageView tvBack;
    public TextView tvEmptyText;
    public List<com.draleno.recelery.Models.AccepteUserInfo> pantryInfos;
    public RecyclerView recyclerView;
    private AcceptFriendInviteAdapter adapter;

    /**
     * Attaches an empty argument bundle to the new fragment.
     */
    public static FriendsInviteFragment newInstance(){
        FriendsInviteFragment FriendsInvite = new FriendsInviteFragment();

        Bundle bundle = new Bundle();
        FriendsInvite.setArguments(bundle);
        return FriendsInvite;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends_invite, container, false);

        tvBack = view.findViewById(R.id.tv_back);
        tvEmptyText = view.findViewById(R.id.tv_empty_text);

        // A new list is made on each view creation, and the adapter below is built on this same
        // list, so entries added by the read appear after notifyDataSetChanged.
        pantryInfos = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recycler_view);

        // The read's callback is delivered asynchronously after this method returns, by which time
        // the adapter it refreshes has been assigned below.
        firebaseData();
        adapter = new AcceptFriendInviteAdapter(pantryInfos, getContext());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ManageContactsFragment();
                // Requires the clicked view's context to be an AppCompatActivity, or the cast
                // fails.
                FragmentManager fragmentManager = ((AppCompatActivity) view.getContext())
                        .getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.frame_layout, fragment);
                ft.commit();
            }
        });

        return view;
    }


    public void firebaseData() {

        // Requires a signed-in user, since the uid picks the child to read; the value is read
        // once, not watched.
        FirebaseDatabase.getInstance().getReference("requestSentUser_info").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot snap : snapshot.getChildren()) {
                    long childrenCount = snap.getChildrenCount();
                    // String.valueOf turns a missing field into the text "null" rather than null.
                    String ownerName = String.valueOf(snap.child("ownerName").getValue());
                    String ownerId = String.valueOf(snap.child("ownerId").getValue());
                    String readWrite = String.valueOf(snap.child("read_Write").getValue());
                    String userImg = String.valueOf(snap.child("userImg").getValue());

                    AccepteUserInfo users_info = new AccepteUserInfo(ownerName, ownerId,readWrite,userImg);
                    pantryInfos.add(users_info);
                }
                adapter.notifyDataSetChanged();
                // The empty message shows only when the snapshot had no children.
                if (pantryInfos.size()==0){
                    tvEmptyText.setVisibility(View.VISIBLE);
                }else {
                    tvEmptyText.setVisibility(View.GONE);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
