package com.draleno.recelery.Models;

/**
 * A phone contact: display name, number and the contact id from the device's contacts.
 */
public class FetchContact {
    private String name;
    private String number;
    /**
     * The id is stored, but no getter is shown for it.
     */
    private String id;

    public FetchContact(String name, String number, String id) {
        this.name = name;
        this.number = number;
        this.id = id;
    }

    public String getName() { return name; }
    public String getNumber() { return number; }
}
