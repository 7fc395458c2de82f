/*
 * Bundles the identifiers, config, creative, display, format and network of one ad request into a
 * single immutable, serializable value. Instances come only from the two factory methods, which
 * read the same seven pieces either from a server response or from a precached item, so later code
 * can treat both sources alike.
 */
package com.solsavia.apk.explorer.default_;

import java.io.Serializable;

public class AdRequestData implements Serializable {
    private final String requestId;
    private final String placementId;
    private final AdConfig config;
    private final AdCreative creative;
    private final AdDisplay display;
    private final AdFormat format;
    private final AdNetwork network;

    /**
     * Private so that every instance comes from one of the factories; each argument is stored as
     * given, nulls included.
     */
    private AdRequestData(String requestId, String placementId, AdConfig config, AdCreative creative, AdDisplay display, AdFormat format, AdNetwork network) {
        this.requestId = requestId;
        this.placementId = placementId;
        this.config = config;
        this.creative = creative;
        this.display = display;
        this.format = format;
        this.network = network;
    }

    /**
     * Creative, display and network come from the first slot only, and the rest from the response
     * itself; an empty slot list makes get(0) throw IndexOutOfBoundsException, and any later slots
     * are ignored.
     */
    public static AdRequestData fromAdResponse(final AdResponse adResponse) {
        final AdSlot adSlot = adResponse.getAdUnits()
                .get(0);
        return new AdRequestData(adResponse.getRequestId(), adResponse.getPlacementId(), adResponse.getConfig(), adSlot.getCreative(), adSlot.getDisplay(), adResponse.getFormat(), adSlot.getNetwork());
    }

    public static AdRequestData fromPrecacheItem(final PrecacheItem precacheItem) {
        return new AdRequestData(precacheItem.getRequestId(), precacheItem.getPlacementId(), precacheItem.getConfig(), precacheItem.getCreative(), precacheItem.getDisplay(), precacheItem.getFormat(), precacheItem.getNetwork());
    }

    public String getRequestId() {
        return requestId;
    }

    public AdConfig getConfig() {
        return config;
    }

    public AdCreative getCreative() {
        return creative;
    }

    public AdDisplay getDisplay() {
        return display;
    }

    public AdFormat getFormat() {
        return format;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    public String getPlacementId() {
        return placementId;
    }
}
