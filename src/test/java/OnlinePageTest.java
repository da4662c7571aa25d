import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

public class OnlinePageTest {
  /**
   * volatile because the server's handler thread reads it while the test thread sets it.
   */
  static volatile boolean found;

  static void back() throws Exception {
    Thread.sleep(300);
    Host.key(-7);
    // Waits for the status to reset to 0 and the four-item menu; one showPage frame shows the menu
    // is not nested under the notice.
    Host.waitFor("the menu", () -> TextReader.status == 0 && Host.items() == 4);
    assertEquals("the notice returns to the menu itself", 1, Host.pages());
  }

  @Test
  public void aPageIsReadOverHttpAndFailuresShowTheirNotice() throws Exception {
    Host.startToMenu(false);
    Host.open(2);
    Host.waitFor("a failed connection", () -> TextReader.status == -1);
    back();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
    server.createContext("/", exchange -> {
      StringBuilder page = new StringBuilder();
      for (int i = 1; i <= 30; i++)
        page.append("Line ").append(i).append("\r\n");
      byte[] body = page.toString().getBytes("UTF-8");
      // The same body is sent either way; only the status code tells success from failure.
      boolean ok = found && exchange.getRequestURI().getPath().equals("/chapter.txt");
      exchange.sendResponseHeaders(ok ? 200 : 404, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    try {
      // FIRE reopens the third item, which is still selected after the notice.
      Host.key(-5);
      Host.waitFor("a reply other than 200", () -> TextReader.status == -2);
      back();
      found = true;
      Host.key(-5);
      Host.waitPage();
      Host.key(57);
      assertTrue("the served page is laid out", TextView.getScrollY() > 180);
      Host.key(-7);
      Host.waitFor("the menu", () -> Host.rgb(88, 40) == 0x8c6a3a);
    } finally {
      server.stop(0);
    }
  }
}
