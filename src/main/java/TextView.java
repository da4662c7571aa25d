/*
 * Lays out, scrolls and paints a text page with inline images, and separately draws strings with a
 * bitmap font. setText wraps text to viewWidth using the canvas Graphics font; a line starting
 * "[IMG" and ending at '\r' names an image that paint centers below it, with blank lines reserved
 * for it. The scroll position is scrollLine rows plus scrollOffset pixels, and scrollDown and
 * scrollUp clamp it to the content. loadFont reads a PNG glyph strip plus a table that drawString
 * uses to copy and recolor each glyph. All state is static; init must run first, and images must
 * be added before setText meets their markers.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextView {

  private static Image[] fontImages = null;
  /**
   * Three entries per glyph, at (glyph index - 32)*3: the low and high byte of the glyph's x in
   * the font image, then its width; the second index is the font slot, of which init makes one.
   */
  private static short[][] glyphData;

  private static int lineCount;
  private static int[] glyphColors;
  private static int[] pixelBuffer;
  private static int glyphHeight;
  static int lineSpacing;
  private static int spare;
  /**
   * Each row is the Graphics font height plus lineSpacing.
   */
  private static int scrollOffset;
  private static int scrollLine;
  private static int textBottom;
  private static int textX;
  private static int viewWidth;
  private static int viewHeight;
  private static int textColor;
  private static int glyphSpacing = 0;
  private static int currentFont = 0;
  private static String[] lines;
  private static Vector images;
  /**
   * paint starts drawing far enough above the view that an image whose marker row has scrolled off
   * still shows.
   */
  private static int maxImageHeight;

  public static void setViewport(int x, int bottom, int width, int height) {
    textX = x;
    textBottom = bottom;
    viewWidth = width;
    viewHeight = height;
  }

  public static void addImage(Image image) {
    images.addElement(image);
    int h;
    if ((h = image.getHeight()) > maxImageHeight)
      maxImageHeight = h;
  }

  public static void clear() {
    lines = new String[0];
    images.removeAllElements();
    maxImageHeight = 0;
    System.gc();
  }

  public static int getFontHeight() {
    return (fontImages[TextView.currentFont].getHeight());
  }

  /**
   * Sizes pixelBuffer to glyphHeight squared from slot 0's image, so glyphs up to glyphHeight wide
   * fit; does nothing while no font image is loaded.
   */
  public static void resetBuffer(int font) {
    TextView.currentFont = 0;
    if (TextView.fontImages[TextView.currentFont] != null)
        TextView.pixelBuffer = new int[ (TextView.glyphHeight = TextView.fontImages[TextView.currentFont].getHeight())* TextView.glyphHeight];
  }

  /**
   * Pixel position of the view's lower edge in the text; e.g. scrollLine 3, 20-pixel rows, offset
   * 5 and viewHeight 100 give 165.
   */
  public static int getScrollY() {
    return (TextView.scrollLine * (ReaderCanvas.graphics.getFont().getHeight() + TextView.lineSpacing) + TextView.viewHeight + TextView.scrollOffset);
  }


  public static void scrollDown(int aValue) {
    int _lineheight = ReaderCanvas.graphics.getFont().getHeight();
    int _value =  TextView.scrollLine * (_lineheight + TextView.lineSpacing) + TextView.scrollOffset + aValue;

    // Otherwise the lower edge would pass the content, so the position is clamped to make the last
    // row end at the view's lower edge.
    if (_value + TextView.viewHeight < TextView.lineCount * (_lineheight + TextView.lineSpacing)) {
      TextView.scrollLine = _value / (_lineheight + TextView.lineSpacing);
      TextView.scrollOffset = _value - TextView.scrollLine*(_lineheight + TextView.lineSpacing);

    } else {

      if (TextView.lineCount * (_lineheight + TextView.lineSpacing) > TextView.viewHeight) {
        TextView.scrollLine = (TextView.lineCount - TextView.viewHeight/(_lineheight+ TextView.lineSpacing)) - 1;
        TextView.scrollOffset = (TextView.lineCount - TextView.scrollLine)*(_lineheight + TextView.lineSpacing) - TextView.viewHeight;
      }
    }
  }

  public static void scrollUp(int aValue) {
    int _lineheight = ReaderCanvas.graphics.getFont().getHeight();
    int _value = TextView.scrollLine * (_lineheight + TextView.lineSpacing) + TextView.scrollOffset - aValue;

    if (_value > 0) {
      TextView.scrollLine = _value / (_lineheight + TextView.lineSpacing);
      TextView.scrollOffset = _value - TextView.scrollLine * (_lineheight + TextView.lineSpacing);
    } else {
        TextView.scrollOffset = 0;
        TextView.scrollLine = 0;
    }
  }

  public static int measureWidth(String text) {
    int _gidx;
    int _result = 0;

    for (int i = 0; i < text.length(); i++) {
      _gidx = TextView.toGlyphIndex(text.charAt(i));
      // A space is measured as the glyph of '0', as drawString draws it, and codes below 32 add
      // nothing.
      if (_gidx == 32) _gidx = 48;
      if (_gidx >= 32) _result += TextView.glyphData[((_gidx - 32) * 3) + 2][TextView.currentFont] + TextView.glyphSpacing;
    }
    return (_result);
  }

  public static void setLineSpacing(int value) {
    TextView.lineSpacing = value;
  }

  public static void setTextColor(int value) {
    TextView.textColor = value;
  }

  /**
   * Scrolls to the top and returns the content height, lineCount*(font height + lineSpacing);
   * images named by markers must already be added, since wrap looks them up.
   */
  public static int setText(String text) {
    TextView.lines = new String[0];
    TextView.lineCount = 0;
    TextView.scrollOffset = 0;
    TextView.scrollLine = 0;
    Vector _v = TextView.wrap(text, TextView.viewWidth);
    TextView.lines = new String[_v.size()];
    _v.copyInto(TextView.lines);
    _v.removeAllElements();
    TextView.lineCount = TextView.lines.length;
    System.gc();
    return (TextView.lineCount * (ReaderCanvas.graphics.getFont().getHeight() + TextView.lineSpacing));
  }

  /**
   * Greedy wrapping by pixel width: str holds the word being read, _word the finished words of the
   * current line with their spaces, and _w their width. Only '\r' forces a break, and it is
   * dropped from the line.
   */
  public static Vector wrap(String text, int width) {
    char chr;
    int w, _w = 0, len, i;
    Font font = ReaderCanvas.graphics.getFont();
    Vector result = new Vector();
    StringBuffer str = new StringBuffer();
    StringBuffer _word = new StringBuffer();
    len = text.length();
    int _nextword;

    for (i = 0; i < len; i++) {
      chr = text.charAt(i);
      str.append(chr);
      w = font.stringWidth(str.toString());

      // The word alone is wider than the line: its part before this character becomes a line, and
      // i-- reads the character again.
      if (w > width) {
        _w = 0;
        result.addElement(str.toString().substring(0, str.length() - 1));
        str = new StringBuffer();
        i--;
      } else {
        // Adding this word would overflow the line, so look ahead to its end to learn whether it
        // fits on a line of its own.
        if (_w + w > width) {
          _nextword = i;
          int _nextw = w;
          char _nextchr = chr;

          for (; ((_nextword < len - 1) & (_nextchr != ' ') & (_nextchr != '\r'));) {
            _nextword++;
            _nextw += font.charWidth(text.charAt(_nextword));
            _nextchr = text.charAt(_nextword);
          }

          // If it fits, close the line and let the word start the next one; otherwise cut the word
          // here and reread the current character.
          if (_nextw < width) {
            _w = 0;
            result.addElement(_word.toString());
            _word = new StringBuffer();
          } else {
            _w = 0;
            result.addElement(_word.toString()+str.toString().substring(0, str.length() - 1));
            _word = new StringBuffer();
            i--;
            str = new StringBuffer();
          }
        }

        if (chr == '\r') {
          _word.append(str.toString());
          _word.deleteCharAt(_word.length() - 1);
          str = new StringBuffer();
          _w = 0;
          result.addElement(_word.toString());
          // Blank lines follow an image marker to cover the image; e.g. height 50 with 20-pixel
          // rows reserves 50/20+1 = 3 lines.
          if (_word.toString().startsWith("[IMG")) {
            int fontHeight = font.getHeight();
            int imgh = ((Image)images.elementAt(Integer.parseInt(_word.toString().substring(4, _word.toString().indexOf("]")).trim()))).getHeight();
            int qty = imgh / (fontHeight + TextView.lineSpacing) + 1;
            for (int j = 0; j < qty; j++)
              result.addElement(" ");
          }
          _word = new StringBuffer();
        }

        if (chr==' ')  {
          _word.append(str.toString());
          _w = _w + w;
          str = new StringBuffer();
        }
      }
    }

    if (str.length() > 0)
      _word.append(str.toString());

    if (_word.length() > 0)
      result.addElement(_word.toString());

    return result;
  }

  public static void paint() {
    int _color = ReaderCanvas.graphics.getColor();
    int _thh = ReaderCanvas.graphics.getFont().getHeight() + TextView.lineSpacing;
    int _topline = (TextView.viewHeight/ _thh) + 1;
    // Rows above scrollLine to start from, so a tall image from an earlier marker still paints;
    // e.g. 50-pixel images and 20-pixel rows give -3, and no images give -8.
    int _startline =  - ((TextView.maxImageHeight!=0) ? ((TextView.maxImageHeight/_thh) + 1) :  8);
    int _endline = ( (TextView.lineCount - TextView.scrollLine < _topline + 1 ) ? TextView.lineCount - TextView.scrollLine + 1 : _topline + 2);
    int _thy = TextView.textBottom + _startline*_thh - TextView.scrollOffset;
    ReaderCanvas.graphics.setColor(TextView.textColor);

    for (int i = _startline; i < _endline; i++) {
      if (!((i + TextView.scrollLine < 0 ) | (i + TextView.scrollLine >= TextView.lines.length))) {
        String _s = TextView.lines[i + TextView.scrollLine];
        if ((_s.trim().startsWith("[IMG") & _s.trim().endsWith("]"))) {
          int _imgidx = Integer.parseInt(_s.substring(4, _s.indexOf("]")).trim());

          // The image goes one row below its marker, centered in viewWidth, unless it would end
          // above y 0; the marker text is not drawn.
          if (_thy + ((Image)TextView.images.elementAt(_imgidx)).getHeight() >= 0)
            ReaderCanvas.graphics.drawImage((Image)TextView.images.elementAt(_imgidx), TextView.textX + (TextView.viewWidth / 2 - ((Image)TextView.images.elementAt(_imgidx)).getWidth() / 2), _thy + _thh, Graphics.TOP | Graphics.LEFT);

          _thy += _thh;
          continue;

        } else

          if (_thy > TextView.textBottom + TextView.viewHeight)
            break;
          else
            if (_thy > TextView.textBottom - 16)
              ReaderCanvas.graphics.drawString(_s, TextView.textX, _thy, Graphics.TOP | Graphics.LEFT);
      }
      _thy += _thh;
    }

    ReaderCanvas.graphics.setColor(_color);
  }

  public static void setGlyphColor(int color) {
    TextView.glyphColors[TextView.currentFont] = color;
  }

  /**
   * Maps Cyrillic code points to their Windows-1251 byte; e.g. 1040 becomes 1040 - 848 = 192, the
   * listed letters get their own bytes, and codes up to 255 pass unchanged.
   */
  private static int toGlyphIndex(int code_) {

    switch (code_) {
      case 1028: {
        code_ = 170;
        break;
      }
      case 1108: {
        code_ = 186;
        break;
      }
      case 1030: {
        code_ = 178;
        break;
      }
      case 1110: {
        code_ = 179;
        break;
      }
      case 1111: {
        code_ = 191;
        break;
      }
      case 1031: {
        code_ = 175;
        break;
      }
      case 1168: {
        code_ = 165;
        break;
      }
      case 1169: {
        code_ = 180;
        break;
      }
      case 1025: {
        code_ = 168;
        break;
      }
      case 1105: {
        code_ = 184;
        break;
      }
    }

    if (code_ > 255)
      code_ = code_ - 848;

    return code_;
  }

  public static void drawString(String aText, int x, int y) {
    int advance;
    ReaderCanvas.graphics.setColor(TextView.glyphColors[TextView.currentFont]);
    int _w;
    char chr;
    int _y;
    int _x = x;
    int _spg;
    int _glyphX;
    int _h;



    for (int i = 0; i < aText.length(); i++) {
      chr = aText.charAt(i);
      _y = y;
      x = _x;

      advance = 0;
      if (chr >= 32)
        if (TextView.fontImages != null) {
          // A space paints nothing and advances by the width of '0'.
          if ((_spg = toGlyphIndex(chr)) == 32) { // space glyph
            advance = measureWidth("0");
          } else {

            advance = 0;
            _spg = (_spg - 32) * 3;
            // Bytes were stored sign-extended, so each is masked; e.g. low 0x34 and high 0x01 give
            // x 308, and the copy starts two pixels left of it.
            _glyphX = (TextView.glyphData[_spg + 1][TextView.currentFont] & 0x00FF) << 8;
            _glyphX += TextView.glyphData[_spg][TextView.currentFont] & 0x00FF;
            _w = TextView.glyphData[_spg + 2][TextView.currentFont] + TextView.glyphSpacing;
            TextView.fontImages[TextView.currentFont].getRGB(TextView.pixelBuffer, 0, _w, _glyphX - 2, 0, _w, TextView.glyphHeight);
            _h = TextView.pixelBuffer.length;

            // Black font pixels become the glyph color, read as ARGB by drawRGB, and all other
            // pixels get alpha 0, so they stay transparent.
            for (int j = 0; j < _h; j++) {
              if ((TextView.pixelBuffer[j] & 0x00FFFFFF) == 0)
                TextView.pixelBuffer[j] = TextView.glyphColors[TextView.currentFont];
              else
                TextView.pixelBuffer[j] = TextView.pixelBuffer[j] & 0xFFFFFF;
            }


            ReaderCanvas.graphics.drawRGB(TextView.pixelBuffer, 0, _w, x, _y, _w, TextView.glyphHeight, true);

            if (chr == ' ')
              advance = TextView.glyphHeight >> 2;
            else
              advance = _w;
          }
        }
      _x = x + advance;
    }
  }

  /**
   * Must run before loadFont, addImage or setText, which use the arrays and Vector made here; the
   * view becomes the whole screen, scrolled to the top.
   */
  public static void init(int font) {
    TextView.spare = 0;
    TextView.scrollOffset = 0;
    TextView.scrollLine = 0;
    TextView.textBottom = 0;
    TextView.textX = 0;
    TextView.viewWidth = ReaderCanvas.screenWidth;
    TextView.viewHeight = ReaderCanvas.screenHeight;
    TextView.glyphData = new short[768][1];
    TextView.fontImages = new Image[1];
    TextView.glyphColors = new int[1];
    TextView.lines = new String[0];
    TextView.images = new Vector();
  }

  /**
   * Loads name.png as the glyph strip and up to 768 bytes of name.dat as glyphData; any bytes the
   * file lacks stay zero.
   */
  public static void loadFont(String imagesFilename) {
    String _fname = imagesFilename;

    int _lim = 768;


    try {
      Image _img = MediaUtil.loadImage(_fname + ".png");
      // drawString reads the font's pixels for every glyph: an RGB copy is read at once, where a
      // host may decode a PNG image anew for each read.
      TextView.fontImages[TextView.currentFont] = MediaUtil.scaleImage(_img, _img.getWidth(), _img.getHeight());
      InputStream _s = NDGE.midlet.getClass().getResourceAsStream(_fname + ".dat");
      byte[] _b = new byte[_lim];
      int _off = 0, _n;
      // Stops at end of stream or, since a read of zero length returns 0, once all 768 bytes are
      // in.
      while ((_n = _s.read(_b, _off, _lim - _off)) > 0) {
        _off += _n;
      }
      _s.close();
      for (int m = 0; m < _lim; m++)
        TextView.glyphData[m][TextView.currentFont] = _b[m];

      TextView.glyphHeight = TextView.fontImages[TextView.currentFont].getHeight();
      // A second byte of 1 turns on a gap of a quarter glyph height between glyphs.
      if (TextView.glyphData[1][TextView.currentFont] == 1)
        TextView.glyphSpacing = TextView.glyphHeight / 4;
    } catch (Exception _e) {
    }
    TextView.pixelBuffer = new int[ (TextView.glyphHeight = TextView.fontImages[TextView.currentFont].getHeight()) * TextView.glyphHeight];
  }
}
