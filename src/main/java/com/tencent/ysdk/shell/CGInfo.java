/*
 * Holds the cloud-game session data for one login: host and cloud user identity, payment fields,
 * login mode and channel, and an extra payload. Instances are put together by the nested Builder.
 * Its setters write straight into one CGInfo, and build() marks that object valid and returns it.
 * parseExtra decodes the extra string and fills data, cgExtra and both identity-info fields from
 * its JSON. The shared EMPTY instance comes from the plain constructor rather than build(), so its
 * isValid flag starts false and checkValid rejects it just as it rejects null.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;

import org.json.JSONObject;

public class CGInfo {

    /**
     * Made with the plain constructor, so isValid is false and checkValid returns false for it.
     */
    public static final CGInfo EMPTY = new CGInfo();
    public int hostUserType;
    public String offerId = "";
    public String payToken = "";
    public String source;
    /**
     * Starts at LOGINMODE_DEFAULT (6) until Builder.setLoginMode overrides it; the static constant
     * can be used here because it is a compile-time constant.
     */
    public int loginMode = LOGINMODE_DEFAULT;
    private static final int LOGINMODE_DEFAULT = 6;
    /**
     * Raw channel number; Builder.setLoginChannel also derives platform from it, so the two stay
     * in step only when set through the Builder.
     */
    public int loginChannel;

    public String hostAppid;

    public String hostUserId;

    public String hostUserToken;

    public String cloudUserId = "";
    public String cloudUserToken = "";
    //用户额外信息，若无则为空
    public String data = "";
    /**
     * After parseExtra this holds the others_extra value from the decoded JSON, or "none" when
     * that key is missing or empty; it stays "" when parseExtra received no data.
     */
    public String cgExtra = "";
    public String refreshToken = "";
    public ePlatform platform = ePlatform.None;

    /**
     * Filled by YybIdentityInfo.parse, while yybIdentityInfo below is filled by parseFromCgInfo
     * from the same JSON object.
     */
    public YybIdentityInfo yybInfo = YybIdentityInfo.EMPTY;
    public boolean isValid;

    public YybIdentityInfo yybIdentityInfo = YybIdentityInfo.EMPTY;
    public String proxyCode = "";

    /**
     * Returns the shared unbuilt EMPTY instance, so checkValid(getInstance()) is false.
     */
    public static CGInfo getInstance() {
        return EMPTY;
    }


    public String getCloudUserId() {
        return cloudUserId;
    }


    public String getCloudUserToken() {
        return cloudUserToken;
    }


    public String getHostAppid() {
        return hostAppid;
    }


    public String getHostUserId() {
        return hostUserId;
    }


    public int getLoginMode() {
        return loginMode;
    }


    public String getOfferId() {
        return offerId;
    }


    public String getPayToken() {
        return payToken;
    }


    public ePlatform getPlatform() {
        return platform;
    }

    public String getProxyCode() {
        return proxyCode;
    }


    public String getRefreshToken() {
        return refreshToken;
    }


    public String getSource() {
        return source;
    }

    public YybIdentityInfo getYybIdentityInfo() {
        return yybIdentityInfo;
    }


    public YybIdentityInfo getYybInfo() {
        // Falls back to YybIdentityInfo.EMPTY when yybInfo is null.
        return yybInfo != null ? yybInfo : YybIdentityInfo.EMPTY;
    }

    public boolean isValid() {
        return isValid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CGInfo{");
        sb.append("source='").append(source).append('\'');
        sb.append(", hostAppid='").append(hostAppid).append('\'');
        sb.append(", hostUserId='").append(hostUserId).append('\'');
        sb.append(", hostUserToken='").append(hostUserToken).append('\'');
        sb.append(", loginMode=").append(loginMode);
        sb.append(", offerId='").append(offerId).append('\'');
        sb.append(", payToken='").append(payToken).append('\'');
        sb.append(", hostUserType=").append(hostUserType);
        sb.append(", cloudUserId='").append(cloudUserId).append('\'');
        sb.append(", cloudUserToken='").append(cloudUserToken).append('\'');
        sb.append(", data='").append(data).append('\'');
        sb.append(", cgExtra='").append(cgExtra).append('\'');
        sb.append(", yybInfo=").append(yybInfo);
        sb.append(", yybIdentityInfo=").append(yybIdentityInfo);
        sb.append(", loginChannel=").append(loginChannel);
        sb.append(", isValid=").append(isValid);
        sb.append(", platform=").append(platform);
        sb.append(", proxyCode='").append(proxyCode).append('\'');
        sb.append(", refreshToken='").append(refreshToken).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * True only for a non-null instance whose isValid flag is set, which in this class happens in
     * Builder.build().
     */
    public static boolean checkValid(final CGInfo cgInfo) {
        return cgInfo != null && cgInfo.isValid();
    }

    /**
     * Each Builder owns one CGInfo that its setters change in place; build() returns that same
     * object, so setters called after build() still change it and a second build() returns the
     * same instance.
     */
    public static class Builder {
        public CGInfo cgInfo = new CGInfo();

        public Builder setHostUserType(int hostUserType) {
            cgInfo.hostUserType = hostUserType;
            return this;
        }

        /**
         * 设置渠道
         */
        public Builder setLoginChannel(int loginChannel) {
            cgInfo.loginChannel = loginChannel;
            // Keeps platform derived from the channel; for example, channel 1 stores loginChannel
            // 1 and platform WX.
            cgInfo.platform = platformOf(loginChannel);
            return this;
        }

        /**
         * Maps 0 to QQ and 1 to WX; any other value, such as 2 or -1, gives ePlatform.None.
         */
        private ePlatform platformOf(int loginChannel) {
            ePlatform platform = ePlatform.None;
            switch (loginChannel) {
                case 0:
                    platform = ePlatform.QQ;
                    break;
                case 1:
                    platform = ePlatform.WX;
                    break;
                default:
                    platform = ePlatform.None;
                    break;
            }
            return platform;
        }

        public Builder setCloudUserId(String cloudUserId) {
            cgInfo.cloudUserId = cloudUserId;
            return this;
        }

        public Builder setCloudUserToken(String cloudUserToken) {
            cgInfo.cloudUserToken = cloudUserToken;
            return this;
        }

        public Builder setLoginMode(int loginMode) {
            cgInfo.loginMode = loginMode;
            return this;
        }


        public Builder parseExtra(String data) {
            // A null, empty or literal "none" input sets data to "" and leaves cgExtra and both
            // identity fields at their defaults.
            if (TextUtils.isEmpty(data) || "none".equals(data)) {
                cgInfo.data = "";
                return this;
            }

            // decode data
            data = StringCodec.decode(data);
            cgInfo.data = data;

            // A decode result that is not valid JSON gives an empty object, so the steps below
            // still run; cgExtra then becomes "none".
            JSONObject jsonObject = parseJson(data);

            cgInfo.cgExtra = getOthersExtra(jsonObject);
            cgInfo.yybInfo = YybIdentityInfo.parse(jsonObject);
            cgInfo.yybIdentityInfo = YybIdentityInfo.parseFromCgInfo(jsonObject);
            return this;
        }

        /**
         * Never returns null: empty text or malformed JSON becomes an empty JSONObject, and a
         * parse error is logged first.
         */
        private JSONObject parseJson(String data) {
            if (TextUtils.isEmpty(data)) {
                return new JSONObject();
            } else {
                try {
                    return new JSONObject(data);
                } catch (Exception e) {
                    Logger.error("YSDK", e.getMessage());
                    return new JSONObject();
                }
            }
        }

        private String getOthersExtra(JSONObject jsonObject) {
            // optString returns "" for a missing key, which the next line turns into "none".
            String others = jsonObject.optString("others_extra");
            return TextUtils.isEmpty(others) ? "none" : others;
        }

        public Builder setHostUserId(String hostUserId) {
            cgInfo.hostUserId = hostUserId;
            return this;
        }

        public Builder setCgExtra(String cgExtra) {
            cgInfo.cgExtra = cgExtra;
            return this;
        }


        public Builder setHostUserToken(String hostUserToken) {
            cgInfo.hostUserToken = hostUserToken;
            return this;
        }


        public Builder setOfferId(String offerId) {
            cgInfo.offerId = offerId;
            return this;
        }

        public Builder setPayToken(String payToken) {
            cgInfo.payToken = payToken;
            return this;
        }

        public Builder setProxyCode(String proxyCode) {
            cgInfo.proxyCode = proxyCode;
            return this;
        }

        public Builder setSource(String source) {
            cgInfo.source = source;
            return this;
        }


        /**
         * The only place in the class that sets isValid to true.
         */
        public CGInfo build() {
            cgInfo.isValid = true;
            return cgInfo;
        }
    }


}
