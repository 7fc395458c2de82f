package com.daldavel.library;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.TextureView;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.w3c.dom.NodeList;

/**
 * The host setup shared by every run, the README's start and every test: what a device gives and
 * Robolectric lacks. It is registered once, in robolectric.properties.
 */
public final class DeviceHost {

  private DeviceHost() {}

  /**
   * The app's start makes the native runtime's JNI constants, on the main thread. The runtime
   * makes them on first use with the JNIEnv of whichever thread called last, so two threads that
   * first decode a file or copy pixels at once abort the JVM ("Class not found: java/nio/...").
   * It also gives Canvas the app's target SDK, as a device does.
   */
  @Implements(Application.class)
  public static class ApplicationStart extends ShadowApplication {
    @Implementation
    protected void onCreate() {
      Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
      // Canvas keeps the rules of the app's target SDK, as a device sets them when it binds the app.
      ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion",
          ClassParameter.from(int.class,
              RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion));
    }
  }

  /**
   * A device's Visualizer: its capture limits, and while it is enabled and the MediaPlayer of its
   * audio session plays, waveform captures at the rate it asked, on the looper that asked: its
   * capture size of 8-bit unsigned samples of the player's file at the player's position.
   */
  @Implements(Visualizer.class)
  public static class VisualizerCaptures extends ShadowVisualizer {
    private int session;
    private int rate;
    private Handler handler;
    private volatile Thread capturing;

    @Implementation
    protected static int[] getCaptureSizeRange() {
      return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
      return 20000;
    }

    @Implementation
    protected int native_setup(Object self, int audioSession, int[] id, Parcel attribution) {
      session = audioSession;
      return Visualizer.SUCCESS;
    }

    @Implementation
    @Override
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
      this.rate = rate;
      handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
      return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    @Implementation
    @Override
    protected int native_setEnabled(boolean enabled) {
      capturing = enabled && rate > 0 ? new Thread(this::capture, "Visualizer") : null;
      if (capturing != null) {
        capturing.setDaemon(true);
        capturing.start();
      }
      return super.native_setEnabled(enabled);
    }

    @Implementation
    @Override
    protected void native_release() {
      capturing = null;
      super.native_release();
    }

    /** Rate is in milliHertz; the file's sound is decoded here, off the looper. */
    private void capture() {
      Thread self = Thread.currentThread();
      while (capturing == self) {
        try {
          Thread.sleep(1_000_000L / rate);
        } catch (InterruptedException e) {
          return;
        }
        PlayerSessions player = PlayerSessions.SESSIONS.get(session);
        if (player != null && player.isReallyPlaying() && player.sound() != null) {
          handler.post(() -> {
            if (capturing == self) {
              triggerDataCapture();
            }
          });
        }
      }
    }

    @Implementation
    @Override
    protected int native_getSamplingRate() {
      return PlayerSessions.SAMPLES_PER_SECOND * 1000;
    }

    @Implementation
    @Override
    protected int native_getWaveForm(byte[] waveform) {
      Arrays.fill(waveform, (byte) 128);
      PlayerSessions player = PlayerSessions.SESSIONS.get(session);
      byte[] sound = player == null ? null : player.sound();
      if (sound != null) {
        int from = (int) ((long) player.getCurrentPositionRaw() * PlayerSessions.SAMPLES_PER_SECOND / 1000);
        if (from < sound.length) {
          System.arraycopy(sound, from, waveform, 0, Math.min(waveform.length, sound.length - from));
        }
      }
      return Visualizer.SUCCESS;
    }
  }

  /** MediaPlayers by audio session, each with its file's sound, for the Visualizer's captures. */
  @Implements(MediaPlayer.class)
  public static class PlayerSessions extends ShadowMediaPlayer {
    static final int SAMPLES_PER_SECOND = 44100;
    static final Map<Integer, PlayerSessions> SESSIONS = new ConcurrentHashMap<>();
    private String path;
    private byte[] sound;

    /** A new player plays at full volume, as on a device. */
    @Implementation
    @Override
    protected void __constructor__(Context context, int session) {
      super.__constructor__(context, session);
      setVolume(1f, 1f);
    }

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
      super.setDataSource(path);
      this.path = path;
      sound = null;
      SESSIONS.put(getAudioSessionId(), this);
    }

    @Implementation
    @Override
    protected void _release() {
      SESSIONS.remove(getAudioSessionId());
      super._release();
    }

    /** The file's sound as 8-bit unsigned mono samples, decoded with ffmpeg once; null if it has none. */
    synchronized byte[] sound() {
      if (sound == null && path != null) {
        try {
          Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "quiet", "-i", path, "-f", "u8", "-ac", "1",
              "-ar", String.valueOf(SAMPLES_PER_SECOND), "-").start();
          byte[] decoded = ffmpeg.getInputStream().readAllBytes();
          sound = ffmpeg.waitFor() == 0 && decoded.length > 0 ? decoded : new byte[0];
        } catch (IOException | InterruptedException e) {
          sound = new byte[0];
        }
      }
      return sound == null || sound.length == 0 ? null : sound;
    }
  }

  /** A device's two cameras: the back one, id 0, and the front one, id 1. */
  @Implements(Camera.class)
  public static class Cameras extends ShadowCamera {
    @Implementation
    protected static int getNumberOfCameras() {
      return 2;
    }

    @Implementation
    protected static void getCameraInfo(int id, Camera.CameraInfo info) {
      info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
  }

  /** DCIM and the other public folders lie inside the storage root, as on a device. */
  @Implements(Environment.class)
  public static class StorageFolders extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
      File dir = new File(Environment.getExternalStorageDirectory(), type);
      dir.mkdirs();
      return dir;
    }
  }

  /** A Movie that decodes a GIF: its frames put together on the GIF's screen, with their delays. */
  @Implements(Movie.class)
  public static class GifMovie {
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> ends = new ArrayList<>();
    private int time;

    @Implementation
    protected static Movie decodeStream(InputStream in) throws IOException {
      ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
      reader.setInput(ImageIO.createImageInputStream(in));
      IIOMetadataNode screen = node(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
      BufferedImage canvas = new BufferedImage(number(screen, "logicalScreenWidth"), number(screen, "logicalScreenHeight"), BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = canvas.createGraphics();
      Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
      GifMovie shadow = Shadow.extract(movie);
      int time = 0;
      for (int i = 0; i < reader.getNumImages(true); i++) {
        IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
        IIOMetadataNode place = node(meta, "ImageDescriptor");
        IIOMetadataNode control = node(meta, "GraphicControlExtension");
        g.drawImage(reader.read(i), number(place, "imageLeftPosition"), number(place, "imageTopPosition"), null);
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        shadow.frames.add(Bitmap.createBitmap(canvas.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
        int delay = control == null ? 0 : number(control, "delayTime") * 10;
        time += delay == 0 ? 100 : delay;
        shadow.ends.add(time);
      }
      g.dispose();
      return shadow.frames.isEmpty() ? null : movie;
    }

    private static IIOMetadataNode node(Object tree, String name) {
      NodeList found = ((IIOMetadataNode) tree).getElementsByTagName(name);
      return found.getLength() == 0 ? null : (IIOMetadataNode) found.item(0);
    }

    private static int number(IIOMetadataNode node, String attribute) {
      return Integer.parseInt(node.getAttribute(attribute));
    }

    @Implementation protected int width() { return frames.get(0).getWidth(); }

    @Implementation protected int height() { return frames.get(0).getHeight(); }

    @Implementation protected int duration() { return ends.get(ends.size() - 1); }

    @Implementation protected boolean setTime(int ms) { time = ms; return true; }

    @Implementation protected void draw(Canvas canvas, float x, float y) {
      int i = 0;
      while (i < frames.size() - 1 && time % duration() >= ends.get(i)) {
        i++;
      }
      canvas.drawBitmap(frames.get(i), x, y, null);
    }
  }

  /**
   * A TextureView whose surface becomes available once it is laid out in a window, as the first
   * draw makes it on a device, and goes when it leaves the window. Its canvas draws into a bitmap
   * of its size.
   */
  @Implements(TextureView.class)
  public static class TextureSurface extends ShadowTextureView {
    @RealObject private TextureView view;
    private static final long FRAME_NANOS = 1_000_000_000L / 60;
    private SurfaceTexture surface;
    private Bitmap frame;
    private volatile long posted;

    @ForType(TextureView.class)
    interface TextureViewReflector {
      @Direct void onAttachedToWindow();

      @Direct void onDetachedFromWindowInternal();
    }

    private void makeAvailable() {
      int w = view.getWidth();
      int h = view.getHeight();
      if (surface != null || w <= 0 || h <= 0 || !view.isAttachedToWindow()) {
        return;
      }
      frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      surface = new SurfaceTexture(0);
      if (view.getSurfaceTextureListener() != null) {
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, w, h);
      }
    }

    @Implementation
    protected void onAttachedToWindow() {
      reflector(TextureViewReflector.class, view).onAttachedToWindow();
      view.post(this::makeAvailable);
    }

    @Implementation
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      if (surface == null) {
        makeAvailable();
      } else if (w > 0 && h > 0) {
        frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (view.getSurfaceTextureListener() != null) {
          view.getSurfaceTextureListener().onSurfaceTextureSizeChanged(surface, w, h);
        }
      }
    }

    @Implementation
    protected void onDetachedFromWindowInternal() {
      SurfaceTexture gone = surface;
      surface = null;
      if (gone != null && (view.getSurfaceTextureListener() == null || view.getSurfaceTextureListener().onSurfaceTextureDestroyed(gone))) {
        gone.release();
      }
      reflector(TextureViewReflector.class, view).onDetachedFromWindowInternal();
    }

    @Implementation
    protected boolean isAvailable() {
      return surface != null;
    }

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
      return surface;
    }

    /** Waits, as a device's does, until one display frame (60 Hz) has passed since the last post. */
    @Implementation
    protected Canvas lockCanvas(Rect dirty) {
      if (surface == null) {
        return null;
      }
      for (long wait; (wait = posted + FRAME_NANOS - System.nanoTime()) > 0; ) {
        LockSupport.parkNanos(wait);
      }
      return new Canvas(frame);
    }

    @Implementation
    protected Canvas lockCanvas() {
      return lockCanvas(null);
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
      posted = System.nanoTime();
      view.postInvalidate();
    }
  }
}
