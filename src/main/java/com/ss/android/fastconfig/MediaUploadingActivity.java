/*
 * Lets the user attach picked videos, each with a text description, upload them, and return the
 * upload results to the caller. Rows are indexed 0..n-1: videoUris holds each row's URI, and
 * descriptions holds a snapshot of row text taken from visible RecyclerView rows by hasContent and
 * descriptionAt. startPickVideo opens the system picker, and onActivityResult stores the chosen
 * URI under pendingPickIndex. submit starts one VideoUploadTask per row, and onUploadFinished
 * waits until uploadedUrls holds expectedCount entries, then either finishes or compacts the rows
 * for a retry. A draft can be saved to shared preferences on back press in a '!&#'-joined form,
 * and onCreate restores it.
 */
package com.ss.android.fastconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaUploadingActivity extends Activity {
    private ImageView backButton;
    private View submitButtonLayout;
    RecyclerView recyclerView;
    final UploadAdapter adapter = new UploadAdapter(this);
    View tipView;
    /**
     * True only after submit has launched every task, until the completing onUploadFinished call
     * clears it; while it is set, back presses are ignored.
     */
    boolean uploading;
    /**
     * Replaced in onCreate by the 'feature_lr_id' intent extra, which may be null, and sent back
     * unchanged in the result.
     */
    String featureLrId = "614c39f56fbad2618b495bf8";

    /**
     * Row index to picked URI string; an empty string marks a row without a video. Loops here run
     * i from 0 to size-1 and read get(i), so keys must stay contiguous from 0.
     */
    Map<Integer, String> videoUris = new ConcurrentHashMap<>();
    /**
     * Rebuilt from the visible rows by hasContent, keeping the entries of rows off screen; it is a
     * snapshot, not live.
     */
    Map<Integer, String> descriptions;
    /**
     * A fresh map is created on each submit; onUploadFinished treats the batch as done when the
     * map's size reaches expectedCount, and counts an empty value as a failed row.
     */
    Map<Integer, String> uploadedUrls;
    /**
     * Number of upload tasks started by the last submit.
     */
    int expectedCount;
    boolean edited;
    FrameLayout progressContainer;
    SharedPreferences prefs;

    //用于权限处理结束之后选择的是第几个item的视频
    static volatile int pendingPickIndex = 0;

    // Content query routed through the Helios monitor; the query itself is always made without projection or selection
    private static Cursor queryResolver(ContentResolver resolver, Uri uri, String[] projection, String selection,
                                        String[] selectionArgs, String sortOrder) {
        // The argument array mirrors the query actually made, with only uri set. When the returned
        // pair's first element is true, its second element is used as the cursor and the resolver
        // is not queried.
        com.bytedance.helios.sdk.a_2.a(240004);
        Pair pair = com.bytedance.helios.sdk.a_2.a(resolver, new Object[]{uri, null, null, null, null}, 240004,
                "android.database.Cursor", false, null);
        if ((Boolean) pair.first) {
            return (Cursor) pair.second;
        }
        Cursor cursor = resolver.query(uri, null, null, null, null);
        // After the real query, the cursor is passed back to the same helper along with the
        // arguments and a method signature string.
        com.bytedance.helios.sdk.a_2.a(cursor, resolver, new Object[]{uri, null, null, null, null}, 240004,
                "com_ss_android_fastconfig_MediaUploadingActivity_android_content_ContentResolver_query(Landroid/content/ContentResolver;Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
        return cursor;
    }

    /**
     * Puts the feature id and the non-empty upload URLs, in index order, into the result; it does
     * not finish, so callers follow it with finish(). Example: {0:"u0",1:"",2:"u2"} gives records
     * [u0, u2]. Before any submit, uploadedUrls is null and the list is empty.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("feature_lr_id", featureLrId);
        ArrayList<String> list = new ArrayList<>();
        if (uploadedUrls != null) {
            for (int i = 0; i < uploadedUrls.size(); i++) {
                String item = uploadedUrls.get(i);
                if (!TextUtils.isEmpty(item)) {
                    list.add(item);
                }
            }
        }
        intent.putStringArrayListExtra("records", list);
        setResult(RESULT_OK, intent);
    }

    /**
     * Writes 'empty' for a null or blank value so every position survives parseMap; e.g.
     * {0:"a",1:"",2:"b"} becomes "a!&#empty!&#b".
     */
    private static String serializeMap(Map<Integer, String> map) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < map.size(); i++) {
            if (i > 0) {
                sb.append("!&#");
            }
            String temp = map.get(i);
            if (TextUtils.isEmpty(temp)) {
                temp = "empty";
            }
            sb.append(temp);
        }
        return sb.toString();
    }

    // inverse of serializeMap: "empty" entries become empty strings
    private static ConcurrentHashMap<Integer, String> parseMap(String data) {
        ConcurrentHashMap<Integer, String> map = new ConcurrentHashMap<>();
        // A null or empty string gives an empty map; onCreate then seeds it with one blank row.
        if (TextUtils.isEmpty(data)) {
            return map;
        }
        String[] strings = data.split("!&#");
        for (int i = 0; i < strings.length; i++) {
            String temp;
            // Example: "a!&#empty" gives {0:"a",1:""}; the in-memory descriptions map, by
            // contrast, may hold the 'empty' marker itself, which descriptionAt also treats as
            // blank.
            if (strings[i].equals("empty")) {
                temp = "";
            } else {
                temp = strings[i];
            }
            map.put(i, temp);
        }
        return map;
    }

    // uploads all picked videos once every item has a video and a description
    static void submit(MediaUploadingActivity activity) {
        // With no rows the method returns silently, without a toast.
        if (activity.videoUris.size() != 0) {
            boolean complete = true;
            for (int i = 0; i < activity.videoUris.size(); i++) {
                // Every row needs both a description (from its view, or the kept copy when off
                // screen) and a URI; the first gap stops the check.
                if (TextUtils.isEmpty(activity.descriptionAt(i))
                        || TextUtils.isEmpty(activity.videoUris.get(i))) {
                    complete = false;
                    break;
                }
            }
            if (complete) {
                View tip = activity.tipView;
                if (tip != null) {
                    tip.setVisibility(View.GONE);
                }
                activity.progressContainer.setVisibility(View.VISIBLE);
                // Kept false while tasks are being started, so an onUploadFinished call arriving
                // during the loop returns early; it becomes true only after the whole loop has
                // run.
                activity.uploading = false;
                // The count and the fresh map must be set before any task starts, because
                // onUploadFinished compares the map's size with this count.
                activity.expectedCount = activity.videoUris.size();
                activity.uploadedUrls = new ConcurrentHashMap<>();
                try {
                    for (int i = 0; i < activity.videoUris.size(); i++) {
                        // Each task gets its own index i, so its result lands under the same key
                        // as its video. The task copies the video off the main thread.
                        new VideoUploadTask(activity, i, Uri.parse(activity.videoUris.get(i)), activity.descriptionAt(i)).execute();
                    }
                } catch (Exception e) {
                    // If starting a task throws, the saved draft is cleared and uploading stays
                    // false.
                    activity.prefs.edit().clear().apply();
                    return;
                }
                activity.uploading = true;
                // Once the batch has started, the saved draft is no longer kept.
                activity.prefs.edit().clear().apply();
                return;
            }
            // Toast: required information is missing, fill it in before uploading.
            Toast.makeText(activity, "必需信息缺失，请补充后上传", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * start pick video
     *
     * @param position the index number of which video is pending for
     */
    final void startPickVideo(int position) {
        // Stored before launching so that onActivityResult and the permission callback know which
        // row the result belongs to.
        pendingPickIndex = position;
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("video/*");
        // From KitKat on, ACTION_OPEN_DOCUMENT is used so that the returned URI can take the
        // persistable read grant in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Called for its side effect: visible descriptions are copied into descriptions before the
        // picker covers this screen. The return value is ignored.
        hasContent();
        edited = true;
        startActivityForResult(intent, 100);
    }

    /**
     * Handles only request code 100 from startPickVideo. A null intent or null data throws inside
     * the try and shows the 'selection failed' toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri videoUri = data.getData();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The persistable grant keeps the URI readable later, since URIs are saved
                        // in preferences and reloaded by onCreate.
                        getContentResolver().takePersistableUriPermission(videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // Overwrites that row's URI; picking again for the same row replaces it.
                    videoUris.put(pendingPickIndex, videoUri.toString());
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(this, "录屏选择失败，请重试", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "取消录屏选择", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while an upload batch is in flight.
        if (uploading) {
            return;
        }
        // The save prompt appears only from KitKat on, and only when some row has text or a URI;
        // hasContent also refreshes descriptions, so a save writes the current text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && hasContent()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("是否保存已经改写的内容？");
            builder.setPositiveButton("是", this::onSaveClicked);
            builder.setNeutralButton("否", this::onDiscardClicked);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            finishWithResult();
            finish();
        }
    }

    /**
     * Finishes with whatever upload results exist and drops the saved draft.
     */
    private void onDiscardClicked(DialogInterface dialog, int which) {
        finishWithResult();
        finish();
        prefs.edit()
                .clear()
                .apply();
    }

    /**
     * Both maps are stored in joined form for onCreate to restore; descriptions was rebuilt just
     * before by hasContent in onBackPressed.
     */
    private void onSaveClicked(DialogInterface dialog, int which) {
        prefs.edit()
                .putString("key_video_uri", serializeMap(videoUris))
                .putString("key_video_description", serializeMap(descriptions))
                .apply();
        finishWithResult();
        finish();
    }

    /**
     * Synchronized, so concurrent calls run the count check one at a time. Only the call that sees
     * all expectedCount results continues, and it clears uploading so that later calls return
     * early.
     */
    final synchronized void onUploadFinished() {
        if (!uploading) {
            return;
        }
        if (uploadedUrls.size() != expectedCount) {
            return;
        }
        uploading = false;
        boolean flag = true;
        // A single empty URL marks the batch as partly failed.
        for (int i = 0; i < uploadedUrls.size(); i++) {
            String item = uploadedUrls.get(i);
            if (TextUtils.isEmpty(item)) {
                flag = false;
                break;
            }
        }
        progressContainer.setVisibility(View.GONE);
        if (flag) {
            Toast.makeText(MediaUploadingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
            finishWithResult();
            finish();
        } else {
            // On partial failure, rows with a URI are renumbered from 0 with their descriptions
            // ('empty' for blank ones), and rows without a video are dropped. Example: URIs
            // {0:"a",1:"",2:"c"} become {0:"a",1:"c"}.
            ConcurrentHashMap<Integer, String> indexMap = new ConcurrentHashMap<>();
            ConcurrentHashMap<Integer, String> uriMap = new ConcurrentHashMap<>();
            int index = 0;
            for (int i = 0; i < videoUris.size(); i++) {
                if (!TextUtils.isEmpty(videoUris.get(i))) {
                    uriMap.put(index, videoUris.get(i));
                    String description = descriptionAt(i);
                    indexMap.put(index, TextUtils.isEmpty(description) ? "empty" : description);
                    index++;
                }
            }
            // Both maps are replaced as a whole, so indexes stay contiguous for the loops over
            // size().
            this.videoUris = uriMap;
            this.descriptions = indexMap;
            edited = true;
            adapter.notifyDataSetChanged();
            Toast.makeText(MediaUploadingActivity.this, "部分录屏上传失败，可重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A row's description: its view's text, or for a row scrolled off screen (no view holder) the
     * one kept in descriptions, "" if none.
     */
    final String descriptionAt(int i) {
        UploadViewHolder viewHolder = (UploadViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
        if (viewHolder != null) {
            return viewHolder.getDescription();
        }
        String kept = descriptions == null ? null : descriptions.get(i);
        // A missing entry and the 'empty' marker both read as "".
        return kept == null || "empty".equals(kept) ? "" : kept;
    }

    /**
     * Rebuilds descriptions from the visible rows; rows off screen keep their earlier entry. Returns true if
     * any description or URI is non-empty, and false if an exception occurs.
     */
    final boolean hasContent() {
        boolean flag = false;
        // The previous map supplies text for rows with no view holder, so scrolling a row off
        // screen doesn't lose its text.
        Map<Integer, String> kept = descriptions;
        descriptions = new ConcurrentHashMap<>();
        try {
            for (int i = 0; i < videoUris.size(); i++) {
                UploadViewHolder viewHolder = (UploadViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    if (!TextUtils.isEmpty(viewHolder.getDescription())) {
                        descriptions.put(i, viewHolder.getDescription());
                        flag = true;
                    } else {
                        // A visible row with blank text stores the 'empty' marker, which
                        // descriptionAt and serializeMap both accept.
                        descriptions.put(i, "empty");
                    }
                } else if (kept != null && kept.get(i) != null) {
                    descriptions.put(i, kept.get(i));
                }
                // A picked video counts as content even when its description is blank.
                if (!TextUtils.isEmpty(videoUris.get(i))) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return flag;
    }

    // loads the mini thumbnail of the picked video
    public static Bitmap getVideoThumbnail(Uri uri, ContentResolver cr) {
        Bitmap bitmap = null;
        Cursor cursor = queryResolver(cr, uri, null, null, null, null);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        try {
            cursor.moveToFirst();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // From KitKat on, the media id is the document id's part after the colon (e.g.
            // "video:42" gives 42); before KitKat it comes from the cursor's _ID column. A parse
            // failure lands in the catch, and null is returned.
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Integer.parseInt(DocumentsContract.getDocumentId(uri).split(":")[1]) : cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID)), MediaStore.Images.Thumbnails.MINI_KIND,
                    options);
        } catch (Exception e) {
            return bitmap;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bitmap;
    }

    /**
     * Returns the DISPLAY_NAME of the first row, or "" when there is no row or the lookup throws;
     * a null cursor also ends in the catch and gives "".
     */
    private static String queryDisplayName(Uri uri, ContentResolver cr) {
        String filePath = "";
        String[] filePathColumn = {MediaStore.Video.Media.DISPLAY_NAME};
        Cursor cursor = queryResolver(cr, uri, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(filePathColumn[0]);
                filePath = cursor.getString(index);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Copies the video's bytes into the saitama_uploading_video cache folder under its display
     * name and returns the copy, or null when the name is empty or any step throws.
     */
    File copyToCache(Uri uri) {
        String filePath = queryDisplayName(uri, getContentResolver());
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = getContentResolver().openInputStream(uri);
            String dir = getApplicationContext().getCacheDir().getAbsolutePath() + "/saitama_uploading_video";
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // Only the last path part of the name is kept, and the canonical parent check refuses
            // any file that would resolve outside the folder.
            File localFile = new File(dirFile, new File(filePath).getName());
            File parent = localFile.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(dirFile.getCanonicalFile())) {
                return null;
            }
            os = new FileOutputStream(localFile);
            byte[] buffer = new byte[1024];
            int byteCount;
            // Copies in 1 KB chunks until read returns -1 (or 0).
            while ((byteCount = is.read(buffer)) > 0) {
                os.write(buffer, 0, byteCount);
            }
            os.flush();
            return localFile;
        } catch (Exception e) {
            return null;
        } finally {
            // Both streams are closed; errors from close are ignored.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityTracer.onActivityCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_uploading);
        // From Marshmallow on, the status bar is made translucent and the title area asks for dark
        // status icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            View titleLayout = findViewById(R.id.media_uploading_title_layout);
            if (titleLayout != null) {
                titleLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        // Restores a saved draft; both maps come from the same save, so their indexes line up.
        prefs = getApplicationContext().getSharedPreferences("media_uploading_activity_data", MODE_PRIVATE);
        videoUris = parseMap(prefs.getString("key_video_uri", ""));
        descriptions = parseMap(prefs.getString("key_video_description", ""));
        // Ensures at least one blank row, so the list always shows an item to fill.
        if (videoUris.size() == 0) {
            videoUris.put(0, "");
        }
        recyclerView = (RecyclerView) findViewById(R.id.media_uploading_list);
        backButton = (ImageView) findViewById(R.id.media_uploading_back);
        submitButtonLayout = findViewById(R.id.activity_media_submit_button_layout);
        progressContainer = (FrameLayout) findViewById(R.id.activity_media_uploading_progress);
        featureLrId = getIntent().getStringExtra("feature_lr_id");
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new UploadItemDecoration(this));
        backButton.setOnClickListener(new UploadBackClickListener(this));
        submitButtonLayout.setOnClickListener(new UploadSubmitClickListener(this));
    }

    @Override
    protected void onDestroy() {
        ActivityTracer.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        ActivityTracer.onActivityPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 101: on a grant, the picker opens for the row kept in pendingPickIndex; a
        // denial only shows a toast.
        if (requestCode == 101 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPickVideo(pendingPickIndex);
                return;
            }
            Toast.makeText(this, "取消授予权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        ActivityTracer.onActivityResume(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        ActivityTracer.onActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        ActivityTracer.onActivityStop(this);
        super.onStop();
        // When EnterTransitionCrashOptimizer has a context, a pre-draw pass is dispatched on the
        // decor view after stopping, and any Throwable is swallowed.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            Activity activity = this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable e) {
                }
            }
        }
    }
}
