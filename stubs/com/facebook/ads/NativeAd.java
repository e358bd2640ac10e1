// Stand-in for the ad service's NativeAd: there is no ad network here, so loadAd hands back one plain test ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {

    private AdListener adListener;

    /**
     * placementId is ignored here; no request is made.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // The test ad arrives on the main thread, as a loaded ad would.
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    /**
     * These getters return fixed text; the real NativeAd returns the text of the ad it loaded.
     */
    public String getAdTitle() {
        return "Test ad";
    }

    public Image getAdIcon() {
        return new Image();
    }

    public String getAdSocialContext() {
        return "Test";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdBody() {
        return "A plain test ad: there is no ad network here.";
    }

    // A click on any of the clickable views reports the ad as clicked.
    public void registerViewForInteraction(View adView, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) {
                        adListener.onAdClicked(NativeAd.this);
                    }
                }
            });
        }
    }

    public static class Image {
        // The test ad has no icon.
        public String getUrl() {
            return null;
        }
    }
}
