/*
 * Lists the entries stored under "acceptedUser_info" for the signed-in user in a vertical
 * RecyclerView, and lets the user remove one by swiping left. onCreateView inflates the layout,
 * starts a one-time database read through firebaseData, and attaches an ItemTouchHelper. The read
 * refills the shared pantryInfos list and installs a fresh InviteListAdapter on it. A swipe opens
 * deleteDilog: confirming removes the row from the adapter and deletes the database child named by
 * the entry's getName(), while cancelling rebinds the list so the swiped row comes back.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.draleno.recelery.Adapters.InviteListAdapter;
import com.draleno.recelery.Models.AccepteUserInfo;
import com.draleno.recelery.R;

import java.util.ArrayList;

public class ReadAccessFragment extends Fragment {
    /**
     * Assigned only when the database read returns; deleteDilog reads rows through it, which works
     * because rows can only be swiped once an adapter shows them.
     */
    private InviteListAdapter adapter;
    public RecyclerView recyclerViewRead;


    /**
     * Backing list handed to each new adapter; it is emptied and refilled on every load.
     */
    public ArrayList<AccepteUserInfo> pantryInfos = new ArrayList<AccepteUserInfo>();

    public ReadAccessFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_read_access, container, false);
        recyclerViewRead = view.findViewById(R.id.recycler_view_read);
        recyclerViewRead.setLayoutManager(new LinearLayoutManager(getContext()));
        firebaseData();

        // Drag flags of ACTION_STATE_IDLE (0) turn dragging off, so only a left swipe is
        // recognised.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Dragging is disabled, so no move is ever accepted.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The swipe does not remove anything by itself; the dialog decides whether the row
                // goes or is restored.
                deleteDilog(viewHolder);
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                // Centres the icon vertically with an equal right margin. For example, a 120 px
                // row and a 48 px icon give iTop = top + 36, iMargin = 36, iLeft = right - 84 and
                // iRight = right - 36.
                int ItemHeight = itemView.getBottom()-itemView.getTop();
                ColorDrawable colorDrawable = new ColorDrawable();
                colorDrawable.setColor(getContext().getResources().getColor(R.color.destructiveAction));
                // dX is negative on a left swipe, so the red band runs from right + dX to the
                // right edge and grows with the swipe. At dX = -200 it is 200 px wide.
                colorDrawable.setBounds(itemView.getRight()+ (int)dX,itemView.getTop(),itemView.getRight(),itemView.getBottom());
                colorDrawable.draw(c);

                Drawable deleteIcon = ContextCompat.getDrawable(getContext(),R.drawable.close_white);
                int iTop = itemView.getTop() + (ItemHeight - deleteIcon.getIntrinsicHeight())/2;
                int iMargin = (ItemHeight-deleteIcon.getIntrinsicHeight())/2;
                int iLeft = itemView.getRight()-iMargin-deleteIcon.getIntrinsicWidth();
                int iRight = itemView.getRight()-iMargin;
                int iBottom = iTop+deleteIcon.getIntrinsicHeight();

                deleteIcon.setBounds(iLeft,iTop,iRight,iBottom);
                deleteIcon.draw(c);

                // The background and icon are drawn first, and super then shifts the item view by
                // dX, so they show through behind it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerViewRead);

        return view;
    }


    public void firebaseData(){

        // Reads the data once and does not listen for later changes. getUid is called directly on
        // getCurrentUser, so a user must be signed in.
        FirebaseDatabase.getInstance().getReference("acceptedUser_info").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                pantryInfos.clear();
                for (DataSnapshot data : snapshot.getChildren()) {

                    long count = data.getChildrenCount();
                    // String.valueOf turns a missing child (null value) into the text "null"
                    // rather than failing.
                    String ownerName = String.valueOf(data.child("ownerName").getValue());
                    String ownerId = String.valueOf(data.child("ownerId").getValue());
                    String read_write = String.valueOf(data.child("read_Write").getValue());
                    AccepteUserInfo info = new AccepteUserInfo(ownerName, ownerId, read_write, null);

                    pantryInfos.add(info);
                }
                // A new adapter is built on the shared list on every load, and the list is cleared
                // first, so a second load does not add entries again.
                adapter = new InviteListAdapter(pantryInfos, getContext());
                recyclerViewRead.setAdapter(adapter);
            }

            // A cancelled read leaves the current list and adapter as they were.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    void deleteDilog(RecyclerView.ViewHolder viewHolder) {
        Dialog dialog = new Dialog(getActivity());
        // The dialog is sized to 6/7 of the screen width. For a 1080 px screen, 1080 * 6 / 7 = 925
        // px after integer division.
        int width = getResources().getDisplayMetrics().widthPixels;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be dismissed by tapping outside it or pressing back, so the swiped row
        // always ends either removed or restored by one of the two buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_delete);

        TextView ok_btn = dialog.findViewById(R.id.tv_dilog_ok);
        ImageView cancel_btn = dialog.findViewById(R.id.tv_dialog_cancel);
        dialog.getWindow().setLayout(width * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The entry is captured before removeItem, because the removal shifts the list and
                // the same position would then point at the next row.
                AccepteUserInfo sInfo = adapter.pantryInfos.get(viewHolder.getAdapterPosition());
                adapter.removeItem(viewHolder.getAdapterPosition());
                adapter.notifyDataSetChanged();

                // Runs after the local removal and is not awaited, so the row disappears even if
                // the database delete later fails.
                FirebaseDatabase.getInstance().getReference("acceptedUser_info").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(sInfo.getName()).removeValue();
                Toast.makeText(getContext(), sInfo.getName()+" removed!", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rebinding all rows draws the swiped row back in its place.
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }
}
