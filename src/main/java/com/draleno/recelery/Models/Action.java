/*
 * Holds a type string and a display name for one action-sheet row; the no-argument constructor
 * leaves both null.
 */
package com.draleno.recelery.Models;

public class Action {

    private String type;
    private String name;

    public Action(String type, String name) {
        this.type = type;
        this.name = name;
    }
    public Action() {};

    public String getType() {
        return this.type;
    }

    public String getName() { return this.name; }

}
