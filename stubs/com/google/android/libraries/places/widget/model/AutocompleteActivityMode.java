// Stand-in for Google Places' picker mode (com.google.android.libraries.places.widget.model.AutocompleteActivityMode).
package com.google.android.libraries.places.widget.model;

/**
 * The real enum also has FULLSCREEN.
 */
public enum AutocompleteActivityMode { OVERLAY }
