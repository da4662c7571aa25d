/*
 * MIDlet entry point: the constructor stores the instance in midlet for resource loading, and
 * startApp builds the ReaderCanvas, publishes it as ReaderCanvas.instance and shows it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NDGE extends MIDlet
{
	public static NDGE midlet;
	public static ReaderCanvas MC;
	public static Display display;

	public NDGE() { midlet = this; }

	public void startApp()
	{
		display = Display.getDisplay(this);
		MC = new ReaderCanvas();
		ReaderCanvas.instance = MC;
		display.setCurrent(MC);
	}
	
	public void pauseApp()
	{
	}
	
	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
}
