/*
 * A serializable record for one pantry food item: its name, category and subcategory, owner,
 * quantity with container and measure labels, purchase and expiry figures, a notification status,
 * a marketplace marker and a shared pantry id. Both constructors and every setter only store what
 * they are given. No method checks, converts or derives a value, so every rule about what the
 * values mean is up to the callers.
 */
package com.draleno.recelery.Models;

import java.io.Serializable;

public class FoodItemPantry implements Serializable {
    private String category;
    /**
     * The three Double fields are boxed, so they stay null until a constructor or setter gives
     * them a value, and their getters then return null.
     */
    private Double expectedLifeMS;
    private String id;
    private Double lastBoughtMS;
    private String name;
    private String ownerId;
    /**
     * quantity is a float, so fractional amounts such as 0.5 are stored as given; it starts at 0
     * after the empty constructor.
     */
    private float quantity;
    private String subcategory;
    /**
     * marketPlace is text, not a boolean, and starts as the string "false". The empty constructor
     * keeps that default, while the full constructor replaces it with whatever is passed,
     * including null.
     */
    private String marketPlace="false";
    private String valueContainer;
    private String valueMeasure;
    private Double itemExpTime;
    /**
     * expNotifyStatus is a plain int with no range check; it is 0 after the empty constructor.
     */
    private int expNotifyStatus;
    /**
     * sharedPantryId is not a constructor parameter, so it stays null after either constructor
     * until setSharedPantryId is called.
     */
    private String sharedPantryId;

    /**
     * Leaves every field at its Java default, except marketPlace which keeps "false"; the setters
     * are then the only way to fill the item.
     */
    public FoodItemPantry() {
    }

    /**
     * The parameter order differs from the field order and starts with marketPlace. Several String
     * parameters and two pairs of Double parameters sit side by side, so swapped arguments still
     * compile and are stored in the wrong fields.
     */
    public FoodItemPantry(String marketPlace, String category, Double expectedLifeMS, String id, Double lastBoughtMS, String name, String ownerId, float quantity, String subcategory, String valueContainer, String valueMeasure,Double itemExpTime, int expNotifyStatus ) {
        this.marketPlace = marketPlace;
        this.category = category;
        this.expectedLifeMS = expectedLifeMS;
        this.id = id;
        this.lastBoughtMS = lastBoughtMS;
        this.name = name;
        this.ownerId = ownerId;
        this.quantity = quantity;
        this.subcategory = subcategory;
        this.valueContainer = valueContainer;
        this.valueMeasure = valueMeasure;
        this.itemExpTime=itemExpTime;
        this.expNotifyStatus=expNotifyStatus;

    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Double getExpectedLifeMS() {
        return expectedLifeMS;
    }

    public void setExpectedLifeMS(Double expectedLifeMS) {
        this.expectedLifeMS = expectedLifeMS;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getLastBoughtMS() {
        return lastBoughtMS;
    }

    public void setLastBoughtMS(Double lastBoughtMS) {
        this.lastBoughtMS = lastBoughtMS;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }
    public String getSharedPantryId() {
        return sharedPantryId;
    }

    public void setSharedPantryId(String sharedPantryId) {
        this.sharedPantryId = sharedPantryId;
    }
    public String getValueContainer() {
        return valueContainer;
    }

    public void setValueContainer(String valueContainer) {
        this.valueContainer = valueContainer;
    }

    public String getValueMeasure() {
        return valueMeasure;
    }

    public void setValueMeasure(String valueMeasure) {
        this.valueMeasure = valueMeasure;
    }
    public String getMarketPlace() {
        return marketPlace;
    }

    public void setMarketPlace(String marketPlace) {
        this.marketPlace = marketPlace;
    }
    public Double getItemExpTime() {
        return itemExpTime;
    }

    public void setItemExpTime(Double itemExpTime) {
        this.itemExpTime = itemExpTime;
    }
    public int getExpNotifyStatus() {
        return expNotifyStatus;
    }

    public void setExpNotifyStatus(int expNotifyStatus) {
        this.expNotifyStatus = expNotifyStatus;
    }
}
