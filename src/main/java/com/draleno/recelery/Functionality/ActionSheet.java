/*
 * Shows and hides a list of Action rows in a RecyclerView the caller supplies. presentActionSheet
 * attaches a new LinearLayoutManager and ActionSheetAdapter, then calls Animations.appearSlide.
 * dismissActionSheet calls Animations.dismissSlide on the same view.
 */
package com.draleno.recelery.Functionality;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Adapters.ActionSheetAdapter;
import com.draleno.recelery.Models.Action;
import com.draleno.recelery.Utils.Animations;

import java.util.ArrayList;

public class ActionSheet {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private Context context;

    public ActionSheet(RecyclerView recyclerView, Context context){
        this.recyclerView = recyclerView;
        this.context = context;
    }

    /**
     * Each call replaces the layout manager and adapter, so rows from an earlier call are not
     * kept; the view is set INVISIBLE before the slide-in helper runs.
     */
    public void presentActionSheet(ArrayList<Action> actions){
        this.recyclerView.setVisibility(View.INVISIBLE);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        this.adapter = new ActionSheetAdapter(this.context, actions);
        this.recyclerView.setAdapter(adapter);
        Animations.appearSlide(this.recyclerView);
    }

    /**
     * Builds a new list on each call, so a caller can change it without affecting later calls.
     */
    public static ArrayList<Action> setMyPantryActions(){
        ArrayList<Action> actions = new ArrayList<>();
        actions.add(new Action("default", "Edit"));
        actions.add(new Action("default", "Move to Marketplace"));
        actions.add(new Action("destructive", "Delete"));
        actions.add(new Action("neutral", "Cancel"));
        return actions;
    }

    public void dismissActionSheet(){
        this.recyclerView.setVisibility(View.VISIBLE);
        Animations.dismissSlide(this.recyclerView);
    }
}
