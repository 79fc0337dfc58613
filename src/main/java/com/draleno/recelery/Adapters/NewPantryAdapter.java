/*
 * Lists users with a picture and a name, and lets one be chosen by checkbox. mCheckedPostion marks
 * the checked row, and a click records the chosen user's id in added and in the static chosenId
 * and chosenName. The filter rebuilds the shown list, which is the caller's list, from a copy
 * taken in the constructor, then moves the check mark to the chosen user's new row. Each bind also
 * re-attaches a Realtime Database listener on user_info for that row's holder.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Models.UserInfo;
import com.draleno.recelery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists users with a single-choice checkbox. The chosen user's id and name go in the static fields
 * chosenId and chosenName, which any code can read.
 */
public class NewPantryAdapter extends RecyclerView.Adapter<NewPantryAdapter.CustomViewHolder> implements Filterable {
    /**
     * The caller's list; it is shown and rewritten in place by the filter.
     */
    private List<UserInfo> exampleList;
    /**
     * A copy of the list as passed to the constructor; every search starts from it, so later
     * changes to the caller's list are not searched.
     */
    private List<UserInfo> exampleListFull;
    private Context context;
    /**
     * Holds at most one id, the chosen user's, since each check clears it first; it is empty when
     * nothing is chosen.
     */
    public ArrayList<String> added;
    public String id;
    private ArrayList<Integer> selectCheck;
    public ExistingUserAdapter adapter;

    /**
     * Index of the checked row in exampleList, or -1 for none.
     */
    private int mCheckedPostion = -1;
    public static String chosenId;
    public static String chosenName;
    /**
     * Written by performFiltering and read back by publishResults in place of results.values.
     */
    List<UserInfo> filteredList;

    public NewPantryAdapter(ArrayList<UserInfo> list, Context context, ExistingUserAdapter adapter) {
        exampleList = list;
        this.context = context;
        exampleListFull = new ArrayList<>(list);
        this.context = context;
        added = new ArrayList<>();
        this.adapter = adapter;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_shared_pantries, parent, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        UserInfo info = exampleList.get(position);

        // A user without an image gets the bundled placeholder; Glide's circle crop and full disk
        // caching apply only to loaded images.
        if (info.getImage() != null) {
            Glide.with(context).load(info.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).apply(RequestOptions.circleCropTransform()).into(holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.user2);
        }

        holder.tvName.setText(info.getName());
        // Set on every bind, so a recycled checkbox does not carry over another row's state.
        holder.tick.setChecked(position == mCheckedPostion);

        // A listener on all of user_info is attached on every bind; the one from this holder's
        // earlier bind is removed first. Its loop only compares ids and keeps no result.
        if (holder.userInfoListener != null) holder.userInfoRef.removeEventListener(holder.userInfoListener);
        holder.userInfoRef = FirebaseDatabase.getInstance().getReference("user_info");
        holder.userInfoListener = holder.userInfoRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The last rows' listeners outlive the screen; with nobody signed in there is no id.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) return;
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    String id = dataSnapshot1.getKey();
                    id.equals(FirebaseAuth.getInstance().getCurrentUser().getUid());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // The listener captures this bind's position and info; checking and filtering both call
        // notifyDataSetChanged, which rebinds rows and refreshes these captured values.
        holder.tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecking needs no refresh, because only this row changes and it is set
                // directly.
                if (position == mCheckedPostion) {
                    // Uncheck the checkbox and clear mCheckedPostion
                    holder.tick.setChecked(false);
                    mCheckedPostion = -1;
                    // Unchecking clears chosenId but leaves chosenName holding the last chosen name.
                    chosenId = "";
                    added.clear();
                } else {
                    // Check the checkbox; store mCheckedPostion and notify adapter
                    mCheckedPostion = position;
                    chosenId = String.valueOf(info.getId());
                    chosenName = String.valueOf(info.getName());
                    // The chosen user is the one PantryInfoFragment adds on save.
                    added.clear();
                    added.add(chosenId);
                    // Rebinding every row unchecks the previously chosen one, since its position
                    // no longer equals mCheckedPostion.
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getAdded() {
        return added;
    }

    @Override
    public int getItemCount() {
        return exampleList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumber;
        TextView tvName;
        ImageView imageView;
        CheckBox tick;
        View itemView;
        DatabaseReference userInfoRef;
        ValueEventListener userInfoListener;

        CustomViewHolder(View itemView) {
            super(itemView);
            this.tvName = itemView.findViewById(R.id.name);
            this.tvNumber = itemView.findViewById(R.id.number);
            this.imageView = itemView.findViewById(R.id.image);
            this.tick = itemView.findViewById(R.id.tick);
            this.itemView = itemView;
        }
    }

    @Override
    public Filter getFilter() {
        return exampleFilter;
    }

    private Filter exampleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            filteredList = new ArrayList<>();

            // A null or empty query restores every user from the copy.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(exampleListFull);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (UserInfo item : exampleListFull) {
                    if (item.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            exampleList.clear();
            exampleList.addAll(filteredList);
            // The check mark follows the chosen user to its row in the new list, if it is there.
            mCheckedPostion = -1;
            // Example: users are [Ann, Bob, Dan] with Bob chosen at index 1; the query "d" leaves
            // [Dan], so no row is checked; clearing the query puts Bob back at 1 and checks him
            // again, since added still holds his id.
            for (int i = 0; i < exampleList.size(); i++) {
                if (added.contains(String.valueOf(exampleList.get(i).getId()))) {
                    mCheckedPostion = i;
                }
            }
            notifyDataSetChanged();
        }
    };
}
