// Stand-in for the AdAdapted SDK's keyword suggestion (com.adadapted.android.sdk.ui.model.Suggestion).
package com.adadapted.android.sdk.ui.model;

public class Suggestion {
    private final String name;

    public Suggestion(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
