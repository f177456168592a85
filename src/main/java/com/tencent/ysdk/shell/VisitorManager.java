package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

/**
 * The anti-addiction check. At login the backend's judge answers whether the account may play and
 * what the game must show ({@link #checkVisitorLogin}); once the game has started, the judge is
 * asked again after each answer's duration ({@link #onGameStart}). Instructions reach the game's
 * {@link AntiAddictListener} on the main thread.
 */
public class VisitorManager {

    private static final VisitorManager instance = new VisitorManager();

    public volatile AntiAddictListener gameListener;
    /** Told when the real-name registration window the game was sent to is closed. */
    public volatile AntiRegisterWindowCloseListener registerWindowCloseListener;
    public volatile boolean visitor;
    /** Counts the game starts; a timing answer from an older one is dropped. */
    public volatile int timingRound;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static VisitorManager getInstance() {
        return instance;
    }

    public void printLog(String msg) {
        Logger.d("YSDK_ANTI_ADDICTION", msg);
    }

    public boolean isVisitor() {
        return visitor;
    }

    /** Stops the timing checks of the last login. */
    public void clearState() {
        timingRound++;
    }

    public void resetVisitor() {
        visitor = false;
    }

    /**
     * Sends the login check and answers true: callback then finishes the login. False when there
     * is no account to check.
     */
    public boolean checkVisitorLogin(String openId, String token, final AntiAddictCallback callback,
                                     boolean realnameCheck) {
        if (StringUtils.isEmpty(openId) || StringUtils.isEmpty(token)) {
            return false;
        }
        final int platform = LoginManager.getInstance().pendingPlatform;
        RequestDispatcher2.getInstance().enqueue(new JudgeTimingRequest("login", platform, openId, token, realnameCheck,
                new ResponseCallback<JudgeTimingResponse>() {
                    @Override
                    public void onResponse(JudgeTimingResponse response) {
                        if (response.ret != 0) {
                            if (response.flag == 3103) {
                                callback.onRegisterRealName();
                            } else {
                                callback.onRealNameCheckFailed();
                            }
                            return;
                        }
                        AntiAddictRet ret = firstInstruction(response);
                        visitor = ret != null && AntiAddictRet.RULE_GUEST.equals(ret.ruleFamily);
                        if (ret == null) {
                            callback.onVisitorLogin();
                            return;
                        }
                        notifyGame(ret, true);
                        callback.onExecuteInstruction(ret);
                    }
                }));
        return true;
    }

    /** The game has started after a login: asks the judge now and after each answer's duration. */
    public void onGameStart() {
        final int round = ++timingRound;
        askTiming(round);
    }

    private void askTiming(final int round) {
        UserLoginRet login = LoginManager.getInstance().getCurrentLogin();
        if (login == null || round != timingRound) {
            return;
        }
        RequestDispatcher2.getInstance().enqueue(new JudgeTimingRequest("timing", login.platform, login.open_id,
                login.getAccessToken(), false, new ResponseCallback<JudgeTimingResponse>() {
                    @Override
                    public void onResponse(JudgeTimingResponse response) {
                        if (round != timingRound) {
                            return;
                        }
                        AntiAddictRet ret = response.ret == 0 ? firstInstruction(response) : null;
                        if (ret != null) {
                            notifyGame(ret, false);
                        }
                        if (response.getDuration() > 0) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    askTiming(round);
                                }
                            }, response.getDuration() * 1000L);
                        }
                    }
                }));
    }

    /** Reports that the game carried out an instruction at time (ms). */
    public void reportExecute(AntiAddictRet ret, long time) {
        UserLoginRet login = LoginManager.getInstance().getCurrentLogin();
        Map<String, String> params = new HashMap<>();
        params.put("traceId", String.valueOf(ret.getTraceId()));
        params.put("ruleName", String.valueOf(ret.getTraceRuleName()));
        params.put("type", String.valueOf(ret.type));
        ReportEventManager.reportEvent("YSDK_AntiAddiction_Execute", 0, ret.title == null ? "" : ret.title,
                login == null ? 0 : login.platform, login == null ? "" : login.open_id, params, time, true);
    }

    private AntiAddictRet firstInstruction(JudgeTimingResponse response) {
        if (response.getInstructions() == null) {
            return null;
        }
        return new AntiAddictRet((SingleInstructionModel) response.getInstructions().get(0), response.getTraceId());
    }

    private void notifyGame(final AntiAddictRet ret, final boolean atLogin) {
        final AntiAddictListener listener = gameListener;
        if (listener == null) {
            Logger.w("YSDK_ANTI_ADDICTION", "anti-addiction listener not set");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (atLogin) {
                    listener.onLoginLimitNotify(ret);
                } else {
                    listener.onTimeLimitNotify(ret);
                }
            }
        });
    }
}
