package usda.weru.mcrew;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * One row of a management: its date in the rotation, the date it is shown with (the date plus
 * the year offset, which is not 0 for rows wrapped past the rotation's end in the interval view),
 * and its operation, which carries the row's crop. A row without a date holds the calendar's
 * default, whose era is 0.
 */
public class RowInfo implements Comparable<RowInfo>, Cloneable {

    private static final Logger LOGGER = Logger.getLogger(RowInfo.class);

    private JulianCalendar mDate;
    private JulianCalendar mDisplayDate;
    private int mYearOffset = 0;
    private OperationObject mOperation;

    /** A row without a date or an operation. */
    public RowInfo() {
        mDate = new JulianCalendar();
        mDisplayDate = new JulianCalendar();
    }

    /**
     * @param displayDate the row's date
     */
    public RowInfo(JulianCalendar displayDate) {
        this();
        setDisplayDate(displayDate);
    }

    /**
     * Returns a copy, so the argument is never changed. Only a dated row (era 1) moves; an undated
     * one keeps its era 0. Example: year 3 shifted by 2 gives year 5.
     */
    private static JulianCalendar shift(JulianCalendar cal, int years) {
        JulianCalendar result = (JulianCalendar) cal.clone();
        if (years != 0 && result.get(Calendar.ERA) == 1) {
            result.set(Calendar.YEAR, result.get(Calendar.YEAR) + years);
        }
        return result;
    }

    /**
     * @return the row's date in the rotation (the live object)
     */
    public JulianCalendar getDate() {
        return mDate;
    }

    /**
     * @return the date the row is shown with (the live object)
     */
    public JulianCalendar getDisplayDate() {
        return mDisplayDate;
    }

    /**
     * Sets the date shown; the date in the rotation follows, less the year offset.
     *
     * @param date the date shown
     */
    public void setDisplayDate(JulianCalendar date) {
        // The caller's object is kept, not copied; after changing it in place, resynchDates brings
        // the rotation date along.
        mDisplayDate = date;
        synchDates();
    }

    /**
     * Sets the date in the rotation; the date shown follows, plus the year offset.
     *
     * @param date "d/m/y", or null to leave the row as it is
     * @throws IllegalStateException for a year out of 1 to 99
     */
    public void setDate(String date) {
        if (date == null) {
            return;
        }
        JulianCalendar cal = new JulianCalendar(1, 0, 1);
        cal.setDate(date);
        mDate = cal;
        // The shown date is a shifted copy, so the two dates are never the same object.
        mDisplayDate = shift(mDate, mYearOffset);
    }

    /**
     * @return the years added to the date to show it
     */
    public int getYearOffset() {
        return mYearOffset;
    }

    /**
     * Sets the years between the date shown and the date in the rotation, which follows.
     *
     * @param offset the years
     */
    public void setYearOffset(int offset) {
        mYearOffset = offset;
        synchDates();
    }

    /** The date in the rotation becomes the date shown less the year offset. */
    public void synchDates() {
        // With an offset of 2 and a shown year of 5, the rotation year becomes 3.
        mDate = shift(mDisplayDate, -mYearOffset);
    }

    /** Like synchDates, after the date shown was changed in place. */
    public void resynchDates() {
        synchDates();
    }

    /** The date shown becomes the date in the rotation. */
    public void enforceActualDate() {
        // A copy, so changing either date in place leaves the other; the year offset is not
        // applied.
        mDisplayDate = (JulianCalendar) mDate.clone();
    }

    /** The date in the rotation becomes the date shown. */
    public void enforceDisplayDate() {
        mDate = (JulianCalendar) mDisplayDate.clone();
    }

    /**
     * @param name "operation" or "crop"
     * @return the row's operation, or the crop its operation carries (a copy); null when none
     */
    public DataObject getDataObject(String name) {
        // name must not be null.
        if (name.equals("operation")) {
            return mOperation;
        }
        if (name.equals("crop") && mOperation != null) {
            return mOperation.getCrop();
        }
        return null;
    }

    /**
     * Gives the row an operation, or gives its operation's crop the values of a crop.
     *
     * @param name "operation" or "crop"
     * @param object the operation or the crop
     */
    public void addDataObject(String name, DataObject object) {
        if (object instanceof OperationObject) {
            mOperation = (OperationObject) object;
        } else if (object instanceof CropObject && mOperation != null && mOperation.hasCrop()) {
            mOperation.changeCrop((CropObject) object);
        } else {
            LOGGER.warn("The row has no operation that takes the " + name);
        }
    }

    /**
     * For "crop" only the crop actions; any other name takes every action. Empty when the row has
     * no operation.
     */
    private List<Action> actions(String object) {
        List<Action> actions = new ArrayList<>();
        if (mOperation != null) {
            for (Action action : mOperation.getAllActions()) {
                if (!object.equals("crop") || action.isCrop()) {
                    actions.add(action);
                }
            }
        }
        return actions;
    }

    /**
     * @param object "operation" or "crop"
     * @param column "operationname", "cropname" or a parameter's name
     * @param unit 0 for the primary unit, 1 for the alternate one
     * @return the names, or the parameter's values in each action that has it; null for none
     */
    public String[] getValues(String object, String column, int unit) {
        if (mOperation == null) {
            return null;
        }
        // These two columns are answered before the object is looked at, so either object reads
        // them.
        if (column.equals("operationname")) {
            return new String[]{mOperation.getOperationName()};
        }
        if (column.equals("cropname")) {
            return mOperation.hasCrop() ? new String[]{mOperation.getCropName()} : null;
        }
        List<String> values = new ArrayList<>();
        for (Action action : actions(object)) {
            String value = action.getValue(column);
            if (value != null) {
                values.add(OperationObject.toUnit(action, column, value, unit, true));
            }
        }
        // Null rather than an empty array, so the cell is drawn with the disabled colour.
        return values.isEmpty() ? null : values.toArray(new String[0]);
    }

    /**
     * Sets a column: the date shown ("d/m/y"), the operation's or the crop's name, or a parameter
     * in each action that has it.
     *
     * @param object "date", "operation" or "crop"
     * @param column the column's tag
     * @param value the value
     * @param unit the unit of the value: 0 primary, 1 alternate
     */
    public void set(String object, String column, String value, int unit) {
        // A date can be set on a row without an operation; every other column needs one.
        if (object.equals("date")) {
            JulianCalendar date = new JulianCalendar(1, 0, 1);
            date.setDate(value.trim());
            date.getDate();     // the calendar checks its fields: 31/04 throws here, not when drawn
            setDisplayDate(date);
        } else if (mOperation == null) {
            LOGGER.warn("The row has no operation to set " + column + " in");
        } else if (column.equals("operationname")) {
            mOperation.setOperationName(value);
        } else {
            for (Action action : actions(object)) {
                OperationObject.setValue(action, column, value, unit);
            }
        }
    }

    /**
     * Sets a parameter in the actions that have it, the first value in the first of them.
     *
     * @param object "operation" or "crop"
     * @param column the parameter's name
     * @param values the values
     * @param unit the unit of the values: 0 primary, 1 alternate
     */
    public void setValues(String object, String column, String[] values, int unit) {
        int index = 0;
        for (Action action : actions(object)) {
            // Values go in order to the actions that have the parameter: with three such actions
            // and two values, the third keeps its own; extra values are ignored.
            if (action.getParameter(column) != null && index < values.length) {
                OperationObject.setValue(action, column, values[index++], unit);
            }
        }
    }

    /**
     * Reads a wepsmanvalue element (date and operationDB), or the document of an operation file.
     *
     * @param node the element or the document
     */
    public void initialize(Node node) {
        // An operation file replaces the operation and leaves the date as it is.
        if (node instanceof Document) {
            mOperation = new OperationObject();
            mOperation.initialize(node);
            return;
        }
        // A later operationDB replaces an earlier one; without a date element the row keeps its
        // date.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeName().equals("date")) {
                setDate(XMLDoc.getTextData(child));
            } else if (child.getNodeName().equals("operationDB")) {
                mOperation = new OperationObject();
                mOperation.initialize(child);
            }
        }
    }

    /**
     * @param doc the document that will own the element
     * @return a wepsmanvalue element that initialize reads back
     */
    public Node getNode(Document doc) {
        Node node = doc.createElement("wepsmanvalue");
        // An undated row writes no date, so reading it back leaves it undated.
        if (mDate.get(Calendar.ERA) == 1) {
            XMLDoc.appendTextElement(node, "date", mDate.toString(), doc);
        }
        if (mOperation != null) {
            node.appendChild(mOperation.getNode(doc));
        }
        return node;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The dates and the operation are copied, so edits to the copy never reach the original;
        // the year offset comes along with super.clone.
        RowInfo copy = (RowInfo) super.clone();
        copy.mDate = (JulianCalendar) mDate.clone();
        copy.mDisplayDate = (JulianCalendar) mDisplayDate.clone();
        copy.mOperation = mOperation != null ? (OperationObject) mOperation.clone() : null;
        return copy;
    }

    /**
     * Orders rows by their date in the rotation.
     */
    @Override
    public int compareTo(RowInfo other) {
        // Rows with the same rotation date compare as 0 whatever their operations.
        return mDate.compareTo(other.mDate);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RowInfo)) {
            return false;
        }
        RowInfo other = (RowInfo) obj;
        // The shown date and the year offset take no part.
        return mDate.equals(other.mDate) && java.util.Objects.equals(mOperation, other.mOperation);
    }

    @Override
    public int hashCode() {
        // Only the operation counts; rows equal by equals have equal operations, so they hash
        // alike.
        return mOperation != null ? mOperation.hashCode() : 0;
    }
}
