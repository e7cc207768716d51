/*
 * Stand-in for the ad service's AdRequest: no ad service is rebuilt here. It only keeps the
 * keywords that JGlavna sets.
 */
package com.google.ads;

import java.util.Set;

public class AdRequest {
    Set<String> keywords;

    public void setKeywords(Set<String> keywords) {
        this.keywords = keywords;
    }
}
