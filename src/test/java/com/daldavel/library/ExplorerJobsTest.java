/*
 * Robolectric tests that start SplashActivity through AppHost, look up its explore fragment by the
 * tag "FileSearchFragment", and drive it the way a user would: through the popup menu behind
 * main_btn, the expandable file list in view_bottom and the preview child fragment in view_top.
 * Because a tap on a file can randomly become an ad tap instead of playing, tap and play tell the
 * two apart by the toast it leaves. The files helper registers each new file with
 * ShadowMediaPlayer so that playback ends after a set amount of looper time. The tests check the
 * outcome through the views shown, the intents started, the permissions requested, and the toasts
 * and dialogs that appear.
 */
package com.daldavel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.fragment.ExploreFragment;
import com.galmenix.files.main.Media;
import com.galmenix.files.view.CreateMVView;
import com.galmenix.files.view.ExploreListView;
import com.galmenix.files.view.YoutobeVideoListView;
import com.photo.slide.show.mask.R;
import com.solsavia.apk.explorer.default_.AppPaths;
import com.solsavia.apk.explorer.default_.KaraokeControlView;
import com.solsavia.apk.explorer.default_.MediaPreviewFragment;
import com.solsavia.apk.explorer.default_.ProcessControlView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Items 1, 2 and 6 of issue 11: the start menu, the explorer, the rate button and Back, each
 * driven from SplashActivity's own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplorerJobsTest {

  /**
   * Recreated for each test by start(), so no screen state carries over between tests.
   */
  private SplashActivity activity;
  private ExploreFragment explore;

  @Before
  public void start() throws Exception {
    activity = AppHost.start();
    // The fragment that holds the three areas (view_top, view_mid, view_bottom) every helper reads
    // from.
    explore = (ExploreFragment) activity.getFragmentManager().findFragmentByTag("FileSearchFragment");
  }

  private static void idle(long ms) {
    // Advances the main looper's clock by ms and runs whatever falls due; idle(0) runs only the
    // work that is already due, such as posted handlers.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private void menu(int item) {
    explore.main_btn.performClick();
    // Robolectric shows no real popup to click, so the item is found by id and handed straight to
    // the popup's own listener.
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    // Runs the work the menu item posted, so the caller can assert on its result straight away.
    idle(0);
  }

  /** What the explore dialog shows in an area (view_mid, view_bottom). */
  private View area(int id) {
    // Each area holds the panel it shows as its first child.
    return ((ViewGroup) explore.getView().findViewById(id)).getChildAt(0);
  }

  private MediaPreviewFragment preview() {
    // The preview is the child fragment placed in view_top.
    return (MediaPreviewFragment) explore.getChildFragmentManager().findFragmentById(R.id.view_top);
  }

  /** What the preview shows: its class or, for an image from resources, the resource's name. */
  private String shown() {
    // groupViewContainer, then its first child, then that child's first child: the view that
    // actually renders the current file.
    View view = ((ViewGroup) ((ViewGroup) preview().getView().findViewById(R.id.groupViewContainer)).getChildAt(0)).getChildAt(0);
    if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
      // getCreatedFromResId is the resource the drawable came from; it is 0 when the drawable was
      // not loaded from a resource, so "icon_music_disk" comes back for an mp3 but "ImageView" for
      // a decoded jpg.
      int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
      if (res > 0) {
        return activity.getResources().getResourceEntryName(res);
      }
    }
    return view.getClass().getSimpleName();
  }

  private static boolean drawsGreen(View view) {
    // Renders the view offscreen at its laid-out size; Bitmap.createBitmap throws when the width
    // or height is zero, so the view must already be measured.
    Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(drawn));
    return Media.showsGreen(drawn);
  }

  private ExpandableListView list() {
    return (ExpandableListView) area(R.id.view_bottom).findViewById(R.id.list_explore);
  }

  private String names() {
    ExpandableListAdapter adapter = list().getExpandableListAdapter();
    StringBuilder b = new StringBuilder();
    // Only group 0 is read, the single folder the list shows; an empty folder gives "".
    for (int i = 0; i < adapter.getChildrenCount(0); i++) {
      b.append(((FileHolder) adapter.getChild(0, i)).name).append(' ');
    }
    return b.toString().trim();
  }

  private int row(String name) {
    // Splitting on spaces works because every file name used with row has no space; a missing name
    // gives -1.
    return Arrays.asList(names().split(" ")).indexOf(name);
  }

  /** Taps a row once; true when SplashActivity's Random made it the one-in-nine ad tap. */
  private boolean tap(String name) {
    int toasts = ShadowToast.shownToastCount();
    // Flat position 0 is the group header, so child row r sits at position r + 1; for example row
    // 0 is clicked at position 1.
    list().performItemClick(null, row(name) + 1, row(name));
    idle(0);
    // An ad tap is recognised only by a new toast with this exact text, which is why the count is
    // taken before the click.
    return ShadowToast.shownToastCount() > toasts && "Please select again".equals(ShadowToast.getTextOfLatestToast());
  }

  /** Taps a row until a tap is not the ad tap, so that the file plays. */
  private void play(String name) {
    // Bounded at 100 taps so that a run of ad taps fails the test instead of looping forever.
    for (int i = 0; i < 100; i++) {
      if (!tap(name)) {
        return;
      }
    }
    fail("every tap was the ad tap");
  }

  /** Files beside the samples in exploreDir/Media; the media ones last a second. */
  private void files(String... names) throws Exception {
    for (String name : names) {
      // exploreDir is joined to "Media" by plain concatenation, so it has to end with a separator.
      File file = new File(AppPaths.exploreDir + "Media", name);
      file.createNewFile();
      // MediaInfo(1000, 0) gives each file a duration of 1000 ms and no preparation delay, so it
      // completes once 1000 ms of looper time has passed.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(1000, 0));
    }
  }

  private static AlertDialog latestAlert() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Also fails when the latest dialog was already dismissed.
    assertTrue(dialog.isShowing());
    return dialog;
  }

  @Test
  public void menuPutsEachListWithItsPanelInTheDialog() {
    // Each menu item replaces both the list in view_bottom and the panel in view_mid.
    menu(R.id.add_2);
    assertTrue(area(R.id.view_bottom) instanceof YoutobeVideoListView);
    assertTrue(area(R.id.view_mid) instanceof KaraokeControlView);
    menu(R.id.add_3);
    assertTrue(area(R.id.view_bottom) instanceof CreateMVView);
    assertTrue(area(R.id.view_mid) instanceof ProcessControlView);
    menu(R.id.add_1);
    assertTrue(area(R.id.view_bottom) instanceof ExploreListView);
    // The explorer's panel is recognised by its Apply button, since it has no dedicated class.
    assertEquals("Apply", ((TextView) area(R.id.view_mid).findViewById(R.id.btnApply)).getText().toString());
  }

  @Test
  public void voiceSearchTextReachesTheYouTubeList() throws Exception {
    menu(R.id.add_2);
    // add_2 opens the YouTube list first, so that add_4's voice search has a list to fill.
    menu(R.id.add_4);
    IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
    ArrayList<String> heard = new ArrayList<>(Arrays.asList("karaoke song", "carry okay song"));
    // Plays the speech recognizer's answer with two candidate phrases.
    shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
    YoutobeVideoListView youtube = (YoutobeVideoListView) area(R.id.view_bottom);
    // The search fills the list asynchronously, so the count is polled for up to 10 s.
    Media.await(() -> youtube.getCount() > 0, 10_000);
    assertEquals(2, youtube.getCount());
    assertEquals("karaoke song one", ((FileHolder) youtube.getItemAtPosition(0)).name);
  }

  @Test
  public void speakerAndPhoneStatePermissionThenARingingCallPauses() throws Exception {
    // The first add_5 only asks for RECORD_AUDIO and leaves the speaker off; once the permission
    // is granted, a second add_5 turns it on.
    menu(R.id.add_5);
    PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
    AudioManager audio = activity.getSystemService(AudioManager.class);
    assertFalse(audio.isSpeakerphoneOn());
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    menu(R.id.add_5);
    assertTrue(audio.isSpeakerphoneOn());

    // add_6 first shows a dialog explaining the reason, and only its positive button sends the
    // READ_PHONE_STATE request, with request code 4.
    menu(R.id.add_6);
    AlertDialog reason = latestAlert();
    assertEquals("This is the right to allow the multimedia player to automatically pause when a call comes in.",
        shadowOf(reason).getMessage().toString());
    reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle(0);
    asked = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
    assertEquals(4, asked.requestCode);
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

    // Opens the Media folder (row 0, at position 1) so that its files can be played.
    list().performItemClick(null, 1, 0);
    play("dance_party_video.mp4");
    // A call rings: the system's call state changes and it broadcasts the new phone state.
    shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
    activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
    idle(0);
    // The app answers the ringing call with a "pause" toast.
    assertEquals("pause", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void mediaControlsShowTheStopButtonWhilePlaying() {
    list().performItemClick(null, 1, 0);
    play("dance_party_video.mp4");
    // add_7 shows the media controls; while a file is playing, the play button carries the stop
    // drawable.
    menu(R.id.add_7);
    View controls = preview().getView().findViewById(R.id.groupViewControl);
    ImageView playButton = controls.findViewById(R.id.play_btn);
    assertEquals(R.drawable.uvv_stop_btn, shadowOf(playButton.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void explorerBrowsesAndPlaysEachKindOfFileExceptOnTheAdTap() throws Exception {
    files("song.mp3", "voice.wav", "photo.jpg", "pic.png", "app.apk", "note.txt", "Main.java", "layout.xml", "data.bin");
    // At the root the list shows only the Media folder.
    assertEquals("Media", names());
    list().performItemClick(null, 1, 0);
    // The listing puts ".." first and sorts without regard to case: Main.java falls between
    // layout.xml and note.txt.
    assertEquals(".. app.apk dance_party_video.mp4 data.bin karaoke_song_one.mp4 karaoke_song_two.mp4 layout.xml"
        + " Main.java note.txt photo.jpg pic.png song.mp3 voice.wav", names());
    // Row 0 is "..", which leads back to the root; the second click opens Media again.
    list().performItemClick(null, 1, 0);
    assertEquals("Media", names());
    list().performItemClick(null, 1, 0);

    // Each entry is a file name and what shown() should report for it: a resource name, or the
    // class of the rendering view.
    String[] shows = {"dance_party_video.mp4 SurfaceView", "song.mp3 icon_music_disk", "voice.wav icon_music_disk",
        "photo.jpg ImageView", "pic.png ImageView", "note.txt HtmlViewer", "Main.java HtmlViewer",
        "layout.xml HtmlViewer", "data.bin file_icon"};
    for (String expected : shows) {
      String name = expected.split(" ")[0];
      play(name);
      assertEquals(expected, name + " " + shown());
    }
    // With RECORD_AUDIO granted, a playing mp3 shows its waveform, drawn in green from the Visualizer's captures.
    Media.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=1", AppPaths.exploreDir + "Media/song.mp3");
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    play("song.mp3");
    assertEquals("WaveformView", shown());
    View wave = ((ViewGroup) ((ViewGroup) preview().getView().findViewById(R.id.groupViewContainer)).getChildAt(0)).getChildAt(0);
    // The waveform turns green only as captures arrive, so it is polled for up to 3 s.
    Media.await(() -> drawsGreen(wave), 3000);
    play("app.apk");
    // An apk is not previewed; playing it starts an install intent with the package-archive MIME
    // type.
    Intent install = shadowOf(activity).getNextStartedActivity();
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertTrue(install.getDataString().endsWith("/Media/app.apk"));

    // The ad tap shows the interstitial and leaves the preview as it was.
    play("data.bin");
    // Every tap that is not an ad plays the video, so data.bin is played again each time to
    // restore the file_icon preview; the loop gives up after 300 tries.
    for (int taps = 0; !tap("dance_party_video.mp4"); taps++) {
      assertTrue("no ad tap", taps < 300);
      play("data.bin");
    }
    assertEquals("file_icon", shown());
    assertEquals("Ad", shadowOf(latestAlert()).getTitle().toString());
  }

  @Test
  public void appliedMediaBecomeThePlaylistAndPlaybackMovesOnThroughIt() throws Exception {
    files("song.mp3", "voice.wav", "note.txt");
    list().performItemClick(null, 1, 0);
    for (String name : new String[] {"dance_party_video.mp4", "note.txt", "song.mp3", "voice.wav"}) {
      // getChildView builds a fresh row view, and clicking its selection_files box ticks that
      // file.
      list().getExpandableListAdapter().getChildView(0, row(name), false, null, list())
          .findViewById(R.id.selection_files).performClick();
    }
    // Apply keeps only the media files, in the order they were ticked: note.txt is dropped.
    area(R.id.view_mid).findViewById(R.id.btnApply).performClick();
    StringBuilder playlist = new StringBuilder();
    for (FileHolder file : preview().getFileList()) {
      playlist.append(file.name).append(' ');
    }
    assertEquals("dance_party_video.mp4 song.mp3 voice.wav ", playlist.toString());

    play("dance_party_video.mp4");
    assertEquals("SurfaceView", shown());
    // Once the video has finished, the preview moves to index 1, song.mp3, which is registered to
    // last 1000 ms; each further 1100 ms moves it one step on, wrapping from index 2 back to 0.
    idle(4100);
    assertEquals(1, preview().currentIndex);
    assertEquals("icon_music_disk", shown());
    idle(1100);
    assertEquals(2, preview().currentIndex);
    idle(1100);
    assertEquals(0, preview().currentIndex);
    assertEquals("SurfaceView", shown());
    // A tapped file of the list becomes the place next goes on from.
    play("voice.wav");
    idle(1100);
    assertEquals(0, preview().currentIndex);
  }

  @Test
  public void rateButtonOpensTheRateDialogAndBackTwiceWithinFiveSecondsQuits() {
    menu(R.id.add_2);
    ((KaraokeControlView) area(R.id.view_mid)).rateButton.performClick();
    assertEquals("If you like this app, would you mind take a minute to rate this or share on facebook. Thank !",
        shadowOf(latestAlert()).getMessage().toString());

    Dialog screen = explore.getDialog();
    // The first Back only shows a toast; after 5001 ms that window has passed, so the next Back
    // only warns again, and a third Back within 5 s finishes the activity.
    screen.onBackPressed();
    assertEquals("Please back again to quit", ShadowToast.getTextOfLatestToast());
    idle(5001);
    screen.onBackPressed();
    assertFalse(activity.isFinishing());
    screen.onBackPressed();
    assertTrue(activity.isFinishing());
  }
}
