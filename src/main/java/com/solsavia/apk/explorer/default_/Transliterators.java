package com.solsavia.apk.explorer.default_;

import com.google.common.base.Preconditions;
import com.google.common.escape.CharEscaper;
import com.google.common.escape.Escaper;

import java.util.HashMap;
import java.util.Map;

public final class Transliterators {
  private static final Escaper translator = new CharEscaper() {

    @Override
    public final String escape(String str) {
      return Preconditions.checkNotNull(str);
    }

    @Override
    protected final char[] escape(char c) {
      return null;
    }
  };

  public static final class Builder {
    public final Map<Character, String> mappings;
    public char minChar;
    public char maxChar;
    String alphabet;

    private Builder() {
      this.alphabet = null;
      this.mappings = new HashMap();
      this.minChar = '\u0000';
      this.maxChar = '\uffff';
    }

    public final Builder addMapping(char c, String str) {
      Preconditions.checkNotNull(str);
      this.mappings.put(c, str);
      return this;
    }
  }

  public static Builder newBuilder() {
    return new Builder();
  }
}
