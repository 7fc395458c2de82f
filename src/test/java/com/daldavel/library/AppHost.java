package com.daldavel.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.galmenix.files.main.Media;
import com.solsavia.apk.explorer.default_.AppPaths;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import site.VideoSite;

/**
 * The host's part of a start under Robolectric: the stand-in video site with the app's setting
 * pointed at it, a device storage holding only the sample media, which Robolectric's MediaPlayer
 * is told about, and SplashActivity created, started, resumed and made visible.
 */
public final class AppHost {

  private static VideoSite site;

  private AppHost() {}

  public static SplashActivity start() throws Exception {
    File samples = new File("target/video-samples");
    VideoSite.makeSamples(samples);
    if (site == null) {
      site = VideoSite.start(samples);
    }
    Context app = RuntimeEnvironment.getApplication();
    app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
        .putString("videoSite", site.getAddress()).commit();
    // AppPaths is fixed when first loaded, so each start empties what earlier ones left there.
    wipe(Paths.get(AppPaths.localDir));
    File media = new File(AppPaths.exploreDir, "Media");
    media.mkdirs();
    for (File sample : samples.listFiles()) {
      if (sample.getName().endsWith(".mp4")) {
        File copy = new File(media, sample.getName());
        Files.copy(sample.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        tellMediaPlayer(copy);
      }
    }
    SplashActivity activity = Robolectric.buildActivity(SplashActivity.class)
        .create().start().resume().visible().get();
    ShadowLooper.idleMainLooper();
    return activity;
  }

  private static void wipe(Path root) throws IOException {
    if (!Files.isDirectory(root)) {
      return;
    }
    Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        Files.delete(file);
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
        if (!dir.equals(root)) {
          Files.delete(dir);
        }
        return FileVisitResult.CONTINUE;
      }
    });
  }

  /** Robolectric's MediaPlayer plays a file it is told about, for the length ffprobe reads. */
  public static void tellMediaPlayer(File file) throws Exception {
    int ms = (int) (Media.duration(file) * 1000);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(ms, 0));
  }

  /** The views on screen, one a line: class, id name and text. */
  public static void print(View view, String indent, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    out.append(indent).append(view.getClass().getSimpleName());
    if (view.getId() > 0) {
      try {
        out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
      } catch (RuntimeException e) {
        out.append(" #").append(view.getId());
      }
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append(" \"").append(((TextView) view).getText()).append('"');
    }
    out.append('\n');
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i), indent + "  ", out);
      }
    }
  }
}
