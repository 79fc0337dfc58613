/*
 * Lists the user's shared pantries, showing each one's name and member count. Tapping a row packs
 * that pantry's name, member ids, owner id and id into a Bundle. It then swaps a
 * PantryInfoFragment carrying those arguments into the activity's frame_layout and adds the change
 * to the back stack.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Fragments.PantryInfoFragment;
import com.draleno.recelery.Models.PantryInfo;
import com.draleno.recelery.R;

import java.util.ArrayList;

public class SharedPantriesAdapter extends RecyclerView.Adapter<SharedPantriesAdapter.CustomViewHolder>{

    /**
     * Must be the hosting AppCompatActivity, because the click handler casts it to reach the
     * support fragment manager.
     */
    private Context context;
    private ArrayList<PantryInfo> items;

    public SharedPantriesAdapter(Context context, ArrayList<PantryInfo> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public SharedPantriesAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.shared_pantries, parent, false);

        return new SharedPantriesAdapter.CustomViewHolder(view);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView members;

        public CustomViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.tvName);
            members = view.findViewById(R.id.members);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SharedPantriesAdapter.CustomViewHolder holder, int position) {
        PantryInfo pantry = items.get(position);
        holder.name.setText(pantry.getName());
        // The count is the size of the user id list, so three ids read "3 members".
        holder.members.setText(pantry.getUser_ids().size() + " members");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundleObj = new Bundle();
                bundleObj.putString("name", pantry.getName());
                // The cast requires getUser_ids to return an actual ArrayList; any other List type
                // throws ClassCastException when the row is tapped.
                bundleObj.putStringArrayList("members", (ArrayList<String>) pantry.getUser_ids());
                bundleObj.putString("owner", pantry.getOwner_id());
                bundleObj.putString("id", pantry.getId());
                AppCompatActivity activity = (AppCompatActivity) context;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                PantryInfoFragment frag = new PantryInfoFragment();
                frag.setArguments(bundleObj);
                // addToBackStack(null) lets the back button bring this list back instead of
                // leaving the screen.
                fragmentManager.beginTransaction().replace(R.id.frame_layout, frag).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
