/*
 * Stand-in for the off-screen video renderer MediaTransferPanel uses (a GL renderer that reads a
 * MediaPlayer's output back into bitmaps), which can't be had here. It offers a SurfaceHolder
 * whose surface can be drawn on (the player's display); when ready it calls onSurfaceSizeChanged
 * and onSurfaceCreated, and while resumed it hands on a frame of its size to onFrameReady at a
 * steady rate, as a device's decoder would: a plain one, or what was drawn on it.
 */
package com.solsavia.apk.explorer.default_;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

public class VideoRenderer {
  public interface RenderCallback {
    void onSurfaceSizeChanged(int width, int height);

    void onFrameReady(Bitmap bitmap);

    void onSurfaceCreated(SurfaceHolder holder);
  }

  private final OffscreenSurface surface;

  public VideoRenderer(Context context, int width, int height) {
    this.surface = new OffscreenSurface(width, height);
  }

  public void setRenderCallback(final RenderCallback callback) {
    surface.setListener(new OffscreenSurface.Listener() {
      @Override
      public void onReady(OffscreenSurface ready) {
        callback.onSurfaceSizeChanged(ready.bitmap.getWidth(), ready.bitmap.getHeight());
        callback.onSurfaceCreated(ready);
      }

      @Override
      public void onFrame(Bitmap frame) {
        callback.onFrameReady(frame);
      }
    });
  }

  public SurfaceHolder getSurface() {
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
