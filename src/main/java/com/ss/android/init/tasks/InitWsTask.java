/*
 * Starts the WebSocket channel as an init task, and lets an optional InitWsTaskHook service wrap
 * or replace that startup. The hook's before() and after() run around the default setup whenever a
 * hook is registered, and a hook() result of true skips the default enable, init and connect
 * entirely.
 */
package com.ss.android.init.tasks;

import com.bytedance.mpaas.app.AppContextHolder;

import com.bytedance.common.wschannel.WsChannelManager;

import com.bytedance.common.utility.MainHandler;
import com.bytedance.news.common.service.manager.ServiceManager;

import com.bytedance.common.utility.Logger;

import com.bytedance.lego.init.InitTask;

import com.bytedance.common.wschannel.WsMessageHandler;

public final class InitWsTask extends InitTask {
    @Override
    public void run() {
        Logger.debug("mPaaSInit", "wschannel start");

        InitWsTaskHook hooker = ServiceManager.getService(InitWsTaskHook.class);
        if (hooker != null) {
            hooker.before();
        }
        // The default path runs with no hook, or when hook() returns false; hook() is called only
        // after before().
        if (hooker == null || !hooker.hook()) {
            WsChannelManager.setEnabled(AppContextHolder.context, true);

            WsChannelManager.init(AppContextHolder.context, new WsMessageHandler(), true);

            // The connect is posted to the main handler 5000 ms (1000 * 5) after init, so it never
            // runs inside this task.
            MainHandler.get().postDelayed(() -> WsChannelManager.connect(), 1000 * 5);
        }
        if (hooker != null) {
            hooker.after();
        }

        Logger.debug("mPaaSInit", "wschannel end");
    }
}
