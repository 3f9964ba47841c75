/*
 * Starts MainActivity from the package's launch intent, waits as the tests do for the crawl and
 * the ad row, then prints the toolbar title and each list row numbered from 1. Ad rows print as
 * [AD]; every other row prints its title, then its adapter item in angle brackets when that item
 * is not empty.
 */
package com.melnovik.yonginevent;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test run): the device's part only. Starts MainActivity
 * as the launcher does, lets its crawl finish and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // The launch intent is the one the package manager gives for the app's launcher activity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        MainActivityTest.awaitList(activity);

        ListView list = activity.findViewById(R.id.eventListView);
        System.out.println("== " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        for (int row = 0; row < list.getCount(); row++) {
            Object item = list.getAdapter().getItem(row);
            // Row numbers start at 1, and the cast holds because every item that is not the ad
            // View is a String here.
            System.out.println((row + 1) + ". " + (item instanceof View ? "[AD]"
                    : MainActivityTest.rowTitle(list, row) + (((String) item).isEmpty() ? "" : "  <" + item + ">")));
        }
    }
}
