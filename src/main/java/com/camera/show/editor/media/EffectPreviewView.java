/*
 * Shows an image on a TextureView and lets the user tune it: color-filter, edge-mask and key-color
 * settings shape a layer bitmap, while move, scale and rotation are applied as view properties and
 * copied into a matrix that drawLayer reuses. All settings live in one AdjustPreset. Seek bars
 * write into it, while plus/minus buttons, preset loading and playback animators drive the seek
 * bars, and a reset click pushes it back into every control. Playback walks the MotionAdapter
 * items through a chain of animators (fade-in, hold, motion, fade-out), each step posted 20 ms
 * after the previous one ends.
 */
package com.camera.show.editor.media;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.graphics.Xfermode;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.photo.slide.show.mask.R;
import com.galmenix.files.common.Size;
import com.galmenix.files.common.Utils;
import com.galmenix.files.event.EventFileClick;
import com.galmenix.files.fragment.FileSearchFragment;
import com.solsavia.apk.explorer.default_.AppConstants;
import com.solsavia.apk.explorer.default_.BitmapEffects;
import com.solsavia.apk.explorer.default_.FileUtils;
import com.daldavel.library.SplashActivity;

import java.lang.ref.WeakReference;

/**
 * Subclasses add their own controls and the surface lifecycle hooks, while this base owns the
 * adjustment state, the bitmaps and the playback sequence. The context passed in must be a
 * SplashActivity because the constructor casts it, and openFileSearch also treats it as an
 * Activity.
 */
public abstract class EffectPreviewView extends TextureView {

    /**
     * Surface-sized ARGB_8888 copy of the current image. allocateBitmaps creates it,
     * setSourceBitmap overwrites it, and refreshLayer filters it into layerBitmap.
     */
    protected Bitmap sourceBitmap;
    /**
     * Edge mask with the same size and config as sourceBitmap. drawMask repaints it under
     * adjustLock, and applyFilteredBitmap erases the layer through it with DST_OUT.
     */
    private Bitmap maskBitmap;
    /**
     * Result of filtering, key-color clearing and masking. refreshLayer shows it untransformed,
     * and drawLayer draws it through transformMatrix.
     */
    private Bitmap layerBitmap;
    /**
     * Canvas bound to layerBitmap and reused for every rebuild, so the layer is cleared and
     * redrawn in place rather than allocated again.
     */
    private Canvas layerCanvas;

    /**
     * Two masking modes. The constructor picks xfermodes[defaultMode], which with defaultMode 1 is
     * DST_OUT.
     */
    private static final Xfermode[] xfermodes = {
            new PorterDuffXfermode(PorterDuff.Mode.DST_IN),
            new PorterDuffXfermode(PorterDuff.Mode.DST_OUT),
    };
    protected Xfermode xfermode;
    private final int defaultMode = 1;

    private Spinner typeSpinner;

    private static final PorterDuff.Mode[] porterDuffModes = {
            PorterDuff.Mode.CLEAR,
            PorterDuff.Mode.SRC,
            PorterDuff.Mode.DST,
            PorterDuff.Mode.SRC_OVER,
            PorterDuff.Mode.DST_OVER,
            PorterDuff.Mode.SRC_IN,
            PorterDuff.Mode.DST_IN,
            PorterDuff.Mode.SRC_OUT,
            PorterDuff.Mode.DST_OUT,
            PorterDuff.Mode.SRC_ATOP,
            PorterDuff.Mode.DST_ATOP,
            PorterDuff.Mode.XOR,
            PorterDuff.Mode.DARKEN,
            PorterDuff.Mode.LIGHTEN,
            PorterDuff.Mode.MULTIPLY,
            PorterDuff.Mode.SCREEN,
    };
    /**
     * Labels for modeAdjust 0 and 1. With 0, applyFilteredBitmap copies the image unchanged; with
     * 1, it applies the filter, the key color and the mask.
     */
    private static final String[] modeLabels = {
            "Effect OFF",
            "Effect ON"
    };
    // context
    protected final Context context;
    /**
     * Passed to every MotionPlaybackListener callback and checked by setSourceBitmap, where only 1
     * and 2 trigger an immediate refreshLayer.
     */
    private int effectType = -1;
    /**
     * These empty arrays serve only as monitors: matrixLock guards transformMatrix, adjustLock
     * guards maskBitmap and paintLock guards adjustPaint. applyFilteredBitmap and drawLayer take
     * AppConstants.LOCK first and one of these inside it, so new code that nests them keeps that
     * order.
     */
    private final Object[] matrixLock = new Object[0];
    private final Object[] adjustLock = new Object[0];
    private final Object[] paintLock = new Object[0];
    /**
     * Preset store. The constructor creates it and ensures its default entry; it is then read to
     * fill the spinner and written by the save, save-as and delete buttons.
     */
    private PresetDatabase presets = null;

    // spinner adapter
    private ArrayAdapter<String> typeAdapter;

    // size and aspect
    protected int measuredWidth = 2560;
    /**
     * Together with measuredWidth, overwritten by measureSurface with the final measured size on
     * every measure pass.
     */
    protected int measuredHeight = 1440;
    /**
     * Target ratio for measureSurface, taken from Utils.getAspectRatio in the constructor. If
     * either value is zero or negative, measuring falls back to getDefaultSize without aspect
     * fitting. When neither measure spec is EXACTLY, these values are also used as raw pixel
     * sizes.
     */
    public int aspectWidth = 0;
    public int aspectHeight = 0;

    // state and resources
    private Paint adjustPaint = null;
    private int pendingReset = 0;
    /**
     * True after each attach until the first onSurfaceTextureAvailable consumes it. That first
     * call allocates the bitmaps; later calls only run onSurfaceReady.
     */
    private boolean surfaceReady = true;
    /**
     * Set by onDetachedFromWindow and cleared when a surface becomes available. It decides between
     * the release and stop hooks when the surface is destroyed, and while set, refreshLayer draws
     * nothing.
     */
    private boolean detached = false;

    // canvas / bitmap dimensions
    protected int bitmapWidth = 2560;
    /**
     * Together with bitmapWidth, the surface size given to allocateBitmaps, which is also the size
     * of all three bitmaps.
     */
    protected int bitmapHeight = 1440;
    /**
     * Base scale restored by a reset: the reset handler and setScalePreset store it times 100 in
     * scaleX and scaleY. So 1.0 becomes progress 100, which the listener turns back into a view
     * scale of 1.0.
     */
    protected float baseScaleX = 1.0f;
    protected float baseScaleY = 1.0f;

    // view and manager references
    protected WeakReference<SplashActivity> activityRef;
    // current adjustment values
    protected AdjustPreset adjustValues = null;

    /**
     * Motion items for playback. Each holds its own startValues and endValues presets plus the
     * durations and flags that the play chain reads.
     */
    protected final MotionAdapter mediaList;
    /**
     * Copy of the view's own transform matrix, refreshed by captureMatrix after each transform
     * change. drawLayer draws the layer through it under matrixLock.
     */
    private Matrix transformMatrix = null;

    // controls (sliders + text)
    protected SeekBar translationXSeek;
    /**
     * These bars are assigned in bindSeekBars and bindAdjustControls and are what
     * applyStartProgress, applyEndProgress and the playback animators drive. Setting their
     * progress runs the same listeners as a user drag, so every value reaches adjustValues and the
     * view.
     */
    protected SeekBar translationYSeek;
    protected SeekBar scaleXSeek;
    protected SeekBar scaleYSeek;
    protected SeekBar rotationXSeek;
    protected SeekBar rotationYSeek;
    protected SeekBar rotationZSeek;
    protected SeekBar opacityAllSeek;
    /**
     * Optional text field. setInfText and getInfText tolerate it being null, and items tagged
     * f_text copy their title to and from it.
     */
    protected EditText infEditText;
    protected ViewGroup controlsContainer;

    /**
     * Animation of the current playback step. Each step replaces it, so stopPlayback and
     * pauseAnimation cancel only the latest step.
     */
    private AnimatorSet animatorSet;

