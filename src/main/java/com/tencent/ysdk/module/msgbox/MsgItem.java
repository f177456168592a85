/*
 * Serializable holder for one message-box notice. It carries text, URLs, timing and display
 * settings, an optional MsgAction and an optional bubble command. printMsgItemMap renders a map's
 * values as a JSON string for logging. cloneSelf builds a new item from the getters. The clone
 * shares the same MsgAction instance and does not copy the bubble command.
 */
package com.tencent.ysdk.module.msgbox;

import com.tencent.ysdk.module.icon.IBubbleCommand;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgItem implements Serializable {
    //背景大图
    public String bgPicUrl;

    /**
     * Boxed, so it may be null. cloneSelf passes it through setEndTime(Long) and never unboxes it.
     */
    public Long endTime;

    public String h5Url;
    //这条公告ID
    public String messageId;
    //公告的类型，1-弹框，2-tips，3-toast，4-webview
    public int messageType;

    public String pushButtonText;
    //可选 针对内嵌webview的链接
    public String pushButtonUrl;

    public long showAfterSec;
    //展示延迟，秒计
    public int showDelaySec;
    //展示频率，同一广告展示几次后不再展示
    public int showFrequency;
    //展示类型
    public int showType;
    /**
     * 消息的主体内容
     */
    public String text;

    /**
     * 消息的显示标题
     */
    public String title;

    /**
     * 消息绑定id
     */
    public String bussinessId;

    public long duration;
    public MsgAction msgAction;
    // 消息控制逻辑
    public IBubbleCommand mBubbleCommand;

    /**
     * With SOURCE retention these annotations exist only for compile-time checks. Nothing stops
     * actionType from holding any other int at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MsgActionType {
        int NONE = 0;
        int SHOW_ICON_BUBBLE = 1;   //气泡
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MsgItemType {
        int POP_WINDOW = 1;
        int TIPS_VIEW = 2;
        int TOAST = 3;
        int WEBVIEW = 4;
    }

    public static class MsgAction {
        @MsgActionType
        public int actionType;     //动作类型
        public String text;        //动作内容

        public int getActionType() {
            return actionType;
        }

        public String getText() {
            return text;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Takes a raw Map and casts each value to MsgItem, so a value of any other type throws
     * ClassCastException. Keys are dropped. A null or empty map returns the literal text "null".
     */
    public static String printMsgItemMap(Map msgItems) {
        if (null == msgItems || msgItems.isEmpty()) {
            return "null";
        }
        JSONArray itemArray = new JSONArray();
        // Items appear in the map's iteration order.
        for (Map.Entry entry : (Set<Map.Entry>) msgItems.entrySet()) {
            // A MsgItem is not a JSON type, so when the array is written each item is rendered as
            // the quoted text of its toString().
            itemArray.put((MsgItem) entry.getValue());
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("item", itemArray);
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    /**
     * A shallow copy. Every scalar and string field goes through its getter and setter. Example:
     * calling setActionType(1) on the original's action also changes the clone's action, because
     * both point to the same object. mBubbleCommand is never copied, so the clone's is null.
     */
    public MsgItem cloneSelf() {
        MsgItem clone = new MsgItem();
        clone.setBgPicUrl(getBgPicUrl());
        clone.setEndTime(getEndTime());
        clone.setH5Url(getH5Url());
        clone.setMessageId(getMessageId());
        clone.setMessageType(getMessageType());
        clone.setPushButtonText(getPushButtonText());
        clone.setPushButtonUrl(getPushButtonUrl());
        clone.setShowAfterSec(getShowAfterSec());
        clone.setShowDelaySec(getShowDelaySec());
        clone.setShowFrequency(getShowFrequency());
        clone.setShowType(getShowType());
        clone.setText(getText());
        clone.setTitle(getTitle());
        clone.setBussinessId(getBussinessId());
        clone.setDuration(getDuration());
        // Assigns the same MsgAction reference rather than a new copy.
        clone.setMsgAction(this.msgAction);
        return clone;
    }

    public String getBgPicUrl() {
        return bgPicUrl;
    }

    public IBubbleCommand getBubbleCommand() {
        return mBubbleCommand;
    }

    public String getBussinessId() {
        return bussinessId;
    }

    public long getDuration() {
        return duration;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getH5Url() {
        return h5Url;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public MsgAction getMsgAction() {
        return msgAction;
    }

    public String getPushButtonText() {
        return pushButtonText;
    }

    public String getPushButtonUrl() {
        return pushButtonUrl;
    }

    public long getShowAfterSec() {
        return showAfterSec;
    }

    public int getShowDelaySec() {
        return showDelaySec;
    }

    public int getShowFrequency() {
        return showFrequency;
    }

    public int getShowType() {
        return showType;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public void setBgPicUrl(String bgPicUrl) {
        this.bgPicUrl = bgPicUrl;
    }

    public void setBubbleCommand(IBubbleCommand bubbleCommand) {
        mBubbleCommand = bubbleCommand;
    }

    public void setBussinessId(String bussinessId) {
        this.bussinessId = bussinessId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setMsgAction(MsgAction msgAction) {
        this.msgAction = msgAction;
    }

    public void setPushButtonText(String pushButtonText) {
        this.pushButtonText = pushButtonText;
    }

    public void setPushButtonUrl(String pushButtonUrl) {
        this.pushButtonUrl = pushButtonUrl;
    }

    public void setShowAfterSec(long showAfterSec) {
        this.showAfterSec = showAfterSec;
    }

    public void setShowDelaySec(int showDelaySec) {
        this.showDelaySec = showDelaySec;
    }

    public void setShowFrequency(int showFrequency) {
        this.showFrequency = showFrequency;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // msgAction prints as the default Object text because MsgAction does not override
        // toString. mBubbleCommand is left out.
        return "MsgItem{" +
                "bgPicUrl='" + bgPicUrl + '\'' +
                ", endTime=" + endTime +
                ", h5Url='" + h5Url + '\'' +
                ", messageId='" + messageId + '\'' +
                ", messageType=" + messageType +
                ", pushButtonText='" + pushButtonText + '\'' +
                ", pushButtonUrl='" + pushButtonUrl + '\'' +
                ", showAfterSec=" + showAfterSec +
                ", showDelaySec=" + showDelaySec +
                ", showFrequency=" + showFrequency +
                ", showType=" + showType +
                ", text='" + text + '\'' +
                ", title='" + title + '\'' +
                ", bussinessId='" + bussinessId + '\'' +
                ", duration=" + duration +
                ", msgAction=" + msgAction +
                '}';
    }
}
