/*
 * Drop-target view with a remove icon and a close label. Drag code can ask whether another view's
 * on-screen bounds overlap the icon and can switch the focused look. Appearance changes only when
 * focus actually flips, and the icon rectangle and location array are reused on each call.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MoveToRemoveView extends RelativeLayout {
	public ImageView removeIcon;
	public TextView closeText;
	public boolean active;
	public boolean focused = false;
	/**
	 * getIconRect reuses this rectangle on every call, so callers get back the same mutable Rect
	 * each time.
	 */
	public Rect iconRect = new Rect();
	public int focusedTextColor;
	public int unfocusedTextColor;

	public MoveToRemoveView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("com_tencent_ysdk_icon_floatmenu_bg"), this);

		removeIcon = findViewById(ResourceUtils.getId("com_tencent_ysdk_icon_movetoremove_icon"));
		closeText = findViewById(ResourceUtils.getId("com_tencent_ysdk_icon_close_text"));

		focusedTextColor = Color.parseColor("#FFFFFF");
		// #A6FFFFFF is white with alpha 0xA6, used for the unfocused label.
		unfocusedTextColor = Color.parseColor("#A6FFFFFF");
	}

	public int[] locationOnScreen = new int[2];

	/**
	 * Uses the measured size, so the result is meaningful only after layout. An icon at (100, 200)
	 * measured 48x48 gives Rect(100, 200, 148, 248).
	 */
	public Rect getIconRect() {
		removeIcon.getLocationOnScreen(this.locationOnScreen);
		iconRect.left = this.locationOnScreen[0];
		iconRect.top = this.locationOnScreen[1];
		iconRect.right = iconRect.left + removeIcon.getMeasuredWidth();
		iconRect.bottom = iconRect.top + removeIcon.getMeasuredHeight();
		return iconRect;
	}

	/**
	 * After the image swap, setting the existing layout params again requests a new layout of the
	 * icon.
	 */
	public void setFocused(boolean focused) {
		if (focused) {
			if (!this.focused) {
				this.removeIcon.setImageResource(ResourceUtils.getDrawableId("com_tencent_ysdk_icon_remove_focus"));
				ViewGroup.LayoutParams lp = this.removeIcon.getLayoutParams();
				this.removeIcon.setLayoutParams(lp);
				this.closeText.setTextColor(focusedTextColor);
				this.focused = true;
			}
		} else if (this.focused) {
			this.focused = false;
			this.removeIcon.setImageResource(ResourceUtils.getDrawableId("com_tencent_ysdk_icon_remove"));
			ViewGroup.LayoutParams lp = this.removeIcon.getLayoutParams();
			this.removeIcon.setLayoutParams(lp);
			this.closeText.setTextColor(unfocusedTextColor);
		}
	}

	/**
	 * Both rectangles are in screen coordinates, so the views may have different parents.
	 * locationOnScreen is shared, and getIconRect overwrites it only after x and y have been read.
	 */
	public boolean isOverlapping(View view) {
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		view.getLocationOnScreen(locationOnScreen);
		int x = locationOnScreen[0];
		int y = locationOnScreen[1];
		Rect targetRect = getIconRect();
		return targetRect.intersects(x, y, x + width, y + height);
	}
}
