/*
 * Hosts a Flutter page in an Android activity whose engine comes from FlutterEngineManager and can
 * be shared with other containers. onCreate reads the route, params and a unique route name from
 * the intent and registers this activity as the route callback on the engine's RouteAppPlugin. It
 * pushes the route once the route channel is ready, either right away or later through
 * onRouteChannelReady. onResume attaches the FlutterView and activity to the engine, and onPause
 * or the next container detaches them. RouterResult replies decide whether the page stays, gets
 * its appear event or finishes. Subclasses tune behaviour through hooks such as
 * delayDetachToNextContainer, isAlignmentWithIOSLifecycle and showScreenShotWhenPaused.
 */
package com.bytedance.flutter.vessel.route.v2;

import a.c_2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.bytedance.SuperMethodUtil;
import com.bytedance.flutter.vessel.VesselEnvironment;
import com.bytedance.flutter.vessel.bridge.VesselBridgeManager;
import com.bytedance.flutter.vessel.common.VesselRuntimeException;
import com.bytedance.flutter.vessel.engine.LifecycleAdapter;
import com.bytedance.flutter.vessel.engine.TrickLifecyclePlugin;
import com.bytedance.flutter.vessel.monitor.IPageInfo;
import com.bytedance.flutter.vessel.monitor.detail.PageLaunchMonitor;
import com.bytedance.flutter.vessel.route.ActivityStackSyncer;
import com.bytedance.flutter.vessel.route.AppLifecycleManager;
import com.bytedance.flutter.vessel.route.CoverCacheManager;
import com.bytedance.flutter.vessel.route.PageLifecycleManager;
import com.bytedance.flutter.vessel.route.RouteAppPlugin;
import com.bytedance.flutter.vessel.route.viewbuilder.PluginRegisterCallback;
import com.bytedance.flutter.vessel.support.NonNull;
import com.bytedance.flutter.vessel.support.Nullable;
import com.bytedance.flutter.vessel.utils.AdsLandingPagePatch;
import com.bytedance.flutter.vessel.utils.CpuBoostUtils;
import com.bytedance.flutter.vessel.utils.FlutterHelper;
import com.bytedance.flutter.vessel.utils.ReflectUtils;
import com.bytedance.flutter.vessel.utils.RouteUtils;
import com.bytedance.transbridgefluimpl.spec.flutter.FlutterBridgeImpl;

