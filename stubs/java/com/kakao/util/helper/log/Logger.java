// Stand-in for the Kakao SDK (not served): hands KakaoLink feeds to KakaoTalk as an Intent.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
    public static void e(String msg) {
        Log.e("Kakao", msg);
    }
}
