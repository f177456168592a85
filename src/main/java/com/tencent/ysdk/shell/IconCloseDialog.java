/*
 * Shows a full-screen dimmed dialog asking the current user to confirm closing the floating icon.
 * Confirm raises that user's stored close count and reports the choice, while cancel restores the
 * icon and reports that; both then dismiss and tell the listener. Once three closes have been
 * confirmed, a no-more-tips toggle is shown. If it is checked when either button is pressed, a
 * per-user flag is stored, which isNoTipsNotConfirmed later reads. All stored state is keyed by
 * the open_id of the current login.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class IconCloseDialog extends Dialog {
    public int uncheckedIconRes;
    public int checkedIconRes;
    public int uncheckedTextColor;
    public int checkedTextColor;
    /**
     * Toggle state for this dialog instance only. It starts unchecked and is saved only when a
     * button is pressed.
     */
    public boolean noTipsChecked;
    public ImageView checkBoxIcon;
    public TextView noTipsText;
    public View noTipsLayout;
    public IconCloseListener callback;

    public IconCloseDialog(Context context, IconCloseListener callback) {
        super(context);
        if (context instanceof Activity) {
            // Set only for an Activity context, so any other context leaves the dialog without an
            // owner activity.
            setOwnerActivity((Activity) context);
        }
        this.callback = callback;
        checkedIconRes = ResourceUtils.getDrawableId("com_tencent_ysdk_icon_close_check_box_selected");
        uncheckedIconRes = ResourceUtils.getDrawableId("com_tencent_ysdk_icon_close_check_box_normal");
        // Unchecked text is drawn translucent white and checked text opaque white.
        uncheckedTextColor = Color.parseColor("#a6ffffff");
        checkedTextColor = Color.parseColor("#ffffffff");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Window.requestFeature fails once content has
        // been set.
        configureWindow();
        // Inflates with the holder's context rather than the dialog's own context.
        Context context = AppContextHolder.getInstance().getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = ResourceUtils.getLayoutId("com_tencent_ysdk_icon_close_pop_view");
        View contentView = inflater.inflate(layoutId, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        setContentView(contentView, params);
        // Applied after setContentView, so the decor view exists to be adjusted.
        setFullScreenFlags();
        // Runs last, because it looks up views in the content just set.
        bindListeners();
    }

    private void configureWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d9000000")));
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setAttributes(lp);
            window.setGravity(Gravity.CENTER);
        }
    }

    private void bindListeners() {
        int confirmBtnId = ResourceUtils.getId("com_tencent_ysdk_icon_confirm_close");
        findViewById(confirmBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report runs first so it reads the close count as the dialog showed it, and
                // it bumps the stored count itself; in both handlers, dismiss comes before the
                // callback.
                reportCloseClick();
                dismiss();
                if (callback != null) {
                    callback.onConfirmClose();
                }
            }
        });

        int cancelBtnId = ResourceUtils.getId("com_tencent_ysdk_icon_cancel_close");
        findViewById(cancelBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportStillUse();
                dismiss();
                if (callback != null) {
                    callback.onCancelClose();
                }
            }
        });

        int checkBoxId = ResourceUtils.getId("com_tencent_ysdk_close_icon");
        checkBoxIcon = findViewById(checkBoxId);
        int noTipsTextId = ResourceUtils.getId("com_tencent_ysdk_close_icon_text");
        noTipsText = findViewById(noTipsTextId);
        int layoutId = ResourceUtils.getId("com_tencent_ysdk_ll_close_floating_ball_not_tips");
        noTipsLayout = findViewById(layoutId);
        noTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the in-memory state and redraws the toggle; the choice is saved by
                // whichever button is pressed next. Exceptions while reading the login are
                // reported and logged rather than escaping the click handler.
                noTipsChecked = !noTipsChecked;
                updateNoTipsView(noTipsChecked);
                try {
                    String openId = LoginManager.getInstance().getCurrentLogin().open_id;
                    int closeCount = IconPrefs.getCloseCount(openId);
                    Map<String, String> params = buildReportParams(closeCount);
                    params.put("chooseNoTips", String.valueOf(noTipsChecked));
                } catch (Exception e) {
                    ReportEventManager.reportError(null, e);
                    Logger.logException("YSDK.IconCloseDialog", e);
                }
            }
        });

        String openId = LoginManager.getInstance().getCurrentLogin().open_id;
        int closeCount = IconPrefs.getCloseCount(openId);
        // Counts 0, 1 and 2 leave the layout as inflated, and 3 or more make it visible.
        if (closeCount >= 3) {
            noTipsLayout.setVisibility(View.VISIBLE);
        }

        // Exposure is reported each time the dialog content is created.
        reportExposure();
    }

    private void updateNoTipsView(boolean checked) {
        if (checked) {
            checkBoxIcon.setImageResource(checkedIconRes);
            noTipsText.setTextColor(checkedTextColor);
        } else {
            checkBoxIcon.setImageResource(uncheckedIconRes);
            noTipsText.setTextColor(uncheckedTextColor);
        }
    }

    private Map<String, String> buildReportParams(int closeCount) {
        Map<String, String> params = new HashMap<>();
        // Uses the same threshold of 3 that shows the toggle. When the box is hidden, chooseNoTips
        // is the string "null" rather than "false", and callers overwrite it with "true" when the
        // toggle is checked.
        if (closeCount >= 3) {
            params.put("showNoTipsBox", "true");
            params.put("chooseNoTips", "false");
        } else {
            params.put("showNoTipsBox", "false");
            params.put("chooseNoTips", "null");
        }
        params.put("icon_source", String.valueOf(IconManager.getInstance().getIconSource()));
        return params;
    }

    private void reportCloseClick() {
        String openId = LoginManager.getInstance().getCurrentLogin().open_id;
        int closeCount = IconPrefs.getCloseCount(openId);
        Map<String, String> params = buildReportParams(closeCount);
        params.put("closeResult", "close");
        // Stores the count read above plus one, so 2 becomes 3 and the next dialog shows the
        // toggle.
        IconPrefs.setCloseCount(LoginManager.getInstance().getCurrentLogin().open_id, closeCount + 1);
        if (noTipsChecked) {
            IconPrefs.setNoMoreTipsFlag(LoginManager.getInstance().getCurrentLogin().open_id, 1);
            params.put("chooseNoTips", "true");
        }
        ReportEventManager.reportEvent("YSDK_Icon_Close_Window_Close", 0, "icon close window close", ePlatform.PLATFORM_ID_NONE, "", params,
                System.currentTimeMillis(), true);
    }

    private void reportStillUse() {
        // Unlike reportCloseClick, failures here are caught and logged, so dismiss and the cancel
        // callback still run.
        try {
            String openId = LoginManager.getInstance().getCurrentLogin().open_id;
            int closeCount = IconPrefs.getCloseCount(openId);
            Map<String, String> params = buildReportParams(closeCount);
            params.put("closeResult", "stillUse");
            // Choosing to keep the icon brings it back.
            IconManager.getInstance().restoreIcon();
            if (noTipsChecked) {
                IconPrefs.setNoMoreTipsFlag(LoginManager.getInstance().getCurrentLogin().open_id, 1);
                params.put("chooseNoTips", "true");
            }
            ReportEventManager.reportEvent("YSDK_Icon_Close_Window_Close", 0, "icon close window close", ePlatform.PLATFORM_ID_NONE, "", params,
                    System.currentTimeMillis(), true);
        } catch (Exception e) {
            Logger.info("YSDK.IconCloseDialog", e.getLocalizedMessage());
        }
    }

    private void reportExposure() {
        Map<String, String> params = new HashMap<>();
        params.put("icon_source", String.valueOf(IconManager.getInstance().getIconSource()));
        ReportEventManager.reportEvent("YSDK_Icon_Close_Window_Exposure", 0, "icon close window show", ePlatform.PLATFORM_ID_NONE, "", params,
                System.currentTimeMillis(), true);
    }

    private void setFullScreenFlags() {
        try {
            Window window = getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decorView = window.getDecorView();
                decorView.setPadding(0, 0, 0, 0);
                
                WindowManager.LayoutParams attr = window.getAttributes();
                attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
                
                // From Android 9, lets the window extend into the display cutout and lay out
                // behind the system bars.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    attr = window.getAttributes();
                    attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(attr);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true unless the current user has stored flag 1 by pressing a button with the toggle
     * checked.
     */
    public static boolean isNoTipsNotConfirmed() {
        String openId = LoginManager.getInstance().getCurrentLogin().open_id;
        return IconPrefs.getNoMoreTipsFlag(openId) != 1;
    }
}
