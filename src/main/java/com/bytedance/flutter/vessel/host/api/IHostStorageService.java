/*
 * Declares host key-value storage whose get and set also take a file name; results arrive through
 * typed callbacks, Object for reads and Boolean for writes, removal and clearing.
 */
package com.bytedance.flutter.vessel.host.api;

import com.bytedance.transbridgefluimpl.util.Calls;
import com.google.gson.JsonElement;

public interface IHostStorageService {
    void getStorage(String key, String fileName, Calls.RCallBack<Object> callBack);

    void setStorage(String key, JsonElement value, String fileName, Calls.RCallBack<Boolean> callBack);

    void removeStorage(String key, Calls.RCallBack<Boolean> callBack);

    void clearStorage(Calls.RCallBack<Boolean> callBack);
}
