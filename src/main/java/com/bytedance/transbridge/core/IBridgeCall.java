package com.bytedance.transbridge.core;

import android.view.View;

import com.google.gson.JsonObject;

import O5.c_2;

/**
 * Receives the decoded calls of a bridge channel.
 */
public interface IBridgeCall {
    void call(String methodName, JsonObject args, View view, c_2.d result);

    abstract class BridgeCallStub implements IBridgeCall {
    }
}
