package com.solsavia.apk.explorer.default_;

import com.google.common.escape.ArrayBasedCharEscaper;

import java.util.Map;

/**
 * An ArrayBasedCharEscaper that keeps the alphabet from the given builder.
 */
public final class BuilderTransliterator extends ArrayBasedCharEscaper {
  final Transliterators.Builder builder;
  // Alphabet captured from the builder at construction time
  private final char[] alphabetChars;

  public BuilderTransliterator(Transliterators.Builder builder, Map map, char minChar, char maxChar) {
    super(map, minChar, maxChar);
    this.builder = builder;
    // The builder alphabet is copied once here, so later changes to it do not reach escapeUnsafe; a
    // null alphabet gives null.
    this.alphabetChars = builder.alphabet != null ? builder.alphabet.toCharArray() : null;
  }

  @Override
  protected final char[] escapeUnsafe(char c) {
    return alphabetChars;
  }
}
