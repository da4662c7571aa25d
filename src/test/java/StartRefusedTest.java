/*
 * Replaces MIDlet-Vendor in the package manifest with another name before starting. The MIDlet
 * must then show red pixels in rows 90 to 109 and a green countdown at the bottom right. It then
 * closes through notifyDestroyed, never building a menu or drawing the bar colour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class StartRefusedTest {
  @Test
  public void aPackageWhoseVendorDoesNotMatchCountsDownAndCloses() throws Exception {
    String manifest = new String(Files.readAllBytes(Paths.get(Host.MANIFEST)), "UTF-8")
        .replaceAll("MIDlet-Vendor: .*", "MIDlet-Vendor: Somebody Else");
    Host.start(new ByteArrayInputStream(manifest.getBytes("UTF-8")));
    Host.waitFor("the message", () -> Host.count(0xff0000, 0, 90, 176, 110) > 0);
    assertFalse(Host.destroyed);
    Host.waitFor("the countdown", () -> Host.count(0x00ff00, 150, 200, 176, 220) > 0);
    Host.waitFor("the close", () -> Host.destroyed);
    // items() gives −1 because MenuList.getItemCount throws NullPointerException before any menu
    // exists.
    assertEquals("no menu", -1, Host.items());
    assertTrue(Host.count(0x2a3f66, 0, 0, 176, 220) == 0);
  }
}
