/*
 * Opens url in read-write mode with timeout exceptions requested, and stores the connection and
 * its input stream through TextReader's static setters.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Same connection logic as DownloadTask, but reporting through TextReader.status: 1 opened, -1
 * failed.
 */
final class DownloadWorker implements Runnable {

  private final String url;

  DownloadWorker(String address) {
    this.url = address;
  }

  public final void run() {
    try {
      if ((TextReader.setConnection((HttpConnection)Connector.open(this.url, Connector.READ_WRITE, true)).getResponseCode())
          != HttpConnection.HTTP_OK) {
        // A reply other than HTTP 200 returns with the connection already stored in TextReader but
        // no input stream opened.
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
