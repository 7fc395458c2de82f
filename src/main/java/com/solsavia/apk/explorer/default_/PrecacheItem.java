/*
 * A ResourceTask that carries the same seven request fields as AdRequestData, plus the cached
 * resource and a cached flag. AdRequestData.fromPrecacheItem copies those seven fields out of it.
 */
package com.solsavia.apk.explorer.default_;

public class PrecacheItem extends ResourceTask {
    private String requestId;
    private String placementId;
    private AdConfig config;
    private AdCreative creative;
    private AdDisplay display;
    private AdFormat format;
    private AdNetwork network;
    private CachedResource resource;
    private boolean cached;

    /**
     * Keeps the task name and the resource name in step; resource must be set before this is
     * called, because it is used without a null check.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        resource.setName(name);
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

    public CachedResource getResource() {
        return resource;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isCached() {
        return cached;
    }
}
