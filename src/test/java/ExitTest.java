/*
 * The fourth main item asks a question, shown by the menu cursor's colour vanishing. The right
 * soft key answers no and returns to the menu, where it asks again. The left soft key then closes
 * the MIDlet through notifyDestroyed.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {
  @Test
  public void exitAsksNoStaysYesCloses() throws Exception {
    Host.startToMenu(false);
    Host.open(3);
    Host.waitFor("the question of [exit]", () -> Host.cursor() == 0);
    Host.key(-7);
    Host.waitFor("the menu again", () -> Host.cursor() > 0);
    assertFalse(Host.destroyed);
    Host.key(-7);
    Host.waitFor("the question of back", () -> Host.cursor() == 0);
    Host.key(-6);
    Host.waitFor("the close", () -> Host.destroyed);
  }
}
