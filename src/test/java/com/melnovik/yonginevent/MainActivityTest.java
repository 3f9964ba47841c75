/*
 * Drives MainActivity under Robolectric, from its first crawl to city choice, saved preferences,
 * the list's ad row, opening a detail and location updates. start and awaitList keep the main
 * looper running until the crawl's progress dialog is gone and the ad row has joined the list.
 * pickCity runs the crawl's AsyncTask on a real single-thread executor and waits for it before
 * letting the main looper run, so the test sees the list between the crawl ending and the adapter
 * being refreshed. ShadowFixedGeocoder turns every location fix into a chosen locality, or none.
 */
package com.melnovik.yonginevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovik.yonginevent.common.City;
import com.melnovik.yonginevent.common.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void dismissLeftoverProgressDialog() {
        Common.dismissProgressDialog(); // static: it would outlive a failed test's activities
    }

    /** Starts the list screen as the launcher does and lets its crawl and ad finish. */
    static ActivityController<MainActivity> start() {
        // setup runs create, start and resume, so the first crawl for the saved or default city
        // starts here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitList(controller.get());
        return controller;
    }

    /** The crawl is done once its progress dialog is gone and the ad row has joined the list. */
    static void awaitList(MainActivity activity) {
        ListView list = activity.findViewById(R.id.eventListView);
        MainLooper.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && adRow(list) >= 0);
    }

    static int adRow(ListView list) {
        // The ad is the only adapter item that is a View; event rows hold other items, so the
        // first View found is the ad row, and -1 means the ad has not joined yet.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof View)
                return i;
        return -1;
    }

    static String rowTitle(ListView list, int row) {
        // Renders the row afresh with no view to reuse and reads its eventTitle text.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.eventTitle)).getText().toString();
    }

    static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    static void saveCity(String city) {
        // Uses the prefs file and key MainActivity reads, and commit writes at once, so a start
        // right after sees the city.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putString("city", city).commit();
    }

    static void pickCity(MainActivity activity, View tapped, int choice) throws InterruptedException {
        tapped.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping either the location button or the toolbar title must open the same chooser of
        // six cities.
        assertEquals("선택하세요", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(6, dialog.getListView().getCount());
        ExecutorService background = Executors.newSingleThreadExecutor();
        // AsyncTasks go to the real executor until the override is cleared, so the crawl runs off
        // the main thread as on a device.
        ShadowPausedAsyncTask.overrideExecutor(background);
        dialog.getListView().performItemClick(null, choice, choice);
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.shutdown();
        // Waits up to 20 seconds of real time for the crawl task to end.
        assertTrue(background.awaitTermination(20, TimeUnit.SECONDS));
        // The crawl has ended and the main thread hasn't run since: the adapter still holds the rows the list shows.
        ListView list = activity.findViewById(R.id.eventListView);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        awaitList(activity);
    }

    @Test
    public void startShowsYonginEventsWithThumbnails() {
        MainActivity activity = start().get();
        ListView list = activity.findViewById(R.id.eventListView);

        assertEquals("용인시", title(activity));
        assertEquals(3, list.getCount()); // two events, then the ad row
        assertEquals("용인 가을 축제", rowTitle(list, 0));
        assertEquals("용인 전통 공연", rowTitle(list, 1));
        ImageView thumbnail = list.getAdapter().getView(0, null, list).findViewById(R.id.eventImage);
        // The thumbnail arrives later, so the test keeps the main looper running until the image
        // view has a drawable.
        MainLooper.runUntil(() -> thumbnail.getDrawable() != null);
    }

    @Test
    public void pickingACityRefillsTheListWithItsRows() throws InterruptedException {
        MainActivity activity = start().get();
        ListView list = activity.findViewById(R.id.eventListView);

        // Choice 4 in the chooser gives Bucheon, as the title check shows; choice 3 in the next
        // test gives Suwon.
        pickCity(activity, activity.findViewById(R.id.changeLocation), 4);

        assertEquals("부천시", title(activity));
        assertEquals(3, list.getCount());
        assertEquals("부천 영화제", rowTitle(list, 0));
        // Bucheon rows use a layout without eventImage, so findViewById gives null.
        assertNull("Bucheon rows are text only", list.getAdapter().getView(0, null, list).findViewById(R.id.eventImage));
    }

    @Test
    public void chosenCityIsSavedOnDestroyAndRestored() throws InterruptedException {
        ActivityController<MainActivity> first = start();
        pickCity(first.get(), first.get().findViewById(R.id.toolbar_title), 3);
        // Destroying the first activity saves its chosen city, which the second start then reads.
        first.pause().stop().destroy();

        MainActivity second = start().get();
        assertEquals("수원시", title(second));
        assertEquals("수원 화성 문화제", rowTitle(second.findViewById(R.id.eventListView), 0));

        // toSelectedCity maps a saved name to its City, and a name with no City, such as Busan,
        // falls back to Yongin.
        assertEquals(City.GGCF, second.toSelectedCity("GGCF"));
        assertEquals(City.Yongin, second.toSelectedCity("Busan"));
    }

    @Test
    public void adIsTheFourthRowAndLaterEventsShiftDown() {
        // Saved before start, so the first crawl is GGCF's four events.
        saveCity("GGCF");
        ListView list = start().get().findViewById(R.id.eventListView);

        // Four events plus the ad make five rows; the ad sits at index 3, so the third event stays
        // at 2 and the fourth moves to 4.
        assertEquals(5, list.getCount());
        assertEquals(3, adRow(list));
        assertEquals("AD", ((TextView) list.getAdapter().getView(3, null, list)).getText().toString());
        assertEquals("경기 사진展", rowTitle(list, 2));
        assertEquals("도자기 체험", rowTitle(list, 4));
    }

    @Test
    public void tappingAnEventRowOpensItsDetail() {
        saveCity("GGCF");
        MainActivity activity = start().get();
        ListView list = activity.findViewById(R.id.eventListView);

        // Row 4 follows the ad, so it must open the fourth event, exhibit 14, not the fifth.
        list.performItemClick(null, 4, 4); // the row after the ad

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.ggcf.kr/archives/exhibit/14", intent.getStringExtra("detail"));
        assertEquals("https://www.ggcf.kr/img/14.png", intent.getStringExtra("image"));
        assertEquals("도자기 체험", intent.getStringExtra("title"));
        assertEquals(City.GGCF, intent.getSerializableExtra("city"));

        // Tapping a row shows a progress dialog, which stays up until the detail screen has loaded
        // its page.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        EventDetailActivity detail = EventDetailActivityTest.open(intent);
        assertTrue(EventDetailActivityTest.page(detail).data.contains("GGCF 14"));
        MainLooper.runUntil(() -> !progress.isShowing());
    }

    /** Geocodes every fix to the given locality. */
    @Implements(Geocoder.class)
    public static class ShadowFixedGeocoder {
        /**
         * Static, so it is shared by every Geocoder; null makes getFromLocation return an empty
         * list.
         */
        static String locality;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.KOREA);
            address.setLocality(locality);
            return locality == null ? Collections.emptyList() : Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShadowFixedGeocoder.class)
    public void locationUpdatesStartOnceThePermissionIsGranted() {
        MainActivity activity = start().get();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // On start the activity asks for the location permission with request code 1 and listens
        // to no location yet.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(shadowOf(locationManager).getRequestLocationUpdateListeners().isEmpty());

        // The permission is granted first and the result then delivered by hand, since Robolectric
        // does not answer the request itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(shadowOf(locationManager).getRequestLocationUpdateListeners().isEmpty());

        // The activity prints the city it finds to System.out, so output is captured here and
        // restored in finally even when the test fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // The coordinates are arbitrary; the shadow geocoder ignores them and answers with its
            // locality.
            fix.setLatitude(37.24);
            fix.setLongitude(127.18);
            ShadowFixedGeocoder.locality = "용인시";
            shadowOf(locationManager).simulateLocation(fix);
            MainLooper.runUntil(() -> printed.toString().contains("Current city is : 용인시"));
            ShadowFixedGeocoder.locality = null; // nothing found: no throw
            shadowOf(locationManager).simulateLocation(fix);
            MainLooper.runUntil(() -> printed.toString().contains("Current city is : null"));
        } finally {
            System.setOut(out);
        }
    }
}
