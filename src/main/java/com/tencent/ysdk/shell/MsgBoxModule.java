/*
 * The message box. Kept messages live in an insertion-ordered map guarded by this object's lock.
 * Display is always posted to the main thread, so the UI work runs after the lock is released.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The message box: shows a message on the main thread over the activity in front, a toast for
 * MsgItemType.TOAST and a dialog otherwise, whose button opens the message's link. Messages shown
 * are kept by id until their end time passes, so the game can show one again by id.
 */
public class MsgBoxModule extends ModuleBase {

    /**
     * Keyed by message id. A message with no end time is never dropped by refresh.
     */
    public final Map<String, MsgItem> items = new LinkedHashMap<>();

    public MsgBoxModule() {
        this.name = "msgBox";
    }

    /** Drops the kept messages whose end time has passed. */
    public synchronized void refresh() {
        Iterator<MsgItem> iter = items.values().iterator();
        while (iter.hasNext()) {
            Long endTime = iter.next().getEndTime();
            // Example: a message whose end time is one second ago is removed; one with a null end
            // time is kept.
            if (endTime != null && endTime < System.currentTimeMillis()) {
                iter.remove();
            }
        }
    }

    public synchronized void showMsgById(String msgId) {
        MsgItem item = items.get(msgId);
        if (item == null) {
            Logger.w("YSDK_MSGBOX", "no message " + msgId);
            return;
        }
        show(item);
    }

    public synchronized void showMsgItem(MsgItem item) {
        // A second message with the same id replaces the first and keeps the first one's place in
        // the order.
        items.put(item.getMessageId(), item);
        show(item);
    }

    private void show(final MsgItem item) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = AppContextHolder.getInstance().getActivity();
                // With no activity in front, even a dialog message falls back to a long toast on
                // the application context.
                if (item.getMessageType() == MsgItem.MsgItemType.TOAST || activity == null) {
                    Toast.makeText(AppContextHolder.getInstance().getApplicationContext(), item.getText(), Toast.LENGTH_LONG).show();
                    return;
                }
                // A WEBVIEW message links to its H5 URL; every other type links to its push-button
                // URL.
                final String url = item.getMessageType() == MsgItem.MsgItemType.WEBVIEW ? item.getH5Url() : item.getPushButtonUrl();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(item.getTitle()).setMessage(item.getText());
                if (!TextUtils.isEmpty(url)) {
                    // When the button text is empty, the URL itself becomes the label. With no
                    // URL, the dialog has no button.
                    builder.setPositiveButton(TextUtils.isEmpty(item.getPushButtonText()) ? url : item.getPushButtonText(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityLauncher.openUrl(activity, url, null, 0);
                                }
                            });
                }
                builder.show();
            }
        });
    }
}
