/*
 * Runs shell commands by starting processes through runExec, which reports each Runtime.exec call
 * to ApiInterceptor and may hand back a substituted Process instead of starting one. RootCommand
 * starts su and writes the command to its standard input. execAdbCommand runs the command itself
 * and collects its standard output as text. Both destroy the process once they finish.
 */
package com.bytedance.privtrust.sensitive.api.adb;

import android.util.Log;
import android.util.Pair;

import com.bytedance.helios.sdk.ApiInterceptor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AdbShellExecutor {

    private static final String TAG = "ComUtility";

    /**
     * Returns true whenever starting su, writing and waiting finish without an exception; the exit
     * code of su is not read, so the result does not tell whether the command itself succeeded.
     */
    public static boolean RootCommand(String command) {
        Process process = null;
        DataOutputStream os;
        try {
            process = runExec(Runtime.getRuntime(), "su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            // The exit line makes the su shell end after the command, which lets waitFor below
            // return.
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception e) {
            Log.e(TAG, "获取root权限失败： " + e.getMessage());
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        Log.d(TAG, "获取root权限成功");
        return true;
    }

    /**
     * Runtime.exec routed through the privacy monitor, which may replace the result.
     */
    private static Process runExec(Runtime runtime,String s) throws IOException {
        ApiInterceptor.onApiEnter(102900);
        Pair<Boolean, Process> execPair = ApiInterceptor.preInvoke(runtime, new Object[]{s}, 102900, "java.lang.Process", false, null);
        // When preInvoke reports a replacement, its Process is returned at once, and neither exec
        // nor postInvoke runs.
        if(execPair.first) return execPair.second;

        Process ret = runtime.exec(s);
        ApiInterceptor.postInvoke(ret, runtime, new Object[]{s}, 102900, "com_bytedance_privtrust_sensitive_api_adb_AdbShellExecutor_java_lang_Runtime_exec(Ljava/lang/Runtime;Ljava/lang/String;)Ljava/lang/Process;");
        return ret;
    }
    /**
     * 执行adb的shell命令
     */
    public static String execAdbCommand(String cmd) throws IOException {
        Process process = runExec(Runtime.getRuntime(), cmd);
        StringBuilder result = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Each line gets "-\n" appended, so output lines "a" and "b" give "a-\nb-\n"; no
                // output gives an empty string.
                result.append(line + "-\n");
            }
            // A nonzero exit code is only printed, and the output collected so far is still
            // returned.
            if (process.waitFor() != 0) {
                System.err.println("exit value = " + process.exitValue());
            }
            Log.i(TAG,  "****" + result.toString());
        } catch (InterruptedException e) {
            Log.e(TAG,  e.getLocalizedMessage());
        } finally {
            process.destroy();
        }
        return result.toString();
    }
}
