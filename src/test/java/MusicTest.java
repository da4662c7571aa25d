/*
 * With sound on, the main menu has one player open. Opening the first item's page replaces it with
 * a different single player. The right soft key back brings in yet another player. Players.open
 * reads the list that Manager keeps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.media.Players;

import org.junit.Test;

public class MusicTest {
  @Test
  public void aMusLineSwitchesTheMusicAndLeavingThePageSwitchesBack() throws Exception {
    Host.startToMenu(true);
    Object music = Players.open().elementAt(0);
    Host.open(0);
    Host.waitPage();
    assertEquals(1, Players.open().size());
    Object song = Players.open().elementAt(0);
    assertNotSame("the page's music", music, song);
    Host.key(-7);
    Host.waitFor("music.mid again", () -> Players.open().size() == 1 && Players.open().elementAt(0) != song);
  }
}
