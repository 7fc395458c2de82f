/*
 * Holds one slideshow entry: a downscaled thumbnail, three durations in milliseconds, a checked
 * flag, and separate start and end AdjustPreset values.
 */
package com.camera.show.editor.media;

import android.graphics.Bitmap;

import com.photo.slide.show.mask.R;
import com.solsavia.apk.explorer.default_.BitmapEffects;

public class MotionItem {
  private Bitmap thumbnail = null;
  public String title = "";
  public String fileName = "";
  public int iconResId = R.drawable.foder_effect;
  public int mainDuration = 5000; // duration time of main image default 5 seconds
  public int effectDuration = 5000; // duration time of effect image default 5 seconds
  /**
   * Not a constructor argument, so it stays 0 until assigned directly.
   */
  public int repeatDuration = 0; // repeat duration, default 0
  public boolean checked = false;
  public String tag = "";

  /**
   * Each item gets its own pair of presets, so edits to one item's values leave the others
   * unchanged.
   */
  public AdjustPreset startValues = new AdjustPreset();
  public AdjustPreset endValues = new AdjustPreset();

  public MotionItem(Bitmap bitmap, String filename, String tag, String title, int mainDuration, int iconResId, int effectDuration) {
    this.fileName = filename;
    this.tag = tag;
    this.title = title;
    this.mainDuration = mainDuration;
    this.iconResId = iconResId;
    this.effectDuration = effectDuration;
    setThumbnail(bitmap);
  }

  public Bitmap getThumbnail() {
    return thumbnail;
  }

  /**
   * Keeps the result of BitmapEffects.scaleToThumbnail, not the bitmap passed in; the constructor
   * goes through here too.
   */
  public void setThumbnail(Bitmap newThumbnail) {
    thumbnail = BitmapEffects.scaleToThumbnail(newThumbnail);
  }

}
