/*
 * Base activity for the verification screens. It starts a screen only after a permission request
 * succeeds, wraps every instance's context in one process-wide language, and applies theme and
 * style from the flow config before handing control to subclasses. attachBaseContext reads the
 * static language, so it must be set before the target activity starts, and
 * requestPermissionAndLaunch does this just before it starts the intent. onCreate finishes at once
 * on a recreated instance or a missing intent. Otherwise it looks up the flow by the flow_id
 * extra, falling back to the default config, then calls onFlowReady. Loading dialogs are shown and
 * dismissed through runnables posted to a main-looper handler.
 */
package com.ss.android.bytedcert.base;

import manager.CertManager;

import res.StringRes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import certapi.ICertLoadingView;
import certapi.ILoadingDialog;

import config.FlowConfig;

import com.ss.android.cert.manager.permission.PermissionManager;
import com.ss.android.cert.manager.permission.PermissionParams;

import flow.FlowContext;
import flow.PermissionHelper;

import java.util.HashMap;

import session.FlowManager;

import ui.ThemeUtils;
import ui.UiUtils;

import util.LocaleUtils;

import widget.LoadingDialog;

public abstract class BytedCertSdkAbsActivity extends AppCompatActivity {
    /**
     * Shared by every instance and read in attachBaseContext, where null or empty leaves the
     * context unwrapped.
     */
    public static String language = null;
    public static String setLanguage(String newLanguage) {
        return language = newLanguage;
    }

    /**
     * Within this class it is only read or written inside runnables posted to mainHandler.
     */
    public ILoadingDialog loadingDialog = null;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A null context reports failure to the callback as (false, false, null, "none") and returns.
     * A null intentProvider returns without calling the callback at all.
     */
    public static void requestPermissionAndLaunch(Context context, int requestCode, String language, IntentProvider intentProvider, PermissionManager.RequestOptions verifyCode, PermissionManager.PermissionCallback requestCallback) {
        if (context == null) {
            if (requestCallback != null) {
                requestCallback.onResult(false, false, null, "none");
            }
            return;
        }
        if (intentProvider == null) {
            return;
        }
        // 请求权限
        String permission = PermissionHelper.getPermission(context, language);
        PermissionManager.requestPermission(context, permission, verifyCode, new PermissionParams().setExtras(intentProvider.buildExtras(context)).setCallback(new PermissionManager.PermissionCallback() {
            @Override
            public void onResult(boolean isFromCache, boolean hasPermission, HashMap extra, String error) {
                if (requestCallback != null) {
                    requestCallback.onResult(isFromCache, hasPermission, extra, error);
                }
                if (!hasPermission) {
                    return;
                }

                setLanguage(language);

                Intent intent = intentProvider.createResultIntent(context, isFromCache);

                // An Activity context uses startActivityForResult with requestCode. Any other
                // context cannot receive a result and needs FLAG_ACTIVITY_NEW_TASK to start an
                // activity outside a task.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }));
    }

    public void dismissDialog() {
        UiUtils.post(mainHandler, new Runnable() {
            @Override
            public void run() {
                UiUtils.dismiss(loadingDialog);
            }
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        Context finalContext = newBase;
        if (!TextUtils.isEmpty(language)) {
            // 按设置的语言包装 Context
            finalContext = LocaleUtils.wrapContext(newBase, language);
        }
        super.attachBaseContext(finalContext);
    }

    public void showDefaultLoading() {
        showLoading(getString(StringRes.loading_message), false);
    }

    @Override
    public void finish() {
        super.finish();
        // Subclasses opt in to turning off the exit animation, and the override comes right after
        // super.finish() so that it applies to this finish.
        if (hasCustomTransition()) {
            this.overridePendingTransition(0, 0);
        }
    }

    /**
     * 集成方重写来修改loading
     *
     * @return ICertLoadingView 代表自定义Loading对象
     */
    public ICertLoadingView prepareLoading() {
        CertManager.getInstance().getLoadingProvider();
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system recreated the activity, so the flow is not resumed
        // and the screen just closes.
        if (savedInstanceState != null) {
            // 已经发生了重启
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            // 直接退出
            finish();
            return;
        }

        if (this.hasCustomTransition()) {
            this.overridePendingTransition(0, 0);
        }
        // 读取配置
        String flowID = intent.getStringExtra("flow_id");

        // 获取预初始化config
        FlowContext flowContext = FlowManager.getInstance().getFlowContext(flowID);
        FlowConfig flowConfig;
        if (flowContext == null) {
            // An unknown or absent flow_id uses the default config, and in that case onFlowReady
            // receives a null FlowContext.
            flowConfig = FlowManager.getInstance().getDefaultConfig();
        } else {
            flowConfig = flowContext.getConfig();
        }

        // 设置主题
        ThemeUtils.applyTheme(this, flowConfig.getTheme());
        ThemeUtils.applyStyle(this, flowConfig.getStyle());
        if (this.needsStatusBar()) {
            // 修改状态栏
            ThemeUtils.adjustStatusBar(this);
        }

        // This is reached only when neither early exit above was taken.
        onFlowReady(flowContext, flowConfig);
    }

    public boolean hasCustomTransition() {
        return false;
    }

    public abstract void onFlowReady(FlowContext temp, FlowConfig ruleConfig);

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Clears every pending runnable on mainHandler, including the five-second timer that makes
        // the loading dialog cancelable.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean isFinishedOrDestroyed() {
        return isDestroyed() || isFinishing();
    }

    public boolean needsStatusBar() {
        return true;
    }

    public void showLoading(String message, boolean dismissable) {
        UiUtils.post(mainHandler, new Runnable() {
            @Override
            public void run() {
                // Skips showing anything when the activity is finishing or destroyed.
                if (isFinishedOrDestroyed()) {
                    return;
                }
                try {
                    // An existing LoadingDialog is reused with the new message, but its
                    // dismissable setting is not changed. A dialog of any other type is dismissed
                    // and replaced.
                    if (loadingDialog != null) {
                        if (loadingDialog instanceof LoadingDialog) {
                            ((LoadingDialog) loadingDialog).setMessage(message);
                            loadingDialog.show();
                            return;
                        }
                        UiUtils.dismiss(loadingDialog);
                    }
                    prepareLoading();
                    loadingDialog = LoadingDialog.create(BytedCertSdkAbsActivity.this, message, dismissable);
                    UiUtils.show(loadingDialog);
                    // A non-dismissable dialog becomes cancelable after 5000 ms. For example,
                    // showDefaultLoading passes false, so after five seconds back can close its
                    // dialog.
                    if (!dismissable) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog instanceof Dialog) {
                                    ((Dialog) loadingDialog).setCancelable(true);
                                } else if (loadingDialog instanceof LoadingDialog) {
                                    ((LoadingDialog) loadingDialog).getDialog().setCancelable(true);
                                }
                            }
                        }, 5000);
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        });
    }

    /**
     * buildExtras is called once when the permission request is made. createResultIntent is called
     * only after permission is granted, with isFromCache passed as canUseCache.
     */
    public interface IntentProvider {
        Intent createResultIntent(Context context, boolean canUseCache);

        HashMap buildExtras(Context context);
    }
}
