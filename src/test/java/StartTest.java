/*
 * Follows start-up in order. A logo fades in while no player is open. Answering yes to the sound
 * question starts one player. A second picture follows, then the main menu with "Книга" selected,
 * its header picture and the cursor in the settings' colour.
 */
import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;

import javax.microedition.media.Players;

import org.junit.Test;

public class StartTest {
  /**
   * Allows 24 levels on each of the three 8-bit channels, so a fading pixel counts once it is
   * close to the logo colour.
   */
  static boolean near(int rgb, int color) {
    for (int shift = 0; shift < 24; shift += 8)
      if (Math.abs((rgb >> shift & 0xff) - (color >> shift & 0xff)) > 24)
        return false;
    return true;
  }

  @Test
  public void logoFadesInSoundIsAskedAndTheMainMenuShows() throws Exception {
    Host.start(new FileInputStream(Host.MANIFEST));
    Host.waitFor("the logo of font/sys.dat", () -> near(Host.rgb(88, 110), 0xc8a040));
    assertEquals(0, Players.open().size());
    Host.answerSound(true);
    Host.waitFor("music.mid", () -> Players.open().size() == 1);
    Host.waitFor("/img/logo.png", () -> Host.rgb(5, 110) == 0x3a5a8c);
    Host.waitFor("the main menu", () -> Host.items() == 4);
    assertEquals("Книга", MenuList.getSelectedText());
    Host.waitFor("the header picture", () -> Host.rgb(88, 40) == 0x8c6a3a);
    assertEquals("the cursor in the settings' colour", 0x1e3c78, Host.rgb(10, 70));
  }
}
