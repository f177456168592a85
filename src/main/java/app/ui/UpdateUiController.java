/*
 * Drives the update and startup screens through one shared instance whose view fields are filled
 * by bindViews. bindViews must run on a laid-out Activity before any other view method, because
 * those methods dereference the fields directly. Progress reports from several sources go through
 * updateProgress, which lets one id drive the bar at a time. Errors show a panel whose text comes
 * from getErrorMessage and whose button retries the stage chosen by UpdateConfig.currentStatus.
 * The other methods show or hide the splash, spinner, update prompt and restart prompt, mostly
 * with a 300 ms scale-and-fade.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.update.config.ResourceIds;
import app.update.config.UpdateConfig;
import app.update.config.UpdateState;
import com.game.hotupdate.data.state.ResourceState;
import com.game.hotupdate.core.MainController;
import app.update.DexUpdate;
import app.update.GameResUnzip;
import app.update.InstallStage;
import app.update.NecessaryResUpdate;
import app.update.SoLibUpdate;
import app.update.SoftUpdate;
import com.game.hotupdate.core.update.base.StageFactory;
import app.update.status.UpdateStatus;
import core.sdk.lib.util.Logger2;
import app.util.ProgressHelper;
import app.storage.StorageHelper;
import app.unzip.LifecycleUtils;

import java.util.LinkedList;
import java.util.List;

import my.alvinex.common.R;

public class UpdateUiController {

    /**
     * Created on the first getInstance call and reused afterwards, so view fields bound once stay
     * shared by every caller.
     */
    public static UpdateUiController sharedInstance = null;
    public TextView updateDescLabel;
    public Activity activity;
    public TextView errorCodeLabel;
    public ProgressBar downloadProgressBar;
    public Context context;
    public RelativeLayout errorPanel;
    public TextView errorDescLabel;
    /**
     * Set by showError; 0 makes the error button retry the failed stage, and any other value makes
     * it exit the process.
     */
    public int errorCategory;
    public Handler handler;
    public TextView downloadDescLabel;
    public Button errorButton;
    public ImageView logoView;
    public TextView downloadProgressLabel;
    public RelativeLayout updateInfoLayout;
    public RelativeLayout firstActivityLayout;
    public RelativeLayout updatingLayout;
    public ImageView loadingRotateView;
    public RelativeLayout restartLayout;
    public Button restartButton;
    public Button restartLaterButton;
    public Button updateButton;
    /**
     * Ids that have reported progress below 100 and not yet finished, oldest first; the head
     * becomes currentId when the current id finishes.
     */
    public List<Integer> pendingIds = new LinkedList<>();
    /**
     * Id allowed to drive the bar: -1 when there is none and 0 after resetProgressState; any value
     * of 0 or below lets the next new id take over.
     */
    public Integer currentId = -1;

    public static UpdateUiController getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new UpdateUiController();
        }
        return sharedInstance;
    }

    /**
     * Example from currentId -1: id 5 at 30% is queued and shown; id 7 at 10% is queued but not
     * shown; id 5 at 100% is shown and removed, and 7 becomes current, so its next report shows. A
     * 100% report is always displayed, even from an id that was never queued.
     */
    public void updateProgress(int id, int percent, String message) {
        if (percent == 100) {
            setProgressAndMessage(percent, message);
            if (pendingIds.contains(id)) {
                // The cast selects List.remove(Object); remove(int) would drop the element at
                // index id instead, or throw when id is past the end.
                pendingIds.remove((Integer) id);
                if (pendingIds.size() > 0) {
                    currentId = pendingIds.get(0);
                } else {
                    currentId = -1;
                }
            }
        } else if (currentId == id) {
            setProgressAndMessage(percent, message);
        } else if (!pendingIds.contains(id)) {
            pendingIds.add(id);
            if (currentId <= 0) {
                currentId = id;
                setProgressAndMessage(percent, message);
            }
        }
    }

    /**
     * Clears the infinite rotation before hiding, because a view with a running animation can keep
     * being drawn after its visibility changes.
     */
    public void hideLoadingIcon() {
        loadingRotateView.clearAnimation();
        loadingRotateView.setVisibility(View.INVISIBLE);
    }

    /**
     * The spinner appears only when startLoadingRotation's readiness checks pass.
     */
    public void showFirstScreen() {
        logoView.setVisibility(View.INVISIBLE);
        firstActivityLayout.setVisibility(View.VISIBLE);
        startLoadingRotation();
    }

    /**
     * Unlike hideStartupViews, this also hides the error panel and leaves the logo's scale alone.
     */
    public void hideAllPanels() {
        firstActivityLayout.setVisibility(View.INVISIBLE);
        updateInfoLayout.setVisibility(View.INVISIBLE);
        updatingLayout.setVisibility(View.INVISIBLE);
        loadingRotateView.setVisibility(View.INVISIBLE);
        restartLayout.setVisibility(View.INVISIBLE);
        errorPanel.setVisibility(View.INVISIBLE);
    }

    public void hideStartupViews() {
        // The logo is collapsed by scaling it to 0 rather than through visibility, so it stays
        // VISIBLE but draws nothing; the error panel is left as it is.
        logoView.setScaleX(0);
        logoView.setScaleY(0);
        firstActivityLayout.setVisibility(View.INVISIBLE);
        updateInfoLayout.setVisibility(View.INVISIBLE);
        updatingLayout.setVisibility(View.INVISIBLE);
        loadingRotateView.setVisibility(View.INVISIBLE);
        restartLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Views are looked up by name through ResourceIds, so the Activity's content view must already
     * be set; otherwise findViewById returns null and the listener setup below throws. The context
     * and handler are also kept for later dialogs, strings and messages.
     */
    public void bindViews(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        activity = (Activity) context;

        logoView = activity.findViewById(ResourceIds.getResourceId(context,
                "logo", ResourceIds.ResourceType.id));

        firstActivityLayout = activity.findViewById(ResourceIds.getResourceId(context,
                "FirstActivityWnd",
                ResourceIds.ResourceType.id));
        updatingLayout = activity.findViewById(ResourceIds.getResourceId(context,
                "updateloadingWnd",
                ResourceIds.ResourceType.id));

        downloadProgressBar = activity.findViewById(ResourceIds.getResourceId(context,
                "downProgressBar",
                ResourceIds.ResourceType.id));
        downloadProgressLabel = activity.findViewById(ResourceIds.getResourceId(context,
                "downProgressLabel",
                ResourceIds.ResourceType.id));
        downloadDescLabel = activity.findViewById(ResourceIds.getResourceId(context,
                "downDescLabel",
                ResourceIds.ResourceType.id));

        loadingRotateView = activity.findViewById(ResourceIds.getResourceId(context,
                "loading_rotate",
                ResourceIds.ResourceType.id));

        updateInfoLayout = activity.findViewById(ResourceIds.getResourceId(context,
                "",
                ResourceIds.ResourceType.id));
        restartLayout = activity.findViewById(ResourceIds.getResourceId(context,
                "",
                ResourceIds.ResourceType.id));
        restartButton = activity.findViewById(ResourceIds.getResourceId(context,
                "btnrestart",
                ResourceIds.ResourceType.id));
        restartLaterButton = activity.findViewById(ResourceIds.getResourceId(context,
                "btnrestartlater",
                ResourceIds.ResourceType.id));

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restart ends the app's own process outright.
                Process.killProcess(Process.myPid());
            }
        });

        restartLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainController.getInstance().sendMessage(18);
            }
        });

        updateDescLabel = activity.findViewById(ResourceIds.getResourceId(context,
                "updateDesc",
                ResourceIds.ResourceType.id));

        errorPanel = activity.findViewById(ResourceIds.getResourceId(context,
                "",
                ResourceIds.ResourceType.id));
        errorCodeLabel = activity.findViewById(ResourceIds.getResourceId(context,
                "errorTip_code",
                ResourceIds.ResourceType.id));
        errorDescLabel = activity.findViewById(ResourceIds.getResourceId(context,
                "errorTip_desc",
                ResourceIds.ResourceType.id));
        errorButton = activity.findViewById(ResourceIds.getResourceId(context,
                "errorTip_btn",
                ResourceIds.ResourceType.id));

        updateButton = activity.findViewById(ResourceIds.getResourceId(context,
                "btnupdate",
                ResourceIds.ResourceType.id));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainController.getInstance().sendMessage(27);
            }
        });
        // Every panel starts hidden, and callers then choose which screen to show.
        hideAllPanels();
    }

    /**
     * Strings are resolved by name at runtime. If one is missing, getIdentifier gives 0, getString
     * throws, and the exception is swallowed with no dialog shown. The dialog cannot be cancelled,
     * so confirming is the only way out, and that exits the process.
     */
    public void showExitDialog() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage(context.getString(context.getResources().getIdentifier("config_file_no_exit",
                    "string",
                    context.getPackageName())));
            alertDialog.setPositiveButton(context.getString(context.getResources().getIdentifier("confirm",
                    "string",
                    context.getPackageName())), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                    System.exit(0);
                }
            });
            Dialog dialog = alertDialog.create();
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the updating screen at 0%. The empty message leaves the previous description in place,
     * because setDownloadDescription ignores empty text. Setting currentId to 0 lets the next
     * reporting id take over.
     */
    public void resetProgressState() {
        setProgressAndMessage(0, "");
        pendingIds.clear();
        currentId = 0;
    }

    public void startLoadingRotation() {
        // Runs only when resources are ready and no update is counted; the view spins about its
        // centre once every 1000 ms, linearly and without end.
        if (UpdateConfig.resourcesReady && UpdateState.updateCount <= 0) {
            loadingRotateView.setVisibility(View.VISIBLE);
            Animation rotateAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setDuration(1000L);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setFillAfter(true);
            loadingRotateView.startAnimation(rotateAnimation);
        }
    }

    /**
     * With the splash, the logo fades in over 3000 ms and handler gets message 12 after 4000 ms,
     * leaving the logo fully shown for about 1000 ms; without the splash the message goes out at
     * once. The no-argument Handler binds to the calling thread's Looper, so this must run on a
     * thread that has one.
     */
    public void playLogoIntro() {
        if (UpdateConfig.showSplash) {
            logoView.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(3000L);
            logoView.startAnimation(animationSet);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    handler.sendEmptyMessage(12);
                }
            }, 4000L);
        } else {
            handler.sendEmptyMessage(12);
        }
    }

    /**
     * Values above 100 are ignored entirely, leaving the bar and label unchanged; values of 100 or
     * below, negatives included, are passed through.
     */
    public void setProgressPercent(int percent) {
        if (percent <= 100) {
            downloadProgressBar.setProgress(percent);
            downloadProgressLabel.setText(percent + "%");
        }
    }

    public void setProgressAndMessage(int percent, String message) {
        // Switching screens first makes sure the bar and label being set are on the visible
        // layout.
        showUpdatingScreen();
        setProgressPercent(percent);
        setDownloadDescription(message);
    }

    /**
     * Stops if MainController has no resource state, leaving the error panel hidden and nothing
     * retried. Otherwise it resets lifecycle and progress state and reruns the stage matched by
     * UpdateConfig.currentStatus.
     */
    public final void retryFailedStage() {
        errorPanel.setVisibility(View.INVISIBLE);
        ProgressHelper.clear();
        ResourceState resourceState = MainController.getInstance().resourceState;
        if (resourceState == null) {
            return;
        }
        LifecycleUtils.reset();
        resetProgressState();
        // Each listed failure status maps to one stage entry point; any status not listed exits
        // the process.
        if (UpdateConfig.currentStatus == UpdateStatus.Versoin_Download_Failed) {
            Logger2.error("配置文件下载失败，重新下载");
            resourceState.downloadVersionConfig();
        } else if (UpdateConfig.currentStatus == UpdateStatus.sourceAPK_Unzip_Failed) {
            // Requires resourceState.versionConfig to be non-null, since sourceApk is read from it
            // directly.
            StageFactory.get(SoftUpdate.class).unzipSourceApk(resourceState.versionConfig.sourceApk);
        } else if (UpdateConfig.currentStatus == UpdateStatus.so_Load_Failed) {
            StageFactory.get(SoLibUpdate.class).startLoad();
        } else if (UpdateConfig.currentStatus == UpdateStatus.androidAssest_failed) {
            StageFactory.get(SoftUpdate.class).checkAndStart();
        } else if (UpdateConfig.currentStatus == UpdateStatus.dex_Load_Failed) {
            StageFactory.get(DexUpdate.class).prepareDex();
        } else if (UpdateConfig.currentStatus == UpdateStatus.NecessaryRes_Load_Failed) {
            StageFactory.get(NecessaryResUpdate.class).startCheck();
        } else if (UpdateConfig.currentStatus == UpdateStatus.apkInstallFailed) {
            StageFactory.get(InstallStage.class).startInstall();
        } else if (UpdateConfig.currentStatus == UpdateStatus.unzip_reszip_failed) {
            StageFactory.get(GameResUnzip.class).start();
        } else {
            System.exit(0);
        }
    }

    /**
     * Unlisted codes fall back to R.string.error_tips, and the detail text is used only for the
     * four codes that return early.
     */
    public String getErrorMessage(int errorCode, String errorDetail) {
        int errorResId = R.string.error_tips;

        switch (errorCode) {
            case 1003:
            case 3005:
            case 4004:
            case 5005:
            case 6004:
                errorResId = R.string.COMMON_NET_ERROR;
                break;

            case 2001:
            case 3002:
            case 3003:
            case 4002:
            case 4003:
            case 5002:
            case 5003:
            case 6002:
            case 6003:
                // Storage is queried separately for this log and for the check below, so the two
                // figures can differ.
                Logger2.error(StorageHelper.getAvailableStorage() + "");
                // Integer division floors to whole MB: 10,485,759 free bytes gives 9, so
                // LOW_MEMORY; 10,485,760 gives 10, so UNKNOWN_IO_ERROR. Unmounted storage reports
                // 0 and so always yields LOW_MEMORY.
                if (StorageHelper.getAvailableStorage() / (1024 * 1024) < 10) {
                    errorResId = R.string.LOW_MEMORY;
                } else {
                    errorResId = R.string.UNKNOWN_IO_ERROR;
                }
                break;

            // generic tip followed by the error detail
            case 3006:
            case 4005:
            case 5006:
            case 6005:
                // errorResId is still error_tips here, and a null detail is appended as the text
                // null by string concatenation.
                return context.getResources().getString(errorResId) + "\n" + errorDetail;

            case 7001:
                errorResId = R.string.NEWAPK_NONEXIST;
                break;

            case 7002:
                errorResId = R.string.NEWAPK_INVALID;
                break;
        }
        return context.getResources().getString(errorResId);
    }

    /**
     * A forced restart hides the later button and centres the restart button. The rule is added to
     * the button's own layout params and never removed, so the button stays centred on later
     * non-forced calls too.
     */
    public void showRestartPanel(boolean forceRestart) {
        if (restartLayout == null) {
            Log.e("Android", "");
        }

        loadingRotateView.setVisibility(View.INVISIBLE);
        restartLayout.setVisibility(View.VISIBLE);
        restartLaterButton.setVisibility(!forceRestart ? View.VISIBLE : View.INVISIBLE);

        if (forceRestart) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) restartButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            restartButton.setLayoutParams(layoutParams);
        }

        // Grows from 0 to full size about its centre while fading in, over 300 ms; showUpdateInfo
        // and showError use the same effect.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(300L);
        restartLayout.startAnimation(animationSet);
    }

    public void showUpdateInfo(float sizeMB) {
        Logger2.debug("");
        if (loadingRotateView == null) {
            Log.e("Android", "");
        }

        // Replaces the spinner with the update prompt; the prompt's button sends message 27 to
        // MainController, as set up in bindViews.
        loadingRotateView.setVisibility(View.INVISIBLE);
        updateInfoLayout.setVisibility(View.VISIBLE);
        updateDescLabel.setText(String.format("", updateDescLabel.getText(), sizeMB));

        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(300L);
        updateInfoLayout.startAnimation(animationSet);
    }

    public void showError(int errorCode, Object errorDetail) {
        // While an error is shown, later errors are dropped, so the first failure keeps the panel
        // until it is hidden again.
        if (errorPanel.getVisibility() == View.VISIBLE)
            return;

        hideLoadingIcon();
        errorPanel.setVisibility(View.VISIBLE);

        if (errorDetail == null) {
            errorDescLabel.setText(getErrorMessage(errorCode, null));
        } else {
            errorDescLabel.setText(getErrorMessage(errorCode, errorDetail.toString()));
        }

        errorCodeLabel.setText(String.format("",
                context.getResources().getString(R.string.error_code),
                errorCode));

        // getErrorCategory returns 0 for every code, so the retry listener is the one installed;
        // each call replaces the previous listener.
        errorCategory = getErrorCategory(errorCode);

        if (errorCategory == 0) {
            errorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryFailedStage();
                }
            });
        } else {
            errorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.exit(0);
                }
            });
        }

        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(300L);
        errorPanel.startAnimation(animationSet);
    }

    /**
     * Returns 0 for every code, which showError treats as retryable.
     */
    public int getErrorCategory(int errorCode) {
        return 0;
    }

    public void setDownloadDescription(String description) {
        // A null label, null text or empty text is ignored, keeping the previous description;
        // unlike the other setters, this one tolerates an unbound view.
        if ((downloadDescLabel == null) || (description == null) || (description.isEmpty()))
            return;

        downloadDescLabel.setText(description);
    }

    public void showUpdatingScreen() {
        // Checking first means repeated progress calls switch layouts and log only once per
        // change; the restart and error panels are not touched here.
        if (updatingLayout.getVisibility() != View.VISIBLE) {
            Logger2.debug("显示加载界面");
            loadingRotateView.setVisibility(View.INVISIBLE);
            updateInfoLayout.setVisibility(View.INVISIBLE);
            updatingLayout.setVisibility(View.VISIBLE);
        }
    }
}
