/*
 * Keeps one static, app-wide map from cart item to quantity; adding an item already present
 * replaces its quantity.
 */
package com.draleno.recelery.Functionality;

import com.draleno.recelery.Models.CartModel;

import java.util.HashMap;

public class CartManager {

    public static HashMap cartItems = new HashMap();

    public static HashMap getCartItems() {
        return cartItems;
    }

    public static void addCartItem(CartModel item, int qty) {
        cartItems.put(item, qty);
    }
}
