package com.mivorio.dev649829.app740625;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad network's banner, which is not rebuilt here: a plain grey strip that says
 * "Ad" and the slot it fills. It loads and shows nothing from any network.
 */
public class AdBannerView extends TextView {
    public AdBannerView(Context context, AdConfig.Slot slot) {
        super(context);
        setText("Ad (" + slot.name().toLowerCase() + ")");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
