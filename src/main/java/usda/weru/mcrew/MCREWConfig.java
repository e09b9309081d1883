package usda.weru.mcrew;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import usda.weru.util.ConfigData;
import usda.weru.util.Util;

/**
 * The editor's configuration, read once from the folder of the CD-mcrew_config_folder setting:
 * mcrew.xml (display unit, disabled colour, translation table, the table's columns),
 * operation_defn.xml (the action definitions) and man_format.xml (the lines of a management file
 * that follow each action).
 */
public class MCREWConfig {

    private static final Logger LOGGER = Logger.getLogger(MCREWConfig.class);

    private static boolean c_loaded = false;
    private static int c_displayUnit = 0;
    private static Color c_disabledColor = Color.LIGHT_GRAY;
    private static String c_translationPath;
    private static final List<String> c_tags = new ArrayList<>();
    private static final List<String> c_objects = new ArrayList<>();
    private static final List<String> c_labels = new ArrayList<>();
    private static ObjectMeta c_operationMeta;
    private static final Hashtable<Identity, List<List<List<String>>>> c_formats = new Hashtable<>();

    private MCREWConfig() {
    }

    /**
     * Synchronized because the JSON conversion runs on its own thread and can reach the
     * configuration first.
     */
    private static synchronized void load() {
        if (c_loaded) {
            return;
        }
        // Set before reading, so a missing or failed file is never read again. Anything not read
        // keeps its default.
        c_loaded = true;
        String dir = getConfigDir();
        Document main = XMLDoc.getDocument(dir + "/mcrew.xml");
        if (main == null) {
            LOGGER.error("No editor configuration in " + dir);
        } else {
            for (Node node = main.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
                String text = XMLDoc.getTextData(node);
                switch (node.getNodeName()) {
                    case "displayunit":
                        // Text that is not a number throws NumberFormatException out of load.
                        // c_loaded is already true by then, and the rest of the files stay unread.
                        c_displayUnit = Integer.parseInt(text.trim());
                        break;
                    case "disabledcolor":
                        // Color.decode reads a hex or decimal number, such as "#C0C0C0" or
                        // "0xC0C0C0".
                        c_disabledColor = Color.decode(text.trim());
                        break;
                    case "translation":
                        c_translationPath = Util.parse(text.trim());
                        break;
                    // The three lists grow together, so index i of each belongs to the same
                    // column.
                    case "column":
                        c_tags.add(((Element) node).getAttribute("tag"));
                        c_objects.add(((Element) node).getAttribute("object"));
                        c_labels.add(text.trim());
                        break;
                    default:
                        break;
                }
            }
        }
        // The definitions are read even when mcrew.xml is missing.
        c_operationMeta = new ObjectMeta(XMLDoc.getDocument(dir + "/operation_defn.xml"));
        Document formats = XMLDoc.getDocument(dir + "/man_format.xml");
        if (formats == null) {
            LOGGER.error("No management file formats in " + dir);
            // Without formats, c_formats stays empty, and every action has 0 lines after its own.
            return;
        }
        // Each child of the root is one action's format: an identity, then its lines in file
        // order.
        for (Node node = formats.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
            // Each format gets its own key. A format with no identity child is stored under id 0
            // and code "".
            Identity id = new Identity();
            List<List<List<String>>> lines = new ArrayList<>();
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeName().equals("identity")) {
                    id.initialize(child);
                } else if (child.getNodeName().equals("line")) {
                    String names = XMLDoc.getTextData(child);
                    // Each line is kept as [[symbol], [names]]. The names are split on any run of
                    // whitespace, so "a  b\nc" gives [a, b, c].
                    lines.add(Arrays.asList(Arrays.asList(((Element) child).getAttribute("symbol")),
                            names == null ? new ArrayList<>() : Arrays.asList(names.trim().split("\\s+"))));
                }
            }
            // A later format for the same identity replaces an earlier one.
            c_formats.put(id, lines);
        }
    }

    /**
     * @return the folder of the editor's configuration files
     */
    public static String getConfigDir() {
        String dir = ConfigData.getDefault().getDataParsed("CD-mcrew_config_folder");
        // When the setting is absent, the folder is cfg/mcrew under the weps.home property.
        return dir != null ? dir : Util.getProperty("weps.home") + "/cfg/mcrew";
    }

    /**
     * @param name "operation", "crop" or "management_skeleton"
     * @return the database folder of that kind, from the settings CD-system_oper_folder,
     *         CD-system_cropres_folder and CD-system_skel_folder; null for another name
     */
    public static String getDirectoryName(String name) {
        switch (name) {
            case "operation":
                return ConfigData.getDefault().getDataParsed("CD-system_oper_folder");
            case "crop":
                return ConfigData.getDefault().getDataParsed("CD-system_cropres_folder");
            case "management_skeleton":
                return ConfigData.getDefault().getDataParsed("CD-system_skel_folder");
            default:
                return null;
        }
    }

    /**
     * @param name "operation"
     * @return the definitions of the actions of that object, or null for another name
     */
    public static ObjectMeta getObjectMeta(String name) {
        load();
        return name.equals("operation") ? c_operationMeta : null;
    }

    /**
     * @param id an action's identity
     * @param line the number of a line after the action's line, from 0
     * @return the line's symbol ('+', 'T' or 't') as [0] and its parameter names as [1], or null
     *         when the action has no such line
     */
    public static List<List<String>> getManFileFormatInfo(Identity id, int line) {
        load();
        List<List<List<String>>> lines = c_formats.get(id);
        // An unknown action, or a line out of range, gives null instead of an exception.
        return lines != null && line >= 0 && line < lines.size() ? lines.get(line) : null;
    }

    /**
     * @param id an action's identity
     * @param line the number of a line after the action's line, from 0
     * @return the parameter names on that line, or null when the action has no such line
     */
    public static List<String> getManFileFormat(Identity id, int line) {
        List<List<String>> info = getManFileFormatInfo(id, line);
        return info != null ? info.get(1) : null;
    }

    /**
     * @param id an action's identity
     * @return how many lines follow the action's line
     */
    public static int getManFormatNumLines(Identity id) {
        load();
        List<List<List<String>>> lines = c_formats.get(id);
        return lines != null ? lines.size() : 0;
    }

    /**
     * @return 0 when values are shown in their primary unit, 1 in their alternate one
     */
    public static int getDisplayUnit() {
        load();
        return c_displayUnit;
    }

    /**
     * @return the background of cells that hold nothing to edit
     */
    public static Color getDisabledColor() {
        load();
        return c_disabledColor;
    }

    /**
     * @return the path of the translation table of skeleton imports
     */
    public static String getSkelTranslationPath() {
        load();
        return c_translationPath;
    }

    /**
     * @param column a table column
     * @return the column's tag: "Date", "operationname", "cropname" or a parameter's name
     */
    public static String getTagName(int column) {
        load();
        // A column past the configured ones throws IndexOutOfBoundsException.
        return c_tags.get(column);
    }

    /**
     * @param column a table column
     * @return the object the column shows: "date", "operation" or "crop"
     */
    public static String getObjectName(int column) {
        load();
        return c_objects.get(column);
    }

    /**
     * @return the number of table columns
     */
    public static int getNumCols() {
        load();
        return c_tags.size();
    }

    /**
     * @return the column labels
     */
    public static List<String> getColumnLabels() {
        load();
        // This returns the list itself, so every caller shares it with the configuration.
        return c_labels;
    }

    /**
     * @return the column tags
     */
    public static List<String> getColumnNames() {
        load();
        // This returns the list itself, so every caller shares it with the configuration.
        return c_tags;
    }
}
