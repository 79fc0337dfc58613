/*
 * Hosts a tabbed ViewPager whose pages come from PagerAdapter, with the TabLayout bound to it. On
 * creation it starts the PopupReadAccess activity when AppOverlay reports a first run or read
 * access. The back icon returns to MyPantryFragment, and the add-user icon logs an analytics event
 * and opens AddPantryFragment, both by replacing frame_layout.
 */
package com.draleno.recelery.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.android.material.tabs.TabLayout;
import com.draleno.recelery.Adapters.PagerAdapter;
import com.draleno.recelery.PopupAlert.PopupReadAccess;
import com.draleno.recelery.R;
import com.draleno.recelery.SharedPref.AppOverlay;

public class InviteListFragment extends Fragment {

    public ViewPager viewPager;
    public TabLayout tab_layout_full;
    public ImageView tvBack;
    public ImageView ivAddUser;

    AppOverlay appOverlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


       // AppOverlay is built on the Facebook SDK's application context, not this fragment's
       // context.
       appOverlay = new AppOverlay(FacebookSdk.getApplicationContext());
        if(appOverlay.isFirstTime() || appOverlay.isReadAccess()) {
            // Transition animations are switched off before and after the start so the popup
            // appears without one.
            getActivity().overridePendingTransition(0, 0);
            startActivity(new Intent(getActivity(), PopupReadAccess.class));
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_list, container, false);
        tvBack = view.findViewById(R.id.tv_back);
        tab_layout_full = view.findViewById(R.id.tab_layout_full);
        viewPager = view.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one; setupWithViewPager then creates one tab per adapter page.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        tab_layout_full.setupWithViewPager(viewPager);
        ivAddUser = view.findViewById(R.id.iv_add_user);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaced without a back stack entry, so the back button does not come back to
                // this screen.
                Fragment fragment = new MyPantryFragment();
                AppCompatActivity activity = (AppCompatActivity) v.getContext();
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.commit();
            }
        });

        ivAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the "Pantry_shared_add_people" event to AppsFlyer before switching screens.
                AppsFlyerLib.getInstance().logEvent(getActivity(), "Pantry_shared_add_people", null);

                Fragment fragment = new AddPantryFragment();
                AppCompatActivity activity = (AppCompatActivity) v.getContext();
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.commit();
            }
        });
        return view;
    }

}
