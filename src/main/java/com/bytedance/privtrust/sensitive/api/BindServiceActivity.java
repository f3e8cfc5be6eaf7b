/*
 * Binds to a service in another package and sends it two test calls through an AIDL interface, one
 * button per call. The shared serviceConnection stores the remote interface in aidlInterface when
 * the service connects and clears it when the service disconnects. The buttons read that field and
 * do nothing while it is null. Binding starts in onCreate and ends in onDestroy, and a death
 * recipient rebinds if the remote process dies while the activity is still alive.
 */
package com.bytedance.privtrust.sensitive.api;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtrust.aidl.IRemoteService;
import com.bytedance.privtrust.aidl.RemoteServiceStub;
import com.bytedance.privtrust.sensitive.api.cprInfo.IntentTest;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import kotlin.jvm.internal.Intrinsics;

public final class BindServiceActivity extends AppCompatActivity {
    /**
     * The same instance is passed to bindService and to unbindService, so the unbind matches the
     * binding made earlier.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Intrinsics.checkParameterIsNotNull(componentName, "name");
            Intrinsics.checkParameterIsNotNull(iBinder, "service");
            Log.d("BindServiceActivity", "onServiceConnected: " + iBinder);
            // Between this point and a disconnect, the button handlers can reach the remote
            // service through this field.
            aidlInterface = RemoteServiceStub.asInterface(iBinder);
            try {
                // When the remote process dies, the activity binds again with the same connection,
                // unless it is destroyed and so unbound for good.
                iBinder.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        if (!isDestroyed()) {
                            bindService();
                        }
                    }
                }, 0);
            } catch (RemoteException e) {
                // linkToDeath throws RemoteException if the binder is already dead, and that
                // exception escapes onServiceConnected unchecked.
                throw sneakyThrow(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Intrinsics.checkParameterIsNotNull(componentName, "name");
            Log.d("BindServiceActivity", "onServiceDisconnected: ");
            // Until the next connection, both buttons become no-ops.
            aidlInterface = null;
        }
    };
    /**
     * This field is null before the first connection and after each disconnect.
     */
    IRemoteService aidlInterface;

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is unchecked, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write `throw sneakyThrow(e)`, since the
        // method never returns.
        throw (T) thrown;
    }

    // Stops the activity, then dispatches a pre-draw pass when the transition crash optimizer is active.
    public static void onStopWithTransitionFix(BindServiceActivity activity) {
        // super.onStop runs first. The pre-draw pass runs only when the optimizer has a context
        // and the API level is 21 or higher, and any throwable it raises is ignored.
        activity.callSuperOnStop();
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public final void callSuperOnStop() {
        // A static helper cannot call super directly, so this method exposes the superclass onStop
        // to onStopWithTransitionFix.
        super.onStop();
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        ActivityTracer.onActivityCreated(this, bundle);
        super.onCreate(bundle);
        setContentView(R.layout.activity_bind_service);
        setTitle("BindService Test");
        Button button = findViewById(R.id.btn_test_api);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Reading the field once into a local means a disconnect between the null check
                // and the call cannot make the call hit null.
                IRemoteService aIDLInterface = aidlInterface;
                if (aIDLInterface != null) {
                    aIDLInterface.callApi(0, "11111");
                }
            }
        });
        Button button2 = findViewById(R.id.btn_test_intent);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent();
                IntentTest.INSTANCE.fillIntent(intent);
                IRemoteService aIDLInterface = aidlInterface;
                if (aIDLInterface != null) {
                    // The intent is filled by the same helper used for binding and is then passed
                    // across the binder.
                    aIDLInterface.sendIntent("sensitive_api", "aidl", intent);
                }
            }

        });
        // Binding in onCreate pairs with the unbindService call in onDestroy.
        bindService();
    }

    @Override
    protected final void onDestroy() {
        ActivityTracer.onActivityDestroyed(this);
        super.onDestroy();
        unbindService(serviceConnection);
    }

    @Override
    protected final void onPause() {
        ActivityTracer.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected final void onResume() {
        ActivityTracer.onActivityResumed(this);
        super.onResume();
    }

    @Override
    protected final void onStart() {
        ActivityTracer.onActivityStarted(this);
        super.onStart();
    }

    @Override
    protected final void onStop() {
        ActivityTracer.onActivityStopped(this);
        // This override does not call super.onStop itself; the helper does so through
        // callSuperOnStop.
        onStopWithTransitionFix(this);
    }

    final void bindService() {
        Intent intent = new Intent();
        // An explicit component targets the service in the other package by its class name.
        intent.setClassName("com.bytedance.privtrust.cpr", "com.bytedance.privtrust.cpr.MyService");
        IntentTest.INSTANCE.fillIntent(intent);
        // Flag 1 is Context.BIND_AUTO_CREATE, which lets the binding create the service if it is
        // not already running.
        bindService(intent, serviceConnection, 1);
    }
}
