package com.draleno.recelery;

/**
 * Implemented by the activity that hosts the tabs; fragments call it to mark the current
 * bottom-nav tab ("MyPantry", "MyGrocery").
 */
public interface SelectBottomNav {
    /**
     * Takes a tab name, not a view id. It must match a name the host activity knows.
     */
    void onItemSelect(String item);
}
