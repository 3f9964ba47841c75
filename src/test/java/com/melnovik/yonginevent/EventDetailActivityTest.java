/*
 * Drives EventDetailActivity under Robolectric: build gives the app a fixed signature, open starts
 * the screen from an intent and keeps the main looper running until the page is loaded into the
 * WebView or the activity finishes. Most tests then check the loaded page, the menu, drawer and
 * swipe actions, the banner or the key hash. One test holds the activity's hand-off lock while its
 * background crawl finishes, to show that the result reaches the WebView whichever thread takes
 * the hand-off first.
 */
package com.melnovik.yonginevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.ads.AdView;
import com.melnovik.yonginevent.common.City;
import com.melnovik.yonginevent.common.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {
    /**
     * Arbitrary bytes used as the package signature; keyHashIsTheSignaturesSha1 digests this same
     * array, so the expected hash follows whatever bytes are here.
     */
    static final byte[] SIGNATURE = {0x30, 0x0a, 0x02, 0x01, 0x01};
    /**
     * The Yongin detail link; several tests also expect it back as the shared, texted or copied
     * link.
     */
    static final String YONGIN = "https://www.yongin.go.kr/user/web/event/BD_selectClturEventPfmc.do?q_evntSn=301";

    /** As MainActivity sends it. */
    static Intent detailIntent(String detail, String image, String title, City city) {
        // The extra keys detail, image, title and city must match what EventDetailActivity reads,
        // and city goes in as a Serializable.
        return new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("detail", detail).putExtra("image", image).putExtra("title", title).putExtra("city", city);
    }

    /** The detail screen of an installed (signed) app. */
    static ActivityController<EventDetailActivity> build(Intent intent) {
        // The signature is written into the shadow package info before the activity exists, so any
        // signature lookup the activity makes, including getKeyHash, sees SIGNATURE.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature(SIGNATURE)};
        return Robolectric.buildActivity(EventDetailActivity.class, intent);
    }

    /** Opens the detail screen and lets its crawl hand-off finish. */
    static EventDetailActivity open(Intent intent) {
        EventDetailActivity activity = build(intent).setup().get();
        // Either outcome ends the wait: a loaded page on success, or finishing on the error path,
        // so error tests can use open as well.
        MainLooper.runUntil(() -> page(activity) != null || activity.isFinishing());
        return activity;
    }

    /**
     * True once some thread is BLOCKED on a monitor with loadWebViewContent on its stack, which is
     * how the tests see that the background crawl reached the hand-off lock.
     */
    static boolean backgroundBlockedOnLoadWeb() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
            if (thread.getKey().getState() == Thread.State.BLOCKED
                    && Arrays.toString(thread.getValue()).contains("loadWebViewContent"))
                return true;
        return false;
    }

    static ShadowWebView.LoadDataWithBaseURL page(EventDetailActivity activity) {
        // Null until the activity has called loadDataWithBaseURL; the shadow keeps only the latest
        // call.
        return shadowOf((WebView) activity.findViewById(R.id.eventDetailWebView)).getLastLoadDataWithBaseURL();
    }

    static EventDetailActivity openYongin() {
        return open(detailIntent(YONGIN, "https://www.yongin.go.kr/thumb/301.png", "용인 가을 축제", City.Yongin));
    }

    @Test
    public void eachCityDetailIsCrawledTrimmedAndLoaded() {
        // The last column holds several strings joined by | (split below); each must be absent
        // from the trimmed page.
        String[][] cases = { // city, detail link, base URL, kept text, removed text
                {"GGCF", "https://www.ggcf.kr/archives/exhibit/11", "https://www.ggcf.kr", "src=\"https://www.ggcf.kr/img/11.png\"", "http://"},
                {"Seongnam", "https://www.seongnam.go.kr/city/1000053/30003/bbsView.do?idx=501", "https://www.seongnam.go.kr",
                        "<image src=https://www.seongnam.go.kr/attach/bbs/30003/poster501.jpg align=\"center\">", "guide.hwp"},
                {"Yongin", YONGIN, "https://www.yongin.go.kr", "장소", "공유"},
                {"Suwon", "http://www.suwon.go.kr/culture/ingCultureView.do?ctrSeqNo=701", "https://www.suwon.go.kr", "수원 701", "detailbox"},
                {"Bucheon", "https://www.bucheon.go.kr/site/program/board/scheduleboard/view?id=801", "https://www.bucheon.go.kr",
                        "부천 801 https://www.bucheon.go.kr", "메뉴|코드|목록"},
                {"Hwaseong", "http://www.hscity.go.kr/www/user/eventCldr/BD_selectEventCldr.do?q_sn=901", "http://www.hscity.go.kr/www/index.do",
                        "화성 901", "목록|이전"},
        };
        for (String[] c : cases) {
            EventDetailActivity activity = open(detailIntent(c[1], "", "", City.valueOf(c[0])));
            ShadowWebView.LoadDataWithBaseURL page = page(activity);
            // Hwaseong's base URL is its index.do page rather than the site root, unlike the other
            // cities.
            assertEquals(c[0], c[2], page.baseUrl);
            assertTrue(c[0], page.data.contains(c[3]));
            assertTrue(c[0], page.data.contains("<div align=\"center\" style=\"line-height:1.5; margin: 10px 10px 10px 10px\""));
            for (String removed : c[4].split("\\|"))
                assertFalse(c[0] + " keeps " + removed, page.data.contains(removed));
            WebView webView = activity.findViewById(R.id.eventDetailWebView);
            // Hwaseong pages get a default font size of 16, every other city 45.
            assertEquals(c[0], c[0].equals("Hwaseong") ? 16 : 45, webView.getSettings().getDefaultFontSize());
        }
    }

    @Test
    public void theDetailIsCrawledInTheBackgroundAndHandedOnWhicheverThreadComesFirst() {
        // Built but not set up, so the lock can be taken before onCreate starts the background
        // crawl.
        ActivityController<EventDetailActivity> controller = build(detailIntent(YONGIN, "", "", City.Yongin));
        // Holding the hand-off's lock keeps the background thread from waiting on it while the main thread runs.
        synchronized ((Object) ReflectionHelpers.getField(controller.get(), "loadWeb")) {
            controller.setup();
            // A showing progress dialog lets the test wait for its dismissal below as the sign
            // that the hand-off ended.
            Common.showProgressDialog(controller.get());
            long end = System.currentTimeMillis() + 20000;
            while (!backgroundBlockedOnLoadWeb() && System.currentTimeMillis() < end)
                MainLooper.sleep();
            // Fails if the background thread never reached the held lock within 20 seconds of real
            // time.
            assertTrue(backgroundBlockedOnLoadWeb());
            WebpageCrawler crawler = ReflectionHelpers.getField(controller.get(), "crawler");
            assertTrue("crawled before the main thread's turn", crawler.getHtmlResult().contains("장소"));
            // The main thread gets its turn only now, while the crawl result is ready and the
            // background thread still waits.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog progress = ShadowDialog.getLatestDialog();
        // The lock is released by now, so the blocked thread can go on; dismissal of the progress
        // dialog marks the end of the hand-off.
        MainLooper.runUntil(() -> !progress.isShowing());
        assertTrue(page(controller.get()).data.contains("장소"));
    }

    @Test
    public void aDetailWithoutItsContentShowsTheErrorAndGoesBack() {
        // A Yongin link labelled as Suwon: the Suwon rules find none of their content, so the
        // activity toasts the error and finishes.
        EventDetailActivity activity = open(detailIntent(YONGIN, "", "", City.Suwon));

        assertEquals("해당 지역에 오류가 있습니다. 다시 시도하시거나 개발자에게 문의 바랍니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSharedLinkOpensItsEventForTheRightCity() {
        // The link carries no city parameter, so the activity must work out Hwaseong from the
        // detail link itself, as the base URL check shows.
        Uri link = new Uri.Builder().scheme("kakaolink").authority("kakaolink")
                .appendQueryParameter("detail", "http://www.hscity.go.kr/www/user/eventCldr/BD_selectEventCldr.do?q_sn=902")
                .appendQueryParameter("image", "")
                .appendQueryParameter("title", "화성 음악회").build();
        EventDetailActivity activity = open(new Intent(Intent.ACTION_VIEW, link,
                RuntimeEnvironment.getApplication(), EventDetailActivity.class));

        assertEquals("http://www.hscity.go.kr/www/index.do", page(activity).baseUrl);
        assertTrue(page(activity).data.contains("화성 902"));
    }

    @Test
    public void menuSharesBySmsCopiesTheLinkAndGoesUp() {
        EventDetailActivity activity = openYongin();

        // The SMS intent must carry the detail link as sms_body, with the MMS/SMS type.
        shadowOf(activity).clickMenuItem(R.id.menu_sms);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(YONGIN, sms.getStringExtra("sms_body"));

        shadowOf(activity).clickMenuItem(R.id.menu_copyLink);
        assertCopied(activity);

        // The toolbar's home item finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    static void assertCopied(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first clip item must be the detail link, followed by the copy toast.
        assertEquals(YONGIN, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("링크가 복사되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void kakaoTalkGetsTheEventFeed() {
        // The & in the title checks that the shared link encodes each value: unencoded, it would
        // split the title into another parameter.
        EventDetailActivity activity = open(detailIntent(YONGIN, "https://www.yongin.go.kr/thumb/301.png", "축제 & 공연", City.Yongin));

        shadowOf(activity).clickMenuItem(R.id.menu_kakao);

        Intent feed = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.kakao.talk", feed.getPackage());
        assertEquals("경기도 문화행사", feed.getStringExtra("title"));
        assertEquals("https://www.yongin.go.kr/thumb/301.png", feed.getStringExtra("imageUrl"));
        assertEquals("축제 & 공연", feed.getStringExtra("description"));
        // The link that opens the event again carries each value whole.
        Uri link = Uri.parse("kakaolink://kakaolink?" + feed.getStringArrayListExtra("androidExecutionParams").get(0));
        assertEquals(YONGIN, link.getQueryParameter("detail"));
        assertEquals("https://www.yongin.go.kr/thumb/301.png", link.getQueryParameter("image"));
        assertEquals("축제 & 공연", link.getQueryParameter("title"));
        assertEquals("Yongin", link.getQueryParameter("city"));
    }

    @Test
    public void drawerCopiesTheLinkAndCloses() {
        EventDetailActivity activity = openYongin();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer counts as open at once.
        drawer.openDrawer(GravityCompat.START, false);

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_copyLink, 0);

        assertCopied(activity);
        // Up to 50 frames of 20 ms, one second of Robolectric clock, for the close animation to
        // finish.
        for (int frame = 0; frame < 50 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll(); // as each drawn frame does while the drawer slides
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * Only DOWN and UP at y 200, with UP 100 ms later and no MOVE events in between.
     */
    static void swipe(WebView webView, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void swipingRightFromTheLeftEdgeCloses() {
        EventDetailActivity activity = openYongin();
        WebView webView = activity.findViewById(R.id.eventDetailWebView);

        // With left at 0 this makes the view 400 px wide, so a quarter is 100 px: 10 to 60 moves
        // 50 px and is ignored, 10 to 210 moves 200 px and closes.
        webView.setRight(400);

        swipe(webView, 150, 350); // not from the left edge
        swipe(webView, 10, 60); // shorter than a quarter of the width
        assertFalse(activity.isFinishing());
        swipe(webView, 10, 210);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerAdJoinsItsContainer() {
        EventDetailActivity activity = openYongin();
        ViewGroup banner = activity.findViewById(R.id.banner_container);

        // The banner container must hold exactly one child, the AdView.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void keyHashIsTheSignaturesSha1() throws Exception {
        EventDetailActivity activity = openYongin();
        // The expected hash is the Base64 of the SHA-1 of the signature bytes, without line
        // breaks.
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(SIGNATURE), Base64.NO_WRAP);

        assertEquals(expected, EventDetailActivity.getKeyHash(activity));
        // The activity must also log the hash under the tag MY KEY HASH:.
        assertTrue(ShadowLog.getLogsForTag("MY KEY HASH:").stream().anyMatch(log -> log.msg.equals(expected)));
    }
}
