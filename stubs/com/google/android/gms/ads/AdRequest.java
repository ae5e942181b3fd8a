/*
 * Stand-in for the ad service's request, which is not served here. It carries nothing: there is no
 * ad network to ask.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
