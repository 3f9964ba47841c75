// Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt): a plain placeholder ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {
    private NativeAdListener listener;

    /**
     * The context and placement ID are ignored here, while the real SDK requests an ad for that
     * placement.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    // Every request is filled with the placeholder ad, reported on the main thread.
    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
