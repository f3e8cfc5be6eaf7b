package com.bytedance.mpaas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.AppLog;
import com.bytedance.mpaas.activity.BaseActivity;
import com.bytedance.permission.PermissionsManager;
import com.ss.android.common.app.permission.callback.AssistV4Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The base screens: tracking of resume/pause and the routing of permission results. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {
    public static class Screen extends BaseActivity {
        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void baseActivityTracksResumeAndRoutesOwnPermissionResults() throws Exception {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        List<JSONObject> events = AppLog.getPendingEvents();
        JSONObject last = events.get(events.size() - 1);
        assertEquals("page_resume", last.getString("event"));
        assertEquals(screen.activityName, last.getJSONObject("params").getString("page"));

        List<String> results = new ArrayList<>();
        PermissionsManager.Listener listener = (activity, permission, granted) -> results.add(permission + granted);
        PermissionsManager.getInstance().addListener(listener);
        try {
            String[] perms = {"android.permission.CAMERA"};
            int[] granted = {PackageManager.PERMISSION_GRANTED};
            screen.onRequestPermissionsResult(0x00010005, perms, granted);
            assertTrue(results.isEmpty());
            screen.onRequestPermissionsResult(5, perms, granted);
            assertEquals("android.permission.CAMERAtrue", results.get(0));
        } finally {
            PermissionsManager.getInstance().removeListener(listener);
        }
        controller.pause();
        events = AppLog.getPendingEvents();
        assertEquals("page_pause", events.get(events.size() - 1).getString("event"));
    }

    @Test
    public void assistFragmentHandsResultsToItsCallback() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AssistV4Fragment fragment = new AssistV4Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "assist").commitNow();
        List<Object> got = new ArrayList<>();
        fragment.permissionCallback = (code, perms, results) -> {
            got.add(code);
            got.add(perms[0]);
            return kotlin.Unit.INSTANCE;
        };
        fragment.onRequestPermissionsResult(3, new String[]{"p"}, new int[]{0});
        assertArrayEquals(new Object[]{3, "p"}, got.toArray());
    }
}
