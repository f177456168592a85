/*
 * Holds the result of a real-name certification check in one of two forms. The error form keeps a
 * code and a message. The success form sets the code to 0 and stores the validation status and
 * adult type. A field that a constructor does not set keeps -1, or "" for the message.
 */
package com.tencent.ysdk.module.antiaddiction.model;

public class CertificationRect {
    public int mErrorCode = -1;
    public String mMsg = "";

    /**
     * Returns the raw int status, not a boolean. It is -1 on the error form.
     */
    public int isRealName() {
        return mIsRealName;
    }

    public int mIsRealName = -1;
    public int mAdultType = -1;

    public CertificationRect(int errorCode, String msg) {
        mErrorCode=errorCode;
        mMsg=msg;
    }

    /**
     * The message stays "" on this success form.
     */
    public CertificationRect(int validationStatus, int adultType) {
        mErrorCode = 0;
        mIsRealName = validationStatus;
        mAdultType = adultType;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public int getAdultType() {
        return mAdultType;
    }

    @Override
    public String toString() {
        return "CertificationRect{" +
                "mErrorCode=" + mErrorCode +
                ", mMsg='" + mMsg + '\'' +
                ", mIsRealName=" + mIsRealName +
                ", mAdultType=" + mAdultType +
                '}';
    }
}
