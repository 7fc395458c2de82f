package com.solsavia.apk.explorer.default_;

import java.util.Map;

/**
 * Maps the chars of a table to their strings; other chars inside [minChar, maxChar] stay, and
 * chars outside it become the alphabet (or stay when there is none).
 */
public abstract class MappedTransliterator extends BaseTransliterator {
  private final char[][] mappings;
  private final char minChar;
  private final char maxChar;

  protected MappedTransliterator(Map<Character, String> map, char minChar, char maxChar) {
    int size = 0;
    for (Character c : map.keySet()) {
      size = Math.max(size, c + 1);
    }
    this.mappings = new char[size][];
    for (Map.Entry<Character, String> entry : map.entrySet()) {
      this.mappings[entry.getKey()] = entry.getValue().toCharArray();
    }
    this.minChar = minChar;
    this.maxChar = maxChar;
  }

  @Override
  protected final char[] getMapping(char c) {
    if (c < mappings.length && mappings[c] != null) {
      return mappings[c];
    }
    if (c >= minChar && c <= maxChar) {
      return null;
    }
    return getAlphabet();
  }

  protected abstract char[] getAlphabet();
}
