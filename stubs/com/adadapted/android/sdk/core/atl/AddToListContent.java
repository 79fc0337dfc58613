// Stand-in for the AdAdapted SDK's add-to-list content (com.adadapted.android.sdk.core.atl.AddToListContent).
package com.adadapted.android.sdk.core.atl;

import java.util.List;

public interface AddToListContent {
    List<AddToListItem> getItems();

    void acknowledge();
}
