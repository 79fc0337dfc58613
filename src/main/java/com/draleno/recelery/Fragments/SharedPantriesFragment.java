/*
 * Lists the pantries whose owner_id matches the signed-in user, read from the Firebase
 * "pantry_info" node through a value listener added in onCreateView and removed in onDestroyView.
 * Each data change clears the shared items list, refills it with PantryInfo objects built from the
 * id, owner_id, name and user_ids children, and installs a new adapter and layout manager on
 * rvPantries. The "new" button swaps this screen for AddPantryFragment. onCreate reads the two
 * optional string arguments set by newInstance and creates items once, so the list object outlives
 * view recreation but is emptied on every callback.
 */
package com.draleno.recelery.Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Adapters.SharedPantriesAdapter;
import com.draleno.recelery.Models.PantryInfo;
import com.draleno.recelery.R;

import java.util.ArrayList;

public class SharedPantriesFragment extends Fragment {
    private Button new_button;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Created once in onCreate and handed to every new adapter built in the data callback.
     */
    private ArrayList<PantryInfo> items;
    private SharedPantriesAdapter adapter;
    private RecyclerView rvPantries;
    private DatabaseReference mReference;
    private ValueEventListener pantriesListener;

    public SharedPantriesFragment() {
        // Required empty public constructor
    }

    public static SharedPantriesFragment newInstance(String param1, String param2) {
        SharedPantriesFragment fragment = new SharedPantriesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is made with the plain constructor, and then both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shared_pantries, container, false);

        new_button = view.findViewById(R.id.new_pantry);
        rvPantries = view.findViewById(R.id.rvPantries);

        new_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // No back stack entry is added, so back from AddPantryFragment does not return to
                // this list.
                transaction.replace(R.id.frame_layout, new AddPantryFragment());
                transaction.commit();
            }
        });

        mReference = FirebaseDatabase.getInstance().getReference("pantry_info");
        // The listener is removed with the view, so it never fires for a detached fragment.
        pantriesListener = mReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Every callback holds the full node, so the list is rebuilt rather than appended
                // to.
                items.clear();
                for (DataSnapshot postSnap : dataSnapshot.getChildren()) {
                    // Pantries without an owner_id are skipped before the comparison;
                    // getCurrentUser must be non-null whenever this runs. With five pantries of
                    // which two belong to the user, two rows are shown.
                    if (postSnap.child("owner_id").getValue() != null &&
                            postSnap.child("owner_id").getValue().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        PantryInfo pantry = new PantryInfo();

                        // Each field is read by child name and cast; a missing child gives null in
                        // that field.
                        pantry.setId((String) postSnap.child("id").getValue());
                        pantry.setOwner_id((String) postSnap.child("owner_id").getValue());
                        pantry.setName((String) postSnap.child("name").getValue());
                        pantry.setUser_ids((ArrayList<String>) postSnap.child("user_ids").getValue());
                        items.add(pantry);
                    }
                }

                // Adapter and layout manager are rebuilt on each callback, replacing the previous
                // ones.
                adapter = new SharedPantriesAdapter(getContext(), items);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rvPantries.setLayoutManager(layoutManager);
                // Tells the RecyclerView that changes to the list's contents do not change its own
                // size.
                rvPantries.setHasFixedSize(true);
                rvPantries.setAdapter(adapter);
            }
            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, updates to "pantry_info" would keep calling into a fragment whose views
        // are gone.
        mReference.removeEventListener(pantriesListener);
    }

    /**
     * Does nothing while mListener is null.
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
}
