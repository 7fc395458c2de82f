/*
 * Serializable entry in a response's slot list, holding one creative, its display settings, its
 * network and an active flag; AdRequestData reads only the first slot.
 */
package com.solsavia.apk.explorer.default_;

import java.io.Serializable;

public class AdSlot implements Serializable {
    private AdCreative creative;
    private AdDisplay display;
    private boolean active;
    private AdNetwork network;

    public AdCreative getCreative() {
        return creative;
    }

    public AdDisplay getDisplay() {
        return display;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    public boolean isActive() {
        return active;
    }
}
