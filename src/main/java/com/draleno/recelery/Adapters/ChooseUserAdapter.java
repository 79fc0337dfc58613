/*
 * Lists users so the signed-in user can send each one a request. Each row shows an avatar, a name
 * and a send-request button that is hidden once the model's request flag is set. Binding a row
 * starts a one-time read of user_info that stores the signed-in user's image and name in fields
 * shared by all rows. The confirm dialog's OK handler writes those values under
 * requestSentUser_info, marks the model as requested and redraws the list. The Filter narrows the
 * rows by a case-insensitive name match against a copy of the list taken at construction.
 */
package com.draleno.recelery.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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

public class ChooseUserAdapter extends RecyclerView.Adapter<ChooseUserAdapter.CustomViewHolder> implements Filterable {

    /**
     * exampleList is the caller's own list object; it is what the rows show and what the filter
     * clears and refills.
     */
    private List<UserInfo> exampleList;
    /**
     * Every filter pass searches this copy, so users added to the caller's list after construction
     * are never found by filtering.
     */
    private List<UserInfo> exampleListFull;
    private Context context;
    List<UserInfo> filteredList;
    public ArrayList<String> added;
    public ExistingUserAdapter adapter;
    public String id;
    /**
     * These hold the signed-in user's avatar and name. The read started in onBindViewHolder fills
     * them asynchronously, and the OK handler reads them when it sends a request.
     */
    public String image,userName;


    public ChooseUserAdapter(ArrayList<UserInfo> list, Context context,ExistingUserAdapter adapter1) {
        this.exampleList = list;
        this.context = context;
        // The copy is taken before any filtering, so an empty query can bring every row back.
        exampleListFull = new ArrayList<>(list);
        this.context = context;
        added= new ArrayList<>();
        adapter=adapter1;
    }

    @Override
    public ChooseUserAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_user, parent, false);
        return new ChooseUserAdapter.CustomViewHolder(view);
    }


    @Override
    public void onBindViewHolder( ChooseUserAdapter.CustomViewHolder holder, int pos) {

        UserInfo model = exampleList.get(pos);
        // Both branches set the visibility because holders are recycled and may still carry the
        // other state from an earlier row.
        if (model.isRequest()){
            holder.btnSentRequest.setVisibility(View.GONE);
        }else if (!model.isRequest()){
            holder.btnSentRequest.setVisibility(View.VISIBLE);
        }

        // With an image URL, user2 shows while Glide loads and the result is cropped to a circle;
        // a null URL shows user2 directly.
        if (model.getImage() != null) {
            Glide.with(context).load(model.getImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.user2)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.imageView);
        }else {
            holder.imageView.setImageResource(R.drawable.user2);
        }

        holder.tvName.setText(model.getName());


        // Each bind reads the whole user_info node once and scans its children for the key equal
        // to the current uid. String.valueOf turns a missing child into the text "null", so after
        // a match userName is never null. The null check in the OK handler therefore only holds
        // back sends that happen before any read has matched.
        FirebaseDatabase.getInstance().getReference("user_info").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot dataSnapshot : snapshot.getChildren()){
                    if (dataSnapshot.getKey().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                        image = String.valueOf(dataSnapshot.child("image").getValue());
                        userName = String.valueOf(dataSnapshot.child("name").getValue());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        holder.btnSentRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For a deleted account the dialog's OK button only closes it, and no request is
                // written.
                if(exampleList.get(pos).isAccountDeleted()){
                    new AlertDialog.Builder(context).setTitle("Alert!").setMessage("This user account has been deleted now, Sory for inconvenience.").setCancelable(false)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }else {
                    // The clicked row's id becomes the receiver key of the request path.
                    String id = exampleList.get(pos).getId();
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_sent_request);

                    TextView ok = dialog.findViewById(R.id.tv_ok);
                    TextView cancel = dialog.findViewById(R.id.tv_cancel);

                    int width = context.getResources().getDisplayMetrics().widthPixels;
                    // The width is six sevenths of the screen, computed in integers: on a 1080 px
                    // screen, 6 * 1080 / 7 = 925 px. The height wraps the content.
                    dialog.getWindow().setLayout(6 * width / 7, WindowManager.LayoutParams.WRAP_CONTENT);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The sender's name comes from the user_info read started at bind; until
                            // it has arrived there is no name to send the request under.
                            if (userName == null) {
                                Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The request is keyed under the receiver's id and then the sender's
                            // id, so two senders with the same display name keep a request each.
                            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("requestSentUser_info").child(id).child(FirebaseAuth.getInstance().getCurrentUser().getUid());

                            // The three fields are written by separate setValue calls, each
                            // completing on its own.
                            ref.child("ownerName").setValue(userName);
                            ref.child("ownerId").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());
                            ref.child("userImg").setValue(image);
                            // The flag is set only on the in-memory model. notifyDataSetChanged
                            // rebinds the rows, and the rebind then hides this row's button.
                            model.setRequest(true);
                            Toast.makeText(context,"Sent Request successfully!",Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }



            }
        });
    }




    public ArrayList<String> getAdded(){
        return added;
    }



    @Override
    public int getItemCount() {
        // The count follows the current filtered contents, not the full copy.
        return exampleList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView imageView;
        Button btnSentRequest;
        View itemView;

        CustomViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.image);
            btnSentRequest = itemView.findViewById(R.id.btn_sent_request);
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
            // A null or empty query keeps every user. Otherwise a name matches when it contains
            // the lowercased, trimmed query, so "  Ann" matches "Joanne". The result is stored in
            // the filteredList field, and publishResults reads that field.
            filteredList = new ArrayList<>();
            if (charSequence == null || charSequence.length() == 0) {
                filteredList.addAll(exampleListFull);
            } else {
                String filterPattern = charSequence.toString().toLowerCase().trim();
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
        protected void publishResults(CharSequence charSequence, FilterResults searchResult) {
            // This clears and refills the caller's list in place, then redraws every row.
            exampleList.clear();
            exampleList.addAll(filteredList);
            notifyDataSetChanged();
        }
    };
}
