package com.solsavia.apk.explorer.default_;

import java.io.Serializable;

/**
 * Part of a serialised ad response; carried as is.
 */
public class AdConfig implements Serializable {
}
