import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Same connection logic as DownloadTask, but reporting through ContentLoader.status: 1 opened, -1
 * failed.
 */
final class DownloadWorker implements Runnable {

  private final String url;

  DownloadWorker(String address) {
    this.url = address;
  }

  public final void run() {
    try {
      if ((ContentLoader.setConnection((HttpConnection)Connector.open(this.url, Connector.READ_WRITE, true)).getResponseCode())
          != HttpConnection.HTTP_OK) {
        // Like the other worker, -2 for a non-200 reply is replaced by 1 if the stream opens.
        ContentLoader.status = -2;
      }
      ContentLoader.setInputStream(ContentLoader.getConnection().openInputStream());
      // connected!
      ContentLoader.status = 1;
    } catch (Exception e) {
      ContentLoader.status = -1;
    }
  }
}
