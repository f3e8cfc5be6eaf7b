/*
 * Keeps the app's environment selection. BOE mode is marked by a flag file in the app's files
 * directory, PPE mode by a Keva boolean, and each has a named sub-environment string. isBoe caches
 * its file check in a static tri-state, and the setters update the backing store and post an
 * AppTool.onEnvChange event to Flutter. In debug builds, changeEnvForBytest reads environment
 * extras from an Intent and switches between online, BOE and PPE, clearing one mode when it enters
 * the other. The mock fields are plain statics held for the life of the process.
 */
package com.bytedance.mpaas.boe;

import com.bytedance.mpaas.app.AppContextHolder;
import com.bytedance.mpaas.app.AppFlags;

import android.content.Intent;
import android.text.TextUtils;

import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.bytedance.flutter.vessel.bridge.event.VesselEventCenter;
import com.bytedance.imc.resource.IMCResourceSDK;
import com.bytedance.keva.Keva;
import com.google.gson.JsonObject;

import java.io.File;

public class BoeManager {

    private static final String PPE_ENV_KEY = "ppeEnv";
    private static final String BOE_ENV_KEY = "boeEnv";
    private static final String USE_PPE_KEY = "usePpe";

    public static final String K_BDBOE_SET_ON_KEY = "kBDBOESetOnKey";
    public static final String K_BDPPE_SET_ON_KEY = "kBDPPESetOnKey";
    public static final String BOE_ENV = "BOE_ENV";
    public static final String PPE_ENV = "PPE_ENV";
    public static final String APP_TOOL_ON_ENV_CHANGE = "AppTool.onEnvChange";

    private static final String TTNET_BOE_FLAG = "ttnet_boe.flag";

    /**
     * boeStatus starts as NOT_SURE until the first isBoe call checks the file, then becomes IS_BOE
     * or NOT_BOE.
     */
    private static final int NOT_BOE = -1;
    private static final int IS_BOE  = 1;
    private static final int NOT_SURE = 0;

    /**
     * Only isBoe assigns boeStatus; the flag setters change the file without updating it, so after
     * the first check isBoe returns the cached answer.
     */
    private static int boeStatus = NOT_SURE;
    private static int isSinf = 0;
    private static String fdMock;
    private static String mockTag;

    private static Keva envKeva;

    private static void initKeva() {
        if (envKeva == null) {
            // Opens the "writer_assistant.env" repo with mode 0 on first use; every Keva-backed
            // method calls this first.
            envKeva = Keva.getRepo("writer_assistant.env", 0);
        }
    }

