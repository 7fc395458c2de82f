package com.solsavia.apk.explorer.default_;

/**
 * Escapes text for an HTML page: & < > " ' become entities, every other char stays.
 */
public final class TextEscaper {
  private static final TextEscaper instance = new TextEscaper();
  private final Transliterator transliterator;

  private TextEscaper() {
    Transliterators.Builder builder = Transliterators.newBuilder()
        .addMapping('&', "&amp;")
        .addMapping('<', "&lt;")
        .addMapping('>', "&gt;")
        .addMapping('"', "&quot;")
        .addMapping('\'', "&#39;");
    transliterator = new BuilderTransliterator(builder, builder.mappings, builder.minChar, builder.maxChar);
  }

  public static TextEscaper getInstance() {
    return instance;
  }

  public String escape(String text) {
    return transliterator.transliterate(text);
  }
}
