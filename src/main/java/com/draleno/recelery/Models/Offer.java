/*
 * Plain bean with an empty constructor, so a mapper can create and then set an offer, plus a
 * six-argument constructor for building a new one. The two status strings are stored as given, and
 * no value is checked here.
 */
package com.draleno.recelery.Models;

/**
 * An offer from a buyer on a marketplace item, stored under offers/{id}. It does not override
 * equals or hashCode: callers key maps by the instance, so equal offers stay distinct.
 */
public class Offer {
    private String buyer_id;
    private String marketplace_item_id;
    /**
     * A primitive int, so an offer built by the empty constructor, or read without this key, has
     * quantity 0 rather than null.
     */
    private int quantity;
    private String seller_id;
    private String status;
    private String escrow_status;

    public Offer() {
    }

    /**
     * Argument order is buyer, listing, quantity, seller, status, escrow status; five of these are
     * Strings, so swapping two of them still compiles.
     */
    public Offer(String buyer_id, String marketplace_item_id, int quantity, String seller_id, String status, String escrow_status) {
        this.buyer_id = buyer_id;
        this.marketplace_item_id = marketplace_item_id;
        this.quantity = quantity;
        this.seller_id = seller_id;
        this.status = status;
        this.escrow_status = escrow_status;
    }

    public String getBuyer_id() { return buyer_id; }
    public void setBuyer_id(String buyer_id) { this.buyer_id = buyer_id; }
    public String getMarketplace_item_id() { return marketplace_item_id; }
    public void setMarketplace_item_id(String marketplace_item_id) { this.marketplace_item_id = marketplace_item_id; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public String getSeller_id() { return seller_id; }
    public void setSeller_id(String seller_id) { this.seller_id = seller_id; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getEscrow_status() { return escrow_status; }
    public void setEscrow_status(String escrow_status) { this.escrow_status = escrow_status; }
}
