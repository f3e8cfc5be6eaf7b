package com.bytedance.privtrust.sensitive.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.privtest.sensitive_api.SensitiveAPIModule;
import com.bytedance.privtest.sensitive_api.clipboard.Clipboard;
import com.bytedance.privtrust.sensitive.api.clipboard.ClipboardTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rules SensitiveAPIView's method dispatch rests on, on the clipboard screen. */
@RunWith(RobolectricTestRunner.class)
public class SensitiveAPIViewTest {

    /** The button of a module method, found by its methodVal text. */
    public static Button methodButton(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = methodButton(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String log(Activity activity) {
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(com.bytedance.privtrust.base_component.R.id.log_textView)).getText().toString();
    }


    @Test
    public void eachAnnotatedMethodGetsAButtonAndResolvesToItsModule() {
        ClipboardTesting activity = Robolectric.buildActivity(ClipboardTesting.class).setup().get();
        SensitiveAPIModule clipboard = activity.getCurrentAPIModuleList().get(0);
        for (String name : clipboard.getMethodNameList()) {
            assertNotNull(name, methodButton(activity.getWindow().getDecorView(), name));
        }
        assertSame(clipboard, activity.getTestModuleByName(activity.getMethod("getText").getDeclaringClass().getName()));
        assertEquals(Clipboard.class, activity.getMethod("getText").getDeclaringClass());
        assertNull(activity.getMethod("noSuchMethod"));
    }

    @Test
    public void baseRunsAutoRunMethodsThatTakeOnlyTheReflectFlag() {
        ClipboardTesting activity = Robolectric.buildActivity(ClipboardTesting.class).setup().get();
        methodButton(activity.getWindow().getDecorView(), "getText").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("The function returned a null value.", ShadowToast.getTextOfLatestToast());
        assertTrue(log(activity).contains("Run android.content.ClipboardManager.getText"));
    }

    @Test
    public void baseLeavesMethodsWithMoreArgumentsToTheScreen() {
        ClipboardTesting activity = Robolectric.buildActivity(ClipboardTesting.class).setup().get();
        activity.runMethodByName("setPrimaryClip");
        ShadowLooper.idleMainLooper();
        String log = log(activity);
        assertTrue(log, !log.contains("setPrimaryClip failed") && !log.contains("Run android.content.ClipboardManager.setPrimaryClip"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Primary clip has been set as: "));
    }
}
