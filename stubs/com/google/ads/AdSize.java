/*
 * Stand-in for the ad service's AdSize: no ad service is rebuilt here. It only names the banner
 * size that JGlavna asks for.
 */
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
