package com.solsavia.apk.explorer.default_;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TransliteratorsTest {

  @Test
  public void charsOutsideTheRangeTakeTheBuilderAlphabet() {
    Transliterators.Builder builder = Transliterators.newBuilder().addMapping('&', "&amp;");
    builder.maxChar = '~';
    builder.alphabet = "?";
    Transliterator escaper =
        new BuilderTransliterator(builder, builder.mappings, builder.minChar, builder.maxChar);
    assertEquals("caf? &amp; ok", escaper.transliterate("caf\u00e9 & ok"));
  }
}
