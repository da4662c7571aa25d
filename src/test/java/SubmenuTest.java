/*
 * The second main item opens an 8-item submenu. '#' or the right soft key returns to the main menu
 * with the cursor back on index 1. pages() staying at 1 shows that each back ends the submenu's
 * showPage rather than adding another.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SubmenuTest {
  @Test
  public void aMnuTargetOpensItsMenuAndBackReturnsToTheParentsCursor() throws Exception {
    Host.startToMenu(false);
    Host.open(1);
    Host.waitFor("chapters.mnu", () -> Host.items() == 8);
    assertEquals("Глава первая", MenuList.getSelectedText());
    Host.key(-2);
    Host.key(35);
    Host.waitFor("main.mnu", () -> Host.items() == 4);
    assertEquals("Главы", MenuList.getSelectedText());
    assertEquals("back leaves no page waiting", 1, Host.pages());
    Host.open(1);
    Host.waitFor("chapters.mnu", () -> Host.items() == 8);
    Host.key(-7);
    Host.waitFor("main.mnu with the right soft key", () -> Host.items() == 4);
    assertEquals(1, MenuList.getSelectedIndex());
    assertEquals(1, Host.pages());
  }
}
