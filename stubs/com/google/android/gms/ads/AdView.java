/*
 * Stand-in for the ad service's banner view, which no package registry serves. It is a plain
 * View that layouts can hold; no ad is ever loaded, so the banner area stays as the layout draws it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
