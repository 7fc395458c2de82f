package com.camera.show.editor.media;

import com.galmenix.files.common.Size;
import com.galmenix.files.common.Utils;

/**
 * One set of adjustment values: the transform, colour, clip, edge opacity and pixel-key sliders of
 * an EffectPreviewView. The defaults are those its reset sets; translation is stored offset by the
 * view size (a 16:9 frame as wide as the screen), so the default means no movement.
 */
public class AdjustPreset {
  public String name = "default";
  public int modeAdjust = 0;
  public int translationX;
  public int translationY;
  public int scaleX = 100;
  public int scaleY = 100;
  public int rotationX = 0;
  public int rotationY = 0;
  public int rotationZ = 0;
  public int brightness = 100;
  public int contrast = 100;
  public int saturation = 100;
  public int hue = 180;
  public int cyanRed = 100;
  public int magentaGreen = 100;
  public int yellowBlue = 100;
  public int clipTop = 0;
  public int clipBottom = 0;
  public int clipLeft = 0;
  public int clipRight = 0;
  public int opacityTop = 0;
  public int opacityBottom = 0;
  public int opacityLeft = 0;
  public int opacityRight = 0;
  public int pixelX = 1;
  public int pixelY = 1;
  public int opacityPixelXY = 0;
  public int opacityAll = 255;

  public AdjustPreset() {
    final Size size = Utils.getAspectRatio(16, 9);
    this.translationX = size.getWidth();
    this.translationY = size.getHeight();
  }
}
