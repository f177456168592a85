/*
 * Drives a floating icon window and a menu window through the activity's WindowManager. showIcon
 * posts to the main thread, stores the items and builds the icon on first use or when the front
 * activity has changed; createIcon reads the saved place for the current login's open id and adds
 * the view. The drag listener edits params in place and calls updateViewLayout; on release it
 * either closes the icon or snaps it to a side and saves that place.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.util.List;

/**
 * The floating icon over the activity in front, shown once the icon's feature list has loaded.
 * A tap opens its menu (an IconItemView per feature; a tap there performs the feature's action,
 * or for the accelerate feature shows its speed-test panel in the menu);
 * a drag shows the remove target, and a drop on it closes the icon, asking first through
 * IconCloseDialog unless the user chose no more tips; a drop elsewhere parks it at the nearest
 * side edge, where FloatViewSnapper plays its edge animation. Its place is kept per user.
 */
public class IconManager implements IconCloseListener, PositionAdjuster, FloatViewHolder {

    private static final IconManager instance = new IconManager();

    /** 1 when the icons came from the backend's feature list, 0 before any loaded. */
    public int iconSource;
    /**
     * Replaced on every showIcon and read only when the menu is built.
     */
    public List<IconItem> icons;
    /**
     * The activity the icon was added to; when another activity is in front, showIcon builds a new
     * icon.
     */
    public Activity activity;
    public WindowManager windowManager;
    /**
     * The icon window's layout; its x and y are the icon's place and change in place while it is
     * dragged.
     */
    public WindowManager.LayoutParams params;
    public ImageView ball;
    /**
     * Null means the menu is closed; toggleMenu and hideMenu rely on that.
     */
    public LinearLayout menu;
    /**
     * Present only while a drag is under way.
     */
    public MoveToRemoveView removeView;
    public FloatViewSnapper snapper;

    public static IconManager getInstance() {
        return instance;
    }

    public int getIconSource() {
        return iconSource;
    }

