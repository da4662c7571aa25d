/*
 * Feeds TextReader byte streams to check its decoding and line splitting. Covered: cp1251 Cyrillic
 * letters, CR and LF line ends, the end of the stream and a stream that throws.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class TextReaderTest {
  static void read(int... bytes) {
    byte[] data = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++)
      data[i] = (byte)bytes[i];
    TextReader.setInputStream(new ByteArrayInputStream(data));
  }

  @Test
  public void cp1251LettersBecomeCyrillic() {
    // In cp1251, 0xC0, 0xE0 and 0xFF are А, а and я, and 0xA8 and 0xB8 are Ё and ё; ASCII passes
    // through.
    read(0xC0, 0xE0, 0xFF, 0xA8, 0xB8, 'z');
    assertEquals("АаяЁёz", TextReader.readLine());
  }

  @Test
  public void crEndsEveryLineAndLfOnlyAFilledOne() {
    // CR ends a line even when it is empty, but LF ends only a line with text, so "b" LF LF yields
    // "b" and no empty line.
    read('a', 13, 10, 13, 10, 'b', 10, 10, 'c');
    assertEquals("a", TextReader.readLine());
    assertEquals("CR LF CR LF keeps the empty line", "", TextReader.readLine());
    assertEquals("b", TextReader.readLine());
    assertEquals("LF LF does not", "c", TextReader.readLine());
    assertEquals(1, TextReader.endOfStream);
    assertEquals("[*end*]", TextReader.readLine());
  }

  @Test
  public void aFailedReadEndsTheStreamLikeItsEnd() {
    // An IOException on read sets endOfStream to 1 and returns the "[*end*]" marker, just as
    // running out of data does.
    TextReader.setInputStream(new InputStream() {
      public int read() throws IOException {
        throw new IOException("gone");
      }
    });
    assertEquals("[*end*]", TextReader.readLine());
    assertEquals(1, TextReader.endOfStream);
  }
}
