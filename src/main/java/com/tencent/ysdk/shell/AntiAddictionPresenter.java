/*
 * Runs an anti-addiction check for one request and turns the checker's callbacks into results on
 * that request. checkAntiAddiction stores the request and login name, then hands both JSON objects
 * to VisitorManager along with a fresh CheckListener. The listener reads the presenter's request
 * and callback fields only when it fires, so setCallback should be called first, and a later check
 * replaces the request that earlier listeners report against. Real-name outcomes write ret, flag
 * and msg onto the request before forwarding it.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

import org.json.JSONObject;

public class AntiAddictionPresenter implements AntiAddictionView {
    public CheckCallback callback;
    public AntiAddictRequest request;

    @Override
    public void setCallback(CheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean checkAntiAddiction(AntiAddictRequest request, JSONObject jsonObject1,
        JSONObject jsonObject2, boolean forceRebind, String loginName) {
        // Stored in a field before the check starts because the listener may fire during or after
        // the call and reads this field when it does.
        this.request = request;
        request.setLoginName(loginName);
        // Returns the visitor manager's result directly; each call gets a new listener, but all
        // listeners share this presenter's request and callback.
        return VisitorManager.getInstance().checkAntiAddict(jsonObject1, jsonObject2, new CheckListener(), forceRebind);
    }

    public class CheckListener implements AntiAddictCallback {
        @Override
        public void onVisitorLogin() {
            Logger.info("YSDK.CheckAntiAddictionPresenter", "onVisitorLogin");
        }

        @Override
        public void onRequestLogin(int visitorSwitch) {
            Logger.info("YSDK.CheckAntiAddictionPresenter", "onRequestLogin visitorSwitch= " + visitorSwitch);
            // With no callback set, the event is only logged.
            if (AntiAddictionPresenter.this.callback != null) {
                AntiAddictionPresenter.this.callback.onLoginRequired(AntiAddictionPresenter.this.request);
            }
        }

        @Override
        public void onExecuteInstruction(AntiAddictRet ret) {
            Logger.info("YSDK.CheckAntiAddictionPresenter", "onExecuteInstruction");
            if (AntiAddictionPresenter.this.callback != null) {
                AntiAddictionPresenter.this.callback.onInstruction(AntiAddictionPresenter.this.request, ret);
            }
        }

        @Override
        public void onRealNameCheckFailed() {
            Logger.info("YSDK.CheckAntiAddictionPresenter", "onRealNameCheckFailed");
            // Both real-name paths set ret to 1 and reach the same onRealNameRequired, so only
            // flag and msg (3101 here, 3103 below) let the receiver tell them apart. The request
            // is changed even when no callback is registered.
            AntiAddictionPresenter.this.request.ret = 1;
            AntiAddictionPresenter.this.request.flag = 3101;
            AntiAddictionPresenter.this.request.msg = "user not register realname";
            if (AntiAddictionPresenter.this.callback != null) {
                AntiAddictionPresenter.this.callback.onRealNameRequired(AntiAddictionPresenter.this.request);
            }
        }

        @Override
        public void onRegisterRealName() {
            Logger.info("YSDK.CheckAntiAddictionPresenter", "onRegisterRealName");
            AntiAddictionPresenter.this.request.ret = 1;
            AntiAddictionPresenter.this.request.flag = 3103;
            AntiAddictionPresenter.this.request.msg = "user need register realname";
            if (AntiAddictionPresenter.this.callback != null) {
                AntiAddictionPresenter.this.callback.onRealNameRequired(AntiAddictionPresenter.this.request);
            }
        }
    }
}