    public void showIcon(final List<IconItem> items, final int source) {
        // Posting to the main looper lets callers on any thread show the icon while the views are
        // built on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                icons = items;
                iconSource = source;
                // An open menu is closed so that it is rebuilt from the new items next time.
                hideMenu();
                if (ball == null || activity != AppContextHolder.getInstance().getActivity()) {
                    createIcon();
                }
            }
        });
    }

    private void createIcon() {
        activity = AppContextHolder.getInstance().getActivity();
        windowManager = activity.getWindowManager();
        // FLAG_NOT_FOCUSABLE keeps key input with the activity's own window under the icon.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP|START gravity, x and y are offsets from the top-left corner, which the drag and
        // snap arithmetic assumes.
        params.gravity = Gravity.TOP | Gravity.START;
        String openId = LoginManager.getInstance().getCurrentLogin().open_id;
        // A negative saved place is clamped, so a stored -40 starts the icon at 0.
        params.x = Math.max(IconPrefs.getViewX(openId), 0);
        params.y = Math.max(IconPrefs.getViewY(openId), 0);
        ball = new ImageView(activity);
        ball.setImageResource(ResourceUtils.getDrawableId("com_tencent_ysdk_icon_ball"));
        ball.setOnTouchListener(new DragListener());
        snapper = new FloatViewSnapper(params, windowManager, this);
        restoreIcon();
    }

    /** Puts the icon back on the screen, e.g. when the user keeps it in the close dialog. */
    public void restoreIcon() {
        // An attached view has a parent, so a second call does not add it twice.
        if (ball != null && ball.getParent() == null) {
            windowManager.addView(ball, params);
        }
    }

    /** Takes the icon off the screen; asks first unless the user chose no more tips. */
    public void closeIcon() {
        hideMenu();
        // Any edge animation is stopped before the view leaves the window.
        snapper.cancel();
        if (ball.getParent() != null) {
            windowManager.removeView(ball);
        }
        // The icon is already off screen when the dialog appears, so keeping it there re-adds it
        // through onCancelClose.
        if (IconCloseDialog.isNoTipsNotConfirmed()) {
            new IconCloseDialog(activity, this).show();
        }
    }

    /**
     * Nothing to do, since closeIcon has already taken the icon off.
     */
    @Override
    public void onConfirmClose() {
    }

    @Override
    public void onCancelClose() {
        restoreIcon();
    }

    public void toggleMenu() {
        if (menu != null) {
            hideMenu();
            return;
        }
        // In landscape the features run in a row, in portrait in a column.
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        menu = new LinearLayout(activity);
        menu.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (final IconItem item : icons) {
            final IconItemView itemView = new IconItemView(activity, landscape);
            itemView.wordText.setText(item.word);
            itemView.redPoint.setVisibility(item.isRed() && RedPointManager.isShowRedPoint(item.getInnerId(), item.getRedPointVersion())
                    ? View.VISIBLE : View.GONE);
            itemView.applyTips(item);
            itemView.getTabLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-null panel means this tag has its own view: it is added to the open
                    // menu and the click ends without closing the menu.
                    AccelerateViewHolder panel = YybAccelerateHelper.createAccelerateViewIfSupported(
                            new AccelerateConfig(item.word, null, iconSource, itemView.redPoint.isShown()), item.getTag(), activity);
                    if (panel != null) {
                        menu.addView(panel.getView());
                        panel.onShown(true);
                        return;
                    }
                    // Any other tag closes the menu first, then asks the immersiveIcon module to
                    // run the tag's action.
                    hideMenu();
                    ((ImmersiveIconModule) ModuleRegistry.getInstance().getModule("immersiveIcon")).performActionByTag(item.getTag());
                }
            });
            menu.addView(itemView);
        }
        WindowManager.LayoutParams menuParams = new WindowManager.LayoutParams();
        // The menu copies the icon's window layout and opens just right of the icon: a 120 px icon
        // at x 0 puts the menu at x 120.
        menuParams.copyFrom(params);
        menuParams.x = params.x + ball.getWidth();
        windowManager.addView(menu, menuParams);
    }

    private void hideMenu() {
        if (menu != null) {
            windowManager.removeView(menu);
            menu = null;
        }
    }

    @Override
    public void adjust(View view, Point point) {
        // Keeps the view's right edge on screen: on a 1080 px screen a 120 px view is held at x
        // 960 or less.
        point.x = Math.min(point.x, DensityUtil.getScreenWidth(activity) - view.getWidth());
    }

    @Override
    public View getView() {
        return ball;
    }

    @Override
    public int getWidth() {
        return ball.getWidth();
    }

    @Override
    public int getHeight() {
        return ball.getHeight();
    }

    /**
     * Tells a tap from a drag by the touch slop and moves the icon by the finger's offset from the
     * down point.
     */
    private class DragListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch stops the edge animation and restores full opacity.
                    snapper.cancel();
                    ball.setAlpha(1f);
                    // Raw screen coordinates are used because the view itself moves during the
                    // drag.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
                    // Until the finger has moved the slop distance, the touch is still a tap: with
                    // a 16 px slop, a 10 px move is ignored.
                    if (!dragging && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) < slop) {
                        return true;
                    }
                    // The first real move closes the menu and adds the remove target, in its own
                    // window at the bottom centre.
                    if (!dragging) {
                        dragging = true;
                        hideMenu();
                        removeView = new MoveToRemoveView(activity);
                        WindowManager.LayoutParams removeParams = new WindowManager.LayoutParams();
                        removeParams.copyFrom(params);
                        removeParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        removeParams.x = 0;
                        removeParams.y = 0;
                        windowManager.addView(removeView, removeParams);
                    }
                    // The icon follows the finger: from a start at (0, 300), a finger moved by
                    // (50, -20) puts it at (50, 280).
                    params.x = startX + (int) (event.getRawX() - downX);
                    params.y = startY + (int) (event.getRawY() - downY);
                    windowManager.updateViewLayout(ball, params);
                    removeView.setFocused(removeView.isOverlapping(ball));
                    return true;
                case MotionEvent.ACTION_UP:
                    // A release without a drag is a tap, which opens or closes the menu.
                    if (!dragging) {
                        toggleMenu();
                        return true;
                    }
                    // Overlap is read before the target's window is removed, and the target is
                    // dropped either way.
                    boolean remove = removeView.isOverlapping(ball);
                    windowManager.removeView(removeView);
                    removeView = null;
                    if (remove) {
                        closeIcon();
                        return true;
                    }
                    int screenWidth = DensityUtil.getScreenWidth(activity);
                    // The icon goes to the side its centre is nearer: on a 1080 px screen a 120 px
                    // icon at x 400 has its centre at 460, under 540, so x becomes 0; at x 500 the
                    // centre 560 sends it to 960.
                    params.x = params.x + ball.getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - ball.getWidth();
                    windowManager.updateViewLayout(ball, params);
                    // Only the snapped place is saved, keyed by the current login's open id, so
                    // each user gets their own place.
                    IconPrefs.setViewPosition(LoginManager.getInstance().getCurrentLogin().open_id, params.x, params.y);
                    // The snapper gets 0 for the left side and 1 for the right.
                    snapper.animate(params.x == 0 ? 0 : 1, IconManager.this);
                    return true;
                // Other actions are not consumed.
                default:
                    return false;
            }
        }
    }
}
