/*
 * Stores one-time boolean flags in the private "overlay" preferences file, with one key per flag
 * spelled exactly like its field. Each getter re-reads its key on every call and caches the result
 * in the matching field. Each setter updates that field and writes the key with apply(), so values
 * persist across launches and separate instances see each other's writes. The flags are
 * independent of one another, and removeData wipes them together.
 */
package com.draleno.recelery.SharedPref;

import android.content.Context;
import android.content.SharedPreferences;

public class AppOverlay {

    Context context;
    SharedPreferences sharedPreferences;

    /**
     * Each getter overwrites its field from the file before returning it, so a cached field never
     * overrides what is stored.
     */
    boolean firstTime;
    boolean pantry;
    boolean addPantry;
    boolean grocery;
    boolean addGrocery;
    boolean fullAccess;
    boolean readAccess;
    boolean sharePantry;
    boolean chooseUser;
    boolean marketPlace;
    boolean pantryInvites;
    boolean next;

    public AppOverlay(Context context) {
        this.context = context;
        // The file name is the only link between instances: any code opening "overlay" in
        // MODE_PRIVATE reads and writes the same keys.
        sharedPreferences = context.getSharedPreferences("overlay", Context.MODE_PRIVATE);
    }

    /**
     * An absent key reads as true (not yet seen), so on a fresh install or after removeData every
     * flag starts true, including firstTime.
     */
    public boolean isFirstTime() {
        firstTime = sharedPreferences.getBoolean("firstTime", true);
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an isFirstTime call right after this sees the new value, and no write failure is
        // reported to the caller.
        sharedPreferences.edit().putBoolean("firstTime", firstTime).apply();
    }

    public boolean isPantry() {
        // The key string here must match the one in setPantry exactly, or the getter never sees
        // the write and keeps returning the default true.
        pantry = sharedPreferences.getBoolean("pantry", true);
        return pantry;
    }

    public void setPantry(boolean pantry) {
        this.pantry = pantry;
        sharedPreferences.edit().putBoolean("pantry", pantry).apply();
    }

    public boolean isAddPantry() {
        addPantry = sharedPreferences.getBoolean("addPantry", true);
        return addPantry;
    }

    public void setAddPantry(boolean addPantry) {
        this.addPantry = addPantry;
        sharedPreferences.edit().putBoolean("addPantry", addPantry).apply();
    }

    public boolean isGrocery() {
        grocery = sharedPreferences.getBoolean("grocery", true);
        return grocery;
    }

    public void setGrocery(boolean grocery) {
        this.grocery = grocery;
        sharedPreferences.edit().putBoolean("grocery", grocery).apply();
    }

    public boolean isAddGrocery() {
        addGrocery = sharedPreferences.getBoolean("addGrocery", true);
        return addGrocery;
    }

    public void setAddGrocery(boolean addGrocery) {
        this.addGrocery = addGrocery;
        sharedPreferences.edit().putBoolean("addGrocery", addGrocery).apply();
    }

    public boolean isFullAccess() {
        fullAccess = sharedPreferences.getBoolean("fullAccess", true);
        return fullAccess;
    }

    public void setFullAccess(boolean fullAccess) {
        this.fullAccess = fullAccess;
        sharedPreferences.edit().putBoolean("fullAccess", fullAccess).apply();
    }

    public boolean isReadAccess() {
        readAccess = sharedPreferences.getBoolean("readAccess", true);
        return readAccess;
    }

    public void setReadAccess(boolean readAccess) {
        this.readAccess = readAccess;
        sharedPreferences.edit().putBoolean("readAccess", readAccess).apply();
    }

    public boolean isSharePantry() {
        sharePantry = sharedPreferences.getBoolean("sharePantry", true);
        return sharePantry;
    }

    public void setSharePantry(boolean sharePantry) {
        this.sharePantry = sharePantry;
        sharedPreferences.edit().putBoolean("sharePantry", sharePantry).apply();
    }

    public boolean isChooseUser() {
        chooseUser = sharedPreferences.getBoolean("chooseUser", true);
        return chooseUser;
    }

    public void setChooseUser(boolean chooseUser) {
        this.chooseUser = chooseUser;
        sharedPreferences.edit().putBoolean("chooseUser", chooseUser).apply();
    }

    public boolean isMarketPlace() {
        marketPlace = sharedPreferences.getBoolean("marketPlace", true);
        return marketPlace;
    }

    public void setMarketPlace(boolean marketPlace) {
        this.marketPlace = marketPlace;
        sharedPreferences.edit().putBoolean("marketPlace", marketPlace).apply();
    }

    public boolean isPantryInvites() {
        pantryInvites = sharedPreferences.getBoolean("pantryInvites", true);
        return pantryInvites;
    }

    public void setPantryInvites(boolean pantryInvites) {
        this.pantryInvites = pantryInvites;
        sharedPreferences.edit().putBoolean("pantryInvites", pantryInvites).apply();
    }

    public boolean isNext() {
        next = sharedPreferences.getBoolean("next", true);
        return next;
    }

    public void setNext(boolean next) {
        this.next = next;
        sharedPreferences.edit().putBoolean("next", next).apply();
    }

    /**
     * Clears every flag in the "overlay" file at once, resetting them all to true (not yet seen) on
     * the next read.
     */
    public void removeData() {
        sharedPreferences.edit().clear().apply();
    }
}
