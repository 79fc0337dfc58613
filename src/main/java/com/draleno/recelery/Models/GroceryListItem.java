/*
 * Wraps one Food as a grocery list entry with an id and a checked-off flag. checkOff and uncheck
 * flip that flag, and a new entry starts unchecked.
 */
package com.draleno.recelery.Models;

public class GroceryListItem {

    private String id;
    private Food foodItem;
    private boolean checkedOff;

    /**
     * Leaves id and foodItem null, so getFood returns null until the one-argument constructor is
     * used instead.
     */
    public GroceryListItem(){
    }

    public GroceryListItem(Food foodItemGroceryList){
        this.foodItem = foodItemGroceryList;
        this.checkedOff = false;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getId(){
        return this.id;
    }

    public void checkOff(){
        this.checkedOff = true;
    }

    public void uncheck() {this.checkedOff = false; }

    public Food getFood(){
        return this.foodItem;
    }
    public boolean isCheckedOff() {return checkedOff; }

}
