/*
 * The last submenu chapter points at a missing page. FIRE shows its notice as white pixels in rows
 * 100 to 119, and the notice stays until the right soft key. An empty page then opens, where '9'
 * leaves the scroll at 180. A second back returns to the submenu with the cursor still on index 7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NoticeTest {
  static int notice() {
    return Host.count(0xffffff, 0, 100, 176, 120);
  }

  @Test
  public void aMissingPageShowsItsNoticeUntilBackThenOpensEmpty() throws Exception {
    Host.startToMenu(false);
    Host.open(1);
    Host.waitFor("chapters.mnu", () -> Host.items() == 8);
    Host.key(-1);
    Host.waitFor("UP wrapping to the end", () -> MenuList.getSelectedIndex() == 7);
    assertEquals("Пропавшая глава", MenuList.getSelectedText());
    Host.key(-5);
    Host.waitFor("the notice", () -> notice() > 20);
    Thread.sleep(500);
    assertTrue("it stays", notice() > 20);
    Host.key(-7);
    Host.waitPage();
    Host.key(57);
    assertEquals("the page is empty", 180, TextView.getScrollY());
    Host.key(-7);
    Host.waitFor("chapters.mnu", () -> Host.cursor() > 0);
    assertEquals(7, MenuList.getSelectedIndex());
  }
}
