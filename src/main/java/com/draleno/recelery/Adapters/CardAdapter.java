/*
 * Shows saved payment cards as rows with a masked number and an expiry, and lets the user remove a
 * card from each row. Tapping a row's button starts a background task that passes the card id to
 * APICalls.disassociateCard, and removes the card from the list right away without waiting for
 * that result. The adapter keeps the caller's ArrayList itself rather than a copy, so clear and
 * row removals also change the caller's list.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Fragments.CardFragment;
import com.draleno.recelery.Models.MarketplaceItem;
import com.draleno.recelery.R;
import com.draleno.recelery.Utils.APICalls;
import com.draleno.recelery.Utils.Card;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CustomViewHolder> {

    Context context;
    /**
     * Same list object the caller passed in; it is what getItemCount and bind read.
     */
    ArrayList<Card> items;
    String payment_id;
    CardFragment fragment;


    public CardAdapter(Context context, ArrayList<Card> items, CardFragment fragment){
        this.context = context;
        this.items = items;
        this.fragment = fragment;
    }

    public CardAdapter(){


    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_card_adapter, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        holder.bind(position);
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<MarketplaceItem> list){
        list.addAll(list);
        notifyDataSetChanged();
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView last4;
        TextView expiry;
        Button action;
        FragmentManager manager;
        Bundle args;
        Card card;

        public CustomViewHolder(View itemView) {
            super(itemView);
            last4 = itemView.findViewById(R.id.last4);
            expiry = itemView.findViewById(R.id.status);
            action = itemView.findViewById(R.id.action);



        }

        public void bind(int position) {
            // Stored in a field that the click listener reads when the button is tapped, so a
            // recycled holder acts on the card it was last bound to.
            card = items.get(position);
            last4.setText("****-****-****-" + card.getLast4());
            // The month and year are parsed as doubles, rounded, and printed with no zero padding;
            // for example a month of "3.0" becomes "3".
            int expMo = (int) Math.round(Double.valueOf(card.getExp_month()));
            int expYr = (int) Math.round(Double.valueOf(card.getExp_year()));
            String expMo_S = String.valueOf(expMo);
            String expYr_S = String.valueOf(expYr);
            expiry.setText(expMo_S + "/" + expYr_S);

            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                            // The server call runs off the main thread and its returned string is
                            // not used here.
                            new MyTask().execute(card.getId());
                            // ArrayList.remove(Object) drops the first element equal to this card,
                            // whatever its position is now.
                            items.remove(card);
                            notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Calls disassociateCard on a background thread and returns its string; the other overrides
     * only call super.
     */
    private class MyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is read; execute passes exactly one card id.
            String id= params[0];
            APICalls apiCall = new APICalls();
            return apiCall.disassociateCard(id);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
