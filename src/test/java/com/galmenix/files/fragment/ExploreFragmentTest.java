package com.galmenix.files.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.galmenix.files.event.EventGetView;
import com.google.android.gms.ads.AdView;
import com.photo.slide.show.mask.R;
import com.solsavia.apk.explorer.default_.AdFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {

  @Test
  public void dialogShowsItsFourAreasFromTheCallbacks() {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final ExploreFragment fragment = ExploreFragment.newInstance(101, activity);
    final TextView top = new TextView(activity);
    final TextView bottom = new TextView(activity);
    final TextView mid = new TextView(activity);
    final int[] finished = {0};
    fragment.setEventGetView(new EventGetView() {
      @Override
      public View onGetAdsView(int req, Context c, ViewGroup parent, FragmentTransaction ft, int id) {
        ft.replace(id, AdFragment.newInstance(-1, activity));
        ft.commit();
        return null;
      }

      @Override
      public View onGetBottomView(int req, Context c, ViewGroup parent) {
        return bottom;
      }

      @Override
      public View onGetMidView(int req, Context c, ViewGroup parent) {
        return mid;
      }

      @Override
      public View onGetTopView(int req, Context c, ViewGroup parent, FragmentTransaction ft, int id) {
        return top;
      }

      @Override
      public void onViewCreatedFinish(int req, View view) {
        finished[0]++;
        assertNotNull(fragment.main_btn);
        fragment.getDisplayView();
        fragment.getRemoteView();
        fragment.getControlView();
        fragment.getAdsView();
      }
    });
    fragment.show(activity.getFragmentManager(), "FileSearchFragment");
    shadowOf(Looper.getMainLooper()).idle();
    // The list is asked for again, as SplashActivity does when it switches back to it.
    fragment.getRemoteView();

    View root = fragment.getView();
    assertEquals(1, finished[0]);
    assertSame(top, ((ViewGroup) root.findViewById(R.id.view_top)).getChildAt(0));
    assertSame(bottom, ((ViewGroup) root.findViewById(R.id.view_bottom)).getChildAt(0));
    assertEquals(1, ((ViewGroup) root.findViewById(R.id.view_bottom)).getChildCount());
    assertSame(mid, ((ViewGroup) root.findViewById(R.id.view_mid)).getChildAt(0));
    ViewGroup ads = root.findViewById(R.id.view_ads);
    assertNotNull(((ViewGroup) ads.getChildAt(0)).findViewById(R.id.groupViewContainer));
    AdView banner = (AdView) ((ViewGroup) ads.findViewById(R.id.groupViewContainer)).getChildAt(0);
    assertEquals("Ad", banner.getText().toString());
  }
}
