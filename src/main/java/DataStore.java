import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Slots of data read from resources. A slot's data is a container of pieces that a separator
 * splits; save splits it, read and readImage hand out one piece.
 */
public final class DataStore
{

    /**
     * Only slot 0 exists: any other slot index throws ArrayIndexOutOfBoundsException.
     */
    private static byte data[][] = new byte[1][];
    private static Vector pieces[] = new Vector[1];

    public static void load(String source, int slot)
    {
        try
        {
            InputStream inputStream = NDGE.midlet.getClass().getResourceAsStream(source);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int b;
            while((b = inputStream.read()) != -1)
                buffer.write(b);
            inputStream.close();
            data[slot] = buffer.toByteArray();
        }
        catch(Exception exception)
        {
            // A failed load leaves empty data, which save turns into one empty piece.
            data[slot] = new byte[0];
        }
    }

    /**
     * Splits the slot's data at every occurrence of the separator into its pieces.
     */
    public static void save(String separator, int slot)
    {
        byte bytes[] = data[slot];
        byte mark[] = separator.getBytes();
        pieces[slot] = new Vector();
        int start = 0;
        // Running to i == bytes.length emits the tail after the last separator. Example: "a;b"
        // with ";" gives "a" and "b"; "a;" gives "a" and "".
        for(int i = 0; i <= bytes.length; i++)
        {
            boolean found = i + mark.length <= bytes.length;
            for(int k = 0; found && k < mark.length; k++)
                found = bytes[i + k] == mark[k];
            if(found || i == bytes.length)
            {
                byte piece[] = new byte[i - start];
                System.arraycopy(bytes, start, piece, 0, piece.length);
                pieces[slot].addElement(piece);
                start = i + mark.length;
                // The loop's i++ brings i back to start, just past the separator.
                i = start - 1;
            }
        }
    }

    /**
     * One char per byte, as the byte's signed value.
     */
    public static String read(int piece, int slot)
    {
        // Example: byte 0xC0 is -64 and becomes char 0xFFC0, not 0x00C0.
        byte bytes[] = (byte[])pieces[slot].elementAt(piece);
        StringBuffer stringbuffer = new StringBuffer();
        for(int k = 0; k < bytes.length; k++)
            stringbuffer.append((char)bytes[k]);
        return stringbuffer.toString();
    }

    public static Image readImage(int piece)
    {
        // Images are only taken from slot 0.
        byte bytes[] = (byte[])pieces[0].elementAt(piece);
        return Image.createImage(bytes, 0, bytes.length);
    }
}
