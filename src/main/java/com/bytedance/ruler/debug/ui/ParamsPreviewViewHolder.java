/*
 * One row of the parameter preview: key, real value and mock value. bindKey fills a data row by
 * looking the key up in the registries and in MockParamStore, and showPlaceholder turns the row
 * into the column header. startRefresh and stopRefresh manage a five-second timer that hands ticks
 * to RefreshConsumer; the adapter starts the timer on attach and stops it on detach.
 */
package com.bytedance.ruler.debug.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ruler.debug.MockParamStore;
import com.bytedance.ruler.param.ConstRegistry;
import com.bytedance.ruler.param.ParamGetter;
import com.bytedance.ruler.param.ParamRegistry;
import com.bytedance.writer_assistant_flutter.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public final class ParamsPreviewViewHolder extends RecyclerView.ViewHolder {

    /**
     * Null while the row is the header.
     */
    private String key;
    private boolean isHeader;
    private Disposable refreshDisposable;

    public final String getKey() {
        return this.key;
    }

    public final void bindKey(String str) {
        this.isHeader = false;
        this.key = str;
        TextView textView = (TextView) this.itemView.findViewById(R.id.key);
        textView.setText(str);
        TextView textView2 = (TextView) this.itemView.findViewById(R.id.real_value);
        // ParamRegistry wins when a key exists in both registries; ConstRegistry is consulted only
        // if it has no getter.
        ParamGetter paramGetter = ParamRegistry.getGetters().get(str);
        if (paramGetter == null) paramGetter = ConstRegistry.getGetters().get(str);
        Object realValue = paramGetter != null ? paramGetter.getValue() : null;
        // When there is no getter or the value is null, the text is set to null, which leaves the
        // field blank.
        textView2.setText(realValue != null ? realValue.toString() : null);
        TextView textView3 = (TextView) this.itemView.findViewById(R.id.mock_value);
        Object c2 = MockParamStore.getMockValue(str);
        textView3.setText(c2 != null ? c2.toString() : null);
        // A new listener is made on every bind so that it carries the key this row currently
        // shows.
        this.itemView.setOnClickListener(new KeyClickListener(this, str));
    }

    public final void showPlaceholder() {
        this.isHeader = true;
        this.key = null;
        // Clearing the listener stops a recycled data row from still reacting to its old key once
        // it becomes the header.
        this.itemView.setOnClickListener(null);
        TextView textView = (TextView) this.itemView.findViewById(R.id.key);
        textView.setText("key");
        TextView textView2 = (TextView) this.itemView.findViewById(R.id.real_value);
        textView2.setText("真实值");
        TextView textView3 = (TextView) this.itemView.findViewById(R.id.mock_value);
        textView3.setText("mock值");
    }

    // Refreshes the shown values every 5 seconds on the main thread
    public final void startRefresh() {
        // The first tick comes after five seconds, not immediately. Calling this again without
        // stopRefresh overwrites the stored handle, so only the newest subscription can be
        // disposed.
        this.refreshDisposable = Observable.interval(5000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new RefreshConsumer(this));
    }

    public final void stopRefresh() {
        Disposable disposable = this.refreshDisposable;
        // The handle is null until startRefresh has run once.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public ParamsPreviewViewHolder(View view) {
        super(view);
    }
}
