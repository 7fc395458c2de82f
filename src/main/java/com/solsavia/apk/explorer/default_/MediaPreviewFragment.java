/*
 * Shows a preview of one FileHolder inside a 16:9 player container, choosing by its format and
 * path extension between a MediaPlayer drawing to a surface or a waveform, a still image, escaped
 * text in a WebView, a package-install intent, or a YouTube player. Callers hand over the file
 * with setFile (and optionally a listener), then call playCurrent, which tears down the previous
 * playback before dispatching; showControls inflates a transport bar whose buttons and seek bar
 * act on whichever player getMediaType reports. A Handler carries two messages: 0 refreshes time
 * and progress roughly once a second while playing, and 1 hides the bar ten seconds after the last
 * interaction. A phone-state broadcast receiver registers a call-state listener that pauses local
 * playback when a call rings, and release, run from onDestroy, frees the players, visualizer and
 * receiver.
 */
package com.solsavia.apk.explorer.default_;

import android.Manifest;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.photo.slide.show.mask.R;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.Size;
import com.galmenix.files.common.Utils;
import com.galmenix.files.event.EventVideoState;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.common.html.HtmlEscapers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MediaPreviewFragment extends Fragment {
    /**
     * Copied from the FileHolder by setFile; its extension drives both playCurrent's dispatch and
     * getMediaType, and for "f_youtobe" entries it holds the id handed to showYouTube.
     */
    private String currentPath = "";
    private YouTubePlayerView youTubePlayerView;
    private RelativeLayout viewContainer;
    private RelativeLayout playerContainer;

    private SurfaceView surfaceView = null;
    private ImageView imageView = null;
    private HtmlViewer htmlView = null;
    /**
     * Built once by the two-argument constructor and reused for every file through stop and reset;
     * releasePlayer is the only place that sets it to null.
     */
    private MediaPlayer mediaPlayer = null;
    private Visualizer visualizer = null;
    private WaveformView waveformView;
    private boolean muted = false;
    private boolean previewVisible = false;

    /**
     * Returning false leaves the touch unconsumed, so later handlers still see the gesture after
     * the toggle runs.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                togglePlayPause(); 
            return false;
        }
    };
    
    /**
     * The display can only be attached once the surface exists, so surfaceCreated hands the holder
     * to the player even when playMedia has already started playback before the SurfaceView was
     * laid out.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }
    };

    /**
     * Reports a stop with true, as the video path does, then refreshes the button, which also
     * restarts the time ticker through updatePlayButton.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if(videoStateListener != null)
                videoStateListener.onMediaStopPlaying(mediaId, true);
            updatePlayButton();
        }
    };
    /**
     * Only waveform data is requested in setupVisualizer (FFT flag false), so the FFT callback has
     * nothing to do; the null check drops captures that arrive before the waveform view exists.
     */
    private final Visualizer.OnDataCaptureListener visualizerListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                          int samplingRate) {
            if(waveformView != null)
                waveformView.setWaveform(bytes);
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        }
    };

    /**
     * Fallback id for loadVideo: an empty id keeps whatever this holds, and any non-empty id
     * replaces it.
     */
    private String videoId = "J5aSaDZdWAc";
    private int seekOffset = 0;

    private String fileName = "";

    private FileHolder currentFile;
    private TextView playedText;
    private TextView durationText;
    private ProgressBar progressBar;
    private ImageButton playButton;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private RelativeLayout controlContainer;
    /**
     * Null for the framework's no-argument constructor, so every path that builds views, shows
     * toasts or registers receivers needs the two-argument constructor.
     */
    private final Context context;
    private YouTubePlayer youTubePlayer;
    private EventVideoState videoStateListener;
    private int mediaId;

    /**
     * A recoverable failure shows the library's error dialog with request code 1; any other
     * failure only shows a toast. On success only a fresh, not restored, player is configured:
     * minimal style, both listeners attached, then the current videoId is cued and played.
     */
    private final YouTubePlayer.OnInitializedListener youTubeInitListener = new YouTubePlayer.OnInitializedListener() {

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
            if (errorReason.isUserRecoverableError()) {
                // The recovery dialog needs an Activity, so the context here must be a
                // YouTubeBaseActivity.
                YouTubeBaseActivity hostActivity = (YouTubeBaseActivity) context;
                errorReason.getErrorDialog(hostActivity, 1).show();
            } else {
                Utils.ShowToast(context,"There was an error initializing the YouTubePlayer");
            }
        }

        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                            YouTubePlayer player, boolean wasRestored) {
            if (!wasRestored) {
                youTubePlayer = player;
                youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                youTubePlayer.setPlayerStateChangeListener(youTubePlayerListener);
                youTubePlayer.setPlaybackEventListener(playbackListener);
                youTubePlayer.cueVideo(videoId);
                youTubePlayer.play();
            }
        }
    };

    /**
     * Only the end of a video is acted on, mirroring the local completion listener so the host
     * sees the same stop event for both player kinds.
     */
    private final YouTubePlayer.PlayerStateChangeListener youTubePlayerListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded(String videoId) {

        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onVideoEnded() {
            if(videoStateListener != null)
                videoStateListener.onMediaStopPlaying(mediaId, true);
            updatePlayButton();
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {

        }
    };

    /**
     * Start and pause both refresh the button, which re-posts the ticker; only start notifies the
     * listener, passing the current file.
     */
    private final YouTubePlayer.PlaybackEventListener playbackListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {
            updatePlayButton();
            if(videoStateListener != null)
                videoStateListener.onMediaStartPlaying(mediaId, currentFile);
        }

        @Override
        public void onPaused() {
            updatePlayButton();
        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onBuffering(boolean isBuffering) {

        }

        @Override
        public void onSeekTo(int newPositionMillis) {

        }
    };
    /**
     * True between showControls and hideControls; the time ticker keeps rescheduling itself only
     * while this holds.
     */
    private  boolean controlsAttached = false;

    public static MediaPreviewFragment create(int mediaId, Context context) {
        return new MediaPreviewFragment(mediaId, context);
    }

    /**
     * Registers the phone-state receiver on the given context; release unregisters it, and
     * onDestroy calls release, so instances built here are expected to reach onDestroy or call
     * release themselves.
     */
    public MediaPreviewFragment(int mediaId, Context context) {
        this.mediaId = mediaId;
        this.context = context;

        //create media player
        mediaPlayer = new MediaPlayer();

        phoneStateReceiver = new PhoneStateReceiver();
        context.registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    /**
     * The framework's, on restore: the explore dialog holding this fragment then closes, and it
     * goes with it before it has a view.
     */
    public MediaPreviewFragment() {
        this.context = null;
    }

    /**
     * Takes a resource id, here looked up by name through getIdentifier, and replaces whatever the
     * container holds with a fitted image.
     */
    private void showImage(int drawable) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(drawable);
        playerContainer.removeAllViews();
        playerContainer.addView(imageView);
        previewVisible = false;
    }

    /**
     * Icons are set from the shuffle and repeat flags so a freshly inflated bar shows the current
     * toggle state. The seek listener is attached only when the widget really is a SeekBar, and
     * max 1000 makes progress thousandths of the duration. resetProgress at the end also starts
     * the ticker through updatePlayButton.
     */
    private void bindControls(View view) {
        playButton = (ImageButton) view.findViewById(R.id.play_btn);
        playButton.setOnClickListener(playClickListener);
        shuffleButton = (ImageButton) view.findViewById(R.id.shuffle_btn);
        shuffleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        shuffleButton.setOnClickListener(shuffleClickListener);
        shuffleButton.setImageResource(shuffleEnabled?R.drawable.media_shuffle_icon_on:R.drawable.media_shuffle_icon);
        repeatButton = (ImageButton) view.findViewById(R.id.repeat_btn);
        repeatButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        repeatButton.setOnClickListener(repeatClickListener);
        repeatButton.setImageResource(repeatEnabled?R.drawable.media_repeat_icon_on:R.drawable.media_repeat_icon);
        previousButton = (ImageButton) view.findViewById(R.id.previous_btn);
        previousButton.setOnClickListener(previousClickListener);
        nextButton = (ImageButton) view.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(nextClickListener);
        progressBar = (ProgressBar) view.findViewById(R.id.seekbar);

        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekBarListener);
            }
            progressBar.setMax(1000);
        }

        durationText = (TextView) view.findViewById(R.id.duration);
        playedText = (TextView) view.findViewById(R.id.has_played);

        resetProgress();
    }

    /**
     * value is the mute flag and volume is applied to both channels. mp4 gets a SurfaceView;
     * mp3/wav get a waveform view when RECORD_AUDIO is granted, which the Visualizer requires, or
     * a music-disc image otherwise; for other extensions the container is left as it was.
     */
    private void playMedia(String path, int seek, boolean value, float volume) {
        muted =  value;

        // create surface to display video
        if(Utils.checkExtendsFile(path).equalsIgnoreCase("mp4")) {
            surfaceView = new SurfaceView(context);
            surfaceView.getHolder().addCallback(surfaceCallback);
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            playerContainer.removeAllViews();
            playerContainer.addView(surfaceView);
            previewVisible = false;
        }else if (Utils.checkExtendsFile(path).equalsIgnoreCase("mp3") || Utils.checkExtendsFile(currentPath).equalsIgnoreCase("wav")) {
            // setupVisualizer runs before the waveform view is created; captures arriving in
            // between are dropped by the listener's null check, and capture is switched on only
            // after the view is in the container.
            if(Utils.checkPermission(context, Manifest.permission.RECORD_AUDIO, 2)) {
                // Visualizer Display
                setupVisualizer();
                waveformView = new WaveformView(context);
                playerContainer.removeAllViews();
                playerContainer.addView(waveformView);
                if(visualizer != null)
                    visualizer.setEnabled(true);
            }else {
                showImage(context.getResources().getIdentifier("drawable/icon_music_disk", null,
                        context.getPackageName()));
            }
        }

        // playback
        try {
            // The view for the file is already in place above; start comes before setVolume and
            // seekTo, so playback begins at the new volume and then jumps to the requested offset.
            // Any failure resets the player, refreshes the button and says so; no start event is
            // sent.
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (muted) {
                mediaPlayer.setVolume(0f, 0f);
            }else{
                mediaPlayer.setVolume(volume, volume);
            }
            mediaPlayer.seekTo(seek);
            updatePlayButton();
            // The start event needs a non-empty path, so an empty path plays nothing yet sends no
            // notification.
            if(videoStateListener != null && !path.isEmpty())
                videoStateListener.onMediaStartPlaying(mediaId, currentFile);
        } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException e) {
            mediaPlayer.reset();
            updatePlayButton();
            Utils.ShowToast(context, "Cannot play this file");
        }
    }

    /**
     * The provider view is built before loadVideo, because initYouTube gets its provider from
     * youTubePlayerView and would have nothing to initialize otherwise.
     */
    private void showYouTube(String videoId) {
        youTubePlayerView = createYouTubePlayerView();
        playerContainer.removeAllViews();
        playerContainer.addView(youTubePlayerView);
        loadVideo(videoId);
        previewVisible = false;
    }

    private void showHtml(String path) {
        htmlView = new HtmlViewer(context);
        htmlView.loadHtml(path);
        playerContainer.removeAllViews();
        playerContainer.addView(htmlView);
        previewVisible = false;
    }

    /**
     * Hands the file to the system package installer in a new task; nothing is added to the player
     * container, so it keeps its previous child.
     */
    private void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW); 
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive"); 
        context.startActivity(intent);
        previewVisible = false;
    }

    private void showImageUri(String path) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageURI(Uri.parse(path));
        playerContainer.removeAllViews();
        playerContainer.addView(imageView);
        previewVisible = false;
    }

    /**
     * Nulling the field after release makes the null checks in the toggle, progress and seek code
     * skip the released player.
     */
    private void releasePlayer(){
        if (mediaPlayer != null) { 
            mediaPlayer.release(); 
            mediaPlayer = null; 
        }
    }
    
    private void togglePlayPause() {
        // Acts only when a surface, waveform or image view is shown for the current file;
        // otherwise it just refreshes the button.
        if ((waveformView != null || surfaceView != null || imageView != null)
             && mediaPlayer != null)
        {
            // The toast reports the new state; updatePlayButton afterwards syncs the icon and
            // restarts the ticker whether or not anything changed.
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
                Utils.ShowToast(context, "pause");
            }
            else
            {
                mediaPlayer.start();
                Utils.ShowToast(context, "play");
            }
        }
        updatePlayButton();
    }
    
    /**
     * A Visualizer binds to one audio session, so the previous one is released before a new one is
     * attached to the player's session. Capture size is the upper bound of getCaptureSizeRange
     * (index 1) and the rate is half the maximum, in milliHertz; the flags ask for waveform data
     * only.
     */
    private void setupVisualizer() {
        if (mediaPlayer == null) return;
        releaseVisualizer();
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(
                visualizerListener, Visualizer.getMaxCaptureRate() / 2, true, false);
    }

    /**
     * The field is left set after release; setupVisualizer assigns a new instance immediately
     * after calling this.
     */
    private void releaseVisualizer() {
        if(visualizer != null)
            visualizer.release();
    }

    private YouTubePlayerView createYouTubePlayerView() {
        youTubePlayerView = new YouTubePlayerView(context);
        return youTubePlayerView;
    }

    /**
     * Draws the latest captured buffer as a green line on black, one segment from each sample to
     * the next, redrawn whenever setWaveform invalidates it.
     */
    private class WaveformView extends View {
        private final Rect bounds = new Rect();
        private final Paint paint = new Paint();
        private float[] points;
        private byte[] waveform;

        public WaveformView(Context context) {
            super(context);
            initPaint();
        }

        private void initPaint() {
            waveform = null;
            paint.setStrokeWidth(1f);
            paint.setAntiAlias(true);
            paint.setColor(Color.rgb(0, 255, 0));
        }
        public void setWaveform(byte[] bytes) {
            waveform = bytes;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (waveform == null) {
                return;
            }
            // The point buffer is kept across frames and only grown when a longer capture arrives,
            // four floats (x0, y0, x1, y1) per sample.
            if (points == null || points.length < waveform.length * 4) {
                points = new float[waveform.length * 4];
            }
            bounds.set(0, 0, getWidth(), getHeight());
            for (int i = 0; i < waveform.length - 1; i++) {
                // Integer division spreads the samples across the width: with width 1000 and 1024
                // samples, sample 512 lands at 1000 * 512 / 1023 = 500.
                points[i * 4] =
                        bounds.width() * i / (waveform.length - 1);
                // Captured samples are unsigned 8-bit with 128 as silence; adding 128 and casting
                // back to byte yields a signed value, scaled to half the height around the middle.
                // Height 200, byte 0xC0 (-64 in Java): -64 + 128 = 64, 64 * 100 / 128 = 50, so y =
                // 150.
                points[i * 4 + 1] = bounds.height() / 2
                        + (((byte)(waveform[i] + 128)) * (bounds.height() / 2))
                        / 128;
                points[i * 4 + 2] =
                        bounds.width() * (i + 1) / (waveform.length - 1);
                points[i * 4 + 3] = bounds.height() / 2
                        + (((byte)(waveform[i + 1] + 128)) * (bounds.height() / 2))
                        / 128;
            }
            canvas.drawColor(Color.BLACK);
            canvas.drawLines(points, paint);
        }
    }
    
    /**
     * Shows a text file's contents as escaped text inside a pre block, so any markup in the file
     * is displayed literally instead of being rendered.
     */
    private final class HtmlViewer extends WebView{

        public HtmlViewer(Context context) {
            this(context, null);
        }

        public HtmlViewer(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public HtmlViewer(Context context, AttributeSet attrs, int defstyle) {
            super(context, attrs, defstyle);
        }
        
        public void loadHtml(String fileName) { 
            final StringBuilder buff = new StringBuilder(); 
            String data = ""; 
            try (InputStreamReader fis = new InputStreamReader(new FileInputStream(new File(fileName)), "UTF-8")) {
                int c; 
                // The file is decoded as UTF-8, the page's charset. If reading fails, data stays
                // empty and an empty block is shown.
                while ((c = fis.read()) != -1) { 
                    buff.append((char) c); 
                } 
                data = buff.toString(); 
            } catch (IOException e) { 
            }

            // Escaping runs on whatever data holds, so a failed read still produces a valid page
            // with an empty block.
            String escapedData = HtmlEscapers.htmlEscaper().escape(data);
            String html = "" +
                    "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
                    "<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                    "<head>" +
                    "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
                    "</head>" +
                    "<body>" +
                    "<pre class=\"prettyprint linenums\">" +
                        escapedData +
                    "</pre>" +
                    "</body>" +
                    "</html>";
            // JavaScript stays off and the base URL points at the asset html folder, so relative
            // references in the page template resolve there; the file's own content is only
            // escaped text.
            getSettings().setJavaScriptEnabled(false);
            getSettings().setDefaultTextEncodingName("utf-8");
            setWebViewClient(new WebViewClient());
            this.loadDataWithBaseURL("file:///android_asset/html/",  html, "text/html", "UTF-8",  null);
        }
    }

    /**
     * Mirror of the active player's state, written by updatePlayButton; the ticker stops
     * re-posting once it reads false.
     */
    private boolean playing = false;
    private boolean repeatEnabled = false;
    private boolean shuffleEnabled = false;
    public String title = "";
    public String summary = "";
    /**
     * Position in fileList of the item last chosen by playNext or playPrevious; public, so callers
     * can set the starting point.
     */
    public int currentIndex = 0;

    private FileHolder currentItem = null;
    private List<FileHolder> fileList = new ArrayList<>();

    /**
     * Message 0 refreshes the display and re-posts itself aligned to the next whole second of
     * playback: at 3400 ms it waits 1000 - 400 = 600 ms. It stops while seeking, with the bar
     * detached or when not playing, and updatePlayButton starts it again. Message 1 hides the bar.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: { // DISPLAY_TIME
                    int pos = updateProgress();
                    if (!seeking && controlsAttached && playing)
                        sendMessageDelayed(obtainMessage(0), 1000 - (pos % 1000));
                    break;
                }
                case 1: { // HIDE_CONTROLLER
                    hideControls();
                    break;
                }
            }
        }
    };

    /**
     * Shuffle and repeat are read only by playNext and playPrevious; each toggle re-arms the hide
     * timer so the bar stays up while the user interacts.
     */
    private final View.OnClickListener shuffleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            shuffleEnabled = !shuffleEnabled;
            if (shuffleButton != null) {
                shuffleButton.setImageResource(shuffleEnabled?R.drawable.media_shuffle_icon_on:R.drawable.media_shuffle_icon);
            }
            scheduleHide();
        }
    };

    /**
     * Dispatches by media type to the matching player; for any other type only the hide timer is
     * re-armed.
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (getMediaType().equalsIgnoreCase("youtobe_show") && (youTubePlayer != null)){
                toggleYouTube();
            }else if (getMediaType().equalsIgnoreCase("media_show") && (mediaPlayer != null)){
                togglePlayPause();
            }
            scheduleHide();
        }
    };

    private final View.OnClickListener repeatClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            repeatEnabled = !repeatEnabled;
            if (repeatButton != null) {
                repeatButton.setImageResource(repeatEnabled?R.drawable.media_repeat_icon_on:R.drawable.media_repeat_icon);
            }
            scheduleHide();
        }
    };

    private final View.OnClickListener previousClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            playPrevious();
            scheduleHide();
        }
    };

    private final View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            playNext();
            scheduleHide();
        }
    };

    /**
     * Drag handling is split so only one seek happens per gesture: start suspends the ticker and
     * hide timer, each user move computes a target from thousandths of the duration, and stop
     * performs the seek.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        int seekTarget = 0;
        boolean seekChanged = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }

            int duration;
            if (getMediaType().equalsIgnoreCase("youtobe_show") && (youTubePlayer != null)){
               duration = youTubePlayer.getDurationMillis();
            }else if (getMediaType().equalsIgnoreCase("media_show") && (mediaPlayer != null)){
                duration = mediaPlayer.getDuration();
            } else {
                return;
            }

            // Multiplying in long avoids int overflow once duration * 1000 exceeds the int range,
            // which happens above about 35 minutes. Example: duration 240000 ms, progress 250
            // gives 240000 * 250 / 1000 = 60000 ms.
            seekTarget = (int)((long)duration * progress / 1000L);
            seekChanged = true;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // With neither player present the drag is not treated as seeking, so the ticker is not
            // suspended.
            if (youTubePlayer == null && mediaPlayer == null)
                return;

            seeking = true;

            handler.removeMessages(0);
            handler.removeMessages(1);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (getMediaType().equalsIgnoreCase("youtobe_show") && (youTubePlayer != null)){
                if(seekChanged){
                    youTubePlayer.seekToMillis(seekTarget);
                    if (playedText != null) {
                        playedText.setText(FileUtils.formatTime(seekTarget));
                    }
                }
            }else if (getMediaType().equalsIgnoreCase("media_show") && (mediaPlayer != null)){
                if(seekChanged){
                    mediaPlayer.seekTo(seekTarget);
                    if (playedText != null) {
                        playedText.setText(FileUtils.formatTime(seekTarget));
                    }
                }
            }else{
                return;
            }
            // seeking must be cleared before updateProgress, which returns early while it is set;
            // updatePlayButton then re-posts the ticker and scheduleHide restarts the ten-second
            // countdown.
            seeking = false;

            updateProgress();

            updatePlayButton();
            scheduleHide();
        }
    };

    /**
     * Inflated with the container for its layout params but not attached; the caller adds the
     * returned view, after bindControls has wired it.
     */
    public View inflateControls(ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.control_media_view, viewGroup, false);
        bindControls(view);
        return view;
    }

    /**
     * The bar is added only for "media_show" or "youtobe_show"; for any other type the container
     * is just emptied.
     */
    public void showControls() {
        controlContainer.removeAllViews();
        if (!getMediaType().isEmpty()){
            controlsAttached = true;
            controlContainer.addView(inflateControls(controlContainer));
            scheduleHide();
        }
    }

    /**
     * Teardown order: release the YouTube player, stop and reset the shared MediaPlayer so a new
     * data source can be set, stop capture, detach the display and drop references to old views;
     * each show method clears the container itself. Then "f_file" paths dispatch by extension,
     * case-insensitively, and "f_youtobe" treats currentPath as a video id. A null currentFile
     * stops after teardown. seekOffset is in milliseconds.
     */
    public void playCurrent(int seekOffset, boolean muted, float volume) {
        stopYouTube();

        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        if(visualizer != null)
            visualizer.setEnabled(false);

        if(mediaPlayer != null)
            mediaPlayer.setDisplay(null);

        if(imageView != null) {
            imageView = null;
        }
        if(surfaceView != null) {
            surfaceView = null;
        }
        if(waveformView != null) {
            waveformView = null;
        }

        if(currentFile != null){
            if(currentFile.format.equalsIgnoreCase("f_file")){
                if(Utils.checkExtendsFile(currentPath).equalsIgnoreCase("mp4") ||
                        Utils.checkExtendsFile(currentPath).equalsIgnoreCase("mp3") ||
                        Utils.checkExtendsFile(currentPath).equalsIgnoreCase("wav") ){
                    playMedia(currentPath, seekOffset, muted, volume);
                }else if(Utils.checkExtendsFile(currentPath).equalsIgnoreCase("jpg") ||
                        Utils.checkExtendsFile(currentPath).equalsIgnoreCase("png")){
                    showImageUri(currentPath);
                }else if(Utils.checkExtendsFile(currentPath).equalsIgnoreCase("apk")) {
                    installApk(currentPath);
                }else if(Utils.checkExtendsFile(currentPath).equalsIgnoreCase("java") ||
                        Utils.checkExtendsFile(currentPath).equalsIgnoreCase("xml") ||
                        Utils.checkExtendsFile(currentPath).equalsIgnoreCase("txt")){
                    showHtml(currentPath);
                }else{
                    showImage(context.getResources().getIdentifier("drawable/file_icon", null,
                            context.getPackageName()));
                }
            }else if(currentFile.format.equalsIgnoreCase("f_youtobe")){
                showYouTube(currentPath);
            }
        }
    }

    /**
     * A null file clears currentFile but keeps the old path and name; getMediaType then returns an
     * empty string, so controls and progress treat nothing as playing.
     */
    public void setFile(FileHolder file) {
        currentFile = file;
        if(currentFile != null) {
            currentPath = file.path;
            fileName = file.name;
        }
    }
    public void setListener(EventVideoState videoStateListener) {
        this.videoStateListener = videoStateListener;
    }

    /**
     * An existing player cues and plays directly; otherwise initialization starts and the success
     * callback cues videoId, so the id must be stored before initYouTube runs.
     */
    public void loadVideo(String id) {
       if (!id.isEmpty())
           videoId = id;
        if (youTubePlayer != null) {
            youTubePlayer.cueVideo(videoId);
            youTubePlayer.play();
        } else {
            initYouTube();
        }
    }
    /**
     * Clearing the flag also stops the ticker from re-posting on its next run.
     */
    public void hideControls() {
        controlsAttached = false;
        controlContainer.removeAllViews();
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, as on a second release, and
     * context is null for the no-argument constructor; the catch absorbs both. The call-state
     * listener exists only if a broadcast arrived, since onReceive is what sets telephonyManager.
     */
    public void release() {
        stopYouTube();
        releasePlayer();
        releaseVisualizer();
        try{
            context.unregisterReceiver(phoneStateReceiver);
        }catch (Exception e){
        }
        if (phoneStateReceiver != null && phoneStateReceiver.telephonyManager != null)
            phoneStateReceiver.telephonyManager.listen(phoneStateReceiver.phoneListener, PhoneStateListener.LISTEN_NONE);

    }

    /**
     * Returns "media_show" for "f_file" paths ending in mp4, mp3 or wav, "youtobe_show" for
     * "f_youtobe" entries and "" for everything else, including images, text, APKs and a null
     * file. These strings gate the controls, seek bar, button and progress code.
     */
    public String getMediaType(){
        if(currentFile != null){
            if(currentFile.format.equalsIgnoreCase("f_file")){
                if(Utils.checkExtendsFile(currentPath).equalsIgnoreCase("mp4") ||
                    Utils.checkExtendsFile(currentPath).equalsIgnoreCase("mp3") ||
                    Utils.checkExtendsFile(currentPath).equalsIgnoreCase("wav") ){
                    return "media_show";
                }
            }else if(currentFile.format.equalsIgnoreCase("f_youtobe")){
                return "youtobe_show";
            }
        }
        return "";
    }

    /**
     * Pauses only; nothing here resumes playback after the call ends.
     */
    public void pauseMedia() {
        // check surface not null
        if ((waveformView != null || surfaceView != null || imageView != null)
                && mediaPlayer != null) {
            // check mediaPlayer is playing
            if (mediaPlayer.isPlaying()) {
                // pause
                mediaPlayer.pause();
                Utils.ShowToast(context, "pause");
            }
        }
    }
    private PhoneStateReceiver phoneStateReceiver;

    /**
     * Nulling the field makes loadVideo start a new initialization next time instead of cueing on
     * a released player.
     */
    public void stopYouTube() {
        if (youTubePlayer != null) {
            youTubePlayer.release();
            youTubePlayer = null;
        }
    }

    /**
     * The developer key comes from Utils.getDevKey and the result arrives at youTubeInitListener;
     * any earlier player is released first.
     */
    public void initYouTube() {
        stopYouTube();
        getYouTubeProvider().initialize(Utils.getDevKey(), youTubeInitListener);
    }
    /**
     * Null until createYouTubePlayerView has run, so initYouTube must only be called after
     * showYouTube has built the provider view.
     */
    protected YouTubePlayer.Provider getYouTubeProvider() {
        return youTubePlayerView;
    }
    /**
     * Unlike togglePlayPause this does not refresh the button itself; the playback event listener
     * does that when the state changes.
     */
    private void toggleYouTube() {
        if (youTubePlayer != null) {
            if (youTubePlayer.isPlaying()) {
                youTubePlayer.pause();
                Utils.ShowToast(context, "pause");
            } else {
                youTubePlayer.play();
                Utils.ShowToast(context, "play");
            }
        }
    }

    /**
     * Returns the list itself, not a copy, so callers fill the playlist through it and playNext
     * and playPrevious index into it.
     */
    public List<FileHolder> getFileList() {
        return fileList;
    }

    /**
     * Zeros the texts and bar, then updatePlayButton syncs the icon and starts the ticker, which
     * overwrites the zeros if something is already playing.
     */
    public void resetProgress() {
        if (playedText != null) {
            playedText.setText("00:00");
        }
        if (durationText != null) {
            durationText.setText("00:00");
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        updatePlayButton();
    }

    private boolean seeking = false;

    /**
     * Removing the pending message first keeps at most one hide queued, so each interaction
     * restarts the full ten-second countdown.
     */
    private void scheduleHide() {
        handler.removeMessages(1); // HIDE_CONTROLLER
        Message message = handler.obtainMessage(1); // HIDE_CONTROLLER
        handler.sendMessageDelayed(message, 10000);
    }

    /**
     * Does nothing until controls are bound. Otherwise it syncs the playing flag and icon to the
     * active player and posts an immediate tick, so every state change refreshes progress at once
     * and restarts the once-a-second cycle.
     */
    private void updatePlayButton() {
        if(playButton != null) {
        if (getMediaType().equalsIgnoreCase("youtobe_show") && (youTubePlayer != null)){
            playing = youTubePlayer.isPlaying();
            playButton.setImageResource(playing? R.drawable.uvv_stop_btn: R.drawable.uvv_player_player_btn);
        }else if (getMediaType().equalsIgnoreCase("media_show") && (mediaPlayer != null)){
            playing = mediaPlayer.isPlaying();
            playButton.setImageResource(playing? R.drawable.uvv_stop_btn: R.drawable.uvv_player_player_btn);
        }else{
            playing = false;
            playButton.setImageResource(R.drawable.uvv_player_player_btn);
        }
        handler.removeMessages(0); // DISPLAY_TIME
        handler.sendEmptyMessage(0);
        }
    }

    /**
     * Progress is position in thousandths of the duration: 90000 of 360000 ms gives 250. A
     * duration of zero or below leaves the bar unchanged while the texts still update. Returns the
     * position for the ticker's alignment, or 0 while seeking or without an active player.
     */
    private int updateProgress() {
        if (seeking)
            return 0;

        int duration, position;
        if (getMediaType().equalsIgnoreCase("youtobe_show") && (youTubePlayer != null)){
            position = youTubePlayer.getCurrentTimeMillis();
            duration = youTubePlayer.getDurationMillis();
        }else if (getMediaType().equalsIgnoreCase("media_show") && (mediaPlayer != null)){
            position = mediaPlayer.getCurrentPosition();
            duration = mediaPlayer.getDuration();
        }else{
            return 0;
        }
        if (progressBar != null) {
            if (duration > 0) {
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            progressBar.setSecondaryProgress(0);
        }

        if (durationText != null) {
            durationText.setText(FileUtils.formatTime(duration));
        }
        if (playedText != null) {
            playedText.setText(FileUtils.formatTime(position));
        }
        return position;

    }

    /**
     * Shuffle picks a random index in 0..size-1, which can be the current one; repeat alone keeps
     * currentIndex so the same item replays; otherwise the index steps back and wraps, so 0 in a
     * five-item list becomes 4. The choice plays from the start, unmuted, at full volume.
     */
    private void playPrevious() {
        if (fileList == null || fileList.isEmpty()) {
            return;
        }

        int playing = currentIndex;

        int max = fileList.size() - 1;
        int min = 0;

        if (repeatEnabled || shuffleEnabled) {
            if (shuffleEnabled) {
                Random rand = new Random();
                playing = rand.nextInt((max - min) + 1) + min;
            }
        } else {
            playing = playing - 1;
            if(playing < 0) {
                playing = max;
            }
        }

        currentIndex = playing;
        currentItem = fileList.get(currentIndex);

        setFile(currentItem);
        playCurrent(0, false, 1);
    }

    /**
     * Same choice as playPrevious but stepping forward; index 4 in a five-item list wraps to 0.
     */
    public void playNext() {
        if (fileList == null || fileList.isEmpty()) {
            return;
        }

        int playing = currentIndex;

        int max = fileList.size() - 1;
        int min = 0;

        if (repeatEnabled || shuffleEnabled) {
            if (shuffleEnabled) {
                Random rand = new Random();
                playing = rand.nextInt((max - min) + 1) + min;
            }
        } else {
            playing = playing + 1;
            if(playing > max) {
                playing = 0;
            }
        }

        currentIndex = playing;
        currentItem = fileList.get(currentIndex);
        setFile(currentItem);
        playCurrent(0, false, 1);
    }

    /**
     * The broadcast is used only to obtain the TelephonyManager and register the call-state
     * listener; each received broadcast calls listen again with the same listener.
     */
    private class PhoneStateReceiver extends BroadcastReceiver {
        TelephonyManager telephonyManager;
        Context context;
        private final PhoneStateListener phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state,String incomingNumber) {
                // Only the ringing state is handled, and exceptions from pauseMedia are swallowed
                // so the telephony callback never throws.
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        // Waiting Reject OR Receive call
                        try {
                            pauseMedia();
                        }catch (Exception e) {
                        }
                        break;
                }
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            this.context = context;
            telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The player container is built in code, sized by Utils.getAspectRatio(16, 9) and placed
        // into groupViewContainer; groupViewControl is kept empty until showControls fills it.
        View view = inflater.inflate(R.layout.file_seeview_fragment, container, false);

        viewContainer =  (RelativeLayout)view.findViewById(R.id.groupViewContainer);

        playerContainer = new RelativeLayout(context);
        playerContainer.setBackgroundResource(R.drawable.icon_mickey_online);
        Size size = Utils.getAspectRatio(16, 9);
        RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams(size.getWidth(), size.getHeight());
        playerContainer.setLayoutParams(layoutParams);
        viewContainer.addView(playerContainer);

        controlContainer =  (RelativeLayout)view.findViewById(R.id.groupViewControl);
        return view;
    }

    /**
     * Players and the receiver are freed here rather than in onDestroyView, so they are kept while
     * only the view is torn down.
     */
    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
    /**
     * Empties both containers so the player and control views are detached from the old hierarchy;
     * the player objects remain until onDestroy.
     */
    @Override
    public void onDestroyView() {
            playerContainer.removeAllViews();
            controlContainer.removeAllViews();
        super.onDestroyView();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {}
}
