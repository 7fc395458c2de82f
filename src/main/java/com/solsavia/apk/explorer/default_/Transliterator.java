package com.solsavia.apk.explorer.default_;

/**
 * Turns a string into another, e.g. with special characters escaped.
 */
public abstract class Transliterator {
  public abstract String transliterate(String str);
}
