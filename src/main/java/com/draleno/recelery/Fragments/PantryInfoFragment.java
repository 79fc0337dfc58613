/*
 * Shows a pantry's members and the remaining users, and lets the pantry owner add users and save
 * the membership. The pantry's name, member ids, owner and id come from the fragment arguments. A
 * persistent listener on user_info splits every user into members and non-members on each change
 * and rebuilds both adapters, and the search box filters the non-member list through adapter2.
 * Save writes the extended member list to pantry_info and, for each added user, an entry under
 * pantry_headers. When the signed-in user is not the owner, name editing is disabled and the
 * search box and candidate list are hidden.
 */
package com.draleno.recelery.Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Adapters.ExistingUserAdapter;
import com.draleno.recelery.Adapters.NewPantryAdapter;
import com.draleno.recelery.Models.UserInfo;
import com.draleno.recelery.R;

import java.util.ArrayList;

/**
 * Shows a pantry's members and lets the owner add new users to it.
 * Use the {@link PantryInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PantryInfoFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private EditText name;
    private SearchView searchView;
    private RecyclerView rvUsers;
    private RecyclerView rvExisting;
    private Button save;

    /**
     * existingUsers holds the users whose key is in the members argument; users holds everyone
     * else.
     */
    private ArrayList<UserInfo> existingUsers;
    private ArrayList<UserInfo> users;

    /**
     * Held from onCreate; onCreateView reads its name, members, owner and id entries, so the
     * fragment must be created with these arguments.
     */
    private Bundle args;

    /**
     * Null until the first user_info snapshot arrives, which is why the search and save handlers
     * check it first.
     */
    private NewPantryAdapter adapter2;

    private OnFragmentInteractionListener mListener;

    public PantryInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PantryInfoFragment.
     */
    public static PantryInfoFragment newInstance(String param1, String param2) {
        PantryInfoFragment fragment = new PantryInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        args = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pantry_info, container, false);

        name = view.findViewById(R.id.searchName);
        searchView = view.findViewById(R.id.search);

        rvUsers = view.findViewById(R.id.rvUsers);
        rvExisting = view.findViewById(R.id.rvExisting);

        save = view.findViewById(R.id.save);

        name.setText(args.getString("name"));

        existingUsers = new ArrayList<>();
        users = new ArrayList<>();

        ArrayList<String> ids = args.getStringArrayList("members");

        // addValueEventListener fires with the current data and again on every later change to
        // user_info; each time both lists are refilled and new adapters are created, so adapter2
        // is replaced.
        FirebaseDatabase.getInstance().getReference("user_info").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                existingUsers.clear();
                users.clear();
                for(DataSnapshot ds : dataSnapshot.getChildren()) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setEmail((String)ds.child("email").getValue());
                    userInfo.setId(ds.getKey());
                    userInfo.setImage((String) ds.child("image").getValue());
                    userInfo.setName((String) ds.child("name").getValue());
                    userInfo.setPhone((String) ds.child("phone").getValue());
                    // Social fields are not read from this node and are set to empty strings.
                    userInfo.setSocial_id("");
                    userInfo.setSocial_network("");

                    // Membership is decided by database key: with members [k1, k2] and users k1,
                    // k2 and k3, k1 and k2 go to existingUsers and k3 goes to users.
                    if(ids.contains(ds.getKey())) {
                        existingUsers.add(userInfo);
                    } else {
                        users.add(userInfo);
                    }
                }

                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                ExistingUserAdapter adapter = new ExistingUserAdapter(getContext(), existingUsers);

                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rvExisting.setLayoutManager(layoutManager);
                rvExisting.setHasFixedSize(false);
                rvExisting.setAdapter(adapter);

                // The non-member adapter is given the member adapter as its third argument.
                adapter2 = new NewPantryAdapter(users, getContext(), adapter);

                LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
                layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                rvUsers.setLayoutManager(layoutManager2);
                rvUsers.setHasFixedSize(false);
                rvUsers.setAdapter(adapter2);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every text change; returning false leaves the SearchView's
                // default handling in place.
                if (adapter2 == null) return false;
                adapter2.getFilter().filter(newText);
                return false;
            }
        });

        // Assumes a signed-in user. A non-owner can no longer edit the name or see the search box
        // and the candidate list.
        if(!(args.getString("owner").equals(FirebaseAuth.getInstance().getCurrentUser().getUid()))) {
            name.setEnabled(false);
            searchView.setVisibility(View.GONE);
            searchView.setEnabled(false);
            rvUsers.setVisibility(View.GONE);
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter2 == null) return;
                DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
                // The saved list is the members argument with adapter2.getAdded() appended to it.
                ArrayList<String> userIDs = args.getStringArrayList("members");
                userIDs.addAll(adapter2.getAdded());

                // setValue replaces the whole user_ids node with this list.
                ref.child("pantry_info").child(args.getString("id")).child("user_ids").setValue(userIDs);

                ref = ref.child("pantry_headers");

                // Each added user gets pantry_headers/<user id>/<pantry id> set to 0; entries for
                // existing members are not rewritten.
                for(String id: adapter2.getAdded()) {
                    ref.child(id).child(args.getString("id")).setValue(0);
                }
            }
        });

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
}
