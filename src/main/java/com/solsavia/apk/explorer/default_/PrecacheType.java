/*
 * The three precaching modes; PrecacheConfig names FILE_PRECACHE as its default.
 */
package com.solsavia.apk.explorer.default_;

public enum PrecacheType {
    WEBVIEW_PRECACHE,
    PROXY_PRECACHE,
    FILE_PRECACHE
}
