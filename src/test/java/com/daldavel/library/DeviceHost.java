package com.daldavel.library;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.audiofx.Visualizer;
import android.os.Environment;
import android.view.TextureView;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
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

  /** A device's Visualizer limits, which Robolectric leaves unimplemented. */
  @Implements(Visualizer.class)
  public static class VisualizerLimits extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
      return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
      return 20000;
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
    private SurfaceTexture surface;
    private Bitmap frame;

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

    @Implementation
    protected Canvas lockCanvas(Rect dirty) {
      return surface == null ? null : new Canvas(frame);
    }

    @Implementation
    protected Canvas lockCanvas() {
      return lockCanvas(null);
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
      view.postInvalidate();
    }
  }
}
