/*
 * Runs one ad playback session on top of AdViewBase and holds the player, the event dispatcher and
 * a listener that receives lifecycle callbacks. Four event subscribers turn impression, ready,
 * error and closed events into listener calls. The ready subscriber also sets the flag that show()
 * checks before it starts the player. trackImpression dispatches the configured event name at most
 * once. reset releases the player and clears all state, both flags included, so the next session
 * starts fresh.
 */
package com.solsavia.apk.explorer.default_;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class AdSession extends AdViewBase {
    protected Context context;

    private AdSessionListener listener;
    protected EventDispatcher eventDispatcher;
    private String placementId;
    protected AdPlayer adView;

    private ProgressTracker progressTracker;
    protected JSONObject payload;

    private String eventName;

    /**
     * Forwards impressions to the listener; an event that arrives with no listener attached, such
     * as after reset, is dropped.
     */
    private final EventSubscriber<ImpressionEvent> impressionListener =
        new EventSubscriber<ImpressionEvent>() {
            @Override
            public Class<ImpressionEvent> getEventClass() {
                return ImpressionEvent.class;
            }

            @Override
            public void onEvent(ImpressionEvent event) {
                if (listener == null) {
                    return;
                }
                listener.onImpression(AdSession.this);
            }
        };

    /**
     * The only place that sets ready to true, which is what lets show() start the player; the flag
     * is set even when no listener is attached.
     */
    private final EventSubscriber<AdReadyEvent> readyListener =
        new EventSubscriber<AdReadyEvent>() {
            @Override
            public Class<AdReadyEvent> getEventClass() {
                return AdReadyEvent.class;
            }

            @Override
            public void onEvent(AdReadyEvent event) {
                ready = true;
                if (listener != null) {
                    listener.onReady(AdSession.this);
                }
            }
        };

    /**
     * Reports any error event to the listener as an internal error with a fixed code and passes on
     * no details from the event.
     */
    private final EventSubscriber<AdErrorEvent> errorListener =
        new EventSubscriber<AdErrorEvent>() {
            @Override
            public Class<AdErrorEvent> getEventClass() {
                return AdErrorEvent.class;
            }

            @Override
            public void onEvent(AdErrorEvent event) {
                if (listener == null) {
                    return;
                }
                listener.onError(AdSession.this, com.facebook.ads.AdError.internalError(2003));
            }
        };

    private final EventSubscriber<AdClosedEvent> closedListener =
        new EventSubscriber<AdClosedEvent>() {
            @Override
            public Class<AdClosedEvent> getEventClass() {
                return AdClosedEvent.class;
            }

            @Override
            public void onEvent(AdClosedEvent event) {
                if (listener != null) {
                    listener.onClosed(AdSession.this);
                }
            }
        };

    /**
     * ready gates show(), and impressionSent limits trackImpression to a single dispatch until
     * reset clears it.
     */
    private boolean ready = false;
    private boolean impressionSent = false;

    /**
     * Stops and releases the player before dropping the reference, then returns every field to its
     * starting value so the object can be reused.
     */
    public void reset() {
        if (this.adView != null) {
            this.adView.stop();
            this.adView.release();
        }
        this.context = null;
        this.payload = null;
        this.listener = null;
        this.eventDispatcher = null;
        this.placementId = null;
        this.adView = null;
        this.progressTracker = null;
        this.ready = false;
        this.impressionSent = false;

        this.eventName = null;
    }

    /**
     * Show the ad
     */
    public boolean show() {
        // Returns false and does nothing until the ready event has arrived and a player is set.
        if (!this.ready || this.adView == null) {
            return false;
        } else {
            // A positive value from the tracker is used as the seek position, so playback begins
            // there instead of at zero.
            if (this.progressTracker.getDuration() > 0) {
                this.adView.seekTo(this.progressTracker.getDuration());
            }
            this.adView.start(StartReason.AUTO_STARTED);
            return true;
        }
    }

    /**
     * Sends the impression event once and notifies the listener
     */
    protected void trackImpression() {
        if (this.eventDispatcher == null) {
            return;
        }
        // Event already sent
        if (this.impressionSent) {
            return;
        }
        // The flag is set before dispatching, so a nested call made during dispatch or during the
        // listener callback cannot send a second event.
        this.impressionSent = true;
        this.eventDispatcher.dispatch(eventName, new HashMap<>());
        if (this.listener != null) {
            this.listener.onImpressionTracked(this);
        }
    }
}
