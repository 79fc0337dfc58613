/*
 * Plain serializable bean with a no-arg constructor and a getter/setter pair for each field. A
 * mapper that derives property names from accessors can fill it from a stored listing, and
 * Serializable lets a whole listing travel as an Intent or Bundle extra.
 */
package com.draleno.recelery.Models;

import java.io.Serializable;
import java.util.List;

/**
 * A marketplace listing as stored under marketplace_items/{id}. It points at the pantry item on
 * sale through food_item_id; image holds the download URLs in upload order.
 */
public class MarketplaceItem implements Serializable {
    private String id;
    private String address;
    /**
     * The accessor names keep the underscore, so an accessor-based mapper reads and writes the
     * keys food_item_id and seller_id unchanged.
     */
    private String food_item_id;
    /**
     * The coordinates and price are boxed, so a record without them leaves null here rather than
     * 0.0.
     */
    private Double latitude;
    private Double longitude;
    private String seller_id;
    private Double price;
    /**
     * Held as a plain String; nothing here parses or checks its format.
     */
    private String itemAddedDate;
    private List<String> image;

    public MarketplaceItem() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getFood_item_id() { return food_item_id; }
    public void setFood_item_id(String food_item_id) { this.food_item_id = food_item_id; }
    public Double getLatitude() { return latitude; }
    public void setLatitude(Double latitude) { this.latitude = latitude; }
    public Double getLongitude() { return longitude; }
    public void setLongitude(Double longitude) { this.longitude = longitude; }
    public String getSeller_id() { return seller_id; }
    public void setSeller_id(String seller_id) { this.seller_id = seller_id; }
    public Double getPrice() { return price; }
    public void setPrice(Double price) { this.price = price; }
    public String getItemAddedDate() { return itemAddedDate; }
    public void setItemAddedDate(String itemAddedDate) { this.itemAddedDate = itemAddedDate; }
    public List<String> getImage() { return image; }
    public void setImage(List<String> image) { this.image = image; }
}
