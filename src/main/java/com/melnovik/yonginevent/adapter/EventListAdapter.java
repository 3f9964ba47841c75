/*
 * Backs a list view with entries that are either an image URL with a title or a ready-made ad
 * View. addItem appends the URL and the title to two parallel lists, and setNativeAdView puts the
 * ad into both lists at the same index, so each position matches in both. getView hands an ad View
 * back as it is. Otherwise it inflates a text-only row or an image row, depending on the city set
 * through setSelectedCity. clearAll empties the lists and resets the ad flag before a reload.
 */
package com.melnovik.yonginevent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.melnovik.yonginevent.R;
import com.melnovik.yonginevent.common.City;
import com.melnovik.yonginevent.common.Common;

import java.util.ArrayList;

public class EventListAdapter extends BaseAdapter {
    private Context context;
    private SmartImageView eventImage;
    private TextView eventTitle;
    /**
     * Holds URL strings or the ad View; entry i pairs with entry i of eventTitles.
     */
    private ArrayList<Object> eventLists = new ArrayList<>();
    private ArrayList<Object> eventTitles = new ArrayList<>();
    private boolean isAdLoaded = false;
    private City selectedCity;
    private ArrayList<Bitmap>imageList = new ArrayList<>();

    public EventListAdapter(Context context) {
        this.context = context;
    }

    public void addItem(String url, String title) {
        eventLists.add(url);
        eventTitles.add(title);
    }

    public void clearAll() {
        eventLists.clear();
        eventTitles.clear();
        imageList.clear();
        isAdLoaded = false;
    }

    public void setSelectedCity(City city) {
        this.selectedCity = city;
    }

    @Override
    public int getCount() {
        return eventLists.size();
    }

    @Override
    public Object getItem(int pos) {
        return eventLists.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Positions double as ids, so inserting the ad shifts the ids of later rows.
        return pos;
    }

    @Override
    public View getView(int pos, View v, ViewGroup vg) {
        Object currentItem = eventLists.get(pos);

        // The ad View is itself the row, so the recycled view v is ignored.
        if (currentItem instanceof View)
            return (View)currentItem;

        if (currentItem instanceof String) {
            // String rows are inflated fresh on every call rather than reusing v.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // These two cities get a title-only row, and the URL is never loaded.
            if (selectedCity == City.Bucheon || selectedCity == City.Hwaseong) {
                v = inflater.inflate(R.layout.text_event, vg, false);
            } else {
                v = inflater.inflate(R.layout.image_event, vg, false);
                eventImage = v.findViewById(R.id.eventImage);
                eventImage.setImageUrl((String) currentItem);
            }

            eventTitle = v.findViewById(R.id.eventTitle);
            eventTitle.setText((String) eventTitles.get(pos));
        }

        return v;
    }

    // Inserts the ad view at a fixed index, or appends it when the list is shorter
    public void setNativeAdView(View adView) {
        // Example: with 2 items the ad is appended at index 2; with 5 items it goes in at index 3,
        // moving items 3 and 4 to 4 and 5.
        if (eventLists.size() < Common.ADINDEX1) {
            eventLists.add(adView);
            // Adding to eventTitles as well keeps the two lists the same length for
            // eventTitles.get(pos) in getView.
            eventTitles.add(adView);
        }
        else {
            eventLists.add(Common.ADINDEX1, adView);
            eventTitles.add(Common.ADINDEX1, adView);
        }

        isAdLoaded = true;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        System.out.println("notifyDataSetChanged is called");
        super.notifyDataSetChanged();
    }
}
