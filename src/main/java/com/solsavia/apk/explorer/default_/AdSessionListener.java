package com.solsavia.apk.explorer.default_;

/**
 * Told by AdSession of its impressions, readiness, errors and closing.
 */
public interface AdSessionListener {
    void onImpression(AdSession session);

    void onReady(AdSession session);

    void onError(AdSession session, com.facebook.ads.AdError error);

    void onClosed(AdSession session);

    void onImpressionTracked(AdSession session);
}
