/*
 * Shows phone contacts with their name and number. Each row shows either a pantry-invite button or
 * a share-invite button. A row gets pantry-invite when its number matches, by
 * PhoneNumberUtils.compare, a key of the map given to the constructor. Tapping that button passes
 * the key's inner map to the OnItemClick callback. Other rows offer a chooser that shares a
 * plain-text app link. A Filter narrows the rows by name against a copy taken at construction and
 * refills the caller's list in place.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Models.FetchContact;
import com.draleno.recelery.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FetchContactsAdapter extends RecyclerView.Adapter<FetchContactsAdapter.CustomViewHolder> implements Filterable {

    private List<FetchContact> exampleList;
    private List<FetchContact> exampleListFull;
    private Context context;
    private int mCheckedPostion = -1;
    List<FetchContact> filteredList;
    public ArrayList<String> added;
    public ExistingUserAdapter adapter;
    public String id;
    public OnItemClick onItemClick;
    /**
     * The keys are phone numbers that are matched against each contact's number. The values are
     * the maps handed to the callback for the matching number.
     */
    Map<String, Map<String, String>> mMap;
    ArrayList<String> phoneContact;

    public FetchContactsAdapter(ArrayList<FetchContact> list, Context context, Map<String, Map<String, String>> mMap, OnItemClick listener) {
        this.exampleList = list;
        // Every filter pass searches this snapshot, so an empty query restores all the original
        // contacts.
        exampleListFull = new ArrayList<>(list);
        this.context = context;
        this.mMap = mMap;
        // The keys are copied once, so keys added to mMap after construction are never matched.
        phoneContact = new ArrayList<>(mMap.keySet());
        onItemClick = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_shared_pantries, parent, false);
        return new CustomViewHolder(view);
    }


    @Override
    public void onBindViewHolder(CustomViewHolder holder, int pos) {

        FetchContact model = exampleList.get(pos);

        holder.tvName.setText(model.getName());
        holder.tvNumber.setText(model.getNumber());
        boolean isExist = false;


        // The loop does not stop at a match; it only decides whether any key matches.
        // PhoneNumberUtils.compare ignores formatting such as spaces and dashes, so "555-0100" and
        // "5550100" count as the same number.
        for (int i = 0; i < phoneContact.size(); i++) {
            if (PhoneNumberUtils.compare(model.getNumber(), phoneContact.get(i))) {
                isExist = true;
            }
        }

        // Both buttons are set on every bind because recycled holders may carry the previous row's
        // state.
        if (isExist){
            holder.btnPantryInvite.setVisibility(View.VISIBLE);
            holder.btnInvite.setVisibility(View.GONE);
        }else {
            holder.btnPantryInvite.setVisibility(View.GONE);
            holder.btnInvite.setVisibility(View.VISIBLE);
        }

        holder.btnPantryInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The match is repeated at click time, and the loop stops at the first matching
                // key in phoneContact's order. If several keys match one number, only that first
                // key's map reaches the callback.
                for (int i = 0; i < phoneContact.size(); i++) {
                    if (PhoneNumberUtils.compare(model.getNumber(), phoneContact.get(i))) {
                        Map<String, String> mapUserInfo = mMap.get(phoneContact.get(i));
                        onItemClick.itemclick(mapUserInfo);
                        break;
                    }
                }

            }
        });
        holder.btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // ACTION_SEND with the text/plain type, wrapped in createChooser, lets the
                    // user pick the app that shares the link text.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String shareBody = "https://play.google.com/store/apps/details?id=com.draleno.recelery";
                    String shareSub = "Recelery";
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                    intent.putExtra(Intent.EXTRA_TEXT, "Here's an App Link:" + shareBody + "\n\n");
                    context.startActivity(Intent.createChooser(intent, "choose one"));

                } catch (Exception e) {

                }
            }
        });

    }


    /**
     * The host receives the inner map stored under the phone number that matched the tapped
     * contact.
     */
    public interface OnItemClick {
        void itemclick(Map<String, String> userInfo);
    }

    public ArrayList<String> getAdded() {
        return added;
    }


    @Override
    public int getItemCount() {
        // The count follows the filtered list, not the full snapshot.
        return exampleList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvNumber;
        CheckBox tick;
        Button btnInvite, btnPantryInvite;
        View itemView;

        CustomViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.name);
            tvNumber = itemView.findViewById(R.id.number);
            tick = itemView.findViewById(R.id.tick);
            btnInvite = itemView.findViewById(R.id.btn_invite);
            btnPantryInvite = itemView.findViewById(R.id.btn_pantry_invite);
            this.itemView = itemView;
        }
    }

    @Override
    public Filter getFilter() {
        return exampleFilter;
    }

    private Filter exampleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // A null or empty query keeps every contact. Otherwise a name matches when it contains
            // the lowercased, trimmed query, so "bo" matches "Bob" and "Abbot". Numbers are not
            // searched.
            filteredList = new ArrayList<>();
            if (charSequence == null || charSequence.length() == 0) {
                filteredList.addAll(exampleListFull);
            } else {
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (FetchContact item : exampleListFull) {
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
        protected void publishResults(CharSequence charSequence, FilterResults searchResult) {
            // This clears and refills the list passed to the constructor, then redraws every row.
            exampleList.clear();
            exampleList.addAll(filteredList);
            notifyDataSetChanged();
        }
    };
}
