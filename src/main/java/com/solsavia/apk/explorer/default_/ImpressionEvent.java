/*
 * Empty event class; with no fields or methods, only its type carries meaning.
 */
package com.solsavia.apk.explorer.default_;

public class ImpressionEvent {
}
