package com.dm.PickJewels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game in Robolectric, the Android host here, as the launcher does: the manifest's
 * MAIN/LAUNCHER activity through create, start, resume and visible. It prints the menu shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        PickItemActivity activity = Robolectric.buildActivity(PickItemActivity.class)
                .create().start().resume().visible().get();
        System.out.println("Showing: " + activity.mCurMenuList.getClass().getSimpleName());
    }
}
