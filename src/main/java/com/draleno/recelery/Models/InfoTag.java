/*
 * Describes a labelled tag (name, type, editable) and maps it to Android color resource ids for
 * display. The three-argument constructor fills one name-to-color table. getBackgroundColor looks
 * up that table by type, or by name for Category tags, and falls back to colorPrimary.
 * getTextColor picks black or white from the type and name.
 */
package com.draleno.recelery.Models;

import com.draleno.recelery.R;

import java.io.Serializable;
import java.util.HashMap;

public class InfoTag implements Serializable {

    private String name;
    private boolean isEditable;
    private String type; //Category, Subcategory, Count, Quantity, Price
    private HashMap<String, Integer> colors;

    /**
     * This constructor sets neither type nor colors, so the color getters need an instance built
     * with the three-argument constructor.
     */
    public InfoTag(){
    }

    public InfoTag(String name, boolean isEditable, String type){
        this.name = name;
        this.isEditable = isEditable;
        this.type = type;
        this.populateColors();
    }

    /**
     * One map holds both category names and tag type names, because getBackgroundColor looks up
     * either one in the same table. Several keys share a resource, for example Grains and
     * Vegetables both map to R.color.vegetables.
     */
    private void populateColors(){
        this.colors = new HashMap<>();
        this.colors.put("Vegetables", R.color.vegetables);
        this.colors.put("Fruits", R.color.fruit);
        this.colors.put("Snacks", R.color.snacks);
        this.colors.put("Frozen Foods", R.color.frozenFoods);
        this.colors.put("Dairy, Cheese & Eggs", R.color.dairy);
        this.colors.put("Meat & Poultry", R.color.meat);
        this.colors.put("Grains", R.color.vegetables);
        this.colors.put("Bakery",  R.color.dairy);
        this.colors.put("Fresh Herb & Spices",  R.color.fruit);
        this.colors.put("Beverages",  R.color.dairy);
        this.colors.put("Household Items",  R.color.dairy);
        this.colors.put("Pantry",  R.color.dairy);
        this.colors.put("Poultry",  R.color.poultry);
        this.colors.put("Quantity",  R.color.colorPrimary);
        this.colors.put("Subcategory",  R.color.poultry);
        this.colors.put("Count",  R.color.colorPrimary);
        this.colors.put("Price",  R.color.frozenFoods);
    }

    public String getName(){
        return this.name;
    }

    public boolean getIsEditable(){
        return this.isEditable;
    }

    public String getType(){
        return this.type;
    }

    public int getBackgroundColor(){
        // Any type other than Category is used directly as the key; for example, type "Price"
        // returns R.color.frozenFoods. The type must be one of the map's keys, because a missing
        // key gives null and unboxing it to int throws NullPointerException.
        if(!this.type.equals("Category")) {
            return this.colors.get(this.type);
        }
        // Category tags are colored by their name; for example, "Fruits" gives R.color.fruit, and
        // a category name not in the map falls through to colorPrimary.
        if(this.colors.containsKey(this.name)){
            return this.colors.get(this.name);
        }
        return R.color.colorPrimary;
    }

    public int getTextColor(){
        // The name check applies to any type, so a tag named Poultry gets black text even when it
        // is not a Subcategory; all other tags get white.
        if(this.type.equals("Subcategory") || this.name.equals("Poultry")){
            return R.color.black;
        }
        return R.color.white;
    }
}
