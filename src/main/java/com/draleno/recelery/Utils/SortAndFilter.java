/*
 * Static helpers that narrow a list of Food by category or subcategory name and sort a list in
 * place with comparators defined on Food.
 */
package com.draleno.recelery.Utils;

import com.draleno.recelery.Models.Category;
import com.draleno.recelery.Models.Food;

import java.util.ArrayList;
import java.util.Collections;

public class SortAndFilter {

    public static ArrayList<Food> filterByCategory(ArrayList<Food> foods, Category category) {
        ArrayList<Food> filteredList = new ArrayList<>();
        for (Food food : foods) {
            // An exact, case-sensitive String match; the result keeps the input order and leaves
            // the input list untouched.
            if (food.getCategoryName().equals(category.getName())) {
                filteredList.add(food);
            }
        }
        return filteredList;
    }

    public static ArrayList<Food> filterBySubcategory(ArrayList<Food> foods, Category category) {
        ArrayList<Food> filteredList = new ArrayList<>();
        for (Food food : foods) {
            // Uses the same matching as filterByCategory, but against each food's subcategory
            // name.
            if (food.getSubcategoryName().equals(category.getName())) {
                filteredList.add(food);
            }
        }
        return filteredList;
    }

    public static void sortByName(ArrayList<Food> foods){
        // Collections.sort is stable, so foods that compare equal keep their earlier relative
        // order; it reorders the caller's own list.
        Collections.sort(foods, Food.NameComparator);
    }

    public static void sortByExpiration(ArrayList<Food> foods){
        Collections.sort(foods, Food.ExpirationComparator);
    }

}
