package com.ss.android.fastconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import com.bytedance.writer_assistant_flutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoDisplayActivityTest {
    private static String playing(Activity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString();
    }

    @Test
    public void playsAPickedLocalVideo() {
        VideoDisplayActivity activity = Robolectric.buildActivity(VideoDisplayActivity.class,
                new Intent().putExtra("video_uri", "content://test.videos/a.mp4")).setup().get();
        assertEquals("content://test.videos/a.mp4", playing(activity));
    }

    @Test
    public void missingLocalVideoClosesTheScreen() {
        VideoDisplayActivity activity = Robolectric.buildActivity(VideoDisplayActivity.class, new Intent()).setup().get();
        assertEquals("视频播放失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsTheRecordedVideoPlaysItThroughTheProviderAndReturnsItForDeletion() throws Exception {
        try (LocalServer server = new LocalServer().answer("/v/clip.mp4", 200, new byte[4096])) {
            Intent intent = new Intent().putExtra("situation", "situation_displaying")
                    .putExtra("video_url", server.url("/v/clip.mp4")).putExtra("feature_lr_id", "lr3");
            VideoDisplayActivity activity = Robolectric.buildActivity(VideoDisplayActivity.class, intent).setup().get();
            LocalServer.waitUntil(() -> !activity.downloading);

            assertEquals("content://com.bytedance.writer_assistant_flutter.saitama.provider/saitama_downloaded_video/clip.mp4",
                    playing(activity));
            activity.findViewById(R.id.media_displaying_delete).performClick();

            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("lr3", shadowOf(activity).getResultIntent().getStringExtra("feature_lr_id"));
            assertEquals(server.url("/v/clip.mp4"), shadowOf(activity).getResultIntent().getStringExtra("video_url"));
        }
    }
}
