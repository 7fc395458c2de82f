/*
 * Shows the live camera image inside the inherited effect preview and adds controls for a playlist
 * of motion items. On a surface size change, openCamera releases any open camera and CameraPreview
 * and opens the requested camera. It then picks a preview size, sets the display orientation and
 * creates a CameraPreview whose callback hands each frame bitmap to setSourceBitmap and starts the
 * preview once its surface exists. The preview and view sizes yield base scale factors that fit
 * the image inside the view. onCreateControls inflates the control layout and ties the menu, play,
 * pause and repeat buttons and the gallery to inherited playback state such as playing, cancelled,
 * loop and mediaList.
 */
package com.camera.show.editor.media;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.photo.slide.show.mask.R;
import com.solsavia.apk.explorer.default_.CameraPreview;
import com.solsavia.apk.explorer.default_.FileUtils;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CameraTransferView extends EffectPreviewView {

    /**
     * Null when no camera is open; startPreview and onSurfaceRelease check it before use.
     */
    private Camera camera;
    private CameraPreview cameraPreview = null;
    private ImageButton menuButton;
    private ImageButton playButton;
    private ImageButton repeatButton;
    private ImageButton playPauseButton;
    private Gallery motionGallery;
    /**
     * Records which side the last openCamera call that didn't throw asked for, so the menu reopens
     * only on an actual switch.
     */
    private boolean frontFacing = false;
    /**
     * Index passed to Camera.open and Camera.getCameraInfo; setCameraRotation reads it, so it must
     * hold the opened camera's index by then.
     */
    private int cameraId;
    private List<Camera.Size> previewSizes;
    private Camera.Size previewSize;
    private int cameraCount;
    /**
     * onImageSize does nothing here; sizes are worked out in openCamera instead.
     */
    private final CameraPreview.Callback previewCallback = new CameraPreview.Callback() {
        @Override
        public void onImageSize(int imageWidth, int imageHeight) {
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            setSourceBitmap(bitmap);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder caller) {
            startPreview();
        }
    };
    private final OnClickListener menuClickListener = new OnClickListener() {
        @Override
        public void onClick(View forwardBtn) {
            PopupMenu popup = new PopupMenu(context, (ImageButton) forwardBtn);
            popup.getMenuInflater().inflate(R.menu.popup_camera_transferview, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    // A camera is reopened only when the chosen side differs from frontFacing;
                    // every item, even one that changes nothing, ends with onDrawReset.
                    if (itemId == R.id.add_adjust_motion) {
                        addMotionItem();
                    } else if (itemId == R.id.back_face) {
                        if (frontFacing) {
                            openCamera(false);
                        }
                    } else if (itemId == R.id.front_face && !frontFacing) {
                        openCamera(true);
                    }
                    onDrawReset();
                    return true;
                }
            });
            popup.show();
        }
    };
    private final AdapterView.OnItemClickListener galleryItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selects the tapped item, stops whatever is playing, then starts playback of that
            // item.
            setCurrentIdPlayMotion(position);
            stopPlayback();
            playItemMotion(position, 3000L);
        }
    };
    private final OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click made while cancelled is set also clears it and refreshes the pause button.
            togglePlay();
            if (cancelled) {
                cancelled = false;
                updatePlayPauseButton();
            }
        }
    };

    private final OnClickListener repeatClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            loop ^= true;
            updateRepeatButton();
        }
    };
    private final OnClickListener playPauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelled ^= true;
            updatePlayPauseButton();
        }
    };
    private final MotionPlaybackListener motionEventListener = new MotionPlaybackListener() {
        @Override
        public void onItemStarted(int type, int position) {
            // Keeps the gallery selection on the item playback has reached; the gallery is null
            // until controls are created.
            if (motionGallery != null) {
                motionGallery.setSelection(position);
            }
        }

        @Override
        public void onItemApplied(int type, int position) {
        }

        @Override
        public void onPlaybackStopped(int type) {
            updatePlayButton();
        }

        @Override
        public void onPlaybackStarted(int type) {
            updatePlayButton();
        }
    };

    public CameraTransferView(Context context) {
        // Starts from the first back-facing camera index; the camera itself is opened later, once
        // a surface size change arrives.
        super(context, 100, 100, 1);
        findBackCamera();
    }

    private Camera.Size chooseOptimalSize(List<Camera.Size> sizes, int w, int h) {
        Camera.Size optimalSize = null;
        // Prefers sizes whose width/height is within 0.1 of the view's ratio, taking the one with
        // height closest to the view height; if none qualify, the ratio test is dropped. Example
        // for a 1920x1080 view: 1280x720 and 1920x1080 both match 1.78, and 1920x1080 wins with
        // height difference 0, while 640x480 (1.33) counts only in the fallback. On ties the
        // earlier size is kept.
        double aspectRatio = ((double) w) / ((double) h);
        if (sizes == null) {
            return null;
        }
        double minDiff = Double.MAX_VALUE;
        int targetHeight = h;
        for (Camera.Size size : sizes) {
            if (Math.abs((((double) size.width) / ((double) size.height)) - aspectRatio) <= 0.1d && Math.abs(((double) size.height) - ((double) targetHeight)) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(((double) size.height) - ((double) targetHeight));
            }
        }
        if (optimalSize != null) {
            return optimalSize;
        }
        minDiff = Double.MAX_VALUE;
        for (Camera.Size size2 : sizes) {
            if (Math.abs(((double) size2.height) - ((double) targetHeight)) < minDiff) {
                optimalSize = size2;
                minDiff = Math.abs(((double) size2.height) - ((double) targetHeight));
            }
        }
        return optimalSize;
    }

    private void bindMenuButton(View controlView) {
        this.menuButton = (ImageButton) controlView.findViewById(R.id.menu_btn);
        this.menuButton.setOnClickListener(this.menuClickListener);
    }

    private void openCamera(boolean front) {
        if (this.camera != null) {
            // The old camera is stopped and released first so the device is free for the
            // Camera.open below.
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
        if (this.cameraPreview != null) {
            this.cameraPreview.release();
        }
        // With two or more cameras, front sets cameraId 0 and back sets 1, and the open below
        // takes the next index, so front opens camera 1 and back opens camera 0. With one camera
        // both choices open camera 0; with none an alert is shown and nothing is opened.
        this.cameraCount = Camera.getNumberOfCameras();
        if (this.cameraCount > 1) {
            this.cameraId = front ? 0 : 1;
        } else if (this.cameraCount == 1) {
            this.cameraId = 0;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Camera is not available").setNeutralButton("Close", null);
            builder.create().show();
            return;
        }
        try {
            camera = Camera.open((cameraId + 1) % cameraCount);
            // cameraId is advanced the same way so it names the camera actually opened, which
            // setCameraRotation reads next.
            cameraId = (cameraId + 1) % cameraCount;
            if (camera != null) {
                previewSizes = camera.getParameters().getSupportedPreviewSizes();

                if (previewSizes != null) {
                    // Chosen against the view's current size, so this relies on the view having
                    // been laid out.
                    previewSize = chooseOptimalSize(previewSizes, getWidth(), getHeight());
                }
                Camera.Parameters params = camera.getParameters();
                // setCameraRotation sets the orientation on the camera directly; the parameters
                // are written back unchanged.
                setCameraRotation(params);
                camera.setParameters(params);
                cameraPreview = new CameraPreview(context, getWidth(), getHeight());
                cameraPreview.setCallback(previewCallback);
                int targetHeight = getHeight();
                int targetWidth = getWidth();

                int imageWidth;
                int imageHeight;
                int rotation = FileUtils.getDisplayRotation(context);
                // At display rotation 0 or 180 the preview size's width and height are swapped
                // before fitting.
                if (rotation == 0 || rotation == 180) {
                    imageWidth = previewSize.height;
                    imageHeight = previewSize.width;
                } else {
                    imageWidth = previewSize.width;
                    imageHeight = previewSize.height;
                }

                // Fits the image inside the view by shrinking one side. Example: a 1280x720
                // preview at rotation 0 becomes 720x1280; in a 1080x1440 view, 720*1440 = 1036800
                // < 1280*1080 = 1382400, so targetWidth = 720*1440/1280 = 810, giving baseScaleX
                // 0.75 and baseScaleY 1.
                if (imageWidth * targetHeight < imageHeight * targetWidth) {
                    targetWidth = (imageWidth * targetHeight) / imageHeight;
                } else if (imageWidth * targetHeight > imageHeight * targetWidth) {
                    targetHeight = (imageHeight * targetWidth) / imageWidth;
                }
                baseScaleX = ((float) targetWidth) / ((float) getWidth());
                baseScaleY = ((float) targetHeight) / ((float) getHeight());
                applyBaseScale();
            }
            // Set even if no camera object came back, but skipped when opening threw, so the
            // previous side is kept then.
            frontFacing = front;
        } catch (RuntimeException e) {
            FileUtils.showToast(context, "Camera is not available");
        }
    }

    private void bindMotionControls(View controlView) {
        this.controlsView = (LinearLayout) controlView.findViewById(R.id.group_list_image);
        updateControlsVisibility();
        this.playButton = (ImageButton) controlView.findViewById(R.id.play_btn_motion);
        this.playButton.setOnClickListener(this.playClickListener);
        updatePlayButton();
        // playPauseButton must be assigned before updatePlayPauseButton, which uses it without a
        // null check.
        this.playPauseButton = (ImageButton) controlView.findViewById(R.id.play_pause_motion);
        this.playPauseButton.setOnClickListener(this.playPauseClickListener);
        updatePlayPauseButton();
        this.repeatButton = (ImageButton) controlView.findViewById(R.id.repeat_btn_motion);
        this.repeatButton.setOnClickListener(this.repeatClickListener);
        updateRepeatButton();
        this.motionGallery = (Gallery) controlView.findViewById(R.id.list_image_view);
        // Negative spacing makes neighbouring gallery items overlap by 5 px.
        this.motionGallery.setSpacing(-5);
        this.motionGallery.setOnItemClickListener(this.galleryItemListener);
        // The gallery shows the inherited mediaList adapter, so items added by addMotionItem
        // appear after notifyDataSetChanged.
        this.motionGallery.setAdapter(mediaList);
        controlsContainer = (RelativeLayout)
                controlView.findViewById(R.id.group_duration);
        // Registers the listener that keeps the gallery selection and play button in step with
        // playback.
        setEventMotionListioner(motionEventListener);
    }


    private void startPreview() {
        if (this.camera != null) {
            try {
                // The preview starts only after the surface texture exists, so this runs from both
                // the surface-created callback and onSurfaceReady. Without a camera, the preview's
                // surface, if there is one, is filled with a flat color instead.
                this.camera.setPreviewTexture(this.cameraPreview.getSurfaceTexture());
                this.camera.startPreview();
            } catch (RuntimeException e) {
                FileUtils.showToast(context, "Camera is not available");
            } catch (IOException ex) {
                Logger.getLogger(CameraTransferView.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (this.cameraPreview != null) {
            Canvas canvas = this.cameraPreview.getHolder().getSurface().lockCanvas(null);
            canvas.drawColor(Color.BLUE);
            this.cameraPreview.getHolder().getSurface().unlockCanvasAndPost(canvas);
        }
    }

    private void resumePausedMotion() {
        // When cancelled is set, playback is toggled once, the flag is cleared and the pause
        // button refreshed; otherwise nothing happens.
        if (cancelled) {
            togglePlay();
            cancelled = false;
            updatePlayPauseButton();
        }
    }

    private void findBackCamera() {
        Camera.CameraInfo caminfo = new Camera.CameraInfo();
        this.cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < this.cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, caminfo);
            // 0 is Camera.CameraInfo.CAMERA_FACING_BACK; if no camera faces back, cameraId keeps
            // its previous value.
            if (caminfo.facing == 0) {
                this.cameraId = camIdx;
                return;
            }
        }
    }

    private void addMotionItem() {
        MotionItem item = new MotionItem
                (FileUtils.getResourceImage(context, "f_res", ""
                        , R.drawable.motion_icon), "", "f_res", "res image"
                        , 5000, R.drawable.motion_icon, 5000
                );
        this.mediaList.getItems().add(item);
        // The new item is the last in the list, so both adjust bounds are set to its index, count
        // - 1.
        setValueAdjustStart(mediaList.getCount()-1);
        setValueAdjustEnd(mediaList.getCount()-1);
        this.mediaList.notifyDataSetChanged();
        updateControlsVisibility();
    }


    private void updatePlayButton() {
        if (playButton != null) {
            // The icon follows the inherited playing flag; the button is null until controls are
            // created.
            playButton.setImageResource(playing ? R.drawable.media_stop_icon : R.drawable.media_play_icon);
        }
    }

    private void setCameraRotation(Camera.Parameters params) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        // Surface rotation constants 0 to 3 map to 0, 90, 180 and 270 degrees.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        boolean facingFront = info.facing == 1;
        int result;
        // The front camera's preview is mirrored, so its angle is inverted. Example: a front
        // sensor at 270 on a display at 0 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 =
        // 90; a back sensor at 90 on a display at 90 gives (90 - 90 + 360) % 360 = 0.
        if (facingFront) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = ((info.orientation - degrees) + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    private void updateRepeatButton() {
        if (repeatButton != null) {
            repeatButton.setImageResource(loop ? R.drawable.media_repeat_icon_on : R.drawable.media_repeat_icon);
        }
    }

    private void updatePlayPauseButton() {
        // Entering the cancelled state also calls resetToStart, so this is more than an icon
        // update; it requires playPauseButton to be bound.
        if (cancelled) {
            playPauseButton.setImageResource(R.drawable.media_play_pause_icon_on);
            resetToStart();
        } else {
            playPauseButton.setImageResource(R.drawable.media_play_pause_icon);
        }
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        resumePausedMotion();
    }

    @Override
    public void onSurfaceReady() {
        // Resumes a paused CameraPreview, then restarts the camera preview on its surface texture.
        if (cameraPreview != null) {
            cameraPreview.resume();
        }
        startPreview();
    }

    @Override
    public void onCreateControls(ViewGroup controlView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View manualTransferView =
                inflater.inflate(R.layout.cameratranfer_controler_view, controlView);
        bindMenuButton(manualTransferView);
        bindMotionControls(manualTransferView);
    }


    @Override
    public void onSurfaceSizeChanged(boolean changed, int width, int height) {
        // Every size change reopens the back camera, even if the front one was selected.
        openCamera(false);
    }

    @Override
    public void onSurfaceStopped() {
        // Pauses without releasing, so onSurfaceReady can resume the same camera and preview.
        CameraPreview weakCameraPreview = this.cameraPreview;
        if (weakCameraPreview != null) {
            weakCameraPreview.pause();
        }
        Camera weakCamera = this.camera;
        if (weakCamera != null) {
            weakCamera.stopPreview();
        }
    }

    @Override
    public void onSurfaceRelease() {
        CameraPreview weakCameraPreview = this.cameraPreview;
        if (weakCameraPreview != null) {
            weakCameraPreview.release();
        }
        Camera weakCamera = camera;
        if (weakCamera != null) {
            weakCamera.stopPreview();
            // camera is set to null so later startPreview and openCamera calls skip the released
            // camera.
            camera.release();
            camera = null;
        }
    }


    public void applyBaseScale() {
        // openCamera calls this right after updating baseScaleX and baseScaleY.
        setScalePreset(1);
    }
}
