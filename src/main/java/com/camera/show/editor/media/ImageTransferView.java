/*
 * Drives an editor preview that plays a list of media items, each an image, animated GIF or text
 * card, with a randomly chosen transition effect. Items come from the file picker, from bundled
 * asset folders or as title cards. Each item gets a string tag naming its kind and source, and
 * loadItemSource later uses that tag to rebuild the item's full-size picture. Gallery taps and
 * playback callbacks keep the selection, the text field and the current item in step, while the
 * button listeners flip the inherited fitCenter, loop and cancelled flags and refresh their icons.
 * A background PlaybackThread, created when the surface size changes, redraws the layer in a loop
 * and feeds it frames of the current GIF while one is loaded.
 */
package com.camera.show.editor.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.solsavia.apk.explorer.default_.MotionConstants;
import com.solsavia.apk.explorer.default_.FileUtils;

import java.io.IOException;
import java.util.List;
import java.util.Random;

public class ImageTransferView extends EffectPreviewView {
    /**
     * Time base for GIF frames, set at the first drawMovieFrame call and never reset here, so
     * every movie is timed from that one clock.
     */
    private long startTime = 0;
    /**
     * The current GIF, set by loadItemSource and read by the playback thread; movieReady says
     * whether it belongs to the current item.
     */
    private Movie movie = null;
    private boolean movieReady = false;
    private ImageButton menuButton;
    private ImageButton scaleButton;
    private ImageButton playButton;
    private ImageButton repeatButton;
    private ImageButton playPauseButton;
    private Gallery gallery;

