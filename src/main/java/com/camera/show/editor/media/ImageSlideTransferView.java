/*
 * Plays a slideshow preview and also hosts a second row of controls for motion items. Slides come
 * from picked files, asset images or generated text. Pressing play runs toggleSlidePlay and then
 * advanceSlide. holdSlide waits for the slide's own duration, runEffect loads the outgoing and
 * incoming frames, and runTransitionAnimation drives animatedValue from 0 to 1000 while
 * drawTransitionFrame pushes each blended frame to setSourceBitmap; when that finishes during
 * playback, currentIndex is incremented and advanceSlide runs again. The hold timer and the
 * transition share animatorSet2, so pauseSlide can cancel whichever phase is active, and a
 * background AnimationThread keeps calling refreshLayer until the surface is released or resized.
 */
package com.camera.show.editor.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.photo.slide.show.mask.R;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.event.EventFileClick;
import com.galmenix.files.fragment.ManagerSelectedItem;
import com.solsavia.apk.explorer.default_.BitmapEffects;
import com.solsavia.apk.explorer.default_.EffectOptions;
import com.solsavia.apk.explorer.default_.FileUtils;
import com.daldavel.library.SplashActivity;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Motion playback state (playing, loop, cancelled, mediaList) and drawing (setSourceBitmap,
 * refreshLayer) are inherited from EffectPreviewView; this class adds the slideshow on top of
 * them.
 */
public class ImageSlideTransferView extends EffectPreviewView {

    /**
     * fromBitmap and toBitmap are replaced on every runEffect call with a matching id; maskBitmap
     * is only assigned for the two rectangle transitions and otherwise keeps whatever it held
     * last.
     */
    private Bitmap fromBitmap, toBitmap, maskBitmap;
    /**
     * animatedValue holds the latest progress from runTransitionAnimation, 0 to 1000, and is read
     * by drawTransitionFrame; currentIndex is the slide shown or held, nextIndex the slide the
     * next transition moves to.
     */
    private int animatedValue = 0, currentIndex = 0, nextIndex = 0;

    /**
     * isTransitioning marks a single preview started by applyTransition and blocks a second one
     * until the first ends or is cancelled; isSlidePauseOn, when switched on, rewinds to the first
     * slide and is cleared again when play is pressed.
     */
    private boolean isSlideRunning = false, isRepeatEnabled = false, isFitCenter = true, isTransitioning = false, isSlidePauseOn = false;
    /**
     * Replaced on each surface size change because a Java Thread can be started only once.
     */
    private AnimationThread animationThread = null;
    public ViewGroup slideDurationGroup;
    /**
     * Field initializers run after the superclass constructor returns, so mContext here is
     * whatever that constructor left in it.
     */
    private MediaItemAdapter slideAdapter = new MediaItemAdapter(mContext, this);
    private Gallery slideGallery, motionGallery;
    private ViewGroup slideListGroup;
    private ImageButton menuButton, scaleButton, slidePlayPauseButton, slidePlayButton, slideRepeatButton, motionPlayButton, motionRepeatButton, motionPlayPauseButton;
    /**
     * Points to the newest animator set only: holdSlide and runTransitionAnimation each assign a
     * fresh set, so a cancel reaches only the phase that started last.
     */
    private AnimatorSet animatorSet2;

    public ImageSlideTransferView(Context context) {
        super(context, 100, 100, 0);
    }

    @Override
    public void onStart() {
    }

    /**
     * Before stopping, any pending pause-on state for slides and motion is acted on and cleared by
     * resumePausedPlayback.
     */
    @Override
    public void onStop() {
        resumePausedPlayback();
    }

    @Override
    public void onSurfaceStopped() {
        // Stops motion playback first, then pauses the slideshow, which also redraws the current
        // slide and resets the play icon.
        stopPlayback();
        pauseSlide();
    }

    @Override
    public void onSurfaceRelease() {
        // Cancels the active animator set, then asks the redraw thread to leave its loop; finish
        // only sets a flag, so the thread may complete one more refreshLayer after this returns.
        stopAnimation();
        if (animationThread != null) {
            animationThread.finish();
            animationThread = null;
        }
    }

    @Override
    public void onCreateControls(ViewGroup parent) {
        // Because a non-null root is passed, the layout is attached to parent and the returned
        // view is parent itself, so the bind methods below search within it. bindMenuControls runs
        // first since its updateScaleIcon call reaches syncTextField, which needs infEditText.
        View controlsView = LayoutInflater.from(mContext).inflate(R.layout.imageslide_tranfer_controler_view, parent);
        bindMenuControls(controlsView);
        bindSlideControls(controlsView);
        bindMotionControls(controlsView);
    }

