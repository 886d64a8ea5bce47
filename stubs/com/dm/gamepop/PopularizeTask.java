/*
 * Stand-in for the maker's promotion fetcher, which no package registry serves. It fetches
 * nothing: getResult() answers 0, so its callers keep their default promotion, and the getters
 * have no fetched promotion to give.
 */
package com.dm.gamepop;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PopularizeTask {

    public void execute(ArrayList<String> urls) {
    }

    public int getResult() {
        return 0;
    }

    public String getTaskId() {
        return null;
    }

    public String getTaskTitle() {
        return null;
    }

    public String getTaskMore() {
        return null;
    }

    public Bitmap getTaskBitmap() {
        return null;
    }
}
