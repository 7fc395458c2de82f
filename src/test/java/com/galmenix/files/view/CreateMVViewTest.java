package com.galmenix.files.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.galmenix.files.common.CreateMVHolder;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.MyDir;
import com.galmenix.files.event.EventCreateMV;
import com.photo.slide.show.mask.R;
import java.io.File;
import java.io.RandomAccessFile;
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
    // A 16 kHz mono 16-bit WAV: 32000 bytes/s, 64000 bytes of data = 2000 ms.
    File voice = tmp.newFile("song.wav");
    try (RandomAccessFile f = new RandomAccessFile(voice, "rw")) {
      f.setLength(44 + 64000);
      f.seek(28);
      f.write(new byte[] {0x00, 0x7D, 0, 0});
      f.seek(40);
      f.write(new byte[] {0x00, (byte) 0xFA, 0, 0});
    }
    File video = tmp.newFile("song.mp4");
    final List<CreateMVHolder> created = new ArrayList<>();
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

    view.setPreviewFiles(Arrays.asList(holder(video), holder(voice), holder(video)));
    view.findViewById(R.id.create_mv_btn).performClick();

    CreateMVHolder h = created.get(0);
    assertEquals(video.getPath(), h.pathMusic);
    assertEquals(voice.getPath(), h.pathVoice);
    assertEquals(video.getPath(), h.fileHolders.get(0).path);
    assertEquals(2000, h.durationVoice);
    assertEquals(1.0f, h.valueVoice, 0f);
  }
}
