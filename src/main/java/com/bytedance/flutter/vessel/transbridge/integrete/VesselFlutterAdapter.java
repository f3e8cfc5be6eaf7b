/*
 * Adapts a Flutter MethodChannel to the O5 interfaces. createMethodChannel wraps the one stored
 * channel, and MethodChannelImpl forwards invocations out and handler calls in, wrapping each
 * incoming MethodCall and Result in MethodCallStubImpl and ResultImpl. The handler given to the
 * constructor is stored in a static field shared by all instances, and ResultImpl.notImplemented
 * re-dispatches the call to it. The most recently constructed adapter's handler is therefore the
 * fallback for every wrapped result.
 */
package com.bytedance.flutter.vessel.transbridge.integrete;

import O5.c_2;

import android.view.View;

import com.bytedance.flutter.vessel.support.NonNull;
import com.bytedance.flutter.vessel.support.Nullable;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class VesselFlutterAdapter implements O5.a_2 {

    private MethodChannel vesselChannel;

    /**
     * Static, so each new adapter replaces it for all existing ResultImpl objects; it is null
     * until the first adapter is constructed.
     */
    private static c_2.b_2 vesselMethodCallHandlerMk;

    public VesselFlutterAdapter(MethodChannel vesselChannel, c_2.b_2 vesselMethodCallHandler) {
        this.vesselChannel = vesselChannel;
        VesselFlutterAdapter.vesselMethodCallHandlerMk = vesselMethodCallHandler;
    }

    @Override
    public c_2 createMethodChannel(String name, View flutterView) {
        // The name and view are not used; every call returns a new wrapper around the same
        // channel.
        return new MethodChannelImpl(vesselChannel);
    }

    public static class MethodCallStubImpl extends O5.b_2.a_2 {
        private final MethodCall call;

        public MethodCallStubImpl(MethodCall call) {
            this.call = call;
        }

        @Override
        public String name() {
            return call.method;
        }

        @Override
        public Object arguments() {
            return call.arguments;
        }

        public boolean hasArgument(String key) {
            return call.hasArgument(key);
        }

        @Nullable
        public <T> T argument(String key) {
            return call.argument(key);
        }
    }

    public static class MethodChannelImpl extends c_2.a_2 {

        private MethodChannel channel;

        public MethodChannelImpl(MethodChannel channel) {
            this.channel = channel;
        }

        @Override
        public void invokeMethod(@NonNull String method, Object args) {
            // A null channel, which setMethodCallHandler(null) produces, makes invocations
            // silently do nothing.
            if (null == this.channel) {
                return;
            }
            this.channel.invokeMethod(method, args);
        }

        public void invokeMethod(@NonNull String method, Object args, final c_2.d resultMk) {
            if (null == this.channel) {
                return;
            }
            // Each reply from the Dart side is passed on to resultMk unchanged.
            this.channel.invokeMethod(method, args, new MethodChannel.Result() {
                @Override
                public void success(Object o) {
                    resultMk.success(o);
                }

                @Override
                public void error(String s, String s1, Object o) {
                    resultMk.error(s, s1, o);
                }

                @Override
                public void notImplemented() {
                    resultMk.notImplemented();
                }
            });
        }

        @Override
        public void setMethodCallHandler(c_2.b_2 methodCallHandlerMk) {
            // Passing null detaches the handler and drops the channel reference, so every later
            // call on this wrapper does nothing and the wrapper cannot be reattached.
            if (null == methodCallHandlerMk) {
                if (null != this.channel) {
                    this.channel.setMethodCallHandler(null);
                }
                this.channel = null;
                return;
            }
            if (null == this.channel) {
                return;
            }
            this.channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                @Override
                public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
                    // Fresh wrappers are made per call; ResultImpl keeps the call so
                    // notImplemented can re-dispatch it.
                    methodCallHandlerMk.onMethodCall(new MethodCallStubImpl(methodCall), new ResultImpl(result, methodCall));
                }
            });
        }
    }

    public static class ResultImpl extends c_2.e_2 {
        private MethodChannel.Result mResult;
        private MethodCall mMethod;

        public ResultImpl(MethodChannel.Result result, MethodCall method) {
            mResult = result;
            mMethod = method;
        }

        @Override
        public void success(@Nullable Object o) {
            mResult.success(o);
        }

        @Override
        public void error(String s, @Nullable String s1, @Nullable Object o) {
            mResult.error(s, s1, o);
        }

        @Override
        public void notImplemented() {
            // Instead of reporting not-implemented to Dart, this hands the same call and
            // underlying Result to the static fallback handler, which must then answer it.
            vesselMethodCallHandlerMk.onMethodCall(new MethodCallStubImpl(mMethod), new ResultImpl(mResult, mMethod));
        }
    }

}
