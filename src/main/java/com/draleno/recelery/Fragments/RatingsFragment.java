/*
 * Lets the user give a star rating to another user whose profile arrives in the fragment
 * arguments. On submit the new rating is folded into that user's stored average. The new average
 * and rating count are then written to user_info/<id> in the Firebase Realtime Database, a toast
 * confirms the review, and ProfileFragment replaces this screen.
 */
package com.draleno.recelery.Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.draleno.recelery.Models.UserInfo;
import com.draleno.recelery.R;

/**
 * Lets the user rate another user's pantry.
 * Use the {@link RatingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RatingsFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    public UserInfo user;

    private ImageView food_image;
    private RatingBar ratingBar;
    private EditText review;
    private Button submit;
    private TextView item_name;

    private String email;
    private String id;
    private String image;
    private String name;
    /**
     * num_ratings and firebase_rating hold the values passed in when the fragment was created;
     * submit computes from these, not from a fresh database read.
     */
    private int num_ratings;
    private String phone;
    private double firebase_rating;

    public RatingsFragment() {
        // Required empty public constructor
        super();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment RatingsFragment.
     */
    public static RatingsFragment newInstance() {
        return new RatingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            email = getArguments().getString("email");
            id = getArguments().getString("id");
            image = getArguments().getString("image");
            name = getArguments().getString("name");
            num_ratings = getArguments().getInt("num_ratings");
            phone = getArguments().getString("phone");
            // If the rating or num_ratings key is absent, Bundle returns 0.0 and 0, so the first
            // submitted rating becomes the new average.
            firebase_rating = getArguments().getDouble("rating");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.ratings_fragment, container, false);

        food_image = view.findViewById(R.id.food_image);
        ratingBar = view.findViewById(R.id.rating_bar);
        review = view.findViewById(R.id.ratings_text);
        item_name = view.findViewById(R.id.pantry_name);
        submit = view.findViewById(R.id.button2);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double rating = ratingBar.getRating();
                // Running average: the old total is rebuilt as average times count. For example,
                // an average of 4.0 over 3 ratings plus a new 5 gives (12 + 5) / 4 = 4.25; with 0
                // previous ratings the result is the new rating itself.
                double new_rating = ((firebase_rating * num_ratings) + rating) / (num_ratings + 1.0);

                DatabaseReference ref = FirebaseDatabase.getInstance().getReference("user_info");
                // Average and count are written by two separate setValue calls on user_info/<id>.
                ref.child(id).child("rating").setValue(new_rating);
                ref.child(id).child("num_ratings").setValue(num_ratings + 1);

                Toast.makeText(getContext(), "Review sent!", Toast.LENGTH_SHORT).show();
                FragmentTransaction ft = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_layout, new ProfileFragment()).addToBackStack(null);
                ft.commit();
            }
        });

        item_name.setText("Rate " + this.name + "'s Pantry");
        // Starts at five stars, so submitting without touching the bar records a 5.
        ratingBar.setRating(5);

        // Glide loads the image argument into the header image view.
        Glide.with(this.getContext()).load(this.image).into(food_image);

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
