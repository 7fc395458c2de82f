/*
 * An enum with a single constant, PORTRAIT.
 */
package com.solsavia.apk.explorer.default_;

public enum Orientation {
    PORTRAIT
}
