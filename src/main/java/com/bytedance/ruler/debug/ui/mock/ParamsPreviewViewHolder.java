/*
 * Shows one parameter row: the key, the value its registered getter returns now, and the value
 * held in the mock store. For the first row it shows header labels instead. The adapter calls bind
 * or bindPlaceholder on each reuse, and startRefresh or stopRefresh on attach and detach. The
 * refresh is an RxJava interval ticking every five seconds, delivered on the main thread, and its
 * subscription is held in refreshDisposable until stopRefresh disposes it.
 */
package com.bytedance.ruler.debug.ui.mock;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ruler.debug.MockParamStore;
import com.bytedance.ruler.param.ParamGetter;
import com.bytedance.ruler.param.ParamRegistry;
import com.bytedance.writer_assistant_flutter.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class ParamsPreviewViewHolder extends RecyclerView.ViewHolder {
    /**
     * Null while the holder shows the header.
     */
    private String key;
    private boolean placeholder;
    private Disposable refreshDisposable;

    public ParamsPreviewViewHolder(View view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "itemView");
    }

    public final String getKey() {
        return this.key;
    }

    public final void bind(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.placeholder = false;
        this.key = key;
        View findViewById = this.itemView.findViewById(R.id.key);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById<TextView>(R.id.key)");
        ((TextView) findViewById).setText(key);
        View findViewById2 = this.itemView.findViewById(R.id.real_value);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "itemView.findViewById<TextView>(R.id.real_value)");
        TextView textView = (TextView) findViewById2;
        ParamGetter paramGetter = (ParamGetter) ParamRegistry.getGetters().get(key);
        Object obj;
        // Shows null text when no getter is registered for the key or the getter returns null;
        // otherwise shows the value's toString.
        textView.setText((paramGetter != null && (obj = paramGetter.getValue()) != null) ? obj.toString() : null);
        View findViewById3 = this.itemView.findViewById(R.id.mock_value);
        Intrinsics.checkExpressionValueIsNotNull(findViewById3, "itemView.findViewById<TextView>(R.id.mock_value)");
        TextView textView2 = (TextView) findViewById3;
        Object obj2 = MockParamStore.get(key);
        textView2.setText(obj2 != null ? obj2.toString() : null);
        // A fresh listener is set on each bind, so a reused holder's click always carries the key
        // it currently shows.
        this.itemView.setOnClickListener(new ParamClickListener(this, key));
    }

    @SuppressLint("SetTextI18n")
    public final void bindPlaceholder() {
        this.placeholder = true;
        this.key = null;
        // Clears any listener left from an earlier bind, since holders are reused between header
        // and parameter rows.
        this.itemView.setOnClickListener(null);
        View findViewById = this.itemView.findViewById(R.id.key);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById<TextView>(R.id.key)");
        ((TextView) findViewById).setText("key");
        View findViewById2 = this.itemView.findViewById(R.id.real_value);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "itemView.findViewById<TextView>(R.id.real_value)");
        ((TextView) findViewById2).setText("真实值");
        View findViewById3 = this.itemView.findViewById(R.id.mock_value);
        Intrinsics.checkExpressionValueIsNotNull(findViewById3, "itemView.findViewById<TextView>(R.id.mock_value)");
        ((TextView) findViewById3).setText("mock值");
    }

    public final void startRefresh() {
        // The first tick arrives only after 5000 ms. interval emits on RxJava's computation
        // scheduler, and observeOn moves delivery to the main thread, where views may be touched.
        this.refreshDisposable = Observable.interval(5000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new RefreshConsumer(this));
    }

    public final void stopRefresh() {
        Disposable disposable = this.refreshDisposable;
        // Null if startRefresh never ran, in which case there is nothing to stop.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
