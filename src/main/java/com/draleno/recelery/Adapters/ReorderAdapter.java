/*
 * Lets the user reorder a list of strings by dragging rows. It implements the item-touch contract
 * from ItemMoveCallback: a move reorders the backing list in place and tells the RecyclerView,
 * while selection and release switch the row's background between gray and white. The list is the
 * caller's own, so the caller sees the new order directly.
 */
package com.draleno.recelery.Adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.ItemMoveCallback;
import com.draleno.recelery.R;

import java.util.ArrayList;
import java.util.Collections;

public class ReorderAdapter extends RecyclerView.Adapter<ReorderAdapter.MyViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {

    /**
     * Shared with the caller and reordered in place by onRowMoved.
     */
    public ArrayList<String> data;

    public ReorderAdapter(ArrayList<String> data) {
        this.data = data;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so the contract methods can recolor the whole row, not only the title.
         */
        View rowView;
        private TextView mTitle;


        public MyViewHolder(View rowView) {
            super(rowView);

            this.rowView = rowView;
            mTitle = rowView.findViewById(R.id.txtTitle);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reorder_layout, parent, false);
        return new MyViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.mTitle.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {

        // Bubble the moved item step by step to its new position
        if (fromPosition < toPosition) {
            // Moving down from 1 to 3 in [A, B, C, D]: swapping 1 and 2 gives [A, C, B, D], then
            // swapping 2 and 3 gives [A, C, D, B].
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data,i,i+1);
            }

        } else {
            // Moving up from 3 to 1 in [A, B, C, D] swaps 3 and 2, then 2 and 1, giving [A, D, B,
            // C].
            for (int i = fromPosition; i > toPosition; i--) {

                Collections.swap(data, i, i-1);
            }
        }
        // Reported as one move after the list is already changed, so the animation matches the new
        // data.
        notifyItemMoved(fromPosition, toPosition);
    }


    @Override
    public void onRowSelected(MyViewHolder myViewHolder) {
        // Gray marks the row picked up for dragging.
        myViewHolder.rowView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onRowClear(MyViewHolder myViewHolder) {
        // Restores the row to white when it is released.
        myViewHolder.rowView.setBackgroundColor(Color.WHITE);
    }
}
