package com.solsavia.apk.explorer.default_;

/**
 * Base of the ad views; AdSession extends it.
 */
public abstract class AdViewBase {
}
