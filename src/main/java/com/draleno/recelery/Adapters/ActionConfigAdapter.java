/*
 * Gives each ActionConfig one outlined button whose border and text share the colour of its style,
 * and ties every button to the AlertDialog passed in, which is closed after a callback returns.
 */
package com.draleno.recelery.Adapters;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Models.ActionConfig;
import com.draleno.recelery.R;

import java.util.List;

/**
 * The buttons of AlertModal's list layout, styled as its two-button layout is. A tap runs the
 * callback and then closes the dialog; if the callback throws, the dialog stays open.
 */
public class ActionConfigAdapter extends RecyclerView.Adapter<ActionConfigAdapter.ViewHolder> {

    private List<ActionConfig> actionConfigs;
    /**
     * The dialog these buttons close; it is neither created nor shown here.
     */
    private AlertDialog dialog;

    public ActionConfigAdapter(List<ActionConfig> actionConfigs, AlertDialog dialog) {
        this.actionConfigs = actionConfigs;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_config, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ActionConfig config = actionConfigs.get(position);
        // Same colours as AlertModal.color: CANCEL red, DEFAULT green, any other style grey.
        int color = 0xFF878787;
        if (config.style == ActionConfig.Style.CANCEL) {
            color = 0xFFC94B23;
        } else if (config.style == ActionConfig.Style.DEFAULT) {
            color = 0xFF3E893E;
        }
        // A new drawable for each bind, so no two buttons share one background.
        GradientDrawable shape = new GradientDrawable();
        // Corner radius and stroke width are in pixels, not dp.
        shape.setCornerRadius(5);
        shape.setStroke(5, color);
        holder.button.setBackground(shape);
        holder.button.setTextColor(color);
        holder.button.setText(config.instruction);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs only when call returns normally; a thrown exception skips it and is
                // dropped without being logged or shown.
                try {
                    config.callback.call();
                    dialog.dismiss();
                } catch (Exception error) { }
            }
        });
    }

    @Override
    public int getItemCount() {
        return actionConfigs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Button button;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.action_button);
        }
    }
}
