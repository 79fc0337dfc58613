/*
 * Builds a searchable list of every other user for the invite screen and marks those already
 * requested or accepted. onCreate starts a chain of single database reads: the current user's
 * name, then requestSentUser_info into map, then acceptedRequest_info into map1, then all
 * user_info entries ordered by name. Each step starts the next from its own callback, so the last
 * step sees userName and both maps already filled. firebaseData turns each other user into a
 * UserInfo, then attaches the adapter and hides the progress bar. The search box filters through
 * that adapter only after it exists.
 */
package com.draleno.recelery.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Adapters.ChooseUserAdapter;
import com.draleno.recelery.Models.UserInfo;
import com.draleno.recelery.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//Lets the user choose other users to send an invite to
public class ChooseUserForInviteFragment extends Fragment {

    //initializers
    String currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
    public ImageView ivBack;
    private TextView name;
    private SearchView searchItem;
    public String userName;
    /**
     * Maps a user id to the sender ids under requestSentUser_info; map1 maps it to the names
     * under acceptedRequest_info.
     */
    Map<String, ArrayList> map = new HashMap<>();
    Map<String, ArrayList> map1 = new HashMap<>();
    private RecyclerView rvUsers;
    public ProgressBar progressBarTop;
    private ArrayList<UserInfo> users;
    private ChooseUserAdapter adapter;
    private AddPantryFragment.OnFragmentInteractionListener mListener;

    public ChooseUserForInviteFragment() {
        // Required empty public constructor
    }


    public static ChooseUserForInviteFragment newInstance() {
        ChooseUserForInviteFragment fragment = new ChooseUserForInviteFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; the final callback in the load chain appends to it.
        users = new ArrayList<>();

        // The whole load chain starts here, before the view exists; its last callback writes to
        // progressBarTop and rvUsers, which onCreateView assigns.
        FirebaseDatabase.getInstance().getReference("user_info").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                userName =  (String)snapshot.child("name").getValue();
                // Started only after userName is set, because the later accepted-list check
                // compares names, not ids.
                requestSentUser();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_choose_user_for_invite, container, false);
        rvUsers = view.findViewById(R.id.rvUsers);
        searchItem = view.findViewById(R.id.search);
        searchItem.setQueryHint("Search here..");
        name = view.findViewById(R.id.searchName);
        ivBack = view.findViewById(R.id.iv_back);
        progressBarTop = view.findViewById(R.id.progress_top);
        // Stays visible until firebaseData hides it; a failed read anywhere in the chain leaves it
        // showing, since the onCancelled handlers do nothing.
        progressBarTop.setVisibility(View.VISIBLE);

        //back button - opening contact fragment
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ManageContactsFragment fragment = new ManageContactsFragment();

                FragmentTransaction transaction;

                FragmentManager manager1;

                manager1 = ((AppCompatActivity) v.getContext()).getSupportFragmentManager();
                transaction = manager1.beginTransaction();
                // Not added to the back stack, so system Back does not return to this screen.
                transaction.replace(R.id.frame_layout, fragment);
                transaction.commit();

            }
        });
        searchItem.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String str) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String str) {
                // adapter stays null until the user list finishes loading, so text typed earlier
                // filters nothing and is not replayed later.
                if (null != adapter) {
                    adapter.getFilter().filter(str);
                }


                // Returning false lets SearchView keep its default handling.
                return false;
            }
        });


        return view;
    }

    //fetches list of request sent contacts
    void requestSentUser(){
        // Reads the whole requestSentUser_info node in one snapshot rather than only the current
        // user's part.
        FirebaseDatabase.getInstance().getReference("requestSentUser_info").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Only the child keys are kept; each inner key is a sender id matched against
                // currentUserId.
                for(DataSnapshot child : snapshot.getChildren()){
                    String key = child.getKey();
                    ArrayList<String> listdata = new ArrayList<String>();
                    for (DataSnapshot childChildSnapshot : child.getChildren()) {
                        listdata.add(childChildSnapshot.getKey());
                    }
                    // Keys are the top-level user ids, so each id gets exactly one list.
                    map.put(key, listdata);
                }
                // Chaining here makes sure map is complete before map1 is loaded and the users are
                // built.
                acceptedRequest();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    //fetches list of accepted contacts
    void acceptedRequest() {
        FirebaseDatabase.getInstance().getReference("acceptedRequest_info").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for(DataSnapshot child : snapshot.getChildren()){
                    String key = child.getKey();
                    ArrayList<String> listdata = new ArrayList<String>();
                    for (DataSnapshot childChildSnapshot : child.getChildren()) {
                        listdata.add(childChildSnapshot.getKey());
                    }
                    // Same shape as map: each top-level key maps to the list of its child keys.
                    map1.put(key, listdata);
                }
                // Runs only after both maps are filled, since the request flags depend on them.
                firebaseData();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    //loads all other users, marking those already requested or accepted
    void firebaseData() {

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("user_info");
        // A single-value read of this query delivers children in name order, so users ends up
        // sorted by name.
        Query query = databaseReference.orderByChild("name");

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    // Entries without an id child are skipped entirely.
                    if(dataSnapshot.child("id").getValue()!=null) {
                        String userId = String.valueOf(dataSnapshot.child("id").getValue());
                        // The current user is left out by comparing the id child, not the node
                        // key.
                        if (userId.equals(currentUserId)) {
                            continue;
                        }
                        UserInfo user = new UserInfo();
                        user.setEmail((String)dataSnapshot.child("email").getValue());
                        // The displayed id is the node key, while the map lookups below use the id
                        // child value; the two can differ.
                        user.setId(dataSnapshot.getKey());
                        user.setImage((String) dataSnapshot.child("image").getValue());
                        user.setName((String) dataSnapshot.child("name").getValue());
                        // String.valueOf accepts a phone stored as a number and turns a missing
                        // phone into "null".
                        user.setPhone(String.valueOf(dataSnapshot.child("phone").getValue()));
                        // The value is parsed through its text, so a Boolean true or the string
                        // "TRUE" both give true; any other value, or no child at all, gives false.
                        if(dataSnapshot.hasChild("accountDeleted")) {
                            if (dataSnapshot.child("accountDeleted").getValue() != null) {
                                user.setAccountDeleted(Boolean.parseBoolean("" + dataSnapshot.child("accountDeleted").getValue()));
                            } else {
                                user.setAccountDeleted(false);
                            }
                        }else {
                            user.setAccountDeleted(false);
                        }
                        user.setSocial_id("");
                        user.setSocial_network("");
                        // A user is marked as requested if currentUserId appears in the
                        // sent-request list or userName in the accepted list for that user id.
                        boolean isRequested = false;
                        // Looked up by the id child value, matching the top-level keys read into
                        // map and map1.
                        ArrayList<String> listdata = map.get(userId);
                        if(listdata!=null) {
                            if (listdata.contains(currentUserId)) {
                                isRequested = true;
                            }
                        }
                        ArrayList<String> listdata1 = map1.get(userId);
                        if(listdata1!=null) {
                            if (listdata1.contains(userName)) {
                                isRequested = true;
                            }
                        }
                        user.setRequest(isRequested);
                        users.add(user);
                    }
                }
                // The adapter, layout manager and fixed-size flag are set once, after every user
                // has been added.
                progressBarTop.setVisibility(View.GONE);
                adapter = new ChooseUserAdapter(users,getContext(),null);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rvUsers.setLayoutManager(linearLayoutManager);
                rvUsers.setHasFixedSize(true);
                rvUsers.setAdapter(adapter);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

    }

}
