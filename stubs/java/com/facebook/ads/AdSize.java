// Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt): a plain placeholder ad.
package com.facebook.ads;

public enum AdSize {
    /**
     * Only the 50 dp banner exists here; the SDK also defines other sizes such as
     * BANNER_HEIGHT_90.
     */
    BANNER_HEIGHT_50(50);

    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
