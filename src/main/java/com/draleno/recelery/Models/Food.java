/*
 * Models a food item with a name, owner id, tag list and expiry time, plus a currTime that
 * updateCurrTime clamps to expDate. Two comparators sort items by uppercased name or by the ratio
 * currTime / expDate. The tag helpers read category and subcategory names from the tags.
 */
package com.draleno.recelery.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class Food implements Serializable {
    public static Comparator<Food> NameComparator = new Comparator<Food>() {
        @Override
        public int compare(Food f1, Food f2) {
            // Upper-casing both names makes the order ignore case; a null name throws
            // NullPointerException.
            String name1 = f1.getName().toUpperCase();
            String name2 = f2.getName().toUpperCase();

            return name1.compareTo(name2);
        }
    };

    public static Comparator<Food> ExpirationComparator = new Comparator<Food>() {
        @Override
        public int compare(Food f1, Food f2) {
            double percentage_1 = f1.getExpDate();
            double percentage_2 = f2.getExpDate();

            // The division is done in double. For example, currTime 50 with expDate 100 gives 0.5,
            // which sorts before 90 over 100 at 0.9. An item never updated keeps currTime 0 and
            // gives 0.
            percentage_1 = f1.getCurrTime()/percentage_1;
            percentage_2 = f2.getCurrTime()/percentage_2;

            return Double.compare(percentage_1, percentage_2);
        }
    };

    private ArrayList<InfoTag> tags;
    private String name, ownerID;
    private long expDate, currTime;

    public Food() {}

    public Food(String name, ArrayList<InfoTag> tags, long expDate,String ownerID) {
        this.ownerID = ownerID;
        this.name = name;
        this.tags = tags;
        this.expDate = expDate;
        this.currTime = 0;
    }

    public void updateCurrTime(long currTime) {
        // Clamping keeps currTime at most expDate, so the ratio above stays at or below 1 for a
        // positive expDate.
        if (currTime > this.expDate) {
            this.currTime = this.expDate;
        } else {
            this.currTime = currTime;
        }
    }

    public String getCategoryName(){
        if(this.tags == null){return "";}
        // Returns the name of the first tag whose type is exactly "Category", and "" when none
        // match or tags is null.
        for(InfoTag tag : this.getTags()){
            if(tag.getType().equals("Category")){
                return tag.getName();
            }
        }
        return "";
    }

    public String getSubcategoryName(){
        if(this.tags == null){return "";}
        for(InfoTag tag : this.getTags()){
            if(tag.getType().equals("Subcategory")){
                return tag.getName();
            }
        }
        return "";
    }

    public String getName() {
        return this.name;
    }

    public ArrayList<InfoTag> getTags() {
        return this.tags;
    }

    public long getExpDate() {
        return this.expDate;
    }

    public long getCurrTime() { return this.currTime; }

    public ArrayList<String> getTagTypes() {
        ArrayList<String> tagTypes = new ArrayList<>();

        if (tags == null) {
            return tagTypes;
        }

        for (int i=0; i<tags.size(); i++) {
            tagTypes.add(tags.get(i).getType());
        }
        return tagTypes;
    }
}
