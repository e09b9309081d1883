/*
 * A window built on the ConfigFrame_n form; it stores the given column configuration string and
 * uses the icon from About. Its OK and Cancel handlers both only close the window.
 */
package usda.weru.mcrew;

import java.awt.event.ActionEvent;

import usda.weru.mcrew.gui.ConfigFrame_n;
import usda.weru.util.About;

public class ConfigFrame extends ConfigFrame_n {

    private static final long serialVersionUID = 1L;
    private final String columnConfig;
    private char[] data;

    public ConfigFrame(String config) {
        columnConfig = config;
        setIconImage(About.getWeruIconImage());
    }

    @Override
    public void JB_cancel_actionPerformed(ActionEvent evt) {
        dispose();
    }

    @Override
    public void JB_OK_actionPerformed(ActionEvent evt) {
        dispose();
    }

}
