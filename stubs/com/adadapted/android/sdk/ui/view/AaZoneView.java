// Stand-in for the AdAdapted SDK's ad zone view (com.adadapted.android.sdk.ui.view.AaZoneView):
// the AdAdapted ad service can't be had here, so the zone stays empty and delivers no content.
package com.adadapted.android.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.adadapted.android.sdk.ui.messaging.AdContentListener;

public class AaZoneView extends RelativeLayout {

    public AaZoneView(Context context) {
        super(context);
    }

    public AaZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(String zoneId) {
    }

    public void onStart(AdContentListener listener) {
    }

    public void onStop(AdContentListener listener) {
    }
}
