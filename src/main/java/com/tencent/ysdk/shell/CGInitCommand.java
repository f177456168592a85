/*
 * Handles cloud-environment init. The constructor decodes the parameter string into JSON once, and
 * execute parses it into CGInitInfo. Only inside a cloud environment does it report an init event
 * and then either report why okhttp will not be loaded or load it on a pool thread and report the
 * loader's state code. Both report methods build their params from the same login record, offer id
 * and channel, so the init and result events can be matched per user.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes its parameters (the init info's JSON) once and, in a cloud environment, may load okhttp
 * in the background, reporting the outcome.
 */
public class CGInitCommand extends BaseCommand {
    public String initInfoJson;

    public CGInitCommand(String params) {
        super(params);
        // Decoded once at construction; execute may run later and only parses this stored string.
        initInfoJson = StringCodec.decode(params);
    }

    @Override
    public void execute() {
        Logger.info("YSDK_CG_LOGIN", "CGInitCommand execute");
        // parse may yield null, and dynamicLoadOkhttpIfNeed handles that case itself.
        CGInitInfo initInfo = CGInitInfo.parse(initInfoJson);
        dynamicLoadOkhttpIfNeed(initInfo);
    }

    private void dynamicLoadOkhttpIfNeed(final CGInitInfo cgInitInfo) {
        if (!CloudEnvManager.getInstance().isCloudEnv()) {
            Logger.info("YSDK_CG_LOGIN", "dynamicLoadOkhttpIfNeed is not cloudEnv");
            return;
        }

        // Sent before the null and flag checks, so every cloud init produces an init event even
        // when loading is skipped.
        reportCgInitEvent(cgInitInfo);

        if (cgInitInfo == null) {
            Logger.info("YSDK_CG_LOGIN", "dynamicLoadOkhttpIfNeed cgInitInfo is null");
            // Reports a fixed state code in place of a loader result; 103114 below marks the other
            // skip case. Both pass null info, so no cloudLoginMode is added.
            reportOkhttpLoadResult(null, 103113);
            return;
        }

        if (!cgInitInfo.isDynamicLoadOkhttp()) {
            Logger.info("YSDK_CG_LOGIN", "dynamicLoadOkhttpIfNeed isDynamicLoadOkhttp false");
            reportOkhttpLoadResult(null, 103114);
            return;
        }

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Logger.info("YSDK_CG_LOGIN", "dynamicLoadOkhttpIfNeed start");
                // Checked again on the worker, since the environment may change between scheduling
                // and running; if so, no result is reported.
                if (!CloudEnvManager.getInstance().isCloudEnv()) {
                    Logger.info("YSDK_CG_LOGIN", "dynamicLoadOkhttpIfNeed not cloudEnv");
                    return;
                }
                // Runs on the pool thread, so loading does not happen on the thread that called
                // execute.
                int stateCode = CloudOkhttpLoader.loadOkhttp();
                Logger.info("YSDK_CG_LOGIN", "dynamicLoadOkhttpIfNeed load result stateCode= " + stateCode);
                reportOkhttpLoadResult(cgInitInfo, stateCode);
            }
        });
    }

    private void reportCgInitEvent(CGInitInfo cgInitInfo) {
        Map<String, String> params = new HashMap<>();
        UserLoginRet ret = new UserLoginRet();
        // Fills ret from the stored login, so platform and open_id in the event identify the
        // current user.
        LoginManager.getInstance().getLoginRecord(ret);

        params.put("offerid", AppContextHolder.getInstance().getOfferId());
        params.put("channel", AppContextHolder.getInstance().getChannel());

        String eventName;
        if (CloudEnvManager.getInstance().isCloudEnv()) {
            if (cgInitInfo != null) {
                params.put("cloudLoginMode", String.valueOf(cgInitInfo.getLoginMode()));
            }
            params.put("isCloudEnv", "1");
            // Init events report whether okhttp and okio are present, while result events report
            // whether they were loaded.
            params.put("cloudOkhttpExists", toFlag(CloudOkhttpLoader.okhttpPresent));
            params.put("cloudOkioExists", toFlag(CloudOkhttpLoader.okioPresent));
            eventName = "YSDK_Cloud_Init_Event";
        } else {
            eventName = "YSDK_User_Login_Request";
        }

        ReportEventManager.reportEvent(eventName, 0, "cg init report", ret.platform, ret.open_id, params,
                System.currentTimeMillis(), true, LoginCategory.Default, "");
    }

    private void reportOkhttpLoadResult(CGInitInfo cgInitInfo, int stateCode) {
        Map<String, String> params = new HashMap<>();
        UserLoginRet ret = new UserLoginRet();
        LoginManager.getInstance().getLoginRecord(ret);

        params.put("offerid", AppContextHolder.getInstance().getOfferId());
        params.put("channel", AppContextHolder.getInstance().getChannel());

        String eventName = "YSDK_Cloud_Dynamic_Load_Okhttp_Result";
        if (CloudEnvManager.getInstance().isCloudEnv()) {
            if (cgInitInfo != null) {
                params.put("cloudLoginMode", String.valueOf(cgInitInfo.getLoginMode()));
            }
            params.put("isCloudEnv", "1");
            params.put("cloudOkhttpExists", toFlag(CloudOkhttpLoader.okhttpLoaded));
            params.put("cloudOkioExists", toFlag(CloudOkhttpLoader.okioLoaded));
        }

        // stateCode becomes the event's result code: either the loader's value or one of the two
        // skip codes.
        ReportEventManager.reportEvent(eventName, stateCode, "dynamic load okhttp result", ret.platform, ret.open_id, params,
                System.currentTimeMillis(), true, LoginCategory.Default, "");
    }

    private String toFlag(boolean value) {
        return value ? "1" : "0";
    }
}
