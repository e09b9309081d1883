/*
 * Builds the About dialog for one application: the title and message come from its Application
 * entry, and the text comes from About.getAbout with config files included, scrolled to the top.
 */
package usda.weru.util;

import java.awt.Frame;

import org.apache.log4j.Logger;

import usda.weru.util.gui.AboutDialog_n;

public class AboutDialog extends AboutDialog_n
{
  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = Logger.getLogger(AboutDialog.class);

  public AboutDialog(Frame parentFrame, Application app)
  {
    super(parentFrame);

    setTitle(app.getName() + " - About");
    g_messageLabel.setText(app.getDescription());
    g_aboutTextArea.setText(About.getAbout(app, true));
    g_aboutTextArea.setCaretPosition(0);
  }
}
