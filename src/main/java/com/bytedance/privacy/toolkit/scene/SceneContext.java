package com.bytedance.privacy.toolkit.scene;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Scene values used here: 0 policy agreed, 1 default, 2 background, 3 basic, 4 teenager. Every
 * value except 2 is persisted under "key_scene".
 */
public class SceneContext {

    private static int scene = 1;
    private Context mContext;
    private static SceneContext mInstance;

    private SharedPreferences mPreference = null;

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized SceneContext getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SceneContext(context);
        }
        return mInstance;
    }

    private SceneContext(Context context) {
        mContext = context;
        mPreference = context.getSharedPreferences("sp_privacy_toolkit", Context.MODE_PRIVATE);
    }

    /**
     * Falls back to 1 when there are neither preferences nor a context to open them.
     */
    private int getNonBgScene() {
        if (mPreference == null) {
            if (mContext == null) {
                return 1;
            }
            mPreference = mContext.getSharedPreferences("sp_privacy_toolkit", Context.MODE_PRIVATE);
        }
        return mPreference.getInt("key_scene", 1);
    }

    public static int getScene() {
        return scene;
    }

    public void setAgreePolicy(boolean isAgreePolicy) {
        if (mPreference == null) {
            if (mContext == null) {
                return;
            }
            mPreference = mContext.getSharedPreferences("sp_privacy_toolkit", Context.MODE_PRIVATE);
        }
        scene = isAgreePolicy ? 0 : 1;
        mPreference.edit().putInt("key_scene", scene).apply();

    }

    /**
     * Background scene 2 is held only in memory, so leaving background reads back the last
     * persisted scene.
     */
    public void setBackgroundMode(boolean backgroundMode) {
        scene = backgroundMode ? 2 : getNonBgScene();
    }

    public void setBasicMode(boolean basicMode) {
        if (mPreference == null) {
            if (mContext == null) {
                return;
            }
            mPreference = mContext.getSharedPreferences("sp_privacy_toolkit", Context.MODE_PRIVATE);
        }
        // Turning basic mode off writes 1, whatever scene was set before.
        scene = basicMode ? 3 : 1;
        mPreference.edit().putInt("key_scene", scene).apply();
    }

    public void setTeenagerMode(boolean teenagerMode) {
        if (mPreference == null) {
            if (mContext == null) {
                return;
            }
            mPreference = mContext.getSharedPreferences("sp_privacy_toolkit", Context.MODE_PRIVATE);
        }
        scene = teenagerMode ? 4 : 1;
        mPreference.edit().putInt("key_scene", scene).apply();
    }
}
