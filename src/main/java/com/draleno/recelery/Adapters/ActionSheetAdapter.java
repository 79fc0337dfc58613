/*
 * Inflates rows with the context passed in and resolves each row's colour resource when it is
 * bound. A tap works only from the tapped view: it wraps the row's parent RecyclerView in a new
 * ActionSheet to dismiss it and finds the overlay from the root view, so the adapter keeps no
 * reference to the sheet.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Functionality.ActionSheet;
import com.draleno.recelery.Models.Action;
import com.draleno.recelery.R;
import com.draleno.recelery.Tasks.ClickOverlay;

import java.util.ArrayList;

/**
 * Rows of an ActionSheet: each action's label in the colour of its type ("destructive" red,
 * "neutral" grey, anything else green). An Action carries no handler, so a tap only closes the
 * sheet and its overlay.
 */
public class ActionSheetAdapter extends RecyclerView.Adapter<ActionSheetAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Action> actions;

    public ActionSheetAdapter(Context context, ArrayList<Action> actions) {
        this.context = context;
        this.actions = actions;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_action_sheet, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Action action = actions.get(position);
        holder.title.setText(action.getName());
        // Holds a resource id until getColor turns it into a colour; a null type also falls
        // through to colorPrimary, since equals on a literal is false for null.
        int color = R.color.colorPrimary;
        if ("destructive".equals(action.getType())) {
            color = R.color.destructiveAction;
        } else if ("neutral".equals(action.getType())) {
            color = R.color.darkGrey2;
        }
        holder.title.setTextColor(context.getResources().getColor(color));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casting the parent assumes each row is a direct child of the sheet's
                // RecyclerView.
                new ActionSheet((RecyclerView) view.getParent(), context).dismissActionSheet();
                // The overlay is looked up from the tapped row's root view, so
                // action_sheet_overlay must be in the same view hierarchy.
                new ClickOverlay(view.getRootView().findViewById(R.id.action_sheet_overlay)).hide();
            }
        });
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.action_title);
        }
    }
}
