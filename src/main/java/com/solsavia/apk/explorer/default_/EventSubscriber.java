package com.solsavia.apk.explorer.default_;

/**
 * Receives the events of one class.
 */
public interface EventSubscriber<T> {
    Class<T> getEventClass();

    void onEvent(T event);
}
