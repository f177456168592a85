/*
 * Keeps one process-wide stack of dialogs so that only the top one is visible; both methods
 * synchronize on the single instance, and goBack is what reveals the dialog under a closed one.
 */
package com.tencent.ysdk.shell;

import android.app.Dialog;
import android.view.View;

import com.tencent.ysdk.module.user.YSDKLoginManager;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The dialogs shown one over another: {@link DialogManager#showDialog} hides the one on top and
 * pushes the new one; {@link #goBack} takes the top one off and shows the one under it again.
 */
public class DialogStackManager {

    private static final DialogStackManager instance = new DialogStackManager();

    private final Deque<Dialog> stack = new ArrayDeque<>();

    public static DialogStackManager getInstance() {
        return instance;
    }

    public synchronized void push(Dialog dialog) {
        Dialog top = stack.peek();
        // The previous top is hidden rather than dismissed, so it keeps its state and goBack can
        // make it visible again.
        if (top != null && top.getWindow() != null) {
            top.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        stack.push(dialog);
    }

    /** Under the dialogs that are gone lies the login screen they were opened from: it shows again. */
    public synchronized void goBack() {
        stack.poll();
        // After the top is removed, entries whose dialog no longer shows are dropped as well, so
        // only a dialog still showing is made visible.
        while (stack.peek() != null && !stack.peek().isShowing()) {
            stack.poll();
        }
        Dialog top = stack.peek();
        if (top != null) {
            top.getWindow().getDecorView().setVisibility(View.VISIBLE);
        } else if (YSDKLoginManager.getInstance().getLoginUi() != null) {
            YSDKLoginManager.getInstance().getLoginUi().restartLogin();
        }
    }
}
