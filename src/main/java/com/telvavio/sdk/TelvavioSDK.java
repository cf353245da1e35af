/*
 * An eagerly created single instance reports display density, pixel screen width and a
 * large-screen check, all read from the system resources.
 */
package com.telvavio.sdk;

import android.content.res.Configuration;
import android.content.res.Resources;

public class TelvavioSDK {
    private static final TelvavioSDK instance = new TelvavioSDK();

    public static TelvavioSDK getInstance() {
        return instance;
    }

    // the display's density scale factor (1.0 on mdpi, 2.0 on xhdpi)
    public float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public boolean isTabletDevice() {
        // Only the size bits are kept; large and xlarge both pass because the size constants
        // increase with screen size.
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
