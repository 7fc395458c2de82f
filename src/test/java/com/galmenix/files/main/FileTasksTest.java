package com.galmenix.files.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.MyDir;
import com.galmenix.files.fragment.YoutubeVideoAdapter;
import com.photo.slide.show.mask.R;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileTasksTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();
  private HttpServer server;

  @After
  public void tearDown() {
    if (server != null) {
      server.stop(0);
    }
  }

  @Test
  public void copyPutsTheFileIntoTheFolderUnderItsName() throws Exception {
    File song = Media.video(tmp.getRoot());
    File out = tmp.newFolder("MyOutput");
    new TaskCopyFile(-1, context, song.getPath(), out.getPath() + "/").Run();
    File copy = new File(out, "music.mp4");
    Media.await(() -> copy.length() == song.length(), 10_000);
    assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(copy.toPath()));
  }

  @Test
  public void saveButtonDownloadsTheVideoByIdFromTheSiteAndReportsFailures() throws Exception {
    byte[] video = Files.readAllBytes(Media.video(tmp.getRoot()).toPath());
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/video/", exchange -> {
      boolean known = exchange.getRequestURI().getPath().equals("/video/abc_12-3");
      exchange.sendResponseHeaders(known ? 200 : 404, known ? video.length : -1);
      try (OutputStream body = exchange.getResponseBody()) {
        if (known) {
          body.write(video);
        }
      }
    });
    server.start();
    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
        .putString("videoSite", "http://127.0.0.1:" + server.getAddress().getPort())
        .putLong("timeSetup", System.currentTimeMillis() - 3 * 86_400_000L).commit();
    final String downloads = tmp.newFolder("downloads").getPath() + "/";
    YoutubeVideoAdapter adapter = new YoutubeVideoAdapter(0, context, new MyDir() {
      @Override public String getLocalDir() { return ""; }
      @Override public String getImageDir() { return ""; }
      @Override public String getVoiceDir() { return ""; }
      @Override public String getMVDir() { return ""; }
      @Override public String getBackgroundDir() { return ""; }
      @Override public String getDownloadDir() { return downloads; }
    });
    adapter.getItems().add(new FileHolder("Song", "", "", "abc_12-3", "", "f_youtobe"));
    adapter.getItems().add(new FileHolder("Gone", "", "", "removed", "", "f_youtobe"));

    View save = adapter.getView(0, null, new FrameLayout(context)).findViewById(R.id.btn_download);
    assertEquals(View.VISIBLE, save.getVisibility());
    save.performClick();
    Media.await(() -> "This video has been saved".equals(ShadowToast.getTextOfLatestToast()), 10_000);
    assertArrayEquals(video, Files.readAllBytes(new File(downloads + "Song.mp4").toPath()));

    // The first save has ended, so the next click starts a download, which the site refuses.
    adapter.getView(1, null, new FrameLayout(context)).findViewById(R.id.btn_download).performClick();
    Media.await(() -> "An error has occurred".equals(ShadowToast.getTextOfLatestToast()), 10_000);
    assertFalse(new File(downloads + "Gone.mp4").exists());
  }
}
