/*
 * Provides a test screen that exercises inter-process calls and content-provider access, one
 * button per operation. onCreate logs the launching intent and then wires each button to a single
 * helper call. IntentTest covers starting an activity, starting a service and sending a broadcast.
 * ContentProviderTest covers reads from the calendar, contacts, photos and videos, as well as get,
 * insert, update, delete, bulk-insert and batch operations on a remote provider. The bind test is
 * handled by opening BindServiceActivity. Each lifecycle callback reports to ActivityTracer before
 * calling the superclass, and onStop goes through the same transition pre-draw helper as
 * BindServiceActivity.
 */
package com.bytedance.privtrust.sensitive.api;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtrust.base_component.common.IntentParser;
import com.bytedance.privtrust.sensitive.api.cprInfo.ContentProviderTest;
import com.bytedance.privtrust.sensitive.api.cprInfo.IntentTest;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import kotlin.jvm.internal.Intrinsics;

public final class CprActivity extends AppCompatActivity {
    // Stops the activity, then dispatches a pre-draw pass when the transition crash optimizer is active.
    public static void onStopWithTransitionFix(CprActivity activity) {
        // Stopping happens before the pre-draw pass. That pass runs only when the optimizer holds
        // a context and the API level is 21 or higher, and any throwable it raises is swallowed.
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
        // This wrapper exists because the static onStopWithTransitionFix cannot call super.onStop
        // on its own.
        super.onStop();
    }

    @Override
    @RequiresApi(api = 21)
    protected final void onCreate(Bundle bundle) {
        ActivityTracer.onActivityCreated(this, bundle);
        super.onCreate(bundle);
        setContentView(R.layout.activity_cpr_test);
        setTitle("IPC Test");
        IntentParser parser = IntentParser.INSTANCE;
        Intent intent = getIntent();
        // The non-null check on getIntent keeps a null from reaching the parser; if it is null,
        // onCreate fails at this point.
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // The log tag is "IpcTestActivity" rather than the class name, so filter on that tag to
        // find this output.
        Log.d("IpcTestActivity", "onCreate: " + parser.parseIntentAsString(intent, false));
        Button button = findViewById(R.id.btn_start_activity);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Inside an anonymous listener, `this` refers to the listener, so CprActivity.this
                // is used to pass the activity as the context.
                IntentTest.INSTANCE.startActivity(CprActivity.this);
            }
        });
        Button button2 = findViewById(R.id.btn_start_service);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                IntentTest.INSTANCE.startService(CprActivity.this);
            }
        });
        Button button3 = findViewById(R.id.btn_bind_service);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Unlike the other buttons, this one only opens BindServiceActivity, which binds
                // the remote service in its own onCreate.
                startActivity(new Intent(CprActivity.this, BindServiceActivity.class));
            }
        });
        Button button4 = findViewById(R.id.btn_send_broadcast);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                IntentTest.INSTANCE.sendBroadcast(CprActivity.this);
            }
        });
        Button button5 = findViewById(R.id.btn_get_calendar);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // This button and the next three each pass this activity to one
                // ContentProviderTest read, for calendar, contacts, photos and videos in turn.
                ContentProviderTest.INSTANCE.getCalendar(CprActivity.this);
            }
        });
        Button button6 = findViewById(R.id.btn_get_contacts);
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ContentProviderTest.INSTANCE.getContacts(CprActivity.this);
            }
        });
        Button button7 = findViewById(R.id.btn_get_photo);
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ContentProviderTest.INSTANCE.getPhotos(CprActivity.this);
            }
        });
        Button button8 = findViewById(R.id.btn_get_video);
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ContentProviderTest.INSTANCE.getVideos(CprActivity.this);
            }
        });
        Button button9 = findViewById(R.id.btn_get_remote_provider);
        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // This button and the following five each run one operation on the remote
                // provider: get, insert, update, delete, bulk insert and batch apply.
                ContentProviderTest.INSTANCE.getRemoteProvider(CprActivity.this);
            }
        });
        Button button10 = findViewById(R.id.btn_ins_remote_provider);
        button10.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ContentProviderTest.INSTANCE.insertRemoteProvider(CprActivity.this);
            }
        });
        Button button11 = findViewById(R.id.btn_update_remote_provider);
        button11.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ContentProviderTest.INSTANCE.updateRemoteProvider(CprActivity.this);
            }
        });
        Button button12 = findViewById(R.id.btn_del_remote_provider);
        button12.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ContentProviderTest.INSTANCE.deleteRemoteProvider(CprActivity.this);
            }
        });
        Button button13 = findViewById(R.id.btn_bulk_ins_remote_provider);
        button13.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ContentProviderTest.INSTANCE.bulkInsertRemoteProvider(CprActivity.this);
            }
        });
        Button button14 = findViewById(R.id.btn_apply_batch_remote_provider);
        button14.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ContentProviderTest.INSTANCE.applyBatchRemoteProvider(CprActivity.this);
            }
        });
    }

    @Override
    protected final void onDestroy() {
        ActivityTracer.onActivityDestroyed(this);
        // Nothing is bound or registered here, so onDestroy only reports to the tracer before the
        // superclass call.
        super.onDestroy();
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
        // The superclass onStop is reached only through this helper, so removing the call would
        // skip it.
        onStopWithTransitionFix(this);
    }
}
