/*
 * Serializable holder for a server ad response: placement and request identifiers, a token, a ttl,
 * a size, a format, a config and the list of ad slots. It has no setters, so its fields are only
 * read through the getters.
 */
package com.solsavia.apk.explorer.default_;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class AdResponse implements Serializable {
    private String placementId;
    private String token;
    private int ttl;
    private String requestId;
    private List<AdSlot> adUnits;
    private AdFormat format;
    private AdConfig config;
    private int width;
    private int height;

    public AdConfig getConfig() {
        return config;
    }

    public AdFormat getFormat() {
        return format;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Returns a read-only view, so callers cannot change the slot list;
     * Collections.unmodifiableList throws NullPointerException when the list is null.
     */
    public List<AdSlot> getAdUnits() {
        return Collections.unmodifiableList(adUnits);
    }

    public String getRequestId() {
        return requestId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTtl() {
        return ttl;
    }

    public String getToken() {
        return token;
    }
}
