/**
 * Raw key codes of the soft keys, as keyPressed receives them: back is the right soft key, ok the
 * left one.
 */
public final class KeyConfig
{

    private static int keyBack;
    private static int keyOk;

    /**
     * Until load runs, both getters return 0.
     */
    public static void load()
    {
        keyBack = -7;
        keyOk = -6;
    }

    public static int getKeyBack()
    {
        return keyBack;
    }

    public static int getKeyOk()
    {
        return keyOk;
    }
}
