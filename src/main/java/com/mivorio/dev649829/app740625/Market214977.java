package com.mivorio.dev649829.app740625;

import android.content.Context;
import android.widget.Toast;

public class Market214977 {
    public void runIntent(Context context) {
        Context appContext = context.getApplicationContext();
        String sublink = appContext.getResources().getString(R.string.Market214977_sublink);
        if(FeatureCheck.isAmazonStore()) {
            String appId = FeatureCheck.toAmazonAppId(sublink);
            if(appId.length() > 0) {
                FeatureCheck.openStoreLink(context, "amzn://apps/" + appId, "http://www.amazon.com/gp/mas/dl/" + appId);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if(FeatureCheck.isAlternateStore()) {
            String storeUrl = FeatureCheck.getAlternateStoreUrl(context, sublink);
            if(storeUrl != null && !storeUrl.equals("")) {
                FeatureCheck.openStoreLink(context, storeUrl, storeUrl);
            }
        } else {
            String webUrl;
            // details? and developer? sublinks go under store/apps over http, dev? goes under
            // store/apps over https, and anything else goes directly under store.
            if(!sublink.startsWith("details?") && !sublink.startsWith("developer?")) {
                if(sublink.startsWith("dev?")) {
                    webUrl = "https://play.google.com/store/apps/" + sublink;
                } else {
                    webUrl = "http://play.google.com/store/" + sublink;
                }
            } else {
                webUrl = "http://play.google.com/store/apps/" + sublink;
            }

            FeatureCheck.openStoreLink(context, "market://" + sublink, webUrl);
        }

    }
}
