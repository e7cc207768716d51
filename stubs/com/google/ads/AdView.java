/*
 * Stand-in for the ad service's AdView: no ad service is rebuilt here. It is a plain empty banner
 * of the asked size that JGlavna adds to its layout; loadAd fetches nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
    }

    public void loadAd(AdRequest request) {
    }
}
