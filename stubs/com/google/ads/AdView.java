/*
 * Stand-in for the ad service's AdView: no ad service is rebuilt here. It is a plain empty banner
 * of the asked size that JGlavna adds to its layout; loadAd fetches nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    private final int width;
    private final int height;

    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        width = (int) (size.width * density);
        height = (int) (size.height * density);
    }

    /** Takes the banner's size, within what the layout offers, and no more. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    public void loadAd(AdRequest request) {
    }
}
