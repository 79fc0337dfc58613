/*
 * Holds one cart entry with a getter and setter per field. The fields are the name and category
 * strings, three Double timing values, container, measure, pantry, quantity and expiry-days
 * strings, and the MarketplaceItem it came from. It defines no equals or hashCode, so as a key in
 * CartManager's map two entries match only when they are the same object.
 */
package com.draleno.recelery.Models;

public class CartModel {
    private String itemName;
    private String category;
    private String subcategory;
    /**
     * expTime, getExpectedLifeMS and lastBought are boxed Doubles that may be null; unboxing a
     * null one into a double throws NullPointerException.
     */
    private Double expTime;
    private Double getExpectedLifeMS;
    private Double lastBought;
    private String valueContainer;
    private String valueMeasure;
    private String userpantryName;
    /**
     * quantity and daysExpiry are kept as text, so any arithmetic on them needs parsing first.
     */
    private String quantity;
    private String daysExpiry;
    private MarketplaceItem marketplaceItem;


    /**
     * All twelve arguments are stored as given, with no checks. Three Doubles and eight Strings
     * sit side by side, so swapped arguments of the same type still compile.
     */
    public CartModel(String itemName, String category, String subcategory, Double expTime,
                     Double getExpectedLifeMS, Double lastBought, String valueContainer, String valueMeasure, String userpantryName, String quantity,String daysExpiry,MarketplaceItem marketplaceItem) {
        this.itemName = itemName;
        this.category = category;
        this.subcategory = subcategory;
        this.expTime = expTime;
        this.getExpectedLifeMS = getExpectedLifeMS;
        this.lastBought = lastBought;
        this.valueContainer = valueContainer;
        this.valueMeasure = valueMeasure;
        this.userpantryName = userpantryName;
        this.quantity = quantity;
        this.daysExpiry=daysExpiry;
        this.marketplaceItem = marketplaceItem;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public Double getExpTime() {
        return expTime;
    }

    public void setExpTime(Double expTime) {
        this.expTime = expTime;
    }

    public Double getGetExpectedLifeMS() {
        return getExpectedLifeMS;
    }

    public void setGetExpectedLifeMS(Double getExpectedLifeMS) {
        this.getExpectedLifeMS = getExpectedLifeMS;
    }

    public Double getLastBought() {
        return lastBought;
    }

    public void setLastBought(Double lastBought) {
        this.lastBought = lastBought;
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

    public String getUserpantryName() {
        return userpantryName;
    }

    public void setUserpantryName(String userpantryName) {
        this.userpantryName = userpantryName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public MarketplaceItem getMarketplaceItem() {
        return marketplaceItem;
    }

    /**
     * Setters change fields in place; since hashing uses object identity, changing an item already
     * in CartManager's map does not lose it.
     */
    public void setMarketplaceItem(MarketplaceItem marketplaceItem) {
        this.marketplaceItem = marketplaceItem;
    }

    public String getDaysExpiry() {
        return daysExpiry;
    }

    public void setDaysExpiry(String daysExpiry) {
        this.daysExpiry = daysExpiry;
    }
}
