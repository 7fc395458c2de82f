/*
 * Serializable display settings for a precached ad: title and description text, icon and image
 * urls, width and height, skippable and muted flags, a label and an orientation. Nothing here sets
 * the fields, so they are only read through the getters, and each getter returns the stored value
 * unchanged, with no fallback to the constants.
 */
package com.solsavia.apk.explorer.default_;

import java.io.Serializable;

public class PrecacheConfig implements Serializable {
    private static final Orientation DEFAULT_ORIENTATION = Orientation.PORTRAIT;
    private static final PrecacheType DEFAULT_PRECACHE_TYPE = PrecacheType.FILE_PRECACHE;
    private String title;
    private String description;
    private int width;
    private String iconUrl;
    private String imageUrl;
    private int height;
    private boolean skippable;
    private boolean muted;
    private String label;
    private Orientation orientation;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getWidth() {
        return width;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public int getHeight() {
        return height;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public boolean isMuted() {
        return muted;
    }

    public String getLabel() {
        return label;
    }
}
