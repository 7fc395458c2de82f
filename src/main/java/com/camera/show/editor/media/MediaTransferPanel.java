/*
 * Plays a user-built list of mp4, mp3 and wav files into the inherited preview and also drives the
 * inherited motion-item playback controls. Video frames come from a VideoRenderer whose
 * onFrameReady bitmaps go to setSourceBitmap, while audio files get a Visualizer whose waveform
 * captures are drawn into bitmaps for the same call. Every file change follows one path: set
 * currentPath, releasePlayer, then startCurrentFile, which calls prepareMediaPlayer to tear down
 * and rebuild the player, renderer and visualizer. A Handler message loop refreshes the seek bar
 * and time labels once a second while playing and is paused while the user drags the bar.
 * onCreateControls must run before the button and label fields are used without null checks.
 */
package com.camera.show.editor.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.photo.slide.show.mask.R;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.event.EventFileClick;
import com.galmenix.files.fragment.ManagerSelectedItem;
import com.solsavia.apk.explorer.default_.FileConstants;
import com.solsavia.apk.explorer.default_.FileUtils;
import com.solsavia.apk.explorer.default_.VideoRenderer;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Both control sets share one inflated layout, and the class relies on inherited state such as
 * context, mediaList, playing, loop and cancelled.
 */
public class MediaTransferPanel extends EffectPreviewView {
    private static final String DEFAULT_VIDEO_PATH = Environment.getExternalStorageDirectory()
            + "/lactroi.mp4";

    /**
     * Path of the file the player is built from; an empty string means no file is chosen, and both
     * loadCurrentFile and startCurrentFile then skip preparing a player.
     */
    private String currentPath = "";

    private MediaPlayer mediaPlayer = null;
    private Visualizer visualizer = null;
    /**
     * Index into fileAdapter's list; it can go stale when the list is cleared or shortened, which
     * playNextFile and playPreviousFile clamp before using it.
     */
    private int currentFileIndex = 0;
    private boolean repeatEnabled = false;
    private boolean shuffleEnabled = false;
    /**
     * Set by loadCurrentFile when a player was prepared without being started, and read by
     * resumePlayback to decide whether to start it.
     */
    private boolean prepared = false;
    /**
     * Kept apart from the player so each newly built player in prepareMediaPlayer gets the same
     * volume.
     */
    private boolean muted = false;

    private FileListAdapter fileAdapter = new FileListAdapter(context, this);

    private ImageButton menuButton;
    private ImageButton playButton;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ProgressBar seekBar;
    private TextView durationText;
    private TextView playedText;
    private Gallery videoFileGallery;
    /**
     * True while the user drags the seek bar; it stops updateProgress from overwriting the bar and
     * stops the progress loop from rescheduling.
     */
    private boolean seeking;
    /**
     * Latest waveform capture from the visualizer; null until the first capture arrives, and
     * createWaveBitmap returns null until then.
     */
    private byte[] waveData;
    private final Rect waveRect = new Rect();
    private final Paint wavePaint = new Paint();
    /**
     * Reused between waveform draws and only reallocated when a longer capture needs four floats
     * per sample.
     */
    private float[] linePoints;

    private final Object lock = new Object();

    private VideoRenderer videoRenderer = null;

