// Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt): a plain placeholder ad.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private AdListener listener;

    /**
     * placementId is ignored and nothing is fetched: the view is always a grey AD label at least
     * the banner's height, and it extends TextView rather than the SDK's layout.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        show(this, adSize.height);
    }

    static TextView placeholder(Context context, int heightDp) {
        return show(new TextView(context), heightDp);
    }

    private static TextView show(TextView view, int heightDp) {
        view.setText("AD");
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        view.setGravity(Gravity.CENTER);
        view.setClickable(true); // an ad handles its own taps
        view.setMinHeight((int) (heightDp * view.getResources().getDisplayMetrics().density));
        return view;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // Always reports success on the next main-looper turn; this stub never calls onError,
        // onAdClicked or onLoggingImpression, unlike the SDK, which reports real load results and
        // events.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdLoaded(AdView.this);
            }
        });
    }

    @Override
    public void destroy() {
        // Only forgets the listener, so a load still posted finds none and reports nothing.
        listener = null;
    }
}
