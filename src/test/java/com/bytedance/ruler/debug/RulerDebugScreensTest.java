package com.bytedance.ruler.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ruler.RulerTest;
import com.bytedance.ruler.debug.ui.ParamsPreviewActivity;
import com.bytedance.ruler.debug.ui.apiinvoke.APITestActivity;
import com.bytedance.ruler.debug.ui.data.DataResourceDefaultStrategyActivity;
import com.bytedance.ruler.debug.ui.data.StrategyDataActivity;
import com.bytedance.ruler.debug.ui.hybrid.HybridTestActivity;
import com.bytedance.ruler.debug.ui.mock.MockActivity;
import com.bytedance.ruler.debug.ui.mock.MockSettings;
import com.bytedance.ruler.debug.ui.params.ConstActivity;
import com.bytedance.ruler.debug.ui.params.ParamActivity;
import com.bytedance.ruler.debug.ui.strategy.StrategyTestActivity;
import com.bytedance.ruler.param.ConstRegistry;
import com.bytedance.ruler.param.ParamItem;
import com.bytedance.ruler.param.ParamRegistry;
import com.bytedance.ruler.strategy.StrategyCenter;
import com.bytedance.writer_assistant_flutter.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RulerDebugScreensTest {

    private static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        StrategyCenter.getProviders().clear();
        MockParamStore.clear();
        MockSettings.setEnabled(false);
    }

    @Test
    public void debugHomeListsTheScreensAndOpensTheTappedOne() {
        ParamsPreviewActivity activity = open(ParamsPreviewActivity.class);
        RecyclerView rows = list(activity, R.id.container);
        assertEquals(7, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ConstActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void constAndParamScreensShowKeysWithRealValuesRefreshedEveryFiveSeconds() {
        ConstRegistry.getGetters().put("max_count", new ParamItem<>("max_count", Integer.class, () -> 3));
        AtomicReference<String> status = new AtomicReference<>("foreground");
        ParamRegistry.register(new ParamItem<>("app_status", String.class, status::get));
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        ConstActivity consts = open(ConstActivity.class);
        RecyclerView rows = list(consts, R.id.params_container);
        assertEquals("key", text(rows.getChildAt(0), R.id.key));
        assertEquals("max_count", text(rows.getChildAt(1), R.id.key));
        assertEquals("3", text(rows.getChildAt(1), R.id.real_value));

        ParamActivity params = open(ParamActivity.class);
        rows = list(params, R.id.params_container);
        int last = rows.getAdapter().getItemCount() - 1;
        assertEquals("foreground", text(rows.getChildAt(last), R.id.real_value));
        status.set("background");
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals("background", text(rows.getChildAt(last), R.id.real_value));
    }

    @Test
    public void mockScreenEditsSwitchesAndResetsMockValues() {
        ParamRegistry.register(new ParamItem<>("is_basic_mode", Boolean.class, () -> false));
        MockActivity activity = open(MockActivity.class);
        RecyclerView rows = list(activity, R.id.params_container);
        View row = null;
        for (int i = 1; i < rows.getChildCount(); i++) {
            if ("is_basic_mode".equals(text(rows.getChildAt(i), R.id.key))) row = rows.getChildAt(i);
        }
        assertNotNull(row);
        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
        input.setText("true");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(true, MockParamStore.get("is_basic_mode"));
        assertEquals("true", text(row, R.id.mock_value));

        activity.findViewById(R.id.preview_mock_switch).performClick();
        assertTrue(MockSettings.isEnabled());
        activity.findViewById(R.id.mock_reset_button).performClick();
        assertEquals(null, MockParamStore.get("is_basic_mode"));
    }

    @Test
    public void strategyTestScreenCompilesAndEvaluatesARule() {
        StrategyTestActivity activity = open(StrategyTestActivity.class);
        ((EditText) activity.findViewById(R.id.et_cel)).setText("scene in tags && count >= 2");
        ((EditText) activity.findViewById(R.id.et_params)).setText("{\"scene\": \"bg\", \"tags\": [\"bg\", \"fg\"], \"count\": 2}");
        activity.findViewById(R.id.bt_pre_eval).performClick();
        assertTrue(((TextView) activity.findViewById(R.id.tv_result)).getText().toString().startsWith("[{\"type\":\"param\""));
        activity.findViewById(R.id.bt_eval).performClick();
        assertEquals("result: true", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_cel)).setText("count >=");
        activity.findViewById(R.id.bt_eval).performClick();
        assertTrue(((TextView) activity.findViewById(R.id.tv_result)).getText().toString().startsWith("error:"));
    }

    @Test
    public void strategyDataScreensShowAndCopyTheProviderConfig() {
        RulerTest.provide("local", "{\"rule\": {\"cel\": \"a < 1\"}}");
        StrategyDataActivity data = open(StrategyDataActivity.class);
        RecyclerView rows = list(data, R.id.container);
        assertEquals(3, rows.getAdapter().getItemCount());
        rows.getChildAt(0).findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) data.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("\"cel\": \"a < 1\""));

        DataResourceDefaultStrategyActivity content = open(DataResourceDefaultStrategyActivity.class);
        RecyclerView providers = list(content, R.id.container);
        assertEquals("local", text(providers.getChildAt(0), R.id.item_name));
        assertTrue(text(providers.getChildAt(0), R.id.item_value).contains("a < 1"));
    }

    @Test
    public void hybridScreenKeepsOneFragmentWhenRecreated() {
        ActivityController<HybridTestActivity> controller = Robolectric.buildActivity(HybridTestActivity.class).setup();
        ShadowLooper.idleMainLooper();
        HybridTestActivity activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void hybridConfirmDispatchesTheBridgeRequestAndApiScreenOpens() {
        RulerTest.provide("local", "{\"deny\": {\"cel\": \"bridge_type == 'MiniApp' && app_id == 'tt42'\"}}");
        HybridTestActivity activity = open(HybridTestActivity.class);
        ((EditText) activity.findViewById(R.id.app_id_input)).setText("tt42");
        ((EditText) activity.findViewById(R.id.bridge_name_input)).setText("getLocation");
        activity.findViewById(R.id.button_mini_app).performClick();
        ShadowLog.clear();
        activity.findViewById(R.id.confirm_button).performClick();
        boolean hit = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RulerBridge")) {
            hit |= item.msg.equals("getLocation hit [deny]");
        }
        assertTrue(hit);

        assertNotNull(open(APITestActivity.class).findViewById(R.id.params_container));
    }
}
