// Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt): a plain placeholder ad.
package com.facebook.ads;

/**
 * Holds only a code, unlike the SDK's AdError, which also carries an error message.
 */
public class AdError {
    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
