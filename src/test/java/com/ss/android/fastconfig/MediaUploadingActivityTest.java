package com.ss.android.fastconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.writer_assistant_flutter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MediaUploadingActivityTest {
    /** Serves picked videos: content://test.videos/<name> with its display name and bytes. */
    public static class Videos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), 1});
            return cursor;
        }

        /** The thread that last read a video. */
        static volatile Thread readOn;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            readOn = Thread.currentThread();
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), uri.getLastPathSegment());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            } catch (IOException e) {
                throw new java.io.FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private LocalServer server;
    private MediaUploadingActivity activity;

    @Before
    public void setUp() throws IOException {
        Robolectric.setupContentProvider(Videos.class, "test.videos");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        server = new LocalServer()
                .answer("/ok", 200, "{\"url\":\"https://v.example/ok.mp4\"}")
                .answer("/fail", 500, "");
        activity = Robolectric.buildActivity(MediaUploadingActivity.class,
                new Intent().putExtra("feature_lr_id", "lr9")).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.media_uploading_list);
    }

    /** Taps the row's thumbnail and answers the picker with the video. */
    private void pick(int row, String name) {
        layout();
        list().findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.media_uploading_item_thumbnail).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.videos/" + name)));
        layout();
    }

    private void describe(int row, String text) {
        ((EditText) list().findViewHolderForAdapterPosition(row).itemView
                .findViewById(R.id.media_uploading_item_description)).setText(text);
    }

    private void addRow() {
        layout();
        int last = list().getAdapter().getItemCount() - 1;
        list().findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.media_uploading_item_add).performClick();
        layout();
    }

    @Test
    public void uploadsEveryPickedVideoAndReturnsTheRecords() throws Exception {
        FastConfigManager.getInstance().setUploadUrl(server.url("/ok"));
        pick(0, "a.mp4");
        describe(0, "first");
        activity.findViewById(R.id.activity_media_submit_button_layout).performClick();
        LocalServer.waitUntil(activity::isFinishing);

        assertEquals(Collections.singletonList("/ok"), server.requests);
        assertNotSame(Looper.getMainLooper().getThread(), Videos.readOn);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("lr9", result.getStringExtra("feature_lr_id"));
        assertEquals(new ArrayList<>(Collections.singletonList("https://v.example/ok.mp4")), result.getStringArrayListExtra("records"));
    }

    @Test
    public void rowsScrolledOffScreenUploadTheirDescriptions() throws Exception {
        server.answer("/described", request -> request.contains("row ") ? 200 : 500, "{\"url\":\"https://v.example/ok.mp4\"}".getBytes());
        FastConfigManager.getInstance().setUploadUrl(server.url("/described"));
        for (int row = 0; row < 12; row++) {
            if (row > 0) {
                addRow();
            }
            list().scrollToPosition(row);
            pick(row, "v" + row + ".mp4");
            describe(row, "row " + row);
        }
        assertNull(list().findViewHolderForAdapterPosition(0));
        activity.findViewById(R.id.activity_media_submit_button_layout).performClick();
        LocalServer.waitUntil(() -> server.requests.size() == 12 && !activity.uploading);

        assertTrue(ShadowToast.getTextOfLatestToast(), activity.isFinishing());
    }

    @Test
    public void emptyRowBlocksTheUpload() {
        FastConfigManager.getInstance().setUploadUrl(server.url("/ok"));
        pick(0, "a.mp4");
        addRow();
        describe(0, "first");
        activity.findViewById(R.id.activity_media_submit_button_layout).performClick();

        assertEquals("必需信息缺失，请补充后上传", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedUploadKeepsTheScreenAndBackReturnsOnlyTheUploadedRecords() throws Exception {
        submitTwoRowsWhereTheFirstFails();

        assertEquals("部分录屏上传失败，可重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(new ArrayList<>(Collections.singletonList("https://v.example/good.mp4")),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("records"));
    }

    @Test
    public void failedUploadKeepsTheDescriptionsTypedAfterTheLastPick() throws Exception {
        submitTwoRowsWhereTheFirstFails();
        layout();

        EditText first = list().findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.media_uploading_item_description);
        assertEquals("bad", first.getText().toString());
    }

    /** Two picked rows described "bad" and "good"; the server fails the one that says "bad". */
    private void submitTwoRowsWhereTheFirstFails() throws Exception {
        server.answer("/some", request -> request.contains("bad") ? 500 : 200,
                "{\"url\":\"https://v.example/good.mp4\"}".getBytes());
        FastConfigManager.getInstance().setUploadUrl(server.url("/some"));
        pick(0, "a.mp4");
        addRow();
        pick(1, "b.mp4");
        describe(0, "bad");
        describe(1, "good");
        activity.findViewById(R.id.activity_media_submit_button_layout).performClick();
        LocalServer.waitUntil(() -> server.requests.size() == 2 && !activity.uploading);
    }

    @Test
    public void deniedVideoAccessShowsAToastAndPicksNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        layout();
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.media_uploading_item_thumbnail).performClick();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_MEDIA_VIDEO},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("取消授予权限", ShadowToast.getTextOfLatestToast());
        // only the permission request was started, no picker
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }
}
