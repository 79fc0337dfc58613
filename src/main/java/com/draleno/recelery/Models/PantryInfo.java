/*
 * Plain bean with a no-arg constructor and accessor pairs, so a pantry_info record can be mapped
 * onto it by accessor names.
 */
package com.draleno.recelery.Models;

import java.util.List;

/**
 * A shared pantry from pantry_info: its id, owner, name and member user ids.
 */
public class PantryInfo {
    private String id;
    private String owner_id;
    private String name;
    /**
     * Null until set, so callers reading members must handle null as well as an empty list.
     */
    private List<String> user_ids;

    public PantryInfo() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getOwner_id() { return owner_id; }
    public void setOwner_id(String owner_id) { this.owner_id = owner_id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<String> getUser_ids() { return user_ids; }
    public void setUser_ids(List<String> user_ids) { this.user_ids = user_ids; }
}
