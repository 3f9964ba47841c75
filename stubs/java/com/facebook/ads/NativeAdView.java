// Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt): a plain placeholder ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public enum Type {
        HEIGHT_300(300);

        final int height;

        Type(int height) {
            this.height = height;
        }
    }

    /**
     * Ignores nativeAd and returns a placeholder, while the real SDK renders the ad's content into
     * the view.
     */
    public static View render(Context context, NativeAd nativeAd, Type type) {
        return AdView.placeholder(context, type.height);
    }
}
