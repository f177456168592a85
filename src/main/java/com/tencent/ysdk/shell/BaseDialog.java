/*
 * Builds each phone login dialog's window and reports its result. onCreate wires the shared title
 * bar before the subclass hooks run, the title bar listener decides what back and close do, and
 * the notify methods forward a success, failure or user cancel to the callback when one is set. A
 * subclass supplies the layout name and views and may add listeners. Callers set the title bar
 * listener and may change the back button only after the dialog has been created.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * The phone login dialogs' base: inflates the layout named by {@link #getLayoutName}, binds the
 * title bar's back and close buttons to the {@link TitleBarListener}, then lets the subclass bind
 * its views and listeners. The device's Back acts as the back button. The outcome goes to the
 * {@link DialogCallback}.
 */
public abstract class BaseDialog extends Dialog {

    public DialogCallback callback;
    public TitleBarListener titleBarListener;
    public View backView;

    public interface TitleBarListener {
        void onBackClick(View v);

        void onCloseClick(View v);
    }

    /**
     * The owner activity is set only for an Activity context; an application context leaves the
     * dialog without one.
     */
    public BaseDialog(Context context, DialogCallback callback) {
        super(context);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        this.callback = callback;
    }

    public abstract String getLayoutName();

    public abstract void initViews();

    public void initListeners() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is found by name, and it must contain views with the ids
        // com_tencent_ysdk_title_back and com_tencent_ysdk_title_close, or the findViewById calls
        // below return null and setting their listeners throws.
        setContentView(LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getLayoutName()), null));
        backView = findViewById(ResourceUtils.getId("com_tencent_ysdk_title_back"));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBarListener != null) {
                    titleBarListener.onBackClick(v);
                }
            }
        });
        // A cancel, from the device's Back key for example, is routed through the back view's
        // click, so one onBackClick handles both the button and the key.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                backView.performClick();
            }
        });
        findViewById(ResourceUtils.getId("com_tencent_ysdk_title_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBarListener != null) {
                    titleBarListener.onCloseClick(v);
                }
            }
        });
        // Subclass hooks run last, so initViews can already use backView and the title bar wiring,
        // and initListeners comes after the views exist.
        initViews();
        initListeners();
    }

    public void setTitleBarListener(TitleBarListener listener) {
        titleBarListener = listener;
    }

    /**
     * backView is assigned in onCreate, so calling this before the dialog is created throws.
     */
    public void showBackButton(boolean show) {
        backView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the soft keyboard without conditions, using the token of the dialog's decor
        // view.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void notifySuccess(CheckSmsCodeResponse result) {
        if (callback != null) {
            callback.onVerifySuccess(result);
        }
    }

    /**
     * With no callback set, the failure is dropped without notice; notifyClose reports through
     * this same path.
     */
    public void notifyFail(int ret, int flag, String msg) {
        if (callback != null) {
            callback.onVerifyFail(ret, flag, msg);
        }
    }

    /** Closing the dialog is a user cancel: ret 1, flag 10002. */
    public void notifyClose() {
        notifyFail(1, 10002, "user cancel login");
    }
}
