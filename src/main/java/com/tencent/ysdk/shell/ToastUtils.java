/*
 * Shows toasts through one shared TextView and one shared Toast held in static fields, posting all
 * display work to the main looper. The first call builds the TextView and posts the creation of
 * the Toast. Later calls reuse both, drop repeats of the same message shown within the toast's own
 * duration, set the gravity and post showRunnable. lastMessage and lastShowTime carry the state
 * from one call to the next.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.AppContextHolder;

public class ToastUtils {
    public static String lastMessage;
    public static long lastShowTime;

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Toast toast;

    public static TextView textView = null;

    /**
     * Reads lastMessage when it runs, not when it is posted, so two quick posts both show the
     * newest message.
     */
    public static Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            getTextView().setText(getLastMessage());
            getToast().show();
        }
    };

    public static TextView getTextView() {
        return textView;
    }

    public static String getLastMessage() {
        return lastMessage;
    }

    public static Toast getToast() {
        return toast;
    }

    public static Toast setToast(Toast newToast) {
        toast = newToast;
        return newToast;
    }

    /**
     * The radius is given in dp and converted to pixels through DensityUtil.dip2px before use.
     */
    public static Drawable createBackground(int shape, float radius, int color) {
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(shape);
        shapeDrawable.setCornerRadius(
                DensityUtil.dip2px(AppContextHolder.getInstance().getApplicationContext(), radius));
        shapeDrawable.setColor(color);
        return shapeDrawable;
    }

    public static void showLongToast(String message) {
        showToast(AppContextHolder.getInstance().getApplicationContext(), message,
                Toast.LENGTH_LONG);
    }

    public static void showToast(final Context context, final String message, final int duration) {
        showToastWithGravity(context, message, duration, 0);
    }

    // 非居中显示时，y 方向偏移 100dp
    public static void applyGravity(int gravity) {
        // Gravity 0 gets no offset; any other value gets 100 dp, including values that toGravity
        // maps to the centre.
        int y = 0;
        if (gravity != 0) {
            y = DensityUtil.dip2px(AppContextHolder.getInstance().getActivity(), 100.0F);
        }
        // This dereferences toast, so it must run only after a Toast exists.
        toast.setGravity(toGravity(gravity), 0, y);
    }

    public static int toGravity(int gravity) {
        // 0, 1, 2 分别代表 中间，底部，顶部
        if (gravity == 1) {
            return Gravity.BOTTOM;
        } else if (gravity == 2) {
            return Gravity.TOP;
        }
        // Any value other than 1 or 2, not only 0, falls through to the centre.
        return Gravity.CENTER;
    }

    public static void showToastWithGravity(final Context context, final String message, final int duration,
                                            final int gravity) {
        // Null or empty messages are ignored and do not touch lastShowTime.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // 构建布局，放这里只初始化一次
        if (textView == null) {
            Drawable drawable = createBackground(GradientDrawable.RECTANGLE, 8.0F,
                    Color.parseColor("#d9000000"));
            int hPadding = DensityUtil.dip2px(context, 14.0F);
            int vPadding = DensityUtil.dip2px(context, 16.0F);
            // Built with the application context at the first call and reused for every later toast.
            textView = new TextView(AppContextHolder.getInstance().getApplicationContext());
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(hPadding, vPadding, hPadding, vPadding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
            textView.setBackgroundDrawable(drawable);
            textView.setTextColor(Color.WHITE);
        }

        // There is no Toast yet, so its creation is posted to the main thread; the duplicate check
        // below does not apply on this path.
        if (toast == null) {
            lastMessage = message;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A second call made before this ran reuses the toast made by the first.
                    if (toast == null) {
                        // Assigned before updateGravity runs, because applyGravity dereferences
                        // toast.
                        toast = new Toast(AppContextHolder.getInstance().getApplicationContext());
                    }
                    // Uses the message captured by this call rather than lastMessage.
                    getTextView().setText(message);
                    // 可以设置：0,1,2 分别代表 中间，底部，顶部
                    updateGravity(gravity);
                    getToast().setDuration(duration);
                    getToast().setView(getTextView());
                    getToast().show();
                }
            });
        } else {
            // The throttle applies only to a repeat of the last message, or when none was
            // recorded; a different message is shown at once. Example: after a short toast "A" at
            // 0 ms, a second "A" at 1500 ms is dropped since 1500 <= 2050, while "A" at 2100 ms is
            // shown.
            if (lastMessage == null
                    // 相同的消息在显示间隔内不重复显示
                    || lastMessage.equals(message)) {
                // 消息显示间隔
                long showDiff = duration == Toast.LENGTH_LONG ? 3550 : 2050;
                // 上次显示小于（长、短）的显示时间，直接忽略
                if (System.currentTimeMillis() - lastShowTime <= showDiff) {
                    return;
                }
            }
            lastMessage = message;
            applyGravity(gravity);
            mainHandler.post(showRunnable);
        }
        // Updated only for messages that were not dropped, so the throttle window is measured from
        // the last call that was shown.
        lastShowTime = System.currentTimeMillis();
    }

    public static void updateGravity(int gravity) {
        applyGravity(gravity);
    }

}
