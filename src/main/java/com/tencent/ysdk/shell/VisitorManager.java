/*
 * Runs two flows over JudgeTimingRequest. The login flow is one-shot: its answer becomes a call on
 * the login's AntiAddictCallback, and its first instruction, if any, also goes to the game. The
 * timing flow is a chain of requests, each scheduling the next on the main Handler, and every link
 * carries the round it started with, so bumping timingRound ends all older chains. gameListener
 * must be set before answers arrive, or their instructions are logged and dropped.
 */
package com.tencent.ysdk.shell;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.AppContextHolder;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserFactory;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The anti-addiction check. At login the backend's judge answers whether the account may play and
 * what the game must show ({@link #checkVisitorLogin}); once the game has started, the judge is
 * asked again after each answer's duration ({@link #onGameStart}, through {@link AntiAddictionPresenter}).
 * Instructions reach the game's {@link AntiAddictListener} on the main thread; a judge that refuses
 * the running game (a login or a real name required) reaches it as a failed login.
 */
public class VisitorManager implements CheckCallback {

    /**
     * A single eager instance shared by the login and game-start flows.
     */
    private static final VisitorManager instance = new VisitorManager();

    /**
     * Volatile because the game sets it on its own thread while answers read it on network and
     * main threads.
     */
    public volatile AntiAddictListener gameListener;
    /** Told when the real-name registration window the game was sent to is closed. */
    public volatile AntiRegisterWindowCloseListener registerWindowCloseListener;
    /**
     * Set by each accepted login check: it is true only when the first instruction's rule family
     * is the guest rule, and refuse later reports it as 1 or 0.
     */
    public volatile boolean visitor;
    /** Counts the game starts; a timing answer from an older one is dropped. */
    public volatile int timingRound;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AntiAddictionPresenter presenter = new AntiAddictionPresenter();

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
        // Any older chain sees a round that no longer matches and stops at its next check. For
        // example, a round-3 chain whose delayed ask runs after the bump to 4 returns without
        // sending a request.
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
        // In this case nothing is sent and the callback is never called.
        if (StringUtils.isEmpty(openId) || StringUtils.isEmpty(token)) {
            return false;
        }
        // Read once when the request is built, so a later change of the pending platform does not
        // reach this answer.
        final int platform = LoginManager.getInstance().pendingPlatform;
        RequestDispatcher.getInstance().enqueue(new JudgeTimingRequest("login", platform, openId, token, realnameCheck,
                new ResponseCallback<JudgeTimingResponse>() {
                    @Override
                    public void onResponse(JudgeTimingResponse response) {
                        if (response.ret != 0) {
                            // A refusal skips the instruction handling and leaves visitor
                            // unchanged: flag 3103 asks for registration, and every other flag
                            // counts as a failed real-name check.
                            if (response.flag == 3103) {
                                callback.onRegisterRealName();
                            } else {
                                callback.onRealNameCheckFailed();
                            }
                            return;
                        }
                        AntiAddictRet ret = firstInstruction(response);
                        // Recomputed on every accepted answer, so a stale true from an earlier
                        // account is cleared.
                        visitor = ret != null && AntiAddictRet.RULE_GUEST.equals(ret.ruleFamily);
                        if (ret == null) {
                            // No instruction means the login goes on with nothing for the game to
                            // show.
                            callback.onVisitorLogin();
                            return;
                        }
                        // The game's notice is posted to the main thread while the callback runs
                        // at once on the answer's thread, so the callback's work may come first.
                        notifyGame(ret, true);
                        callback.onExecuteInstruction(ret);
                    }
                }));
        // A return of true only says the request was enqueued; the outcome arrives later through
        // callback.
        return true;
    }

    /** The game has started after a login: the presenter checks it, its answers coming back here. */
    public void onGameStart() {
        UserLoginRet login = LoginManager.getInstance().getCurrentLogin();
        presenter.setCallback(this);
        // A missing login is sent as an empty open id, and the presenter's answers arrive here
        // because setCallback ran first.
        presenter.checkAntiAddiction(new AntiAddictRequest(), null, null, false, login == null ? "" : login.open_id);
    }

    /** The presenter's check of the current login: asks the judge now and after each answer's duration. */
    public boolean checkAntiAddict(JSONObject jsonObject1, JSONObject jsonObject2, AntiAddictCallback callback,
                                   boolean forceRebind) {
        // The pre-increment opens a new round and makes every older chain stale, so a second game
        // start never leaves two chains polling. The JSON arguments and forceRebind are ignored,
        // and the result is always true.
        askTiming(++timingRound, callback);
        return true;
    }

    @Override
    public void onInstruction(AntiAddictRequest request, AntiAddictRet ret) {
        // Instructions that come through the presenter are reported to the game with
        // onTimeLimitNotify.
        notifyGame(ret, false);
    }

    /** The account must log in again: the game gets a failed login with flag 3100. */
    @Override
    public void onLoginRequired(AntiAddictRequest request) {
        printLog("login required " + request.loginName);
        // The platform is the pending one, not the current login's.
        notifyGameLogin(new UserLoginRet(1, 3100, "login required", LoginManager.getInstance().pendingPlatform), null);
    }

    /**
     * The game gets a failed login with the request's ret, flag and msg; for 3103 the registration
     * page shows first.
     */
    @Override
    public void onRealNameRequired(AntiAddictRequest request) {
        printLog("real name required " + request.loginName + " " + request.flag);
        // Only flag 3103 passes the login name on, which opens the registration page before the
        // game hears of the failure.
        notifyGameLogin(new UserLoginRet(request.ret, request.flag, request.msg, LoginManager.getInstance().pendingPlatform),
                request.flag == 3103 ? request.loginName : null);
    }

    private void notifyGameLogin(final UserLoginRet ret, final String registerOpenId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both steps run in one main-thread task, so the page is up before
                // notifyLoginResult reaches the game.
                if (registerOpenId != null) {
                    showRegisterPage(registerOpenId);
                }
                LoginManager.getInstance().notifyLoginResult(ret);
            }
        });
    }

    /** The backend's real-name registration page over the game; its close tells the game's listener. */
    private void showRegisterPage(String openId) {
        // Built on the activity that AppContextHolder holds now, and the web view fills the
        // dialog.
        Dialog page = new Dialog(AppContextHolder.getInstance().getActivity());
        WebBrowserView view = new WebBrowserView(page.getContext(), -1.0F, -1.0F);
        // The server base comes from the YSDK_SERVER_URL setting, else BaseRequest's default; a
        // null open id encodes as empty.
        WebBrowserFactory.create(64, view).loadUrl(ConfigManager.getString("YSDK_SERVER_URL", BaseRequest.DEFAULT_SERVER_URL)
                + "/page/realname?openid=" + UrlEncoder.encode(openId));
        view.show();
        page.setContentView(view);
        page.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Read when the page closes, so a listener set while the page is open is still
                // told.
                AntiRegisterWindowCloseListener listener = registerWindowCloseListener;
                if (listener != null) {
                    listener.onWindowClose();
                }
            }
        });
        page.show();
    }

    private void askTiming(final int round, final AntiAddictCallback callback) {
        UserLoginRet login = LoginManager.getInstance().getCurrentLogin();
        // Stops before any request is sent when no one is logged in or a newer round exists.
        if (login == null || round != timingRound) {
            return;
        }
        // Each link uses the current login's platform, open id and access token, without the
        // real-name check.
        RequestDispatcher.getInstance().enqueue(new JudgeTimingRequest("timing", login.platform, login.open_id,
                login.getAccessToken(), false, new ResponseCallback<JudgeTimingResponse>() {
                    @Override
                    public void onResponse(JudgeTimingResponse response) {
                        // Checked again on arrival, because clearState or a new game start may
                        // have bumped the round while the request was out.
                        if (round != timingRound) {
                            return;
                        }
                        if (response.ret != 0) {
                            // A refusal ends the chain, and nothing is rescheduled.
                            refuse(response.flag, callback);
                            return;
                        }
                        AntiAddictRet ret = firstInstruction(response);
                        if (ret != null) {
                            // Timing instructions go to the callback only; the game's listener is
                            // not told here.
                            callback.onExecuteInstruction(ret);
                        }
                        // The duration is in seconds, so 300 schedules the next ask 300000 ms
                        // later; a duration of 0 or less ends the chain.
                        if (response.getDuration() > 0) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    askTiming(round, callback);
                                }
                            }, response.getDuration() * 1000L);
                        }
                    }
                }));
    }

    /** A judge answer that refuses the account: 3100 asks for a login, 3101 and 3103 for a real name. */
    private void refuse(int flag, AntiAddictCallback callback) {
        if (flag == 3100) {
            // visitor is passed as 1 or 0, and flags other than these three are ignored.
            callback.onRequestLogin(visitor ? 1 : 0);
        } else if (flag == 3101) {
            callback.onRealNameCheckFailed();
        } else if (flag == 3103) {
            callback.onRegisterRealName();
        }
    }

    /** Reports that the game carried out an instruction at time (ms). */
    public void reportExecute(AntiAddictRet ret, long time) {
        UserLoginRet login = LoginManager.getInstance().getCurrentLogin();
        // The trace id, rule name and type go as strings; without a login, platform 0 and an empty
        // open id are sent.
        Map<String, String> params = new HashMap<>();
        params.put("traceId", String.valueOf(ret.getTraceId()));
        params.put("ruleName", String.valueOf(ret.getTraceRuleName()));
        params.put("type", String.valueOf(ret.type));
        ReportEventManager.reportEvent("YSDK_AntiAddiction_Execute", 0, ret.title == null ? "" : ret.title,
                login == null ? 0 : login.platform, login == null ? "" : login.open_id, params, time, true);
    }

    private AntiAddictRet firstInstruction(JudgeTimingResponse response) {
        // A missing instruction list means nothing to show; otherwise only the first instruction
        // is used, tagged with the response's trace id.
        if (response.getInstructions() == null) {
            return null;
        }
        return new AntiAddictRet((SingleInstructionModel) response.getInstructions().get(0), response.getTraceId());
    }

    private void notifyGame(final AntiAddictRet ret, final boolean atLogin) {
        // Read once, so the null check and the posted call use the same listener.
        final AntiAddictListener listener = gameListener;
        if (listener == null) {
            Logger.w("YSDK_ANTI_ADDICTION", "anti-addiction listener not set");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // atLogin picks between the login-limit notice and the time-limit notice.
                if (atLogin) {
                    listener.onLoginLimitNotify(ret);
                } else {
                    listener.onTimeLimitNotify(ret);
                }
            }
        });
    }
}