import io.flutter.embedding.android.DrawableSplashScreen;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityAndFragmentDelegateProxy;
import io.flutter.embedding.android.FlutterSurfaceView;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.android.SplashScreen;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.mutatorsstack.FlutterMutatorView;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public abstract class DynamicFlutterActivity extends FlutterActivity
        implements IPageInfo, RouteAppPlugin.IRouteCallback, FlutterContainer {

    /**
     * Bundle key under which onSaveInstanceState stores the unique route name, so a recreated
     * activity reuses that name instead of generating a new one in extractParamsFromIntent.
     */
    private static final String KEY_UNIQUE_PAGE_NAME = "__unique_page_name";
    private PageLifecycleManager mPageLifecycleManager;
    private FlutterEngine mFlutterEngine;
    private FlutterView mFlutterView;
    private ImageView mCoverView;
    private FrameLayout mRootView;
    protected PluginRegistry mPluginRegistry;

    public String getUniquePageName() {
        return mUniqueRouteName;
    }

    /**
     * tryNavigateToRoute is called from both onCreate and onRouteChannelReady, and this flag keeps
     * the route from being pushed more than once; mIsRoutePopped does the same for
     * tryPopFlutterRoute, which both onPause and onDestroy call.
     */
    private boolean mIsRoutePushed = false;
    private boolean mIsRoutePopped = false;
    protected String mRoute;
    protected String mUniqueRouteName;
    protected String mViewToken;
    /**
     * After extractParamsFromIntent this is a Map: a missing or non-Map extra is replaced by an
     * empty HashMap, and then by whatever PageLaunchMonitor.notifyOnCreate returns.
     */
    @Nullable
    protected Object mParams;
    protected String mDynamicDillPath;
    /**
     * While true, onStart, onStop and onDestroy make the normal super calls. onCreate sets it to
     * false only when the reflective setBDFlutter call on FlutterActivity succeeds; after that
     * those callbacks pass Activity's own declared method to SuperMethodUtil instead.
     */
    private boolean mOptSuperMethodUtil = true;

    private String mDartEntrypoint;
    private String mDartEntrypointLibrary;

    /**
     * Starts true and is set true again after a disappear on a page that isn't finishing;
     * RouterResult clears it once it has sent onAppear. mResumed mirrors onResume/onPause so that
     * appear is only sent while the page is in the foreground.
     */
    private boolean mNeedsSendAppearEvent = true;
    private boolean mResumed;

    /**
     * Registered on the FlutterView at the end of onCreate and removed in onDestroy; it records
     * the first-frame time under the unique route name.
     */
    protected FlutterUiDisplayListener mFirstFrameListener = new FlutterUiDisplayListener() {
        @Override
        public void onFlutterUiDisplayed() {
            PageLaunchMonitor.recordFirstFrame(mUniqueRouteName);
        }

        @Override
        public void onFlutterUiNoLongerDisplayed() {
            // no-op
        }
    };

    @Override
    @Nullable
    public SplashScreen provideSplashScreen() {
        // Plain white splash with a zero crossfade duration.
        return new DrawableSplashScreen(new ColorDrawable(Color.WHITE), ImageView.ScaleType.FIT_XY, 0);
    }

    @Nullable
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        // Called from inside super.onCreate, after extractParamsFromIntent has set the token,
        // route name and dill path. A dartEntrypoint extra selects a spawned engine and overwrites
        // the view token with "spawnEngine"; otherwise the engine is looked up by the intent's
        // token. Both branches route plugin registration to the two-argument onRegisterPlugins,
        // and the result is kept in mFlutterEngine, which the rest of the class uses directly.
        if (mDartEntrypoint != null) {
            mViewToken = "spawnEngine";
            mFlutterEngine = FlutterEngineManager
                    .getInstance()
                    .obtainSpawnEngine(context, mViewToken, mUniqueRouteName, mDynamicDillPath, new PluginRegisterCallback() {

                        @Override
                        public void onPluginRegister(FlutterEngine engine, PluginRegistry registry) {
                            onRegisterPlugins(engine, registry);
                        }

                    }, needPreCreate(), mDartEntrypoint, mDartEntrypointLibrary);
        } else {
            mFlutterEngine = FlutterEngineManager
                    .getInstance()
                    .obtainFlutterEngine(context, mViewToken, mUniqueRouteName, mDynamicDillPath, new PluginRegisterCallback() {

                        @Override
                        public void onPluginRegister(FlutterEngine engine, PluginRegistry registry) {
                            onRegisterPlugins(engine, registry);
                        }

                    }, needPreCreate());
        }
        return mFlutterEngine;
    }

    protected void onRegisterPlugins(FlutterEngine engine, PluginRegistry registerRegistry) {
        //do nothing
    }

    protected void onRegisterPlugins(PluginRegistry registerRegistry) {
        //do nothing
    }

    /**
     * False stops FlutterActivity's delegate from attaching the shared engine to this activity on
     * its own; attachActivity, detachActivity and performAttach do that explicitly.
     */
    @Override
    public boolean shouldAttachEngineToActivity() {
        return false;
    }

    protected final FlutterView getFlutterView() {
        return mFlutterView;
    }

    protected final FrameLayout getRootView() {
        return mRootView;
    }

    protected final ImageView getCoverView() {
        return mCoverView;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        CpuBoostUtils.tryBoost();
        // Runs before super.onCreate, so a container still attached under the delayed-detach mode
        // releases the engine before this one obtains it.
        tryDetachPreviousContainer();
        // Must come before super.onCreate, because provideFlutterEngine reads the token, unique
        // name, dill path and entrypoint set here.
        extractParamsFromIntent(savedInstanceState);
        try {
            ReflectUtils.invokeMethodWithException(FlutterActivity.class, "setBDFlutter",
                    new Class[]{boolean.class}, new Object[]{true}, this);
            mOptSuperMethodUtil = false;
        } catch (VesselRuntimeException e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);

        // Viewport metrics are pushed here, before the view has been laid out; the frame itself is
        // only scheduled at the end of onCreate, once listeners and plugins are set up.
        FlutterJNI flutterJNI = getEngineJNI();
        boolean canTransSizeEarly = tryPretransViewPortSize(flutterJNI);

        PageLaunchMonitor.recordTimestamp(mUniqueRouteName, "end_create_container");

        // The registry can be null; every later use either checks it or goes through
        // RouteAppPlugin.getRouteAppPluginFromRegistry.
        mPluginRegistry = FlutterEngineManager.getInstance()
                .getPluginRegistryOfEngine(getFlutterEngine());
        if (mPluginRegistry != null) {
            RouteAppPlugin vesselPlugin = RouteAppPlugin.getRouteAppPluginFromRegistry(mPluginRegistry);
            if (vesselPlugin != null) {
                vesselPlugin.registerRouteCallback(mUniqueRouteName, this);
                // If the channel isn't ready yet, the route is pushed later from
                // onRouteChannelReady, which the registered callback triggers.
                if (vesselPlugin.isRouteChannelReady()) {
                    tryNavigateToRoute();
                }
            }
        }
        attachActivity();

        // Pairs with onSaveInstanceState, which writes the engine's control-surface state into the
        // same bundle.
        mFlutterEngine.getActivityControlSurface().onRestoreInstanceState(savedInstanceState);

        // Update the status bar to have a transparent background for draw-behind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0x00000000);
        }
        mPageLifecycleManager = new PageLifecycleManager(mUniqueRouteName, mPluginRegistry);
        AppLifecycleManager.addAppLifecycleListener(this, mPluginRegistry);
        ActivityStackSyncer.getInstance().attachActivityPluginRegistry(this, mPluginRegistry);
        if (null != mFlutterView) {
            mFlutterView.addOnFirstFrameRenderedListener(mFirstFrameListener);
        }
        // Only when tryPretransViewPortSize really set metrics is a frame requested immediately
        // with that pre-set size.
        if (canTransSizeEarly) {
            ReflectUtils.invokeMethod(FlutterJNI.class, "scheduleFrameNow", flutterJNI);
        }
    }

    /**
     * Does nothing unless delayDetachToNextContainer is true. In that mode onPause leaves the view
     * attached, and the next container detaches the previous one here through
     * FlutterContainerManager on create or resume. Exceptions are caught so that a failing old
     * container doesn't stop this one from starting.
     */
    private void tryDetachPreviousContainer() {
        if (!delayDetachToNextContainer()) {
            return;
        }
        FlutterContainer previousContainer = FlutterContainerManager.getInstance().getAttachedContainer();
        if (previousContainer != null && previousContainer != this) {
            try {
                previousContainer.detachFromEngineIfNeeded();
            } catch (Throwable e) {
                c_2.a(e, "tryDetachPreviousContainer exception");
            }
        }
    }

    /**
     * Wraps Flutter's view in a FrameLayout, with a hidden ImageView cover added after it so the
     * cover draws on top. onCreateContentView lets subclasses wrap the root. If no FlutterView is
     * found inside the given view, the activity finishes.
     */
    @Override
    public void setContentView(View view) {
        mCoverView = new ImageView(this);
        mRootView = new FrameLayout(this);
        mRootView.addView(view);
        mRootView.addView(mCoverView);
        mCoverView.setVisibility(View.GONE);
        super.setContentView(onCreateContentView(mRootView));
        mFlutterView = findFlutterView(view);
        if (null == mFlutterView) {
            finish();
        }
    }

    private void attachActivity() {
        TrickLifecyclePlugin.tryAttachActivity(mFlutterEngine.getActivityControlSurface(), this, getLifecycle());
    }

    private void detachActivity() {
        TrickLifecyclePlugin.tryDetachActivity(mFlutterEngine.getActivityControlSurface(), this);
    }

    protected boolean isAlignmentWithIOSLifecycle() {
        return false;
    }

    protected boolean showScreenShotWhenPaused() {
        return false;
    }

    /**
     * When the view tree holds a FlutterMutatorView, the whole root view is drawn into an
     * ARGB_8888 bitmap. Otherwise the renderer's bitmap is used, and only while the engine's JNI
     * is attached. A non-null bitmap is shown on the cover and cached under getCacheToken until
     * hideScreenShot or onDestroy removes it.
     */
    protected void showScreenShot() {
        if (isFinishing()) {
            return;
        }
        FlutterEngine flutterEngine = mFlutterView.getAttachedFlutterEngine();
        if (flutterEngine == null) {
            return;
        }
        Bitmap bitmap;
        if (hashPlatFromView(mFlutterView)) {
            View view = mRootView;
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        } else {
            if (!FlutterHelper.isJNIAttachedToEngine(flutterEngine)) {
                return;
            }
            bitmap = flutterEngine.getRenderer().getBitmap();
        }
        if (null != bitmap) {
            mCoverView.setImageBitmap(bitmap);
            mCoverView.setVisibility(View.VISIBLE);
            CoverCacheManager.instance(this).saveToCache(getCacheToken(), mCoverView, bitmap);
        }
    }

    /**
     * Depth-first search for a FlutterMutatorView; a null view gives false.
     */
    protected boolean hashPlatFromView(View view) {
        if (view == null) {
            return false;
        }
        if (view instanceof FlutterMutatorView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hashPlatFromView(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: token "defaultV2Activity" and name "/detail/3" give "defaultV2Activity_detail_3";
     * every slash becomes an underscore.
     */
    private String getCacheToken() {
        return (mViewToken + mUniqueRouteName).replaceAll("/", "_");
    }

    /**
     * Acts only in the RESUMED state, so a success reply that arrives while the page is paused
     * leaves the cover and its cache entry in place.
     */
    private void hideScreenShot() {
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            mCoverView.setVisibility(View.GONE);
            mCoverView.setImageBitmap(null);
            CoverCacheManager.instance(this).removeCache(getCacheToken());
        }
    }

    @Override
    public void hideCoverView() {
    }

    /**
     * Depth-first in child order; returns the first FlutterView found, or null.
     */
    private FlutterView findFlutterView(View view) {
        if (view instanceof FlutterView) {
            return (FlutterView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                FlutterView flutterView = findFlutterView(child);
                if (flutterView != null) {
                    return flutterView;
                }
            }
        }
        return null;

    }

    protected View onCreateContentView(View flutterView) {
        return flutterView;
    }

    private void extractParamsFromIntent(@Nullable Bundle savedInstanceState) {
        mViewToken = getIntent().getStringExtra("viewToken");
        // A missing or empty token falls back to "defaultV2Activity", which also feeds
        // getCacheToken and the engine lookup.
        if (TextUtils.isEmpty(mViewToken)) {
            mViewToken = "defaultV2Activity";
        }

        mRoute = getIntent().getStringExtra("route");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mParams = bundle.get("params");
        }
        // Anything that isn't a Map is replaced, because the cast below and the plugin calls
        // expect a Map.
        if (mParams == null || !(mParams instanceof Map)) {
            mParams = new HashMap<String, String>();
        }

        // A saved name is preferred so a recreated activity keeps addressing the same Flutter
        // route; only when none was saved is a fresh one generated.
        if (savedInstanceState != null) {
            mUniqueRouteName = savedInstanceState.getString(KEY_UNIQUE_PAGE_NAME);
            if (mUniqueRouteName == null) {
                mUniqueRouteName = RouteUtils.getUniqueRouteName(mRoute, this);
            }
        } else {
            mUniqueRouteName = RouteUtils.getUniqueRouteName(mRoute, this);
        }

        PageLaunchMonitor.recordTimestamp(mUniqueRouteName, "start_create_container");

        mDynamicDillPath = getIntent().getStringExtra("package_dill_path");
        mParams = PageLaunchMonitor.notifyOnCreate((Map<String, Object>) mParams, mUniqueRouteName, this);
        mDartEntrypoint = getIntent().getStringExtra("dartEntrypoint");
        mDartEntrypointLibrary = getIntent().getStringExtra("dartEntrypointLibrary");
    }

    /**
     * Invoked by the RouteAppPlugin this activity registered with in onCreate; it covers the case
     * where the channel wasn't ready during onCreate.
     */
    @Override
    public void onRouteChannelReady() {
        tryNavigateToRoute();
        ActivityStackSyncer.getInstance().tryPostActivityHistory(this);
    }

    private void tryNavigateToRoute() {
        if (mIsRoutePushed) {
            return;
        }

        // If the plugin is missing or its channel isn't ready, nothing happens and the flag stays
        // false, so a later onRouteChannelReady can still push the route.
        RouteAppPlugin vesselPlugin = RouteAppPlugin.getRouteAppPluginFromRegistry(mPluginRegistry);
        if (vesselPlugin != null && vesselPlugin.isRouteChannelReady()) {
            AdsLandingPagePatch.appendAdsLandingPagePatch(this, mRoute, mParams, true);
            vesselPlugin.navigateTo(mRoute, mUniqueRouteName, ActivityStackSyncer.getStackIdFromActivity(this), mParams, new RouterResult());
            mIsRoutePushed = true;
        }
    }

    /**
     * True means the route is shown: the cover is removed and appear is sent once while resumed.
     * Anything else (false, null), error or notImplemented finishes the activity.
     */
    class RouterResult implements MethodChannel.Result {

        /**
         * The same handling serves replies to navigateTo, showPage and onHotRestart.
         */
        @Override
        public void success(@Nullable Object result) {
            if (Boolean.TRUE.equals(result)) {
                hideScreenShot();
                // If the reply arrives before onResume, appear is skipped and the flag stays set;
                // the showPage call in onResume then produces another reply, which can send it.
                if (mNeedsSendAppearEvent && mResumed) {
                    mPageLifecycleManager.onAppear();
                    mNeedsSendAppearEvent = false;
                }
            } else {
                finish();
            }
        }

        @Override
        public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            finish();
        }

        @Override
        public void notImplemented() {
            finish();
        }
    }

    /**
     * Called on every onResume to bring this page's route forward on the shared engine, tagged
     * with this activity's stack id. It is skipped when there is no unique name or the channel
     * isn't ready.
     */
    private void showPage() {
        if (TextUtils.isEmpty(mUniqueRouteName)) {
            return;
        }
        RouteAppPlugin vesselPlugin = RouteAppPlugin.getRouteAppPluginFromRegistry(mPluginRegistry);
        if (vesselPlugin != null && vesselPlugin.isRouteChannelReady()) {
            vesselPlugin.showPage(mUniqueRouteName, ActivityStackSyncer.getStackIdFromActivity(this),
                    new RouterResult());
        }
    }

    private void tryPopFlutterRoute() {
        if (TextUtils.isEmpty(mRoute)) {
            return;
        }
        // isDestroyed only exists from API 17, so on older versions only isFinishing counts.
        boolean isSupportDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        boolean isDestroyed = isSupportDestroyed && isDestroyed();
        // Pop the flutter route only once, when the page is finishing or destroyed
        if (!mIsRoutePopped && (isFinishing() || isDestroyed)) {
            // Without a unique name the flag stays false; a missing plugin still marks the route
            // as popped.
            if (!TextUtils.isEmpty(mUniqueRouteName)) {
                RouteAppPlugin vesselPlugin = RouteAppPlugin.getRouteAppPluginFromRegistry(mPluginRegistry);
                if (vesselPlugin != null) {
                    vesselPlugin.popFlutter(mUniqueRouteName);
                }
                mIsRoutePopped = true;
            }
        }
    }

    /**
     * The unique name is saved so extractParamsFromIntent can reuse it after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_UNIQUE_PAGE_NAME, mUniqueRouteName);
        mFlutterEngine.getActivityControlSurface().onSaveInstanceState(outState);
    }

    /**
     * If the view was still attached, for example because detach was delayed, super.onResume runs
     * first. Otherwise it runs only after showPage, detaching the previous container and
     * performAttach.
     */
    @Override
    protected void onResume() {
        mResumed = true;
        boolean previousAttached = isAttached;
        if (previousAttached) {
            super.onResume();
        }
        showPage();
        tryDetachPreviousContainer();
        performAttach();

        if (!previousAttached) {
            super.onResume();
        }
    }

    /**
     * True between performAttach and performDetach; both return early when it already has the
     * target value, so repeated calls do nothing.
     */
    private boolean isAttached;

    /**
     * Attaches the activity to the engine's control surface and the view to the engine, and points
     * the bridge and the Flutter delegate at this activity. It then records this as the attached
     * container, which is what a later tryDetachPreviousContainer finds.
     */
    private void performAttach() {
        if (isAttached) {
            return;
        }
        attachActivity();

        // Attach view
        mFlutterView.attachToFlutterEngine(mFlutterEngine);

        if (mPluginRegistry != null) {
            FlutterBridgeImpl flutterBridge = VesselBridgeManager.getVesselPluginHolder(mPluginRegistry)
                    .getFlutterBridge();
            if (flutterBridge != null) {
                flutterBridge.delegate(this, mFlutterView);
            }
        }

        FlutterActivityAndFragmentDelegateProxy.onAttach(delegate, this);
        FlutterContainerManager.getInstance().onContainerAttached(this);

        isAttached = true;
    }

    @Override
    protected void onPause() {
        mResumed = false;
        super.onPause();

        // With iOS-style alignment, a pause that isn't a finish sends no disappear here; onStop
        // decides instead.
        if (!isAlignmentWithIOSLifecycle() || isFinishing()) {
            mPageLifecycleManager.onDisappear();
            // A page that isn't finishing will need an appear event again when it comes back.
            mNeedsSendAppearEvent = !isFinishing();
        }
        if (showScreenShotWhenPaused()) {
            this.showScreenShot();
        }
        tryPopFlutterRoute();

        // In the delayed mode the view stays attached until the next container or onDestroy
        // detaches it.
        if (!delayDetachToNextContainer()) {
            performDetach();
        }
    }

    /**
     * Activity-level detach and the page destroy event happen only when finishing; the view is
     * detached from the engine on every call.
     */
    private void performDetach() {
        if (!isAttached) {
            return;
        }
        if (isFinishing()) {
            mPageLifecycleManager.onDestroy();
            detachActivity();
            mFlutterEngine.getActivityControlSurface().detachFromActivity();
        }
        try {
            mFlutterView.detachFromFlutterEngine();
        } catch (Throwable e) {
            c_2.a(e, "performDetach exception");
        }

        // Restore the opacity of the surface view
        View flutterSurfaceOrTexture = mFlutterView.getChildAt(0);
        if (flutterSurfaceOrTexture instanceof FlutterSurfaceView) {
            flutterSurfaceOrTexture.setAlpha(1f);
        }

        // By default the engine's lifecycle channel is told the app is resumed even after this
        // container detaches; a subclass returning false reports paused instead.
        if (isAppForceResumed()) {
            mFlutterEngine.getLifecycleChannel().appIsResumed();
        } else {
            mFlutterEngine.getLifecycleChannel().appIsPaused();
        }

        // Reported on every detach, not only on destroy.
        PageLaunchMonitor.notifyOnDestroy(mUniqueRouteName, true);

        FlutterContainerManager.getInstance().onContainerDetached(this);
        isAttached = false;
    }

    /**
     * Called by another container from its tryDetachPreviousContainer.
     */
    @Override
    public void detachFromEngineIfNeeded() {
        performDetach();
    }

    protected boolean delayDetachToNextContainer() {
        return false;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onStart() {
        // The branch depends on mOptSuperMethodUtil; exceptions from the reflective path are
        // printed and ignored, and the lifecycle event is forwarded through LifecycleAdapter
        // either way.
        if (mOptSuperMethodUtil) {
            super.onStart();
        } else {
            try {
                SuperMethodUtil.a(Activity.class.getDeclaredMethod("onStart"), this);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        LifecycleAdapter.handleLifecycleEvent(getLifecycle(), Lifecycle.Event.ON_START);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onStop() {
        if (mOptSuperMethodUtil) {
            super.onStop();
        } else {
            try {
                SuperMethodUtil.a(Activity.class.getDeclaredMethod("onStop"), this);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } 
        }
        // With iOS-style alignment, a stop that isn't a finish sends disappear only when the top
        // activity belongs to this app's package.
        if (isAlignmentWithIOSLifecycle() && !isFinishing()) {
            ComponentName componentName = FlutterHelper.getTopActivityName(this);
            String hostPackageName = getComponentName().getPackageName();
            if (componentName.getPackageName().equals(hostPackageName)) {
                mPageLifecycleManager.onDisappear();
                mNeedsSendAppearEvent = true;
            }
        }
        LifecycleAdapter.handleLifecycleEvent(getLifecycle(), Lifecycle.Event.ON_STOP);
        // Stopping the activity re-reports the app as resumed to the engine unless a subclass
        // overrides isAppForceResumed.
        if (isAppForceResumed()) {
            mFlutterEngine.getLifecycleChannel().appIsResumed();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onDestroy() {
        if (mOptSuperMethodUtil) {
            super.onDestroy();
        } else {
            try {
                SuperMethodUtil.a(Activity.class.getDeclaredMethod("onDestroy"), this);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } 
        }
        LifecycleAdapter.handleLifecycleEvent(getLifecycle(), Lifecycle.Event.ON_DESTROY);

        // The cover cache entry is dropped first. The route pop runs again in case onPause didn't
        // pop it, then detach, and finally the engine manager is notified by token and unique
        // name.
        CoverCacheManager.instance(this).removeCache(getCacheToken());

        tryPopFlutterRoute();
        performDetach();
        FlutterEngineManager.getInstance().onPageDestroyed(mViewToken, mUniqueRouteName);

        if (null != mFlutterView) {
            mFlutterView.removeOnFirstFrameRenderedListener(mFirstFrameListener);
        }

        if (isAppForceResumed()) {
            mFlutterEngine.getLifecycleChannel().appIsResumed();
        }


    }

    /**
     * Pushes the route again without a stack id. When the view is attached, showPage is posted to
     * the view's queue, so it runs on a later pass of the main loop, after navigateTo has been
     * issued.
     */
    @Override
    public void onHotRestart() {
        if (TextUtils.isEmpty(mRoute)) {
            return;
        }
        final RouteAppPlugin vesselPlugin = RouteAppPlugin.getRouteAppPluginFromRegistry(mPluginRegistry);
        if (vesselPlugin != null && vesselPlugin.isRouteChannelReady()) {
            vesselPlugin.navigateTo(mRoute, mUniqueRouteName, mParams, new RouterResult());
            // Only show the page when the view is attached to the engine
            if (mFlutterView.isAttachedToFlutterEngine()) {
                mFlutterView.post(new Runnable() {
                    @Override
                    public void run() {
                        vesselPlugin.showPage(mUniqueRouteName, new RouterResult());
                    }
                });
            }
        }
    }

    @Override
    public void finishPage(Map<String, Object> map) {
        finish();
    }

    @Override
    public String getPageId() {
        // Empty string when there is no route.
        return mRoute != null ? mRoute : "";
    }

    public boolean needPreCreate() {
        return false;
    }

    //支持预先初始化 1：宽 2：高
    public Size pretransViewPortSize() {
        // Null by default, which disables the early viewport; otherwise width and height are used
        // as the ViewportMetrics size, with the display density as pixel ratio.
        return null;
    }

    /**
     * Needs the global VesselEnvironment.preTransViewSizeOnActivity switch, a positive width and
     * height, and a positive density. Example: size 1080x1920 at density 2.75 gives metrics of
     * 1080x1920 with ratio 2.75 and returns true. In every other case it returns false and no
     * early frame is scheduled.
     */
    private boolean tryPretransViewPortSize(FlutterJNI flutterJNI) {
        if (flutterJNI == null) {
            return false;
        }

        Size size = pretransViewPortSize();
        boolean result = (VesselEnvironment.preTransViewSizeOnActivity
                && size != null && size.getWidth() > 0 && size.getHeight() > 0);
        if (result) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (dm.density > 0) {
                FlutterRenderer.ViewportMetrics metrics = new FlutterRenderer.ViewportMetrics();
                metrics.devicePixelRatio = dm.density;
                metrics.width = size.getWidth();
                metrics.height = size.getHeight();
                mFlutterEngine.getRenderer().setViewportMetrics(metrics);
                // The caller schedules a frame right away
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when any link in the engine, executor, JNI chain is missing, which
     * tryPretransViewPortSize treats as "don't pre-size".
     */
    private FlutterJNI getEngineJNI() {

        if (mFlutterEngine == null
                || mFlutterEngine.getDartExecutor() == null
                || mFlutterEngine.getDartExecutor().getFlutterJNI() == null) {

            return null;
        }
        return mFlutterEngine.getDartExecutor().getFlutterJNI();
    }

    protected boolean isAppForceResumed() {
        return true;
    }

    @Nullable
    @Override
    public PlatformPlugin providePlatformPlugin(@Nullable Activity activity, @NonNull FlutterEngine flutterEngine) {
        // No PlatformPlugin is supplied from this activity.
        return null;
    }

    /**
     * False keeps FlutterActivity from destroying the shared engine along with this activity; the
     * engine's lifetime is left to FlutterEngineManager, which onDestroy notifies.
     */
    @Override
    public boolean shouldDestroyEngineWithHost() {
        return false;
    }

    @Override
    public String getDillPluginName() {
        return "";
    }
}
