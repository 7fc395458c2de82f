/*
 * Holds one reason, AUTO_STARTED, the kind of value AdPlayer.start takes.
 */
package com.solsavia.apk.explorer.default_;

public enum StartReason {
    AUTO_STARTED
}
