/*
 * Shared part of the stand-ins CameraPreview and VideoRenderer, which stand in for off-screen GL
 * renderers (a SurfaceTexture fed by the camera or a MediaPlayer, read back into bitmaps) that
 * can't be had here: a SurfaceTexture, and a SurfaceHolder whose Surface draws into a bitmap of
 * the renderer's size, which starts as a plain grey frame. It reports itself ready on the main
 * thread, then hands on its bitmap as a frame 25 times a second while resumed, as a device's camera
 * and decoder would.
 */
package com.solsavia.apk.explorer.default_;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

class OffscreenSurface implements SurfaceHolder {
  interface Listener {
    void onReady(OffscreenSurface surface);

    void onFrame(Bitmap frame);
  }

  final Bitmap bitmap;
  final SurfaceTexture texture = new SurfaceTexture(0);
  private final Surface surface;
  private static final long FRAME_MS = 40;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private Listener listener;
  private boolean resumed = true;
  private boolean released = false;

  OffscreenSurface(int width, int height) {
    this.bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
    this.bitmap.eraseColor(Color.GRAY);
    this.surface = new Surface(texture) {
      @Override
      public Canvas lockCanvas(Rect inOutDirty) {
        return new Canvas(bitmap);
      }

      @Override
      public void unlockCanvasAndPost(Canvas canvas) {
      }
    };
  }

  void setListener(Listener listener) {
    this.listener = listener;
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (!released && OffscreenSurface.this.listener != null) {
          OffscreenSurface.this.listener.onReady(OffscreenSurface.this);
          handler.postDelayed(frames, FRAME_MS);
        }
      }
    });
  }

  private final Runnable frames = new Runnable() {
    @Override
    public void run() {
      if (resumed && listener != null) {
        listener.onFrame(bitmap);
      }
      handler.postDelayed(this, FRAME_MS);
    }
  };

  void pause() {
    resumed = false;
  }

  void resume() {
    resumed = true;
  }

  void release() {
    released = true;
    handler.removeCallbacksAndMessages(null);
    surface.release();
    texture.release();
  }

  @Override
  public void addCallback(Callback callback) {
  }

  @Override
  public void removeCallback(Callback callback) {
  }

  @Override
  public boolean isCreating() {
    return false;
  }

  @Override
  public void setType(int type) {
  }

  @Override
  public void setFixedSize(int width, int height) {
  }

  @Override
  public void setSizeFromLayout() {
  }

  @Override
  public void setFormat(int format) {
  }

  @Override
  public void setKeepScreenOn(boolean screenOn) {
  }

  @Override
  public Canvas lockCanvas() {
    return surface.lockCanvas(null);
  }

  @Override
  public Canvas lockCanvas(Rect dirty) {
    return surface.lockCanvas(dirty);
  }

  @Override
  public void unlockCanvasAndPost(Canvas canvas) {
    surface.unlockCanvasAndPost(canvas);
  }

  @Override
  public Rect getSurfaceFrame() {
    return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
  }

  @Override
  public Surface getSurface() {
    return surface;
  }
}
