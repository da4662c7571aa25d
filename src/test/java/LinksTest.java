/*
 * On a text page the left soft key lists its links. FIRE on the second link hands its address to
 * platformRequest, which Host records. '*' lists the links again and '#' twice returns to the main
 * menu without a second request.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinksTest {
  @Test
  public void theLinksListHandsTheSelectedAddressToThePlatform() throws Exception {
    Host.startToMenu(false);
    Host.open(0);
    Host.waitPage();
    Host.key(-6);
    Host.waitFor("the links", () -> Host.items() == 2);
    assertEquals("Пример ссылки", MenuList.getSelectedText());
    Host.key(-2);
    Host.key(-5);
    Host.waitFor("platformRequest", () -> Host.requests.size() == 1);
    assertEquals("http://example.org/", Host.requests.get(0));
    Host.key(-7);
    Thread.sleep(300);
    Host.key(42);
    Host.waitFor("the links again, with '*'", () -> MenuList.getSelectedIndex() == 0);
    Host.key(35);
    Thread.sleep(300);
    Host.key(35);
    Host.waitFor("the menu", () -> Host.items() == 4);
    assertEquals(1, Host.requests.size());
    // pages counts showPage frames, so 1 means the menu replaced the page rather than opening
    // inside it.
    assertEquals("the menu is laid out anew, not nested", 1, Host.pages());
  }
}
