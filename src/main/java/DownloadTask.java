/*
 * On run, opens url through Connector and stores the connection in TextReader; on an HTTP 200
 * reply it stores the input stream before setting TextReader.status to 1, else status becomes -2,
 * or -1 on any exception.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class DownloadTask implements Runnable {

  private final String url;

  DownloadTask(String address) {
    url = address;
  }

  public final void run() {
    try {
      if ((TextReader.setConnection((HttpConnection)Connector.open(url, Connector.READ_WRITE, true)).getResponseCode())
          != HttpConnection.HTTP_OK) {
        TextReader.status = -2;
        return;
      }
      TextReader.setInputStream(TextReader.getConnection().openInputStream());
      // connected!
      TextReader.status = 1;
    } catch (Exception e) {
      TextReader.status = -1;
    }
  }
}
