/*
 * Turns one parsed instruction into the result object handed to callers. The constructor copies
 * the instruction's type, title, message, URL, modal flag and family label into public fields. It
 * also stores a caller-supplied trace id and keeps the instruction's rule name as traceRuleName.
 * It sets ret to 0. The type codes and rule-name string constants are declared here as well.
 */
package com.tencent.ysdk.module.antiaddiction.model;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

public class AntiAddictRet extends BaseRet {
    //指令类型: 0:未定义，1:展示提示，2:登出，3:打开一个url
    public int type = TYPE_UNDEFINED;
    //标题，可为空
    public String title;
    //提示内容
    public String content;
    //指令携带的url
    public String url;
    //是否为模态窗口，1模态，0非模态
    public int modal = 0;
    //家长规则的标签
    public String ruleFamily;
    //规则名字
    public static final String RULE_HOLIDAY_NO_PLAY = "xg_holiday_noplay";
    public static final String RULE_WORK_NO_PLAY = "xg_work_noplay";
    public static final String RULE_NIGHT_NO_PLAY = "xg_alltime_noplaytime";
    public static final String RULE_HOLIDAY_TIP = "xg_holiday_tip";
    public static final String RULE_WORK_TIP = "xg_work_tip";
    public static final String RULE_REGISTER_REAL_NAME = "xg_smrz";

    public static final String RULE_GUEST = "xg_guset"; //游客规则
    /**
     * The initial value of type, kept only when no instruction has been copied in.
     */
    public static final int TYPE_UNDEFINED = 0;
    public static final int TYPE_TIPS = 1;
    public static final int TYPE_LOGOUT = 2;
    public static final int TYPE_OPEN_URL = 3;

    public String traceId;
    public String traceRuleName;
    /**
     * model must not be null, because its getters are called without a check. msg becomes content
     * and ruleName becomes traceRuleName.
     */
    public AntiAddictRet(SingleInstructionModel model, String traceId) {
        // This can be -1 when the JSON had no type, which is outside the 0 to 3 codes above.
        this.type = model.getType();
        this.title = model.getTitle();
        this.content = model.getMsg();
        this.url = model.getUrl();
        this.modal = model.getModal();
        this.ruleFamily = model.getRuleFamily();
        this.traceId = traceId;
        this.traceRuleName = model.getRuleName();
        // ret comes from BaseRet and is set to 0 for every instruction-based result.
        ret = 0;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getTraceRuleName() {
        return traceRuleName;
    }
}
