package com.solsavia.apk.explorer.default_;

/**
 * Transliterates character by character: each char becomes its mapping, or stays when the mapping
 * is null.
 */
public abstract class BaseTransliterator extends Transliterator {

  @Override
  public String transliterate(String str) {
    StringBuilder out = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      char[] mapping = getMapping(c);
      if (mapping == null) {
        out.append(c);
      } else {
        out.append(mapping);
      }
    }
    return out.toString();
  }

  protected abstract char[] getMapping(char c);
}
