/*
 * Supplies notch details to NotchHelperBase. Support is checked through reflection on a class
 * loaded by name. The notch rectangle is built from a fixed size of 100 by 27 density-independent
 * pixels, converted to pixels.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotchScreenHelper extends NotchHelperBase {

    @Override
    public boolean isVivoNotchSupported(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // A missing class or method surfaces as one of the declared exceptions, for the caller to
        // handle.
        Class cls = context.getClassLoader().loadClass("VIVO_NOTCH");
        Method method = cls.getMethod("isFeatureSupport", int.class);
        return (Boolean) method.invoke(cls, 0x00000020);
    }

    @Override
    public Rect getNotchRect(Context context) {
        return computeNotchRect(context, getNotchWidth(context), getNotchHeight(context));
    }

    private int getNotchHeight(Context context) {
        // With density 2.0 this gives a height of 54 pixels, and getNotchWidth gives 200.
        return (int) (context.getResources().getDisplayMetrics().density * 27.0F);
    }

    private int getNotchWidth(Context context) {
        return (int) (getDensity(context) * 100.0F);
    }

    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