    /**
     * Routes surface lifecycle events. The first availability after an attach allocates the
     * bitmaps and reports the size once; later availability calls onSurfaceReady. Destruction
     * after a detach pauses playback and calls onSurfaceRelease; otherwise it calls
     * onSurfaceStopped.
     */
    private final SurfaceTextureListener surfaceListener = new SurfaceTextureListener() {

        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (surfaceReady) {
                allocateBitmaps(width, height);
                // recreate is false because this path runs only once per attach, right after the
                // bitmaps are created at the surface size.
                onSurfaceSizeChanged(false, width, height);
                surfaceReady = false;
            } else {
                onSurfaceReady();
            }
            // A new surface means the view is in use again, so refreshLayer may draw and a later
            // destroy counts as a stop, not a release.
            detached = false;
        }

        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Detached: playback stops without the onPlaybackStopped notice, before the subclass
            // frees its resources.
            if (detached) {
                pauseAnimation();
                onSurfaceRelease();
            } else {
                onSurfaceStopped();
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        // Size changes are ignored, so the bitmaps keep the size of the first available surface
        // until the next attach.
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // no-op
        }

        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // no-op
        }
    };

    /**
     * The reset handler reads this flag: while it is true, adjustValues stays as loaded and the
     * handler only syncs the controls. The handler clears it at the end.
     */
    private boolean userAdjusted = false; // set when a preset was picked from the spinner

    /**
     * Playback flag. Every animator end callback checks it before scheduling the next step, and
     * stopPlayback clears it before cancelling, so an end delivered by the cancel does not chain
     * on.
     */
    protected boolean playing = false;
    /**
     * When true, advance wraps currentId to 0 after the last item instead of stopping.
     */
    protected boolean loop = false;
    protected boolean fitCenter = true;
    /**
     * Holds the checked flag of the item most recently handled by playItem. animateToItem reads it
     * to choose between a fade-in and going straight to playItemFade.
     */
    protected boolean animated = false;
    protected boolean cancelled = false;

    /**
     * Index of the item being played. advance clamps or wraps it, and playItem moves it forward
     * only when no repeat window is active.
     */
    private int currentId = 0;
    protected String infText = "";
    /**
     * Repeat-window state. delayActive is true while delayTimer runs. delayCounter is set to 2
     * when the timer finishes and keeps the next playItem calls from re-arming the timer straight
     * away, as traced in playItem.
     */
    private boolean delayActive = false;
    private int delayCounter = 0;
    private EffectTimer delayTimer = null;
    // ---------- listeners ----------
    private final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        // Position 0 is treated as the default entry and ignored, which also covers the selection
        // the spinner reports when it is first laid out.
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position != 0) {
                // Set before the reset click so the reset handler keeps the just-loaded values
                // instead of overwriting them with defaults.
                userAdjusted = true;
                final String label = (String) typeSpinner.getSelectedItem();
                copyPreset(label);
                // The reset click pushes the loaded values into every seek bar and refreshes the
                // labels, mask, filter and matrix.
                clickReset();
            }
        }

        // Only shows a toast; adjustValues is unchanged.
        public void onNothingSelected(AdapterView<?> parent) {
            FileUtils.showToast(context, "nothing select");
        }
    };

    /**
     * Save overwrites the selected preset with adjustValues and refuses position 0. When the
     * spinner holds a single entry, it falls through to save-as instead.
     */
    private final OnClickListener saveClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (presets != null && typeSpinner != null) {
                // A count of 1 means only the default entry exists, so the else branch saves a new
                // preset rather than overwriting.
                if ( typeSpinner.getCount() > 1) {
                    String message;
                    if (typeSpinner.getSelectedItemPosition() != 0) {
                        final String name = (String) typeSpinner.getSelectedItem();
                        // updatePreset returning false is reported as an unknown error, and the
                        // spinner is left unchanged.
                        if (presets.updatePreset(name, adjustValues)) {
                            message = name + " have been saved";
                        } else {
                            message = "An unknown error occurred";
                        }
                    } else message = "Cannot save the default adjustment";
                    FileUtils.showToast(context, message);
                } else
                    saveAsClickListener.onClick(null);
            }
        }
    };

    /**
     * Save-as stores adjustValues under the base name set here and appends whatever name
     * savePreset returns. Selecting the new last entry makes the spinner report a non-zero
     * position, so the item listener reloads that preset and clicks reset.
     */
    private final OnClickListener saveAsClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (presets != null && typeSpinner != null) {
                // The name field is overwritten on the live adjustValues object before saving, so
                // it stays "adjustment" afterwards.
                adjustValues.name = "adjustment";
                String name = presets.savePreset(adjustValues);
                typeAdapter.add(name);
                typeAdapter.notifyDataSetChanged();
                typeSpinner.setSelection(typeSpinner.getCount() - 1);
            }
        }
    };

    /**
     * Delete removes the selected preset from storage and from the adapter. Position 0, or a
     * spinner with a single entry, is refused with a message.
     */
    private final OnClickListener deleteClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            final String message;
            if (presets != null && typeSpinner.getSelectedItemPosition() != 0 && typeSpinner.getCount() > 1) {
                final String name = (String) typeSpinner.getSelectedItem();
                if (presets.deletePreset(name)) {
                    message = name + " have been delete";
                    FileUtils.showToast(context, message);
                    typeAdapter.remove(name);
                    typeAdapter.notifyDataSetChanged();
                } else {
                    message = "An unknown error occurred";
                    FileUtils.showToast(context, message);
                }
            } else {
                message = "Cannot delete the default adjustment";
                FileUtils.showToast(context, message);
                pendingReset = 0;
            }
        }
    };
    /**
     * Set through setEventClickReset. createControlView installs one that refreshes labels and
     * render state, replacing any callback set earlier.
     */
    private ResetCallback resetCallback;

    /**
     * Optional observer. It is told when playback starts and stops, when each item starts and when
     * values are applied, always with effectType.
     */
    private MotionPlaybackListener motionListener = null;

    /**
     * Assigned in createControlView; clickReset does nothing until then.
     */
    private Button resetButton;
    // container and controls
    protected ViewGroup controlsView = null;


    /**
     * The default preset is ensured before the spinner can list presets, the Paint and Matrix used
     * later are created here, and the surface listener is registered last, after every field it
     * touches is set.
     */
    public EffectPreviewView(Context context, final int source, final int group, final int effectType) {
        super(context);
        this.context = context;
        this.adjustValues = new AdjustPreset();
        this.presets = new PresetDatabase(context);
        this.presets.ensureDefaultPreset();
        // The cast requires context to be a SplashActivity; any other Context fails here with a
        // ClassCastException.
        this.activityRef = new WeakReference<>((SplashActivity) context);
        this.effectType = effectType;
        final Size size = Utils.getAspectRatio(16, 9);
        this.aspectWidth = size.getWidth();
        this.aspectHeight = size.getHeight();
        // defaultMode is 1, so the protected xfermode starts as DST_OUT.
        this.xfermode = xfermodes[defaultMode];
        final Paint layerPaint = new Paint();
        layerPaint.setFilterBitmap(false);
        layerPaint.setAlpha(254);
        this.setLayerType(View.LAYER_TYPE_NONE, layerPaint);
        this.adjustPaint = new Paint();
        this.adjustPaint.setFilterBitmap(false);
        this.transformMatrix = new Matrix();
        // The adapter is given this view and is created once, so mediaList stays non-null for the
        // life of the view.
        this.mediaList = new MotionAdapter(context, this);
        this.setSurfaceTextureListener(surfaceListener);
    }

    // ---- public accessors / minor helpers ----
    public void togglePlay() {
        // Starting always begins at the first item: advance snaps the controls to its start values
        // and begins the animation chain. A call while playing stops through stopPlayback, which
        // also notifies the listener.
        if (!playing) {
            currentId = 0;
            playing = true;
            advance();
            if (motionListener != null)
                motionListener.onPlaybackStarted(effectType);
        } else {
            stopPlayback();
        }
    }
    
    /**
     * Opens the file picker dialog on the host Activity's fragment manager. ratioX and ratioY are
     * passed separately from the fixed 16:9 Size built here.
     */
    protected void openFileSearch(final int type, final EventFileClick eventFileClick, final String title, final int ratioX, final int ratioY, final String[] extension) {
        final Size ratio = new Size(16, 9);
        FileSearchFragment.newInstance(type, eventFileClick, context, ratio, AppConstants.SEARCH_ROOT, title, 0, ratioX, true, ratioY, extension).show(((Activity) context).getFragmentManager(), "FileSearchFragment");
    }

    public void setInfText(String text) {
        if (infEditText != null) {
            infEditText.setText(text);
        }
    }

    /**
     * Returns an empty string when no text field exists, so callers can store the result as a
     * title without a null check.
     */
    public String getInfText() {
        if (infEditText != null) {
            return infEditText.getText().toString();
        } else {
            return "";
        }
    }

    public int getCurrentIdPlayMotion() {
        return currentId;
    }

    public void setCurrentIdPlayMotion(int idPlay) {
        this.currentId = idPlay;
    }

    public void setEventClickReset(ResetCallback resetCallback) {
        this.resetCallback = resetCallback;
    }

    public void setEventMotionListioner(MotionPlaybackListener motionListioner) {
        this.motionListener = motionListioner;
    }

    /**
     * Builds the control panel and wires it to this view, in order. The spinner is filled, the
     * adjustment and transform bars are bound before the subclass adds its controls, and a final
     * onReset call syncs every label plus the mask, filter and matrix with adjustValues. Bar
     * ranges tied to the view size use getWidth and getHeight at the moment this runs.
     */
    public View createControlView(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View root = inflater.inflate(R.layout.root_controler_view, parent, false);
        final RelativeLayout container = (RelativeLayout) root.findViewById(R.id.layout_main);
        this.typeSpinner = (Spinner) root.findViewById(R.id.spinner_type_file);
        // setup presets spinner adapter and populate
        this.typeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        this.typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.typeSpinner.setAdapter(typeAdapter);
        // The adapter is filled here, and the listener attached next ignores the spinner's initial
        // position 0.
        reloadPresets();
        this.typeSpinner.setOnItemSelectedListener(itemSelectedListener);
        bindAdjustControls(root);
        bindSeekBars(root);
        onCreateControls(container);
        final ImageButton saveAsBtn = (ImageButton) root.findViewById(R.id.btn_save_as);
        saveAsBtn.setOnClickListener(saveAsClickListener);
        final ImageButton saveBtn = (ImageButton) root.findViewById(R.id.btn_save);
        saveBtn.setOnClickListener(saveClickListener);
        final ImageButton deleteBtn = (ImageButton) root.findViewById(R.id.btn_delete);
        deleteBtn.setOnClickListener(deleteClickListener);
        // The callback finds labels by id in this root, so it always refers to the most recently
        // created panel. After updating every label, it redraws the mask, rebuilds the color
        // filter and recaptures the matrix, because a reset can change all three at once.
        setEventClickReset(new ResetCallback() {
            public void onReset() {
                TextView mode = ((TextView) root.findViewById(R.id.text_mode_adjust));
                // modeAdjust indexes modeLabels, so it has to stay 0 or 1. The mode bar's max of
                // modeLabels.length - 1 keeps it there.
                mode.setText(modeLabels[adjustValues.modeAdjust]);
                TextView v1 = ((TextView) root.findViewById(R.id.text_adjust_value_1));
                v1.setText("Adjust Brightness: " + Integer.toString(adjustValues.brightness));
                TextView v2 = ((TextView) root.findViewById(R.id.text_adjust_value_2));
                v2.setText("Adjust Contrast: " + Integer.toString(adjustValues.contrast));
                TextView v3 = ((TextView) root.findViewById(R.id.text_adjust_value_3));
                v3.setText("Adjust Saturation: " + Integer.toString(adjustValues.saturation));
                TextView v4 = ((TextView) root.findViewById(R.id.text_adjust_value_4));
                v4.setText("Adjust Hue: " + Integer.toString(adjustValues.hue));
                TextView v5 = ((TextView) root.findViewById(R.id.text_adjust_value_5));
                v5.setText("Cyan <- color balance -> Red");
                TextView v6 = ((TextView) root.findViewById(R.id.text_adjust_value_6));
                v6.setText("Magenta <- color balance -> Green");
                TextView v7 = ((TextView) root.findViewById(R.id.text_adjust_value_7));
                v7.setText("Yellow <- color balance -> Blue");
                TextView clipTop = ((TextView) root.findViewById(R.id.text_adjust_value_8));
                clipTop.setText("Clip top: " + Integer.toString(adjustValues.clipTop));
                TextView clipBottom = ((TextView) root.findViewById(R.id.text_adjust_value_9));
                clipBottom.setText("Clip bottom: " + Integer.toString(adjustValues.clipBottom));
                TextView clipLeft = ((TextView) root.findViewById(R.id.text_adjust_value_10));
                clipLeft.setText("Clip left: " + Integer.toString(adjustValues.clipLeft));
                TextView clipRight = ((TextView) root.findViewById(R.id.text_adjust_value_11));
                clipRight.setText("Clip right: " + Integer.toString(adjustValues.clipRight));
                TextView opacityTop = ((TextView) root.findViewById(R.id.text_adjust_value_12));
                opacityTop.setText("Opacity top: " + Integer.toString(adjustValues.opacityTop));
                TextView opacityBottom = ((TextView) root.findViewById(R.id.text_adjust_value_13));
                opacityBottom.setText("Opacity bottom: " + Integer.toString(adjustValues.opacityBottom));
                TextView opacityLeft = ((TextView) root.findViewById(R.id.text_adjust_value_14));
                opacityLeft.setText("Opacity left: " + Integer.toString(adjustValues.opacityLeft));
                TextView opacityRight = ((TextView) root.findViewById(R.id.text_adjust_value_15));
                opacityRight.setText("Opacity right: " + Integer.toString(adjustValues.opacityRight));
                TextView pixelX = ((TextView) root.findViewById(R.id.text_adjust_value_16));
                pixelX.setText("Pixel X: " + Integer.toString(adjustValues.pixelX));
                TextView pixelY = ((TextView) root.findViewById(R.id.text_adjust_value_17));
                pixelY.setText("Pixel Y: " + Integer.toString(adjustValues.pixelY));
                TextView pixelOpacity = ((TextView) root.findViewById(R.id.text_adjust_value_18));
                pixelOpacity.setText("Opacity pixel XY: " + Integer.toString(adjustValues.opacityPixelXY));
                TextView opacityAll = ((TextView) root.findViewById(R.id.text_adjust_value_19));
                opacityAll.setText("Opacity All: " + Integer.toString(adjustValues.opacityAll));
                TextView textTranslationX = ((TextView) root.findViewById(R.id.text_translationX));
                textTranslationX.setText("Move X: " + Integer.toString(adjustValues.translationX));
                TextView textTranslationY = ((TextView) root.findViewById(R.id.text_translationY));
                textTranslationY.setText("Move Y: " + Integer.toString(adjustValues.translationY));
                TextView textScaleX = ((TextView) root.findViewById(R.id.text_scaleX));
                textScaleX.setText("Scale X: " + Integer.toString(adjustValues.scaleX));
                TextView textScaleY = ((TextView) root.findViewById(R.id.text_scaleY));
                textScaleY.setText("Scale Y: " + Integer.toString(adjustValues.scaleY));
                TextView textRotationX = ((TextView) root.findViewById(R.id.text_rotationX));
                textRotationX.setText("Rotation X: " + Integer.toString(adjustValues.rotationX));
                TextView textRotationY = ((TextView) root.findViewById(R.id.text_rotationY));
                textRotationY.setText("Rotation Y: " + Integer.toString(adjustValues.rotationY));
                TextView textRotationZ = ((TextView) root.findViewById(R.id.text_rotationZ));
                textRotationZ.setText("Rotation Z: " + Integer.toString(adjustValues.rotationZ));
                // The mask and filter come first so the next layer rebuild sees both. The matrix
                // comes last, from view properties the seek bar listeners have already set.
                drawMask();
                applyColorFilter();
                captureMatrix();

            }
        });

        // The reset button restores defaults only when no preset was just loaded, then pushes
        // adjustValues into every bar. Each setProgress runs that bar's listener, which writes the
        // progress back into adjustValues. A value beyond a bar's range therefore comes back
        // clamped to it.
        resetButton = (Button) root.findViewById(R.id.btnReset);
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!userAdjusted) {
                    // A translation progress equal to the view size means no offset, because the
                    // listener applies progress minus size. Example: width 1080 gives progress
                    // 1080 and setTranslationX(0).
                    adjustValues.translationX = getWidth();
                    adjustValues.translationY = getHeight();
                    adjustValues.scaleX = (int) (baseScaleX * 100.0F);
                    adjustValues.scaleY = (int) (baseScaleY * 100.0F);
                    adjustValues.rotationX = 0;
                    adjustValues.rotationY = 0;
                    adjustValues.rotationZ = 0;
                    // Color values go to the middle of their bars: 100 of 0–200, and hue 180 of
                    // 0–360. Edge clips, edge fades and the key-color tolerance go to 0, and
                    // overall alpha goes to 255, fully opaque.
                    adjustValues.brightness = 100;
                    adjustValues.contrast = 100;
                    adjustValues.saturation = 100;
                    adjustValues.hue = 180;
                    adjustValues.cyanRed = 100;
                    adjustValues.magentaGreen = 100;
                    adjustValues.yellowBlue = 100;
                    adjustValues.clipTop = 0;
                    adjustValues.clipBottom = 0;
                    adjustValues.clipLeft = 0;
                    adjustValues.clipRight = 0;
                    adjustValues.opacityTop = 0;
                    adjustValues.opacityBottom = 0;
                    adjustValues.opacityLeft = 0;
                    adjustValues.opacityRight = 0;
                    adjustValues.pixelX = 1;
                    adjustValues.pixelY = 1;
                    adjustValues.opacityPixelXY = 0;
                    adjustValues.opacityAll = 255;
                }
                // Pivot về tâm để transform chuẩn
                setPivotX(getWidth() / 2f);
                setPivotY(getHeight() / 2f);

                // Each bar is set only when it differs from adjustValues. setProgress fires the
                // bar's listener, which reapplies the transform or redraws the mask and filter for
                // that field.
                if (((SeekBar) root.findViewById(R.id.translationX)).getProgress() != adjustValues.translationX) {
                    ((SeekBar) root.findViewById(R.id.translationX)).setProgress(adjustValues.translationX);
                }
                if (((SeekBar) root.findViewById(R.id.translationY)).getProgress() != adjustValues.translationY) {
                    ((SeekBar) root.findViewById(R.id.translationY)).setProgress(adjustValues.translationY);
                }
                if (((SeekBar) root.findViewById(R.id.scaleX)).getProgress() != adjustValues.scaleX) {
                    ((SeekBar) root.findViewById(R.id.scaleX)).setProgress(adjustValues.scaleX);
                }
                if (((SeekBar) root.findViewById(R.id.scaleY)).getProgress() != adjustValues.scaleY) {
                    ((SeekBar) root.findViewById(R.id.scaleY)).setProgress(adjustValues.scaleY);
                }
                if (((SeekBar) root.findViewById(R.id.rotationX)).getProgress() != adjustValues.rotationX) {
                    ((SeekBar) root.findViewById(R.id.rotationX)).setProgress(adjustValues.rotationX);
                }
                if (((SeekBar) root.findViewById(R.id.rotationY)).getProgress() != adjustValues.rotationY) {
                    ((SeekBar) root.findViewById(R.id.rotationY)).setProgress(adjustValues.rotationY);
                }
                if (((SeekBar) root.findViewById(R.id.rotationZ)).getProgress() != adjustValues.rotationZ) {
                    ((SeekBar) root.findViewById(R.id.rotationZ)).setProgress(adjustValues.rotationZ);
                }

                if (((SeekBar) root.findViewById(R.id.mode_adjust)).getProgress() != adjustValues.modeAdjust) {
                    ((SeekBar) root.findViewById(R.id.mode_adjust)).setProgress(adjustValues.modeAdjust);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_1)).getProgress() != adjustValues.brightness) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_1)).setProgress(adjustValues.brightness);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_2)).getProgress() != adjustValues.contrast) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_2)).setProgress(adjustValues.contrast);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_3)).getProgress() != adjustValues.saturation) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_3)).setProgress(adjustValues.saturation);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_4)).getProgress() != adjustValues.hue) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_4)).setProgress(adjustValues.hue);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_5)).getProgress() != adjustValues.cyanRed) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_5)).setProgress(adjustValues.cyanRed);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_6)).getProgress() != adjustValues.magentaGreen) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_6)).setProgress(adjustValues.magentaGreen);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_7)).getProgress() != adjustValues.yellowBlue) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_7)).setProgress(adjustValues.yellowBlue);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_8)).getProgress() != adjustValues.clipTop) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_8)).setProgress(adjustValues.clipTop);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_9)).getProgress() != adjustValues.clipBottom) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_9)).setProgress(adjustValues.clipBottom);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_10)).getProgress() != adjustValues.clipLeft) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_10)).setProgress(adjustValues.clipLeft);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_11)).getProgress() != adjustValues.clipRight) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_11)).setProgress(adjustValues.clipRight);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_12)).getProgress() != adjustValues.opacityTop) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_12)).setProgress(adjustValues.opacityTop);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_13)).getProgress() != adjustValues.opacityBottom) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_13)).setProgress(adjustValues.opacityBottom);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_14)).getProgress() != adjustValues.opacityLeft) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_14)).setProgress(adjustValues.opacityLeft);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_15)).getProgress() != adjustValues.opacityRight) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_15)).setProgress(adjustValues.opacityRight);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_16)).getProgress() != adjustValues.pixelX) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_16)).setProgress(adjustValues.pixelX);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_17)).getProgress() != adjustValues.pixelY) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_17)).setProgress(adjustValues.pixelY);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_18)).getProgress() != adjustValues.opacityPixelXY) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_18)).setProgress(adjustValues.opacityPixelXY);
                }
                if (((SeekBar) root.findViewById(R.id.adjust_value_19)).getProgress() != adjustValues.opacityAll) {
                    ((SeekBar) root.findViewById(R.id.adjust_value_19)).setProgress(adjustValues.opacityAll);
                }
                // Labels and render state are refreshed only after every bar holds its final
                // value.
                if (resetCallback != null) {
                    resetCallback.onReset();
                }
                // Cleared last, so the next reset, including one triggered by setScalePreset,
                // restores defaults again.
                userAdjusted = false;
            }

        });
        // Runs the callback just installed once, so the panel starts in step with adjustValues and
        // the render state.
        if (resetCallback != null) resetCallback.onReset();
        return root;
    }

    /**
     * Creates three bitmaps at the surface size: the source, a mask copying the source's size and
     * config, and the layer with its canvas. It is called only from the first surface availability
     * after an attach.
     */
    private void allocateBitmaps(final int width, final int height) {
        this.bitmapWidth = width;
        this.bitmapHeight = height;
        this.sourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        this.layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.layerCanvas = new Canvas(layerBitmap);
    }

    /**
     * Binds the mode selector, the 19 adjustment bars and their minus and plus buttons to
     * adjustValues. A change on any bar writes its progress into the matching field and refreshes
     * its label. It then redraws the mask and rebuilds the color filter, whichever field changed.
     */
    private void bindAdjustControls(final View root) {
        final SeekBar.OnSeekBarChangeListener adjustListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar id picks the field. An unknown id still falls through to the redraw
                // below.
                switch (seekBar.getId()) {
                    case R.id.mode_adjust:
                        adjustValues.modeAdjust = progress;
                        ((TextView) root.findViewById(R.id.text_mode_adjust)).setText(modeLabels[adjustValues.modeAdjust]);
                        break;
                    case R.id.adjust_value_1:
                        adjustValues.brightness = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_1)).setText("Adjust Brightness: " + Integer.toString(adjustValues.brightness));
                        break;
                    case R.id.adjust_value_2:
                        adjustValues.contrast = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_2)).setText("Adjust Contrast: " + Integer.toString(adjustValues.contrast));
                        break;
                    case R.id.adjust_value_3:
                        adjustValues.saturation = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_3)).setText("Adjust Saturation: " + Integer.toString(adjustValues.saturation));
                        break;
                    case R.id.adjust_value_4:
                        adjustValues.hue = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_4)).setText("Adjust Hue: " + Integer.toString(adjustValues.hue));
                        break;
                    case R.id.adjust_value_5:
                        // The three color-balance labels are fixed text; only the field changes.
                        adjustValues.cyanRed = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_5)).setText("Cyan <- color balance -> Red");
                        break;
                    case R.id.adjust_value_6:
                        adjustValues.magentaGreen = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_6)).setText("Magenta <- color balance -> Green");
                        break;
                    case R.id.adjust_value_7:
                        adjustValues.yellowBlue = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_7)).setText("Yellow <- color balance -> Blue");
                        break;
                    case R.id.adjust_value_8:
                        adjustValues.clipTop = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_8)).setText("Clip top: " + Integer.toString(adjustValues.clipTop));
                        break;
                    case R.id.adjust_value_9:
                        adjustValues.clipBottom = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_9)).setText("Clip bottom: " + Integer.toString(adjustValues.clipBottom));
                        break;
                    case R.id.adjust_value_10:
                        adjustValues.clipLeft = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_10)).setText("Clip left: " + Integer.toString(adjustValues.clipLeft));
                        break;
                    case R.id.adjust_value_11:
                        adjustValues.clipRight = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_11)).setText("Clip right: " + Integer.toString(adjustValues.clipRight));
                        break;
                    case R.id.adjust_value_12:
                        adjustValues.opacityTop = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_12)).setText("Opacity top: " + Integer.toString(adjustValues.opacityTop));
                        break;
                    case R.id.adjust_value_13:
                        adjustValues.opacityBottom = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_13)).setText("Opacity bottom: " + Integer.toString(adjustValues.opacityBottom));
                        break;
                    case R.id.adjust_value_14:
                        adjustValues.opacityLeft = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_14)).setText("Opacity left: " + Integer.toString(adjustValues.opacityLeft));
                        break;
                    case R.id.adjust_value_15:
                        adjustValues.opacityRight = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_15)).setText("Opacity right: " + Integer.toString(adjustValues.opacityRight));
                        break;
                    case R.id.adjust_value_16:
                        adjustValues.pixelX = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_16)).setText("Pixel X: " + Integer.toString(adjustValues.pixelX));
                        break;
                    case R.id.adjust_value_17:
                        adjustValues.pixelY = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_17)).setText("Pixel Y: " + Integer.toString(adjustValues.pixelY));
                        break;
                    case R.id.adjust_value_18:
                        adjustValues.opacityPixelXY = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_18)).setText("Opacity pixel XY: " + Integer.toString(adjustValues.opacityPixelXY));
                        break;
                    case R.id.adjust_value_19:
                        adjustValues.opacityAll = progress;
                        ((TextView) root.findViewById(R.id.text_adjust_value_19)).setText("Opacity All: " + Integer.toString(adjustValues.opacityAll));
                        break;
                }
                // Called for every bar, so moving any control rebuilds both the mask and the paint
                // filter. The layer itself changes on the next applyFilteredBitmap.
                drawMask();
                applyColorFilter();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        final SeekBar adjustSeek0 = (SeekBar) root.findViewById(R.id.mode_adjust);
        // A max of 1 gives two modes, matching the two modeLabels entries.
        adjustSeek0.setMax(modeLabels.length - 1);
        adjustSeek0.setProgress(adjustValues.modeAdjust);
        adjustSeek0.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek1 = (SeekBar) root.findViewById(R.id.adjust_value_1);
        // Brightness, contrast, saturation and the three color-balance bars run 0–200, and hue
        // runs 0–360. The reset handler puts each at its midpoint.
        adjustSeek1.setMax(200);
        adjustSeek1.setProgress(adjustValues.brightness);
        adjustSeek1.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek2 = (SeekBar) root.findViewById(R.id.adjust_value_2);
        adjustSeek2.setMax(200);
        adjustSeek2.setProgress(adjustValues.contrast);
        adjustSeek2.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek3 = (SeekBar) root.findViewById(R.id.adjust_value_3);
        adjustSeek3.setMax(200);
        adjustSeek3.setProgress(adjustValues.saturation);
        adjustSeek3.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek4 = (SeekBar) root.findViewById(R.id.adjust_value_4);
        adjustSeek4.setMax(360);
        adjustSeek4.setProgress(adjustValues.hue);
        adjustSeek4.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek5 = (SeekBar) root.findViewById(R.id.adjust_value_5);
        adjustSeek5.setMax(200);
        adjustSeek5.setProgress(adjustValues.cyanRed);
        adjustSeek5.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek6 = (SeekBar) root.findViewById(R.id.adjust_value_6);
        adjustSeek6.setMax(200);
        adjustSeek6.setProgress(adjustValues.magentaGreen);
        adjustSeek6.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek7 = (SeekBar) root.findViewById(R.id.adjust_value_7);
        adjustSeek7.setMax(200);
        adjustSeek7.setProgress(adjustValues.yellowBlue);
        adjustSeek7.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek8 = (SeekBar) root.findViewById(R.id.adjust_value_8);
        // Clip bars span the view height or width read at this moment. If the view has not been
        // laid out yet, getHeight and getWidth return 0, and so does this max.
        adjustSeek8.setMax(getHeight());
        adjustSeek8.setProgress(adjustValues.clipTop);
        adjustSeek8.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek9 = (SeekBar) root.findViewById(R.id.adjust_value_9);
        adjustSeek9.setMax(getHeight());
        adjustSeek9.setProgress(adjustValues.clipBottom);
        adjustSeek9.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek10 = (SeekBar) root.findViewById(R.id.adjust_value_10);
        adjustSeek10.setMax(getWidth());
        adjustSeek10.setProgress(adjustValues.clipLeft);
        adjustSeek10.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek11 = (SeekBar) root.findViewById(R.id.adjust_value_11);
        adjustSeek11.setMax(getWidth());
        adjustSeek11.setProgress(adjustValues.clipRight);
        adjustSeek11.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek12 = (SeekBar) root.findViewById(R.id.adjust_value_12);
        // Edge fades span 0–100, so each gradient ramp drawn by drawMask is at most 100 pixels
        // wide.
        adjustSeek12.setMax(100);
        adjustSeek12.setProgress(adjustValues.opacityTop);
        adjustSeek12.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek13 = (SeekBar) root.findViewById(R.id.adjust_value_13);
        adjustSeek13.setMax(100);
        adjustSeek13.setProgress(adjustValues.opacityBottom);
        adjustSeek13.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek14 = (SeekBar) root.findViewById(R.id.adjust_value_14);
        adjustSeek14.setMax(100);
        adjustSeek14.setProgress(adjustValues.opacityLeft);
        adjustSeek14.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek15 = (SeekBar) root.findViewById(R.id.adjust_value_15);
        adjustSeek15.setMax(100);
        adjustSeek15.setProgress(adjustValues.opacityRight);
        adjustSeek15.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek16 = (SeekBar) root.findViewById(R.id.adjust_value_16);
        // Key-color sample position. applyFilteredBitmap clamps it to the last column and row of
        // the layer.
        adjustSeek16.setMax(getWidth());
        adjustSeek16.setProgress(adjustValues.pixelX);
        adjustSeek16.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek17 = (SeekBar) root.findViewById(R.id.adjust_value_17);
        adjustSeek17.setMax(getHeight());
        adjustSeek17.setProgress(adjustValues.pixelY);
        adjustSeek17.setOnSeekBarChangeListener(adjustListener);

        final SeekBar adjustSeek18 = (SeekBar) root.findViewById(R.id.adjust_value_18);
        // Tolerance passed to BitmapEffects.clearColorRange together with the sampled color.
        adjustSeek18.setMax(100);
        adjustSeek18.setProgress(adjustValues.opacityPixelXY);
        adjustSeek18.setOnSeekBarChangeListener(adjustListener);

        opacityAllSeek = (SeekBar) root.findViewById(R.id.adjust_value_19);
        // 255 covers the full Paint alpha range used by applyColorFilter.
        opacityAllSeek.setMax(255);
        opacityAllSeek.setProgress(adjustValues.opacityAll);
        opacityAllSeek.setOnSeekBarChangeListener(adjustListener);

        // Shared handler for every minus and plus button. onPressed maps the button to its bar,
        // sets the button's lower bound to 0 or its upper bound to the bar's max, and seeds its
        // value with the bar's progress. onValueChanged then copies each new value to that bar,
        // which runs the adjust listener above.
        final ButtonValue.ValueChangeListener adjustListener2 = new ButtonValue.ValueChangeListener() {
            @Override
            public void onPressed(ButtonValue view, int value) {
                final View viewClick;
                // Minus buttons get a floor of 0, and plus buttons a ceiling of the bar's current
                // max. Ids not listed return without touching the button.
                switch (view.getId()) {
                    case R.id.dec_adjust_1:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_1);
                        break;
                    case R.id.dec_adjust_2:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_2);
                        break;
                    case R.id.dec_adjust_3:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_3);
                        break;
                    case R.id.dec_adjust_4:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_4);
                        break;
                    case R.id.dec_adjust_5:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_5);
                        break;
                    case R.id.dec_adjust_6:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_6);
                        break;
                    case R.id.dec_adjust_7:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_7);
                        break;
                    case R.id.inc_adjust_1:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_1)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_1);
                        break;
                    case R.id.inc_adjust_2:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_2)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_2);
                        break;
                    case R.id.inc_adjust_3:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_3)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_3);
                        break;
                    case R.id.inc_adjust_4:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_4)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_4);
                        break;
                    case R.id.inc_adjust_5:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_5)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_5);
                        break;
                    case R.id.inc_adjust_6:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_6)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_6);
                        break;
                    case R.id.inc_adjust_7:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_7)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_7);
                        break;
                    case R.id.dec_adjust_8:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_8);
                        break;
                    case R.id.dec_adjust_9:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_9);
                        break;
                    case R.id.dec_adjust_10:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_10);
                        break;
                    case R.id.dec_adjust_11:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_11);
                        break;
                    case R.id.dec_adjust_12:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_12);
                        break;
                    case R.id.dec_adjust_13:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_13);
                        break;
                    case R.id.dec_adjust_14:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_14);
                        break;
                    case R.id.dec_adjust_15:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_15);
                        break;
                    case R.id.dec_adjust_16:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_16);
                        break;
                    case R.id.dec_adjust_17:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_17);
                        break;
                    case R.id.dec_adjust_18:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_18);
                        break;
                    case R.id.dec_adjust_19:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.adjust_value_19);
                        break;
                    case R.id.inc_adjust_8:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_8)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_8);
                        break;
                    case R.id.inc_adjust_9:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_9)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_9);
                        break;
                    case R.id.inc_adjust_10:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_10)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_10);
                        break;
                    case R.id.inc_adjust_11:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_11)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_11);
                        break;
                    case R.id.inc_adjust_12:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_12)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_12);
                        break;
                    case R.id.inc_adjust_13:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_13)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_13);
                        break;
                    case R.id.inc_adjust_14:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_14)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_14);
                        break;
                    case R.id.inc_adjust_15:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_15)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_15);
                        break;
                    case R.id.inc_adjust_16:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_16)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_16);
                        break;
                    case R.id.inc_adjust_17:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_17)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_17);
                        break;
                    case R.id.inc_adjust_18:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_18)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_18);
                        break;
                    case R.id.inc_adjust_19:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.adjust_value_19)).getMax());
                        viewClick = root.findViewById(R.id.adjust_value_19);
                        break;
                    case R.id.dec_mode:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.mode_adjust);
                        break;
                    case R.id.inc_mode:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.mode_adjust)).getMax());
                        viewClick = root.findViewById(R.id.mode_adjust);
                        break;
                    default:
                        return;
                }
                // Seeding from the bar means the button steps from what the user sees, not from
                // its own last value.
                view.setValue(((SeekBar) viewClick).getProgress());
            }

            @Override
            public void onValueChanged(ButtonValue view, int oldValue, int newValue) {
                final View viewClick;
                // Uses the same id-to-bar mapping as onPressed and writes the new value to that
                // bar.
                switch (view.getId()) {
                    case R.id.dec_adjust_1:
                        viewClick = root.findViewById(R.id.adjust_value_1);
                        break;
                    case R.id.dec_adjust_2:
                        viewClick = root.findViewById(R.id.adjust_value_2);
                        break;
                    case R.id.dec_adjust_3:
                        viewClick = root.findViewById(R.id.adjust_value_3);
                        break;
                    case R.id.dec_adjust_4:
                        viewClick = root.findViewById(R.id.adjust_value_4);
                        break;
                    case R.id.dec_adjust_5:
                        viewClick = root.findViewById(R.id.adjust_value_5);
                        break;
                    case R.id.dec_adjust_6:
                        viewClick = root.findViewById(R.id.adjust_value_6);
                        break;
                    case R.id.dec_adjust_7:
                        viewClick = root.findViewById(R.id.adjust_value_7);
                        break;
                    case R.id.inc_adjust_1:
                        viewClick = root.findViewById(R.id.adjust_value_1);
                        break;
                    case R.id.inc_adjust_2:
                        viewClick = root.findViewById(R.id.adjust_value_2);
                        break;
                    case R.id.inc_adjust_3:
                        viewClick = root.findViewById(R.id.adjust_value_3);
                        break;
                    case R.id.inc_adjust_4:
                        viewClick = root.findViewById(R.id.adjust_value_4);
                        break;
                    case R.id.inc_adjust_5:
                        viewClick = root.findViewById(R.id.adjust_value_5);
                        break;
                    case R.id.inc_adjust_6:
                        viewClick = root.findViewById(R.id.adjust_value_6);
                        break;
                    case R.id.inc_adjust_7:
                        viewClick = root.findViewById(R.id.adjust_value_7);
                        break;
                    case R.id.dec_adjust_8:
                        viewClick = root.findViewById(R.id.adjust_value_8);
                        break;
                    case R.id.dec_adjust_9:
                        viewClick = root.findViewById(R.id.adjust_value_9);
                        break;
                    case R.id.dec_adjust_10:
                        viewClick = root.findViewById(R.id.adjust_value_10);
                        break;
                    case R.id.dec_adjust_11:
                        viewClick = root.findViewById(R.id.adjust_value_11);
                        break;
                    case R.id.dec_adjust_12:
                        viewClick = root.findViewById(R.id.adjust_value_12);
                        break;
                    case R.id.dec_adjust_13:
                        viewClick = root.findViewById(R.id.adjust_value_13);
                        break;
                    case R.id.dec_adjust_14:
                        viewClick = root.findViewById(R.id.adjust_value_14);
                        break;
                    case R.id.dec_adjust_15:
                        viewClick = root.findViewById(R.id.adjust_value_15);
                        break;
                    case R.id.dec_adjust_16:
                        viewClick = root.findViewById(R.id.adjust_value_16);
                        break;
                    case R.id.dec_adjust_17:
                        viewClick = root.findViewById(R.id.adjust_value_17);
                        break;
                    case R.id.dec_adjust_18:
                        viewClick = root.findViewById(R.id.adjust_value_18);
                        break;
                    case R.id.dec_adjust_19:
                        viewClick = root.findViewById(R.id.adjust_value_19);
                        break;
                    case R.id.inc_adjust_8:
                        viewClick = root.findViewById(R.id.adjust_value_8);
                        break;
                    case R.id.inc_adjust_9:
                        viewClick = root.findViewById(R.id.adjust_value_9);
                        break;
                    case R.id.inc_adjust_10:
                        viewClick = root.findViewById(R.id.adjust_value_10);
                        break;
                    case R.id.inc_adjust_11:
                        viewClick = root.findViewById(R.id.adjust_value_11);
                        break;
                    case R.id.inc_adjust_12:
                        viewClick = root.findViewById(R.id.adjust_value_12);
                        break;
                    case R.id.inc_adjust_13:
                        viewClick = root.findViewById(R.id.adjust_value_13);
                        break;
                    case R.id.inc_adjust_14:
                        viewClick = root.findViewById(R.id.adjust_value_14);
                        break;
                    case R.id.inc_adjust_15:
                        viewClick = root.findViewById(R.id.adjust_value_15);
                        break;
                    case R.id.inc_adjust_16:
                        viewClick = root.findViewById(R.id.adjust_value_16);
                        break;
                    case R.id.inc_adjust_17:
                        viewClick = root.findViewById(R.id.adjust_value_17);
                        break;
                    case R.id.inc_adjust_18:
                        viewClick = root.findViewById(R.id.adjust_value_18);
                        break;
                    case R.id.inc_adjust_19:
                        viewClick = root.findViewById(R.id.adjust_value_19);
                        break;
                    case R.id.dec_mode:
                        viewClick = root.findViewById(R.id.mode_adjust);
                        break;
                    case R.id.inc_mode:
                        viewClick = root.findViewById(R.id.mode_adjust);
                        break;
                    default:
                        return;
                }
                ((SeekBar) viewClick).setProgress(newValue);
            }

            @Override
            public void onReleased(ButtonValue view, int value) {
            }
        };
        ((ButtonValue) root.findViewById(R.id.dec_mode)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_1)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_2)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_3)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_4)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_5)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_6)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_7)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_8)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_9)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_10)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_11)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_12)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_13)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_14)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_15)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_16)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_17)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_18)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.dec_adjust_19)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_mode)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_1)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_2)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_3)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_4)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_5)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_6)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_7)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_8)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_9)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_10)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_11)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_12)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_13)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_14)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_15)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_16)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_17)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_18)).setValueChangeListener(adjustListener2);
        ((ButtonValue) root.findViewById(R.id.inc_adjust_19)).setValueChangeListener(adjustListener2);


    }

    /**
     * Binds the seven transform bars and their buttons. The listener turns progress into View
     * properties: translation is progress minus the view size, scale is progress divided by 100,
     * and rotations are in degrees. After each change, captureMatrix copies the resulting view
     * matrix, so drawLayer matches what is on screen.
     */
    private void bindSeekBars(final View root) {
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch (seekBar.getId()) {
                    case R.id.translationX:
                        adjustValues.translationX = progress;
                        // The range is centered. With width 1080, progress 1620 moves the view 540
                        // pixels right, and progress 0 moves it 1080 pixels left.
                        setTranslationX(adjustValues.translationX - getWidth());
                        ((TextView) root.findViewById(R.id.text_translationX)).setText("Move X: " + Integer.toString(adjustValues.translationX));
                        break;
                    case R.id.translationY:
                        adjustValues.translationY = progress;
                        setTranslationY(adjustValues.translationY - getHeight());
                        ((TextView) root.findViewById(R.id.text_translationY)).setText("Move Y: " + Integer.toString(adjustValues.translationY));
                        break;
                    case R.id.scaleX:
                        adjustValues.scaleX = progress;
                        // Example: progress 250 gives scale 2.5. The bar's max of 500 caps scale
                        // at 5.0, and 0 collapses the view.
                        setScaleX(adjustValues.scaleX / 100.0F);
                        ((TextView) root.findViewById(R.id.text_scaleX)).setText("Scale X: " + Integer.toString(adjustValues.scaleX));
                        break;
                    case R.id.scaleY:
                        adjustValues.scaleY = progress;
                        setScaleY(adjustValues.scaleY / 100.0F);
                        ((TextView) root.findViewById(R.id.text_scaleY)).setText("Scale Y: " + Integer.toString(adjustValues.scaleY));
                        break;
                    case R.id.rotationX:
                        adjustValues.rotationX = progress;
                        setRotationX(adjustValues.rotationX);
                        ((TextView) root.findViewById(R.id.text_rotationX)).setText("Rotation X: " + Integer.toString(adjustValues.rotationX));
                        break;
                    case R.id.rotationY:
                        adjustValues.rotationY = progress;
                        setRotationY(adjustValues.rotationY);
                        ((TextView) root.findViewById(R.id.text_rotationY)).setText("Rotation Y: " + Integer.toString(adjustValues.rotationY));
                        break;
                    case R.id.rotationZ:
                        adjustValues.rotationZ = progress;
                        setRotation(adjustValues.rotationZ);
                        ((TextView) root.findViewById(R.id.text_rotationZ)).setText("Rotation Z: " + Integer.toString(adjustValues.rotationZ));
                        break;
                }
                // Runs even for unknown ids. getMatrix already reflects the property just set, so
                // the copy is current.
                captureMatrix();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        translationXSeek = ((SeekBar) root.findViewById(R.id.translationX));
        // Twice the width, so the neutral point (progress equal to the width) sits in the middle
        // of the bar.
        translationXSeek.setMax(getWidth() * 2);
        translationXSeek.setProgress(adjustValues.translationX);
        translationXSeek.setOnSeekBarChangeListener(listener);
        translationYSeek = ((SeekBar) root.findViewById(R.id.translationY));
        translationYSeek.setMax(getHeight() * 2);
        translationYSeek.setProgress(adjustValues.translationY);
        translationYSeek.setOnSeekBarChangeListener(listener);
        scaleXSeek = ((SeekBar) root.findViewById(R.id.scaleX));
        scaleXSeek.setMax(500);
        scaleXSeek.setProgress(adjustValues.scaleX);
        scaleXSeek.setOnSeekBarChangeListener(listener);
        scaleYSeek = ((SeekBar) root.findViewById(R.id.scaleY));
        scaleYSeek.setMax(500);
        scaleYSeek.setProgress(adjustValues.scaleY);
        scaleYSeek.setOnSeekBarChangeListener(listener);
        rotationXSeek = ((SeekBar) root.findViewById(R.id.rotationX));
        rotationXSeek.setMax(360);
        rotationXSeek.setProgress(adjustValues.rotationX);
        rotationXSeek.setOnSeekBarChangeListener(listener);
        rotationYSeek = ((SeekBar) root.findViewById(R.id.rotationY));
        rotationYSeek.setMax(360);
        rotationYSeek.setProgress(adjustValues.rotationY);
        rotationYSeek.setOnSeekBarChangeListener(listener);
        rotationZSeek = ((SeekBar) root.findViewById(R.id.rotationZ));
        rotationZSeek.setMax(360);
        rotationZSeek.setProgress(adjustValues.rotationZ);
        rotationZSeek.setOnSeekBarChangeListener(listener);

        // Same pattern as the adjustment buttons. A press maps the button to a transform bar and
        // sets its bound and starting value, and each value change is written to that bar.
        final ButtonValue.ValueChangeListener listener2 = new ButtonValue.ValueChangeListener() {
            @Override
            public void onPressed(ButtonValue view, int value) {
                final View viewClick;
                switch (view.getId()) {
                    case R.id.inc_value_tx:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.translationX)).getMax());
                        viewClick = root.findViewById(R.id.translationX);
                        break;
                    case R.id.inc_value_ty:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.translationY)).getMax());
                        viewClick = root.findViewById(R.id.translationY);
                        break;
                    case R.id.inc_value_sx:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.scaleX)).getMax());
                        viewClick = root.findViewById(R.id.scaleX);
                        break;
                    case R.id.inc_value_sy:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.scaleY)).getMax());
                        viewClick = root.findViewById(R.id.scaleY);
                        break;
                    case R.id.inc_value_rx:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.rotationX)).getMax());
                        viewClick = root.findViewById(R.id.rotationX);
                        break;
                    case R.id.inc_value_ry:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.rotationY)).getMax());
                        viewClick = root.findViewById(R.id.rotationY);
                        break;
                    case R.id.inc_value_rz:
                        view.setMaxValue(((SeekBar) root.findViewById(R.id.rotationZ)).getMax());
                        viewClick = root.findViewById(R.id.rotationZ);
                        break;
                    case R.id.dec_value_tx:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.translationX);
                        break;
                    case R.id.dec_value_ty:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.translationY);
                        break;
                    case R.id.dec_value_sx:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.scaleX);
                        break;
                    case R.id.dec_value_sy:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.scaleY);
                        break;
                    case R.id.dec_value_rx:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.rotationX);
                        break;
                    case R.id.dec_value_ry:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.rotationY);
                        break;
                    case R.id.dec_value_rz:
                        view.setMinValue(0);
                        viewClick = root.findViewById(R.id.rotationZ);
                        break;
                    default:
                        return;
                }
                view.setValue(((SeekBar) viewClick).getProgress());
            }

            @Override
            public void onValueChanged(ButtonValue view, int oldValue, int newValue) {
                final View viewClick;
                switch (view.getId()) {
                    case R.id.inc_value_tx:
                        viewClick = root.findViewById(R.id.translationX);
                        break;
                    case R.id.inc_value_ty:
                        viewClick = root.findViewById(R.id.translationY);
                        break;
                    case R.id.inc_value_sx:
                        viewClick = root.findViewById(R.id.scaleX);
                        break;
                    case R.id.inc_value_sy:
                        viewClick = root.findViewById(R.id.scaleY);
                        break;
                    case R.id.inc_value_rx:
                        viewClick = root.findViewById(R.id.rotationX);
                        break;
                    case R.id.inc_value_ry:
                        viewClick = root.findViewById(R.id.rotationY);
                        break;
                    case R.id.inc_value_rz:
                        viewClick = root.findViewById(R.id.rotationZ);
                        break;
                    case R.id.dec_value_tx:
                        viewClick = root.findViewById(R.id.translationX);
                        break;
                    case R.id.dec_value_ty:
                        viewClick = root.findViewById(R.id.translationY);
                        break;
                    case R.id.dec_value_sx:
                        viewClick = root.findViewById(R.id.scaleX);
                        break;
                    case R.id.dec_value_sy:
                        viewClick = root.findViewById(R.id.scaleY);
                        break;
                    case R.id.dec_value_rx:
                        viewClick = root.findViewById(R.id.rotationX);
                        break;
                    case R.id.dec_value_ry:
                        viewClick = root.findViewById(R.id.rotationY);
                        break;
                    case R.id.dec_value_rz:
                        viewClick = root.findViewById(R.id.rotationZ);
                        break;
                    default:
                        return;
                }
                ((SeekBar) viewClick).setProgress(newValue);
            }

            @Override
            public void onReleased(ButtonValue view, int value) {
            }
        };

        ((ButtonValue) root.findViewById(R.id.dec_value_tx)).setValueChangeListener(listener2);
        ((ButtonValue) root.findViewById(R.id.dec_value_ty)).setValueChangeListener(listener2);
        ((ButtonValue) root.findViewById(R.id.dec_value_sx)).setValueChangeListener(listener2);
        ((ButtonValue) root.findViewById(R.id.dec_value_sy)).setValueChangeListener(listener2);
        ((ButtonValue) root.findViewById(R.id.dec_value_rx)).setValueChangeListener(listener2);
        ((ButtonValue) root.findViewById(R.id.dec_value_ry)).setValueChangeListener(listener2);
        ((ButtonValue) root.findViewById(R.id.dec_value_rz)).setValueChangeListener(listener2);
        ((ButtonValue) root.findViewById(R.id.inc_value_tx)).setValueChangeListener(listener2);
        ((ButtonValue) root.findViewById(R.id.inc_value_ty)).setValueChangeListener(listener2);
        ((ButtonValue) root.findViewById(R.id.inc_value_sx)).setValueChangeListener(listener2);
        ((ButtonValue) root.findViewById(R.id.inc_value_sy)).setValueChangeListener(listener2);
        ((ButtonValue) root.findViewById(R.id.inc_value_rx)).setValueChangeListener(listener2);
        ((ButtonValue) root.findViewById(R.id.inc_value_ry)).setValueChangeListener(listener2);
        ((ButtonValue) root.findViewById(R.id.inc_value_rz)).setValueChangeListener(listener2);


    }

    /**
     * Clears and refills the spinner from the store. Nothing happens until createControlView has
     * created the adapter.
     */
    private void reloadPresets() {
        if (presets != null && typeAdapter != null) {
            typeAdapter.clear();
            for (String name : presets.listPresetNames()) typeAdapter.add(name);
            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies every field except name and modeAdjust from the stored preset into adjustValues. If
     * no preset has that name, adjustValues is left untouched, but the toast still appears.
     */
    private void copyPreset(final String name) {
        if (presets != null && presets.loadPreset(name) != null) {
            adjustValues.translationX = presets.loadPreset(name).translationX;
            adjustValues.translationY = presets.loadPreset(name).translationY;
            adjustValues.scaleX = presets.loadPreset(name).scaleX;
            adjustValues.scaleY = presets.loadPreset(name).scaleY;
            adjustValues.rotationX = presets.loadPreset(name).rotationX;
            adjustValues.rotationY = presets.loadPreset(name).rotationY;
            adjustValues.rotationZ = presets.loadPreset(name).rotationZ;
            adjustValues.brightness = presets.loadPreset(name).brightness;
            adjustValues.contrast = presets.loadPreset(name).contrast;
            adjustValues.saturation = presets.loadPreset(name).saturation;
            adjustValues.hue = presets.loadPreset(name).hue;
            adjustValues.cyanRed = presets.loadPreset(name).cyanRed;
            adjustValues.magentaGreen = presets.loadPreset(name).magentaGreen;
            adjustValues.yellowBlue = presets.loadPreset(name).yellowBlue;
            adjustValues.clipTop = presets.loadPreset(name).clipTop;
            adjustValues.clipBottom = presets.loadPreset(name).clipBottom;
            adjustValues.clipLeft = presets.loadPreset(name).clipLeft;
            adjustValues.clipRight = presets.loadPreset(name).clipRight;
            adjustValues.opacityTop = presets.loadPreset(name).opacityTop;
            adjustValues.opacityBottom = presets.loadPreset(name).opacityBottom;
            adjustValues.opacityLeft = presets.loadPreset(name).opacityLeft;
            adjustValues.opacityRight = presets.loadPreset(name).opacityRight;
            adjustValues.pixelX = presets.loadPreset(name).pixelX;
            adjustValues.pixelY = presets.loadPreset(name).pixelY;
            adjustValues.opacityPixelXY = presets.loadPreset(name).opacityPixelXY;
            adjustValues.opacityAll = presets.loadPreset(name).opacityAll;
        }
        FileUtils.showToast(context, "copy value from data: " + name);
    }

    // ----------------- rendering and color filter -----------------
    private void applyColorFilter() {
        // Alpha and filter change together under paintLock, so applyFilteredBitmap never draws
        // with one updated and the other not.
        synchronized (paintLock) {
            adjustPaint.setAlpha(adjustValues.opacityAll);
            adjustPaint.setColorFilter(BitmapEffects.createAdjustedColorFilter(adjustValues.brightness, adjustValues.contrast, adjustValues.saturation, adjustValues.hue, adjustValues.cyanRed, adjustValues.magentaGreen, adjustValues.yellowBlue));
        }
    }

    /**
     * Repaints the edge mask from scratch. Each side is a black band from the edge to its clip
     * line, then a gradient from black to transparent across the fade width; CLAMP keeps the part
     * before the clip line solid. Example: clipTop 50 and opacityTop 30 make rows 0–50 opaque,
     * fading out by row 80. maskBitmap must already exist from allocateBitmaps.
     */
    private void drawMask() {
        synchronized (adjustLock) {
            final Canvas maskCanvas = new Canvas(maskBitmap);
            // Clears to transparent first. The four draws only add coverage, so old clips would
            // otherwise remain.
            maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            final Paint paint = new Paint();
            paint.setColor(Color.BLACK);

            // --- Top gradient ---
            paint.setShader(new LinearGradient(0, adjustValues.clipTop, 0, adjustValues.clipTop + adjustValues.opacityTop, Color.BLACK, 0, Shader.TileMode.CLAMP));
            maskCanvas.drawRect(0, 0, maskBitmap.getWidth(), adjustValues.clipTop + adjustValues.opacityTop, paint);

            // --- Bottom gradient ---
            paint.setShader(new LinearGradient(0, maskBitmap.getHeight() - adjustValues.clipBottom, 0, maskBitmap.getHeight() - adjustValues.clipBottom - adjustValues.opacityBottom, Color.BLACK, 0, Shader.TileMode.CLAMP));
            // The bottom and right gradients run from the far edge inward, mirroring top and left.
            maskCanvas.drawRect(0, maskBitmap.getHeight() - adjustValues.clipBottom - adjustValues.opacityBottom, maskBitmap.getWidth(), maskBitmap.getHeight(), paint);

            // --- Left gradient ---
            paint.setShader(new LinearGradient(adjustValues.clipLeft, 0, adjustValues.clipLeft + adjustValues.opacityLeft, 0, Color.BLACK, 0, Shader.TileMode.CLAMP));
            maskCanvas.drawRect(0, 0, adjustValues.clipLeft + adjustValues.opacityLeft, maskBitmap.getHeight(), paint);

            // --- Right gradient ---
            paint.setShader(new LinearGradient(maskBitmap.getWidth() - adjustValues.clipRight, 0, maskBitmap.getWidth() - adjustValues.clipRight - adjustValues.opacityRight, 0, Color.BLACK, 0, Shader.TileMode.CLAMP));
            maskCanvas.drawRect(maskBitmap.getWidth() - adjustValues.clipRight - adjustValues.opacityRight, 0, maskBitmap.getWidth(), maskBitmap.getHeight(), paint);
        }
    }

    /**
     * Takes a snapshot of getMatrix under matrixLock, so drawLayer always reads a whole matrix,
     * never one half written.
     */
    private void captureMatrix() {
        synchronized (matrixLock) {
            this.transformMatrix.set(this.getMatrix());
        }
    }

    /**
     * Snaps the eight motion bars to the item's start values. Each setProgress runs the bar's
     * listener, so the view moves and the paint alpha updates at once. Positions past the end are
     * ignored, and bindSeekBars must have run.
     */
    public void applyStartProgress(final int position) {
        if (mediaList.getCount() > 0 && position <= mediaList.getCount() - 1) {
            if (motionListener != null)
                motionListener.onItemApplied(effectType, currentId);
            // When not playing, getStartAdjust also copies an f_text item's title into the text
            // field.
            translationXSeek.setProgress(getStartAdjust(position).translationX);
            translationYSeek.setProgress(getStartAdjust(position).translationY);
            scaleXSeek.setProgress(getStartAdjust(position).scaleX);
            scaleYSeek.setProgress(getStartAdjust(position).scaleY);
            rotationXSeek.setProgress(getStartAdjust(position).rotationX);
            rotationYSeek.setProgress(getStartAdjust(position).rotationY);
            rotationZSeek.setProgress(getStartAdjust(position).rotationZ);
            opacityAllSeek.setProgress(getStartAdjust(position).opacityAll);
        }
    }

    /**
     * Mirror of applyStartProgress, using the item's end values.
     */
    public void applyEndProgress(final int position) {
        if (mediaList.getCount() > 0 && position <= mediaList.getCount() - 1) {
            if (motionListener != null)
                motionListener.onItemApplied(effectType, currentId);
            translationXSeek.setProgress(getEndAdjust(position).translationX);
            translationYSeek.setProgress(getEndAdjust(position).translationY);
            scaleXSeek.setProgress(getEndAdjust(position).scaleX);
            scaleYSeek.setProgress(getEndAdjust(position).scaleY);
            rotationXSeek.setProgress(getEndAdjust(position).rotationX);
            rotationYSeek.setProgress(getEndAdjust(position).rotationY);
            rotationZSeek.setProgress(getEndAdjust(position).rotationZ);
            opacityAllSeek.setProgress(getEndAdjust(position).opacityAll);
        }
    }

    /**
     * Clears sourceBitmap and draws the new image at its top-left without scaling. A larger image
     * is cropped to the surface, and a smaller one leaves transparent space. allocateBitmaps must
     * have run first.
     */
    public void setSourceBitmap(final Bitmap bitmap) {
        synchronized (AppConstants.LOCK) {
            final Canvas sourceCanvas = new Canvas(sourceBitmap);
            sourceCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            sourceCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        }
        // Only effect types 1 and 2 redraw here; for other types the new image shows when
        // something else calls refreshLayer.
        switch (effectType) {
            case 1:
            case 2:
                refreshLayer();
                break;
        }
    }

    /**
     * Opens a repeat window of repeatDuration milliseconds for the current item. Zero clears the
     * window and the counter, so the item plays once. A timer that is already running is left
     * alone, so calls while it is active do not extend it.
     */
    private void startDelayTimer(final int repeatDuration) {
        if (repeatDuration == 0) {
            delayActive = false;
            delayCounter = 0;
            return;
        }
        if (!delayActive) {
            delayActive = true;
            // The 1 ms tick interval has no effect on state because onTick is empty; only onFinish
            // changes anything.
            delayTimer = new EffectTimer((long) repeatDuration, 1L);
            delayTimer.start();
        }
    }

    /**
     * Final step for an item: decides whether to repeat it, fades it out if it is animated, then
     * calls advance. Example with repeatDuration 3000 and delayCounter at 0, as after any stop:
     * the timer starts and currentId stays, so the item replays until the timer ends and sets
     * delayCounter to 2. The next pass drops the counter to 1 without re-arming and moves on. The
     * following item drops it to 0 and may arm its own window.
     */
    private void playItem(final int id) {
        if (this.mediaList.getCount() > 0 && id <= this.mediaList.getCount() - 1) {
            final MotionItem item = mediaList.getItemAt(id);
            // Stored in the field because animateToItem reads it when advance starts the next
            // item.
            animated = item.checked;
            if (!delayActive) {
                if (this.delayCounter > 0)
                    this.delayCounter--;
            }
            if (this.delayCounter == 0) {
                startDelayTimer(item.repeatDuration);
            }
            // Unchecked items skip the fade-out and go straight to advance, which replays the same
            // item while the window is open.
            if (!animated) {
                if (!delayActive)
                    currentId++;
                advance();
                return;
            }
            // Fades overall alpha from the item's start opacity to 0 over one second by driving
            // the opacity bar, so the change goes through the normal listener into the paint.
            final ValueAnimator animatorOpacity = ValueAnimator.ofInt(new int[]{getStartAdjust(id).opacityAll, 0}).setDuration(1000);
            animatorOpacity.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    opacityAllSeek.setProgress((Integer) animation.getAnimatedValue());
                }
            });
            // Replaces the field so that stopPlayback cancels this fade.
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorOpacity);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The next step is posted 20 ms later through a Handler on this thread's
                    // looper, rather than run inside the callback, so it starts after this
                    // AnimatorSet's end handling returns.
                    final Handler handlerOpacity = new Handler();
                    // AnimatorSet.cancel also delivers onAnimationEnd, so this check is what keeps
                    // a stopped playback from scheduling another step.
                    if (playing) {
                        handlerOpacity.postDelayed(new Runnable() {
                            public void run() {
                                // Inside a repeat window the index stays the same, so advance
                                // replays the same item.
                                if (!delayActive)
                                    currentId++;
                                advance();
                            }
                        }, 20);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        } else {
            this.stopPlayback();
        }
    }

    /**
     * Holds the item for mainDuration milliseconds. The 0 to 1 animator has no update listener and
     * serves only as a timer. When it ends, it schedules playItemMotion with effectDuration as the
     * motion length.
     */
    private void playItemFade(final int id) {
        if (mediaList.getCount() > 0 && id <= mediaList.getCount() - 1) {
            final MotionItem item = mediaList.getItemAt(id);
            final int duration = item.mainDuration;
            final int delay = item.effectDuration;
            final ValueAnimator animatorOpacity = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(duration);
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorOpacity);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    final Handler handlerOpacity = new Handler();
                    if (playing) {
                        handlerOpacity.postDelayed(new Runnable() {
                            public void run() {
                                // The same id continues into its motion, with effectDuration as
                                // the motion length.
                                playItemMotion(id, delay);
                            }
                        }, 20);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        } else {
            this.stopPlayback();
        }
    }

    /**
     * Entry step for an item after advance. If animated is set, it first fades overall alpha from
     * 0 up to the item's end opacity over one second, then moves on to the hold; otherwise it goes
     * straight to the hold.
     */
    private void animateToItem(final int id) {
        if (mediaList.getCount() > 0 && id <= mediaList.getCount() - 1) {
            if (!animated) {
                playItemFade(id);
                return;
            }
            final ValueAnimator animatorOpacity = ValueAnimator.ofInt(new int[]{0, getEndAdjust(id).opacityAll}).setDuration(1000);
            animatorOpacity.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    opacityAllSeek.setProgress((Integer) animation.getAnimatedValue());
                }
            });
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorOpacity);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    final Handler handlerOpacity = new Handler();
                    if (playing) {
                        handlerOpacity.postDelayed(new Runnable() {
                            public void run() {
                                // After the fade-in comes the hold, still for the same id.
                                playItemFade(id);
                            }
                        }, 20);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        } else {
            this.stopPlayback();
        }
    }

    /**
     * Animates the eight motion values from the item's start preset to its end preset over
     * duration milliseconds, all together and linearly, each by setting its bar. Example:
     * translationX 1080 to 1620 over 2000 ms moves the view 540 pixels right at 270 pixels a
     * second, reaching progress 1350 at 1000 ms. When it ends, it schedules playItem for the same
     * id.
     */
    public void playItemMotion(final int id, final long duration) {
        if (mediaList.getCount() > 0 && id <= mediaList.getCount() - 1) {
            if (motionListener != null)
                motionListener.onItemApplied(effectType, currentId);

            final ValueAnimator animatorX = ValueAnimator.ofInt(new int[]{getStartAdjust(id).translationX, getEndAdjust(id).translationX}).setDuration(duration);
            animatorX.setInterpolator(new LinearInterpolator());
            animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    translationXSeek.setProgress((Integer) animation.getAnimatedValue());
                }
            });

            final ValueAnimator animatorY = ValueAnimator.ofInt(new int[]{getStartAdjust(id).translationY, getEndAdjust(id).translationY}).setDuration(duration);
            animatorY.setInterpolator(new LinearInterpolator());
            animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    translationYSeek.setProgress((Integer) animation.getAnimatedValue());
                }
            });

            final ValueAnimator animatorScaleX = ValueAnimator.ofInt(new int[]{getStartAdjust(id).scaleX, getEndAdjust(id).scaleX}).setDuration(duration);
            animatorScaleX.setInterpolator(new LinearInterpolator());
            animatorScaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleXSeek.setProgress((Integer) animation.getAnimatedValue());
                }
            });

            final ValueAnimator animatorScaleY = ValueAnimator.ofInt(new int[]{getStartAdjust(id).scaleY, getEndAdjust(id).scaleY}).setDuration(duration);
            animatorScaleY.setInterpolator(new LinearInterpolator());
            animatorScaleY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleYSeek.setProgress((Integer) animation.getAnimatedValue());
                }
            });

            final ValueAnimator animatorRotationX = ValueAnimator.ofInt(new int[]{getStartAdjust(id).rotationX, getEndAdjust(id).rotationX}).setDuration(duration);
            animatorRotationX.setInterpolator(new LinearInterpolator());
            animatorRotationX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotationXSeek.setProgress((Integer) animation.getAnimatedValue());
                }
            });

            final ValueAnimator animatorRotationY = ValueAnimator.ofInt(new int[]{getStartAdjust(id).rotationY, getEndAdjust(id).rotationY}).setDuration(duration);
            animatorRotationY.setInterpolator(new LinearInterpolator());
            animatorRotationY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotationYSeek.setProgress((Integer) animation.getAnimatedValue());
                }
            });

            final ValueAnimator animatorRotationZ = ValueAnimator.ofInt(new int[]{getStartAdjust(id).rotationZ, getEndAdjust(id).rotationZ}).setDuration(duration);
            animatorRotationZ.setInterpolator(new LinearInterpolator());
            animatorRotationZ.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotationZSeek.setProgress((Integer) animation.getAnimatedValue());
                }
            });

            final ValueAnimator animatorOpacity = ValueAnimator.ofInt(new int[]{getStartAdjust(id).opacityAll, getEndAdjust(id).opacityAll}).setDuration(duration);
            animatorOpacity.setInterpolator(new LinearInterpolator());
            animatorOpacity.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    opacityAllSeek.setProgress((Integer) animation.getAnimatedValue());
                }
            });

            animatorSet = new AnimatorSet();
            // All eight animators run together for the same duration, so the set ends when the
            // motion does.
            animatorSet.playTogether(animatorX, animatorY, animatorScaleX, animatorScaleY, animatorRotationX, animatorRotationY, animatorRotationZ, animatorOpacity);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    final Handler handlerUI = new Handler();
                    if (playing) {
                        handlerUI.postDelayed(new Runnable() {
                            public void run() {
                                // playItem, for the same id, decides between repeating and moving
                                // on.
                                playItem(id);
                            }
                        }, 20);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // stopPlayback and pauseAnimation reach this callback through
                    // AnimatorSet.cancel.
                    FileUtils.showToast(context, "cancel animation");
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        } else {
            stopPlayback();
        }
    }

    /**
     * Cancels any running repeat window and resets both state fields, so the next playback starts
     * with no repeat pending.
     */
    private void cancelDelay() {
        if (delayTimer != null)
            delayTimer.cancel();
        delayActive = false;
        delayCounter = 0;
    }

    /**
     * Stops playback with the index back at 0; togglePlay also resets the index when it starts.
     */
    protected void resetToStart() {
        currentId = 0;
        stopPlayback();
    }

    /**
     * Resets translation to neutral and scale to the base scale, and applies them to the view at
     * once around its center. It then clicks reset, which syncs all bars and, when no preset was
     * just loaded, restores every default. The mask, filter and matrix are rebuilt afterwards, so
     * they match the final state.
     */
    protected void setScalePreset(int mode) {

        adjustValues.translationX = getWidth();
        adjustValues.translationY = getHeight();
        adjustValues.scaleX = (int) (baseScaleX * 100.0F);
        adjustValues.scaleY = (int) (baseScaleY * 100.0F);
        // Pivot về tâm để transform chuẩn
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
        setTranslationX(adjustValues.translationX - getWidth());
        setTranslationY(adjustValues.translationY - getHeight());
        setScaleX(adjustValues.scaleX / 100.0F);
        setScaleY(adjustValues.scaleY / 100.0F);

        setRotationX(adjustValues.rotationX);
        setRotationY(adjustValues.rotationY);
        setRotation(adjustValues.rotationZ);
        clickReset();
        drawMask();
        applyColorFilter();
        captureMatrix();
    }

    /**
     * Stores the current eight motion values into the item's start preset. For f_text items it
     * also stores the text field into the title. position must be a valid index into the items.
     */
    public void setValueAdjustStart(int position) {
        if (mediaList.getItems().get(position).tag.equalsIgnoreCase("f_text")) {
            mediaList.getItems().get(position).title = getInfText();
        }
        mediaList.getItems().get(position).startValues.translationX = adjustValues.translationX;
        mediaList.getItems().get(position).startValues.translationY = adjustValues.translationY;
        mediaList.getItems().get(position).startValues.scaleX = adjustValues.scaleX;
        mediaList.getItems().get(position).startValues.scaleY = adjustValues.scaleY;
        mediaList.getItems().get(position).startValues.rotationX = adjustValues.rotationX;
        mediaList.getItems().get(position).startValues.rotationY = adjustValues.rotationY;
        mediaList.getItems().get(position).startValues.rotationZ = adjustValues.rotationZ;
        mediaList.getItems().get(position).startValues.opacityAll = adjustValues.opacityAll;
    }

    /**
     * End-preset counterpart of setValueAdjustStart; the title is not touched.
     */
    public void setValueAdjustEnd(int position) {
        mediaList.getItems().get(position).endValues.translationX = adjustValues.translationX;
        mediaList.getItems().get(position).endValues.translationY = adjustValues.translationY;
        mediaList.getItems().get(position).endValues.scaleX = adjustValues.scaleX;
        mediaList.getItems().get(position).endValues.scaleY = adjustValues.scaleY;
        mediaList.getItems().get(position).endValues.rotationX = adjustValues.rotationX;
        mediaList.getItems().get(position).endValues.rotationY = adjustValues.rotationY;
        mediaList.getItems().get(position).endValues.rotationZ = adjustValues.rotationZ;
        mediaList.getItems().get(position).endValues.opacityAll = adjustValues.opacityAll;
    }

    /**
     * Returns the item's stored preset object itself, so changes made through it change the item.
     * While stopped, an f_text item also puts its title into the text field as a side effect.
     */
    private AdjustPreset getStartAdjust(final int position) {
        if (!playing) {
            if (mediaList.getItems().get(position).tag.equalsIgnoreCase("f_text")) {
                setInfText(mediaList.getItems().get(position).title);
            }
        }
        return mediaList.getItems().get(position).startValues;
    }

    public AdjustPreset getEndAdjust(final int position) {
        if (!playing) {
            if (mediaList.getItems().get(position).tag.equalsIgnoreCase("f_text")) {
                setInfText(mediaList.getItems().get(position).title);
            }
        }
        return mediaList.getItems().get(position).endValues;
    }

    /**
     * Hides the extra controls while there are no items and shows them otherwise.
     */
    public void updateControlsVisibility() {
        if (controlsView != null && mediaList != null) controlsView.setVisibility(mediaList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds layerBitmap from bitmap; a null bitmap leaves the layer as it was. Mode 0 copies
     * the bitmap unchanged. Otherwise it draws through adjustPaint, passes the color sampled at
     * (pixelX, pixelY) and opacityPixelXY to BitmapEffects.clearColorRange, and then erases
     * through the mask.
     */
    public void applyFilteredBitmap(final Bitmap bitmap) {
        if (bitmap != null) {
            if (adjustValues.modeAdjust != 0) {
                final Paint paint = new Paint();
                // Created fresh on each call. With DST_OUT, layer pixels are removed where the
                // mask is opaque and kept where the mask is transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                synchronized (AppConstants.LOCK) {
                    // Locks are taken in the order AppConstants.LOCK, then paintLock, then
                    // adjustLock, and each inner lock is held only while its own object is used.
                    layerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    synchronized (paintLock) {
                        layerCanvas.drawBitmap(bitmap, 0.0F, 0.0F, adjustPaint);
                    }
                    // The sample is taken after the filter, so it matches the adjusted colors.
                    // Clamping example: pixelX 1080 on a 1080-wide layer becomes 1079.
                    int xPos = adjustValues.pixelX;
                    if (xPos >= layerBitmap.getWidth()) xPos = layerBitmap.getWidth() - 1;
                    int yPos = adjustValues.pixelY;
                    if (yPos >= layerBitmap.getHeight()) yPos = layerBitmap.getHeight() - 1;
                    final int color = layerBitmap.getPixel(xPos, yPos);
                    // Works on layerBitmap in place, using the sampled color and the
                    // opacityPixelXY value.
                    BitmapEffects.clearColorRange(layerBitmap, color, adjustValues.opacityPixelXY);
                    synchronized (adjustLock) {
                        layerCanvas.drawBitmap(maskBitmap, 0.0F, 0.0F, paint);
                    }
                }
            } else {
                synchronized (AppConstants.LOCK) {
                    layerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    // Mode 0 draws with a null paint, so opacity, color filter, key color and mask
                    // are all skipped.
                    layerCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
                }
            }
        }
    }

    /**
     * Draws the finished layer onto another canvas through transformMatrix, reproducing the
     * on-screen move, scale and rotation.
     */
    public void drawLayer(final Canvas canvas) {
        synchronized (AppConstants.LOCK) {
            synchronized (matrixLock) {
                // layerBitmap is null until the first surface allocates the bitmaps, and then
                // nothing is drawn.
                if (layerBitmap != null) canvas.drawBitmap(layerBitmap, transformMatrix, null);
            }
        }
    }

    /**
     * Redraws the surface by rebuilding the layer from sourceBitmap and posting it. Skipped while
     * detached. lockCanvas returns null when no surface is available, and then nothing is drawn.
     */
    public void refreshLayer() {
        if (!detached) {
            final Canvas canvas = this.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                applyFilteredBitmap(this.sourceBitmap);
                // The layer is drawn at the origin with no matrix, because the view's own
                // properties already move it on screen.
                canvas.drawBitmap(this.layerBitmap, 0.0F, 0.0F, null);
                this.unlockCanvasAndPost(canvas);
            }
        }
    }

    protected void onDrawReset() {
    }

    /**
     * Runs the reset button's click handler from code; it does nothing before createControlView.
     */
    public void clickReset() {
        if (resetButton != null) {
            resetButton.callOnClick();
        }
    }

    /**
     * playing is cleared before the cancel, because the cancel also fires onAnimationEnd, whose
     * scheduling checks playing. The listener is told only after the repeat window is cleared.
     */
    public void stopPlayback() {
        playing = false;
        if (animatorSet != null) animatorSet.cancel();
        cancelDelay();
        if (motionListener != null)
            motionListener.onPlaybackStopped(effectType);
    }

    /**
     * Same as stopPlayback but without the onPlaybackStopped notification. The surface listener uses
     * it when the surface is destroyed after detach.
     */
    public void pauseAnimation() {
        playing = false;
        if (animatorSet != null) animatorSet.cancel();
        cancelDelay();
    }

    /**
     * Called from createControlView with the layout_main container, after the standard bars are
     * bound and before the preset buttons are wired.
     */
    public abstract void onCreateControls(ViewGroup parent);

    /**
     * Called when a surface becomes available again without a new attach; the bitmaps from the
     * first allocation are kept.
     */
    public abstract void onSurfaceReady();

    /**
     * Called once per attach, with recreate false, right after the bitmaps are created at width by
     * height.
     */
    public abstract void onSurfaceSizeChanged(boolean recreate, int width, int height);

    /**
     * Called when the surface is destroyed while the view is still attached; playback is not
     * paused on this path.
     */
    public abstract void onSurfaceStopped();

    /**
     * Called when the surface is destroyed after a detach, once playback has been paused.
     */
    public abstract void onSurfaceRelease();

    public abstract void onStart();

    public abstract void onStop();

    /**
     * Moves the play chain to currentId. An empty list stops playback. Past the end, it stops and
     * leaves currentId on the last item, or wraps to 0 when loop is set; with 3 items, currentId 3
     * becomes 0 when looping and 2 otherwise. It then reports the item, snaps the bars to its
     * start values and starts animateToItem.
     */
    private void advance() {
        if (this.mediaList.getCount() <= 0) {
            stopPlayback();
            return;
        }

        if (currentId > this.mediaList.getCount() - 1) {
            if (!loop) {
                stopPlayback();
                currentId = this.mediaList.getCount() - 1;
                return;
            }
            currentId = 0;
        }
        if (motionListener != null)
            motionListener.onItemStarted(effectType, currentId);
        applyStartProgress(currentId);
        animateToItem(currentId);
    }

    @Override
    protected void onAttachedToWindow() {
        // Re-arms first-availability handling, so a surface after a reattach gets fresh bitmaps at
        // its own size.
        surfaceReady = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Marks the view so that a following surface destroy is treated as a release and
        // refreshLayer stops drawing.
        detached = true;
        super.onDetachedFromWindow();
    }

    /**
     * Aspect-fit measuring. With aspectWidth and aspectHeight both positive, it keeps their ratio
     * inside the specs; otherwise it uses getDefaultSize. The result is also stored in
     * measuredWidth and measuredHeight.
     */
    private void measureSurface(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;
        final int defaultWidth = getDefaultSize(aspectWidth, widthMeasureSpec);
        final int defaultHeight = getDefaultSize(aspectHeight, heightMeasureSpec);

        if (aspectWidth > 0 && aspectHeight > 0) {
            final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

            final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // Fixed bounds
                width = widthSpecSize;
                height = heightSpecSize;
                // The cross-multiplied comparison avoids floating point. Example, 16:9 in exactly
                // 1080 by 1080: 16 × 1080 > 1080 × 9, so height becomes 1080 × 9 / 16 = 607 by
                // integer division.
                if (aspectWidth * height < width * aspectHeight) width = height * aspectWidth / aspectHeight;
                else if (aspectWidth * height > width * aspectHeight) height = width * aspectHeight / aspectWidth;
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // Fixed width
                width = widthSpecSize;
                // Height follows the width, and an AT_MOST cap can then cut it below the ratio.
                // Example, 16:9 with width 1080: height 607, cut to 500 under an AT_MOST of 500.
                height = width * aspectHeight / aspectWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) height = heightSpecSize;
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // Fixed height
                height = heightSpecSize;
                width = height * aspectWidth / aspectHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) width = widthSpecSize;
            } else {
                // Neither dimension fixed
                width = aspectWidth;
                height = aspectHeight;
                // The aspect values act as the pixel size. AT_MOST caps then shrink it, height
                // first and width second, each one recomputing the other side to keep the ratio.
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = height * aspectWidth / aspectHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = width * aspectHeight / aspectWidth;
                }
            }
        } else {
            // With no ratio, getDefaultSize gives the parent's size for AT_MOST or EXACTLY and the
            // aspect values otherwise.
            width = defaultWidth;
            height = defaultHeight;
        }
        this.setMeasuredDimension(width, height);
        measuredWidth = width;
        measuredHeight = height;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // super measures first, and measureSurface's setMeasuredDimension then replaces its
        // result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureSurface(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Hook run after a reset click; createControlView installs the one that refreshes labels and
     * render state.
     */
    public interface ResetCallback {
        void onReset();
    }

    /**
     * Times the repeat window started by startDelayTimer; only its finish changes state.
     */
    private class EffectTimer extends CountDownTimer {

        public EffectTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Lets the finishing item move on without re-arming its own window, as traced in
            // playItem.
            delayCounter = 2;
            delayActive = false;
        }
    }
}
