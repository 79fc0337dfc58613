/*
 * Lists the users stored under "acceptedUser_info/<uid>" for the signed-in user and lets them
 * remove one by swiping left and confirming. firebaseData reads once, refills pantryInfos and sets
 * a new FullAccessAdapter on it. An ItemTouchHelper draws a red strip with a close icon under the
 * swiped row and opens deleteDilog. Confirming drops the row from the adapter and deletes the
 * matching database child; cancelling redraws the list so the row slides back.
 */
package com.draleno.recelery.Fragments;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Adapters.FullAccessAdapter;
import com.draleno.recelery.Models.AccepteUserInfo;
import com.draleno.recelery.R;

import java.util.ArrayList;

public class FullAccessFragment extends Fragment {
    RecyclerView recyclerViewFull;
    FullAccessAdapter adapter;
    /**
     * Field initialised once per fragment instance. Each call to firebaseData clears and refills
     * it, so a view created again lists each entry once.
     */
    ArrayList<AccepteUserInfo> pantryInfos = new ArrayList<>();




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_full_access, container, false);


        recyclerViewFull = rootView.findViewById(R.id.recycler_view_full);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerViewFull.setLayoutManager(layoutManager);


        firebaseData();


        // Drag flags 0 and swipe flag LEFT: rows can only be swiped left and never dragged.
        ItemTouchHelper.SimpleCallback itemTouchHelpCallback = new ItemTouchHelper.SimpleCallback(0,ItemTouchHelper.LEFT) {


            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Returning false rejects every move, so rows cannot be reordered.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                // The swipe does not remove the row itself; the dialog decides, and its buttons
                // refresh the adapter.
                deleteDilog(viewHolder);


            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                int height = itemView.getBottom()-itemView.getTop();

                // red background with a centred close icon behind the swiped row
                ColorDrawable colorDrawable = new ColorDrawable();
                colorDrawable.setColor(getContext().getResources().getColor(R.color.destructiveAction));
                // Red strip from the right edge plus dX (negative while swiping left) to the right
                // edge, so a 300 px swipe shows 300 px of red.
                colorDrawable.setBounds(itemView.getRight()+ (int) dX,itemView.getTop(), itemView.getRight(), itemView.getBottom());
                colorDrawable.draw(c);
                Drawable deleteIcon = ContextCompat.getDrawable(getContext(), R.drawable.close_white);
                // Centres the icon vertically: a 120 px row with a 48 px icon gives top = row top
                // + 36.
                int top = itemView.getTop()  + (height - deleteIcon.getIntrinsicHeight())/2;
                // Uses the same 36 px gap as the right margin, so the icon sits as far from the
                // right edge as from the top.
                int margin  = (itemView.getBottom() - itemView.getTop() - deleteIcon.getIntrinsicHeight())/2;
                deleteIcon.setBounds(itemView.getRight() - margin  - deleteIcon.getIntrinsicWidth(), top, itemView.getRight() - margin, top + deleteIcon.getIntrinsicHeight());
                deleteIcon.draw(c);


                // The default drawing then draws the row shifted by dX over the red strip.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelpCallback);
        itemTouchHelper.attachToRecyclerView(recyclerViewFull);

        return rootView;
    }

    public void firebaseData() {

        FirebaseDatabase.getInstance().getReference("acceptedUser_info").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                pantryInfos.clear();
                for (DataSnapshot snap : snapshot.getChildren()) {
                    long childrenCount = snap.getChildrenCount();
                    String ownerName = String.valueOf(snap.child("ownerName").getValue());
                    String ownerId = String.valueOf(snap.child("ownerId").getValue());
                    String readWrite = String.valueOf(snap.child("read_Write").getValue());


                    // No image is read for these entries, so null is passed.
                    AccepteUserInfo users_info = new AccepteUserInfo(ownerName, ownerId,readWrite,null);
                    pantryInfos.add(users_info);
                }
                // A new adapter is built on the refilled list after each read.
                adapter = new FullAccessAdapter(pantryInfos, getContext());
                recyclerViewFull.setAdapter(adapter);


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

        /**
         * Shows a confirm dialog for the swiped row and handles the two outcomes.
         */
        void deleteDilog(RecyclerView.ViewHolder viewHolder){
        Dialog dialog=new Dialog(getActivity());
            int width = getResources().getDisplayMetrics().widthPixels;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside taps do not close it, so only the two buttons end the dialog.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_delete);
            TextView tvOk = dialog.findViewById(R.id.tv_dilog_ok);
            ImageView tvCancel = dialog.findViewById(R.id.tv_dialog_cancel);
            // Dialog width is six sevenths of the screen, for example 1080 px gives 925 px after
            // integer division.
            dialog.getWindow().setLayout(6 * width / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The entry is read before removeItem, while the position still points at it.
                    AccepteUserInfo accepteUserInfo = adapter.pantryInfos.get(viewHolder.getAdapterPosition());
                    adapter.removeItem(viewHolder.getAdapterPosition());
                    adapter.notifyDataSetChanged();
                    // Deletes the child keyed by the entry's getName value under the user's node;
                    // the local row is already gone and this call is not awaited.
                    FirebaseDatabase.getInstance().getReference("acceptedUser_info").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(accepteUserInfo.getName()).removeValue();
                    Toast.makeText(getContext(), accepteUserInfo.getName() + " removed!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redraws the list, which brings the swiped row back into place.
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });




    }
}
