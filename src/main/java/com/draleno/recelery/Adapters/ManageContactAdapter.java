package com.draleno.recelery.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draleno.recelery.Models.AccepteUserInfo;
import com.draleno.recelery.R;

import java.util.ArrayList;

/**
 * Lists invite entries by name with a circular profile picture.
 */
public class ManageContactAdapter extends RecyclerView.Adapter<ManageContactAdapter.ViewHolder> {

    private ArrayList<AccepteUserInfo> pantryInfos;
    private Context context;

    public ManageContactAdapter(ArrayList<AccepteUserInfo> pantryInfos, Context context) {
        this.pantryInfos = pantryInfos;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.item_invite_list, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        holder.tvName.setText(pantryInfos.get(position).getName() + "'s Invite");

        // With no image URL, the default drawable is set directly; otherwise the same drawable is
        // the placeholder while Glide loads the image.
        if (pantryInfos.get(position).getImage() != null) {
            RequestOptions circlePic = RequestOptions.circleCropTransform();
            // DiskCacheStrategy.ALL caches both the source and the transformed image.
            Glide.with(context).load(pantryInfos.get(position).getImage()).placeholder(R.drawable.user2).diskCacheStrategy(DiskCacheStrategy.ALL).apply(circlePic).into(holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.user2);
        }
    }

    @Override
    public int getItemCount() {
        return pantryInfos.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvText;
        public TextView tvName;
        public LinearLayout llSharedP;
        public ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            llSharedP = itemView.findViewById(R.id.ll_shared_p);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
