/*
 * Lists events for a chosen city and opens the detail screen for a tapped event. The city is
 * restored from preferences in onCreate and saved in onDestroy. GetDataFromServer shows a progress
 * dialog and runs initialize on a worker thread to crawl the city's events and refill the adapter
 * on the UI thread. It then refreshes the list, loads a native ad and closes the dialog. Picking a
 * city from the title or the location icon reruns that task. When location permission is granted,
 * GPS updates start, and their locality is only printed.
 */
package com.melnovik.yonginevent;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.melnovik.yonginevent.adapter.EventListAdapter;
import com.melnovik.yonginevent.common.City;
import com.melnovik.yonginevent.common.Common;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private City selectedCity;
    private WebpageCrawler crawler;
    /**
     * Parallel lists by position: each entry maps an image URL to a detail URL, and titleList
     * holds the title at the same index. Both are replaced by the crawler's lists on each load.
     */
    private ArrayList<AbstractMap.SimpleEntry<String, String>> eventImageDetailList = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();
    private EventListAdapter adapter;
    private ProgressDialog progressDialog;
    private ImageView changeLocation;
    private TextView title;

    private View adView;
    private NativeAd nativeAd;
    private NativeAdsManager listNativeAdsManager;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadSelectedCity();
        crawler = new WebpageCrawler();

        getSupportActionBar().hide();

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        title = findViewById(R.id.toolbar_title);
        title.setOnClickListener(this);
        changeLocation = findViewById(R.id.changeLocation);
        changeLocation.setOnClickListener(this);

        adapter = new EventListAdapter(this);
        listView = findViewById(R.id.eventListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        GetDataFromServer getDataFromServer = new GetDataFromServer();
        getDataFromServer.execute();

        if (checkPermission())
            getLocation();
    }

    private void loadNativeAd() {
        if (nativeAd != null) {
            // Any previous native ad is destroyed before a new one is requested, so only one is
            // alive at a time.
            nativeAd.destroy();
            nativeAd = null;
        }
        // Create the native ad.
        nativeAd = new NativeAd(this, "YOUR_NATIVE_PLACEMENT_ID");

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Native ad failed to load.
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rendered at a fixed height of 300 on the round-corner card background; older
                // APIs use setBackgroundDrawable because setBackground is unavailable there.
                adView = NativeAdView.render(getApplicationContext(), nativeAd, NativeAdView.Type.HEIGHT_300);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    adView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_round_corner));
                } else {
                    adView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_round_corner));
                }

                // A null placeholder goes into both lists at the same index: at Common.ADINDEX1
                // when the list is longer than that, otherwise at the end. This keeps titles
                // aligned with their image and detail entries.
                if (eventImageDetailList.size() > Common.ADINDEX1) {
                    eventImageDetailList.add(Common.ADINDEX1, null);
                    titleList.add(Common.ADINDEX1, null);
                } else {
                    eventImageDetailList.add(null);
                    titleList.add(null);
                }

                adapter.setNativeAdView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // load config
        nativeAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persisting here means the next launch starts on the last chosen city.
        saveSelectedCity();
    }

    public City toSelectedCity(String selectedCityString){
        try {
            // An unknown name or null makes valueOf throw, and the catch falls back to Yongin.
            return City.valueOf(selectedCityString);
        }catch (Exception e) {
            return City.Yongin;
        }
    }

    private void loadSelectedCity() {
        // Activity-private preferences; with nothing saved, the default is Yongin.
        SharedPreferences selectedCityPref = getPreferences(Context.MODE_PRIVATE);
        String selectedCityString = selectedCityPref.getString("city", City.Yongin.toString());
        selectedCity = toSelectedCity(selectedCityString);
    }

    private void saveSelectedCity(){
        SharedPreferences selectedCityPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = selectedCityPref.edit();
        editor.putString("city", selectedCity.toString());
        // apply writes in the background without blocking onDestroy.
        editor.apply();
    }

    /**
     * Runs on the GetDataFromServer worker thread. The crawl is synchronous, and the lists it
     * yields are read afterwards by the adapter refill posted to the UI thread.
     */
    private void initialize() {
        eventImageDetailList.clear();
        titleList.clear();

        crawler.crawlData(selectedCity);
        eventImageDetailList = crawler.getImageDetailList();
        titleList = crawler.getTitleList();

        // The list shows the adapter's data: it changes on the UI thread only.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clearAll();
                adapter.setSelectedCity(selectedCity);

                for (int i = 0; i < eventImageDetailList.size(); i++) {
                    AbstractMap.SimpleEntry<String, String> value = eventImageDetailList.get(i);

                    // Null entries are not added to the adapter.
                    if (value != null)
                        adapter.addItem(value.getKey(), titleList.get(i));
                }
            }
        });

        // The title update is also posted to the UI thread, after the adapter refill was posted.
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTitle();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the location request from checkPermission. On a grant it starts
        // location updates, then falls through to case 0, which reads the result without acting on
        // it.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                }
            case 0:
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        // 권한이 있는 상태
                    } else {
                        // 권한이 없는 상태
                    }
                }

                return;
        }
    }

    private boolean checkPermission() {
        // Returns true only when fine location is already granted. Otherwise it asks for it, and
        // the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i("checkPermission", "Requesting the location permission");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return false;
        }
        return true;
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Zero minimum time and distance ask the GPS provider for every update it delivers. It is
        // called only once the permission is known to be granted.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new MyLocationListener());
    }

    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            // Reverse-geocodes to at most one address and prints its locality. The value stays
            // null when no address is found or the lookup throws, and selectedCity is never
            // changed here.
            Geocoder gc = new Geocoder(MainActivity.this.getBaseContext(), Locale.getDefault());
            String currnetLocation = null;
            try {
                List<Address> addresses= gc.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if(addresses.size() > 0){
                    System.out.println(addresses.get(0).getLocality());
                    currnetLocation = addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("Current city is : " + currnetLocation);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Must run on the UI thread because it sets the TextView.
     */
    private void updateTitle(){
        switch (selectedCity){
            case Yongin:
                title.setText("용인시");
                break;
            case Seongnam:
                title.setText("성남시");
                break;
            case GGCF:
                title.setText("경기문화재단");
                break;
            case Bucheon:
                title.setText("부천시");
                break;
            case Suwon:
                title.setText("수원시");
                break;
            case Hwaseong:
                title.setText("화성시");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes both lists directly; the extras use the keys EventDetailActivity
        // reads.
        String detailLink = eventImageDetailList.get(i).getValue();

        Intent secondIntent = new Intent(this, EventDetailActivity.class);
        secondIntent.putExtra("detail", detailLink);
        secondIntent.putExtra("image", eventImageDetailList.get(i).getKey());
        secondIntent.putExtra("title", titleList.get(i));
        secondIntent.putExtra("city", selectedCity);

        // The dialog shown here is dismissed by EventDetailActivity's task once the page has
        // loaded.
        runOnUiThread(new Runnable() {
            public void run() {
                Common.showProgressDialog(MainActivity.this);
            }
        });

        startActivity(secondIntent);
    }

    @Override
    public void onClick(View view) {
        // The labels are listed in the same order as the switch cases, so index 0 to 5 maps to
        // GGCF, Seongnam, Yongin, Suwon, Bucheon and Hwaseong.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("선택하세요")
                .setItems(new String[]{"경기문화재단","성남시","용인시","수원시","부천시","화성시"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0:
                                selectedCity = City.GGCF;
                                break;
                            case 1:
                                selectedCity = City.Seongnam;
                                break;
                            case 2:
                                selectedCity = City.Yongin;
                                break;
                            case 3:
                                selectedCity = City.Suwon;
                                break;
                            case 4:
                                selectedCity = City.Bucheon;
                                break;
                            case 5:
                                selectedCity = City.Hwaseong;
                                break;
                        }

                        // Reloads with the new city; the choice is saved later, in onDestroy.
                        GetDataFromServer getDataFromServer = new GetDataFromServer();
                        getDataFromServer.execute();
                    }
                });
        builder.show();
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground on a worker. The
     * dialog therefore stays up for the whole crawl, and the list is refreshed and scrolled to the
     * top only afterwards.
     */
    class GetDataFromServer extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Common.showProgressDialog(MainActivity.this);
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
            // Requested after the lists are filled, so the placeholder can land at Common.ADINDEX1
            // inside the list.
            loadNativeAd();

            Common.dismissProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.i("GetDataFromServer", "doInBackGround");
            initialize();

            return "";
        }
    }
}
