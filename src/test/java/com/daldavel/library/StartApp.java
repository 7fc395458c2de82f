package com.daldavel.library;

import com.galmenix.files.fragment.ExploreFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the program under Robolectric, its host, and prints
 * the screen it shows: the explore dialog's areas over the studio.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    SplashActivity activity = AppHost.start();
    StringBuilder screen = new StringBuilder("== Explore dialog ==\n");
    ExploreFragment explore = (ExploreFragment) activity.getFragmentManager().findFragmentByTag("FileSearchFragment");
    AppHost.print(explore.getDialog().getWindow().getDecorView(), "", screen);
    screen.append("== Studio (behind it) ==\n");
    AppHost.print(activity.getWindow().getDecorView(), "", screen);
    System.out.println(screen);
  }
}
