/*
 * Starts a local VideoSite from sample files and stores its address in the "videoSite" preference
 * before building a YoutobeVideoListView. The test searches by voice text twice, once for a word
 * with no match and once after stopping the site. It checks the toast text each time and that the
 * adapter stays empty.
 */
package com.galmenix.files.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.Size;
import com.galmenix.files.event.EventFileClick;
import com.galmenix.files.fragment.ManagerSelectedItem;
import com.galmenix.files.fragment.YoutubeVideoAdapter;
import java.io.File;
import java.util.List;
import com.galmenix.files.main.Media;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import site.VideoSite;

@RunWith(RobolectricTestRunner.class)
public class YoutobeVideoListViewTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private VideoSite site;
  private YoutobeVideoListView view;
  private YoutubeVideoAdapter adapter;

  @Before
  public void setUp() throws Exception {
    // The samples live under target/video-samples, relative to the directory the tests run in.
    File samples = new File("target/video-samples");
    VideoSite.makeSamples(samples);
    site = VideoSite.start(samples);
    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
        .putString("videoSite", site.getAddress()).commit();
    // Request code 100 with a listener that does nothing, as only toasts and the adapter are
    // checked.
    view = new YoutobeVideoListView(100, new EventFileClick() {
      public void onItemSelected(int req, int group, int child, ManagerSelectedItem items) {}
      public void onItemFileClick(int req, FileHolder holder) {}
      public boolean onApplyResultClick(int req, List<FileHolder> holders) {
        return false;
      }
      public void onItemDirClick(int req, String dir) {}
    }, context, new Size(0, 0), null);
    adapter = (YoutubeVideoAdapter) view.getAdapter();
  }

  @After
  public void tearDown() {
    site.stop();
  }

  @Test
  public void noResultOrNoSiteShowsAToastAndKeepsTheList() throws Exception {
    // "opera" finds nothing; up to 30 s is allowed for the first toast.
    view.findByVoice("opera");
    Media.await(() -> ShadowToast.shownToastCount() == 1, 30_000);
    assertEquals("No video found for \"opera\"", ShadowToast.getTextOfLatestToast());

    // With the site stopped, the next search cannot connect, which shows a second toast while the
    // list stays at 0 items.
    site.stop();
    view.findByVoice("dance");
    Media.await(() -> ShadowToast.shownToastCount() == 2, 30_000);
    assertEquals("Cannot reach the video site", ShadowToast.getTextOfLatestToast());
    assertEquals(0, adapter.getCount());
  }
}
