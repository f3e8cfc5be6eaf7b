/*
 * Hands out a named store repository for a context and an integer mode.
 */
package com.bytedance.timon.foundation.interfaces;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public interface IStore {

    IStoreRepo getRepo(Context context, String name, int mode);
}
