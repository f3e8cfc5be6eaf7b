package com.bytedance.flutter.vessel.utils;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Field;

/**
 * How long the main looper's pending messages reach past a point in time.
 */
public final class MessageLooperUtils {
    private MessageLooperUtils() {
    }

    /**
     * The delay, in ms after uptime now, of the last message queued on the main looper, or 0 when
     * none is queued or the queue cannot be read.
     */
    public static long getPendingMessagesDelay(long now) {
        try {
            MessageQueue queue = Looper.getMainLooper().getQueue();
            Field messages = MessageQueue.class.getDeclaredField("mMessages");
            messages.setAccessible(true);
            Field next = Message.class.getDeclaredField("next");
            next.setAccessible(true);
            long last = now;
            synchronized (queue) {
                for (Message m = (Message) messages.get(queue); m != null; m = (Message) next.get(m)) {
                    last = Math.max(last, m.getWhen());
                }
            }
            return last - now;
        } catch (Throwable e) {
            return 0;
        }
    }
}
