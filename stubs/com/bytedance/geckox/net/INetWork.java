package com.bytedance.geckox.net;

import android.util.Pair;

import java.io.OutputStream;
import java.util.List;

/** Stand-in for the resource-download SDK's network port (outside): the host sends its requests. */
public interface INetWork {
    Response doGet(String url) throws Exception;

    Response doPost(String url, List<Pair<String, String>> params) throws Exception;

    Response doPost(String url, String json) throws Exception;

    void downloadFile(String url, long fileSize, OutputStream out) throws Exception;
}
