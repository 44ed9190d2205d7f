package com.valviro.ayatolkorsi;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the ad network: no ad is fetched. An interstitial is a short "Ad" notice, logged so
 * a run can count them, and a banner is a view with the word "Ad".
 */
public class PAManager {
    private static PAManager instance;
    private Context context;

    private PAManager(Context context) {
        this.context = context;
    }

    public static synchronized PAManager getInstance(Context context) {
        if (instance == null) {
            instance = new PAManager(context.getApplicationContext());
        }
        return instance;
    }

    public void showPTAManagerInterstitialAd() {
        Log.i("PAManager", "interstitial");
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
    }

    public void showPTAManagerBannerAd(ViewGroup container) {
        TextView banner = new TextView(container.getContext());
        banner.setText("Ad");
        container.addView(banner);
    }
}
