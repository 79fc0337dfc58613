/*
 * Shows a list of users, each row with a circle-cropped avatar loaded by Glide and the user's
 * name. Each call to onBindViewHolder reads one entry of the list and fills that row.
 */
package com.draleno.recelery.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draleno.recelery.Models.UserInfo;
import com.draleno.recelery.R;

import java.util.ArrayList;

public class ExistingUserAdapter extends RecyclerView.Adapter<ExistingUserAdapter.CustomViewHolder> {

    private ArrayList<UserInfo> users;
    private Context context;


    public ExistingUserAdapter(Context context, ArrayList<UserInfo> list) {
        this.context = context;
        // The list is kept by reference, so the caller's later changes appear once the caller
        // notifies this adapter.
        this.users = list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_shared_pantries, parent, false);
        return new CustomViewHolder(view);
    }

    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int pos) {
        UserInfo userInfo = users.get(pos);

        // The image URL goes straight to Glide with every disk cache strategy enabled, and no
        // placeholder is set for it.
        Glide.with(context).load(userInfo.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.imageView);
        holder.tvName.setText(userInfo.getName());
    }



    @Override
    public int getItemCount() {
        return users.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ImageView imageView;
        CheckBox tick;

        public CustomViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.name);

            imageView = itemView.findViewById(R.id.image);
            tick=itemView.findViewById(R.id.tick);
        }
    }

}
