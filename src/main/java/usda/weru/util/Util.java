package usda.weru.util;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * The program's named properties, which the settings expand as ${name}, and small helpers.
 */
public class Util {

    private static final Logger LOGGER = Logger.getLogger(Util.class);

    private Util() {
    }

    /**
     * Gives a property: a Java system property of that name where one is set, else its default
     * here (weps.home is the working directory, weps.databases its db folder, project.directory
     * the working directory), else "". Never null.
     *
     * @param name the property's name, e.g. "weps.home"
     * @return its value
     */
    public static String getProperty(String name) {
        String value = System.getProperty(name);
        // A system property wins even when empty.
        if (value != null) {
            return value;
        }
        switch (name) {
            case "user.documents":
                return getProperty("user.home") + File.separator + "Documents";
            case "weps.home":
            case "project.directory":
                return System.getProperty("user.dir");
            case "weps_db.rdir":
                return "db";
            case "weps.databases":
                // Built from two properties that may each be overridden, e.g. weps.home /w gives
                // /w/db where the separator is /.
                return getProperty("weps.home") + File.separator + getProperty("weps_db.rdir");
            default:
                LOGGER.debug("No value for property " + name);
                // "" rather than null, so results can be joined into paths without a check.
                return "";
        }
    }

    /**
     * Replaces each ${name} in the text by getProperty(name).
     *
     * @param text the text, may be null
     * @return the expanded text
     */
    public static String parse(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int from = 0;
        int start;
        while ((start = text.indexOf("${", from)) >= 0) {
            int end = text.indexOf('}', start);
            // An unclosed "${" ends the expansion; the rest is copied as it is, e.g. "a${b" stays
            // "a${b".
            if (end < 0) {
                break;
            }
            // Values are not expanded again, so a value holding ${...} is kept literally.
            result.append(text, from, start).append(getProperty(text.substring(start + 2, end)));
            from = end + 1;
        }
        return result.append(text.substring(from)).toString();
    }

    /**
     * @return whether the program runs on Windows
     */
    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    /**
     * Reads the leading "major.minor" of a version string, e.g. "1.8.0_292" gives 1.8 and "17"
     * gives 17.
     *
     * @param version the version text
     * @return the number, or 0 when none leads the text
     */
    public static float parseVersionStringToFloat(String version) {
        // Splits at runs of non-digits, e.g. "11.0.2" gives 11.0.
        String[] parts = version.trim().split("[^0-9]+");
        try {
            return Float.parseFloat(parts.length > 1 ? parts[0] + "." + parts[1] : parts[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
