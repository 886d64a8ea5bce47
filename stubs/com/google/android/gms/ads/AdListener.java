/*
 * Stand-in for the ad service's listener, which no package registry serves. The callbacks do
 * nothing unless overridden; the stand-in ads never call them, as no ad ever loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
