import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {
  static int cursor() {
    return Host.count(0x1e3c78, 0, 20, 176, 200);
  }

  @Test
  public void exitAsksNoStaysYesCloses() throws Exception {
    Host.startToMenu(false);
    Host.open(3);
    Host.waitFor("the question of [exit]", () -> cursor() == 0);
    Host.key(-7);
    Host.waitFor("the menu again", () -> cursor() > 0);
    assertFalse(Host.destroyed);
    Host.key(-7);
    Host.waitFor("the question of back", () -> cursor() == 0);
    Host.key(-6);
    Host.waitFor("the close", () -> Host.destroyed);
  }
}
