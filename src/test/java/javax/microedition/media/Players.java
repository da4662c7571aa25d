package javax.microedition.media;

import java.util.Vector;

/** The host's list of the players that are open. */
public class Players {
  public static Vector open() {
    // Before Manager creates its list, an empty Vector is returned so size() gives 0.
    return Manager.vMedia == null ? new Vector() : Manager.vMedia;
  }
}
