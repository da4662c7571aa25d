/*
 * Unit checks of MenuList and TextView with the emulator prepared but no MIDlet started. The
 * @BeforeClass gives ReaderCanvas a 176 by 220 off-screen Graphics and loads the font. Both
 * classes keep static state that carries across tests, so each test builds its own list or
 * viewport first. The checks cover the cursor window and its wrapping, pointer hits, word wrap,
 * scroll limits, where text starts and the width of a space.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** MenuList's and TextView's rules, with the emulator ready but no MIDlet running. */
public class ListAndTextRulesTest {
  @BeforeClass
  public static void font() throws Exception {
    Host.prepare(new FileInputStream(Host.MANIFEST));
    ReaderCanvas.graphics = Image.createImage(176, 220).getGraphics();
    TextView.init(1);
    TextView.loadFont("/font/font");
  }

  /**
   * Twenty-pixel rows in a box 100 high fit five rows, indexes 0 to 4 while top is 0; reset clears
   * the previous test's items.
   */
  static void list(int count) {
    MenuList.reset();
    MenuList.setItemHeight(20);
    MenuList.setBounds(5, 0, 100, 100);
    for (int i = 0; i < count; i++)
      MenuList.addItem("item " + i);
  }

  @Test
  public void theWindowFollowsTheCursorAndBothEndsWrap() {
    list(10);
    for (int i = 0; i < 5; i++)
      MenuList.selectNext();
    assertEquals(5, MenuList.getSelectedIndex());
    // Index 5 is one past the five visible rows, so top becomes 5 − 4 = 1.
    assertEquals("the sixth row passes the bottom", 1, MenuList.top);
    MenuList.selectPrevious();
    MenuList.selectPrevious();
    MenuList.selectPrevious();
    MenuList.selectPrevious();
    assertEquals(1, MenuList.top);
    MenuList.selectPrevious();
    // After four steps up the cursor sits on index 1, the top row; one more step to index 0 pulls
    // top back to 0.
    assertEquals("stepping above the first row", 0, MenuList.top);
    MenuList.selectPrevious();
    assertEquals("wraps to the last", 9, MenuList.getSelectedIndex());
    // Index 9 sits on the bottom row: top is 9 − 4 = 5.
    assertEquals("on the bottom row", 5, MenuList.top);
    MenuList.selectNext();
    assertEquals(0, MenuList.getSelectedIndex());
    assertEquals(0, MenuList.top);
    MenuList.setSelectedIndex(7);
    assertEquals(7, MenuList.getSelectedIndex());
    // Jumping from index 0 to 7 puts 7 on the bottom row, so top is 7 − 4 = 3.
    assertEquals(3, MenuList.top);
  }

  @Test
  public void aShortListWrapsWithoutScrolling() {
    list(3);
    MenuList.selectPrevious();
    assertEquals(2, MenuList.getSelectedIndex());
    // Three items fit in five rows, so top stays 0 even when the cursor wraps.
    assertEquals(0, MenuList.top);
  }

  @Test
  public void aTapSelectsItsRowOrHitsTheSelectedOne() {
    list(3);
    // y 50 falls in row 50 / 20 = 2. A first tap only selects (tapped 0), and a second tap on the
    // selected row reports 1.
    MenuList.handlePointer(50, 50);
    assertEquals(2, MenuList.getSelectedIndex());
    assertEquals(0, MenuList.getTapped());
    MenuList.handlePointer(50, 50);
    assertEquals(1, MenuList.getTapped());
    // y 70 is row 3, past the last of three items, so the selection stays and tapped returns to 0.
    MenuList.handlePointer(50, 70);
    assertEquals("below the items", 2, MenuList.getSelectedIndex());
    assertEquals(0, MenuList.getTapped());
    list(10);
    MenuList.setSelectedIndex(9);
    // y 150 is below the 100-pixel box, so the tap is ignored.
    MenuList.handlePointer(50, 150);
    assertEquals("below the list box", 9, MenuList.getSelectedIndex());
  }

  @Test
  public void wrapBreaksAtSpacesAndLineEndsAndSplitsALongWord() {
    // The width fits exactly "alpha beta ", so "gamma" moves to the next line, and the CR forces a
    // break before "delta".
    int width = ReaderCanvas.graphics.getFont().stringWidth("alpha beta ");
    Vector lines = TextView.wrap("alpha beta gamma\rdelta", width);
    assertEquals("alpha beta ", lines.elementAt(0));
    assertEquals("gamma", lines.elementAt(1));
    assertEquals("delta", lines.elementAt(2));
    assertEquals(3, lines.size());
    lines = TextView.wrap("alpha beta gamma", width);
    assertEquals("the last word, with nothing after it", "gamma", lines.elementAt(1));
    // A word wider than the line is cut into pieces that each fit and rejoin into the whole word.
    lines = TextView.wrap("abcdefghijklmnopqrstuvwxyz", width);
    StringBuffer all = new StringBuffer();
    for (int i = 0; i < lines.size(); i++) {
      String line = (String)lines.elementAt(i);
      assertTrue(line, ReaderCanvas.graphics.getFont().stringWidth(line) <= width);
      all.append(line);
    }
    assertTrue(lines.size() > 1);
    assertEquals("abcdefghijklmnopqrstuvwxyz", all.toString());
  }

  @Test
  public void scrollingStopsAtTheLastPageAndTheTop() {
    // getScrollY starts at the viewport height, 100, not 0; setText returns the highest value that
    // scrolling down reaches.
    TextView.setViewport(5, 20, 160, 100);
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < 20; i++)
      text.append("line\r");
    int height = TextView.setText(text.toString());
    assertEquals(100, TextView.getScrollY());
    TextView.scrollDown(10000);
    assertEquals("the bottom", height, TextView.getScrollY());
    TextView.scrollUp(10000);
    assertEquals("the top", 100, TextView.getScrollY());
    // Two lines are shorter than the view, so scrolling leaves the value at 100.
    TextView.setText("one\rtwo\r");
    TextView.scrollDown(50);
    assertEquals("a short text stays", 100, TextView.getScrollY());
  }

  @Test
  public void textStartsAtTheViewportsLeftEdge() {
    Image image = Image.createImage(176, 220);
    ReaderCanvas.graphics = image.getGraphics();
    TextView.setTextColor(0);
    // The first non-white column must lie inside the viewport, 40 to 139.
    TextView.setViewport(40, 20, 100, 100);
    TextView.setText("W\r");
    TextView.paint();
    int[] rgb = new int[176 * 220];
    image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
    int left = 176;
    for (int i = 0; i < rgb.length; i++)
      if ((rgb[i] & 0xffffff) != 0xffffff)
        left = Math.min(left, i % 176);
    assertTrue("from " + left, left >= 40 && left < 140);
  }

  @Test
  public void aSpaceIsAsWideAsADigitZero() {
    // measureWidth gives a space the same advance as the digit 0.
    assertEquals(TextView.measureWidth("a0b"), TextView.measureWidth("a b"));
  }
}
