/*
 * Either the '0' key or a tap on the top bar turns the main menu between portrait, screenWidth
 * 176, and landscape, 220. bar() looks for the bar colour, found at x 165 in landscape and at the
 * top-left corner in portrait. The cursor stays on its item across turns.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RotationTest {
  static boolean bar(int x, int y) {
    return Host.rgb(x, y) == 0x2a3f66;
  }

  @Test
  public void zeroOrATapOnTheTopBarTurnsTheMenu() throws Exception {
    Host.startToMenu(false);
    Host.key(-2);
    Host.key(48);
    Host.waitFor("landscape", () -> ReaderCanvas.screenWidth == 220 && bar(165, 110));
    assertEquals("the cursor stays", 1, MenuList.getSelectedIndex());
    Host.tap(165, 60);
    Host.waitFor("portrait", () -> ReaderCanvas.screenWidth == 176 && bar(2, 5) && !bar(165, 110));
    Host.tap(88, 10);
    Host.waitFor("landscape by a tap", () -> ReaderCanvas.screenWidth == 220);
    // Still one showPage frame after three turns: each turn lays the menu out again rather than
    // opening a new level.
    assertEquals("a turn leaves no page waiting", 1, Host.pages());
  }
}
