/*
 * Persists the user's list of pantry category names as a JSON array in the private
 * "categorySharedPref" preferences file, falling back to a built-in list of twelve names. The
 * constructor serializes that list with Gson into defaultValue, getPantryCategory parses either
 * the stored JSON or that default into a new list on each call, and setPantryCategory overwrites
 * the stored JSON.
 */
package com.draleno.recelery.SharedPref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class CategorySharedPref {

    Context context;
    SharedPreferences sharedPreferences;

    ArrayList<String> pantryCategory;
    ArrayList<String> category;
    String defaultValue;

    public CategorySharedPref(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("categorySharedPref",
                Context.MODE_PRIVATE);

        category = new ArrayList<>();
        category.add("Vegetables");
        category.add("Fruits");
        category.add("Herbs & Spices");
        category.add("Bakery");
        category.add("Meat & Poultry");
        category.add("Seafood");
        category.add("Pantry");
        category.add("Snacks");
        category.add("Frozen");
        category.add("Dairy, Cheese & Eggs");
        category.add("Beverages");
        category.add("Household Items");

        defaultValue = new Gson().toJson(category);
    }

    public ArrayList<String> getPantryCategory() {
        // The default applies only while the key is absent; a stored empty array comes back as an
        // empty list, not as the built-in twelve names.
        String json = sharedPreferences.getString("pantryCategory", defaultValue);
        pantryCategory = new Gson().fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
        return pantryCategory;
    }

    public void setPantryCategory(ArrayList<String> pantryCategory) {
        this.pantryCategory = pantryCategory;

        String json = new Gson().toJson(pantryCategory);

        sharedPreferences.edit().putString("pantryCategory", json).apply();
    }
}
