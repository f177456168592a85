/*
 * Holds the result of a login: platform code, user identity and type, registration channel,
 * timestamps, pf values and a list of typed tokens. The copy constructor and copy() copy each
 * token with the UserToken copy constructor, so two results never share UserToken objects. The
 * token getters map the platform code to a numeric token type and look it up with getTokenByType,
 * which falls back to a new UserToken when nothing matches. toString labels each token type for
 * logging.
 */
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;

import java.util.Vector;

public class UserLoginRet extends BaseRet {
    static final public int USER_TYPE_OLD = 0;
    static final public int USER_TYPE_NEW = 1;

    static final public int LOGIN_TYPE_AUTH = 0; // 需要授权
    static final public int LOGIN_TYPE_AUTO = 1; // 自动登录
    static final public int LOGIN_TYPE_TIMER = 2; // 定时调用
    static final public int LOGIN_TYPE_LOGOUT = 3; // 注销

    public int platform = ePlatform.None.val();
    public String open_id = "";
    public String nick_name = "";

    /**
     * Tokens are matched on their numeric type: 1 and 2 are QQ access and pay, 3 and 4 WeChat
     * access and refresh, 5 guest, 6 free login, 7 and 8 phone access and refresh, matching the
     * labels in toString.
     */
    public Vector<UserToken> token = new Vector<>();

    @YSDKSupportVersion("1.2.0")
    public int user_type = USER_TYPE_OLD;
    static final public String DEFAULT_CHANNEL = "00000000";
    /**
     * New results start on DEFAULT_CHANNEL until a registration channel is set.
     */
    public String reg_channel = DEFAULT_CHANNEL;
    public long create_timestamp = 0;
    public long update_timestamp = 0;

    @YSDKSupportVersion("1.2.4")
    public int login_type = LOGIN_TYPE_AUTH;
    public boolean hasAddictInstructions = false;

    public String pf = "";
    public String pf_key = "";


    public UserLoginRet() {
    }

    /**
     * ret, flag and msg go to BaseRet. The last argument is the platform code, not the pf field.
     */
    public UserLoginRet(int ret, int flag, String msg, int platform) {
        super(ret, flag, msg);
        this.platform = platform;
    }

    /**
     * With a null source, the fields declared in this class keep their defaults and the token list
     * stays empty.
     */
    public UserLoginRet(final UserLoginRet other) {
        super(other);
        if (other != null) {
            hasAddictInstructions = other.hasAddictInstructions;
            this.platform = other.platform;
            this.open_id = other.open_id;
            this.user_type = other.user_type;
            this.reg_channel = other.reg_channel;
            this.pf = other.pf;
            this.pf_key = other.pf_key;
            this.create_timestamp = other.create_timestamp;
            this.update_timestamp = other.update_timestamp;
            this.nick_name = other.nick_name;
            this.login_type = other.getLoginType();
            for (UserToken otherToken : other.token) {
                token.add(new UserToken(otherToken));
            }
        }
    }

    /**
     * Like the copy constructor; the current tokens are replaced by copies of the source's.
     */
    public void copy(final UserLoginRet other) {
        super.copy(other);
        if (other != null) {
            hasAddictInstructions = other.hasAddictInstructions;
            this.platform = other.platform;
            this.open_id = other.open_id;
            this.user_type = other.user_type;
            this.reg_channel = other.reg_channel;
            this.pf = other.pf;
            this.pf_key = other.pf_key;
            this.create_timestamp = other.create_timestamp;
            this.update_timestamp = other.update_timestamp;
            this.login_type = other.login_type;
            this.nick_name = other.nick_name;
            // Clearing first keeps tokens from an earlier login out of the result; without it the
            // lists would merge and getTokenByType, which takes the first match, could return a
            // stale token of the same type.
            token.clear();
            for (UserToken otherToken : other.token) {
                token.add(new UserToken(otherToken));
            }
        }
    }

    public String getRegChannel() {
        return reg_channel;
    }

    public void setRegChannel(String channelId) {
        this.reg_channel = channelId;
    }

    public int getUserType() {
        return user_type;
    }

    public void setUserType(int user_type) {
        this.user_type = user_type;
    }

    public int getLoginType() {
        return login_type;
    }

