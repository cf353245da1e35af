package com.telvavio.sdk.interfaces;

import android.content.Context;

// The object that the ad page's script reaches as "Android"
public class JSI {
    private final Context context;

    /**
     * Holding an Activity here keeps it reachable as long as this object is.
     */
    public JSI(Context context) {
        this.context = context;
    }
}
