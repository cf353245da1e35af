package com.telvavio.sdk.view;

import android.content.Context;
import android.widget.ImageButton;

// The banner's close button
public class ImageButtonTest extends ImageButton {
    public ImageButtonTest(Context context) {
        super(context);
    }
}
