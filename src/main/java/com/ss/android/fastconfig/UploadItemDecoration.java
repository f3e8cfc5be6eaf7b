package com.ss.android.fastconfig;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.fastconfig.util.ScreenUtils;

/** 12dp between the uploader's rows. */
final class UploadItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    UploadItemDecoration(Context context) {
        space = (int) ScreenUtils.dpToPx(context, 12f);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, parent.getChildAdapterPosition(view) == 0 ? space : 0, 0, space);
    }
}
