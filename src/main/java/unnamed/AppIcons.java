package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The program's images: the 61 GIFs of the image archive (served to the browser as /N.gif
 * and shown as button icons), the window icons and the logo taken from them.
 */
public class AppIcons {

  public static final int COUNT = 61;

  /** number of the GIF that serves as the logo and the window icon ("MM3") */
  public static final int LOGO = 27;

  public static byte[][] gifs = new byte[COUNT][];
  public static Image frameIcon;
  public static byte[] logo;
  public static byte[] favicon;

  private static Icon[] icons = new Icon[COUNT];

  /** reads the image archive (Messages.readImages format) and derives the icons */
  public static final void load(InputStream in) throws Exception {
    // Fills gifs[0] to gifs[COUNT-1] from the archive.
    Messages.readImages(in, gifs, 0, COUNT);
    logo = gifs[LOGO];
    frameIcon = Toolkit.getDefaultToolkit().createImage(logo);
    favicon = logo;
  }

  /**
   * Synchronized so that each icon is made once. id must lie in 0..COUNT-1. A missing GIF gives an
   * empty ImageIcon, which is cached as well.
   */
  public static final synchronized Icon icon(int id) {
    if (icons[id] == null) {
      icons[id] = gifs[id] != null ? new ImageIcon(gifs[id]) : new ImageIcon();
    }
    return icons[id];
  }
}
