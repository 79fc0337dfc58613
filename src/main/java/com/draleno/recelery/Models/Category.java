/*
 * Represents a named category with a subcategory list and a selected flag, and maps its name to a
 * light and a dark drawable resource. The name constructor fills both maps with the same twelve
 * category names. getLightPic and getDarkPic look up the name and return 0 when it is not a key.
 */
package com.draleno.recelery.Models;

import com.draleno.recelery.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Category implements Serializable{
    private String name;
    public ArrayList<Category> subcategories;
    private boolean isSelected;
    /**
     * Both maps are instance fields filled per object, so each Category carries its own copy, and
     * they are serialized with it.
     */
    HashMap<String, Integer> lightPics = new HashMap<>();
    HashMap<String, Integer> darkPics = new HashMap<>();

    /**
     * Leaves name and subcategories null and both maps empty, so both pic getters return 0 and
     * getSubcategories returns null.
     */
    public Category(){}

    public Category(String name){
        this.name = name;
        this.isSelected = false;
        this.subcategories = new ArrayList<>();
        setupLightPics();
        setupDarkPics();
    }

    private void setupLightPics() {
        // Keys must match a category name exactly, including case and punctuation such as "Dairy,
        // Cheese & Eggs".
        lightPics.put("Vegetables", R.drawable.vegetables_white);
        lightPics.put("Fruits", R.drawable.fruit_white);
        lightPics.put("Herbs & Spices", R.drawable.dairy_products_white);
        lightPics.put("Bakery", R.drawable.dairy_products_white);
        lightPics.put("Meat & Poultry", R.drawable.frozenfoods_white);
        lightPics.put("Seafood", R.drawable.meat_white);
        lightPics.put("Pantry", R.drawable.vegetables_white);
        lightPics.put("Snacks", R.drawable.snacks_white);
        lightPics.put("Frozen", R.drawable.frozenfoods_white);
        lightPics.put("Dairy, Cheese & Eggs", R.drawable.dairy_products_white);
        lightPics.put("Beverages", R.drawable.dairy_products_white);
        lightPics.put("Household Items", R.drawable.vegetables_white);
    }

    private void setupDarkPics() {
        darkPics.put("Vegetables", R.drawable.vegetables_grey);
        darkPics.put("Fruits", R.drawable.fruit_grey);
        darkPics.put("Herbs & Spices", R.drawable.dairy_products_grey);
        darkPics.put("Bakery", R.drawable.dairy_products_grey);
        darkPics.put("Meat & Poultry", R.drawable.frozenfoods_grey);
        darkPics.put("Seafood", R.drawable.meat_grey);
        darkPics.put("Pantry", R.drawable.vegetables_grey);
        darkPics.put("Snacks", R.drawable.snacks_grey);
        darkPics.put("Frozen", R.drawable.frozenfoods_grey);
        darkPics.put("Dairy, Cheese & Eggs", R.drawable.dairy_products_grey);
        darkPics.put("Beverages", R.drawable.dairy_products_grey);
        darkPics.put("Household Items", R.drawable.vegetables_grey);
    }


    public void setSubcategories(ArrayList<Category> subcategories){
        this.subcategories = subcategories;
    }

    public void setSelected() {
        this.isSelected = true;
    }

    public void setNotSelected() {
        this.isSelected = false;
    }

    public ArrayList<Category> getSubcategories(){
        return this.subcategories;
    }

    public int getLightPic() {
        // HashMap accepts a null key, so a null name reaches this check and returns 0, which is
        // not a valid Android resource ID.
        if (!lightPics.containsKey(this.name)) {
            return 0;
        }
        return lightPics.get(this.name);
    }

    public int getDarkPic() {
        if (!darkPics.containsKey(this.name)) {
            return 0;
        }
        return darkPics.get(this.name);
    }

    public String getName(){ return name;}

    public boolean getIsSelected() { return  isSelected; }
}
