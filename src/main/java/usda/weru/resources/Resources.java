/*
 * Loads images and icons through the class loader relative to this class's package, and opens
 * certificate files from a certs folder. getIcon wraps getImage, so its fallback and null-on-error
 * rules apply to icons too.
 */
package usda.weru.resources;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class Resources {

  private static final Logger LOGGER = Logger.getLogger(Resources.class);

  public static final Image getImage(String filename) {

      try
      {
          URL url = Resources.class.getResource(filename);

          if(url == null){
              LOGGER.error("URL for image " + filename + " returned null.  Replacing with weruface.gif.");

              // A filename that is not found on the class path is replaced by weruface.gif through
              // a recursive call.
              return getImage("weruface.gif");
          } else {
              return Toolkit.getDefaultToolkit().createImage(url);
          }
      }

      catch (Exception e) {

          LOGGER.warn("Unable to load image. " + filename, e);

          return null;
      }
  }

  public static final Icon getIcon(String filename) {
      Image res = getImage(filename);
      if (res == null) {
          return null;
      } else {
          return new ImageIcon(res);
      }
  }

  /**
   * The path is relative, so it resolves against the process working directory; the caller must
   * close the returned stream.
   */
  public static final InputStream getCertStream(String filename) throws FileNotFoundException {
      String path = "certs/"+filename;
        File input = new File(path);
         return new BufferedInputStream(new FileInputStream(input));
  }



}
