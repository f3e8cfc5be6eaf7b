/*
 * Test activity whose two buttons run shell commands through AdbShellExecutor and append the
 * output to one shared StringBuilder, which is shown in a scrollable TextView. The button bound
 * from pm_list_packages_btn runs netstat -aux, and the one from ifconfig_btn runs pm list packages
 * -3. Each click adds to the earlier text instead of replacing it, so the view keeps a history of
 * every run since the activity was created. onStop goes through stopWithPreDrawDispatch, which
 * calls the real super.onStop via superOnStop and then forces a pre-draw pass.
 */
package com.bytedance.privtrust.sensitive.api.adb;

import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.privtrust.sensitive.api.R;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class AdbShellTesting extends AppCompatActivity {

    private Button btnPmListPackages;
    private Button btnIfConfig;
    TextView mTextView;
    /**
     * Holds the output and stack traces of every click; nothing in this class clears it.
     */
    final StringBuilder sb = new StringBuilder();

    /**
     * Stops the activity, then forces a pre-draw dispatch on the decor view.
     */
    public static void stopWithPreDrawDispatch(AdbShellTesting activity) {
        // super.onStop runs first; the pre-draw dispatch is tried only when
        // EnterTransitionCrashOptimizer has a context and the API level is 21 or higher.
        activity.superOnStop();
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable e) {
                    // a failing dispatch must not break onStop
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // A static helper cannot call super on another instance, and calling activity.onStop()
        // there would re-enter this override, so the public superOnStop carries the super call.
        stopWithPreDrawDispatch(this);
    }



    /**
     * replace super.onStop();
     */
    public void superOnStop() {
        super.onStop();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adbshell);
        // This writer pair turns IOException stack traces from the netstat handler into text.
        StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);

        btnPmListPackages = (Button) findViewById(R.id.pm_list_packages_btn);
        btnIfConfig = (Button) findViewById(R.id.ifconfig_btn);

        mTextView = findViewById(R.id.adb_output_textview);
        mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnPmListPackages.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                try {
                    String res = AdbShellExecutor.execAdbCommand("netstat -aux");
                    sb.append(res);
                } catch (IOException e) {
                    Toast.makeText(AdbShellTesting.this, "execute netstat -aux fail", Toast.LENGTH_SHORT).show();
                    Toast.makeText(AdbShellTesting.this, Log.getStackTraceString(e), Toast.LENGTH_SHORT).show();
                    // The buffer is reset before each trace, so only the latest trace is appended,
                    // not every earlier one again.
                    stringWriter.getBuffer().setLength(0);
                    e.printStackTrace(printWriter);
                    printWriter.flush();
                    sb.append(stringWriter.toString());
                }
                Toast.makeText(AdbShellTesting.this, "execute netstat -aux success", Toast.LENGTH_SHORT).show();
                // The whole accumulated text is shown each time, not just the output of this run.
                mTextView.setText(sb + "\n");
            }

        });
        btnIfConfig.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                try {
                    String result = AdbShellExecutor.execAdbCommand("pm list packages -3");
                    Toast.makeText(AdbShellTesting.this, result+"", Toast.LENGTH_SHORT).show();
                    sb.append(result);

                } catch (IOException e) {
                    Toast.makeText(AdbShellTesting.this, "execute pm list packages fail", Toast.LENGTH_SHORT).show();
                    // Unlike the netstat handler, this one builds the trace text with
                    // Log.getStackTraceString and also prints it to standard error.
                    sb.append(Log.getStackTraceString(e));
                    e.printStackTrace();
                }
                Toast.makeText(AdbShellTesting.this, "execute pm list packages success", Toast.LENGTH_SHORT).show();
                mTextView.setText(sb + "\n");
            }

        });
    }
}
