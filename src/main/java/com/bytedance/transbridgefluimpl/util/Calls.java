package com.bytedance.transbridgefluimpl.util;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Callback-style calls and their conversion to a Single.
 */
public final class Calls {
    private Calls() {
    }

    public interface RCallBack<T> {
        void onSuccess(T result);

        void onError(Throwable throwable);
    }

    public interface RCallAble<T> {
        void enqueue(RCallBack<T> callBack);
    }

    public abstract static class RAsyncAbleSimply<T> implements RCallAble<T> {
    }

    public static <T> Single<T> callToSingle(final RCallAble<T> callAble) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(final SingleEmitter<T> emitter) {
                callAble.enqueue(new RCallBack<T>() {
                    @Override
                    public void onSuccess(T result) {
                        emitter.onSuccess(result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        emitter.onError(throwable);
                    }
                });
            }
        });
    }
}
