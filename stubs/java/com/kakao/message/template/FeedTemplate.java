// Stand-in for the Kakao SDK (not served): hands KakaoLink feeds to KakaoTalk as an Intent.
package com.kakao.message.template;

import android.content.Intent;

import java.util.ArrayList;

public class FeedTemplate {
    private final ContentObject content;
    private final ArrayList<ButtonObject> buttons;

    private FeedTemplate(Builder builder) {
        content = builder.content;
        buttons = builder.buttons;
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    // Writes the feed into the Intent that carries it to KakaoTalk.
    public Intent putInto(Intent intent) {
        ArrayList<String> buttonTitles = new ArrayList<>();
        ArrayList<String> buttonParams = new ArrayList<>();
        for (ButtonObject button : buttons) {
            buttonTitles.add(button.title);
            buttonParams.add(button.link.androidExecutionParams);
        }
        // Drops every link's mobileWebUrl and each button's web URL, which the real SDK's template
        // carries.
        return intent.putExtra("title", content.title)
                .putExtra("imageUrl", content.imageUrl)
                .putExtra("description", content.description)
                .putExtra("webUrl", content.link.webUrl)
                .putStringArrayListExtra("buttonTitles", buttonTitles)
                .putStringArrayListExtra("androidExecutionParams", buttonParams);
    }

    public static class Builder {
        private final ContentObject content;
        private final ArrayList<ButtonObject> buttons = new ArrayList<>();

        Builder(ContentObject content) {
            this.content = content;
        }

        public Builder addButton(ButtonObject button) {
            buttons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(this);
        }
    }
}
