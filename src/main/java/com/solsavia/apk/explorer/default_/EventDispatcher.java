package com.solsavia.apk.explorer.default_;

import java.util.Map;

/**
 * Sends a named event with its parameters.
 */
public interface EventDispatcher {
    void dispatch(String name, Map<String, String> params);
}
