/*
 * Base for vendor notch helpers. Subclasses answer whether a notch exists and give its box. A
 * subclass can build that box from the notch's size with computeNotchRect, which centres it
 * horizontally at the top of the screen.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.InvocationTargetException;

/**
 * A device's notch: whether the vendor reports one, and the box it takes at the top of the screen.
 */
public abstract class NotchHelperBase {

    public abstract boolean isVivoNotchSupported(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    public abstract Rect getNotchRect(Context context);

    /**
     * A width x height box centred on the top edge of the screen.
     */
    protected Rect computeNotchRect(Context context, int width, int height) {
        // Example: a 1080-pixel-wide screen and a 200-wide notch give left 440 and the rect (440,
        // 0, 640, height). A notch wider than the screen gives a negative left.
        int left = (context.getResources().getDisplayMetrics().widthPixels - width) / 2;
        return new Rect(left, 0, left + width, height);
    }
}
