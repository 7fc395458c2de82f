/*
 * Stand-in for the off-screen camera renderer CameraTransferView uses (a GL renderer that reads
 * the camera's SurfaceTexture back into bitmaps), which can't be had here. It offers a
 * SurfaceTexture for the camera and a SurfaceHolder whose surface can be drawn on; when ready it
 * calls onImageSize and onSurfaceCreated, and while resumed it hands on a frame of its size to
 * onBitmap at a steady rate, as a device's camera would: a plain one, or what was drawn on it.
 */
package com.solsavia.apk.explorer.default_;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

public class CameraPreview {
  public interface Callback {
    void onImageSize(int imageWidth, int imageHeight);

    void onBitmap(Bitmap bitmap);

    void onSurfaceCreated(SurfaceHolder holder);
  }

  private final OffscreenSurface surface;

  public CameraPreview(Context context, int width, int height) {
    this.surface = new OffscreenSurface(width, height);
  }

  public void setCallback(final Callback callback) {
    surface.setListener(new OffscreenSurface.Listener() {
      @Override
      public void onReady(OffscreenSurface ready) {
        callback.onImageSize(ready.bitmap.getWidth(), ready.bitmap.getHeight());
        callback.onSurfaceCreated(ready);
      }

      @Override
      public void onFrame(Bitmap frame) {
        callback.onBitmap(frame);
      }
    });
  }

  public SurfaceTexture getSurfaceTexture() {
    return surface.texture;
  }

  public SurfaceHolder getHolder() {
    return surface;
  }

  public void pause() {
    surface.pause();
  }

  public void resume() {
    surface.resume();
  }

  public void release() {
    surface.release();
  }
}
