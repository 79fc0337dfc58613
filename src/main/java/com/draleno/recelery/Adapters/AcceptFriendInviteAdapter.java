/*
 * Binds each request's name and circle-cropped image to a row with accept and decline buttons.
 * Both buttons end in remove(), which deletes the request node and drops the row from the caller's
 * list; accept first writes three fields to the accepted node. Because the list is shared, the
 * caller sees every removal.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draleno.recelery.Models.AccepteUserInfo;
import com.draleno.recelery.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

/**
 * Incoming friend requests (requestSentUser_info/{uid}/{sender id}). Accept copies the request
 * to acceptedRequest_info/{uid}/{sender name}, where the sender's user list looks for it, and
 * removes the request; decline only removes it. The list is the caller's own, filled after this
 * adapter is made.
 */
public class AcceptFriendInviteAdapter extends RecyclerView.Adapter<AcceptFriendInviteAdapter.ViewHolder> {

    /**
     * Not copied: remove() changes this list in place.
     */
    private List<AccepteUserInfo> requests;
    private Context context;

    public AcceptFriendInviteAdapter(List<AccepteUserInfo> requests, Context context) {
        this.requests = requests;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_invite, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The click listeners capture this object rather than the position, so they still act on
        // the right request after earlier rows are removed.
        AccepteUserInfo request = requests.get(position);
        holder.tvName.setText(request.getName());
        // user2 shows while the image loads.
        Glide.with(context).load(request.getImage()).placeholder(R.drawable.user2).apply(RequestOptions.circleCropTransform()).into(holder.imageView);

        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The accepted node is keyed by the sender's name, while the request node deleted
                // in remove() is keyed by the sender's id.
                DatabaseReference accepted = FirebaseDatabase.getInstance().getReference("acceptedRequest_info")
                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(request.getName());
                // Three separate writes, each sent on its own.
                accepted.child("ownerName").setValue(request.getName());
                accepted.child("ownerId").setValue(request.getOwnerId());
                accepted.child("userImg").setValue(request.getImage());
                // Runs after the three writes are queued, so the request is deleted only once
                // accepting has been issued.
                remove(request);
            }
        });
        holder.btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remove(request);
            }
        });
    }

    private void remove(AccepteUserInfo request) {
        FirebaseDatabase.getInstance().getReference("requestSentUser_info")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(request.getOwnerId()).removeValue();
        // List.remove(Object) drops the first element equal to the request; notifyDataSetChanged
        // then rebinds every row.
        requests.remove(request);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView imageView;
        Button btnAccept, btnDecline;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            imageView = itemView.findViewById(R.id.image);
            btnAccept = itemView.findViewById(R.id.btn_accept);
            btnDecline = itemView.findViewById(R.id.btn_decline);
        }
    }
}
