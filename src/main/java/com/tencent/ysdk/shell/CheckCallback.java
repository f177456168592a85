/*
 * Each outcome method receives the request it answers, so one callback can serve several checks.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * The outcome of an {@link AntiAddictionView} check, with the request it was made for.
 */
public interface CheckCallback {

    /**
     * A login has to be made again before the check can pass.
     */
    void onLoginRequired(AntiAddictRequest request);

    void onInstruction(AntiAddictRequest request, AntiAddictRet ret);

    /** ret 1, flag 3101 (no real name) or 3103 (must register one). */
    void onRealNameRequired(AntiAddictRequest request);
}
