import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

import static org.junit.Assert.assertTrue;

/**
 * MicroEmulator embedded in the test JVM, as the host runs the MIDlet: the manifest feeds
 * getAppProperty, input goes in through the display, the screen comes out of its repaints.
 */
class Host {
  /**
   * Read from the build output, so the classes must be built first.
   */
  static final String MANIFEST = "target/classes/META-INF/MANIFEST.MF";
  static final List<String> requests = new Vector<>();
  /**
   * Written by the repaint listener's thread and read by the tests, hence volatile.
   */
  static volatile BufferedImage screen;
  static volatile boolean destroyed;
  static DisplayAccess display;
  static NDGE midlet;

  /** The emulator and a MIDlet object, not started: enough for the classes' own rules. */
  static void prepare(InputStream manifest) throws Exception {
    EmulatorContext ctx = new EmulatorContext() {
      final DisplayComponent dc = new NoUiDisplayComponent();
      final InputMethod im = new J2SEInputMethod();
      final DeviceDisplay dd = new J2SEDeviceDisplay(this);
      final FontManager fm = new J2SEFontManager();
      public DisplayComponent getDisplayComponent() { return dc; }
      public InputMethod getDeviceInputMethod() { return im; }
      public DeviceDisplay getDeviceDisplay() { return dd; }
      public FontManager getDeviceFontManager() { return fm; }
      public InputStream getResourceAsStream(String n) {
        return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(n);
      }
    };
    Common emu = new Common(ctx) {
      { jad.load(manifest); }
      // Requests are only recorded; false tells the MIDlet it need not exit.
      public boolean platformRequest(String url) { requests.add(url); return false; }
      public void notifyDestroyed(MIDletContext context) { destroyed = true; }
    };
    // A new in-memory store on every prepare, so record stores never outlive one run.
    emu.setRecordStoreManager(new MemoryRecordStoreManager());
    emu.setDevice(DeviceImpl.create(ctx, Host.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    // Every repaint replaces screen with the display's latest image.
    ctx.getDisplayComponent().addDisplayRepaintListener(image -> screen = (BufferedImage)((J2SEMutableImage)image).getImage());
    midlet = new NDGE();
    // Must precede startApp: the context's getResourceAsStream resolves through the current
    // MIDlet.
    MIDletBridge.setCurrentMIDlet(midlet);
  }

  static void start(InputStream manifest) throws Exception {
    prepare(manifest);
    MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
    access.startApp();
    display = access.getDisplayAccess();
  }

  /** Started with the package's own manifest, the sound question answered, in the main menu. */
  static void startToMenu(boolean sound) throws Exception {
    start(new FileInputStream(MANIFEST));
    answerSound(sound);
    waitFor("the main menu", () -> items() == 4);
  }

  /** Answers "Включить звук?" once it shows: yes with the left soft key, no with the right one. */
  static void answerSound(boolean yes) throws Exception {
    // The sound question: top and bottom bars drawn, no menu built yet, and pixel (5,110) still
    // black.
    waitFor("the sound question", () -> rgb(88, 5) != 0 && rgb(88, 215) != 0 && items() < 0 && rgb(5, 110) == 0);
    // Presses are repeated, up to five, because a key can be dropped while the MIDlet is busy.
    // They stop once (5,110) turns non-black.
    for (int i = 0; i < 5 && rgb(5, 110) == 0; i++) {
      key(yes ? -6 : -7);
      Thread.sleep(300);
    }
  }

  /** Opens the item of the current menu with FIRE; a text page is ready once its viewport is set. */
  static void open(int index) throws Exception {
    // Steps with DOWN, which wraps. An index not below the item count never matches, so the loop
    // never ends.
    while (MenuList.getSelectedIndex() != index)
      key(-2);
    key(-5);
  }

  static void waitPage() throws Exception {
    waitFor("the page", () -> TextView.getScrollY() == 180);
  }

  /** The menu's item count, -1 before the first menu. */
  static int items() {
    try {
      return MenuList.getItemCount();
    } catch (NullPointerException e) {
      return -1;
    }
  }

  static int rgb(int x, int y) {
    // -1 before the first repaint; the mask drops alpha so colours compare as 0xRRGGBB.
    return screen == null ? -1 : screen.getRGB(x, y) & 0xffffff;
  }

  /** Pixels of the colour in the rectangle. */
  static int count(int color, int x0, int y0, int x1, int y1) {
    int n = 0;
    for (int y = y0; y < y1; y++)
      for (int x = x0; x < x1; x++)
        if (rgb(x, y) == color)
          n++;
    return n;
  }

  /** Pixels of the menu cursor in the settings' colour: a menu shows. */
  static int cursor() {
    return count(0x1e3c78, 0, 20, 176, 200);
  }

  /** Frames of showPage on the MIDlet's thread: one for each menu level that is open. */
  static int pages() {
    // Returns the count from the first thread found with any showPage frame.
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
      int n = 0;
      for (StackTraceElement frame : stack)
        if (frame.getMethodName().equals("showPage"))
          n++;
      if (n > 0)
        return n;
    }
    return 0;
  }

  /** Pressed and held for a moment, as a person presses a key. */
  static void key(int code) throws Exception {
    display.keyPressed(code);
    Thread.sleep(200);
    display.keyReleased(code);
    Thread.sleep(200);
  }

  static void tap(int x, int y) throws Exception {
    display.pointerPressed(x, y);
    Thread.sleep(120);
    display.pointerReleased(x, y);
    Thread.sleep(120);
  }

  static void waitFor(String what, BooleanSupplier condition) throws Exception {
    // After ten seconds the screen is saved under target and all threads are dumped, then the
    // assertion fails.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() >= end) {
        javax.imageio.ImageIO.write(screen, "png", new java.io.File("target/" + what + ".png"));
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
          System.out.println(thread.getKey() + " " + java.util.Arrays.asList(thread.getValue()));
      }
      assertTrue("waited for " + what, System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
    // The MIDlet drops a key pressed while it still handles the last one: let it finish.
    Thread.sleep(200);
  }
}
