// Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt): a plain placeholder ad.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
