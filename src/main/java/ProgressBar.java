/*
 * Draws a vertical position marker: a 4-pixel-wide image, gradientHeight tall, placed along a
 * track of scale pixels below y in proportion to progress. All state is static, so there is one
 * marker. setColors must run before init, because init bakes the colors into the image, and init
 * must run before setProgress or draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar {


  private static int x;
  private static int y;
  private static int height;
  private static int minValue;
  private static int span;
  private static int progress;
  private static int scale;
  private static int gradientHeight;
  private static int colorStart;
  private static int colorEnd;
  private static Graphics graphics;
  private static Image barImage;

  public static void init(int x_, int y_, int scale_, int elementHeight_, int minValue_, int maxValue_, Graphics graphics_) {
    int[] imageRGB;

    ProgressBar.x = x_;
    ProgressBar.y = y_;
    ProgressBar.scale = scale_;
    ProgressBar.graphics = graphics_;
    ProgressBar.height = elementHeight_;
    ProgressBar.minValue = minValue_;
    ProgressBar.span = maxValue_ - minValue_;
    ProgressBar.progress = 0;
    // Marker height is height*scale/maxValue; e.g. height 10, scale 100 and range 0..50 give 20
    // pixels.
    ProgressBar.gradientHeight = ProgressBar.height * ProgressBar.scale / (ProgressBar.span + minValue_);
    imageRGB = new int[4 * ProgressBar.gradientHeight];

    // Each update fills one 4-pixel row as end, start, start, end, then steps i by 4.
    for (int i = 0; i < imageRGB.length; imageRGB[i + 3] = imageRGB[i] = ProgressBar.colorEnd, imageRGB[i + 2] = imageRGB[i + 1] = ProgressBar.colorStart, i = i + 3, i++);
    // The first and last rows get pixels of 0 at their corners, which the alpha-processed image
    // draws as transparent.
    imageRGB[imageRGB.length - 1] = 0x0;
    imageRGB[imageRGB.length - 4] = 0x0;
    imageRGB[3] = 0x0;
    imageRGB[0] = 0x0;
    imageRGB[imageRGB.length - 2] = ProgressBar.colorEnd;
    imageRGB[imageRGB.length - 3] = ProgressBar.colorEnd;
    imageRGB[2] = ProgressBar.colorEnd;
    imageRGB[1] = ProgressBar.colorEnd;
    ProgressBar.barImage = Image.createRGBImage(imageRGB, 4, ProgressBar.gradientHeight, true);
    System.gc();
  }

  public static void setColors(int _colorStart, int _colorEnd) {
    ProgressBar.colorStart = _colorStart;
    ProgressBar.colorEnd = _colorEnd;
  }

  public static void setProgress(int aValue) {
    ProgressBar.progress = aValue - ProgressBar.minValue;
  }

  public static void draw() {
    // The offset runs from 0 to scale minus the marker height; with the values above, progress 25
    // of 50 gives 80*25/50 = 40.
    int _progressY = ((ProgressBar.scale - ProgressBar.gradientHeight) * ProgressBar.progress / ProgressBar.span);
    ProgressBar.graphics.drawImage(ProgressBar.barImage, ProgressBar.x, ProgressBar.y + _progressY, Graphics.TOP | Graphics.LEFT);
  }
}
