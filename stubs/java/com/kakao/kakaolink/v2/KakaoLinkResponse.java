// Stand-in for the Kakao SDK (not served): hands KakaoLink feeds to KakaoTalk as an Intent.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
