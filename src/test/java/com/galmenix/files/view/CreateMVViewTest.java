/*
 * Builds a CreateMVView with a stub MyDir and a listener that keeps each CreateMVHolder it
 * receives. The test sets the preview files to a video, a real WAV and the video again. It clicks
 * the create button and checks the paths, voice length and voice volume in the holder.
 */
package com.galmenix.files.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.galmenix.files.common.CreateMVHolder;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.MyDir;
import com.galmenix.files.event.EventCreateMV;
import com.galmenix.files.main.Media;
import com.photo.slide.show.mask.R;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateMVViewTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private static FileHolder holder(File file) {
    return new FileHolder(file.getName(), "", "", file.getPath(), "file_icon", "f_file");
  }

  @Test
  public void createHandsAFilledHolderToTheListener() throws Exception {
    // A 2 s WAV as ffmpeg writes it: a LIST section between "fmt " and "data".
    File voice = new File(tmp.getRoot(), "song.wav");
    // No -y is needed since the file is new; 2 s at 16000 Hz is 32000 samples.
    Media.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=2:sample_rate=16000", voice.getPath());
    // song.mp4 is an empty file; only its path is compared.
    File video = tmp.newFile("song.mp4");
    final List<CreateMVHolder> created = new ArrayList<>();
    // The local dir is "/" and every other dir is empty.
    MyDir dirs = new MyDir() {
      public String getLocalDir() { return "/"; }
      public String getImageDir() { return ""; }
      public String getVoiceDir() { return ""; }
      public String getMVDir() { return ""; }
      public String getBackgroundDir() { return ""; }
      public String getDownloadDir() { return ""; }
    };
    Context context = RuntimeEnvironment.getApplication();
    CreateMVView view = new CreateMVView(103, new EventCreateMV() {
      @Override
      public boolean onCreateMV(int req, CreateMVHolder h) {
        created.add(h);
        return true;
      }
    }, context, false, null, dirs);

    // The order is video, voice, video: the first entry becomes pathMusic and fileHolders[0], and
    // the WAV becomes pathVoice.
    view.setPreviewFiles(Arrays.asList(holder(video), holder(voice), holder(video)));
    view.findViewById(R.id.create_mv_btn).performClick();

    CreateMVHolder h = created.get(0);
    assertEquals(video.getPath(), h.pathMusic);
    assertEquals(voice.getPath(), h.pathVoice);
    assertEquals(video.getPath(), h.fileHolders.get(0).path);
    // durationVoice is in milliseconds, so 2 s of voice gives 2000; valueVoice is 1.0.
    assertEquals(2000, h.durationVoice);
    assertEquals(1.0f, h.valueVoice, 0f);
  }
}
