package com.bytedance.common.utility.collection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** Stand-in for the vendor utility library's handler: messages go to a weakly held receiver. */
public class WeakHandler extends Handler {
    public interface IHandler {
        void handleMsg(Message msg);
    }

    private final WeakReference<IHandler> receiver;

    public WeakHandler(Looper looper, IHandler receiver) {
        super(looper);
        this.receiver = new WeakReference<>(receiver);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler target = receiver.get();
        if (target != null) {
            target.handleMsg(msg);
        }
    }
}
