/*
 * Stand-in for the ad service's load error, which is not served here. Every load fails with one,
 * as there is no ad network.
 */
package com.google.android.gms.ads;

public class LoadAdError {
}