    public void showEffectChooser(int position) {
        // Pausing first stops a running hold timer, so no transition starts underneath the dialog;
        // mContext must be a SplashActivity or the cast throws.
        pauseSlide();
        EffectChooserDialog dialog = EffectChooserDialog.newInstance(position, mContext, this, null);
        dialog.show(((SplashActivity) mContext).getFragmentManager(), "ChooserEffectFragment");
    }

    @Override
    public void onSurfaceReady() {
        // Starting only a thread still in the NEW state avoids IllegalThreadStateException when
        // the surface becomes ready again.
        if (animationThread != null && animationThread.getState() == Thread.State.NEW) {
            animationThread.start();
        }
    }

    @Override
    public void onSurfaceSizeChanged(boolean isWidthChanged, int width, int height) {
        // The scale is reset before a fresh thread replaces the old one, which is told to finish
        // but not joined.
        applyBaseScale();
        if (animationThread != null) {
            animationThread.finish();
            animationThread = null;
        }
        animationThread = new AnimationThread();
        animationThread.start();
    }

    /**
     * Stores the chosen effect on the slide and previews it once toward the next slide, wrapping
     * at the end: with 4 slides, position 3 previews 3 to 0. With fewer than two slides only the
     * pause happens. The preview runs 3000 ms, and a second call made while one is playing only
     * records the effect.
     */
    public void applyTransition(int effectIndex, int position) {
        pauseSlide();
        if (slideAdapter.getCount() > 1) {
            int nextPosition = (position == slideAdapter.getCount() - 1) ? 0 : position + 1;
            int duration = 3000;

            MediaItem item = slideAdapter.getItemAt(position);
            item.transitionRes = effectIndex;
            slideAdapter.notifyDataSetChanged();

            if (!isTransitioning) {
                isTransitioning = true;
                runEffect(effectIndex, duration, position, nextPosition);
            }
        }
    }

    /**
     * Loads the two frames for known transition ids. For any other id the previous bitmaps stay in
     * place, and drawTransitionFrame draws nothing for that id. Every id listed here must also
     * have a case in drawTransitionFrame.
     */
    public void runEffect(int effectIndex, int duration, int fromPosition, int toPosition) {
        switch (effectIndex) {
            case R.drawable.ani_corner_push_bottom_left:
            case R.drawable.ani_corner_push_bottom_right:
            case R.drawable.ani_corner_push_top_left:
            case R.drawable.ani_corner_push_top_right:
            case R.drawable.ani_crossfade:
            case R.drawable.ani_facet_push_down:
            case R.drawable.ani_facet_push_left:
            case R.drawable.ani_facet_push_right:
            case R.drawable.ani_facet_push_up:
            case R.drawable.ani_fade_hide:
            case R.drawable.ani_fade_show:
            case R.drawable.ani_push_down:
            case R.drawable.ani_push_left:
            case R.drawable.ani_push_right:
            case R.drawable.ani_push_up:
            case R.drawable.ani_slide_close_h:
            case R.drawable.ani_slide_close_v:
            case R.drawable.ani_slide_in_from_bottom:
            case R.drawable.ani_slide_in_from_left:
            case R.drawable.ani_slide_in_from_lower_left:
            case R.drawable.ani_slide_in_from_lower_right:
            case R.drawable.ani_slide_in_from_right:
            case R.drawable.ani_slide_in_from_top:
            case R.drawable.ani_slide_in_from_upper_left:
            case R.drawable.ani_slide_in_from_upper_right:

            case R.drawable.ani_slide_in_split_from_bottom_top:
            case R.drawable.ani_slide_in_split_from_left_right:
            case R.drawable.ani_slide_in_split_from_right_left:
            case R.drawable.ani_slide_in_split_from_top_bottom:
            case R.drawable.ani_slide_open_h:
            case R.drawable.ani_slide_open_v:
                fromBitmap = loadSlideFrame(fromPosition);
                toBitmap = loadSlideFrame(toPosition);
                break;

            case R.drawable.ani_rectangle_in:
            case R.drawable.ani_rectangle_out:
                fromBitmap = loadSlideFrame(fromPosition);
                toBitmap = loadSlideFrame(toPosition);
                // The mask is loaded from a drawable resource and then scaled to the view's
                // current width and height, so its pixels line up with the two frames.
                maskBitmap = FileUtils.loadBitmap(mContext, "f_res", "", R.drawable.rectangle_mask);
                maskBitmap = BitmapEffects.scaleToSize(maskBitmap, getWidth(), getHeight());
                break;
        }

        // Runs even for an id the switch does not list; each frame then draws nothing, yet the end
        // callback still fires and can advance playback.
        runTransitionAnimation(effectIndex, duration, 1000);
    }

    /**
     * Resets the inherited base scale to 1 on both axes and selects scale preset 0.
     */
    public void applyBaseScale() {
        baseScaleX = 1.0f;
        baseScaleY = 1.0f;
        setScalePreset(0);
    }

