/*
 * Builds an AdManager with ads enabled and shows an interstitial, which appears as a dialog. After
 * that dialog is dismissed, a second show must open a different dialog that is also showing.
 */
package com.solsavia.apk.explorer.default_;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

  @Test
  public void enabledAdsShowAnInterstitialThatReloadsAfterClosing() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AdManager ads = new AdManager(activity, true);

    // Runs any queued main-thread work before the first show.
    shadowOf(Looper.getMainLooper()).idle();
    ads.showInterstitial();
    Dialog first = ShadowDialog.getLatestDialog();
    assertTrue(first.isShowing());

    first.dismiss();
    // Idling after the dismissal lets any work it posts run before the second show.
    shadowOf(Looper.getMainLooper()).idle();
    ads.showInterstitial();
    // A new dialog, not the first one shown again.
    assertNotSame(first, ShadowDialog.getLatestDialog());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
