/*
 * Runs an ID-card photo capture screen. A launcher from createLauncher requests a permission and
 * opens this activity with a "type" extra of back, front or hold. onCreate looks up the views and
 * calls initViews, which picks the frame indicator and hint for that type and wires the shutter,
 * toggle and close buttons. captureState (-1 unset, 1 preview on, 0 preview off) is shared by the
 * toggle and close buttons, onResume and onStop. processCapturedImage takes captured image bytes,
 * decodes them off the UI thread, stores the photo in PhotoCache under the type, and finishes with
 * status 0 or 1 in the result Intent.
 */
package com.ss.android.bytedcert.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import session.SdkSession;

import com.bytedance.common.utility.Logger;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.ss.android.bytedcert.view.camera.MyPreview;

import photo.CapturedPhoto;

import utils.BitmapUtils;
import utils.FileUtils;
import utils.ScreenUtils;

import java.util.HashMap;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import theme.ThemeConfig;

import cache.PhotoCache;

import permission.PermissionState;

import time.TimeUtils;

import task.BackgroundTask;

import capture.CaptureConfig;

public class OCRTakePhotoActivity extends BytedCertSdkActivity {
    /**
     * Read from getResources() in onCreate before initViews, which uses it to choose the indicator
     * drawables.
     */
    public Resources resources;
    public ImageView shutterButton;
    public ImageView toggleButton;
    public ImageView modeIndicator;
    public MyPreview cameraPreview = null;
    public TextView hintText;
    /**
     * Hint chosen in initViews for the photo type. A null value, which is what an unknown type
     * leaves, shows an empty hint.
     */
    public String hintMessage = null;

    public Button closeButton;
    /**
     * Preview state: -1 before any toggle and again after onStop, 1 while the preview runs, 0
     * after it was stopped. onResume acts only on 1 and 0.
     */
    public int captureState = -1;

    /**
     * Shutter latch: set to 1 on the first tap so later taps do not call takePicture again, and
     * cleared to 0 in onResume.
     */
    public int shutterPressed = 0;

    public SdkSession session;
    public String photoType;


    /**
     * Makes the framework super.onStop call on behalf of onStop, reached through stopAndRedraw. It
     * then resets captureState to -1, so the next onResume neither starts nor stops the preview
     * and shows the normal toggle icon.
     */
    public void resetOnStop() {
        super.onStop();
        this.captureState = -1;
    }