    /**
     * Hides the whole slide list row when there are no slides, so it reappears only after
     * something is added.
     */
    protected void updateSlideListVisibility() {
        if (slideListGroup != null) {
            slideListGroup.setVisibility(slideAdapter != null && !slideAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void advanceSlide() {
        if (slideAdapter.getCount() > 1) {
            // Runs after currentIndex++. Example with 3 items: current 1 gives next 2; current 2
            // gives next 3, which wraps to 0; current 3 has run past the end, so playback stops
            // back at 0 unless repeat is on, in which case it restarts at 0 with next 1.
            nextIndex = currentIndex + 1;
            // Running past the end, for example currentIndex 3 with 3 slides, either stops at
            // slide 0 or, with repeat on, restarts the loop at slide 0.
            if (currentIndex > slideAdapter.getCount() - 1) {
                if (!isRepeatEnabled) {
                    currentIndex = 0;
                    pauseSlide();
                    return;
                } else {
                    currentIndex = 0;
                    nextIndex = 1;
                }
            } else {
                if (nextIndex > slideAdapter.getCount() - 1) {
                    nextIndex = 0;
                }
            }

            if (slideGallery != null) {
                // Keeps the thumbnail strip pointing at the slide now being held.
                slideGallery.setSelection(currentIndex);
            }
            // No showSlide call happens here; during playback the screen keeps the last frame
            // drawn by the previous transition while holdSlide waits.
            holdSlide(currentIndex, nextIndex);
        }
    }

    /**
     * Unlike pauseSlide, this neither redraws a slide nor touches the icons; it is used on surface
     * release.
     */
    private void stopAnimation() {
        isSlideRunning = false;
        if (animatorSet2 != null) {
            animatorSet2.cancel();
        }
    }

    private void pauseSlide() {
        // The flag is cleared before cancel because cancelling an Android animator also delivers
        // onAnimationEnd, and both end callbacks check isSlideRunning; clearing it first keeps
        // them from scheduling the next step.
        isSlideRunning = false;
        if (animatorSet2 != null) {
            animatorSet2.cancel();
        }
        // Redraws the current slide so that a half-finished transition frame does not stay on
        // screen.
        showSlide(currentIndex);
        updatePlayIcon();
    }

    private void rewindSlides() {
        currentIndex = 0;
        pauseSlide();
    }

    private void updatePlayIcon() {
        if (slidePlayButton != null) {
            slidePlayButton.setImageResource(isSlideRunning ? R.drawable.media_stop_icon
                    : R.drawable.media_play_icon);
        }
    }

    private void updateRepeatIcon() {
        if (slideRepeatButton != null) {
            slideRepeatButton.setImageResource(isRepeatEnabled ? R.drawable.media_repeat_icon_on
                    : R.drawable.media_repeat_icon);
        }
    }

    private void updateScaleIcon() {
        if (scaleButton != null) {
            scaleButton.setImageResource(isFitCenter ? R.drawable.media_lager_screen_icon
                    : R.drawable.media_small_screen_icon);
        }
        // Redraws the current slide so a change between fit-center and stretch is visible at once.
        showSlide(currentIndex);
    }

    /**
     * When pause-on is set, it also rewinds to the first slide. This has no null check; it is only
     * reached after bindSlideControls has assigned the button.
     */
    private void updatePlayPauseIcon() {
        if (isSlidePauseOn) {
            slidePlayPauseButton.setImageResource(R.drawable.media_play_pause_icon_on);
            rewindSlides();
        } else {
            slidePlayPauseButton.setImageResource(R.drawable.media_play_pause_icon);
        }
    }

    private void addTitleItem() {
        // The range works out to nextInt(length), so the index always falls inside TRANSITION_IDS;
        // with 10 ids it is 0 to 9.
        int animationPosition = new Random().nextInt((EffectOptions.TRANSITION_IDS.length - 1) + 0 + 1) + 0;

        // The "f_image-f_text" label makes showSlide and loadSlideFrame rebuild the picture from
        // the title each time, and lets a click on the thumbnail replace that title with the edit
        // field's text.
        MediaItem item = new MediaItem(BitmapEffects.createTextBitmap("Karaoke video editor"), "", "f_image-f_text", "Karaoke video editor", 5000, EffectOptions.TRANSITION_IDS[animationPosition], 5000);
        slideAdapter.getItems().add(item);

        slideAdapter.notifyDataSetChanged();
        updateSlideListVisibility();
    }

    /**
     * Drives one transition: animatedValue moves linearly from 0 to endValue over duration, and
     * each update redraws immediately. With endValue 1000 and duration 3000, the value is about
     * 500 at 1500 ms.
     */
    private void runTransitionAnimation(int transitionRes, int duration, int endValue) {
        ValueAnimator animator = ValueAnimator.ofInt(0, endValue).setDuration(duration);
        animator.setRepeatMode(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value is stored before drawing because drawTransitionFrame reads the field,
                // not the animator.
                animatedValue = (int) animation.getAnimatedValue();
                drawTransitionFrame(transitionRes);
            }
        });

        // Replaces the hold timer's set, so a pause during the transition cancels this one.
        animatorSet2 = new AnimatorSet();
        animatorSet2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A step only follows a transition played during slideshow playback. A preview
                // started by applyTransition sets isTransitioning, so it ends here without
                // advancing. The flag is cleared after this check, not before it.
                if (isSlideRunning && !isTransitioning) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            currentIndex++;
                            advanceSlide();
                        }
                    }, 20L);
                }
                // Cleared in both the end and the cancel callbacks so a later applyTransition can
                // start a new preview.
                isTransitioning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isTransitioning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet2.playTogether(animator);
        animatorSet2.start();
    }

    /**
     * Binds the menu and scale buttons and the text field used for title slides, then sets the
     * scale icon and shows the current slide.
     */
    private void bindMenuControls(View view) {
        menuButton = (ImageButton) view.findViewById(R.id.menu_btn);
        menuButton.setOnClickListener(menuClickListener);

        scaleButton = (ImageButton) view.findViewById(R.id.scale_btn);
        scaleButton.setOnClickListener(scaleClickListener);

        // infEditText is an inherited field; it must be bound before updateScaleIcon below reaches
        // syncTextField.
        infEditText = (EditText) view.findViewById(R.id.edit_inf);

        updateScaleIcon();
    }

    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each click builds a fresh popup anchored to the menu button.
            PopupMenu popupMenu = new PopupMenu(mContext, (ImageButton) view);
            popupMenu.getMenuInflater().inflate(R.menu.popup_image_slide_transferview, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.add_file:
                            String[] arrExtentions = {"", "png jpg", "png", "jpg"};
                            openFileSearch(1, fileSelectListener, EffectOptions.DEFAULT_PATH, 1, 1, arrExtentions);
                            break;
                        case R.id.add_bg_border:
                            addAssetSlides("border");
                            break;
                        case R.id.clear_file:
                            // The check skips clearItems when the list is already empty; the
                            // visibility update runs either way.
                            if (!slideAdapter.getItems().isEmpty()) {
                                slideAdapter.clearItems();
                            }
                            updateSlideListVisibility();
                            break;
                        case R.id.add_adjust_motion:
                            addMotionItem();
                            break;
                        case R.id.add_title_image:
                            addTitleItem();
                            break;
                    }
                    // Runs after every menu choice, including one this switch does not handle.
                    onDrawReset();
                    return true;
                }
            });
            popupMenu.show();
        }
    };

    private final EventFileClick fileSelectListener = new EventFileClick() {
        @Override
        public boolean onApplyResultClick(int typeFile, List<FileHolder> pathListed) {
            // Each picked path gets its own random transition. The pattern is case sensitive and
            // requires three characters before "jpg" or "png", so "photo.png" matches while
            // "PHOTO.PNG" does not.
            if (pathListed != null && !pathListed.isEmpty()) {
                for (FileHolder path : pathListed) {
                    int animationPosition = new Random().nextInt((EffectOptions.TRANSITION_IDS.length - 1) - 0 + 1) + 0;

                    String label = "";
                    Bitmap bitmap = null;

                    if (path.path.matches("(.*).jpg") || path.path.matches("(.*).png")) {
                        label = "f_image-f_file";
                        bitmap = FileUtils.loadBitmap(mContext, "f_file", path.path, 0);
                    }

                    // The first path that does not match ends the whole call with a toast and
                    // false; slides added earlier in the loop stay in the list and are shown by
                    // the refresh calls here.
                    if (label.isEmpty()) {
                        FileUtils.showToast(mContext, "An unknown error occurred");
                        slideAdapter.notifyDataSetChanged();
                        updateSlideListVisibility();
                        return false;
                    }

                    // The path is kept so that playback reloads the full image from disk; the
                    // bitmap passed here is the one loaded above.
                    MediaItem item = new MediaItem(bitmap, path.path, label, "", 5000, EffectOptions.TRANSITION_IDS[animationPosition], 5000);
                    slideAdapter.getItems().add(item);
                }

                slideAdapter.notifyDataSetChanged();
                updateSlideListVisibility();

                return true;
            }
            return false;
        }

        @Override
        public void onItemSelected(int count, int action, int itemId, ManagerSelectedItem managerSelectedItem) {

        }

        @Override
        public void onItemFileClick(int typePermission, FileHolder fileHolder) {

        }

        @Override
        public void onItemDirClick(int typePermission, String dir) {

        }
    };

    /**
     * Adds every image in the given asset folder as a slide with a random transition; a failure to
     * list the folder is rethrown unchecked.
     */
    private void addAssetSlides(String folder) {
        try {
            AssetManager am = mContext.getAssets();
            String[] fileNames = am.list(folder);

            for (String fileName : fileNames) {
                int animationPosition = new Random().nextInt((EffectOptions.TRANSITION_IDS.length - 1) - 0 + 1) + 0;

                String label = "";
                Bitmap bitmap = null;

                if (fileName.matches("(.*).jpg") || fileName.matches("(.*).png")) {
                    label = "f_image-f_asset";
                    bitmap = FileUtils.loadBitmap(mContext, "f_asset", folder + "/" + fileName, 0);
                }

                // The first name that is not an image ends the method before the notify and
                // visibility calls below.
                if (label.isEmpty()) {
                    return;
                }

                MediaItem item = new MediaItem(bitmap, folder + "/" + fileName, label, "", 5000, EffectOptions.TRANSITION_IDS[animationPosition], 5000);
                slideAdapter.getItems().add(item);
            }

            slideAdapter.notifyDataSetChanged();
            updateSlideListVisibility();

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds the slide at fromPosition for its mainDuration. The animator has no update listener
     * and only serves as a timer; when it ends while playback is still on, the item's transition
     * to toPosition starts 20 ms later.
     */
    private void holdSlide(final int fromPosition, final int toPosition) {
        MediaItem item = slideAdapter.getItemAt(fromPosition);

        final int transition = item.transitionRes;
        final int duration = item.effectDuration;
        int delayMillis = item.mainDuration;

        ValueAnimator startAnim = ValueAnimator.ofFloat(0, 1.0f).setDuration(delayMillis);
        animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(startAnim);
        animatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A pause clears isSlideRunning before cancelling, so the end callback that the
                // cancel delivers does nothing.
                if (isSlideRunning) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            runEffect(transition, duration, fromPosition, toPosition);
                        }
                    }, 20L);
                }
            }
        });
        animatorSet2.start();
    }

    private final AdapterView.OnItemSelectedListener slideSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            syncTextField(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Clicking a text slide first applies the edit field's text if it differs from the title and
     * rebuilds its thumbnail; any click then makes the clicked slide current and pauses on it.
     */
    private final AdapterView.OnItemClickListener slideItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (((MediaItem) slideAdapter.getItems().get(position)).label.equalsIgnoreCase("f_image-f_text")) {
                String text = infEditText.getText().toString();
                if (infEditText != null && !text.equals(((MediaItem) slideAdapter.getItems().get(position)).title)) {
                    ((MediaItem) slideAdapter.getItems().get(position)).title = text;
                    ((MediaItem) slideAdapter.getItems().get(position)).setThumbnail(BitmapEffects.createTextBitmap(text));
                    slideAdapter.notifyDataSetChanged();
                    FileUtils.showToast(mContext, "\"" + text + "\" have been apply");
                }
            }
            currentIndex = position;
            pauseSlide();
        }
    };

    private final ViewGroup.OnClickListener slidePlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acts as a toggle: pressing it while playing, or with no slides, pauses; otherwise it
            // starts playback and clears pause-on. With pause-on already off, updatePlayPauseIcon
            // only swaps the icon.
            if (isSlideRunning || slideAdapter.isEmpty()) {
                pauseSlide();
            } else {
                toggleSlidePlay();
                if (isSlidePauseOn) {
                    isSlidePauseOn = false;
                    updatePlayPauseIcon();
                }
            }
        }
    };

    private final View.OnClickListener repeatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Read only when advanceSlide runs past the last slide.
            isRepeatEnabled = !isRepeatEnabled;
            updateRepeatIcon();
        }
    };

    private final View.OnClickListener scaleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isFitCenter = !isFitCenter;
            updateScaleIcon();
        }
    };

    /**
     * Each icon update runs right after its button is assigned; updatePlayPauseIcon in particular
     * needs slidePlayPauseButton in place.
     */
    private void bindSlideControls(View view) {
        slideListGroup = (LinearLayout) view.findViewById(R.id.group_list_slide_image);
        updateSlideListVisibility();

        slidePlayButton = (ImageButton) view.findViewById(R.id.play_btn_slide);
        slidePlayButton.setOnClickListener(slidePlayClickListener);
        updatePlayIcon();

        slideRepeatButton = (ImageButton) view.findViewById(R.id.repeat_btn_slide);
        slideRepeatButton.setOnClickListener(repeatClickListener);
        updateRepeatIcon();

        slidePlayPauseButton = (ImageButton) view.findViewById(R.id.play_pause_slide);
        slidePlayPauseButton.setOnClickListener(slidePlayPauseClickListener);
        updatePlayPauseIcon();

        slideGallery = (Gallery) view.findViewById(R.id.list_image_slide_view);
        // A negative spacing makes neighbouring thumbnails overlap by 5 pixels.
        slideGallery.setSpacing(-5);
        slideGallery.setOnItemSelectedListener(slideSelectListener);
        slideGallery.setOnItemClickListener(slideItemClickListener);
        slideGallery.setAdapter(slideAdapter);

        slideDurationGroup = (RelativeLayout) view.findViewById(R.id.group_slide_duration);
    }

    private final ViewGroup.OnClickListener slidePlayPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switching it on also rewinds to slide 0 and pauses, through updatePlayPauseIcon.
            isSlidePauseOn = !isSlidePauseOn;
            updatePlayPauseIcon();
        }
    };

    /**
     * Acts only for an index inside the list: a text slide shows the field filled with its title,
     * and any other slide hides it.
     */
    private void syncTextField(int position) {
        if (infEditText != null && slideAdapter != null && !slideAdapter.getItems().isEmpty() && position <= slideAdapter.getItems().size() - 1) {
            if (((MediaItem) slideAdapter.getItems().get(position)).label.equalsIgnoreCase("f_image-f_text")) {
                infEditText.setVisibility(View.VISIBLE);
                String title = ((MediaItem) slideAdapter.getItems().get(position)).title;
                infEditText.setText(title);
            } else {
                infEditText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a full-size frame for a transition from the slide's label and path, or from its title
     * for text slides. It returns null for an index past the end, an unknown label or a failed
     * load, and recycles the loaded source after the fit or scale step.
     */
    private Bitmap loadSlideFrame(int position) {
        if (slideAdapter != null && !slideAdapter.getItems().isEmpty() && position <= slideAdapter.getItems().size() - 1) {
            String filePath = ((MediaItem) slideAdapter.getItems().get(position)).path;
            String title = ((MediaItem) slideAdapter.getItems().get(position)).title;
            String label = ((MediaItem) slideAdapter.getItems().get(position)).label;

            Bitmap sourceBitmap = null;

            if (label.equalsIgnoreCase("f_image-f_asset")) {
                sourceBitmap = FileUtils.loadBitmap(mContext, "f_asset", filePath, 0);
            } else if (label.equalsIgnoreCase("f_image-f_file")) {
                sourceBitmap = FileUtils.loadBitmap(mContext, "f_file", filePath, 0);
            } else if (label.equalsIgnoreCase("f_image-f_text")) {
                sourceBitmap = BitmapEffects.createTextBitmap(title);
            }

            if (sourceBitmap == null) {
                return null;
            }

            // Fit-center places the image on a white background at the view size; the other mode
            // stretches it to the view size.
            Bitmap resultBitmap = isFitCenter ? BitmapEffects.fitCenterOnBackground(Color.WHITE, sourceBitmap, getWidth(), getHeight()) : BitmapEffects.scaleToSize(sourceBitmap, getWidth(), getHeight());
            sourceBitmap.recycle();
            return resultBitmap;
        } else {
            return null;
        }
    }

    private void toggleSlidePlay() {
        if (!isSlideRunning) {
            // The current slide is drawn first because advanceSlide only starts the hold timer.
            // The flag must be set before advanceSlide so that the timer's end callback carries
            // on; with a single slide, advanceSlide does nothing and the flag stays set until the
            // next pause.
            showSlide(currentIndex);
            isSlideRunning = true;
            advanceSlide();
            updatePlayIcon();
        } else {
            pauseSlide();
        }
    }

    /**
     * Loads the slide the same way as loadSlideFrame, but shows the result at once and then syncs
     * the title field.
     */
    private void showSlide(int position) {
        if (slideAdapter != null && !slideAdapter.getItems().isEmpty() && position <= slideAdapter.getItems().size() - 1) {
            String filePath = ((MediaItem) slideAdapter.getItems().get(position)).path;
            String title = ((MediaItem) slideAdapter.getItems().get(position)).title;
            String label = ((MediaItem) slideAdapter.getItems().get(position)).label;

            Bitmap sourceBitmap = null;

            if (label.equalsIgnoreCase("f_image-f_asset")) {
                sourceBitmap = FileUtils.loadBitmap(mContext, "f_asset", filePath, 0);
            } else if (label.equalsIgnoreCase("f_image-f_file")) {
                sourceBitmap = FileUtils.loadBitmap(mContext, "f_file", filePath, 0);
            } else if (label.equalsIgnoreCase("f_image-f_text")) {
                sourceBitmap = BitmapEffects.createTextBitmap(title);
            }

            if (sourceBitmap == null) {
                return;
            }

            setSourceBitmap(isFitCenter ? BitmapEffects.fitCenterOnBackground(Color.WHITE, sourceBitmap, getWidth(), getHeight()) : BitmapEffects.scaleToSize(sourceBitmap, getWidth(), getHeight()));
            sourceBitmap.recycle();

            syncTextField(position);
        }
    }

    /**
     * Chooses the blend routine for the transition id and feeds it both frames and animatedValue.
     * An id with no case returns early, so the screen keeps the last frame.
     */
    private void drawTransitionFrame(int transitionRes) {
        Bitmap processedBitmap = null;

        switch (transitionRes) {
            case R.drawable.ani_facet_push_left:
                processedBitmap = BitmapEffects.slideRightPart(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_facet_push_right:
                processedBitmap = BitmapEffects.slideLeftPart(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_facet_push_up:
                processedBitmap = BitmapEffects.wipeBottomStrip(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_facet_push_down:
                processedBitmap = BitmapEffects.wipeTopStrip(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_corner_push_bottom_left:
                processedBitmap = BitmapEffects.diagonalSlideUpRight(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_corner_push_bottom_right:
                processedBitmap = BitmapEffects.diagonalSlideCorner(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_corner_push_top_left:
                processedBitmap = BitmapEffects.diagonalRevealBottomRight(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_corner_push_top_right:
                processedBitmap = BitmapEffects.diagonalRevealTopRight(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_push_down:
                processedBitmap = BitmapEffects.slideTopPart(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_push_left:
                processedBitmap = BitmapEffects.slideRightEdge(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_push_right:
                processedBitmap = BitmapEffects.slideLeftEdge(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_push_up:
                processedBitmap = BitmapEffects.slideBottomPart(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_fade_show:
                processedBitmap = BitmapEffects.fadeInAlpha(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_fade_hide:
                processedBitmap = BitmapEffects.fadeOutAlpha(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_crossfade:
                processedBitmap = BitmapEffects.crossfadeAlpha(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_rectangle_in:
                processedBitmap = BitmapEffects.fadeWithMask(fromBitmap, toBitmap, maskBitmap, animatedValue);
                break;
            case R.drawable.ani_rectangle_out:
                processedBitmap = BitmapEffects.fadeWithScaledMask(fromBitmap, toBitmap, maskBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_open_h:
                processedBitmap = BitmapEffects.openVerticalCenter(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_open_v:
                processedBitmap = BitmapEffects.openHorizontalCenter(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_close_h:
                processedBitmap = BitmapEffects.closeHorizontalSides(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_close_v:
                processedBitmap = BitmapEffects.closeVerticalSides(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_in_from_bottom:
                processedBitmap = BitmapEffects.wipeTopBand(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_in_from_top:
                processedBitmap = BitmapEffects.wipeBottomBand(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_in_from_left:
                processedBitmap = BitmapEffects.wipeRightStrip(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_in_from_right:
                processedBitmap = BitmapEffects.wipeLeftStrip(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_in_from_lower_right:
                processedBitmap = BitmapEffects.diagonalWipeBottomLeft(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_in_from_lower_left:
                processedBitmap = BitmapEffects.diagonalWipeTopRight(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_in_from_upper_right:
                processedBitmap = BitmapEffects.diagonalWipeTopLeft(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_in_from_upper_left:
                processedBitmap = BitmapEffects.diagonalWipeBottomRight(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_in_split_from_top_bottom:
                processedBitmap = BitmapEffects.splitCenterDiagonal(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_in_split_from_left_right:
                processedBitmap = BitmapEffects.splitCornersIn(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_in_split_from_bottom_top:
                processedBitmap = BitmapEffects.splitCenterAntiDiagonal(fromBitmap, toBitmap, animatedValue);
                break;
            case R.drawable.ani_slide_in_split_from_right_left:
                processedBitmap = BitmapEffects.splitCornersOut(fromBitmap, toBitmap, animatedValue);
                break;
            default:
                return;
        }

        setSourceBitmap(processedBitmap);
    }

    /**
     * Acts only on pending pause-on flags: for slides it toggles playback and clears the flag, and
     * for motion it does the same with the inherited cancelled flag and togglePlay.
     */
    private void resumePausedPlayback() {
        if (isSlidePauseOn) {
            toggleSlidePlay();
            isSlidePauseOn = false;
            updatePlayPauseIcon();
        }

        if (cancelled) {
            togglePlay();
            cancelled = false;
            updateMotionPlayPauseIcon();
        }
    }

    /**
     * Binds the motion controls to inherited fields and to the inherited mediaList adapter, then
     * registers the listener that keeps icons and selection in step with motion playback.
     */
    private void bindMotionControls(View view) {
        controlsView = (LinearLayout) view.findViewById(R.id.group_list_image);
        updateControlsVisibility();

        motionPlayButton = (ImageButton) view.findViewById(R.id.play_btn_motion);
        motionPlayButton.setOnClickListener(motionPlayClickListener);
        updateMotionPlayIcon();

        motionPlayPauseButton = (ImageButton) view.findViewById(R.id.play_pause_motion);
        motionPlayPauseButton.setOnClickListener(motionPlayPauseClickListener);
        updateMotionPlayPauseIcon();

        motionRepeatButton = (ImageButton) view.findViewById(R.id.repeat_btn_motion);
        motionRepeatButton.setOnClickListener(motionRepeatClickListener);
        updateMotionRepeatIcon();

        motionGallery = (Gallery) view.findViewById(R.id.list_image_view);
        motionGallery.setSpacing(-5);
        motionGallery.setOnItemClickListener(motionItemClickListener);
        motionGallery.setAdapter(mediaList);

        controlsContainer = (RelativeLayout) view.findViewById(R.id.group_duration);

        setEventMotionListioner(motionEventListener);
    }

    private final AdapterView.OnItemClickListener motionItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stops any motion playback before playing the clicked item with a value of 3000.
            setCurrentIdPlayMotion(position);
            stopPlayback();
            playItemMotion(position, 3000L);
        }
    };

    private final ViewGroup.OnClickListener motionPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Starting or stopping motion playback also switches off its pause-on flag.
            togglePlay();
            if (cancelled) {
                cancelled = false;
                updateMotionPlayPauseIcon();
            }
        }
    };

    private final View.OnClickListener motionRepeatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loop = !loop;
            updateMotionRepeatIcon();
        }
    };

    private final ViewGroup.OnClickListener motionPlayPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switching it on also calls resetToStart through updateMotionPlayPauseIcon.
            cancelled = !cancelled;
            updateMotionPlayPauseIcon();
        }
    };

    private final MotionPlaybackListener motionEventListener = new MotionPlaybackListener() {
        @Override
        public void onPlaybackStopped(int type) {
            updateMotionPlayIcon();
        }

        // Keeps the motion gallery selection in step with the item being played.
        @Override
        public void onItemStarted(int type, int position) {
            if (motionGallery != null) {
                motionGallery.setSelection(position);
            }
        }

        @Override
        public void onPlaybackStarted(int type) {
            updateMotionPlayIcon();
        }

        @Override
        public void onItemApplied(int type, int position) {
        }
    };


    /**
     * Appends a motion item built from a drawable resource and points both adjust values at the
     * new last index; when the list held 2 items, both are set to 2.
     */
    private void addMotionItem() {
        MotionItem motionItem = new MotionItem(FileUtils.loadBitmap(mContext, "f_res", "", R.drawable.motion_icon), "", "f_res", "res image", 5000, R.drawable.motion_icon, 5000);

        mediaList.getItems().add(motionItem);

        setValueAdjustStart(mediaList.getCount() - 1);
        setValueAdjustEnd(mediaList.getCount() - 1);

        mediaList.notifyDataSetChanged();
        updateControlsVisibility();
    }

    private void updateMotionPlayIcon() {
        if (motionPlayButton != null) {
            motionPlayButton.setImageResource(playing ? R.drawable.media_stop_icon
                    : R.drawable.media_play_icon);
        }
    }

    private void updateMotionRepeatIcon() {
        if (motionRepeatButton != null) {
            motionRepeatButton.setImageResource(loop ? R.drawable.media_repeat_icon_on
                    : R.drawable.media_repeat_icon);
        }
    }

    private void updateMotionPlayPauseIcon() {
        if (cancelled) {
            motionPlayPauseButton.setImageResource(R.drawable.media_play_pause_icon_on);
            resetToStart();
        } else {
            motionPlayPauseButton.setImageResource(R.drawable.media_play_pause_icon);
        }
    }

    // Redraws the layer continuously until a stop is requested.
    private class AnimationThread extends Thread {
        /**
         * lock guards stopRequested, which is the only signal that ends loopFrames.
         */
        private final Object lock;
        private boolean stopRequested;
        private boolean running;

        public AnimationThread() {
            lock = new Object();
            stopRequested = false;
            running = false;
        }

        private void requestStop() {
            synchronized (lock) {
                stopRequested = true;
                running = false;
            }
        }

        /**
         * The flag is checked under the lock on each pass, but refreshLayer runs outside it, so a
         * stop takes effect after at most one more refresh. There is no wait between passes.
         */
        private void loopFrames() {
            try {
                while (true) {
                    synchronized (lock) {
                        if (stopRequested) {
                            break;
                        }
                    }
                    refreshLayer();
                }
            } finally {
                // Reset in finally so the flag also drops if refreshLayer throws.
                running = false;
            }
        }

        public void finish() {
            requestStop();
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            // Marks the thread as running before entering the loop, so isRunning reports true
            // while frames are being refreshed.
            running = true;
            loopFrames();
        }
    }
}
