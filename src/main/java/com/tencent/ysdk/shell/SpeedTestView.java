/*
 * Provides a panel that runs a network speed test through NetworkSpeedTester and shows its
 * progress, its results (loss rate, average round trip, high-latency rate, network type and signal
 * level) or an error, next to a game acceleration entry. A preference stored in the private
 * "YSDK_MENU" SharedPreferences decides whether the test starts on first show or waits for the
 * start button. UI updates from the tester callbacks are posted to the main looper through a
 * lazily created handler. isTesting is shared state that keeps auto-start paths from launching a
 * second test. Clicks and exposures are reported through reportExposure, which adds menu metadata
 * when menuInfo is present.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.ActivityLifecycleAdapter;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SpeedTestView extends FrameLayout implements AccelerateViewHolder {
    /**
     * May be null. In that case reportExposure sends its events without any extras.
     */
    public AccelerateConfig menuInfo;
    /**
     * Set to true synchronously in startSpeedTest and cleared on the main thread when a result or
     * error arrives. onShown and applyAutoStart check it. The retest and start buttons do not.
     */
    public boolean isTesting = false;
    public boolean accRunning = false;
    public LinearLayout netDetailLayout;
    public CheckBox autoStartCheckBox;
    public TextView speedTestTv;
    public TextView startTestTv;
    public TextView netTypeTv;
    public TextView netDelayTv;
    public ImageView networkStrengthIv;
    public TextView networkStrengthTv;
    public TextView netLossRateTv;
    public TextView wifiDelayTv;
    public TextView highLatencyTv;
    public ImageView retestIv;
    public ImageView gameAccStartedIv;
    public TextView startGameAccTv;
    public TextView tipsTv;
    public SpeedTestListener speedTestListener;
    public MenuListener menuListener;
    /**
     * Created on first use by postToMain and bound to the main looper.
     */
    public Handler mainHandler;
    /**
     * The background of the speed_test_iv view, cast directly. The layout must give that view an
     * animation-list background, or initView fails with a ClassCastException.
     */
    public AnimationDrawable speedTestAnimation;
    public ActivityLifecycleAdapter lifecycleCallbacks;

    public SpeedTestView(Context context, AccelerateConfig menuInfo) {
        super(context);
        this.menuInfo = menuInfo;
        // The layout is inflated straight into this FrameLayout as its children. initView then
        // finds every view by an id resolved by name through ResourceUtils.
        LayoutInflater.from(AppContextHolder.getInstance().getContext()).inflate(ResourceUtils.getLayoutId("com_tencent_ysdk_speed_test_layout"), this);
        initView();
        // accRunning mirrors whether speed acceleration is running. It is recomputed on every activity
        // resume while the panel is on the screen, so the started icon follows changes made
        // outside this panel.
        accRunning = isSpeedAccRunning();
        // Registered only while the panel is attached to a window, so each resume refreshes the
        // started icon only while the panel can be seen.
        lifecycleCallbacks = new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                accRunning = isSpeedAccRunning();
                setGameAccStarted(accRunning);
            }
        };
        // Applies the state read at construction before any resume has happened.
        setGameAccStarted(accRunning);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This is paired with the unregister call in onDetachedFromWindow, so the application
        // never keeps this callback after the view leaves the window.
        AppContextHolder.getInstance().getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    protected void onDetachedFromWindow() {
        AppContextHolder.getInstance().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        super.onDetachedFromWindow();
    }

    @Override
    public View getView() {
        return this;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Always posts, even when called on the main thread, so the runnable runs after work already
     * queued. Because the runnable in startSpeedTest is queued before the tester starts, the
     * loading animation is set up before any result or error runnable runs.
     */
    public void postToMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        mainHandler.post(runnable);
    }

    @Override
    public void onShown(boolean isFirstShow) {
        // Only the first show reports exposure and may auto-start. Exposure is reported even when
        // a test is already running. Later shows do nothing.
        if (isFirstShow) {
            reportInitialExposure();
            if (isTesting) return;
            // 检查是否需要自动开始测试
            if (autoStartCheckBox.isChecked()) {
                startSpeedTest();
            }
        }
    }

    /**
     * Exactly one state is visible: either the started icon, or the start button together with its
     * tips.
     */
    public void setGameAccStarted(boolean started) {
        if (started) {
            gameAccStartedIv.setVisibility(VISIBLE);
            startGameAccTv.setVisibility(GONE);
            tipsTv.setVisibility(GONE);
        } else {
            gameAccStartedIv.setVisibility(GONE);
            startGameAccTv.setVisibility(VISIBLE);
            tipsTv.setVisibility(VISIBLE);
        }
    }

    public void initView() {
        RelativeLayout rootView = findViewById(ResourceUtils.getId("root_view"));
        netDetailLayout = findViewById(ResourceUtils.getId("net_detail_ll"));
        autoStartCheckBox = findViewById(ResourceUtils.getId("auto_start_speed_test_cb"));
        // Read before the checkbox listener is attached. That way the setChecked call below
        // neither saves the value nor reports a click.
        boolean autoStartSpeed = isAutoStartEnabled();
        Logger.info("YSDK", "initView autoStartSpeed= " + autoStartSpeed);
        autoStartCheckBox.setChecked(autoStartSpeed);
        TextView autoStartSpeedTestTv = findViewById(ResourceUtils.getId("auto_start_speed_test_tv"));
        startTestTv = findViewById(ResourceUtils.getId("start_speed_test_tv"));
        // The start button is forced visible only when auto-start is off. Otherwise it keeps
        // whatever visibility the layout gives it.
        if (!autoStartSpeed) {
            this.startTestTv.setVisibility(VISIBLE);
        }

        netTypeTv = findViewById(ResourceUtils.getId("net_type_tv"));
        netDelayTv = findViewById(ResourceUtils.getId("net_delay_tv"));
        networkStrengthIv = findViewById(ResourceUtils.getId("network_strength_iv"));
        networkStrengthTv = findViewById(ResourceUtils.getId("network_strength_tv"));
        netLossRateTv = findViewById(ResourceUtils.getId("net_loss_rate_tv"));
        wifiDelayTv = findViewById(ResourceUtils.getId("wifi_delay_tv"));
        highLatencyTv = findViewById(ResourceUtils.getId("high_latency_probability_tv"));
        retestIv = findViewById(ResourceUtils.getId("retest_speed_tv"));

        gameAccStartedIv = findViewById(ResourceUtils.getId("game_acc_started_tv"));
        startGameAccTv = findViewById(ResourceUtils.getId("start_game_acc_tv"));
        tipsTv = findViewById(ResourceUtils.getId("tips_tv"));
        speedTestTv = findViewById(ResourceUtils.getId("speed_test_iv"));
        speedTestAnimation = (AnimationDrawable) speedTestTv.getBackground();
        TextView netLossRateDesTv = findViewById(ResourceUtils.getId("net_loss_rate_des_tv"));
        TextView highLatencyDesTv = findViewById(ResourceUtils.getId("high_latency_des_tv"));

        // Without a menu listener the status falls back to YybStatus.EMPTY, so the click is still
        // reported with a status attached.
        this.startGameAccTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                YybStatus yybStatus = null;

                if (menuListener != null) {
                    yybStatus = menuListener.onAccelerateClick();
                } else {
                    yybStatus = YybStatus.EMPTY;
                }

                Map<String, String> extras = new HashMap<>();
                YybStatus.putStatusInto(extras, yybStatus);
                extras.put("uni_button_title", "游戏加速");

                reportExposure("YSDK_Icon_Button_GameSpeed_Click", extras);
            }
        });

        gameAccStartedIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuListener != null) {
                    menuListener.onAccelerateListClick();
                }
            }
        });

        // The retest runs even while a test is in progress. startSpeedTest stops the running test
        // before starting again.
        retestIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeedTest();
                if (menuListener != null) {
                    menuListener.onRetestClick();
                }
                Map<String, String> extras = new HashMap<>();
                extras.put("uni_button_title", "重测一次");

                reportExposure("YSDK_Icon_Button_Retest_Click", extras);
            }
        });

        startTestTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startTestTv.setVisibility(GONE);
                startSpeedTest();
            }
        });

        // Attached after the initial setChecked, so only later user changes save the preference,
        // may start a test, and are reported.
        autoStartCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Logger.info("YSDK", "autoStartSpeed " + isChecked);
                applyAutoStart(isChecked);

                Map<String, String> extras = new HashMap<>();
                extras.put("uni_button_title", "自动测速开关");
                extras.put("switch_status", isChecked ? "开启" : "关闭");

                reportExposure("YSDK_Icon_Button_AutoTestSwitch_Click", extras);
            }
        });

        Logger.info("YSDK", "initView AccelerateMenuView report");
        // Results stay hidden until a test finishes with a result or an error.
        hideResultViews();
    }

    /**
     * Any Throwable from the check counts as not running, so the start button and tips are shown
     * instead of the started icon.
     */
    private boolean isSpeedAccRunning() {
        try {
            return NetworkSpeedTester.isSpeedAccRunning(getContext().getApplicationContext());
        } catch (Throwable ignored) {
        }

        return false;
    }

    private void hideResultViews() {
        this.netTypeTv.setVisibility(GONE);
        this.networkStrengthIv.setVisibility(GONE);
        this.networkStrengthTv.setVisibility(GONE);
        this.netDetailLayout.setVisibility(GONE);
        this.retestIv.setVisibility(GONE);
    }

    /**
     * The choice is saved before the isTesting check, so it is stored even during a test. While
     * idle, turning it on hides the start button and tests at once. Turning it off only shows the
     * start button again.
     */
    private void applyAutoStart(boolean check) {
        saveAutoStart(check);
        if (isTesting) return;
        if (check) {
            this.startTestTv.setVisibility(GONE);
            //自动测一次速
            startSpeedTest();
        } else {
            this.startTestTv.setVisibility(VISIBLE);
        }
    }

    /**
     * The flag is set at once. The view switch to the animated progress display is queued on the
     * main thread. The tester then starts, and its callbacks feed showProgress and showResult or
     * showNetworkError.
     */
    public void startSpeedTest() {
        isTesting = true;
        postToMain(new Runnable() {
            @Override
            public void run() {
                hideResultViews();
                speedTestTv.setVisibility(VISIBLE);
                speedTestAnimation.start();
            }
        });

        // A run already in progress is stopped before the new run is started.
        if (NetworkSpeedTester.isSpeedTestRunning()) {
            NetworkSpeedTester.stopSpeedTest();
        }

        NetworkSpeedTester.startSpeedTestDefault(getContext(), new SpeedTestCallback() {
            @Override
            public void onResult(final float avgRtt, final float lossRate, final float highLatency) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // isTesting is cleared inside the main-thread runnable, in the same step
                        // that shows the result.
                        isTesting = false;
                        showResult(avgRtt, lossRate, highLatency);
                    }
                });

                // The external listener is called directly on the thread that delivered the
                // callback, not through the main handler.
                if (speedTestListener != null) {
                    speedTestListener.onResult(avgRtt, lossRate, highLatency);
                }
            }

            @Override
            public void onProgress(float lossRate, int progress) {
                // This callback's loss rate is ignored. showProgress posts its own UI update.
                showProgress(progress);

                if (speedTestListener != null) {
                    speedTestListener.onProgress(progress);
                }
            }

            @Override
            public void onError(Exception e) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        isTesting = false;
                        showNetworkError();
                    }
                });

                if (speedTestListener != null) {
                    speedTestListener.onError(e);
                }
            }
        });
    }

    /**
     * 显示异常结果，不显示具体的网络类型
     */
    private void showNetworkError() {
        try {
            Toast.makeText(getContext(), "网络异常请重试", Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }

        this.speedTestTv.setVisibility(GONE);
        this.netDetailLayout.setVisibility(VISIBLE);
        this.retestIv.setVisibility(VISIBLE);

        this.netTypeTv.setVisibility(GONE);
        this.networkStrengthIv.setVisibility(GONE);
        this.networkStrengthTv.setVisibility(GONE);

        // The three detail values show "..." in semi-transparent white in place of numbers. The
        // detail area and the retest button stay visible so the user can try again.
        this.netLossRateTv.setText("...");
        this.netLossRateTv.setTextColor(Color.parseColor("#99FFFFFF"));
        this.wifiDelayTv.setText("...");
        this.wifiDelayTv.setTextColor(Color.parseColor("#99FFFFFF"));
        this.highLatencyTv.setText("...");
        this.highLatencyTv.setTextColor(Color.parseColor("#99FFFFFF"));

        Map<String, String> extras = new HashMap<>();
        extras.put("uni_button_title", "重测一次");

        reportExposure("YSDK_Icon_Button_Retest_Exposure", extras);
    }

    /**
     * 显示测速进度
     */
    private void showProgress(int progress) {
        // For a progress of 42 this gives "42%". The first span covers "42" at 28dp, and the
        // second covers only the trailing "%" at 18dp, since length()-1 is the index of the
        // percent sign.
        String progressText = String.format("%d%%", progress);
        final SpannableString sp = new SpannableString(progressText);
        sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(getContext(), 28.0F)), 0, progressText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(getContext(), 18.0F)), progressText.length() - 1, progressText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        postToMain(new Runnable() {
            @Override
            public void run() {
                speedTestTv.setText(sp);
            }
        });
    }

    private void showResult(float avgRtt, float lossRate, float highLatency) {
        // The result views change only inside this callback, so the loading animation keeps
        // running until the network signal query answers.
        NetworkSpeedTester.queryNetworkSignal(getContext(), new NetworkInfoListener() {
            @Override
            public void onNetworkInfo(int networkType, int signal) {
                netTypeTv.setVisibility(VISIBLE);
                networkStrengthIv.setVisibility(VISIBLE);
                networkStrengthTv.setVisibility(VISIBLE);
                netDetailLayout.setVisibility(VISIBLE);
                retestIv.setVisibility(VISIBLE);
                speedTestTv.setVisibility(GONE);
                speedTestAnimation.stop();

                // Both rates are percentages, as the "%" formatting below shows. Blue is used only
                // when both are at most 1. For example, loss 0.5 with high latency 1.2 gives
                // orange.
                int color = Color.parseColor(lossRate <= 1 && highLatency <= 1 ? "#0080FF" : "#F08C00");

                netLossRateTv.setTextColor(color);
                wifiDelayTv.setTextColor(color);
                highLatencyTv.setTextColor(color);

                // A loss rate of 0.5 shows as "0.50%". A round trip of 35.6 shows as "36ms",
                // rounded to whole milliseconds.
                netLossRateTv.setText(String.format("%.2f%%", lossRate));
                wifiDelayTv.setText(String.format("%.0fms", avgRtt));
                highLatencyTv.setText(String.format("%.2f%%", highLatency));

                updateStrengthIcon(signal);
                // Type 1 is shown as WiFi. Type 0 hides the type and strength views, overriding
                // what updateStrengthIcon just set, and leaves the delay label unchanged. Every
                // other value is shown as a mobile network.
                if (networkType == 1) {
                    netTypeTv.setText(String.format("网络类型: %s", "WiFi"));
                    netDelayTv.setText("WiFi通道延迟");
                } else if (networkType == 0) {
                    netTypeTv.setVisibility(GONE);
                    networkStrengthIv.setVisibility(GONE);
                    networkStrengthTv.setVisibility(GONE);
                } else {
                    netTypeTv.setText(String.format("网络类型: %s", "移动网络"));
                    netDelayTv.setText("移动网络延迟");
                }

                Map<String, String> extras = new HashMap<>();
                extras.put("uni_button_title", "重测一次");
                reportExposure("YSDK_Icon_Button_Retest_Exposure", extras);
            }
        });
    }

    /**
     * Levels 1 to 5 each pick their own icon. Any other level, such as 0 or 6, hides the strength
     * icon.
     */
    private void updateStrengthIcon(int strengthLevel) {
        int resId;
        switch (strengthLevel) {
            case 1:
                resId = ResourceUtils.getDrawableId("com_tencent_ysdk_icon_net_strength_1");
                break;
            case 2:
                resId = ResourceUtils.getDrawableId("com_tencent_ysdk_icon_net_strength_2");
                break;
            case 3:
                resId = ResourceUtils.getDrawableId("com_tencent_ysdk_icon_net_strength_3");
                break;
            case 4:
                resId = ResourceUtils.getDrawableId("com_tencent_ysdk_icon_net_strength_4");
                break;
            case 5:
                resId = ResourceUtils.getDrawableId("com_tencent_ysdk_icon_net_strength_5");
                break;
            default:
                resId = -1;
        }

        if (resId == -1) {
            this.networkStrengthIv.setVisibility(GONE);
        } else {
            this.networkStrengthIv.setVisibility(VISIBLE);
            this.networkStrengthIv.setImageResource(resId);
        }
    }

    /**
     * Every event is sent with the same fixed action, window type, flag, category and page. Only
     * the event name and extras vary. A null map is replaced with an empty one.
     */
    private void reportExposure(String event, Map<String, String> trackData) {
        ReportEventManager.ReportBuilder exposureBuilder = new ReportEventManager.ReportBuilder();
        exposureBuilder.setEventName(event);
        exposureBuilder.setResultCode(0);
        exposureBuilder.setAction("exposureFloatWindow");
        exposureBuilder.setWindowType(WindowType.FloatWindow);
        exposureBuilder.setFlag("1");
        exposureBuilder.setCategory(LoginCategory.Show);
        exposureBuilder.setPage("floatWindow");
        if (trackData == null) {
            trackData = new HashMap<>();
        }

        // Extras are attached only when menuInfo exists. The icon name, tab source and red-point
        // flag are always added then. The tab tag is added only while the weakly held TabInfo is
        // still alive.
        if (menuInfo != null) {
            exposureBuilder.setExtras(trackData);
            trackData.put("iconName", menuInfo.getIconName());
            WeakReference<TabInfo> tabInfoRef = menuInfo.getTabInfoRef();
            if (tabInfoRef != null) {
                TabInfo tabInfo = tabInfoRef.get();
                if (tabInfo != null) {
                    trackData.put("tab_tag", tabInfo.getTabTag());
                }
            }
            trackData.put("tab_source", String.valueOf(menuInfo.getTabSource()));
            trackData.put("redpoint_status", menuInfo.isRedPointShown() ? "1" : "0");
        }
        ReportEventManager.report(exposureBuilder);
    }

    /**
     * 上报初始曝光事件
     */
    private void reportInitialExposure() {
        Map<String, String> extras = new HashMap<>();
        extras.put("uni_button_title", "游戏加速");
        reportExposure("YSDK_Icon_Button_GameSpeed_Exposure", extras);

        // The switch status reported here is read from the stored preference, not from the
        // checkbox.
        boolean autoStartSpeed = isAutoStartEnabled();
        extras = new HashMap<>();
        extras.put("uni_button_title", "自动测速开关");
        extras.put("switch_status", autoStartSpeed ? "开启" : "关闭");
        reportExposure("YSDK_Icon_Button_AutoTestSwitch_Exposure", extras);
    }

    private void saveAutoStart(boolean check) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return;
        // isAutoStartEnabled reads this same key. When no context is available, nothing is saved.
        PrefsUtil.putBoolean(prefs, "key_key_auto_accelerate", check);
    }

    private SharedPreferences getPrefs() {
        Context context = AppContextHolder.getInstance().getContext();
        if (context == null) {
            return null;
        }

        return context.getSharedPreferences("YSDK_MENU", Context.MODE_PRIVATE);
    }

    /**
     * Defaults to true when nothing has been stored yet. Returns false when no application context
     * is available.
     */
    private boolean isAutoStartEnabled() {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return false;
        return prefs.getBoolean("key_key_auto_accelerate", true);
    }
}
