package com.solsavia.apk.explorer.default_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

  @Test
  public void enabledAdsShowABannerAndAnInterstitialThatReloadsAfterClosing() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AdManager ads = new AdManager(activity, true);
    assertTrue(ads.isAdsEnabled());
    assertEquals("Ad", ((TextView) ads.createBanner()).getText().toString());

    shadowOf(Looper.getMainLooper()).idle();
    ads.showInterstitial();
    Dialog first = ShadowDialog.getLatestDialog();
    assertTrue(first.isShowing());

    first.dismiss();
    shadowOf(Looper.getMainLooper()).idle();
    ads.showInterstitial();
    assertNotSame(first, ShadowDialog.getLatestDialog());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
