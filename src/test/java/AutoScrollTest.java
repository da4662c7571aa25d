/*
 * Checks auto-scroll on the first main item's page through the emulator. FIRE switches it on and
 * off, and the '0' key brings up its bar. Holding DOWN makes it run faster. After '3', a tap on
 * the top bar asks before switching it on, and the left soft key answers yes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AutoScrollTest {
  /**
   * Counts the scroll-bar grey in the strip at the right edge, x 172 to 175 and y 20 to 199; zero
   * means the bar is off.
   */
  static int bar() {
    return Host.count(0xc8c8c8, 172, 20, 176, 200);
  }

  @Test
  public void fireStartsAndStopsItKeysSetItsSpeedAndZeroItsBar() throws Exception {
    Host.startToMenu(false);
    Host.open(0);
    Host.waitPage();
    Host.key(-5);
    Host.waitFor("auto-scroll", () -> TextView.getScrollY() > 190);
    Thread.sleep(100);
    assertEquals("its bar is off", 0, bar());
    Host.key(48);
    Host.waitFor("its bar", () -> bar() > 0);
    int start = TextView.getScrollY();
    Thread.sleep(300);
    int slow = TextView.getScrollY() - start;
    // Host.key presses and releases DOWN, then keyPressed holds it again, so the 200 ms measured
    // next runs while DOWN is held down.
    Host.key(-2);
    Host.display.keyPressed(-2);
    Thread.sleep(100);
    start = TextView.getScrollY();
    Thread.sleep(200);
    int fast = TextView.getScrollY() - start;
    Host.display.keyReleased(-2);
    assertTrue("DOWN speeds it up: " + slow + " in 300 ms, then " + fast + " in 200 ms", fast > slow);
    Host.key(-5);
    Thread.sleep(100);
    int stopped = TextView.getScrollY();
    Thread.sleep(300);
    assertEquals("FIRE stops it", stopped, TextView.getScrollY());

    // '3' returns to the top, scroll 180, so a tap that started scrolling would show as a value
    // above 180.
    Host.key(51);
    Host.tap(88, 10);
    Thread.sleep(300);
    assertEquals("the tap asks first", 180, TextView.getScrollY());
    Host.key(-6);
    Host.waitFor("auto-scroll switched on", () -> TextView.getScrollY() > 180);
  }
}
