package com.solsavia.apk.explorer.default_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageButton;
import org.robolectric.RuntimeEnvironment;
import com.photo.slide.show.mask.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlViewsTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void karaokePanelInflatesItsThreeButtonsByName() {
    KaraokeControlView view = new KaraokeControlView(context);
    assertNotNull((ImageButton) view.findViewById(R.id.mic_btn));
    assertNotNull((ImageButton) view.findViewById(R.id.record_btn));
    assertNotNull((ImageButton) view.findViewById(R.id.rate_btn));
  }

  @Test
  public void processPanelInflatesItsCancelButton() {
    ProcessControlView view = new ProcessControlView(context);
    Button cancel = view.findViewById(R.id.cancel_btn);
    assertEquals("Cancel", cancel.getText().toString());
  }
}
