/*
 * Builds and shows a modal AlertDialog with an HTML title, an optional description and one button
 * per ActionConfig. showAlertModal is the entry point: exactly two configs get a fixed two-button
 * layout, and any other nonzero count gets a RecyclerView of buttons driven by
 * ActionConfigAdapter. In the two-button layout, each button takes its color from its config's
 * Style and runs its callback before closing the dialog.
 */
package com.draleno.recelery.Functionality;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Adapters.ActionConfigAdapter;
import com.draleno.recelery.Models.ActionConfig;
import com.draleno.recelery.R;

import java.util.List;

public class AlertModal {

    /**
     * An empty list shows nothing; for example, three configs go to showAlert and two go to
     * showAlert2.
     */
    public static void showAlertModal(Context context, List<ActionConfig> actionConfigs, String title, String description) {
        if (actionConfigs.size() <= 0) return;
        if (actionConfigs.size() == 2) {
            showAlert2(context, actionConfigs, title, description);
        } else {
            showAlert(context, actionConfigs, title, description);
        }
    }

    private static void showAlert(Context context, List<ActionConfig> actionConfigs, String title, String description){
        LayoutInflater inflater = LayoutInflater.from(context);

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View alert = inflater.inflate(R.layout.alertmodal,null);

        TextView alertModal = alert.findViewById(R.id.title);

        String alertText;
        // A null or empty description gives a title-only heading; title and description go into
        // the HTML as given, so any tags they hold are rendered by Html.fromHtml.
        if (description == null || description.length() == 0) {
            alertText = "<br/><h2>"+title+"</h2>";
        } else {
            alertText = "<br/><h2>"+title+"</h2> <p> </p>  <p style=\"margin:10; padding:10;\">"+description+"</p>";
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(5);
        shape.setStroke(5, Color.BLACK);
        alertModal.setBackground(shape);
        alertModal.setTextColor(Color.BLACK);
        alertModal.setText(Html.fromHtml(alertText, Html.FROM_HTML_MODE_COMPACT));

        RecyclerView buttonList = alert.findViewById(R.id.alert_recycler);
        buttonList.setLayoutManager(new LinearLayoutManager(context));
        // The dialog is created before the adapter because the adapter's constructor takes it.
        ActionConfigAdapter adapter = new ActionConfigAdapter(actionConfigs, alertDialog);
        buttonList.setAdapter(adapter);

        alertDialog.setView(alert);
        // Only touches outside the dialog are blocked from closing it; unlike showAlert2, this
        // dialog is not made non-cancelable.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
    }

    /**
     * Reached only with exactly two configs; it reads indexes 0 and 1, so a shorter list would
     * throw IndexOutOfBoundsException.
     */
    private static void showAlert2(Context context, List<ActionConfig> actionConfigs, String title, String description){

        View alert2 = LayoutInflater.from(context).inflate(R.layout.alertmodal2, null);
        AlertDialog alertD = new AlertDialog.Builder(context).create();
        TextView alertText = alert2.findViewById(R.id.AlertModalText);
        String textfield;

        if (description == null || description.length() == 0) {
            textfield = "<br/><h2>"+title+"</h2>";
        } else {
            textfield = "<br/><h2>"+title+"</h2> <p>  </p>  <p>  </p> <p style=\"margin:10; padding:10;\">"+description+"</p>";
        }
        alertText.setText(Html.fromHtml(textfield, Html.FROM_HTML_MODE_COMPACT));
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(5);
        shape.setStroke(5, Color.BLACK);
        alertText.setBackground(shape);
        alertText.setTextColor(Color.BLACK);
        Button buttonOne = alert2.findViewById(R.id.btnAdd1);
        // Each button's border and text share one color from color(style); for example, a CANCEL
        // config gets 0xFFC94B23 for both.
        int buttonOne_color = color(actionConfigs.get(0).style);
        //adjust button style
        GradientDrawable x = new GradientDrawable();
        x.setCornerRadius(5);
        x.setStroke(5, buttonOne_color);
        buttonOne.setBackground(x);
        buttonOne.setTextColor(buttonOne_color);
        Button buttonTwo= alert2.findViewById(R.id.btnAdd2);
        int buttonTwo_color = color(actionConfigs.get(1).style);
        GradientDrawable y = new GradientDrawable();
        y.setCornerRadius(5);
        y.setStroke(5, buttonTwo_color);
        buttonTwo.setBackground(y);
        buttonTwo.setTextColor(buttonTwo_color);

        buttonOne.setText(actionConfigs.get(0).instruction);
        buttonTwo.setText(actionConfigs.get(1).instruction);

        buttonOne.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                try{
                    // The dialog closes only after the callback returns normally; if call()
                    // throws, the exception is dropped and the dialog stays open.
                    actionConfigs.get(0).callback.call();
                    alertD.dismiss();
                }catch ( Exception error ){ }
            }
        });

        buttonTwo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                try{
                    actionConfigs.get(1).callback.call();
                    alertD.dismiss();
                }catch ( Exception error ){ }
            }
        });

        alertD.setView(alert2);

    // With setCancelable(false), neither the back button nor an outside touch closes the dialog,
    // so one of the two buttons must do it.
    alertD.setCancelable(false);
    alertD.show();
}

    /**
     * CANCEL and DEFAULT each map to their own opaque ARGB value; DESTRUCTIVE and a null style
     * both fall through to the last one, since == on null does not throw.
     */
    private static int color(ActionConfig.Style style){
        if(style == ActionConfig.Style.CANCEL){
            return 0xFFC94B23;
        }else if(style == ActionConfig.Style.DEFAULT){
            return 0xFF3E893E;
        }
        return 0xFF878787;
    }

    private static void custom(Button button, ActionConfig.Style style){
        GradientDrawable shape = new GradientDrawable();
        int color;
        if(style == ActionConfig.Style.CANCEL){
            color = 0xC94B23;
        }else if(style == ActionConfig.Style.DEFAULT){
            color = 0x3E893E;
        }else{
            color = 0x878787;
        }
        shape.setCornerRadius(5);
        shape.setStroke(2, color);
        button.setBackground(shape);
        button.setTextColor(color);
    }
}
