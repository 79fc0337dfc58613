package com.draleno.recelery;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Adapters.ReorderAdapter;

/**
 * Lets rows be dragged up and down (long press) and reports each move, and the start and end of a
 * drag, to the adapter. Swiping is off.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract adapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Rows can be dragged up and down; the 0 turns swiping off.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The adapter is expected to move the row in its data. Returning true lets the drag go on
        // from the new position.
        adapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The holder is null when the state returns to idle; the end of a drag comes to clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // The cast limits this callback to ReorderAdapter's holders; a holder of another type
            // throws here.
            adapter.onRowSelected((ReorderAdapter.MyViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first and resets the dragged view, and then the adapter restores the row's
        // look.
        super.clearView(recyclerView, viewHolder);
        adapter.onRowClear((ReorderAdapter.MyViewHolder) viewHolder);
    }

    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);
        void onRowSelected(ReorderAdapter.MyViewHolder myViewHolder);
        void onRowClear(ReorderAdapter.MyViewHolder myViewHolder);
    }
}