    /**
     * Selection changes only update the text field; playback is not touched.
     */
    private final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            syncTextField(pos);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Flips the scale mode, then redraws the current item in the new mode.
     */
    private final View.OnClickListener scaleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fitCenter = !fitCenter;
            updateScaleButton();
        }
    };

    /**
     * Receives the files chosen in the picker that the menu's add_file entry opens.
     */
    private final EventFileClick fileClickListener = new EventFileClick() {
        @Override
        public boolean onApplyResultClick(int mode, final List<FileHolder> fileHolders) {
            // A null or empty selection adds nothing and reports false.
            if (fileHolders != null && !fileHolders.isEmpty()) {
                for (FileHolder fileHolder : fileHolders) {
                    // Pick a random entry of the effects array for the new item
                    int randomId = (new Random()).nextInt((MotionConstants.EFFECTS.length - 1) - 0 + 1) + 0;
                    String fileTag = "";
                    Bitmap thumb = null;
                    // matches needs the whole path to fit the pattern, so this tests the ending; a
                    // GIF's thumbnail is the frame at the shared movie clock, or null if loading
                    // failed.
                    if (fileHolder.path.matches("(.*).gif")) {
                        fileTag = "f_movie-f_file";
                        Movie movie = BitmapEffects.loadMovie(context, "f_file", fileHolder.path, 0);
                        thumb = movie != null ? drawMovieFrame(movie) : null;
                    } else {
                        // JPG and PNG load as still images; any other ending leaves fileTag empty.
                        if (fileHolder.path.matches("(.*).jpg") || fileHolder.path.matches("(.*).png")) {
                            fileTag = "f_image-f_file";
                            thumb = FileUtils.loadBitmap(context, "f_file", fileHolder.path, 0);
                        }
                    }
                    // An unsupported file ends the whole batch and returns false; items already
                    // added for earlier files stay, and the notify below shows them.
                    if (fileTag.isEmpty()) {
                        FileUtils.showToast(context, "An unknown error occurred");
                        mediaList.notifyDataSetChanged();
                        updateControlsVisibility();
                        return false;
                    }
                    // The tag has the form kind-source, and loadItemSource later uses it to choose
                    // the loader; file items get an empty title and 5000 for both durations.
                    MotionItem value = new MotionItem(thumb,
                            fileHolder.path, fileTag, "", 5000, MotionConstants.EFFECTS[randomId],
                            5000);
                    mediaList.getItems().add(value);
                    // Both calls get the index of the item just appended, e.g. 2 after adding to a
                    // list of two.
                    setValueAdjustStart(mediaList.getCount() - 1);
                    setValueAdjustEnd(mediaList.getCount() - 1);
                }
                // The gallery is refreshed once, after the whole batch.
                mediaList.notifyDataSetChanged();
                updateControlsVisibility();
                return true;
            }
            return false;
        }

        @Override
        public void onItemSelected(int mode, int position_1, int isPicker, ManagerSelectedItem selectedItem) {

        }

        @Override
        public void onItemDirClick(int mode, String folderPath) {

        }

        @Override
        public void onItemFileClick(int mode, FileHolder fileHolder) {

        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // A tap on a text card first commits the edit field: if its text differs from the
            // stored title, the title is replaced and the thumbnail is rebuilt from the new text.
            if (mediaList.getItems().get(pos).tag.equalsIgnoreCase("f_image-f_text")) {
                String change = infEditText.getText().toString();
                if ((infEditText != null) && !change.equals(mediaList.getItems().get(pos).title)) {
                    mediaList.getItems().get(pos).title = change;
                    mediaList.getItems().get(pos).setThumbnail(BitmapEffects.createTextBitmap(change));
                    mediaList.notifyDataSetChanged();
                    FileUtils.showToast(context, "\"" + change + "\" have been apply");
                }
            }
            // The tapped item then becomes current and plays alone, with any running playback
            // stopped before playItemMotion starts it with 3000.
            syncTextField(pos);
            setCurrentIdPlayMotion(pos);
            stopPlayback();
            playItemMotion(pos, 3000);
        }
    };

    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A new popup is built for every tap.
            PopupMenu menu_popup = new PopupMenu(context, (ImageButton) view);
            menu_popup.getMenuInflater().inflate(R.menu.popup_image_transferview, menu_popup.getMenu());
            menu_popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.add_file:
                            // Extension filters handed to the picker; the first entry is empty and
                            // the second lists all three extensions.
                            String[] ext = new String[]{"", "png jpg gif", "png", "jpg", "gif"};
                            openFileSearch(1, fileClickListener, MotionConstants.SEARCH_ROOT, 1, 1, ext);
                            break;
                        case R.id.add_bg_image_motion:
                            addAssetItems("gif-image");
                            break;
                        case R.id.add_bg_image:
                            addAssetItems("bg");
                            break;
                        case R.id.add_title_image:
                            addTitleItem();
                            break;
                        // An empty list skips clearItems but still refreshes the controls.
                        case R.id.clear_list_image:
                            if (!mediaList.getItems().isEmpty()) {
                                mediaList.clearItems();
                            }
                            updateControlsVisibility();
                            break;
                    }
                    // Runs after every menu choice, including the one that only opens the picker.
                    onDrawReset();
                    return true;
                }
            });
            menu_popup.show();
        }
    };

    /**
     * Renders one frame into a new ARGB bitmap the size of the movie; thumbnails keep it and the
     * playback loop recycles it after scaling. The frame is the elapsed time since startTime
     * modulo the duration, e.g. startTime 1000, now 3500 and duration 1200 give 2500 % 1200 = 100
     * ms into the loop.
     */
    private Bitmap drawMovieFrame(Movie movie) {
        long get_time = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = get_time;
        }
        Bitmap tmpImage = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(tmpImage);
        int duration = movie.duration();
        // A zero duration would make the modulo below divide by zero, so 1000 is used instead.
        if (duration == 0) {
            duration = 1000;
        }
        int relTime = (int) ((get_time - startTime) % duration);
        movie.setTime(relTime);
        movie.draw(tmpCanvas, 0.0f, 0.0f);
        return tmpImage;
    }

    /**
     * Shows the edit field holding the title for text cards and hides it for other items; an empty
     * list or an index past the end leaves the field as it is.
     */
    private void syncTextField(int pos) {
        if (infEditText != null) {
            if (!mediaList.getItems().isEmpty() && pos <= mediaList.getItems().size() - 1) {
                if (mediaList.getItems().get(pos).tag.equalsIgnoreCase("f_image-f_text")) {
                    infEditText.setVisibility(View.VISIBLE);
                    String title = mediaList.getItems().get(pos).title;
                    infEditText.setText(title);
                } else {
                    infEditText.setVisibility(View.GONE);
                }
            }
        }
    }

    public ImageTransferView(Context context) {
        super(context, 100, 100, 0);

    }

    /**
     * Binds the menu and scale buttons and the text field that the gallery listeners share.
     */
    private void bindMenuControls(View rootView) {
        menuButton = (ImageButton) rootView.findViewById(R.id.menu_btn);
        menuButton.setOnClickListener(menuClickListener);
        scaleButton = (ImageButton) rootView.findViewById(R.id.scale_btn);
        scaleButton.setOnClickListener(scaleClickListener);
        infEditText = (EditText) rootView.findViewById(R.id.edit_inf);
        // Called after scaleButton is bound so its icon matches fitCenter on first show.
        updateScaleButton();
    }

    /**
     * Appends each GIF, JPG or PNG in the named asset folder as a new item with a random effect.
     * Paths are stored as folder/file so loadItemSource can reload them from assets.
     */
    private void addAssetItems(String folder) {
        String[] files;
        Bitmap bmp = null;
        String label;
        try {
            files = context.getAssets().list(folder);
            for (String file : files) {
                int randomId = (new Random()).nextInt((MotionConstants.EFFECTS.length - 1) - 0 + 1) + 0;
                label = "";
                if (file.matches("(.*).gif")) {
                    label = "f_movie-f_asset";
                    Movie movie = BitmapEffects.loadMovie(context, "f_asset", folder + "/" + file, 0);
                    bmp = movie != null ? drawMovieFrame(movie) : null;
                } else {
                    if (file.matches("(.*).jpg")||file.matches("(.*).png")) {
                        label = "f_image-f_asset";
                        bmp = FileUtils.loadBitmap(context, "f_asset", folder + "/" + file, 0);
                    }
                }
                // The first unsupported file returns at once, before the gallery is notified;
                // items added for earlier files stay in the list.
                if (label.isEmpty()) {
                    return;
                }
                MotionItem value = new MotionItem(bmp,folder + "/" + file, label, "", 5000, MotionConstants.EFFECTS[randomId], 5000);
                mediaList.getItems().add(value);
                setValueAdjustStart(mediaList.getCount() - 1);
                setValueAdjustEnd(mediaList.getCount() - 1);
            }
            mediaList.notifyDataSetChanged();
            updateControlsVisibility();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each playback button is followed by its icon update so the icons match the current flags;
     * the gallery then shows mediaList, and the view registers for playback events.
     */
    private void bindMotionControls(View rootView) {
        controlsView = (LinearLayout) rootView.findViewById(R.id.group_list_image);
        updateControlsVisibility();
        playButton = (ImageButton) rootView.findViewById(R.id.play_btn_motion);
        playButton.setOnClickListener(playClickListener);
        updatePlayButton();
        repeatButton = (ImageButton) rootView.findViewById(R.id.repeat_btn_motion);
        repeatButton.setOnClickListener(repeatClickListener);
        updateRepeatButton();
        playPauseButton = (ImageButton) rootView.findViewById(R.id.play_pause_motion);
        playPauseButton.setOnClickListener(playPauseClickListener);
        updatePlayPauseButton();
        gallery = (Gallery) rootView.findViewById(R.id.list_image_view);
        // A negative spacing makes neighbouring thumbnails overlap by 5 pixels.
        gallery.setSpacing(-5);
        gallery.setOnItemSelectedListener(itemSelectedListener);
        gallery.setOnItemClickListener(itemClickListener);
        gallery.setAdapter(mediaList);
        controlsContainer = (RelativeLayout) rootView.findViewById(R.id.group_duration);
        setEventMotionListioner(motionEventListener);
    }

    /**
     * Starts or stops playback; if it was paused, the pause flag is also cleared and its icon
     * updated.
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlay();
            if (cancelled) {
                cancelled = false;
                updatePlayPauseButton();
            }
        }
    };
    private final View.OnClickListener repeatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loop = !loop;
            updateRepeatButton();
        }
    };
    /**
     * Pauses or unpauses; pausing also rewinds through updatePlayPauseButton.
     */
    private final View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelled = !cancelled;
            updatePlayPauseButton();
        }
    };

    /**
     * Registered through setEventMotionListioner so the play icon and the gallery selection follow
     * the item being played.
     */
    private final MotionPlaybackListener motionEventListener = new MotionPlaybackListener() {
            @Override
            public void onPlaybackStopped(int type) { updatePlayButton();
            }

            @Override
            public void onItemStarted(int type, int position) {
                // The gallery stays null until bindMotionControls runs.
                if (gallery!=null){
                   gallery.setSelection(position);
                }
            }

            @Override
            public void onPlaybackStarted(int type) { updatePlayButton();
            }

            @Override
            public void onItemApplied(int type, int position) {
                // Reloads the source bitmap for the item at position.
                loadItemSource(position);
            }
        };

    /**
     * Rebuilds the picture for the item at idPick from its tag. Movie tags only load the GIF and
     * set movieReady, leaving source null, so the method returns and the playback thread draws the
     * frames. Image and text tags clear movieReady, load a still, scale it to the view's current
     * size and pass it to setSourceBitmap.
     */
    private void loadItemSource(int idPick) {
        if (!mediaList.getItems().isEmpty() && idPick <= mediaList.getItems().size() - 1) {
            String path = mediaList.getItems().get(idPick).fileName;
            String text = mediaList.getItems().get(idPick).title;
            String tag = mediaList.getItems().get(idPick).tag;
            Bitmap source = null;
            if (tag.equalsIgnoreCase("f_movie-f_file")) {
                movie = BitmapEffects.loadMovie(context, "f_file", path, 0);
                movieReady = true;
            } else {
                if (tag.equalsIgnoreCase("f_movie-f_asset")) {
                    movie = BitmapEffects.loadMovie(context, "f_asset", path, 0);
                    movieReady = true;
                } else {
                    movieReady = false;
                    if (tag.equalsIgnoreCase("f_image-f_file")) {
                        source = FileUtils.loadBitmap(context, "f_file", path, 0);
                    } else {
                        if (tag.equalsIgnoreCase("f_image-f_asset")) {
                            source = FileUtils.loadBitmap(context, "f_asset", path, 0);
                        } else {
                            if (tag.equalsIgnoreCase("f_image-f_text")) {
                                source = BitmapEffects.createTextBitmap(text);
                            }
                        }
                    }
                }
            }
            // Movies, unknown tags and failed loads end here with no new source bitmap.
            if (source == null) {
                return;
            }
            int cW = getWidth();
            int cH = getHeight();
            Bitmap scaled;
            // fitCenter picks fitCenterOnBackground on white, otherwise scaleToSize, both at the
            // view's width and height.
            if (fitCenter) {
                scaled = BitmapEffects.fitCenterOnBackground(Color.WHITE, source, cW, cH);
            } else {
                scaled = BitmapEffects.scaleToSize(source, cW, cH);
            }
            setSourceBitmap(scaled);
            // The unscaled source is recycled after setSourceBitmap.
            source.recycle();
        }
    }

    /**
     * Called from onStop: a paused motion is toggled and the pause flag cleared, so the view does
     * not stay paused.
     */
    private void resumePausedMotion() {
        if (cancelled) {
            togglePlay();
            cancelled = false;
            updatePlayPauseButton();
        }
    }

    /**
     * True only when the current item is a GIF whose movie loaded.
     */
    private boolean getMovieOn() {
        return movieReady && movie != null;
    }

    private void updateScaleButton() {
        if (scaleButton != null) {
            scaleButton.setImageResource(
                    fitCenter ? R.drawable.media_lager_screen_icon
                            : R.drawable.media_small_screen_icon
            );
        }
        // Redraws the current item so the new scale mode shows at once, even without playback.
        loadItemSource(getCurrentIdPlayMotion());
    }

    /**
     * Appends a text card with a default title and a random effect; its file name is empty because
     * loadItemSource draws text cards from the title.
     */
    private void addTitleItem() {
        int randomId = (new Random()).nextInt((MotionConstants.EFFECTS.length - 1 - 0) + 1) + 0;
        MotionItem value = new MotionItem(BitmapEffects.createTextBitmap("Karaoke video editor"), "", "f_image-f_text", "Karaoke video editor", 5000, MotionConstants.EFFECTS[randomId], 5000);
        mediaList.getItems().add(value);
        setValueAdjustStart(mediaList.getCount() - 1);
        setValueAdjustEnd(mediaList.getCount() - 1);
        mediaList.notifyDataSetChanged();
        updateControlsVisibility();
    }

    /**
     * The icon follows the inherited playing flag; the null check covers calls made before the
     * controls are bound.
     */
    private void updatePlayButton() {
        if (playButton != null) {
            playButton.setImageResource(
                    playing ? R.drawable.media_stop_icon
                            : R.drawable.media_play_icon
            );
        }
    }

    private void updateRepeatButton() {
        if (repeatButton != null) {
            repeatButton.setImageResource(
                    loop ? R.drawable.media_repeat_icon_on
                            : R.drawable.media_repeat_icon
            );
        }
    }

    /**
     * Needs playPauseButton to be bound already; entering the paused state also rewinds through
     * resetToStart.
     */
    private void updatePlayPauseButton() {
        if (cancelled) {
            playPauseButton.setImageResource(R.drawable.media_play_pause_icon_on);
            resetToStart();
        } else {
            playPauseButton.setImageResource(R.drawable.media_play_pause_icon);
        }
    }

    @Override
    public void onCreateControls(ViewGroup parent) {
        // Inflating with parent as root attaches the layout and returns parent, so the lookups
        // below search the parent's whole tree.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.image_tranfer_controler_view, parent);
        bindMenuControls(v);
        bindMotionControls(v);
    }

    @Override
    public void onSurfaceSizeChanged(boolean changed, int left, int top) {
        // A size change resets the scale and replaces any playback thread with a new one that
        // starts at once; the old thread is only asked to stop, not waited for.
        applyBaseScale();
        if (playbackThread != null) {
            playbackThread.stopPlaying();
            playbackThread = null;
        }
        playbackThread = new PlaybackThread();
        playbackThread.start();
    }

    @Override
    public void onSurfaceReady() {
        // Only a thread that was created but not yet started is started; calling start twice on a
        // Thread throws IllegalThreadStateException.
        if (playbackThread != null) {
            if (playbackThread.getState() == Thread.State.NEW) {
                playbackThread.start();
            }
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
    public void onSurfaceStopped() {
        stopPlayback();
    }

    @Override
    public void onSurfaceRelease() {
        if (playbackThread != null) {
            // Stop the playback thread, and forget about it so gc can pick it up
            playbackThread.stopPlaying();
            playbackThread = null;
        }
    }

    /**
     * Resets both base scale factors to 1 and selects scale preset 0.
     */
    public void applyBaseScale() {
        baseScaleX = 1f;
        baseScaleY = 1f;
        setScalePreset(0);
    }

    /**
     * Null until the first onSurfaceSizeChanged, and null again after onSurfaceRelease.
     */
    private PlaybackThread playbackThread = null;

    /**
     * Background loop that redraws the layer until it is asked to stop.
     */
    private class PlaybackThread extends Thread {

        /**
         * Guards stopRequested, which the UI thread writes and the loop reads.
         */
        private final Object pauseLock = new Object();
        private boolean stopRequested = false;
        private boolean running = false;

        public PlaybackThread() {
            running = false;
        }

        private void requestStop() {
            synchronized (pauseLock) {
                stopRequested = true;
                running = false;
            }
        }

        /**
         * Each pass checks the stop flag under the lock. While a GIF is current it draws the
         * frame, scales it as loadItemSource would and recycles the temporary frame. refreshLayer
         * runs on every pass, with no sleep between passes.
         */
        private void playLoop() {
            try {
                while (true) {
                    synchronized (pauseLock) {
                        if (stopRequested) {
                            break;
                        }
                    }
                    Bitmap bmp;
                    if (getMovieOn()) {
                        bmp = drawMovieFrame(movie);
                        if (fitCenter) {
                            setSourceBitmap(BitmapEffects.fitCenterOnBackground(Color.WHITE, bmp, getWidth(), getHeight()));
                        } else {
                            setSourceBitmap(BitmapEffects.scaleToSize(bmp, getWidth(), getHeight()));
                        }
                        bmp.recycle();
                    }
                    refreshLayer();
                }
            } finally {
                // Runs however the loop ends, including on an exception.
                running = false;
            }
        }

        /**
         * Only sets the flag; the thread finishes its current pass before it exits.
         */
        public void stopPlaying() {
            requestStop();
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * running is set here, on the new thread, so it turns true only once the thread is
         * actually running.
         */
        public void run() {
            running = true;
            playLoop();
        }
    }

}
