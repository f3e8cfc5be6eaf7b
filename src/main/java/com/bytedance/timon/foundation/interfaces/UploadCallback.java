package com.bytedance.timon.foundation.interfaces;

public interface UploadCallback {
    void onUploadResult(boolean success, String code, String message);
}
