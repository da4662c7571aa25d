/*
 * Checks the clock in the bottom bar. The white pixels in rows 200 to 219 of the left 120 columns
 * must span the measured width of the current "HH:mm", centred on x 88. Black shadow pixels must
 * lie beside them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class ClockTest {
  static String now() {
    Calendar c = Calendar.getInstance();
    return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
  }

  @Test
  public void theBottomBarShowsHoursAndMinutesWithAShadow() throws Exception {
    Host.startToMenu(false);
    String time;
    int left = 176, right = -1;
    // Scans again whenever the minute changed during the 1.2 s wait, so the time it compares is
    // the one drawn.
    do {
      time = now();
      Thread.sleep(1200);
      left = 176;
      right = -1;
      for (int y = 200; y < 220; y++)
        for (int x = 0; x < 120; x++)
          if (Host.rgb(x, y) == 0xffffff) {
            left = Math.min(left, x);
            right = Math.max(right, x);
          }
    } while (!time.equals(now()));
    int width = TextView.measureWidth(time);
    // For a width of 30 the text runs from 73 to 103, with 3 and 4 pixels of leeway.
    assertEquals(time + " starts at the centre less half its width", 88 - width / 2, left, 3);
    assertEquals(time + " ends at the centre plus half its width", 88 - width / 2 + width, right, 4);
    assertTrue("its shadow", Host.count(0x000000, 60, 200, 120, 220) > 0);
  }
}
