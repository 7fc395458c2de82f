package com.solsavia.apk.explorer.default_;

import java.util.HashMap;
import java.util.Map;

public final class Transliterators {
  private static final Transliterator translator = new BaseTransliterator() {

    @Override
    public final String transliterate(String str) {
      return StringUtils.normalize(str);
    }

    @Override
    protected final char[] getMapping(char c) {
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
      StringUtils.normalize(str);
      this.mappings.put(Character.valueOf(c), str);
      return this;
    }
  }

  public static Builder newBuilder() {
    return new Builder();
  }
}
