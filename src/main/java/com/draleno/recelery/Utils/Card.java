package com.draleno.recelery.Utils;

/**
 * A saved payment card as the backend lists it; every field is kept as the JSON string.
 */
public class Card {
    /**
     * Every field is kept as the string the backend sent, so exp_month "3" and "03" stay as given.
     */
    private String id;
    private String last4;
    private String exp_month;
    private String exp_year;

    /**
     * There are no setters, so a card cannot change after it is built.
     */
    public Card(String id, String last4, String exp_month, String exp_year) {
        this.id = id;
        this.last4 = last4;
        this.exp_month = exp_month;
        this.exp_year = exp_year;
    }

    public String getId() { return id; }
    public String getLast4() { return last4; }
    public String getExp_month() { return exp_month; }
    public String getExp_year() { return exp_year; }
}
