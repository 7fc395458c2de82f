/*
 * Static concurrent map from request id to a stored object, with lookup by id and removal by
 * instance.
 */
package com.solsavia.apk.explorer.default_;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ViewRegistry {
    private static final ConcurrentMap<String, com.facebook.ads.internal.view.a> views =
        new ConcurrentHashMap<>();

    /**
     * Returns null when nothing is stored under the id.
     */
    public static com.facebook.ads.internal.view.a getView(String requestId) {
        return views.get(requestId);
    }

    /**
     * Removes every key whose value is this exact instance, compared by reference; removing while
     * iterating works because ConcurrentHashMap iterators never throw
     * ConcurrentModificationException.
     */
    public static void unregisterView(com.facebook.ads.internal.view.a adBase) {
        for (Map.Entry<String, com.facebook.ads.internal.view.a> entry : views.entrySet()) {
            if (entry.getValue() == adBase) {
                views.remove(entry.getKey());
            }
        }
    }
}
