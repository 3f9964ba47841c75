// Stand-in for the Kakao SDK (not served): hands KakaoLink feeds to KakaoTalk as an Intent.
package com.kakao.kakaolink.v2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {
    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void sendDefault(Context context, FeedTemplate template, ResponseCallback<KakaoLinkResponse> callback) {
        Intent intent = template.putInto(new Intent(Intent.ACTION_SEND).setPackage("com.kakao.talk"));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onFailure(new ErrorResult(e));
            return;
        }
        // Success here means only that KakaoTalk's activity started, not that a message was sent
        // through Kakao's servers as in the real SDK.
        callback.onSuccess(new KakaoLinkResponse());
    }
}
