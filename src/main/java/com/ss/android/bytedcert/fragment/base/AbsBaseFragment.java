package com.ss.android.bytedcert.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the SDK's fragments: inflates getLayoutId(), then runs initData, initView and
 * onViewInflated in that order once the view exists.
 */
public abstract class AbsBaseFragment extends Fragment {
    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initView(View view, Bundle savedInstanceState);

    public abstract void onViewInflated(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initView(view, savedInstanceState);
        onViewInflated(view);
    }
}