    /**
     * Boe 环境标识
     *
     * @return (boolean) true 为 Boe 环境，false 为正式环境
     */
    public static boolean isBoe() {
        try {
            if (boeStatus == IS_BOE) {
                return true;
            } else if (boeStatus == NOT_BOE) {
                return false;
            }
            // getBoeFile throws when the files path is empty, and the catch then returns false
            // without caching, so a later call checks again.
            File file = getBoeFile();
            if (file.exists()) {
                boeStatus = IS_BOE;
                return true;
            } else {
                boeStatus = NOT_BOE;
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static void postEventToFlutter(String key, String value) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("key", key);
        jsonObject.addProperty("value", value);
        // Both overloads send {"key": ..., "value": ...} under AppTool.onEnvChange; for example
        // setBoeFlag posts key kBDBOESetOnKey with value true.
        VesselEventCenter.postEventToFlutter(null, APP_TOOL_ON_ENV_CHANGE, jsonObject);
    }

    private static void postEventToFlutter(String key, Boolean value) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("key", key);
        jsonObject.addProperty("value", value);
        VesselEventCenter.postEventToFlutter(null, APP_TOOL_ON_ENV_CHANGE, jsonObject);
    }

    public static void setBoeFlag() {
        try {
            File file = getBoeFile();
            // The boolean result is ignored, so calling this when the file already exists is
            // harmless; the SDK switches below run only if file creation did not throw.
            file.createNewFile();
            // setBoeFlag passes 2 and unsetBoeFlag passes 1.
            TTCJPayUtils.getInstance().setServerType(2);
            IMCResourceSDK.INSTANCE.changeBoe(true);
            postEventToFlutter(K_BDBOE_SET_ON_KEY, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unsetBoeFlag() {
        try {
            File file = getBoeFile();
            // The delete result is ignored; a missing file simply yields false.
            file.delete();
            TTCJPayUtils.getInstance().setServerType(1);
            IMCResourceSDK.INSTANCE.changeBoe(false);
            postEventToFlutter(K_BDBOE_SET_ON_KEY, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPpe() {
        initKeva();
        // An absent key reads as false, which lets unsetPpeFlag erase the key instead of storing
        // false.
        return envKeva.getBoolean(USE_PPE_KEY, false);
    }

    public static void setPpeFlag() {
        initKeva();
        envKeva.storeBoolean(USE_PPE_KEY, true);
        postEventToFlutter(K_BDPPE_SET_ON_KEY, true);
    }

    public static void unsetPpeFlag() {
        initKeva();
        envKeva.erase(USE_PPE_KEY);
        postEventToFlutter(K_BDPPE_SET_ON_KEY, false);
    }

    private static File getBoeFile() throws Exception {
        String pathStr = AppContextHolder.getAppContext().getFilesDir().getAbsolutePath();
        // An empty path is reported as an exception, which every caller here catches.
        if (TextUtils.isEmpty(pathStr)) {
            throw new Exception("dir path is empty");
        }
        // The result is "<files dir>/ttnet_boe.flag".
        return new File(pathStr + "/" +  TTNET_BOE_FLAG);
    }

    public static void setBoeEnv(String boeEnv) {
        initKeva();
        envKeva.storeString(BOE_ENV_KEY, boeEnv);
        postEventToFlutter(BOE_ENV, boeEnv);
    }

    public static void setPpeEnv(String ppeEnv) {
        initKeva();
        envKeva.storeString(PPE_ENV_KEY, ppeEnv);
        postEventToFlutter(PPE_ENV, ppeEnv);
    }

    public static String getBoeEnv() {
        initKeva();
        // Returns an empty string when no env name is stored.
        return envKeva.getString(BOE_ENV_KEY, "");
    }

    public static String getFdMock() {
        return fdMock;
    }

    public static void setFdMock(String fdMock) {
        BoeManager.fdMock = fdMock;
    }

    public static int getIsSinf() {
        return isSinf;
    }

    public static void setIsSinf(int isSinf) {
        BoeManager.isSinf = isSinf;
    }

    public static String getMockTag() {
        return mockTag;
    }

    public static void setMockTag(String mockTag) {
        BoeManager.mockTag = mockTag;
    }

    public static String getPpeEnv() {
        initKeva();
        return envKeva.getString(PPE_ENV_KEY, "");
    }

    public static void changeEnvForBytest(Intent intent) {
        // Does nothing outside debug builds or for a null intent.
        if (!AppFlags.debug || intent == null) {
            return;
        }

        String envName = intent.getStringExtra("x_tt_env");
        String envType = intent.getStringExtra("app_env");
        String isSinf = intent.getStringExtra("is_sinf");
        String fdMock = intent.getStringExtra("rpc_persist_dyecp_fd_mock");
        String mockTag = intent.getStringExtra("rpc_persist_mock_tag");

        // Without app_env nothing changes, including the mock and sinf values read above.
        if (envType == null || envType.isEmpty()) {
            return;
        }

        // isSinf is only ever set to 1 here; other values leave the earlier setting.
        if ("1".equals(isSinf)) {
            BoeManager.setIsSinf(1);
        }
        if (fdMock != null && !fdMock.isEmpty()) {
            BoeManager.setFdMock(fdMock);
        }
        if (mockTag != null && !mockTag.isEmpty()) {
            BoeManager.setMockTag(mockTag);
        }

        // "online" turns off whichever mode is on and blanks its env name. An unknown app_env
        // switches nothing, though the mock values above may already be stored.
        if ("online".equals(envType)) {
            if (BoeManager.isBoe()) {
                BoeManager.unsetBoeFlag();
                BoeManager.setBoeEnv("");
            }
            if (BoeManager.isPpe()) {
                BoeManager.unsetPpeFlag();
                BoeManager.setPpeEnv("");
            }
        } else if ("boe".equals(envType)) {
            // If BOE is already on, only the name changes. Coming from PPE, PPE is cleared first
            // so both modes are not on together. For example, app_env "boe" and x_tt_env "boe_a"
            // with PPE active erase the PPE flag, set the PPE env to "", create the flag file, and
            // set the BOE env to "boe_a".
            if (BoeManager.isBoe()) {
                BoeManager.setBoeEnv(envName);
            } else if (BoeManager.isPpe()) {
                BoeManager.unsetPpeFlag();
                BoeManager.setPpeEnv("");
                BoeManager.setBoeFlag();
                BoeManager.setBoeEnv(envName);
            } else {
                BoeManager.setBoeFlag();
                BoeManager.setBoeEnv(envName);
            }
        } else if ("ppe".equals(envType)) {
            // Mirrors the BOE branch with the roles swapped: BOE is cleared before PPE is turned
            // on.
            if (BoeManager.isPpe()) {
                BoeManager.setPpeEnv(envName);
            } else if (BoeManager.isBoe()) {
                BoeManager.unsetBoeFlag();
                BoeManager.setBoeEnv("");
                BoeManager.setPpeFlag();
                BoeManager.setPpeEnv(envName);
            } else {
                BoeManager.setPpeFlag();
                BoeManager.setPpeEnv(envName);
            }
        }
    }

    private static void clearIds() {

    }

}
