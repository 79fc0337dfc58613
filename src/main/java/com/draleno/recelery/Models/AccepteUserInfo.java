/*
 * Holds a user's name, owner id, read_write string and image string, each with a getter and
 * setter.
 */
package com.draleno.recelery.Models;

public class AccepteUserInfo {
    private String name;
    private String ownerId;
    private String read_write;
    private String image;

    public AccepteUserInfo(String name, String ownerId, String read_Write, String image) {
        // Concatenating with an empty string turns a null name into the text "null"; setName does
        // not, and stores null as is.
        this.name = name+"";
        this.ownerId = ownerId;
        this.read_write = read_Write;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRead_write() {
        return read_write;
    }

    public void setRead_write(String read_write) {
        this.read_write = read_write;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
