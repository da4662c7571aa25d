/*
 * Walks the main menu and the 8-item submenu. UP and DOWN wrap, a tap selects, and the cursor row
 * draws its label in yellow. Moving below the sixth row scrolls the list and shows the bar. A
 * label too wide for its row runs over time, a drag moves the cursor, and a tap on the selected
 * row opens its page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
  @Test
  public void keysWrapTallListsScrollLongLabelsRunAndTouchSelects() throws Exception {
    Host.startToMenu(false);
    assertTrue("the selected label shows on the cursor", Host.count(0xffdc00, 5, 64, 171, 92) > 0);
    Host.key(-1);
    assertEquals("UP wraps to the end", 3, MenuList.getSelectedIndex());
    Host.key(-2);
    assertEquals("DOWN wraps to the start", 0, MenuList.getSelectedIndex());

    Host.tap(88, 106);
    assertEquals("a tap selects", 1, MenuList.getSelectedIndex());
    Host.key(-5);
    Host.waitFor("the submenu", () -> Host.items() == 8);
    for (int i = 0; i < 6; i++)
      Host.key(-2);
    assertEquals(6, MenuList.getSelectedIndex());
    // Submenu rows are 28 pixels high from y 20, so six fit in the 180 pixels; index 6 makes top
    // 1.
    assertEquals("the list scrolled", 1, MenuList.top);
    assertTrue("the scroll bar", Host.count(0xc8c8c8, 172, 20, 176, 200) > 0);

    Host.key(-1);
    Host.key(-1);
    assertEquals("Глава с очень длинным названием, которое не помещается", MenuList.getSelectedText());
    // Row centre is 20 + (index − top) × 28 + 14; with top 1 and index 4, that is 118. A 12-pixel
    // band around it is compared before and after 1.5 s.
    int row = 20 + (4 - MenuList.top) * 28 + 14;
    int[] before = Host.screen.getRGB(10, row - 6, 156, 12, null, 0, 156);
    Thread.sleep(1500);
    int[] after = Host.screen.getRGB(10, row - 6, 156, 12, null, 0, 156);
    assertTrue("the wide label runs", !java.util.Arrays.equals(before, after));

    // Press on the first visible row (y 34) and drag into the second (y 60); the cursor should end
    // up one below top.
    Host.display.pointerPressed(88, 20 + 14);
    Thread.sleep(120);
    Host.display.pointerDragged(88, 20 + 40);
    Thread.sleep(300);
    Host.display.pointerReleased(88, 20 + 40);
    Thread.sleep(120);
    assertEquals("a drag moves the cursor on from the row it starts on", MenuList.top + 1, MenuList.getSelectedIndex());
    // y 62 is the second visible row, already selected by the drag, so this tap opens it instead
    // of selecting it.
    Host.tap(88, 20 + 28 + 14);
    Host.waitFor("the page opened by a tap on the selected item", () -> TextView.getScrollY() == 180);
  }
}
