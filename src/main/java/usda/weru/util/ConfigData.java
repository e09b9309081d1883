package usda.weru.util;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileReader;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The program's settings, the CD-... keys, read from the configuration file that ships with the
 * program (cfg/weps.cfg under ${weps.home}, or the file named by the system property
 * "weps.config"), then from the user's own file (.weps.cfg in the user's home), whose keys win.
 */
public class ConfigData {

    private static final Logger LOGGER = Logger.getLogger(ConfigData.class);

    private static ConfigData c_default;

    private final Properties c_data = new Properties();
    private final TFile c_mainFile;
    private final TFile c_userFile;

    private ConfigData(TFile mainFile, TFile userFile) {
        c_mainFile = mainFile;
        c_userFile = userFile;
        // Order matters: Properties.load overwrites keys already held, so the user's file wins,
        // and keys only in the main file stay.
        load(mainFile);
        load(userFile);
    }

    private void load(TFile file) {
        // A missing file is skipped quietly; a read error is logged and keys read before it are
        // kept.
        if (!file.isFile()) {
            return;
        }
        try (Reader reader = new TFileReader(file)) {
            c_data.load(reader);
        } catch (IOException e) {
            LOGGER.error("Unable to read the configuration " + file.getAbsolutePath(), e);
        }
    }

    /**
     * @return the settings of this run, read on first use
     */
    public static synchronized ConfigData getDefault() {
        if (c_default == null) {
            String main = System.getProperty("weps.config");
            // weps.config replaces only the shipped file; the user's file is still read over it.
            TFile mainFile = main != null ? new TFile(main)
                    : new TFile(Util.getProperty("weps.home"), "cfg/weps.cfg");
            c_default = new ConfigData(mainFile, new TFile(Util.getProperty("user.home"), ".weps.cfg"));
        }
        return c_default;
    }

    /**
     * @param key a setting's key, e.g. "CD-system_oper_folder"
     * @return its value as written, or null when it is not set
     */
    public String getData(String key) {
        String value = c_data.getProperty(key);
        // Trailing spaces go too, e.g. "CD-x = 5  " gives "5".
        return value != null ? value.trim() : null;
    }

    /**
     * @param key a setting's key
     * @return its value with each ${name} replaced by Util.getProperty(name), or null
     */
    public String getDataParsed(String key) {
        return Util.parse(getData(key));
    }

    /**
     * Changes a setting for this run.
     *
     * @param key the setting's key
     * @param value its new value
     */
    public void setData(String key, String value) {
        // Held in memory only; neither file is written. A null value throws NullPointerException.
        c_data.setProperty(key, value);
    }

    /**
     * @return the configuration file that ships with the program
     */
    public TFile getMainFile() {
        return c_mainFile;
    }

    /**
     * @return the user's own configuration file, which need not exist
     */
    public TFile getUserFile() {
        return c_userFile;
    }

    /**
     * @param key a setting's key
     * @param value the value looked for
     * @return whether the setting has that value
     */
    public static boolean checkParmValue(String key, String value) {
        // Exact, case-sensitive match after trimming; a missing key gives false, a null value
        // throws.
        return value.equals(getDefault().getData(key));
    }

    /**
     * @param key a setting's key
     * @param defaultValue what is returned when the setting is missing or not a whole number
     * @return the setting as a whole number
     */
    public static int getIntParm(String key, int defaultValue) {
        String value = getDefault().getData(key);
        try {
            // " 12 " reads as 12 after trimming; "12.5" gives the default with a warning.
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            LOGGER.warn("Setting " + key + " is not a whole number: " + value);
            return defaultValue;
        }
    }
}
