package com.bytedance.privtrust.sensitive.api.testTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.privtest.sensitive_api.location.LocationInfo;
import com.bytedance.privtrust.sensitive.api.R;
import com.bytedance.privtrust.sensitive.api.testTool.data.ApiConfig;
import com.bytedance.privtrust.sensitive.api.testTool.data.DataManager;
import com.bytedance.privtrust.sensitive.api.testTool.ui.ApiConfigActivity;
import com.bytedance.privtrust.sensitive.api.testTool.ui.ApiEventActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Api Config decides what the call-site hook answers; Api Event lists and filters what it counted. */
@RunWith(RobolectricTestRunner.class)
public class ApiToolTest {
    private static final String LM = "android.location.LocationManager";

    @Before
    public void reset() {
        for (ApiConfig config : DataManager.apiConfigs) {
            config.setMonitor(false);
            config.setIntercept(false);
            config.setLog(true);
            config.setTotalCount(0);
        }
        DataManager.apiEvents.clear();
    }

    private static ApiConfig config(String className, String methodName) {
        for (ApiConfig config : DataManager.apiConfigs) {
            if (config.getClassName().equals(className) && config.getMethodName().equals(methodName)) {
                return config;
            }
        }
        throw new AssertionError(className + "." + methodName);
    }

    @Test
    public void handleApiCountsMonitoredCallsAndBlocksInterceptedOnes() {
        assertFalse(DataManager.handleApi(LM, "getProviders"));
        assertEquals(0, DataManager.apiEvents.size());

        config(LM, "getProviders").setMonitor(true);
        assertFalse(DataManager.handleApi(LM, "getProviders"));
        assertEquals(1, DataManager.apiEvents.size());
        assertEquals(1, config(LM, "getProviders").getTotalCount());

        config(LM, "getProviders").setIntercept(true);
        assertTrue(DataManager.handleApi(LM, "getProviders"));
        assertEquals(1, DataManager.apiEvents.size());
        assertFalse(DataManager.handleApi("no.such.Cls", "getProviders"));
    }

    @Test
    public void wovenCallOfAModuleIsCountedThenBlocked() {
        // The Application has run DataManager.init, which joined the hook entry.
        LocationInfo module = new LocationInfo(RuntimeEnvironment.getApplication());
        config(LM, "getProviders").setMonitor(true);
        assertFalse(module.getProviders(false, false).isEmpty());
        assertEquals(LM + ".getProviders", DataManager.apiEvents.get(0).getClassMethodName());

        config(LM, "getProviders").setIntercept(true);
        assertTrue(module.getProviders(false, false).isEmpty());
        assertEquals(1, DataManager.apiEvents.size());
    }

    @Test
    public void reflectiveCallIsMatchedByItsMethod() throws Exception {
        config(LM, "getAllProviders").setMonitor(true);
        config(LM, "getAllProviders").setIntercept(true);
        assertTrue(DataManager.handleCall("java.lang.reflect.Method", "invoke",
                android.location.LocationManager.class.getMethod("getAllProviders")));
    }

    @Test
    public void configMasterSwitchesChangeWhatHandleApiAnswers() {
        ApiConfigActivity activity = Robolectric.buildActivity(ApiConfigActivity.class).setup().get();
        activity.findViewById(R.id.switchMonitor).performClick();
        assertFalse(DataManager.handleApi(LM, "getLastKnownLocation"));
        assertEquals(1, DataManager.apiEvents.size());
        activity.findViewById(R.id.switchIntercept).performClick();
        assertTrue(DataManager.handleApi(LM, "getLastKnownLocation"));
        activity.findViewById(R.id.switchMonitor).performClick();
        assertFalse(DataManager.handleApi(LM, "getLastKnownLocation"));
    }

    @Test
    public void sortSpinnerSelectionWithoutASelectedViewSortsByCount() {
        config(LM, "getProviders").setTotalCount(5);
        ApiConfigActivity activity = Robolectric.buildActivity(ApiConfigActivity.class).setup().get();
        Spinner sort = activity.findViewById(R.id.spnSortType);
        sort.getOnItemSelectedListener().onItemSelected(sort, null, 1, 1L);
        ApiConfigActivity.ApiConfigAdapter adapter = (ApiConfigActivity.ApiConfigAdapter)
                ((RecyclerView) activity.findViewById(R.id.rvConfigs)).getAdapter();
        List<ApiConfig> shown = adapter.getApiConfigs();
        assertEquals(config(LM, "getProviders"), shown.get(shown.size() - 1));
    }

    @Test
    public void eventScreenListsLoggedEventsAndFiltersByMethod() {
        config(LM, "getProviders").setMonitor(true);
        config(LM, "getLastKnownLocation").setMonitor(true);
        DataManager.handleApi(LM, "getProviders");
        DataManager.handleApi(LM, "getProviders");
        DataManager.handleApi(LM, "getLastKnownLocation");

        ApiEventActivity activity = Robolectric.buildActivity(ApiEventActivity.class).setup().get();
        TextView amount = activity.findViewById(R.id.textAmount);
        assertEquals("3 / 3", amount.getText().toString());

        Spinner methods = activity.findViewById(R.id.spnMethod);
        for (int i = 0; i < methods.getCount(); i++) {
            if ("getProviders".equals(methods.getItemAtPosition(i))) {
                methods.setSelection(i);
            }
        }
        ShadowLooper.idleMainLooper();
        assertEquals("2 / 3", amount.getText().toString());
    }

    @Test
    public void eventScreenLeavesOutApisWhoseLogIsOff() {
        config(LM, "getProviders").setMonitor(true);
        DataManager.handleApi(LM, "getProviders");
        config(LM, "getProviders").setLog(false);
        ApiEventActivity activity = Robolectric.buildActivity(ApiEventActivity.class).setup().get();
        assertEquals("0 / 0", ((TextView) activity.findViewById(R.id.textAmount)).getText().toString());
    }
}
