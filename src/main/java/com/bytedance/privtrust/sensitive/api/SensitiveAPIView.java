package com.bytedance.privtrust.sensitive.api;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation;
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotationKt;
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule;
import com.bytedance.privtrust.base_component.base.ActivityBase;
import com.bytedance.privtrust.base_component.common.DynamicDetectConfKt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the test screens: registers the screen's test modules, shows one button per annotated
 * module method, a reflect switch and a latency field. A click on a method button runs
 * runMethodByName(methodVal): methods marked AUTO_RUN_IN_BASE that take no argument or only the
 * reflect flag run here, the others are run by the screen's own override.
 */
public abstract class SensitiveAPIView extends ActivityBase {
    private static final int REFLECT_SWITCH_ID = 11113;
    private static final int LATENCY_EDIT_ID = 11114;
    /** Method buttons get ids from here on, clear of the ids the screens use. */
    private static final int METHOD_BUTTON_BASE_ID = 60000;

    private final List<SensitiveAPIModule> currentAPIModuleList = new ArrayList<>();
    private final List<String> methodButtonNames = new ArrayList<>();
    private boolean reflect = false;
    private long executionLatencyTime = 0L;

    public abstract void createCurrentAPIModuleList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createSwitch(mBaseFuncVerticalLeft, REFLECT_SWITCH_ID, "Reflect", false);
        createEditText(mBaseFuncVerticalRight, LATENCY_EDIT_ID, "Latency (ms)");
        createCurrentAPIModuleList();
    }

    public void initTestModule(SensitiveAPIView view, SensitiveAPIModule module, String label) {
        currentAPIModuleList.add(module);
        module.registerTestObserver(view);
        setLogOnScreen(label + (module.getHeliosCoveredAPIList() == null ? 0 : module.getHeliosCoveredAPIList().size()));
        for (String name : module.getMethodNameList()) {
            int id = METHOD_BUTTON_BASE_ID + methodButtonNames.size();
            methodButtonNames.add(name);
            createButton(methodButtonNames.size() % 2 == 1 ? mInteractVerticalLeft : mInteractVerticalRight, id, name);
        }
    }

    public void initTestModule(SensitiveAPIModule module, String label) {
        initTestModule(this, module, label);
    }

    public List<SensitiveAPIModule> getCurrentAPIModuleList() {
        return currentAPIModuleList;
    }

    public boolean isReflect() {
        return reflect;
    }

    public long getExecutionLatencyTime() {
        return executionLatencyTime;
    }

    /** Switches the named scene rule on in Helios for this screen. */
    public void setCurrentRlueConfName(String name) {
        DynamicDetectConfKt.setSceneRule(name, true);
        setLogOnScreen("Current rule conf: " + name);
    }

    /** The first method, over all registered modules, whose annotation has this methodVal. */
    public Method getMethod(String methodVal) {
        for (SensitiveAPIModule module : currentAPIModuleList) {
            Method method = module.getMethodByName(methodVal);
            if (method != null) {
                return method;
            }
        }
        return null;
    }

    /** The registered module of this class name (a method's declaring class). */
    public SensitiveAPIModule getTestModuleByName(String className) {
        for (SensitiveAPIModule module : currentAPIModuleList) {
            if (module.getClass().getName().equals(className)) {
                return module;
            }
        }
        return null;
    }

    public void runMethodByName(String methodVal) {
        Method method = getMethod(methodVal);
        if (method == null) {
            setLogOnScreen("No method for " + methodVal);
            return;
        }
        SensitiveAPIAnnotation annotation = method.getAnnotation(SensitiveAPIAnnotation.class);
        Class<?>[] types = method.getParameterTypes();
        boolean takesReflect = types.length == 1 && (types[0] == boolean.class || types[0] == Boolean.class);
        if (annotation.invokType() != SensitiveAPIAnnotationKt.AUTO_RUN_IN_BASE || (types.length != 0 && !takesReflect)) {
            return;
        }
        setLogOnScreen("Run " + annotation.moduleVal() + "." + methodVal + ", apiID " + annotation.apiID());
        try {
            method.setAccessible(true);
            SensitiveAPIModule module = getTestModuleByName(method.getDeclaringClass().getName());
            Object result = takesReflect ? method.invoke(module, isReflect()) : method.invoke(module);
            setLogOnScreen(methodVal + " result: " + resultText(result));
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            setLogOnScreen(methodVal + " failed: " + cause);
        }
    }

    /** A call's result as text: an array shows its items, not its identity. */
    public static String resultText(Object result) {
        String text = Arrays.deepToString(new Object[]{result});
        return text.substring(1, text.length() - 1);
    }

    public void showResultInToast(String title, String result) {
        String text = title + ": " + result;
        setLogOnScreen(text);
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    /** A small overlay window above other apps; needs the overlay permission. */
    public void showFloatingView() {
        TextView view = new TextView(this);
        view.setText("Floating view of " + getClass().getSimpleName());
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.argb(200, 30, 30, 120));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        view.setOnClickListener(v -> ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(v));
        try {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(view, params);
            setLogOnScreen("Floating view shown");
        } catch (RuntimeException e) {
            setLogOnScreen("Floating view failed: " + e);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int index = view.getId() - METHOD_BUTTON_BASE_ID;
        if (index >= 0 && index < methodButtonNames.size()) {
            runMethodByName(methodButtonNames.get(index));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        super.onCheckedChanged(compoundButton, b);
        if (compoundButton.getId() == REFLECT_SWITCH_ID) {
            reflect = b;
        }
    }

    @Override
    protected void getEditTextCommit(EditText teContent) {
        if (teContent.getId() == LATENCY_EDIT_ID) {
            try {
                executionLatencyTime = Long.parseLong(teContent.getText().toString().trim());
            } catch (NumberFormatException e) {
                executionLatencyTime = 0L;
            }
            setLogOnScreen("Execution latency: " + executionLatencyTime + " ms");
        }
    }
}
