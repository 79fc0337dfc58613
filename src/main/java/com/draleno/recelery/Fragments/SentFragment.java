/*
 * Closes a shopping-cart offer flow with two buttons, each of which logs an AppsFlyer event and
 * replaces frame_layout with another screen, adding the change to the back stack. "Take me there"
 * empties CartManager.cartItems and opens OffersSentFragment; "done" opens MarketplaceFragment.
 * onDetach also empties the cart, so it is cleared whichever way the fragment is left.
 * onButtonPressed forwards a Uri to mListener whenever one is set.
 */
package com.draleno.recelery.Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AppsFlyerLib;
import com.draleno.recelery.Functionality.CartManager;
import com.draleno.recelery.R;

public class SentFragment extends Fragment {
    private Button take_me_there, done;

    private OnFragmentInteractionListener mListener;

    public SentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sent, container, false);

        take_me_there = view.findViewById(R.id.take_me_there);
        done = view.findViewById(R.id.done);

        take_me_there.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart is emptied before navigating, so the next screen sees no items.
                CartManager.cartItems.clear();
                AppsFlyerLib.getInstance().logEvent(getActivity(), "shopping_cart_offer_take_me", null);
                // Casting the context requires the host activity to be an AppCompatActivity; its
                // support manager is used rather than this fragment's own.
                FragmentManager fm = ((AppCompatActivity)getContext()).getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // addToBackStack(null) lets the system back button return to this screen.
                transaction.replace(R.id.frame_layout, new OffersSentFragment()).addToBackStack(null);
                transaction.commit();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppsFlyerLib.getInstance().logEvent(getActivity(), "shopping_cart_offer_done", null);
                FragmentManager fm = ((AppCompatActivity)getContext()).getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.frame_layout, new MarketplaceFragment()).addToBackStack(null);
                transaction.commit();
            }
        });

        return view;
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
        // Runs on every detach, including the "done" path, which does not clear the cart itself.
        CartManager.cartItems.clear();
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
