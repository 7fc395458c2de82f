/*
 * Tests two file tasks against real files in a temporary folder. TaskCopyFile copies a video into
 * an output folder, and the test compares the bytes. TaskDownloadVideo fetches a video by id from
 * a local HttpServer, whose address is stored in the "videoSite" preference. The download test
 * checks the success and 404 results passed to onResult.
 */
package com.galmenix.files.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import com.galmenix.files.event.EventTaskProcessFile;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileTasksTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();
  private HttpServer server;

  @After
  public void tearDown() {
    // Only the download test creates a server, so the null check keeps tearDown from failing in
    // the copy test.
    if (server != null) {
      server.stop(0);
    }
  }

  @Test
  public void copyPutsTheVideoIntoTheFolderAsNameDotMp4() throws Exception {
    // The source is named SONG.MP4; the copy is expected in the folder as SONG.mp4, with the name
    // kept and the extension in lower case.
    File song = new File(tmp.getRoot(), "SONG.MP4");
    Files.copy(Media.video(tmp.getRoot()).toPath(), song.toPath());
    File out = tmp.newFolder("MyOutput");
    new TaskCopyFile(-1, context, song.getPath(), out.getPath() + "/").Run();
    File copy = new File(out, "SONG.mp4");
    // The copy is polled until its length equals the source's, then compared byte for byte.
    Media.await(() -> copy.length() == song.length(), 10_000);
    assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(copy.toPath()));
  }

  @Test
  public void downloadWritesTheVideoByIdFromTheSiteAndReportsFailures() throws Exception {
    byte[] video = Files.readAllBytes(Media.video(tmp.getRoot()).toPath());
    // Port 0 lets the system choose a free port; a backlog of 0 takes the system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/video/", exchange -> {
      // Only the path /video/abc_12-3 gets 200 and the bytes; any other id gets 404 with length
      // -1, which HttpServer treats as no body.
      boolean known = exchange.getRequestURI().getPath().equals("/video/abc_12-3");
      exchange.sendResponseHeaders(known ? 200 : 404, known ? video.length : -1);
      try (OutputStream body = exchange.getResponseBody()) {
        if (known) {
          body.write(video);
        }
      }
    });
    server.start();
    // commit writes the base URL before the task runs; the task is expected to read it from this
    // preference file.
    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
        .putString("videoSite", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    final String downloads = tmp.newFolder("downloads").getPath() + "/";
    final List<String> results = new ArrayList<>();
    EventTaskProcessFile listener = new EventTaskProcessFile() {
      @Override public boolean onProcessing(int what, String path) { return false; }
      @Override public void onResult(int what, String path, String name, String target) {
        results.add(what + "|" + path + "|" + name + "|" + target);
      }
    };
    TaskDownloadVideo task = new TaskDownloadVideo(10, context, "abc_12-3", "Song", downloads);
    task.setEventTaskProcessFile(listener);
    task.Run();
    Media.await(() -> results.size() == 1, 10_000);
    // On success the result reads code, then downloads + name + ".mp4", then the name, then the
    // target folder.
    assertEquals("10|" + downloads + "Song.mp4|Song|" + downloads, results.get(0));
    assertArrayEquals(video, Files.readAllBytes(new File(downloads + "Song.mp4").toPath()));

    task = new TaskDownloadVideo(11, context, "removed", "Gone", downloads);
    task.setEventTaskProcessFile(listener);
    task.Run();
    Media.await(() -> results.size() == 2, 10_000);
    // The id "removed" gets a 404, which is reported with an empty path, and no Gone.mp4 is left
    // behind.
    assertEquals("11||Gone|" + downloads, results.get(1));
    assertFalse(new File(downloads + "Gone.mp4").exists());
  }
}
