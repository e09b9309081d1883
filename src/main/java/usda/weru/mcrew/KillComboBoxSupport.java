package usda.weru.mcrew;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.table.JCTableCellInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;

/**
 * What the kill flag's combo box cell editor and renderer share: its items are the labels of the
 * kill flag's choices, and a cell shows them only when its row's operation has a kill flag.
 */
public class KillComboBoxSupport {

    private KillComboBoxSupport() {
    }

    /**
     * Lists the choices' labels in the order of their keys and makes them the combo box's items.
     *
     * @param combo the combo box
     * @param choices the choices, key to label; may be null
     * @param names the list that gets the labels
     */
    public static void parseChoices(JComboBox<Object> combo, Hashtable<String, String> choices, ArrayList<String> names) {
        names.clear();
        if (choices != null) {
            // The TreeMap orders the labels by key as strings, so key "10" comes before "2".
            names.addAll(new TreeMap<>(choices).values());
        }
        // The items are rebuilt from nothing, so labels from earlier choices never stay.
        combo.removeAllItems();
        for (String name : names) {
            combo.addItem(name);
        }
    }

    /**
     * Gives the combo box the labels when the cell's row has a kill flag, selecting the flag's
     * label, and no items when it has none.
     *
     * @param combo the combo box
     * @param cellInfo the cell, a table cell of a ManageData
     * @param choices the choices, key to label
     * @param names the labels from parseChoices
     * @return whether the row has a kill flag
     */
    public static boolean setComboItems(JComboBox<Object> combo, JCCellInfo cellInfo, Hashtable<String, String> choices,
            ArrayList<String> names) {
        String flag = null;
        // Only a cell of a table whose data source is a ManageData can have a flag; any other cell
        // ends with an empty combo box.
        if (cellInfo instanceof JCTableCellInfo
                && ((JCTableCellInfo) cellInfo).getTable().getDataSource() instanceof ManageData) {
            ManageData data = (ManageData) ((JCTableCellInfo) cellInfo).getTable().getDataSource();
            DataObject operation = data.getDataObject(((JCTableCellInfo) cellInfo).getRow(), "operation");
            // The flag is null when the row's operation is not an OperationObject, or when it has
            // no kilflag value.
            flag = operation instanceof OperationObject ? ((OperationObject) operation).getValue("kilflag") : null;
        }
        // Cleared before the check, so a row without a flag shows no items at all.
        combo.removeAllItems();
        if (flag == null || choices == null) {
            return false;
        }
        // The items come from names, so parseChoices must have run on the same choices first.
        for (String name : names) {
            combo.addItem(name);
        }
        for (Map.Entry<String, String> choice : choices.entrySet()) {
            // Only the flag is trimmed, so a key with spaces around it never matches.
            if (choice.getKey().equals(flag.trim())) {
                combo.setSelectedItem(choice.getValue());
            }
        }
        return true;
    }
}
