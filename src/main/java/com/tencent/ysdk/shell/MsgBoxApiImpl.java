/*
 * Implements the message-box API as a lazily created singleton that forwards each call to the
 * module registered under "msgBox". The module is looked up on first use and cached. While no such
 * module is available, every forwarding call does nothing. getMsgBoxVersion is the only method
 * that does not touch the module.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.msgbox.IMsgBoxApi;
import com.tencent.ysdk.module.msgbox.MsgItem;

@YSDKSupportVersion("1.3.3")
public class MsgBoxApiImpl implements IMsgBoxApi {

    public MsgBoxModule msgBox = null;
    public volatile static MsgBoxApiImpl instance;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads from each creating one.
     */
    public static MsgBoxApiImpl getInstance() {
        if (instance == null) {
            synchronized (MsgBoxApiImpl.class) {
                if (instance == null)
                    instance = new MsgBoxApiImpl();
            }
        }
        return instance;
    }

    /**
     * Caches only a successful lookup. A missing registry, or a module of another type, returns
     * null, and the lookup runs again on the next call.
     */
    private MsgBoxModule getMsgBox() {
        if (msgBox != null) {
            return msgBox;
        }
        ModuleRegistry moduleRegistry = ModuleRegistry.getInstance();
        if (moduleRegistry != null) {
            ModuleBase moduleBase = moduleRegistry.getModule("msgBox");
            if (moduleBase instanceof MsgBoxModule) {
                msgBox = (MsgBoxModule) moduleBase;
            }
        }
        return msgBox;
    }

    public void refreshMsgBox() {
        MsgBoxModule moduleMsgBox = getMsgBox();
        if (moduleMsgBox != null) {
            moduleMsgBox.refresh();
        }
    }

    @Override
    public String getMsgBoxVersion() {
        return "YSDK_MSGBOX_1";
    }

    @Override
    public void showMsgBoxObj(MsgItem msgItem) {
        MsgBoxModule moduleMsgBox = getMsgBox();
        if (moduleMsgBox != null) {
            moduleMsgBox.showMsgItem(msgItem);
        }
    }

    @Override
    public void showMsgBoxObj(String msgId) {
        MsgBoxModule moduleMsgBox = getMsgBox();
        if (moduleMsgBox != null) {
            moduleMsgBox.showMsgById(msgId);
        }
    }
}