    public void setLoginType(int loginType) {
        this.login_type = loginType;
    }


    /**
     * For example a WeChat result returns the value of the first type-3 token; a platform with no
     * case here, or a missing token, yields the value of a new empty UserToken.
     */
    public String getAccessToken() {
        UserToken accessToken = new UserToken();
        switch (platform) {
            case ePlatform.PLATFORM_ID_QQ:
                accessToken = getTokenByType(1); // QQ access
                break;
            case ePlatform.PLATFORM_ID_WX:
                accessToken = getTokenByType(3); // WX access
                break;
            case ePlatform.PLATFORM_ID_GUEST: // BSC Guest
                accessToken = getTokenByType(5);
                break;
            case ePlatform.PLATFORM_ID_FREE_LOGIN: // 手Q免拉取或对接QQ数平QQ登陆
                accessToken = getTokenByType(6);
                break;
            case ePlatform.PLATFORM_ID_PHONE:
                accessToken = getTokenByType(7); // phone login access
                break;
        }
        return accessToken.value;
    }

    public String getPayToken() {
        UserToken payToken = new UserToken();
        switch (platform) {
            case ePlatform.PLATFORM_ID_QQ:
                payToken = getTokenByType(2); // QQ pay
                break;
            case ePlatform.PLATFORM_ID_WX:
                // WeChat has no separate pay token here, so its access token (type 3) is returned
                // as the pay token too.
                payToken = getTokenByType(3); // WX access
                break;
            case ePlatform.PLATFORM_ID_GUEST: // BSC Guest
                payToken = getTokenByType(5);
                break;
            case ePlatform.PLATFORM_ID_FREE_LOGIN: // 手Q免拉取对接QQ数平PayToken，与QQ平台是一样
                // Free login reuses the QQ pay token type 2 rather than a type of its own.
                payToken = getTokenByType(2);
                break;
            case ePlatform.PLATFORM_ID_PHONE:
                payToken = getTokenByType(7); // phone login access
                break;
        }
        return payToken.value;
    }

    /**
     * Only WeChat and phone logins have refresh tokens; any other platform gets the value of an
     * empty UserToken.
     */
    public String getRefreshToken() {
        UserToken renewToken = new UserToken();
        switch (platform) {
            case ePlatform.PLATFORM_ID_WX:
                renewToken = getTokenByType(4); // WX refresh
                break;
            case ePlatform.PLATFORM_ID_PHONE:
                renewToken = getTokenByType(8); // phone login refresh
                break;
        }
        return renewToken.value;
    }

    /**
     * Linear scan that returns the first token whose type matches, so with duplicate types the
     * earliest added wins; no match returns a new UserToken instead of null, so callers can read
     * value directly.
     */
    public UserToken getTokenByType(int type) {

        for (int i = 0; i < token.size(); ++i) {
            if (token.get(i).type == type) {
                return token.get(i);
            }
        }
        return new UserToken();
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("platform : " + platform + "\n");
        str.append("open_id : " + open_id + "\n");
        str.append("user_type :" + user_type + "\n");
        str.append("login_type :" + getLoginType() + "\n");
        str.append("pf :" + pf + "\n");
        str.append("pf_key :" + pf_key + "\n");
        for (int i = 0; i < token.size(); ++i) {
            // The local name shadows the token field, hence this.token for the list.
            UserToken token = this.token.get(i);
            // Types outside 1–8 print with this fallback label.
            String type = "Token_Unkown";
            switch (token.type) {
                case 1:
                    type = "Token_QQ_Access";
                    break;
                case 2:
                    type = "Token_QQ_Pay";
                    break;
                case 3:
                    type = "Token_WX_Access";
                    break;
                case 4:
                    type = "Token_WX_Refresh";
                    break;
                case 5:
                    type = "Token_GUEST_PAY";
                    break;
                case 6:
                    type = "Token_Free_Login_Access";
                    break;
                case 7:
                    type = "Token_Phone_Login_Access";
                    break;
                case 8:
                    type = "Token_Phone_Login_Refresh";
                    break;
            }
            str.append(type + " : " + token.value + " expiration : "
                    + token.expiration + "\n");
        }
        return "UserLoginRet : \n" + super.toString() + str.toString();
    }
}
