/*
 * Robolectric tests of ButtonValue. They check that it takes its limits and style from the
 * duration_setting_root layout, and that a cancelled press stops stepping.
 */
package com.camera.show.editor.media;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import com.photo.slide.show.mask.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ButtonValueTest {

  @Test
  public void readsMaxMinAndStyleFromItsLayoutAttributes() {
    Context context = RuntimeEnvironment.getApplication();
    View root = LayoutInflater.from(context).inflate(R.layout.duration_setting_root, null);
    ButtonValue minus = root.findViewById(R.id.dec_adjust_duration);
    ButtonValue plus = root.findViewById(R.id.inc_adjust_duration);
    assertEquals(0, minus.getMaxValue());
    assertEquals(-10, minus.getMinValue());
    assertEquals(0, minus.getStyleProperty());
    assertEquals(10, plus.getMaxValue());
    assertEquals(1, plus.getStyleProperty());
  }

  @Test
  public void stopsSteppingWhenItsParentTakesTheGesture() {
    Context context = RuntimeEnvironment.getApplication();
    ButtonValue plus = LayoutInflater.from(context).inflate(R.layout.duration_setting_root, null).findViewById(R.id.inc_adjust_duration);
    // The arguments are downTime, eventTime, action, x, y and metaState.
    plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    ShadowLooper.idleMainLooper();
    plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
    // Two seconds of looper time would let any still-scheduled repeat fire. The value staying at 1
    // shows that only the single step from the press counted.
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    assertEquals(1, plus.getValue());
  }
}
