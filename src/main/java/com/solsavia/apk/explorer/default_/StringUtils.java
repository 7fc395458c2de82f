package com.solsavia.apk.explorer.default_;

public final class StringUtils {

  /** Returns str unchanged; a null str throws NullPointerException. */
  public static String normalize(String str) {
    if (str == null) {
      throw new NullPointerException();
    }
    return str;
  }
}
