/*
 * Scrolls the first main item's page. DOWN moves by whole 10-pixel lines and UP goes back. '3'
 * jumps to the top, RIGHT moves by whole 180-pixel views and LEFT goes back. '9' jumps to the end,
 * where DOWN is clamped. With sound off no player opens, and back returns to the menu with "Книга"
 * selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Players;

import org.junit.Test;

public class TextPageTest {
  @Test
  public void aPageScrollsByLinePageAndToItsEndsAndBackReturns() throws Exception {
    Host.startToMenu(false);
    Host.open(0);
    Host.waitPage();
    assertTrue("the page's picture", Host.count(0x6a8c3a, 0, 20, 176, 200) > 0);
    Host.key(-2);
    // The scroll value starts at 180, the view height, so this difference is the distance moved.
    int lines = TextView.getScrollY() - 180;
    assertTrue("lines of the scroll step while DOWN is held", lines > 0 && lines % 10 == 0);
    Host.key(-1);
    assertTrue(TextView.getScrollY() < 180 + lines);
    Host.key(51);
    assertEquals("the top", 180, TextView.getScrollY());
    Host.key(-4);
    int pages = TextView.getScrollY() - 180;
    assertTrue("pages of the view's height", pages > 0 && pages % 180 == 0);
    assertTrue("the scroll bar", Host.count(0xc8c8c8, 172, 20, 176, 200) > 0);
    Host.key(-3);
    assertEquals(180, TextView.getScrollY());
    Host.key(57);
    int bottom = TextView.getScrollY();
    assertTrue(bottom > 3 * 180);
    Host.key(-2);
    assertEquals("clamped at the end", bottom, TextView.getScrollY());
    Host.key(51);
    assertEquals(180, TextView.getScrollY());
    assertEquals("no music with the sound off", 0, Players.open().size());
    Host.key(-7);
    Host.waitFor("the menu", () -> Host.rgb(88, 40) == 0x8c6a3a);
    assertEquals("Книга", MenuList.getSelectedText());
  }
}
