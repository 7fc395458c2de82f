/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView: a View that is a
 * YouTubePlayer.Provider. initialize reports success with a player that cues a video id, asks the
 * video site (Utils.getVideoSite, GET /info/<id>) for its title and length, shows which video is
 * playing, counts its time while playing and reports the end of the video at its real length. It
 * shows no picture.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;

import com.galmenix.files.common.Utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Ignores the developer key and reports success during the call, unlike the real view,
        // which connects to the YouTube service and can report onInitializationFailure.
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private static JSONObject readInfo(String site, String videoId) throws Exception {
        URL url = new URL(site + "/info/" + URLEncoder.encode(videoId, "UTF-8").replace("+", "%20"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /** The player shown in this view; as a Runnable it ends the video when its length has played. */
    private class Player implements YouTubePlayer, Runnable {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId = "";
        private String title = "";
        private int duration = 0;
        // Milliseconds played before startedAt, the uptime at which playing last began.
        private int position = 0;
        private long startedAt = 0;
        private boolean loaded = false;
        private boolean playWhenLoaded = false;
        private boolean playing = false;
        private boolean released = false;
        // Counts cueVideo calls, so the site's answer for an earlier video is dropped.
        private int cueCount = 0;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void cueVideo(final String id) {
            if (released) {
                return;
            }
            handler.removeCallbacks(this);
            videoId = id;
            title = id;
            duration = 0;
            position = 0;
            loaded = false;
            playing = false;
            playWhenLoaded = false;
            final int cue = ++cueCount;
            final String site = Utils.getVideoSite(getContext());
            setText("Loading: " + id);
            if (stateListener != null) {
                stateListener.onLoading();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject found = null;
                    try {
                        found = readInfo(site, id);
                    } catch (Exception e) {
                    }
                    final JSONObject info = found;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onInfo(cue, info);
                        }
                    });
                }
            }).start();
        }

        private void onInfo(int cue, JSONObject info) {
            if (released || cue != cueCount) {
                return;
            }
            if (info == null) {
                setText("Cannot play: " + videoId);
                if (stateListener != null) {
                    stateListener.onError(ErrorReason.NETWORK_ERROR);
                }
                return;
            }
            title = info.optString("title", videoId);
            duration = info.optInt("lengthMs", 0);
            loaded = true;
            show();
            if (stateListener != null) {
                stateListener.onLoaded(videoId);
            }
            if (playWhenLoaded) {
                play();
            }
        }

        @Override
        public void play() {
            if (released || playing) {
                return;
            }
            if (!loaded) {
                playWhenLoaded = true;
                return;
            }
            if (position >= duration) {
                position = 0;
            }
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(this, duration - position);
            show();
            if (position == 0 && stateListener != null) {
                stateListener.onVideoStarted();
            }
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        }

        @Override
        public void pause() {
            playWhenLoaded = false;
            if (!playing) {
                return;
            }
            position = getCurrentTimeMillis();
            playing = false;
            handler.removeCallbacks(this);
            show();
            if (playbackListener != null) {
                playbackListener.onPaused();
            }
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public int getCurrentTimeMillis() {
            if (!playing) {
                return position;
            }
            return (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
        }

        @Override
        public int getDurationMillis() {
            return duration;
        }

        @Override
        public void seekToMillis(int millis) {
            position = Math.max(0, Math.min(duration, millis));
            if (playing) {
                startedAt = SystemClock.uptimeMillis();
                handler.removeCallbacks(this);
                handler.postDelayed(this, duration - position);
            }
            if (playbackListener != null) {
                playbackListener.onSeekTo(millis);
            }
        }

        @Override
        public void release() {
            // After release, cueVideo and play return quietly here, where the real player throws
            // IllegalStateException.
            released = true;
            playing = false;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            playing = false;
            position = duration;
            show();
            if (stateListener != null) {
                stateListener.onVideoEnded();
            }
        }

        private void show() {
            setText((playing ? "Playing: " : "Paused: ") + title + "\n" + videoId);
        }
    }
}
