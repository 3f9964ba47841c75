/*
 * Shows one event's detail page inside a WebView and lets the user share its link. onCreate takes
 * the detail URL, image URL, title and city from the launching intent's extras. When there is no
 * detail extra, it takes them from the query of the launch URI instead. It then configures the
 * WebView, and initialize starts a banner ad and the GetDataFromServer task. That task crawls the
 * page on a worker thread, hands the HTML to the UI thread through the loadWeb runnable, waits on
 * it, then dismisses the progress dialog. Sharing goes through Kakao, SMS or the clipboard, and a
 * right swipe from the left edge closes the screen.
 */
package com.melnovik.yonginevent;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.util.helper.Utility;
import com.kakao.util.helper.log.Logger;
import com.melnovik.yonginevent.common.City;
import com.melnovik.yonginevent.common.Common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EventDetailActivity extends AppCompatActivity implements View.OnTouchListener, NavigationView.OnNavigationItemSelectedListener {
    private ActionBar actionBar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Event fields filled in onCreate and reused by every share action; detailUrl is also the page
     * the crawler fetches.
     */
    private String detailUrl;
    private String imageUrl;
    private String title;
    private City selectedCity;

    private AdView adView;
    private LinearLayout bannerAd;

    /**
     * Swipe state: onTouch records the x position and the view width on ACTION_DOWN and compares
     * against them on ACTION_UP.
     */
    private float startX;
    private int viewWidth;

    private WebpageCrawler crawler;
    private WebView detailWebView;
    /**
     * Written by loadWeb on the UI thread. baseUrl starts as the Yongin site and is replaced by
     * the crawler's base URL before the HTML is loaded.
     */
    private String htmlResult;
    private String baseUrl = "https://www.yongin.go.kr";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        // Called only for its log output; the returned hash is discarded.
        EventDetailActivity.getKeyHash(this);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        crawler = new WebpageCrawler();
        detailWebView = findViewById(R.id.eventDetailWebView);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        Intent intent = new Intent(getIntent());
        detailUrl = intent.getStringExtra("detail");
        imageUrl = intent.getStringExtra("image");
        title = intent.getStringExtra("title");
        // The city arrives as a Serializable extra; when the screen is opened from a link there is
        // no such extra and the branch below sets it.
        selectedCity = (City) intent.getSerializableExtra("city");

        // for AppLink
        if (detailUrl == null || detailUrl == "") {
            // Opened from a shared link: the values come from the launch URI's query, using the
            // same keys that sendKakaoLink writes, so getData must be non-null here. The city
            // query parameter is not read; the city is inferred from the detail URL instead.
            detailUrl = intent.getData().getQueryParameter("detail");
            imageUrl = intent.getData().getQueryParameter("image");
            title = intent.getData().getQueryParameter("title");
            selectedCity = getStringToCity(detailUrl);
        }

        // Wide viewport plus overview mode fit the crawled page to the screen width, with pinch
        // zoom kept available.
        detailWebView.getSettings().setBuiltInZoomControls(true);
        detailWebView.getSettings().setSupportZoom(true);
        detailWebView.getSettings().setUseWideViewPort(true);
        detailWebView.getSettings().setLoadWithOverviewMode(true);
        detailWebView.getSettings().setJavaScriptEnabled(true);
        detailWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        detailWebView.getSettings().setLoadsImagesAutomatically(true);
        detailWebView.getSettings().setAppCacheEnabled(true);
        detailWebView.getSettings().setAllowFileAccess(true);
        // Every city except Hwaseong gets all four font sizes forced to 45.
        if (selectedCity != City.Hwaseong) {
            detailWebView.getSettings().setDefaultFontSize(45);
            detailWebView.getSettings().setMinimumLogicalFontSize(45);
            detailWebView.getSettings().setMinimumFontSize(45);
            detailWebView.getSettings().setDefaultFixedFontSize(45);
        }
        detailWebView.setOnTouchListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // File URLs may not reach other files or other origins.
            detailWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            detailWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content and third-party cookies are allowed, so http resources and cookies
            // from the city sites still load under the https base URL.
            detailWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(detailWebView, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            detailWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            detailWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        // The banner is added to this container only after it has loaded.
        bannerAd = findViewById(R.id.banner_container);

        initialize();
    }

    /**
     * Picks the city by the first keyword found in the URL, checked in this order; a URL with none
     * of them maps to Yongin. For example, a URL containing both ggcf and suwon gives GGCF. detail
     * must be non-null because contains is called on it.
     */
    private City getStringToCity(String detail) {
        City selectedCity = City.Yongin;
        if (detail.contains("ggcf")) {
            selectedCity = City.GGCF;
        } else if (detail.contains("suwon")) {
            selectedCity = City.Suwon;
        } else if (detail.contains("yongin")) {
            selectedCity = City.Yongin;
        } else if (detail.contains("seongnam")) {
            selectedCity = City.Seongnam;
        } else if (detail.contains("bucheon")) {
            selectedCity = City.Bucheon;
        } else if (detail.contains("hscity")) {
            selectedCity = City.Hwaseong;
        }

        return selectedCity;
    }

    private void initialize () {
        // Instantiate an AdView view
        adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                System.out.println("*****************" + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                System.out.println("***************** yes!!!");
                bannerAd.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Request an ad
        adView.loadAd();

        // Starts the crawl on a worker thread; its completion dismisses the progress dialog.
        GetDataFromServer getDataFromServer = new GetDataFromServer();
        getDataFromServer.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            // Releases the banner together with the activity.
            adView.destroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_event_detail, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Failures while building or sending the Kakao link are printed and swallowed, so the
            // item is still reported as handled.
            case R.id.menu_kakao:
                try {
                    sendKakaoLink(imageUrl, detailUrl, title);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            case R.id.menu_sms:
                // Opens the SMS composer prefilled with the event link.
                Intent intent = new Intent(Intent.ACTION_VIEW); // 문자보내기 화면
                intent.putExtra("sms_body", detailUrl); //내용
                intent.setType("vnd.android-dir/mms-sms");//type을 설정
                startActivity(intent);

                return true;
            case R.id.menu_copyLink:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("event link", detailUrl);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),"링크가 복사되었습니다.", Toast.LENGTH_LONG).show();
                return true;
            // Only the share entry is passed to the superclass; unknown items are consumed by
            // default.
            case R.id.menu_share:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                // The toolbar up arrow behaves like the back key.
                onBackPressed();
                return true;
            default:
                return true;
        }
    }

    // This method will trigger on item Click of navigation menu
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Mark the clicked item as checked
        menuItem.setChecked(true);

        //Closing drawer on item click
        drawerLayout.closeDrawers();

        // Same share actions as the options menu. Every item returns true, so the selection stays
        // checked after the drawer closes.
        switch (menuItem.getItemId()){
            case R.id.menu_kakao:
                try {
                    sendKakaoLink(imageUrl, detailUrl, title);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            case R.id.menu_sms:
                Intent intent = new Intent(Intent.ACTION_VIEW); // 문자보내기 화면
                intent.putExtra("sms_body", detailUrl); //내용
                intent.setType("vnd.android-dir/mms-sms");//type을 설정
                startActivity(intent);

                return true;
            case R.id.menu_copyLink:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("event link", detailUrl);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),"링크가 복사되었습니다.", Toast.LENGTH_LONG).show();
                return true;
            default:
                return true;

        }
    }

    /**
     * Hashes the first signing signature with SHA, encodes it as Base64 without line breaks, logs
     * it and returns it. A signature whose digest fails is logged and the next one is tried.
     * Returns null when package info is unavailable or no digest could be made.
     */
    public static String getKeyHash(final Context context) {
        PackageInfo packageInfo = Utility.getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (packageInfo == null)
            return null;

        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                Log.e("MY KEY HASH:", keyHash);
                return keyHash;
            } catch (NoSuchAlgorithmException e) {
                Log.w("Error", "Unable to get MessageDigest. signature=" + signature, e);
            }
        }
        return null;
    }

    /**
     * Sends a Kakao feed message whose button opens this app with detail, image, title and city as
     * execution parameters. Each value except the city enum name is URI-encoded, so ampersands or
     * equals signs inside a URL do not split the parameter string. onCreate reads these values
     * back from the launch URI. Failures are logged and shown as a toast; success does nothing.
     */
    private void sendKakaoLink(String imageUrl, String detailUrl, String title) {
        String webUrl = "https://developers.kakao.com";

        FeedTemplate params = FeedTemplate
            .newBuilder(ContentObject.newBuilder("경기도 문화행사",
                    imageUrl,
                    LinkObject.newBuilder().setWebUrl(webUrl).build())
                    .setDescrption(title)
                    .build())
            .addButton(
                new ButtonObject("앱에서 보기", LinkObject.newBuilder()
                        .setMobileWebUrl("https://play.google.com/store/apps/details?id=com.melnovik.yonginevent")
                        .setAndroidExecutionParams("detail=" + Uri.encode(detailUrl) + "&image=" + Uri.encode(imageUrl) + "&title=" + Uri.encode(title) + "&city=" + selectedCity)
                        .build()
                )
            )
            .build();

        KakaoLinkService.getInstance().sendDefault(this, params, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.e(errorResult.toString());
                Toast.makeText(getApplicationContext(),"카카오톡 실행 중 오류가 발생하였습니다.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {
            }
        });
    }

    /**
     * Runs on the UI thread. synchronized(this) locks this runnable, the same object
     * loadWebViewContent waits on. Both exit paths call notify so the waiting worker resumes. On
     * null HTML the screen is left through back and nothing is loaded.
     */
    private Runnable loadWeb = new Runnable() {
        public void run() {
            synchronized (this) {
                htmlResult = crawler.getHtmlResult();
                baseUrl = crawler.getBaseUrl();

                if (htmlResult == null) {
                    Toast.makeText(getApplicationContext(), "해당 지역에 오류가 있습니다. 다시 시도하시거나 개발자에게 문의 바랍니다.", Toast.LENGTH_LONG).show();
                    onBackPressed();
                    this.notify();
                    return;
                }

                // Plain substring replacement: every occurrence of div, in opening and closing
                // tags alike, gets centered alignment, line height 1.5 and 10px margins.
                htmlResult = htmlResult.replaceAll("div", "div align=\"center\" style=\"line-height:1.5; margin: 10px 10px 10px 10px\"");
                // The base URL lets relative image and link paths in the crawled HTML resolve
                // against the crawled site.
                detailWebView.loadDataWithBaseURL(baseUrl, htmlResult, "text/html; charset=UTF-8", "UTF-8", null);

                this.notify();
            }
        }
    };

    /**
     * Must run off the UI thread: it crawls synchronously, then posts loadWeb and blocks until
     * loadWeb notifies. The lock is taken before posting so loadWeb cannot notify before wait has
     * started. wait releases the lock, which lets loadWeb enter its own synchronized block.
     */
    private void loadWebViewContent(String detailLink) {
        crawler.crawlDetailPage(detailUrl, selectedCity);
        synchronized (loadWeb) {
            runOnUiThread(loadWeb);
            try {
                loadWeb.wait();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only doInBackground does work and its return value is unused. onPostExecute closes the
     * progress dialog that MainActivity opened before starting this screen.
     */
    class GetDataFromServer extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);

            Common.dismissProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.i("GetDataFromServer", "doInBackGround");
            loadWebViewContent(detailUrl);

            return "";
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Remembers where the touch began and how wide the WebView is at that moment.
            startX = event.getX();
            viewWidth = v.getWidth();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float endX = event.getX();
            float deltaX = endX - startX;
            // The width is divided as an int before widening, so a width of 1080 gives a threshold
            // of 270. A touch starting at x 50 and ending at 400 gives deltaX 350, which is
            // positive and over 270, so the screen closes. A left swipe, or one starting at x 100
            // or more, never closes it.
            float gapLeftRight = viewWidth / 4;
            if (Math.abs(deltaX) > gapLeftRight && !(deltaX < 0) && startX < 100) {
                finish();
            }
        }
        // Returning false lets the WebView still scroll and zoom on the same events.
        return false;
    }
}