    public static void stopAndRedraw(OCRTakePhotoActivity activity) {
        activity.resetOnStop();
        // The extra pre-draw pass runs only when EnterTransitionCrashOptimizer has a context. Any
        // Throwable from it is discarded, so stopping goes on regardless.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            try {
                activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            } catch (Throwable e) {
            }
        }

    }


    public static BytedCertSdkActivity.ActivityLauncher createLauncher(String photoType) {
        return new BytedCertSdkActivity.ActivityLauncher() {
            public Intent createIntent(Context context, boolean granted) {
                // A non-Activity context yields null, which makes launchWithPermissions start
                // nothing.
                if (!(context instanceof Activity)) {
                    return null;
                } else {
                    Intent intent = new Intent(context, OCRTakePhotoActivity.class);
                    intent.putExtra("type", photoType);
                    // Sets the process-wide CaptureConfig.mode before the activity exists: 1 for
                    // hold, 0 for any other type, including null.
                    if ("hold".equals(photoType)) {
                        CaptureConfig.mode = 1;
                    } else {
                        CaptureConfig.mode = 0;
                    }
                    return intent;
                }
            }

            public HashMap<String, PermissionState> getPermissions(Context context) {
                HashMap<String, PermissionState> permissions = new HashMap<>();
                // The map holds a single entry, the state built for this context, keyed by that
                // state's own key.
                PermissionState state = PermissionState.of(context);
                permissions.put(state.key, state);
                return permissions;
            }
        };
    }

    public void updateHintText() {
        int width = ScreenUtils.getScreenWidth(this);
        this.hintText = (TextView) this.findViewById(IdRes.text_hint);
        // The shift is three tenths of the screen width plus 19dp converted to pixels, applied
        // leftwards. For example, a 1080 px wide screen gives 324 px plus the pixel value of 19dp.
        int margin = (int) (width / 10.0 * 3.0 + ScreenUtils.dpToPx(this, 19.0F));
        this.hintText.setTranslationX(-margin);
        if (this.hintMessage != null) {
            this.hintText.setText(this.hintMessage);
        } else {
            this.hintText.setText("");
        }
    }

    public static ImageView getToggleButton(OCRTakePhotoActivity activity) {
        return activity.toggleButton;
    }

    public static int setCaptureState(OCRTakePhotoActivity activity, int state) {
        activity.captureState = state;
        return state;
    }

    public static MyPreview getCameraPreview(OCRTakePhotoActivity activity) {
        return activity.cameraPreview;
    }

    public static int getCaptureState(OCRTakePhotoActivity activity) {
        return activity.captureState;
    }

    public void initViews() {
        this.cameraPreview = (MyPreview) this.findViewById(IdRes.camera_preview);
        this.shutterButton = (ImageView) this.findViewById(IdRes.button_shutter_button);
        this.shutterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                OCRTakePhotoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The latch allows one takePicture per resume. A null preview still uses
                        // up the tap.
                        if (OCRTakePhotoActivity.getShutterPressed(OCRTakePhotoActivity.this) == 0) {
                            OCRTakePhotoActivity.setShutterPressed(OCRTakePhotoActivity.this, 1);
                            if (OCRTakePhotoActivity.getCameraPreview(OCRTakePhotoActivity.this) != null) {
                                OCRTakePhotoActivity.getCameraPreview(OCRTakePhotoActivity.this).takePicture();
                            }

                        }
                    }
                });
            }
        });
        this.closeButton = (Button) this.findViewById(IdRes.close_button);
        // Relies on onCreate having already found toggleButton and modeIndicator, since neither is
        // looked up here.
        Drawable toggleDrawable = this.getResources().getDrawable(DrawableRes.resolver_aura_openlive_takepic_point_normal);
        this.toggleButton.setImageDrawable(toggleDrawable);
        this.photoType = this.getIntent().getStringExtra("type");
        // A missing type becomes the empty string so the lookup below can call hashCode and equals
        // on it.
        if (this.photoType == null) {
            this.photoType = "";
        }

        String resolverIndicatorType = this.photoType;
        byte typeIndex = -1;
        // Maps the type to 0 for back, 1 for front and 2 for hold, with equals confirming each
        // hash match. Any other string keeps -1, so no indicator drawable is set and hintMessage
        // stays null.
        switch (resolverIndicatorType.hashCode()) {
            case 3208383:
                if (resolverIndicatorType.equals("hold")) {
                    typeIndex = 2;
                }
                break;
            case 3015911:
                if (resolverIndicatorType.equals("back")) {
                    typeIndex = 0;
                }
                break;
            case 97705513:
                if (resolverIndicatorType.equals("front")) {
                    typeIndex = 1;
                }
        }

        Drawable resolveIndicator;
        switch (typeIndex) {
            case 0:
                resolveIndicator = this.resources.getDrawable(DrawableRes.resolver_aura_openlive_back);
                this.modeIndicator.setImageDrawable(resolveIndicator);
                this.hintMessage = this.getString(StringRes.place_back_of_id_card_inside_frame);
                break;
            case 1:
                resolveIndicator = this.resources.getDrawable(DrawableRes.resolver_aura_openlive_front);
                this.modeIndicator.setImageDrawable(resolveIndicator);
                this.hintMessage = this.getString(StringRes.place_front_of_id_card_inside_frame);
                break;
            case 2:
                resolveIndicator = this.resources.getDrawable(DrawableRes.resolver_aura_openlive_hold);
                this.modeIndicator.setImageDrawable(resolveIndicator);
                this.hintMessage = this.getString(StringRes.place_hold_of_id_card_inside_frame);
        }

        this.toggleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Toggle: any state other than 1, including the initial -1, starts the preview and
                // shows the disabled icon. State 1 stops the preview and restores the normal icon.
                if (OCRTakePhotoActivity.getCaptureState(OCRTakePhotoActivity.this) != 1) {
                    OCRTakePhotoActivity.setCaptureState(OCRTakePhotoActivity.this, 1);
                    Drawable drawable = OCRTakePhotoActivity.this.resources.getDrawable(DrawableRes.resolver_aura_openlive_takepic_point_disable);
                    OCRTakePhotoActivity.getToggleButton(OCRTakePhotoActivity.this).setImageDrawable(drawable);
                    OCRTakePhotoActivity.this.startCameraPreview();
                } else if (OCRTakePhotoActivity.getCaptureState(OCRTakePhotoActivity.this) == 1) {
                    OCRTakePhotoActivity.setCaptureState(OCRTakePhotoActivity.this, 0);
                    Drawable drawable = OCRTakePhotoActivity.this.resources.getDrawable(DrawableRes.resolver_aura_openlive_takepic_point_normal);
                    OCRTakePhotoActivity.getToggleButton(OCRTakePhotoActivity.this).setImageDrawable(drawable);
                    OCRTakePhotoActivity.this.stopCameraPreview();
                }

            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closing always reports a cancelled result (status 1) before finish. If the
                // preview is running, it is first marked 0 and stopped.
                if (OCRTakePhotoActivity.getCaptureState(OCRTakePhotoActivity.this) == 1) {
                    OCRTakePhotoActivity.setCaptureState(OCRTakePhotoActivity.this, 0);
                    OCRTakePhotoActivity.this.stopCameraPreview();
                    OCRTakePhotoActivity.finishWithResult(OCRTakePhotoActivity.this, false);
                    OCRTakePhotoActivity.this.finish();
                } else {
                    OCRTakePhotoActivity.finishWithResult(OCRTakePhotoActivity.this, false);
                    OCRTakePhotoActivity.this.finish();
                }

            }
        });
    }

    public static int getShutterPressed(OCRTakePhotoActivity activity) {
        return activity.shutterPressed;
    }

    public static int setShutterPressed(OCRTakePhotoActivity activity, int pressed) {
        activity.shutterPressed = pressed;
        return pressed;
    }

    public static SdkSession getSession(OCRTakePhotoActivity activity) {
        return activity.session;
    }

    /**
     * Decodes the captured image on a background task, caches it by photo type and finishes with the result.
     */
    public void processCapturedImage(final String photoType, final byte[] imageData) {
        (new BackgroundTask(new Runnable() {
            public void run() {
                // The cache key comes from the launching Intent's type extra, read again on this
                // background thread.
                final String type = OCRTakePhotoActivity.this.getIntent().getStringExtra("type");
                final Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                ExifInterface exifInterface = null;
                // ExifInterface is built here from a file path, so the bytes are written to a
                // temporary file, read, then deleted. If saving gives an empty path or reading
                // throws, exifInterface stays null and the photo is kept without it.
                String path = FileUtils.saveBytes(imageData, "img_old.jpg");
                try {
                    if (!TextUtils.isEmpty(path)) {
                        exifInterface = new ExifInterface(path);
                        FileUtils.deleteFile(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getSession(OCRTakePhotoActivity.this).endTime = TimeUtils.now();
                // Duration is end minus the startTime set in onCreate, so it spans from screen
                // creation to decoding and is logged in ms.
                getSession(OCRTakePhotoActivity.this).duration = getSession(OCRTakePhotoActivity.this).endTime - getSession(OCRTakePhotoActivity.this).startTime;
                Logger.e("image time:", getSession(OCRTakePhotoActivity.this).duration+"ms");
                if (bitmap != null) {
                    // The bitmap is scaled by 0.7 on each axis and stored with its EXIF data in
                    // PhotoCache under the type.
                    CapturedPhoto capturedPhoto = new CapturedPhoto(BitmapUtils.scaleBitmap(bitmap, 0.7F, 0.7F), exifInterface);
                    PhotoCache.cache.put(type, capturedPhoto);
                    // Setting the result and finishing go back to the UI thread. A bitmap that
                    // fails to decode finishes with a cancelled result instead.
                    OCRTakePhotoActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            OCRTakePhotoActivity.finishWithResult(OCRTakePhotoActivity.this, true);
                            OCRTakePhotoActivity.this.finish();
                        }
                    });
                } else {
                    OCRTakePhotoActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            OCRTakePhotoActivity.finishWithResult(OCRTakePhotoActivity.this, false);
                            OCRTakePhotoActivity.this.finish();
                        }
                    });
                }

            }
        })).execute();
    }

    public static void finishWithResult(OCRTakePhotoActivity activity, boolean success) {
        activity.setActivityResult(success);
    }

    /**
     * Success puts status 0 with RESULT_OK, and failure puts status 1 with RESULT_CANCELED. This
     * must run before finish for the caller to receive it.
     */
    public final void setActivityResult(boolean success) {
        Intent intent = new Intent();
        if (success) {
            intent.putExtra("status", 0);
            this.setResult(Activity.RESULT_OK, intent);
        } else {
            intent.putExtra("status", 1);
            this.setResult(Activity.RESULT_CANCELED, intent);
        }
    }

    /**
     * Both preview helpers post to the UI thread and depend on the cameraPreview found in
     * initViews.
     */
    public void startCameraPreview() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                OCRTakePhotoActivity.getCameraPreview(OCRTakePhotoActivity.this).startPreview();
            }
        });
    }


    public void stopCameraPreview() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                OCRTakePhotoActivity.getCameraPreview(OCRTakePhotoActivity.this).stopPreview();
            }
        });
    }

    @Override
    public void onResume() {
        // Each resume refreshes the hint, re-arms the shutter and reapplies captureState: 1
        // restarts the preview, 0 stops it, -1 leaves it alone. The toggle icon shows disabled
        // only for 1.
        super.onResume();
        this.updateHintText();
        this.shutterPressed = 0;
        if (this.captureState == 1) {
            this.cameraPreview.startPreview();
        } else if (this.captureState == 0) {
            this.cameraPreview.stopPreview();
        }

        if (this.captureState != 1) {

            Drawable changeIcon = this.getResources().getDrawable(DrawableRes.resolver_aura_openlive_takepic_point_normal);
            this.toggleButton.setImageDrawable(changeIcon);
        } else if (this.captureState == 1) {
            Drawable changeIcon = this.getResources().getDrawable(DrawableRes.resolver_aura_openlive_takepic_point_disable);
            this.toggleButton.setImageDrawable(changeIcon);
        }

    }

    @Override
    public void onStop() {
        stopAndRedraw(this);
    }

    @Override
    public void onBackPressed() {
        // The back key reports a cancelled result (status 1) before the default handling finishes
        // the activity.
        this.setActivityResult(false);
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setFullScreen(this);
        ThemeConfig config = SdkSession.getInstance().getThemeConfig();
        ScreenUtils.setStatusBarColor(this, config.getStatusBarColor());
        ScreenUtils.setNavigationBarColor(this, config.getNavigationBarColor());


        this.setContentView(LayoutRes.activity_take_photo);
        this.session = SdkSession.getInstance();
        // Start time for the duration that processCapturedImage logs, kept on the shared session
        // instance.
        this.session.startTime = TimeUtils.now();

        // modeIndicator, toggleButton and resources are all set before initViews because it uses
        // them without looking them up.
        this.modeIndicator = (ImageView) this.findViewById(IdRes.button_indicate_button);
        this.toggleButton = (ImageView) this.findViewById(IdRes.toggle_button);
        this.resources = this.getResources();

        this.initViews();
    }
}
