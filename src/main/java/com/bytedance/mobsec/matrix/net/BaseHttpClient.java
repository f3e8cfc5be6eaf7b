package com.bytedance.mobsec.matrix.net;

/**
 * The security SDK's transport contract: each call answers {status string, bytes or null}.
 */
public abstract class BaseHttpClient {
    public abstract Object[] doGet(String url, String appId, String reqBytes);

    public abstract Object[] doPost(String url, byte[] body, String appId, String reqBytes);

    public abstract Object[] doDownload(String url, String savePath, String reqBytes);
}
