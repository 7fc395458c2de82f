package com.solsavia.apk.explorer.default_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

  // The fields have no setters: values arrive by deserialisation or reflection.
  private static <T> T set(T target, String name, Object value) throws Exception {
    Field f = target.getClass().getDeclaredField(name);
    f.setAccessible(true);
    f.set(target, value);
    return target;
  }

  private static Object get(Object target, String name) throws Exception {
    Field f = target.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(target);
  }

  private final AdCreative creative = new AdCreative();
  private final AdDisplay display = new AdDisplay();
  private final AdNetwork network = new AdNetwork();

  private static void assertCarries(AdRequestData data, AdCreative c, AdDisplay d, AdNetwork n) {
    assertEquals("req", data.getRequestId());
    assertEquals("place", data.getPlacementId());
    assertSame(c, data.getCreative());
    assertSame(d, data.getDisplay());
    assertSame(n, data.getNetwork());
  }

  @Test
  public void requestDataFromResponseTakesTheFirstSlot() throws Exception {
    AdSlot first = set(set(set(new AdSlot(), "creative", creative), "display", display), "network", network);
    AdResponse response = set(set(new AdResponse(), "requestId", "req"), "placementId", "place");
    set(response, "adUnits", Arrays.asList(first, new AdSlot()));
    assertCarries(AdRequestData.fromAdResponse(response), creative, display, network);
  }

  @Test
  public void requestDataFromPrecacheItemCarriesItsFields() throws Exception {
    PrecacheItem item = set(set(new PrecacheItem(), "requestId", "req"), "placementId", "place");
    set(set(set(item, "creative", creative), "display", display), "network", network);
    assertCarries(AdRequestData.fromPrecacheItem(item), creative, display, network);
  }

  @Test
  public void precacheItemRenamesItsResource() throws Exception {
    PrecacheItem item = set(new PrecacheItem(), "resource", new CachedResource());
    item.setName("clip");
    assertEquals("clip", item.getResource().getName());
  }

  @Test
  public void sessionShowsOnlyWhenReadyAndNotAfterReset() throws Exception {
    StringBuilder log = new StringBuilder();
    AdSession session = new AdSession();
    session.adView = new AdPlayer() {
      public void stop() { log.append("stop "); }
      public void release() { log.append("release "); }
      public void seekTo(int position) { log.append("seek" + position + " "); }
      public void start(StartReason reason) { log.append(reason + " "); }
    };
    set(session, "progressTracker", (ProgressTracker) () -> 7);
    assertFalse(session.show());
    ((EventSubscriber<AdReadyEvent>) get(session, "readyListener")).onEvent(new AdReadyEvent());
    assertTrue(session.show());
    session.reset();
    assertFalse(session.show());
    assertEquals("seek7 AUTO_STARTED stop release ", log.toString());
  }
}
