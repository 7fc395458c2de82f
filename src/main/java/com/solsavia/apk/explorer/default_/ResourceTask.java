package com.solsavia.apk.explorer.default_;

/**
 * A named task; PrecacheItem keeps its resource's name equal to it.
 */
public class ResourceTask {
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
