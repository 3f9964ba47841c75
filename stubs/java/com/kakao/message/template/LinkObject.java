// Stand-in for the Kakao SDK (not served): hands KakaoLink feeds to KakaoTalk as an Intent.
package com.kakao.message.template;

/**
 * Holds only the three given values, with no getters or JSON output, unlike the Kakao SDK class.
 */
public class LinkObject {
    final String webUrl;
    final String mobileWebUrl;
    final String androidExecutionParams;

    private LinkObject(Builder builder) {
        webUrl = builder.webUrl;
        mobileWebUrl = builder.mobileWebUrl;
        androidExecutionParams = builder.androidExecutionParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String webUrl;
        private String mobileWebUrl;
        private String androidExecutionParams;

        public Builder setWebUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        public Builder setMobileWebUrl(String mobileWebUrl) {
            this.mobileWebUrl = mobileWebUrl;
            return this;
        }

        public Builder setAndroidExecutionParams(String androidExecutionParams) {
            this.androidExecutionParams = androidExecutionParams;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(this);
        }
    }
}
