/*
 * Two optional hooks, one for start and one for finish, that do nothing unless a subclass
 * overrides them.
 */
package com.solsavia.apk.explorer.default_;

public abstract class PrecacheCallback {
    public void onStart() {}

    public void onFinish() {}
}
