// Stand-in for the AdAdapted SDK's keyword intercept matcher
// (com.adadapted.android.sdk.core.intercept.KeywordInterceptMatcher, a Kotlin object used from Java
// through Companion): without the AdAdapted service there are no keywords, so it suggests nothing.
// The real one returns a Set; the app's callers assign the result to a List.
package com.adadapted.android.sdk.core.intercept;

import com.adadapted.android.sdk.ui.model.Suggestion;

import java.util.ArrayList;
import java.util.List;

public final class KeywordInterceptMatcher {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public List<Suggestion> match(CharSequence constraint) {
            return new ArrayList<>();
        }
    }
}
