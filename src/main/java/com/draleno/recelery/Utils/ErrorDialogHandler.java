/*
 * Keeps the FragmentManager passed to its constructor in a package-visible field, with showError
 * taking the message text.
 */
package com.draleno.recelery.Utils;

import androidx.fragment.app.FragmentManager;

public class ErrorDialogHandler {

    FragmentManager mFragmentManager;

    public ErrorDialogHandler(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void showError(String message) {
    }
}
