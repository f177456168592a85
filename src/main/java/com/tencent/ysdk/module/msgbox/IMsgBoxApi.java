package com.tencent.ysdk.module.msgbox;

/**
 * The game's calls into the message box.
 */
public interface IMsgBoxApi {
    String getMsgBoxVersion();

    void showMsgBoxObj(MsgItem msgItem);

    void showMsgBoxObj(String msgId);
}
