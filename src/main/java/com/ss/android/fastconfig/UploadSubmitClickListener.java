package com.ss.android.fastconfig;

import android.view.View;

/** The uploader's submit button. */
final class UploadSubmitClickListener implements View.OnClickListener {
    private final MediaUploadingActivity activity;

    UploadSubmitClickListener(MediaUploadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MediaUploadingActivity.submit(activity);
    }
}
