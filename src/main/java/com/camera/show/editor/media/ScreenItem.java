/*
 * Describes one screen entry by id, title and drawable name, and sorts entries by title ignoring
 * case.
 */
package com.camera.show.editor.media;

public class ScreenItem implements Comparable {
  public String title = "";
  public String drawableName = "";
  public String description = "";
  public int id = -1;
  boolean enabled = true;

  public EffectPreviewView editor;

  public ScreenItem(int id, String title, String drawableName, EffectPreviewView editor) {
    super();
    this.id = id;
    this.title = title;
    this.drawableName = drawableName;
    this.editor = editor;
    // Gives the editor this item's id as its view id, so editor must not be null.
    this.editor.setId(this.id);
  }


  /**
   * Throws IllegalArgumentException when this title is null; the other title must be non-null too.
   */
  public int compareTitles(ScreenItem another) {
    if (this.title == null)
      throw new IllegalArgumentException();
    return this.title.toLowerCase().compareTo(another.title.toLowerCase());
  }

  @Override
  public int compareTo(Object that) {
    return this.compareTitles((ScreenItem) that);
  }

}