    private final VideoRenderer.RenderCallback renderCallback = new VideoRenderer.RenderCallback() {
        @Override
        public void onSurfaceSizeChanged(int width, int height) {
        }

        @Override
        public void onFrameReady(Bitmap bitmap) {
            // Each rendered video frame becomes the preview's source image.
            setSourceBitmap(bitmap);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            // The player may not exist yet when the renderer's surface appears; in that case no
            // display is attached here.
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(videoRenderer.getSurface());
            }
        }
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // With repeat alone this restarts the same file, with shuffle it picks a random one,
            // otherwise it advances and wraps.
            playNextFile();
        }
    };

    MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer
            .OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        }
    };

    /**
     * Cleared nowhere in this class; onStopTrackingTouch sets it back to true before restarting
     * the loop.
     */
    private boolean progressEnabled = true;
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int pos = updateProgress();
                if (!seeking && progressEnabled
                        && (mediaPlayer != null && mediaPlayer.isPlaying())) {
                    // Delays to the next whole second of media time: at position 2350 ms the delay
                    // is 1000 - 350 = 650 ms, so the next tick lands near 3000 ms. The loop stops
                    // once the player pauses or ends, and togglePlayer, startCurrentFile and
                    // resumePlayback restart it.
                    sendMessageDelayed(obtainMessage(0), 1000 - (pos % 1000));
                }
            }
        }
    };
    private final EventFileClick fileClickListener = new EventFileClick() {
        @Override
        public boolean onApplyResultClick(int id, List<FileHolder> selectedFiles) {
            // Called with the files picked in the search started from the menu; they are appended
            // after any existing entries, so picking a file twice lists it twice.
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                if (fileAdapter != null) {
                    for (FileHolder file : selectedFiles) {
                        fileAdapter.getFiles().add(file);
                    }

                    fileAdapter.notifyDataSetChanged();
                }
                return true;
            }
            return false;
        }

        @Override
        public void onItemFileClick(int id, FileHolder file) {
        }

        @Override
        public void onItemDirClick(int id, String dirPath) {
        }

        @Override
        public void onItemSelected(int id, int idItem, int fromItem,
                                   ManagerSelectedItem adapter) {
        }
    };
    private final AdapterView.OnItemSelectedListener itemSelectedListener
            = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };
    private final AdapterView.OnItemClickListener videoItemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            playFileAt(position);
        }
    };
    /**
     * Builds a fresh popup on every tap, so its menu handler always sees the current fields.
     */
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(context, (ImageButton) v);
            popup.getMenuInflater().inflate(R.menu.popup_media_transferview, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    if (itemId == R.id.add_file_video) {
                        // The type list and the numeric arguments are passed through to the
                        // inherited file search as they stand.
                        String[] fileType = new String[]{"", "mp4 mp3 wav", "mp4", "mp3", "wav"};
                        openFileSearch(1, fileClickListener,
                                FileConstants.SEARCH_ROOT, 1, 1, fileType);
                    } else if (itemId == R.id.clear_file_video) {
                        fileAdapter.getFiles().clear();
                        fileAdapter.notifyDataSetChanged();
                    } else if (itemId == R.id.set_mute) {
                        // Applies at once to a live player, and prepareMediaPlayer reapplies it to
                        // later ones.
                        muted = !muted;
                        if (mediaPlayer != null) {
                            float volume = muted ? 0f : 1f;
                            mediaPlayer.setVolume(volume, volume);
                        }
                    } else if (itemId == R.id.add_animator) {
                        addMotionItem();
                    }

                    return true;
                }
            });

            popup.show();
        }
    };
    /**
     * Only the flag and icon change here; playNextFile reads the flag when the next file is
     * chosen.
     */
    private final View.OnClickListener shuffleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shuffleEnabled = !shuffleEnabled;

            shuffleButton.setImageResource(shuffleEnabled ? R.drawable.media_shuffle_icon_on
                    : R.drawable.media_shuffle_icon);
        }
    };
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The icon is refreshed after the toggle so it reflects the player's new isPlaying
            // state.
            togglePlayer();
            updatePlayButtonIcon();
        }
    };
    private final View.OnClickListener repeatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            repeatEnabled = !repeatEnabled;

            repeatButton.setImageResource(repeatEnabled ? R.drawable.media_repeat_icon_on
                    : R.drawable.media_repeat_icon);
        }
    };
    private final View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playPreviousFile();
        }
    };
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playNextFile();
        }
    };

    /**
     * The bar's range is set to 1000 in bindPlayerControls, so progress is read as thousandths of
     * the duration.
     */
    private final SeekBar.OnSeekBarChangeListener seekChangeListener = new SeekBar
            .OnSeekBarChangeListener() {

        // Target time in milliseconds, computed during the drag and applied only on release.
        int seekPosition = 0;
        // Guards against seeking when the user touched the bar without moving it.
        boolean seekPending = false;

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (mediaPlayer == null) {
                return;
            }

            if (fromUser) {
                int duration = mediaPlayer.getDuration();
                // The long cast keeps the product from overflowing: progress 250 on a 180000 ms
                // file gives 180000 * 250 / 1000 = 45000 ms.
                seekPosition = (int) ((long) duration * progress / 1000);
                seekPending = true;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (mediaPlayer == null) {
                return;
            }

            // Stops pending progress ticks so they don't move the bar under the user's finger.
            seeking = true;
            progressHandler.removeMessages(0);
            onDrawReset();
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (mediaPlayer == null) {
                return;
            }

            // The played label is set to the target at once because updateProgress below may still
            // read the old position before the seek completes.
            if (seekPending) {
                mediaPlayer.seekTo(seekPosition);
                if (playedText != null) {
                    playedText.setText(FileUtils.formatDuration(seekPosition));
                }
                seekPending = false;
            }

            // seeking must be cleared before updateProgress, which returns early while it is set.
            seeking = false;
            updateProgress();
            updatePlayButtonIcon();
            progressEnabled = true;
            progressHandler.sendEmptyMessage(0);
            onDrawReset();
        }
    };
    private final AdapterView.OnItemClickListener motionItemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int idImage, long l) {
            // Stops the current motion playback before starting the tapped item so two runs don't
            // overlap.
            setCurrentIdPlayMotion(idImage);
            stopPlayback();
            playItemMotion(idImage, 3000L);
        }
    };
    private final View.OnClickListener playMotionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When playback was in the paused state, that state is cleared after toggling and its
            // icon is reset.
            togglePlay();
            if (cancelled) {
                cancelled = false;
                updatePlayPauseMotionIcon();
            }
        }
    };
    private final View.OnClickListener repeatMotionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loop = !loop;
            updateRepeatMotionIcon();
        }
    };
    private final View.OnClickListener playPauseMotionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Flips the inherited cancelled flag; updatePlayPauseMotionIcon also calls
            // resetToStart when it becomes true.
            cancelled = !cancelled;
            updatePlayPauseMotionIcon();
        }
    };
    private ImageButton repeatMotionButton;
    private ImageButton playMotionButton;
    private ImageButton playPauseMotionButton;
    private Gallery motionListGallery;
    /**
     * Keeps the play icon and the gallery selection in step with the inherited motion playback
     * callbacks.
     */
    private final MotionPlaybackListener motionEventListener = new MotionPlaybackListener() {
        @Override
        public void onPlaybackStopped(int type) {
            updatePlayMotionIcon();
        }

        @Override
        public void onItemStarted(int type, int position) {
            if (motionListGallery != null) {
                motionListGallery.setSelection(position);
            }
        }

        @Override
        public void onPlaybackStarted(int type) {
            updatePlayMotionIcon();
        }

        @Override
        public void onItemApplied(int type, int position) {

        }
    };

    /**
     * The numeric arguments are passed to the parent preview as they stand.
     */
    public MediaTransferPanel(Context context) {
        super(context, 100, 100, 2);
    }

    /**
     * Appends a motion item built from the bundled motion icon and points both adjust bounds at
     * it: with two items already listed, the new one is index 2 and start and end are both set to
     * 2.
     */
    private void addMotionItem() {
        MotionItem parent = new MotionItem(FileUtils.loadResource(context, "f_res", "", R.drawable.motion_icon),
                "", "f_res", "res image", 5000, R.drawable.motion_icon, 5000);
        mediaList.getItems().add(parent);
        setValueAdjustStart(mediaList.getCount() - 1);
        setValueAdjustEnd(mediaList.getCount() - 1);

        mediaList.notifyDataSetChanged();
        updateControlsVisibility();
    }

    private void updatePlayMotionIcon() {
        if (playMotionButton != null) {
            playMotionButton.setImageResource(playing ? R.drawable.media_stop_icon : R.drawable.media_play_icon);
        }
    }

    private void updateRepeatMotionIcon() {
        if (repeatMotionButton != null) {
            repeatMotionButton.setImageResource(loop ? R.drawable.media_repeat_icon_on
                    : R.drawable.media_repeat_icon);
        }
    }

    /**
     * Has no null check on playPauseMotionButton, so it is only called after bindMotionControls
     * binds that button.
     */
    private void updatePlayPauseMotionIcon() {
        if (cancelled) {
            playPauseMotionButton.setImageResource(R.drawable.media_play_pause_icon_on);
            // Entering the paused state also rewinds motion playback to its start.
            resetToStart();
        } else {
            playPauseMotionButton.setImageResource(R.drawable.media_play_pause_icon);
        }
    }
    /**
     * Used for gallery taps; position comes straight from the gallery, which is backed by the same
     * adapter list.
     */
    private void playFileAt(int position) {
        if (fileAdapter != null && !fileAdapter.getFiles().isEmpty()) {
            currentFileIndex = position;
            currentPath = ((FileHolder) fileAdapter.getFiles().get(currentFileIndex)).path;
            releasePlayer();
            startCurrentFile();
        }
    }
    /**
     * Returns the current position in milliseconds so the progress loop can align its next tick,
     * or 0 when there is no player or the user is dragging.
     */
    private int updateProgress() {
        if (mediaPlayer == null || seeking) {
            return 0;
        }

        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();

        if (seekBar != null) {
            // A zero or unknown duration leaves the bar where it is instead of dividing by zero.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }

            // Secondary progress is always reset to 0 here.
            int percent = 0;
            seekBar.setSecondaryProgress(percent);
        }

        if (durationText != null) {
            durationText.setText(FileUtils.formatDuration(duration));
        }
        if (playedText != null) {
            playedText.setText(FileUtils.formatDuration(position));
        }

        return position;
    }

    /**
     * Called from onCreateControls; each findViewById result except the seek bar is used without a
     * null check, so the layout must contain every one of these ids.
     */
    private void bindPlayerControls(View view) {
        menuButton = (ImageButton) view.findViewById(R.id.menu_btn);
        menuButton.setOnClickListener(menuClickListener);

        playButton = (ImageButton) view.findViewById(R.id.play_btn);
        playButton.setOnClickListener(playClickListener);

        shuffleButton = (ImageButton) view.findViewById(R.id.shuffle_btn);
        shuffleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        shuffleButton.setOnClickListener(shuffleClickListener);
        // Icons are set from the current flags so a rebuilt layout shows the existing shuffle and
        // repeat state.
        shuffleButton.setImageResource(shuffleEnabled ? R.drawable.media_shuffle_icon_on
                : R.drawable.media_shuffle_icon);
        repeatButton = (ImageButton) view.findViewById(R.id.repeat_btn);
        repeatButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        repeatButton.setOnClickListener(repeatClickListener);
        repeatButton.setImageResource(repeatEnabled ? R.drawable.media_repeat_icon_on
                : R.drawable.media_repeat_icon);
        previousButton = (ImageButton) view.findViewById(R.id.previous_btn);
        previousButton.setOnClickListener(previousClickListener);
        nextButton = (ImageButton) view.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(nextClickListener);

        seekBar = (ProgressBar) view.findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The field is typed as ProgressBar, so only a real SeekBar in the layout gets the
            // drag listener.
            if (seekBar instanceof SeekBar) {
                SeekBar sb = (SeekBar) seekBar;
                sb.setOnSeekBarChangeListener(seekChangeListener);
            }
            // 1000 steps match the per-mille math in updateProgress and onProgressChanged.
            seekBar.setMax(1000);
        }

        durationText = (TextView) view.findViewById(R.id.duration);
        playedText = (TextView) view.findViewById(R.id.has_played);
        videoFileGallery = (Gallery) view.findViewById(R.id.video_file_view);
        videoFileGallery.setSpacing(-5);
        videoFileGallery.setOnItemSelectedListener(itemSelectedListener);
        videoFileGallery.setOnItemClickListener(videoItemClickListener);
        videoFileGallery.setAdapter(fileAdapter);

        // resetProgress dereferences playedText, durationText and seekBar without null checks, so
        // it must run after all three are bound.
        resetProgress();
    }
    /**
     * Runs after bindPlayerControls; the icon updates are called only after their button is bound,
     * because updatePlayPauseMotionIcon has no null check.
     */
    private void bindMotionControls(View view) {
        controlsView = (LinearLayout) view.findViewById(R.id.group_list_image);
        updateControlsVisibility();

        playMotionButton = (ImageButton) view.findViewById(R.id.play_btn_motion);
        playMotionButton.setOnClickListener(playMotionClickListener);
        updatePlayMotionIcon();

        playPauseMotionButton = (ImageButton) view.findViewById(R.id.play_pause_motion);
        playPauseMotionButton.setOnClickListener(playPauseMotionClickListener);
        updatePlayPauseMotionIcon();

        repeatMotionButton = (ImageButton) view.findViewById(R.id.repeat_btn_motion);
        repeatMotionButton.setOnClickListener(repeatMotionClickListener);
        updateRepeatMotionIcon();

        motionListGallery = (Gallery) view.findViewById(R.id.list_image_view);
        motionListGallery.setSpacing(-5);
        motionListGallery.setOnItemClickListener(motionItemClickListener);
        motionListGallery.setAdapter(mediaList);

        controlsContainer = (RelativeLayout) view.findViewById(R.id.group_duration);

        // Registers the listener that keeps the motion icons and gallery selection current during
        // playback.
        setEventMotionListioner(motionEventListener);
    }


    /**
     * Releases the previous player, visualizer and renderer before building new ones. Returns
     * false if any of the caught exceptions is thrown. In that case the new, unprepared instance
     * is released and mediaPlayer is null.
     */
    private boolean prepareMediaPlayer() {
        // reset before release returns the old player to its idle state before freeing it.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }

        if (videoRenderer != null) {
            videoRenderer.release();
            videoRenderer = null;
        }

        // The volume is applied before the data source so a muted state holds from the first
        // sample.
        try {
            mediaPlayer = new MediaPlayer();
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);

            // matches() has to fit the whole path, so only the ending decides between the video
            // renderer and the visualizer; other endings get neither.
            if (currentPath.matches("(.*).mp4") || currentPath.matches("(.*).MP4")) {
                videoRenderer = new VideoRenderer(context, getWidth(), getHeight());
                videoRenderer.setRenderCallback(renderCallback);
            } else if (currentPath.matches("(.*).mp3") || currentPath.matches("(.*).MP3")
                    || currentPath.matches("(.*).wav") || currentPath.matches("(.*).WAV")) {
                // The visualizer attaches to the new player's audio session, so it has to be built
                // after the player and before playback.
                setupVisualizer();
                if (visualizer != null) {
                    visualizer.setEnabled(true);
                }
            }

            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);

            // prepare() is synchronous, so on success the player can be started as soon as this
            // method returns.
            mediaPlayer.setDataSource(currentPath);
            mediaPlayer.prepare();

            return true;
        } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException ex) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        return false;
    }

    /**
     * Prepares the current file without starting it; prepared records the result for
     * resumePlayback. With an empty list nothing is released or changed.
     */
    private void loadCurrentFile() {
        boolean restart = false;

        if (fileAdapter != null && !fileAdapter.getFiles().isEmpty()) {
            restart = true;
            releasePlayer();
        }

        if (!restart) {
            return;
        }

        // With an empty path prepared becomes false and no player is built, even though the old
        // one was already released.
        boolean hasNewFile = !currentPath.isEmpty();
        prepared = hasNewFile ? prepareMediaPlayer() : false;
    }

    /**
     * Starts a player left prepared by loadCurrentFile and, when motion playback is in the paused
     * state, toggles it and clears that state.
     */
    private void resumePlayback() {
        if (prepared) {
            mediaPlayer.start();
            updatePlayButtonIcon();
            progressHandler.sendEmptyMessage(0);
        }

        if (cancelled) {
            togglePlay();
            cancelled = false;
            updatePlayPauseMotionIcon();
        }
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Order of cases: shuffle picks any index, repeat alone leaves the index unchanged, otherwise
     * it advances and wraps from the last file to the first.
     */
    private void playNextFile() {
        if (fileAdapter == null || fileAdapter.getFiles().isEmpty()) {
            return;
        }

        int min = 0;
        int max = fileAdapter.getFiles().size() - 1;
        // A cleared or shortened list can leave the index past its end.
        currentFileIndex = Math.min(currentFileIndex, max);

        int index = currentFileIndex + 1;
        // Shuffle wins when both flags are set.
        if (repeatEnabled || shuffleEnabled) {
            // repeat alone keeps the current file
            if (shuffleEnabled) {
                Random ran = new Random();
                // nextInt(max - min + 1) + min yields 0 to max inclusive: with four files,
                // nextInt(4) gives 0 to 3, and the same file can be picked again.
                currentFileIndex = ran.nextInt((max - min) + 1) + min;
            }
        } else if (index > max) {
            // With three files and index 2, the next index 3 exceeds max 2 and wraps to 0.
            currentFileIndex = min;
        } else {
            currentFileIndex = index;
        }

        if (videoFileGallery != null) {
            videoFileGallery.setSelection(currentFileIndex);
        }

        currentPath = ((FileHolder) fileAdapter.getFiles().get(currentFileIndex)).path;
        releasePlayer();
        startCurrentFile();
    }

    /**
     * Ignores shuffle and repeat and steps backward, wrapping from the first file to the last:
     * with three files, index 0 goes to 2.
     */
    private void playPreviousFile() {
        if (fileAdapter == null || fileAdapter.getFiles().isEmpty()) {
            return;
        }

        int min = 0;
        int max = fileAdapter.getFiles().size() - 1;
        // A cleared or shortened list can leave the index past its end.
        currentFileIndex = Math.min(currentFileIndex, max);

        int index = currentFileIndex - 1;
        if (index < min) {
            currentFileIndex = max;
        } else {
            currentFileIndex = index;
        }

        if (videoFileGallery != null) {
            videoFileGallery.setSelection(currentFileIndex);
        }

        currentPath = ((FileHolder) fileAdapter.getFiles().get(currentFileIndex)).path;
        releasePlayer();
        startCurrentFile();
    }

    /**
     * Draws in green with a 1-pixel antialiased stroke, and clears waveData so no capture from an
     * earlier file is drawn.
     */
    private void setupVisualizer() {
        waveData = null;

        int metrics = 1;
        wavePaint.setStrokeWidth(metrics);
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(Color.rgb(0, 255, 0));

        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        // Index 1 of getCaptureSizeRange is the largest supported capture size.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Captures at half the maximum rate, waveform only, no FFT; each capture turns into a new
        // preview bitmap.
        visualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        waveData = bytes;
                        setSourceBitmap(createWaveBitmap());
                    }

                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);
    }

    /**
     * Builds a bitmap the size of the view with one line segment between each pair of neighbouring
     * samples.
     */
    private Bitmap createWaveBitmap() {
        if (waveData == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(bitmap);

        // Each segment needs four floats (x0, y0, x1, y1), so a capture of n samples needs up to
        // 4n entries.
        if (linePoints == null || linePoints.length < waveData.length * 4) {
            linePoints = new float[waveData.length * 4];
        }

        waveRect.set(0, 0, getWidth(), getHeight());

        // Stops one short of the end because each segment also reads sample i + 1.
        for (int i = 0; i < waveData.length - 1; i++) {
            linePoints[i * 4] = waveRect.width() * i / (waveData.length - 1);
            // Adding 128 in a byte maps the unsigned capture value to a signed offset from the
            // midline: with height 400, a value of 0x80 gives 0 and y = 200, and 0x00 gives -128
            // and y = 200 - 200 = 0.
            linePoints[i * 4 + 1] = (waveRect.height() / 2)
                    + (((byte) (waveData[i] + 128)) * (waveRect.height() / 2) / 128);
            linePoints[i * 4 + 2] = waveRect.width() * (i + 1) / (waveData.length - 1);
            linePoints[i * 4 + 3] = (waveRect.height() / 2)
                    + (((byte) (waveData[i + 1] + 128)) * (waveRect.height() / 2) / 128);
        }

        // The bitmap starts transparent, so only the wave lines show over the preview.
        canvas.drawLines(linePoints, wavePaint);

        return bitmap;
    }

    /**
     * Shows the stop icon only while the player is playing; a missing or paused player shows play.
     */
    private void updatePlayButtonIcon() {
        if (playButton != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playButton.setImageResource(R.drawable.media_stop_icon);
            } else {
                playButton.setImageResource(R.drawable.media_play_icon);
            }
        }
    }

    /**
     * Pauses the renderer and flips the player between playing and paused.
     */
    @Override
    public void onSurfaceReady() {
        if (videoRenderer != null) {
            videoRenderer.pause();
        }

        if (mediaPlayer != null) {
            // togglePlayer flips playback rather than forcing it on or off.
            togglePlayer();
        }
    }

    /**
     * Inflates the shared controls layout into parent; both binders depend on ids in that layout.
     */
    @Override
    public void onCreateControls(ViewGroup parent) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.mediatranfer_controler_view, parent);

        bindPlayerControls(layout);
        bindMotionControls(layout);
    }

    /**
     * Every surface size change resets the base scale and scale preset.
     */
    @Override
    public void onSurfaceSizeChanged(boolean changed, int left, int top) {
        applyBaseScale();
    }

    /**
     * Resumes the renderer and flips the player between playing and paused.
     */
    @Override
    public void onSurfaceStopped() {
        if (videoRenderer != null) {
            videoRenderer.resume();
        }

        if (mediaPlayer != null) {
            togglePlayer();
        }
    }

    /**
     * Frees the player and visualizer first, then the renderer, so nothing renders into a released
     * surface.
     */
    @Override
    public void onSurfaceRelease() {
        releaseMedia();

        if (videoRenderer != null) {
            videoRenderer.release();
            videoRenderer = null;
        }
    }

    /**
     * Resets both base scales to 1 before setting the scale preset.
     */
    public void applyBaseScale() {
        baseScaleX = 1.0F;
        baseScaleY = 1.0F;

        setScalePreset(2);
    }

    /**
     * Prepares without starting; onStop calls resumePlayback, which starts what was prepared.
     */
    @Override
    public void onStart() {
        loadCurrentFile();
    }

    @Override
    public void onStop() {
        resumePlayback();
    }

    /**
     * Releases the player through releasePlayer, then releases the visualizer.
     */
    public void releaseMedia() {
        if (mediaPlayer != null) {
            releasePlayer();
        }

        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    /**
     * Can point past the end of the list after it is cleared until the next file change clamps it.
     */
    public int getCurrentFilePlayId() {
        return currentFileIndex;
    }

    public String getCurrentPathVideo() {
        return currentPath;
    }

    /**
     * Returns 0 when no player exists; otherwise MediaPlayer's duration in milliseconds.
     */
    public int getDurationCurrentVideo() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }

        return 0;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Only the player is freed; the visualizer and renderer stay until prepareMediaPlayer,
     * releaseMedia or onSurfaceRelease.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Refreshes the file gallery first, then builds and starts a player; if preparing fails,
     * nothing plays and the progress loop is not started.
     */
    public void startCurrentFile() {
        fileAdapter.notifyDataSetChanged();
        if (!currentPath.isEmpty() && prepareMediaPlayer()) {
            mediaPlayer.start();
            updatePlayButtonIcon();
            progressHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Returns true when this call started playback and false when it paused or there was no
     * player; starting also restarts the progress loop.
     */
    public boolean togglePlayer() {
        if (mediaPlayer == null) {
            return false;
        }

        boolean pause = mediaPlayer.isPlaying();
        if (pause) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
            progressHandler.sendEmptyMessage(0);
        }

        return !pause;
    }

    /**
     * Dereferences the labels and seek bar directly and is called at the end of
     * bindPlayerControls.
     */
    public void resetProgress() {
        playedText.setText("00:00");
        durationText.setText("00:00");
        seekBar.setProgress(0);
        updatePlayButtonIcon();
    }

}
