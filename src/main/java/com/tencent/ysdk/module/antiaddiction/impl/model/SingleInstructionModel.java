/*
 * Reads one anti-addiction instruction from a JSON object into public fields. A key that is absent
 * leaves its field at the default: -1 for the type, 0 for modal, and null for every string. Keys
 * are read in a fixed order inside one try block. If a value cannot be converted, a JSONException
 * ends parsing at that key. Fields read before it keep their parsed values and later fields keep
 * their defaults. The getters and toString only read these fields.
 */
package com.tencent.ysdk.module.antiaddiction.impl.model;

import com.tencent.ysdk.libware.file.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleInstructionModel {
    /*
     * 单条指令的json字段: type, title, msg, url, modal, ruleName, ruleFamily
     */
    public static final String PARAM_MSG = "msg";
    public static final String PARAM_MODAL = "modal";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_URL = "url";
    //规则名字
    public static final String PARAM_RULE_NAME = "ruleName";
    //家长规则的标签
    public static final String PARAM_RULE_FAMILY = "ruleFamily";

    /**
     * -1 marks that no type was given. It matches none of the TYPE_ codes in AntiAddictRet.
     */
    public int mType = -1;
    public String mTitle;
    public String mMsg;
    public String mUrl;
    /**
     * 0 is used when the instruction does not say whether it is modal.
     */
    public int mModal = 0;
    public String mRuleName;
    public String mRuleFamily;

    public SingleInstructionModel(JSONObject object) {
        // A null object leaves every field at its default and is not logged.
        if (object != null) {
            try {
                if(object.has(PARAM_TYPE)) {
                    // getInt accepts a number or a numeric string, so 2 and "2" both give 2. A
                    // value like "abc" throws and stops parsing.
                    mType = object.getInt(PARAM_TYPE);
                }
                if(object.has(PARAM_TITLE)) {
                    // getString turns non-string values into text, so a numeric title of 5 becomes
                    // "5".
                    mTitle = object.getString(PARAM_TITLE);
                }
                if(object.has(PARAM_MSG)) {
                    mMsg = object.getString(PARAM_MSG);
                }
                if(object.has(PARAM_URL)) {
                    mUrl = object.getString(PARAM_URL);
                }
                if(object.has(PARAM_MODAL)) {
                    mModal = object.getInt(PARAM_MODAL);
                }
                if(object.has(PARAM_RULE_NAME)) {
                    mRuleName = object.getString(PARAM_RULE_NAME);
                }
                if(object.has(PARAM_RULE_FAMILY)) {
                    mRuleFamily = object.getString(PARAM_RULE_FAMILY);
                }
            } catch (JSONException e) {
                // Example: for {"type":"abc","title":"t"}, type is read first and throws, so mType
                // stays -1 and mTitle stays null even though a title was present.
                Logger.e("SingleInstructionModel parse json error");
            }
        }
    }

    public String getTitle() {
        return mTitle;
    }


    public int getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getModal() {
        return mModal;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getRuleName() {
        return mRuleName;
    }

    public String getRuleFamily() {
        return mRuleFamily;
    }

    @Override
    public String toString() {
        // Single-line dump of every parsed field for logging. Null strings print as "null".
        return "type=" + mType + " title=" + mTitle + " msg=" + mMsg
                + " url=" + mUrl + " modal=" + mModal + " ruleName=" + mRuleName + " ruleFamily=" + mRuleFamily;
    }
}
