/*
 * Holds the rows of a crop management rotation and serves them to an editable table. It also loads
 * and saves those rows in a line-coded text format and in XML. Each RowInfo in mRows carries dates
 * and an operation object; on success readDataFile fills mRows, manFile and version, runs fixup
 * and fires a data reset, and writeDataFile picks the XML or text writer by file extension.
 * Editing methods (date shifts, cut, copy, paste, delete and undo) change mRows and fire row
 * events; most of them empty the undo buffer first, but insertRow does not, which lets
 * undoDeleteRows restore rows through it. The check methods that take a message list add to it and
 * return CHECK_PASSED or CHECK_FAILED, and initializeCropIntervals derives row labels from
 * planting and kill rows. The pivot and isInt fields tie rotToIntSort and intToRotSort together,
 * and several note and line counters are static, so every instance shares them.
 */
package usda.weru.mcrew;

import com.klg.jclass.table.EditableTableDataModel;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.data.AbstractDataSource;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileReader;
import de.schlichtherle.truezip.file.TFileWriter;
import de.schlichtherle.truezip.file.TVFS;
import de.schlichtherle.truezip.fs.FsSyncException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.openide.util.Exceptions;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

import usda.weru.mcrew.InputLimits.TableStatus;
import usda.weru.util.ConfigData;
import usda.weru.util.Util;
import usda.weru.util.WepsFileTypes;
import usda.weru.weps.Weps;

/**
 * Table data source whose row count is one more than the number of stored rows, leaving a blank
 * trailing row for entry. Cut and copy treat a selection of exactly that index specially, and
 * setTableDataItem grows the list when that row is written.
 */
public class ManageData extends AbstractDataSource implements EditableTableDataModel {
   
    private static final long serialVersionUID = 1L;            // serial UID

    private static final Logger LOGGER = Logger.getLogger(ManageData.class);

    /**
     * Indexes of rows whose operation contains action Identity(0, "O"); checkData rebuilds it from
     * scratch on each run.
     */
    List<Integer> initOp; //all the rows that have init operations
    
    /**
     * Markers of the text format: writeManFile starts with "Version: x", then "*START n" where n
     * is the rotation length, and ends with "*END" and "*EOF"; sCommentStr separates rows.
     */
    public static final String sSTART = "START";
    public static final String sEND = "END";
    public static final String sVersion = "Version:";
    public static final String sEOF = "EOF";
    public static final String sCommentStr = "#------------";

    // Version history:
    // 1.5 = added fuel params to certain operations
    public static final double VERSION_MINIMUM = 1.40;
    /**
     * Readers reject versions below VERSION_MINIMUM or above VERSION_CURRENT with kWrong_Version,
     * and fixup acts on data below VERSION_FUELADDED. writeManFile labels its output
     * VERSION_ARCHIVE instead of VERSION_CURRENT when writeOld is set.
     */
    public static final double VERSION_FUELADDED = 1.5;
    public static final double VERSION_CURRENT = 1.7;
    public static final double VERSION_ARCHIVE = 1.6;
    
    public static final String sIgnoreVersion = "IGNORE";

    /**
     * Chooses the extra note that writeXMLFile and writeManFile append to the file notes: none for
     * NORMAL, an update note for UPDATE and a conversion note for FROM_NRCS.
     */
    public enum WriteFileMode {
        NORMAL,
        UPDATE,
        FROM_NRCS
        };

    /**
     * Evaluated once, when the class loads, from config parameter CD-defaultrunmode, so later
     * changes to that setting are not seen here.
     */
    public static final boolean NRCS_MODE = ConfigData.checkParmValue("CD-defaultrunmode", "NRCS");

    /**
     * Line codes of the text format, compared with the first character of each line in
     * readManFile; writeManFile writes the version, start, notes, date, parameter and note lines
     * with the matching characters.
     */
    public static final char cNullLine = '?';
    public static final char cStartEndLine = '*';
    public static final char cVersionLine = 'V';
    public static final char cManfileNotes = 'N';
    public static final char cCommentLine = '#';
    public static final char cDateLine = 'D';
    public static final char cOperationLine = 'O';
    public static final char cProcessLine = 'P';
    public static final char cGroupLine = 'G';
    public static final char cParameterLine = '+';
    public static final char cUserNotesLineText = 'T';
    public static final char cDevNotesLineText = 't';
    public static final char cPivotLine = 'B';

    public static final char cEndofLine = '<';
    public static final char cEndofRowDataLine = '-';

    /**
     * Result codes of the read and write methods: positive values are successes and negative ones
     * failures. kSuccessUpdate means the updater was run on the file and readDataFile reads again,
     * and kSuccessOld means an out-of-date file is loaded as it is.
     */
    public static final int kSuccess = 1;           // Man file successfully loaded.
    public static final int kSuccessOld = 2;        // Old man file successfully loaded (bypass updating)
    public static final int kSuccessUpdate = 69;    // Updated man file and load that
    public static final int kFailureOld = -51;      // Old man file failed to load (bypassing man file update)
    public static final int kUnknown_Error = -1;
    public static final int kWrong_Version = -2;
    public static final int kFile_NotFound = -3;
    public static final int kCorruptedFile = -666;
    
    /**
     * Rotation length in years, taken from the number after START and defaulting to 1; the
     * interval-view conversions, changeDates and checkRotYears measure years against it.
     */
    public int kRotationYears = 1;
    /**
     * Text of the most recent N, T or t line, with its two-character prefix removed.
     */
    public String notestr = "";
    private static int lineNumP = 0;
    /**
     * Static position passed to Action.initialize for each successive parameter or note block of
     * the current action; readManFile resets it to 0 on every O, P or G line. Because it is
     * static, all instances share it.
     */
    private static int action_index = 0;
   
    public String parmstr = "";

    // WEPS per file management notes
    private static int mwepsmanfilenoteslines = 0;
    /**
     * File-level notes. N lines in readManFile fill it, and the writers append their mode or
     * revert note to the field itself before writing, so the field keeps that note afterwards.
     */
    public String mwepsmanfilenotes = "";

    // 'T' lines hold user notes
    private static int mwepsusernoteslines = 0;
    private static int readmanfileCountusernotes = 0;
    /**
     * User notes gathered from consecutive T lines and joined with newlines; they are handed to
     * the current action when a line with another code is read.
     */
    public String mwepsusernotes = "";

    // 't' lines hold developer notes
    private static int mwepsdevnoteslines = 0;
    private static int readmanfileCountdevnotes = 0;
    /**
     * Developer notes gathered from consecutive t lines, with the same join and hand-over as the
     * user notes.
     */
    public String mwepsdevnotes = "";

    // '+' lines hold parameters
    private static int mwepsparamlines = 0;
    private static int readmanfileCountparams = 0;

    //Row index where the rotation wraps
    private int pivot = 0;

    /**
     * True after rotToIntSort and false after intToRotSort; while it is true, the date-changing
     * methods give rows whose year passes the rotation length a year offset of kRotationYears.
     */
    private boolean isInt = false;
    
    private int order = 0;
    
    private ArrayList<int[]> outHard, outSoft;
    /**
     * Highest status found by the latest checkData run, compared with TableStatus.lessThan; each
     * run starts it again at OKAY.
     */
    private TableStatus allowSave = TableStatus.OKAY;
    /**
     * Crop intervals rebuilt by initializeCropIntervals; null until that method first runs.
     */
    private ArrayList<CropIntervalInfo> intervals = null;
    /**
     * Last interval with a start not below its end that getCropIntervalInfo met; it is not cleared
     * between calls, so it can outlast the interval list it came from.
     */
    private CropIntervalInfo outlier = null;

    /**
     * Format version of the loaded data; readers set it from the file, and writeXMLFile and
     * writeManFile overwrite it with the version they write.
     */
    public double version;
    /**
     * The rows in table order; readXMLFile sets it to null when the document cannot be read.
     */
    private List<RowInfo> mRows;
    
    /**
     * Only writeManFile consults this flag; writeOldFile writes VERSION_ARCHIVE regardless of it.
     */
    private boolean writeOld = false;
    private boolean updated = false;
    
    public boolean getUpdateStatus(){
        return updated;
    }
    
    /**
     * File the rows came from. The read methods set it, including during an update, and
     * checkVersion and fixup use its path in messages.
     */
    public TFile manFile;

    /**
     * Date strings of plantings whose interval ends on the same actual date, collected by
     * checkForPlantKills.
     */
    List<String> plantKillDates;

    public ManageData() {
        mRows = new ArrayList<>();
        outHard = new ArrayList<>();
        outSoft = new ArrayList<>();
    }

    /**
     * Number of stored rows, without the blank entry row that getNumRows adds.
     */
    public int size() {
        return mRows.size();
    }

    /**
     * Resets rows, rotation length, pivot and version, then tells the table to reload; notes,
     * manFile and the undo buffer keep their values.
     */
    public void clear() {
        mRows.clear();
        kRotationYears = 1;
        pivot = 0;
        version = VERSION_MINIMUM;
        fireDataReset();
    }

    public List<RowInfo> getRows() {
        return mRows;
    }
    
    public ArrayList<int[]> getHard() {
        return outHard;
    }
    
    public ArrayList<int[]> getSoft() {
        return outSoft;
    }
    
    public TableStatus getSave(){
        return allowSave;
    }

    /**
     * Only a null list is guarded; an index outside the list still throws
     * IndexOutOfBoundsException.
     */
    public RowInfo getRow(int index) {
        if (mRows == null) {
            return null;
        }
        return mRows.get(index);
    }
    
    public String getWepsManFileNotes(){
        return mwepsmanfilenotes;
    }
    
    /**
     * The parameter named version is a flag, not a number; true makes writeManFile write
     * VERSION_ARCHIVE.
     */
    public void setWriteVersionToOld(boolean version){
        writeOld = version;
    }

    /**
     * Emptying the undo buffer first keeps undoDeleteRows from reinserting rows at indexes that
     * this insertion has shifted.
     */
    public void addRow(final int pRowNum, final RowInfo pRow) {
        clearDeleted();
        mRows.add(pRowNum, pRow);
        fireRowsAdded(pRowNum, 1);
    }

    /**
     * An index at or past the end appends a new row that holds only the date. List.add accepts an
     * index equal to the size but throws beyond it, so pRowNum must not exceed the row count.
     */
    public void addDate(final int pRowNum, final JulianCalendar pDate) {
        if (pRowNum >= mRows.size()) {
            RowInfo row = new RowInfo();
            row.setDisplayDate(pDate);
            insertRow(pRowNum, row);
            return;
        }
        RowInfo row = mRows.get(pRowNum);
        row.setDisplayDate(pDate);
    }

    /**
     * Indexes outside the list get a new JulianCalendar(1, 0, 1) instead of an exception, so
     * insertRow and copyRows can read the neighbour of the first or last row.
     */
    public JulianCalendar getDisplayDate(final int pRowNum) {
        if (pRowNum >= mRows.size()) {
            return new JulianCalendar(1, 0, 1);
        }
        if(pRowNum < 0) return new JulianCalendar(1, 0, 1);
        return mRows.get(pRowNum).getDisplayDate();
    }
    
    /**
     * Same bounds handling as getDisplayDate, but returns the row's actual date.
     */
    public JulianCalendar getDate(final int pRowNum) {
        if (pRowNum >= mRows.size()) {
            return new JulianCalendar(1, 0, 1);
        }
        if(pRowNum < 0) return new JulianCalendar(1, 0, 1);
        return mRows.get(pRowNum).getDate();
    }
    
    /**
     * Runs two passes over the ranges. The first calls the core method in test mode, which undoes
     * each shift after checking it, so one invalid range stops the edit before any row keeps a
     * shift; the second pass applies the shift. A range selected bottom-up, such as rows 7 to 3,
     * is swapped to 3 to 7 in both passes.
     */
    public boolean changeDates(List<JCCellRange> scv, DateChange dc){
        for(JCCellRange jccr:scv){
            int sRow = jccr.start_row;
            int eRow = jccr.end_row;
            if (sRow > eRow) {
                int swap = sRow;
                sRow = eRow;
                eRow = swap;
            }
            if(!changeDates(sRow, eRow, dc.type, dc.delta, true)) return false;
        }
        // Reached only when every range passed the test, so each range is shifted and its rows
        // fire change events.
        for(JCCellRange jccr:scv){
            int sRow = jccr.start_row;
            int eRow = jccr.end_row;
            if (sRow > eRow) {
                int swap = sRow;
                sRow = eRow;
                eRow = swap;
            }
            changeDates(sRow, eRow, dc.type, dc.delta);
        }
        return true;
    }
    
    /**
     * Sets every row in the ranges to the same date; rows past the end of the list are logged and
     * skipped.
     */
    public void changeDates(List<JCCellRange> scv, JulianCalendar jc){
        for(JCCellRange jccr:scv){
            int sRow = jccr.start_row;
            int eRow = jccr.end_row;

            if (sRow > eRow) {
                int swap = sRow;
                sRow = eRow;
                eRow = swap;
            }
            for(int rdx = sRow;rdx <= eRow; rdx++){
                
                RowInfo ri;
                try{
                    ri = mRows.get(rdx);
                }catch(IndexOutOfBoundsException e){
                    System.err.println("ManageData:ChangeDates(List, dateChange):  Theres no row " + rdx);
                    continue;
                }
                // Each row receives its own clone, so a later change to one row's date does not
                // reach the other rows or the caller's calendar.
                ri.setDisplayDate((JulianCalendar) jc.clone());
                
                // In interval view, a date whose year passes the rotation length gives the row an
                // offset of kRotationYears, and the row's dates are resynchronized.
                if(isInt && jc.get(Calendar.YEAR) > kRotationYears){
                    ri.setYearOffset(kRotationYears);
                    ri.resynchDates();
                }
                fireRowChanged(new RowInfo[]{ri});
            }
        }
    }
    
    /**
     * Same two-pass test-then-apply scheme as the DateChange overload, with the calendar field and
     * amount given directly.
     */
    public boolean changeDates(List<JCCellRange> scv, int field, int value){
        for(JCCellRange jccr:scv){
            int sRow = jccr.start_row;
            int eRow = jccr.end_row;
            if (sRow > eRow) {
                int swap = sRow;
                sRow = eRow;
                eRow = swap;
            }
            if(!changeDates(sRow, eRow, field, value, true)) return false;
        }
        for(JCCellRange jccr:scv){
            int sRow = jccr.start_row;
            int eRow = jccr.end_row;
            if (sRow > eRow) {
                int swap = sRow;
                sRow = eRow;
                eRow = swap;
            }
            changeDates(sRow, eRow, field, value);
        }
        return true;
    }
    
    /**
     * Applies the shift with change events, without a test pass.
     */
    public void changeDates(int startRow, int endRow, int field, int value) {
        changeDates(startRow, endRow, field, value, false);
    }

    /**
     * Shifts each row's display date by value units of field and stops at the first row whose
     * result leaves era 1 or the years 1 to 99. In apply mode the rows before that one stay
     * shifted, so the list overloads test every range first. Rows missing from the list are
     * skipped.
     */
    public boolean changeDates(int startRow, int endRow, int field, int value, boolean testonly) {
        for(int rdx = startRow;rdx <= endRow; rdx++){
            RowInfo ri;

            try{
                ri = mRows.get(rdx);
            }catch(IndexOutOfBoundsException e){
                continue;
            }

            JulianCalendar jd = ri.getDisplayDate();
            jd.add(field, value);
            // This bounds the rotation year. For example, adding one year to year 99 fails.
            if (jd.get(Calendar.ERA) < 1 || jd.get(Calendar.YEAR) < 1 || jd.get(Calendar.YEAR) > 99) {
                JOptionPane.showMessageDialog(null, "Invalid rotation year.\nMinimum: 1\nMaximum: 99", "Error changing dates", JOptionPane.ERROR_MESSAGE);
                // In test mode the shift is undone with the negated amount before returning, so a
                // failed test leaves the row's date as it was.
                if (testonly) {
                    jd.add(field, -value);
                }
                return false;
            } else {
                // A passing row is restored in test mode; only in apply mode does it fire a change
                // event.
                if (testonly) {
                    jd.add(field, -value);
                } else {
                    fireRowChanged(new RowInfo[]{ri});
                }
            }

            
            // This step runs in both modes. In interval view a row whose year passes the rotation
            // length gets the offset, and every row visited is resynchronized.
            if(isInt && jd.get(Calendar.YEAR) > kRotationYears){
                ri.setYearOffset(kRotationYears);                
            }
            ri.resynchDates();
        }
        return true;
    }

    /**
     * Actual date of the greatest row by RowInfo's natural order.
     */
    private JulianCalendar getMaxCal() {
        return Collections.max(mRows).getDate();
    }

    /**
     * Uses the least row by natural order when it has a date; otherwise scans for the earliest
     * non-null date, and returns null when no row has one.
     */
    private JulianCalendar getMinCal() {
        JulianCalendar minCal = Collections.min(mRows).getDate();
        if (minCal != null) {
            return minCal;
        }

        for (RowInfo mRow : mRows) {
            JulianCalendar tempCal = mRow.getDate();
            if (tempCal != null) {
                if (minCal == null) {
                    minCal = tempCal;
                    continue;
                }
                if ((minCal.compareTo(tempCal)) > 0) {
                    minCal = tempCal;
                }
            }
        }
        return minCal;
    }

    /**
     * Moves each dated row one year later within the rotation and wraps the last year back to 1.
     * With rotYears 3, years 1, 2 and 3 become 2, 3 and 1, since 4 % 3 is 1. Nothing happens for a
     * one-year rotation or when the minimum or maximum date is null, and undated rows are skipped.
     */
    public void cycleForward(int rotYears) {
        JulianCalendar maxCal = getMaxCal();
        JulianCalendar minCal = getMinCal();
        if ((minCal == null) || (maxCal == null)) {
            return;
        }
        if (rotYears == 1) {
            return;
        }

        for (int i = 0; i < mRows.size(); i++) {
            JulianCalendar cal = mRows.get(i).getDate();
            if (cal == null) {
                continue;
            }

            int yearValue = cal.get(Calendar.YEAR);
            if (++yearValue > rotYears) {
                yearValue %= rotYears;
            }
            cal.set(Calendar.YEAR, yearValue);
            mRows.get(i).enforceActualDate();
            fireRowChanged(i);
        }
    }

    /**
     * Moves each row one year earlier and wraps year 1 to rotYears: with rotYears 3, years 1, 2
     * and 3 become 3, 1 and 2. It exits early in the same cases as cycleForward.
     */
    public void cycleBackward(int rotYears) {
        JulianCalendar maxCal = getMaxCal();
        JulianCalendar minCal = getMinCal();
        if ((minCal == null) || (maxCal == null)) {
            return;
        }
        if (rotYears == 1) {
            return;
        }

        for (int i = 0; i < mRows.size(); i++) {
            JulianCalendar cal = mRows.get(i).getDate();
            if (cal == null) {
                return;
            }

            int yearValue = cal.get(Calendar.YEAR);
            if (--yearValue <= 0) {
                yearValue = rotYears;
            }
            cal.set(Calendar.YEAR, yearValue);
            mRows.get(i).enforceActualDate();
            fireRowChanged(i);
        }
    }

    public String getColumnValueAsString(final int pRowNum, final String pObjectName, final String pColName) {
        Object o = getColumnValue(pRowNum, pObjectName, pColName);
        if (o != null) {
            return o.toString();
        }
        return null;
    }

    /**
     * For the "date" object name it returns the display date calendar. Otherwise it returns the
     * values converted to the configured display unit: a lone value as a String, several as the
     * String array, and none as null.
     */
    public Object getColumnValue(final int pRowNum, final String pObjectName, final String pColName) {
        //Does a bounds check against negative numbers.
        if(pRowNum < 0 || pRowNum >= size()) return null;
        
        try {
            RowInfo rowInfo = mRows.get(pRowNum);
            if (pObjectName.equals("date")) {
                 return rowInfo.getDisplayDate();
            }
            
            String[] values = rowInfo.getValues(pObjectName, pColName, MCREWConfig.getDisplayUnit());
            
            if (values == null || values.length == 0) {
                return null;
            }
            if (values.length != 1) {
                return values;
            }
            return values[0];
            
        } catch(ArrayIndexOutOfBoundsException e){
            System.err.println("ManageData:getColumnValue: Array Index out of Bounds, RowNum = " + pRowNum);
            return null;
        }
    }

    /**
     * Null values are ignored. A String sets one value and a String array sets several, both in
     * the display unit; any other type changes nothing but still fires a change event. Exceptions
     * are printed here rather than thrown.
     */
    public void setColumnValue(final int pRowNum, final String pObjectName, final String pColName, final Object pValue) {
        if (pValue == null) {
            return;
        }
        try {
            RowInfo rowInfo = mRows.get(pRowNum);
            if (rowInfo != null) {
                if (pValue instanceof String) {
                    rowInfo.set(pObjectName, pColName, (String) pValue, MCREWConfig.getDisplayUnit());
                } else {
                    if (pValue.getClass().isArray()) {
                        rowInfo.setValues(pObjectName, pColName, (String[]) pValue, MCREWConfig.getDisplayUnit());
                    }
                }
                fireRowChanged(pRowNum);
            }
        } catch (Exception e) {
            System.err.println("ManageData:setColumnValue:Exception " + e);
        }
    }
    
    /**
     * Locates each row with indexOf, which finds the first equal row; a row that is not in the
     * list yields index -1.
     */
    public void fireRowChanged(RowInfo... rows){
        for (RowInfo row : rows) {
            int i = mRows.indexOf(row);
            fireRowChanged(i);
        }
    }

    /**
     * Returns null for indexes at or past the end; negative indexes are not checked.
     */
    public DataObject getDataObject(final int pRowNum, final String pObjectName) {
        if (mRows.size() <= pRowNum) {
            return null;
        }
        return mRows.get(pRowNum).getDataObject(pObjectName);
    }

    /**
     * Builds an operation or crop object by name and fills it from the XML file; an unknown name
     * or a negative read result is reported, and nothing else happens. The object then goes on the
     * given row, or on a new appended row when the index is at or past the end.
     */
    public void readDataObject(final int pRowNum, final String pObjectName, final String pFileName) {
        DataObject dataObject = null;
        switch (pObjectName) {
            case "operation":
                dataObject = new OperationObject(pObjectName);
                break;
            case "crop":
                dataObject = new CropObject(pObjectName);
                break;
            default:
                break;
        }
        
        int result = 0;
        if (dataObject != null) {
            result = dataObject.readXMLFile(pFileName);
        }
        if ((result < 0) || (dataObject == null)) {
            System.err.println("ManageData:readDataObject: Data reading unsuccessful for " + pObjectName);
            return;
        }
        // A negative row index reads the file but discards the object.
        if (pRowNum < 0) {
            return;
        }
        // A crop whose idc parameter is "0" is refused, with a warning dialog, for a row whose
        // operation contains action Identity(51, "P").
        if (pObjectName.equals("crop")) {
            OperationObject opObj = (OperationObject) getDataObject(pRowNum, "operation");

            if (opObj != null && (opObj.getAllIds().contains(new Identity(51, "P"))) && (((CropObject) dataObject).getParameter("idc") != null) && (((CropObject) dataObject).getParameter("idc").getValue().equals("0"))) {

                JOptionPane.showMessageDialog(null, "Unable to insert crop:\nA planting operation cannot use a residue.", "Data Load Error.", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        // A new row copies a clone of the previous row's display date and that row's year offset,
        // so it sorts next to that row; at index 0 it gets a default RowInfo.
        if (pRowNum >= mRows.size()) {
            RowInfo row = null;
            if (pRowNum < 1) {
                row = new RowInfo();
            } else {
                JulianCalendar beforeDate = getDisplayDate(pRowNum - 1);
                row = new RowInfo((JulianCalendar) beforeDate.clone());
                row.setYearOffset(mRows.get(pRowNum - 1).getYearOffset());
            }
            row.addDataObject(pObjectName, dataObject);
            insertRow(pRowNum, row); 
            return;
        }
        RowInfo row = mRows.get(pRowNum);
        if (row != null) {
            row.addDataObject(pObjectName, dataObject);
            fireRowChanged(pRowNum);
        }
    }

    /**
     * Loads a file by type: names ending in .xml go to readXMLFile, management or rotation files
     * go to readManFile, and anything else returns kUnknown_Error. The name is passed to
     * Weps.setManName before the type is checked.
     */
    public int readDataFile(String pFileName) {
        TFile manFileNew = new TFile(new TFile(pFileName).getAbsoluteFile());
        int result;
        Weps.setManName(manFileNew.getAbsolutePath());

        if (pFileName.toLowerCase().endsWith(".xml")) {
            result = readXMLFile(pFileName);
        } else if (WepsFileTypes.Management.accept(manFileNew) || WepsFileTypes.Rotation.accept(manFileNew)) {
            List<String> filesNames = new ArrayList<>();
            filesNames.add(pFileName);
            // The bypass flag comes from Weps.checkOldMan. A kSuccessUpdate result sets the old
            // flag and reads again, and a kSuccessOld result, including one from that second read,
            // sets it and reads once more, so an update can lead to three reads in all.
            result = readManFile(filesNames, Weps.checkOldMan());
            if(result == kSuccessUpdate){
                Weps.setOldMan(true);
                result = readManFile(filesNames, Weps.checkOldMan());
            }
            if(result == kSuccessOld){
                Weps.setOldMan(true);
                result = readManFile(filesNames, Weps.checkOldMan());
            }
            // readManFile may have replaced manFile, for example with the updated file's path, so
            // the final path is taken from it.
            if(manFile != null){
                pFileName = manFile.getAbsolutePath();
            }
            manFileNew = new TFile(new TFile(pFileName).getAbsoluteFile());
        } else {
            result = kUnknown_Error;
        }
        // manFile, the fuel parameters and the table are refreshed only on a success result; a
        // failure leaves manFile as it was.
        if(result == kSuccess || result == kSuccessUpdate || result == kSuccessOld){
            manFile = manFileNew;
            fixup();
            fireDataReset();
        }
        return result;
    }

    public int readDataFile(final String pFileName, final boolean bypassUpdate){
        return readDataFile(pFileName, bypassUpdate, false);
    }

    /**
     * Same flow as readDataFile(String), but the bypass flag comes from the caller and is raised
     * locally after an update or old result, and the manager name is not set.
     */
    public int readDataFile(String pFileName, boolean bypassUpdate, boolean WEPSselectMgtFile){
        LOGGER.info("bypassUdate and WEPSselectMgtFile are: " + bypassUpdate + ", " + WEPSselectMgtFile);
        TFile manFileNew = new TFile(new TFile(pFileName).getAbsoluteFile());
        int result;

        if (pFileName.toLowerCase().endsWith(".xml")) {
            result = readXMLFile(pFileName);
        } else if (WepsFileTypes.Management.accept(manFileNew) || WepsFileTypes.Rotation.accept(manFileNew)) {
            List<String> filesNames = new ArrayList<>();
            filesNames.add(pFileName);
            result = readManFile(filesNames, bypassUpdate);
            if(result == kSuccessUpdate){
                bypassUpdate = true;
                result = readManFile(filesNames, bypassUpdate);
            }
            if(result == kSuccessOld){
                bypassUpdate = true;
                result = readManFile(filesNames, bypassUpdate);
            }
            if(manFile != null){
                pFileName = manFile.getAbsolutePath();
            }
            manFileNew = new TFile(new TFile(pFileName).getAbsoluteFile());
        } else {
            result = kUnknown_Error;
        }
        if(result == kSuccess || result == kSuccessUpdate || result == kSuccessOld){
            manFile = manFileNew;
            fixup();
            fireDataReset();
        }
        return result;
    }

    /**
     * Runs only for data older than VERSION_FUELADDED and adds an ofuel parameter whose value is a
     * single space. Any exception, such as one from a row without an operation, stops the pass and
     * is logged with manFile's path, which readDataFile sets just before calling.
     */
    private void fixup(){
        try{

            if(version < VERSION_FUELADDED){
                for(RowInfo row: getRows()){
                    OperationObject op = (OperationObject)row.getDataObject("operation");
                    Action action = op.getOperationAction();
                    //Only actions with ids 3 and 4 get the fuel parameter.
                    if(action.getIdentity().id != 3 && action.getIdentity().id != 4) continue;
                    action.addParameter(new Parameter("ofuel", " "));
                }
            }
        }catch(Exception e){
            LOGGER.error("Unable to fixup management file by adding fuel parms for this mgt file version ("+version+")."+manFile.getAbsolutePath(), e);
        }
    }
    /**
     * Read XML Management file into data structure
     */
    private int readXMLFile(final String pFileName) {
        // Only direct children of the root are visited: wepsmanvalue elements become rows, and
        // version, rotationyears and wepsmanfilenotes set fields. A version outside the accepted
        // range gives kWrong_Version, but the rows are still loaded and the version is kept.
        int returnCode = kSuccess;
        mwepsmanfilenotes = "";
        List<RowInfo> rowList = new ArrayList<>();

        Document doc = XMLDoc.getDocument(pFileName);
        // A document that cannot be read leaves mRows null, which getRow checks for.
        if (doc == null) {
            mRows = null;
            return kFile_NotFound;
        }
        doc.normalize();
        Node root = doc.getDocumentElement();

        DocumentTraversal traversable;
        // The tree walker comes from the document that owns the root; the root itself is cast only
        // when no owner document is reported.
        if (root.getOwnerDocument() == null) {
            traversable = (DocumentTraversal) root;
        } else {
            traversable = (DocumentTraversal) root.getOwnerDocument();
        }
        TreeWalker walker = traversable.createTreeWalker(root, NodeFilter.SHOW_ALL, null, false);
        for (Node node = walker.firstChild(); node != null; node = walker.nextSibling()) {
            final String nodeName = node.getNodeName();
            if (nodeName.equals("wepsmanvalue")) {
                RowInfo row = new RowInfo();
                row.initialize(node);
                rowList.add(row);
            } else if (nodeName.equals("version")) {
                try {
                    String versionText = XMLDoc.getTextData(node);
                    // A missing version text parses as "0.0", which then fails the minimum check.
                    versionText = versionText != null ? versionText.trim() : "0.0";
                    version = Double.parseDouble(versionText);
                } catch (NumberFormatException e) {
                    LOGGER.error("Unable to parse management version number", e);
                    version = 0.0;
                }
                if (version < VERSION_MINIMUM) {
                    LOGGER.error("Management version: "+version + " is less than minimum: " + VERSION_MINIMUM);
                    returnCode = kWrong_Version;
                }
                if (version > VERSION_CURRENT) {
                    LOGGER.error("Management version: "+version + " is greater than current: " + VERSION_CURRENT);
                    returnCode = kWrong_Version;
                }
            } else if (nodeName.equals("rotationyears")) {
                // A rotationyears value that is not a number falls back to 1.
                try {
                    kRotationYears = Integer.parseInt(XMLDoc.getTextData(node));
                } catch (NumberFormatException e) {
                    System.err.println("ManageData:readXMLfile()-> Rotation years is not a number in the data file");
                    kRotationYears = 1;
                }

            } else if (nodeName.equals("wepsmanfilenotes")) {
                try {
                    mwepsmanfilenotes = XMLDoc.getTextData(node);
                    if (mwepsmanfilenotes == null) {
                        mwepsmanfilenotes = "";
                    } else {
                        mwepsmanfilenotes = mwepsmanfilenotes.trim();
                    }
                } catch (java.lang.Exception e) {
                    System.err.println("ManageData:readXMLfile()-> There are NO Management file level notes ");
                    mwepsmanfilenotes = "";
                }
            }
        }
        // The new list replaces mRows only after the whole walk, so it never mixes with rows read
        // earlier.
        mRows = rowList;
        return returnCode;
    }

    /**
     * Builds a management_template document and serializes it pretty-printed in ISO-8859-1. As a
     * side effect the version field is set to VERSION_CURRENT, and each row adds its own node from
     * RowInfo.getNode.
     */
    private int writeXMLFile(final String pFileName, WriteFileMode mode) {
        String[] nonEscapingElements = {"operationname", "name"};

        try {
            Document wepsmanDoc = XMLDoc.createDocument("management_template");
            Node root = wepsmanDoc.getDocumentElement();

            Node versionNode = wepsmanDoc.createElement("version");
            version = VERSION_CURRENT;
            XMLDoc.setTextData(versionNode, String.valueOf(version), wepsmanDoc);
            root.appendChild(versionNode);

            Node rotyearsNode = wepsmanDoc.createElement("rotationyears");
            XMLDoc.setTextData(rotyearsNode, Integer.toString(kRotationYears), wepsmanDoc);
            root.appendChild(rotyearsNode);

            Node pivotNode = wepsmanDoc.createElement("pivot");
            XMLDoc.setTextData(pivotNode, Integer.toString(pivot), wepsmanDoc);
            root.appendChild(pivotNode);

            // Non-empty notes are trimmed and end with a newline, so the mode note starts on its
            // own line. The note is added to the field itself, so each UPDATE or FROM_NRCS save
            // adds another line.
            if (mwepsmanfilenotes == null || mwepsmanfilenotes.length() == 0) {
                mwepsmanfilenotes = "";
            } else {
                            mwepsmanfilenotes = mwepsmanfilenotes.trim() + "\n";
            }
            
            // The dated notes use a three-letter month, a two-digit day and a two-digit year.
            switch (mode) {
                case FROM_NRCS:
                    SimpleDateFormat dateFormat1 = new SimpleDateFormat("MMM dd, yy");
                    mwepsmanfilenotes += "Management Conversion From [NRCS Standard XML Format] on " + dateFormat1.format(new Date())+"\n";
                    break;
                case UPDATE:
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMM dd, yy");
                    mwepsmanfilenotes += "Management Updated on " + dateFormat2.format(new Date())+"\n";
                    break;
                case NORMAL:
                    // no header needed
                    break;
            }
            
            Node wepsmanfilenotesNode = wepsmanDoc.createElement("wepsmanfilenotes");
            XMLDoc.setTextData(wepsmanfilenotesNode, mwepsmanfilenotes.trim(), wepsmanDoc);
            root.appendChild(wepsmanfilenotesNode);

            int totalRows = mRows.size();
            for (int row = 0; row < totalRows; row++) {
                RowInfo rowInfo = mRows.get(row);
                Node wepsmanvalueNode = rowInfo.getNode(wepsmanDoc);
                root.appendChild(wepsmanvalueNode);
            }
            
            // The serializer comes from the DOM Load and Save registry; without an "LS"
            // implementation nothing is written and kUnknown_Error is returned.
            DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
            DOMImplementationLS impl = (DOMImplementationLS) registry.getDOMImplementation("LS");

            if (impl == null) {
                System.out.println("No DOMImplementation found !");
                return kUnknown_Error;
            }

            LSSerializer serializer = impl.createLSSerializer();

            serializer.getDomConfig().setParameter("format-pretty-print", true);

            LSOutput output = impl.createLSOutput();
            
            output.setEncoding("ISO-8859-1");

            // The serializer encodes the bytes in the encoding it declares, and the file is closed.
            try (FileOutputStream out = new FileOutputStream(pFileName)) {
                output.setByteStream(out);
                serializer.write(wepsmanDoc, output);
            }
            
        } catch (DOMException | IOException e) {
            // DOM and I/O failures, and failures to create the registry, are printed and reported
            // as kUnknown_Error.
            e.printStackTrace();
            return kUnknown_Error;
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException ex) {
            Exceptions.printStackTrace(ex);
            return kUnknown_Error;
        }

        return kSuccess;
    }

    /**
     * Read the rotation length from the management file
     */
    public int readRotationLength(String pFileName){
        // Takes the second space-separated token of the first line containing "*START" whose token
        // is a number, e.g. "*START 4" gives 4, and also stores it in kRotationYears. Negative
        // returns are error codes.
        BufferedReader br = null;
        Integer years = null;
        
        try{
            br = new BufferedReader(new TFileReader(new TFile(pFileName)));
            
            String line = br.readLine();
            while(line != null){
                if(line.contains("*" + sSTART)){
                    String[] pieces = line.split(" ");
                    try{
                        years = Integer.parseInt(pieces[1]);
                        kRotationYears = years;
                        return years;
                    }catch(NumberFormatException e){
                        LOGGER.error("Incorrect year format.", e);
                        line = br.readLine();
                    }
                }else{
                    line = br.readLine();
                }
            }
        }catch(FileNotFoundException e){
            LOGGER.warn("File \"" + new TFile(pFileName).getAbsolutePath() + "\" does not exist.");
            return kFile_NotFound;
        }catch(IOException e){
            LOGGER.warn("Unable to read management file.", e);
            return kUnknown_Error;
        }finally{
            // The finally block closes the reader on every exit, including the early return from
            // inside the loop.
            try{
                if(br != null) br.close();
            }catch(IOException e){
                LOGGER.error("Error reading management file.", e);
            }
        }

        return years != null ? years : kUnknown_Error;
    }
    
    /**
     * Read the version from the management file
     */
    public double readVersion(String pFileName){
        // Returns the second space-separated token of the first line that contains "Version:" and
        // parses as a number, and stores it in version. "Version: 1.7" gives 1.7; "Version:  1.7"
        // with two spaces gives an empty second token, which fails to parse, so the search moves
        // on.
        BufferedReader br = null;
        Double tempVersion = null;
        
        try{
            br = new BufferedReader(new TFileReader(new TFile(pFileName)));
            
            String line = br.readLine();
            // Only the first line is printed to standard output.
            System.out.println("Reading line: " + line);
            while(line != null){
                if(line.contains(sVersion)){
                    String[] pieces = line.split(" ");
                    try{
                        tempVersion = Double.parseDouble(pieces[1]);
                        System.out.println("Man File Version: " + tempVersion);
                        version = tempVersion;
                        return tempVersion;
                    }catch(NumberFormatException e){
                        LOGGER.error("Incorrect version format.", e);
                        line = br.readLine();
                    }
                }else{
                    line = br.readLine();
                }
            }
        }catch(FileNotFoundException e){
            LOGGER.warn("File \"" + new TFile(pFileName).getAbsolutePath() + "\" does not exist.");
            return kFile_NotFound;
        }catch(IOException e){
            LOGGER.warn("Unable to read management file.", e);
            return kUnknown_Error;
        }finally{
            try{
                if(br != null) br.close();
            }catch(IOException e){
                LOGGER.error("Error reading management file.", e);
            }
        }

        // Error codes come back as doubles, -3.0 for a missing file and -1.0 otherwise, so callers
        // compare the result against kFile_NotFound and kUnknown_Error.
        return tempVersion != null ? tempVersion : kUnknown_Error;
    }
    
    /**
     * Runs the management updater on one file and returns the path of the first file it reports.
     * It returns "" when the updater reports none, and null when the skeleton directory named in
     * the configuration is missing.
     */
    public String updateManFile(String m_fileName){
        List<String> updatedFiles = null;
       
        try{
            
            ArrayList<String> manFiles = new ArrayList<>();
            manFiles.add(m_fileName);
            TFile fs = new TFile(MCREWConfig.getDirectoryName("management_skeleton"));
            if(!fs.exists() || !fs.isDirectory()){
                JOptionPane.showMessageDialog(null, "Skeleton directory is not valid: \n\n" + MCREWConfig.getDirectoryName("management_skeleton"), "Error", JOptionPane.INFORMATION_MESSAGE);
                return null;
            }
            XMLManagementUpdater updateMan = new XMLManagementUpdater();
            System.out.println("File to update: " + m_fileName);
            // Paths that contain Project.wpj are updated in place; other files are updated with a
            // move.
            if(m_fileName.contains("Project.wpj")){
                System.out.println("Doing update in-place");
                
                updatedFiles = updateMan.doUpdateWaitInPlace(null, manFiles);
            }else{
                System.out.println("Doing update with move");
                updatedFiles = updateMan.doUpdateWait(null, manFiles);
            }
            // This should clean up current file handles after operation completes.
            TVFS.umount();
        }catch (FsSyncException ex) {
            java.util.logging.Logger.getLogger(TablePanel.class.getName()).log(Level.SEVERE, null, ex);
        }
        String retVal = "";
        
        if(updatedFiles.size() > 0) retVal = updatedFiles.get(0);
        
        return retVal;
    }
    /**
     * Read the management file into a data structure
     */
    private int readManFile(List<String> names, boolean bypassUpdate) {
        // Parses the text format line by line, switching on the first character, and reads only
        // the first name in the list. Rows collect in rowList between START and END: a D line
        // starts a row, O, P and G lines add actions to its operation, and +, T and t lines feed
        // the current action.
        String pFileName = names.get(0);
        // Any line can change the return code, and the loop ends as soon as the code becomes
        // kFailureOld, kWrong_Version, kCorruptedFile or kSuccessUpdate.
        int returnCode = kSuccess;
        int readmanfileCount = 0;
        List<RowInfo> rowList = null;
        int rowCount = 0;
        OperationObject operationObject = null;
        RowInfo row = null;
        String dataLine = null;
        char code = '\0';
        String delimiter = " ";
        String actionCode = null;
        String actionId = null;
        Action action = null;

        boolean textLine = false;
        String displayText = "";
        mwepsmanfilenotes = "";
        mwepsusernotes = "";
        mwepsdevnotes = "";

        // The *EOF line sets this flag, so no further line is read after it.
        boolean EOF = false;

        BufferedReader br = null;

        try {
            Path path = Paths.get(pFileName);
            br = new BufferedReader(new TFileReader(new TFile(path.toFile())));
            dataLine = br.readLine();
            readmanfileCount++;
            LOGGER.info("(1) MCREW file: " + pFileName + " Mgt line_no is: " + readmanfileCount + " Line is: [" + dataLine + "]");
            while (dataLine != null) {

                // An empty line is treated like a comment, so it is skipped without a warning
                // dialog.
                if(dataLine.length() < 1){
                    LOGGER.warn("MCREW file: " + pFileName + " Mgt line_no is: " + readmanfileCount + " Line is: [" + dataLine + "]" + "<-- This line is skipped since it is totally blank");
                    code = cCommentLine;
                } else {
                    code = dataLine.charAt(0);
                }
                // When a run of lines of one kind ends, its counter is cleared so the next run of
                // that kind starts a fresh block. Pending T and t notes are handed to the previous
                // action here, before the new line is handled, each with the next action_index.
                if ((code != cManfileNotes) && (mwepsmanfilenoteslines > 0)) {
                    mwepsmanfilenoteslines = 0;
                }
                if ((code != cUserNotesLineText) && (mwepsusernoteslines > 0)) {
                    action.initialize(mwepsusernotes.toString(), action_index++);
                    mwepsusernoteslines = 0;
                }
                if ((code != cDevNotesLineText) && (mwepsdevnoteslines > 0)) {
                    action.initialize(mwepsdevnotes.toString(), action_index++);
                    mwepsdevnoteslines = 0;
                }
                if ((code != cParameterLine) && (mwepsparamlines > 0)) {
                    mwepsparamlines = 0;
                }

                switch (code) {
                    case cCommentLine:
                        break;

                    case cStartEndLine:
                        // EOF is tested first, then START, then END, each as a case-insensitive
                        // substring, so "*start 4" is also accepted.
                        if (dataLine.toLowerCase().contains(sEOF.toLowerCase())) {
                            EOF = true;
                            dataLine = null;
                        }else if (dataLine.toLowerCase().contains(sSTART.toLowerCase())) {
                            // Each START begins a new row list. The text after START, trimmed, is
                            // the rotation length, so "*START 4" gives 4; a length that cannot be
                            // parsed keeps the previous value.
                            rowList = new ArrayList<>();
                            int rotationIndex = dataLine.toLowerCase().indexOf(sSTART.toLowerCase()) + sSTART.length();
                            String rotationStr = dataLine.substring(rotationIndex).trim();
                            try {
                                kRotationYears = Integer.parseInt(rotationStr);
                            } catch (NumberFormatException nfe) {
                                LOGGER.error(rotationStr+" Unable to parse and/or convert mgt rotation length string to an integer" + "[" + rotationStr + "]");
                            }
                        } else if (dataLine.toLowerCase().contains(sEND.toLowerCase())) {
                            // END adds the last pending row and publishes the list to mRows, so a
                            // read stopped by corruption before END leaves mRows unchanged.
                            if (operationObject != null) {
                                row.addDataObject(operationObject.getObjectName(), operationObject);
                                rowList.add(row);
                                rowCount++;
                                operationObject = null;
                            }
                            mRows = rowList;
                        }
                        break;
                    // The number after "Version:" is trimmed and parsed. "Version: 1.6" gives 1.6,
                    // which is accepted but below VERSION_CURRENT, so the out-of-date handling
                    // below decides the result.
                    case cVersionLine:
                        int versionIndex = dataLine.toLowerCase().indexOf(sVersion.toLowerCase()) + sVersion.length();
                        String versionText = dataLine.substring(versionIndex).trim();
                        try {
                            version = Double.parseDouble(versionText);
                        } catch (NumberFormatException e) {
                            LOGGER.error("Unable to parse and/or convert the management file version number string into a double [" + versionText + "]", e);
                            version = 0.0;
                        }
                        if (version < VERSION_MINIMUM) {
                            LOGGER.error("Management file version "+version + " is less than minimum version: " + VERSION_MINIMUM);
                            returnCode = kWrong_Version;
                        }
                        else if (version > VERSION_CURRENT) {
                            LOGGER.error("Management file version "+version + "is greater than current version: " + VERSION_CURRENT);
                            returnCode = kWrong_Version;
                        }
                        else if (version < VERSION_CURRENT) {
                            LOGGER.warn("Management file version being loaded is not current. Mgt file version is: "+version + " Current version is: " + VERSION_CURRENT);
                            // With the bypass flag set, the file loads as it is and the switch is
                            // left at once.
                            if(bypassUpdate){
                                LOGGER.warn("Bypassing man file update.");
                                returnCode = kSuccessOld;
                                break;
                            }
                            
                            // When the CD-Out_of_date_mgt_message_display setting is not "1", no
                            // dialog is shown and CD-Out_of_date_mgt_default, read with 1 as its
                            // default, picks the result. A value of 0 loads as is and sets the old
                            // flag, 1 updates, 2 cancels, and any other value keeps the current
                            // code.
                            boolean displayChoice = ConfigData.checkParmValue("CD-Out_of_date_mgt_message_display", "1");
                            if(!displayChoice){
                                LOGGER.warn("Using default man file behavior.");
                                Integer defaultBehavior = ConfigData.getIntParm("CD-Out_of_date_mgt_default", 1);
                                switch(defaultBehavior){
                                    case 0:
                                        returnCode = kSuccessOld;
                                        System.out.println("Setting old man to true");
                                        Weps.setOldMan(true);
                                        break;
                                    case 1:
                                        returnCode = kSuccessUpdate;
                                        break;
                                    case 2:
                                        returnCode = kFailureOld;
                                        break;
                                    default:
                                        break;
                                }
                            }else{
                                // If the old flag is already set, the method returns kSuccessOld
                                // at once, before any rows are read; the finally block still
                                // closes the reader.
                                if(Weps.checkOldMan()){
                                    return kSuccessOld;
                                }
                                LOGGER.warn("Providing man file behavior choices.");
                                // A CD-Out_of_date_mgt_options value of 0 offers only update or
                                // cancel; any other value also offers loading as is.
                                Integer availableOptions = ConfigData.getIntParm("CD-Out_of_date_mgt_options", 1);
                                if(availableOptions == 0){
                                    LOGGER.warn("Not allowing load option");
                                    Object[] options = {"Update Man File", "Cancel Loading"};
                                    int loadOption = JOptionPane.showOptionDialog(null, "Management file is out-of-date. "
                                                        + "\nTo bring all operation and crop/residue records in selected WEPS"
                                                        + " \nmgt file with current CRLMOD data, select \"Update Man File\"",
                                                        "Warning: Out of Date Management File",
                                                        JOptionPane.YES_NO_CANCEL_OPTION,
                                                        JOptionPane.QUESTION_MESSAGE,
                                                        null, // no custom icon
                                                        options, options[0]);
                                    // Choice 0 updates; cancel or closing the dialog gives
                                    // kFailureOld.
                                    if(loadOption == 0)
                                        returnCode = kSuccessUpdate;
                                    else returnCode = kFailureOld;
                                }else{
                                    LOGGER.warn("Allowing load options");
                                    Object[] options = {"Load As Is", "Update Man File", "Cancel Loading"};
                                    int loadOption = JOptionPane.showOptionDialog(null, "Management file is out-of-date. "
                                                        + "\nTo bring all operation and crop/residue records in selected WEPS"
                                                        + " \nmgt file with current CRLMOD data, select \"Update Man File\"."
                                                        + " \nTo load with current data, select \"Load As Is\".",
                                                        "Warning: Out of Date Management File",
                                                        JOptionPane.YES_NO_CANCEL_OPTION,
                                                        JOptionPane.QUESTION_MESSAGE,
                                                        null, // no custom icon
                                                        options, options[0]);
                                    // Choices map by position: 0 loads as is, 1 updates and 2
                                    // cancels. Closing the dialog returns -1, which matches no
                                    // case and leaves the return code unchanged, so reading
                                    // continues.
                                    switch(loadOption){
                                        case 1:
                                            returnCode = kSuccessUpdate;
                                            break;
                                        case 0:
                                            returnCode = kSuccessOld;
                                            Weps.setOldMan(true);
                                            break;
                                        case 2:
                                            returnCode = kFailureOld;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                
                            }
                            
                            // On an update the rewritten file becomes manFile, falling back to the
                            // original name when updateManFile gives null. The update code then
                            // ends the loop, and the code after the loop sets manFile again from
                            // pFileName.
                            if(returnCode == kSuccessUpdate){
                                String newFilename = updateManFile(pFileName);
                                // No update (no skeleton folder) leaves the file as it is.
                                manFile = new TFile(newFilename != null ? newFilename : pFileName);
                            }
                            
                            if(returnCode == kWrong_Version){
                                LOGGER.error("Management file version: "+version + " is either less than minimum version: " + VERSION_MINIMUM + "or is greater than current version: " + VERSION_CURRENT);
                            }
                        }
                        break;
                    // A D line closes the previous row, if that row has an operation, and starts a
                    // new row dated by the first token after the code, together with a fresh
                    // operation object.
                    case cDateLine:
                        if (operationObject != null) {
                            row.addDataObject(operationObject.getObjectName(), operationObject);
                            rowList.add(row);
                            rowCount++;
                            operationObject = null;
                        }
                        row = new RowInfo();
                        StringTokenizer tokenizer = new StringTokenizer(dataLine.substring(1), delimiter);
                        String date = null;
                        if (tokenizer.hasMoreElements()) {
                            date = tokenizer.nextToken();
                        }
                        
                        row.setDate(date);
                        operationObject = new OperationObject();
                        break;
                    // The line needs at least six characters. The first is the action code, the
                    // third and fourth are the id, and the rest from the sixth on, trimmed, is the
                    // operation name: "O 12 Name" gives code "O", id "12" and name "Name".
                    case cOperationLine:
                        action_index = 0;
                        String operationName = null;
                        try {
                            // A short line marks the file corrupt, and break leaves the switch, so
                            // no action is created and the loop then ends.
                            if (dataLine.length() < 6) {
                                LOGGER.error("ManageData:readManFile: Operation line is short the necessary 6 characters: " + dataLine.length() + " [" + dataLine + "]");
                                returnCode = kCorruptedFile;
                                break;
                            }
                            actionCode = dataLine.substring(0, 1);
                            actionId = dataLine.substring(2, 4);
                            operationName = dataLine.substring(5).trim();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        operationObject.setOperationName(operationName);
                        action = new Action(actionId, actionCode);
                        if (operationObject != null) {
                            operationObject.addAction(action);
                        }
                        break;
                    case cProcessLine:  // Process line
                    case cGroupLine:  // Group line

                        // P and G lines use the same positions as O lines but add a further action
                        // to the current operation without renaming it; a P or G line before any D
                        // line marks the file corrupt.
                        action_index = 0;
                        try {
                            if (dataLine.length() < 6) {
                                LOGGER.error("ManageData:readManFile: Process or Group line is short the necessary 6 characters: " + dataLine.length() + " [" + dataLine + "]");
                                returnCode = kCorruptedFile;
                                break;
                            }
                            actionCode = dataLine.substring(0, 1);
                            actionId = dataLine.substring(2, 4);
                            dataLine.substring(5).trim();
                        } catch (IndexOutOfBoundsException e) {
                            LOGGER.error("ManageData:readManFile: Process or Group Line: [" + dataLine + "] is shorter than normal");
                            e.printStackTrace();
                        }
                        action = new Action(actionId, actionCode);
                        if (operationObject != null) {
                            operationObject.addAction(action);
                        } else {
                            LOGGER.error("ManageData:readManFile: Process or Group line missing initialized operationObject: " + dataLine.length() + " [" + dataLine + "]");
                            returnCode = kCorruptedFile;
                            break;
                        }
                        break;
                    case cParameterLine:  // parameter line
                        mwepsparamlines++;
                        // The parameter text starts after "+ ", so "+ 1 2 3" gives "1 2 3", and a
                        // line shorter than three characters gives "". action_index advances only
                        // for lines that are handed to the action.
                        if (dataLine.length() < 3) {
                            parmstr = "";
                        } else {
                            parmstr = dataLine.substring(2).trim();
                        }
                        try {
                            // Only initialize the action when its format expects a parameter line first
                            if (action != null) {
                                List<List<String>> lineInfo = MCREWConfig.getManFileFormatInfo(action.getIdentity(), 0);
                                if ((lineInfo != null) && (lineInfo.size() > 0)) {
                                    String expectedLineCode = lineInfo.get(0).get(0);
                                    if (expectedLineCode.equals(String.valueOf(cParameterLine))) {
                                        // This is a valid parameter line
                                        action.initialize(parmstr, action_index++);
                                    }
                                }
                            } else {
                                // A + line that arrives before any action marks the file corrupt
                                // and leaves the switch.
                                LOGGER.error("ManageData:readManFile: Parameter line missing initialized operationObject: " + dataLine.length() + " [" + dataLine + "]");
                                returnCode = kCorruptedFile;
                                break;
                            }
                            
                        } catch (Exception e) {
                            LOGGER.warn("ManageData:readManFile: No Proc/Op/Crop parameters? ", e);
                        }
                        break;
                    // Pivot lines are split on '|' and the last piece is parsed, so "B|3" gives
                    // pivot 3. A line under three characters sets pivot 0, and a value that cannot
                    // be parsed keeps the previous pivot.
                    case cPivotLine:
                        if(dataLine.length() < 3){
                            pivot = 0;
                            break;
                        }
                        String[]parts = dataLine.split("\\|");
                        try{
                            pivot = Integer.parseInt(parts[parts.length - 1]);
                        }catch(NumberFormatException nfe){
                            LOGGER.warn("Incorrectly formatted pivot line in management file."+pFileName);
                        }
                        break;
                        
                    // The text starts after the code and one separator. The first N line of a run
                    // replaces the notes and later ones are appended on a new line, so "N a" then
                    // "N b" gives "a\nb".
                    case cManfileNotes:
                        if (dataLine.length() < 2) {
                            notestr = "";
                        } else {
                            notestr = dataLine.substring(2);
                        }
                        try {
                            if (mwepsmanfilenoteslines == 0) {
                                mwepsmanfilenotes = notestr;
                                mwepsmanfilenoteslines++;
                            } else {
                                            mwepsmanfilenotes = mwepsmanfilenotes + "\n" + notestr;
                                mwepsmanfilenoteslines++;
                            }
                        } catch (Exception e) {
                            LOGGER.warn("ManageData:readManFile: No WEPS Management file level notes? ", e);
                            LOGGER.warn("ManageData:readManFile: mwepsmanfilenotes: [" + mwepsmanfilenotes + "]");
                            mwepsmanfilenotes = "";
                        }
                        break;
                    case cUserNotesLineText:  // 'T' user notes line
                    case cDevNotesLineText:   // 't' developer notes line
                        if (dataLine.length() < 2) {
                            notestr = "";
                        } else {
                            notestr = dataLine.substring(2);
                        }
                        // t lines collect developer notes and T lines user notes, with the same
                        // replace-then-append rule as N lines.
                        if (code == cDevNotesLineText) {
                            try {
                                if (mwepsdevnoteslines == 0) {
                                    mwepsdevnotes = notestr;
                                    mwepsdevnoteslines++;
                                } else {
                                    mwepsdevnotes = mwepsdevnotes + "\n" + notestr;
                                    mwepsdevnoteslines++;
                                }
                            } catch (Exception e) {
                                LOGGER.warn("ManageData:readManFile: No Op/Crop dev level notes? ", e);
                                LOGGER.warn("ManageData:readManFile: mwepsdevnotes:\n" + mwepsdevnotes + "\n");
                                mwepsdevnotes = "";
                            }
                        } else {
                            try {
                                if (mwepsusernoteslines == 0) {
                                    mwepsusernotes = notestr;
                                    mwepsusernoteslines++;
                                } else {
                                    mwepsusernotes = mwepsusernotes + "\n" + notestr;
                                    mwepsusernoteslines++;
                                }
                            } catch (Exception e) {
                                LOGGER.warn("ManageData:readManFile: No Op/Crop user level notes? ", e);
                                LOGGER.warn("ManageData:readManFile: mwepsusernotes:\n" + mwepsusernotes + "\n");
                                mwepsusernotes = "";
                            }
                        }
                        break;
                    // A line that starts with 's' is skipped after a warning dialog; empty lines
                    // never reach this case because they were mapped to comments above.
                    case 's':
                        System.out.println("Empty line");
                        JOptionPane.showMessageDialog(null, "Warning: There is a blank line in the management file\n" + pFileName, "Blank Line Warning", JOptionPane.WARNING_MESSAGE);
                        break;
                    default:
                        // Note that the default issues a parsing error only when we havent gone ctritical and haven't quit..           
                        if((returnCode != kWrong_Version) && (returnCode != kSuccessUpdate)){
                            LOGGER.error("ManageData:readManFile: mgt file is corrupt: Return code is: " + returnCode);
                            returnCode = kCorruptedFile;
                        }
                        break;
                        
                }
                // Lines after a stopping code are not read, and the reader is closed in the
                // finally block.
                if((returnCode == kFailureOld) || (returnCode == kWrong_Version) || (returnCode == kCorruptedFile) || (returnCode == kSuccessUpdate)) break;
                    if(!EOF){
                        dataLine = br.readLine();
                        readmanfileCount++;
                        LOGGER.debug("(2) MCREW file: " + pFileName + " Mgt line_no is: " + readmanfileCount + " Line is: [" + dataLine + "]");
                    }
            }
            // The static counters are cleared after a normal read, so the next read, in this or
            // another instance, starts without pending notes.
            mwepsmanfilenoteslines = 0;
            mwepsusernoteslines = 0;
            mwepsdevnoteslines = 0;
            mwepsparamlines = 0;
            
        } catch (FileNotFoundException e) {
            LOGGER.warn("ManageData:readManFile: File \"" + new TFile(pFileName).getAbsolutePath() + "\" does not exist.");
            return kFile_NotFound;
        } catch (IOException e) {
            LOGGER.warn("ManageData:readManFile: Unable to read management file.", e);
            return kUnknown_Error;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                LOGGER.error("ManageData:readManFile: Error reading management file.", e);
            }
        }
        
        // Only a success or update result publishes rowList and sets manFile. A path outside the
        // project directory is first rebased into it by updatePath, so manFile names the project
        // copy. A kSuccessOld result skips this block, although its rows already reached mRows at
        // the END line.
        if((returnCode == kSuccess) || (returnCode == kSuccessUpdate)){
            mRows = rowList;
            if(!pFileName.contains(Util.getProperty("project.directory")))
                pFileName = updatePath(pFileName);            
            manFile = new TFile(new TFile(pFileName).getAbsoluteFile());
            
            // After an update the auxiliary panel is pointed at the resulting path.
            if(returnCode == kSuccessUpdate){
                System.out.println("Post Update: Setting management file to\n"+pFileName);
                Weps.getInstance().getAuxPanel().setManageFile(pFileName);
            }
            
        }
        return returnCode;
    }

    /**
     * Joins the project directory with the last path segment of oldPath, separator included: on a
     * system other than Windows, "/data/rot.man" with project directory "/proj" gives
     * "/proj/rot.man". The separator searched for is "\" on Windows and "/" elsewhere.
     */
    private String updatePath(String oldPath){
        String name = "";
        if(name == null || name.length() < 2){
            if(Util.isWindows())
                name = oldPath.substring(oldPath.lastIndexOf("\\"));
            else name = oldPath.substring(oldPath.lastIndexOf("/"));
        }
        String projDir = Util.getProperty("project.directory");
        return projDir+name;
    }
    
    public int writeDataFile(final String pFileName) {
        return writeDataFile(pFileName, WriteFileMode.NORMAL);
    }

    /**
     * Creates any missing parent directories first and returns kUnknown_Error when that fails;
     * names ending in .xml are written as XML, and all others in the text format.
     */
    public int writeDataFile(final String pFileName, WriteFileMode mode) {
        // Create intermediate directories if necessary
        
        TFile dir = (new TFile(pFileName)).getParentFile();
        if (!dir.exists()) {
            boolean created = dir.mkdirs();
            if (!created) {
                LOGGER.error("Unable to create required directory structure: " + dir.getAbsolutePath());
                return kUnknown_Error;
            }
        }

        if (pFileName.endsWith(".xml")) {
            return writeXMLFile(pFileName, mode);
        } else {
            return writeManFile(pFileName, mode);
        }
    }

    /**
     * Writes the text format that readManFile parses: the version, *START with the rotation
     * length, N notes, a separator and the B| pivot line, then for each row a D line, each
     * action's line with its format lines and a separator, and finally *END and *EOF. Only
     * FileNotFoundException is caught, and it returns kFile_NotFound.
     */
    private int writeManFile(final String pFileName, WriteFileMode mode) {
        String symbolParameterLine = new Character(cParameterLine).toString();
        String symbolUserNotesLineText = new Character(cUserNotesLineText).toString();
        String symbolDevNotesLineText = new Character(cDevNotesLineText).toString();

        try (PrintWriter pw = new PrintWriter(new BufferedWriter(new TFileWriter(new TFile(pFileName))))) {

            String dataLine = sVersion;

            // The version field is overwritten with the version being written.
            if(writeOld){
                System.out.println("Version 1.6 selected");
                version = VERSION_ARCHIVE;
            }else{
                System.out.println("Version 1.7 selected");
                version = VERSION_CURRENT;
            }
            
            // prettyConcat inserts one space, giving "Version: 1.7".
            dataLine = prettyConcat(dataLine, String.valueOf(version));
            pw.write(dataLine);
            pw.write("\n");
            
            // The START marker and the count form "*START 4" for a four-year rotation, which is
            // the form readRotationLength and readManFile parse.
            dataLine = new Character(cStartEndLine).toString();
            dataLine = dataLine.concat(sSTART);
            dataLine = prettyConcat(dataLine, Integer.toString(kRotationYears));
            pw.write(dataLine);
            pw.write("\n");

            // As in writeXMLFile, the mode note is appended to the field itself, so repeated
            // UPDATE saves keep adding notes.
            if (mwepsmanfilenotes == null || mwepsmanfilenotes.length() == 0) {
                mwepsmanfilenotes = "";
            } else {
                mwepsmanfilenotes = mwepsmanfilenotes+"\n";
            }

            switch (mode) {
                case FROM_NRCS:
                    mwepsmanfilenotes += "This management file was originally converted from "
                            + "the NRCS standard XML format on - "+ (new Date()).toString();
                    break;
                case UPDATE:
                    mwepsmanfilenotes += "This management file was updated to contain the most current crop "
                            + "and operation records for WEPS on - " + (new Date()).toString();
                    break;
                case NORMAL:
                    // no additional notes need
                    break;
            }
            
            dataLine = new Character(cManfileNotes).toString();
            
            // The notes pass through XMLDoc.getXMLSafeString and are split by prettyConcat into
            // one N line per stored line.
            dataLine = prettyConcat(dataLine, XMLDoc.getXMLSafeString(mwepsmanfilenotes));
            pw.write(dataLine);
            pw.write("\n");
            
            dataLine = sCommentStr;
            pw.write(dataLine);
            pw.write("\n");
            
            // The pivot is written as "B|" plus the number, which readManFile splits on '|'.
            pw.write("B|");
            pw.write(Integer.toString(pivot));
            pw.write("\n");
            
            int numRows = mRows.size();
            for (int rowidx = 0; rowidx < numRows; rowidx++) {
                RowInfo row = mRows.get(rowidx);
                // row.getDate() is used, so each D line carries the actual date, not the display
                // date.
                String date = row.getDate().toString();

                dataLine = new Character(cDateLine).toString();
                dataLine = prettyConcat(dataLine, date);
                pw.write(dataLine);
                pw.write("\n");

                OperationObject operationObj = (OperationObject) row.getDataObject("operation");
                String operationName = operationObj.getOperationName();
                List<Identity> actionIdVec = operationObj.getAllIds();

                int actionVecSize = actionIdVec.size();

                for (int actionidx = 0; actionidx < actionVecSize; actionidx++) {
                    Action action = operationObj.getAction(actionidx);
                    Identity actionId = action.getIdentity();

                    String actionName = action.getActionName();
                    if (actionName == null) {
                        System.err.println("ManageData:writemanfile()->Theres no actionname for action " + actionId + "in operation_defn.xml");
                        actionName = "NoName";
                    }
                    dataLine = actionId.toString();
                    // The first action's line carries the operation name, which readManFile takes
                    // from the O line when the file is read back.
                    if (actionidx == 0) {
                        dataLine = prettyConcat(dataLine, operationName);
                    } else {
                        dataLine = prettyConcat(dataLine, actionName);
                    }

                    pw.write(dataLine);
                    pw.write("\n");

                    // For each format line of the action, MCREWConfig supplies a list whose first
                    // entry holds the line symbol and whose second entry lists the parameter names
                    // in order. Values are written in that order, and parameters without a value
                    // are left out of the line.
                    int numLines = MCREWConfig.getManFormatNumLines(actionId);

                    for (int i = 0; i < numLines; i++) {
                        List<List<String>> paramFormatLineInfo = MCREWConfig.getManFileFormatInfo(actionId, i);
                        String symbol = paramFormatLineInfo.get(0).get(0);
                        
                        if (symbol.equals(symbolParameterLine)) {
                            List<String> paramFormatLine = paramFormatLineInfo.get(1);
                            if (paramFormatLine == null) {
                                System.err.println("Action:initialize()Theres is no man_format.xml data for the dataLine " + dataLine + " of action" + actionId);
                                continue;
                            }
                            dataLine = symbolParameterLine;
                            for (String formatParamName : paramFormatLine) {
                                String paramName = formatParamName.trim();
                                String value = action.getValue(paramName);
                                if (value == null) {
                                    continue;
                                }
                                dataLine = prettyConcat(dataLine, value);
                            }
                            
                            if(dataLine.equals("")){
                                dataLine = symbolParameterLine+"\n";
                            }
                            if (dataLine != null) {
                                pw.write(dataLine);
                                pw.write("\n");
                            }
                        }

                        if (symbol.equals(symbolUserNotesLineText)) {
                            List<String> paramFormatLine = paramFormatLineInfo.get(1);
                            if (paramFormatLine == null) {
                                System.err.println("Action:initialize()Theres is no man_format.xml data for the dataLine " + dataLine + " of action" + actionId);
                                continue;
                            }
                            dataLine = symbolUserNotesLineText;
                            
                            String dataLineText = "";
                            for (String formatParamName : paramFormatLine) {
                                String paramName = formatParamName.trim();
                                String value = action.getValue(paramName);
                                if (value == null) {
                                    continue;
                                }
                                
                                // Each stored line of a note value becomes its own line, and
                                // prettyConcat ends every T line with a newline, so a value "a\nb"
                                // is written as "T a\nT b\n".
                                String[] line = value.split("\\n");
                                int lineLength = line.length;

                                for(int x = 0; x < lineLength; x++){
                                    dataLine = prettyConcat(symbolUserNotesLineText, line[x]);
                                    dataLineText = dataLineText+dataLine;
                                }
                                
                                if(dataLineText.equals("")){
                                    dataLineText = symbolUserNotesLineText+"\n";
                                }
                                if (dataLineText != null) {
                                    pw.write(dataLineText);
                                }
                                dataLine = symbolUserNotesLineText;
                            }
                        }

                        // Developer notes follow the same per-line scheme with the t code.
                        if (symbol.equals(symbolDevNotesLineText)) {
                            List<String> paramFormatLine = paramFormatLineInfo.get(1);
                            if (paramFormatLine == null) {
                                System.err.println("Action:initialize()Theres is no man_format.xml data for the dataLine " + dataLine + " of action" + actionId);
                            }else{
                                dataLine = symbolDevNotesLineText;
                                
                                String dataLineText = "";
                                for (String formatParamName : paramFormatLine) {
                                    String paramName = formatParamName.trim();
                                    String value = action.getValue(paramName);
                                if (value == null) {
                                    continue;
                                }
                                
                                String[] line = value.split("\\n");
                                int lineLength = line.length;

                                for(int x = 0; x < lineLength; x++){
                                    dataLine = prettyConcat(symbolDevNotesLineText, line[x]);
                                    dataLineText = dataLineText+dataLine;
                                }
                                if(dataLineText.equals("")){
                                    dataLineText = symbolDevNotesLineText+"\n";
                                }
                                if (dataLineText != null) {
                                    pw.write(dataLineText);
                                }
                                dataLine = symbolDevNotesLineText;
                                }
                            }
                        }

                    }
                }
                
                // sCommentStr closes every row, and readManFile treats it as a comment line.
                dataLine = sCommentStr;
                pw.write(dataLine);
                pw.write("\n");
            }
            
            dataLine = new Character(cStartEndLine).toString();
            dataLine = dataLine.concat(sEND);
            
            pw.write(dataLine);
            pw.write("\n");
            
            dataLine = new Character(cStartEndLine).toString();
            dataLine = dataLine.concat(sEOF);
            
            pw.write(dataLine);
            pw.write("\n");
            pw.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return kFile_NotFound;
        }
        return kSuccess;
    }
    
    /**
     * Writes the same layout as writeManFile but always as VERSION_ARCHIVE, without the pivot line
     * or t note lines, and adds a revert note; the version field itself is left unchanged.
     */
    int writeOldFile(final String pFileName){
        String symbolParameterLine = new Character(cParameterLine).toString();
        String symbolUserNotesLineText = new Character(cUserNotesLineText).toString();

        try (PrintWriter pw = new PrintWriter(new BufferedWriter(new TFileWriter(new TFile(pFileName))))) {

            String dataLine = sVersion;

            dataLine = prettyConcat(dataLine, String.valueOf(VERSION_ARCHIVE));
            pw.write(dataLine);
            pw.write("\n");
            
            dataLine = new Character(cStartEndLine).toString();
            dataLine = dataLine.concat(sSTART);
            dataLine = prettyConcat(dataLine, Integer.toString(kRotationYears));
            pw.write(dataLine);
            pw.write("\n");

            if (mwepsmanfilenotes == null || mwepsmanfilenotes.length() == 0) {
                mwepsmanfilenotes = "";
            } else {
                mwepsmanfilenotes = mwepsmanfilenotes+"\n";
            }
            
            mwepsmanfilenotes += "This management file was reverted to version " + VERSION_ARCHIVE + " on - "+ (new Date()).toString();
            
            dataLine = new Character(cManfileNotes).toString();
            
            dataLine = prettyConcat(dataLine, XMLDoc.getXMLSafeString(mwepsmanfilenotes));
            pw.write(dataLine);
            pw.write("\n");
            
            dataLine = sCommentStr;
            pw.write(dataLine);
            pw.write("\n");
            
            int numRows = mRows.size();
            for (int rowidx = 0; rowidx < numRows; rowidx++) {
                RowInfo row = mRows.get(rowidx);
                String date = row.getDate().toString();

                dataLine = new Character(cDateLine).toString();
                dataLine = prettyConcat(dataLine, date);
                pw.write(dataLine);
                pw.write("\n");

                OperationObject operationObj = (OperationObject) row.getDataObject("operation");
                String operationName = operationObj.getOperationName();
                List<Identity> actionIdVec = operationObj.getAllIds();

                int actionVecSize = actionIdVec.size();

                for (int actionidx = 0; actionidx < actionVecSize; actionidx++) {
                    Action action = operationObj.getAction(actionidx);
                    Identity actionId = action.getIdentity();

                    String actionName = action.getActionName();
                    if (actionName == null) {
                        System.err.println("ManageData:writemanfile()->Theres no actionname for action " + actionId + "in operation_defn.xml");
                        actionName = "NoName";
                    }
                    dataLine = actionId.toString();
                    if (actionidx == 0) {
                        dataLine = prettyConcat(dataLine, operationName);
                    } else {
                        dataLine = prettyConcat(dataLine, actionName);
                    }

                    pw.write(dataLine);
                    pw.write("\n");

                    int numLines = MCREWConfig.getManFormatNumLines(actionId);

                    for (int i = 0; i < numLines; i++) {
                        List<List<String>> paramFormatLineInfo = MCREWConfig.getManFileFormatInfo(actionId, i);
                        String symbol = paramFormatLineInfo.get(0).get(0);
                        
                        if (symbol.equals(symbolParameterLine)) {
                            List<String> paramFormatLine = paramFormatLineInfo.get(1);
                            if (paramFormatLine == null) {
                                System.err.println("Action:initialize()Theres is no man_format.xml data for the dataLine " + dataLine + " of action" + actionId);
                                continue;
                            }
                            dataLine = symbolParameterLine;
                            for (String formatParamName : paramFormatLine) {
                                String paramName = formatParamName.trim();
                                String value = action.getValue(paramName);
                                if (value == null) {
                                    continue;
                                }
                                dataLine = prettyConcat(dataLine, value);
                            }
                            
                            if(dataLine.equals("")){
                                dataLine = symbolParameterLine+"\n";
                            }
                            if (dataLine != null) {
                                pw.write(dataLine);
                                pw.write("\n");
                            }
                        }

                        if (symbol.equals(symbolUserNotesLineText)) {
                            List<String> paramFormatLine = paramFormatLineInfo.get(1);
                            if (paramFormatLine == null) {
                                System.err.println("Action:initialize()Theres is no man_format.xml data for the dataLine " + dataLine + " of action" + actionId);
                                continue;
                            }
                            dataLine = symbolUserNotesLineText;
                            
                            String dataLineText = "";
                            for (String formatParamName : paramFormatLine) {
                                String paramName = formatParamName.trim();
                                String value = action.getValue(paramName);
                                if (value == null) {
                                    continue;
                                }
                                
                                String[] line = value.split("\\n");
                                int lineLength = line.length;

                                for(int x = 0; x < lineLength; x++){
                                    dataLine = prettyConcat(symbolUserNotesLineText, line[x]);
                                    dataLineText = dataLineText+dataLine;
                                }
                                
                                if(dataLineText.equals("")){
                                    dataLineText = symbolUserNotesLineText+"\n";
                                }
                                if (dataLineText != null) {
                                    pw.write(dataLineText);
                                }
                                dataLine = symbolUserNotesLineText;
                            }
                        }

                    }
                }
                
                dataLine = sCommentStr;
                pw.write(dataLine);
                pw.write("\n");
            }
            
            dataLine = new Character(cStartEndLine).toString();
            dataLine = dataLine.concat(sEND);
            
            pw.write(dataLine);
            pw.write("\n");
            
            dataLine = new Character(cStartEndLine).toString();
            dataLine = dataLine.concat(sEOF);
            
            pw.write(dataLine);
            pw.write("\n");
            pw.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return kFile_NotFound;
        }
        return kSuccess;
    }
     
    /**
     * Rebuilds the crop intervals and records the date of every interval whose plant row comes
     * before its end row when the two rows have equal actual dates; returns true when any date was
     * recorded.
     */
    public boolean checkForPlantKills(){
        plantKillDates = new ArrayList<>();
        initializeCropIntervals();
        
        if(intervals != null && !intervals.isEmpty()){
            for(CropIntervalInfo inter: intervals){
                if(inter.plant < inter.end){
                    JulianCalendar startDate = getDate(inter.plant);
                    JulianCalendar endDate = getDate(inter.end);
                    if(startDate.equals(endDate)) plantKillDates.add(startDate.getDate());
                }
            }
        }
        
        return !plantKillDates.isEmpty();
    }
    
    /**
     * Returns the indexes of rows with no date or with era 0, or null when every row is dated. A
     * date for which feb29() is true, or a same-day plant and kill, brings up one error dialog
     * that lists the problems.
     */
    public List<Integer> checkIfAllDatesPresent(){
        List<Integer> noDateRows = null;
        boolean feb29 = false;
        boolean plantKill = checkForPlantKills();
        
        for(int i = 0; i < mRows.size(); i++){
            RowInfo row = mRows.get(i);
            JulianCalendar tempJCal = row.getDate();
            if(tempJCal == null || tempJCal.get(Calendar.ERA) == 0){
                if(noDateRows == null) noDateRows = new ArrayList<>();
                noDateRows.add(i);
            }else if(!feb29 && tempJCal.feb29()){
                feb29 = true;
            }
            
        }
        if(feb29 || plantKill){
            String plantKillString = "";
            if(plantKill){
                plantKillString += "This management file contains a planting event immediately followed by a kill event on the same day."
                            + "\nThis may cause unexpected results from the simulation."
                            + "\nDates with both a plant and a kill are:  ";
                plantKillString += plantKillDates.get(0);
                // The list of dates is built from the first entry plus a few more: three dates
                // read "d0, d1 and d2", and two read "d0 and d1".
                for(int index = 1;index < Math.min(3, plantKillDates.size()-1); index++){
                    plantKillString += ", " + plantKillDates.get(index);
                }
                if(plantKillDates.size() > 4){
                    plantKillString += ", " + plantKillDates.get(4)
                            + " and " + (plantKillDates.size()-4) +"others.";
                }else if(plantKillDates.size() == 1){
                    plantKillString += ".";
                }else{
                    plantKillString += " and " + plantKillDates.get(plantKillDates.size()-1) +".";
                }
            }
            JOptionPane.showMessageDialog(null, ""+
                    (feb29 ? "February 29th selected as a date in the Management file."
                    + "\nUsing this date may give unexpeced results from the simulation."
                    + "\n" : "")+plantKillString, 
                    "February 29th", JOptionPane.ERROR_MESSAGE);
        }
        return noDateRows;
    }
    
    /**
     * Indexes of rows with no operation object, or null when there are none.
     */
    public List<Integer> checkEmptyRows(){
        List<Integer> emptyRows = null;
        for(int i = 0; i < mRows.size(); i++){
            RowInfo row = mRows.get(i);
            if(row.getDataObject("operation") == null){
                if(emptyRows == null) emptyRows = new ArrayList<>();
                emptyRows.add(i);
            }
        }
        return emptyRows;
    }

    /**
     * Joins a line code or prefix with a value and returns "" when either is null. Usually the
     * result is data, one space and param, but the N, T, t and + codes get the special forms
     * below.
     */
    private String prettyConcat(String data, String param){
        
        if ((data == null) || (param == null)) {
            return "";
        }
        StringBuffer buffer = new StringBuffer(data);

        //add just one space: after the previous line's data, before the next line's data begins...
        buffer.append(" ");
            
        // We set this exclusively for the 'N' manfile notes string, because we may have breaking line "\n" chars in it
        if(data.equals(String.valueOf(cManfileNotes))){

            // For N the value is split on newlines, and every piece after the first starts a new
            // "N " line, so "a\nb" becomes "N a\nN b".
            buffer = new StringBuffer(data);
                String[] result = param.split("\\n");

            for (int i=0; i<result.length; i++){
                if (i==0)buffer.append(" "+result[i]);
                else buffer.append("\n" + String.valueOf(cManfileNotes) + " "+result[i]);
            }
            return buffer.toString();
        }
        // 'T' and 't' note lines each end with a newline
        else if((data.equals(String.valueOf(cUserNotesLineText))) || (data.equals(String.valueOf(cDevNotesLineText)))){

            // T and t lines always end with a newline: an empty value gives "T\n", a blank or
            // space-led value is appended directly, and any other value follows a single space.
            if ((param.equals("")) || (param.length() == 0)) {
                return data+"\n";
            }else if(((!param.equals(""))) && (param.trim().equals(""))){
                return data+param+"\n";
            }else if ((param.substring(0, 1).equals(" ")) && (!param.trim().equals(""))){
                return data+param+"\n";
            }else if ((param.substring(0, 1).equals(" ")) && (param.trim().equals(""))){
                return data +" "+ param+"\n";
            }else if ((!param.substring(0, 1).equals(" "))){
                return data +" "+ param+"\n";
            }
            return buffer.toString();
        }
        // We set this exclusively for the '+' parameter case
        else if ((data.equals(String.valueOf(cParameterLine))) && (!param.equals("")) && (param.trim().equals(""))){
            // A + code with an all-blank value keeps the blanks without an added space, so "+" and
            // "  " give "+  ".
            return (data+param);
        }

        // Otherwise the param follows the data after a single space
        buffer.append(param);
            
        return buffer.toString();
    }
    
    
    /////////////////
    /// CUT COPY  ///
    /////////////////
    public void deleteSelectedRows(List<JCCellRange> scv){
        // Removing at sRow repeatedly deletes the whole range, because each removal shifts the
        // next row into sRow. Every removal is recorded under sRow for undo. The ranges come in
        // ascending order, and each one is moved up by the rows that the ranges before it removed.
        clearDeleted();
        try{

            int removed = 0;
            for(JCCellRange jccr:scv){
                int sRow = jccr.start_row - removed;
                int eRow = jccr.end_row - removed;
                if (sRow > eRow) {
                    int swap = sRow;
                    sRow = eRow;
                    eRow = swap;
                }
                // max is the size before this range's deletions, so only indexes that existed then
                // are removed: with 5 rows and the range 3 to 6, rows 3 and 4 are deleted and
                // indexes 5 and 6 are passed over.
                int max = getRows().size();
                for(int i = sRow;i<=eRow; i++){
                    if(i < max){
                        deletedRowNums.add(sRow);
                        deletedRows.add(mRows.remove(sRow));
                        fireRowDeleted(sRow, 1);
                        removed++;

                    }
                    
                }
            }

        }catch(ArrayIndexOutOfBoundsException e){
            System.err.println("ManageData:deleteRows->Trying to delete non existing row ");
        }
        // A pivot past the last remaining row resets to 0.
        if(pivot > mRows.size()-1) pivot = 0;
    }
    
    /**
     * The undo buffer: parallel lists of the index each deleted row was removed at and the row
     * itself, in deletion order.
     */
    List<Integer> deletedRowNums = new ArrayList<>();
    List<RowInfo> deletedRows = new ArrayList<>();
    
    /**
     * Expects ascending indexes. Each earlier removal shifts the rest up by one, so the i-th index
     * is reduced by i: [2, 5] removes row 2 and then row 4, which held the original row 5, and
     * those shifted indexes are recorded for undo.
     */
    public void deleteRows(List<Integer>pRowNums){
        
        clearDeleted();
        try{
            
            for(int i = 0;i<pRowNums.size(); i++){
                int indexToDelete = pRowNums.get(i) - i;
                deletedRowNums.add(indexToDelete);
                deletedRows.add(mRows.remove(indexToDelete));
                fireRowDeleted(indexToDelete, 1 );
            }
        
        }catch(ArrayIndexOutOfBoundsException e){
            System.err.println("ManageData:deleteRows->Trying to delete non existing row ");
        }
        if(pivot > mRows.size()-1) pivot = 0;
    }
    
    private void clearDeleted(){
        deletedRowNums.clear();
        deletedRows.clear();
    }
    
    /**
     * Reinserts the deleted rows in reverse order, so each recorded index refers to the list as it
     * was at that deletion. After deleteRows([2, 5]) recorded 2 and 4, row 4 goes back first and
     * row 2 second, restoring the original order. Returns the recorded indexes, or null when the
     * buffer is empty.
     */
    public int[] undoDeleteRows() {
        Integer[] r = deletedRowNums.toArray(new Integer[0]);
        int[] rtn = new int[r.length];
        for (int i = 0; i < r.length; i++) {
            rtn[i] = r[i];
        }

        if (deletedRowNums.isEmpty()) {
            return null;
        }
        while (!deletedRowNums.isEmpty()) {
            // insertRow is used because, unlike addRow, it leaves the buffer alone.
            insertRow(deletedRowNums.get(deletedRowNums.size() - 1), deletedRows.get(deletedRowNums.size() - 1));
            deletedRows.remove(deletedRows.size() - 1);

            deletedRowNums.remove(deletedRowNums.size() - 1);
        }
        clearDeleted();
        return rtn;
    }
    
    /**
     * Inserts the rows in order from pRowNum and fires one row-added event per row.
     */
    public void insertRows(int pRowNum, List<RowInfo> pRows){
        clearDeleted();
        
        int addAtRow = pRowNum;
        for(RowInfo pRow:pRows){
            mRows.add(addAtRow++, pRow);
            fireRowsAdded( (addAtRow-1), 1);
        }
    }
    
    /**
     * Does not empty the undo buffer, which lets undoDeleteRows call it while restoring.
     */
    public void insertRow(final int pRowNum, final RowInfo pRow){
        mRows.add(pRowNum, pRow);
        fireRowsAdded(pRowNum, 1);
    }
    
    /**
     * A new row takes its date from the row before it, along with that row's year offset; at index
     * 0 or below it takes row 0's date instead, or the default date when the list is empty.
     */
    public void insertRow(final int pRowNum){
        RowInfo pRow = new RowInfo();
        if(pRowNum <=0 ){
            JulianCalendar afterCal = (JulianCalendar)getDisplayDate(0).clone();
            pRow.setDisplayDate(afterCal);
        }else{
            JulianCalendar beforeCal = (JulianCalendar)getDisplayDate(pRowNum - 1).clone();
            pRow.setYearOffset(mRows.get(pRowNum-1).getYearOffset());
            pRow.setDisplayDate(beforeCal);
        }
        insertRow(pRowNum, pRow);
    }

    /**
     * Rows copied or cut. copyRows stores the table's own row objects, and both paste methods
     * insert clones.
     */
    List<RowInfo>clipBoardRows = new ArrayList<>();  
    
    /**
     * Check results are bit values that checkAllConditions and checkCalibration OR together.
     */
    public static final int CHECK_PASSED = 0;
    public static final int CHECK_FAILED = 1;
    
    /**
     * Copies the selected rows to the clipboard. A range that is exactly the blank entry row
     * becomes a new row dated like the last stored row, and indexes past the end are logged.
     */
    public void copyRows(List<JCCellRange> scv){
        clearDeleted();
        clipBoardRows.clear();
        for(JCCellRange jccr:scv){
            int sRow = jccr.start_row;
            int eRow = jccr.end_row;
            if (sRow > eRow) {
                int swap = sRow;
                sRow = eRow;
                eRow = swap;
            }
            if(sRow == getRows().size() && eRow == getRows().size()){
                RowInfo pRow = new RowInfo();
                JulianCalendar beforeCal = (JulianCalendar)getDisplayDate(sRow - 1).clone();
                pRow.setYearOffset(mRows.get(sRow-1).getYearOffset());
                pRow.setDisplayDate(beforeCal);
                clipBoardRows.add(pRow);
                continue;
            }
            for(int i = sRow; i <= eRow; i++){
                try{
                    clipBoardRows.add(mRows.get(i));
                }catch(IndexOutOfBoundsException e){
                    System.err.println("ManageData:cutRows()Trying to cut row with no data (might be last row), row num: " + i);
                }
            }
        }
    }
    
    /**
     * Cutting the blank trailing row is refused with a dialog, which also drops the remaining
     * ranges. Each range is removed by deleting at sRow repeatedly, after moving it up by the rows
     * that the ranges before it removed.
     */
    public void cutRows(List<JCCellRange> scv){
        clearDeleted();
        clipBoardRows.clear();
        int removed = 0;
        for(JCCellRange jccr:scv){
            int sRow = jccr.start_row - removed;
            int eRow = jccr.end_row - removed;
            if (sRow > eRow) {
                int swap = sRow;
                sRow = eRow;
                eRow = swap;
            }
            if(sRow == getRows().size() && eRow == getRows().size()){
                JOptionPane.showMessageDialog(null, "Unable to cut last row", "Error cutting rows", JOptionPane.ERROR_MESSAGE);
                return;
            }
            for(int i = sRow; i <= eRow; i++){
                try{
                    // Cut rows are not recorded in the undo buffer, so undoDeleteRows cannot bring
                    // them back.
                    clipBoardRows.add(mRows.remove(sRow));
                    fireRowDeleted(sRow, 1);
                    removed++;
                }catch(IndexOutOfBoundsException e){
                    System.err.println("ManageData:cutRows()Trying to cut row with no data (might be last row), row num: " + i);
                }
            }
        }
    }
    
    /**
     * Pastes the clipboard rows starting at the first selected row.
     */
    public void pasteRows(List<JCCellRange> scv){
        // The clipboard is sorted by RowInfo's natural order, so rows paste in that order rather
        // than in selection order. This variant adds to mRows without firing row events.
        clearDeleted();
        if(scv.isEmpty()) return;
        Collections.sort(clipBoardRows);
        JCCellRange jccr = scv.get(0);
            int rowNum = jccr.start_row;
        for(RowInfo current:clipBoardRows){
                try {
                    RowInfo clone = (RowInfo)current.clone();
                    mRows.add(rowNum++, clone);
                }catch(CloneNotSupportedException ex) {
                    Exceptions.printStackTrace(ex);
                }
        }
    }
    
    /**
     * Pastes the clipboard rows starting at the given row and returns the number pasted.
     */
    public int pasteRows(int rowNum){
        // Inserts clones with row-added events and returns how many were pasted; because clones
        // are inserted, the clipboard rows stay unchanged for further pastes.
        clearDeleted();
        Collections.sort(clipBoardRows);
        int rowCnt = 0;
        for(RowInfo current:clipBoardRows){
                try {
                    RowInfo clone = (RowInfo)current.clone();
                    insertRow(rowNum++, clone);
                    rowCnt++;
                }catch(CloneNotSupportedException ex) {
                    Exceptions.printStackTrace(ex);
                }
        }
        return rowCnt;
    }

    /**
     * Orders rows by display date; rows with equal dates keep their current relative order through
     * the index comparison, and then the table is reset.
     */
    public void sortData() {
        Collections.sort(mRows, new Comparator<RowInfo>() {

            @Override
            public int compare(RowInfo r1, RowInfo r2) {
                if (r1.getDisplayDate().equals(r2.getDisplayDate())) {
                    int r1Index = mRows.indexOf(r1);
                    int r2Index = mRows.indexOf(r2);
                    return r1Index - r2Index;
                } else {
                    return r1.getDisplayDate().compareTo(r2.getDisplayDate());
                }
            }
        });
        fireDataReset();
    }

    /**
     * True when each row's display date is not later than the next one's; a compareTo result of
     * exactly 1 counts as out of order. Lists with fewer than two rows pass.
     */
    public boolean checkSort() {
        if (mRows.size() == 2) {
        RowInfo r1 = mRows.get(0);
        RowInfo r2 = mRows.get(1);

            if (r1.getDisplayDate().compareTo(r2.getDisplayDate()) == 1) {
            return false;
            } else {
            return true;
        }
        }

        if (mRows.size() < 2) {
            return true;
        }

        for (int index = 0; index < (mRows.size() - 1); index++) {
            RowInfo r1 = mRows.get(index);
            RowInfo r2 = mRows.get(index + 1);

            if (r1.getDisplayDate().compareTo(r2.getDisplayDate()) == 1) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Returns the actual year of the greatest row by natural order, or -1 after a dialog when
     * there are no rows.
     */
    public int checkRotationYears(){
        if(mRows.isEmpty()){
             JOptionPane.showMessageDialog(null, "CANNOT SAVE : Check for either empty rows or empty file itself.", " Cannot Save file ", JOptionPane.INFORMATION_MESSAGE);
             return -1;
        }
        RowInfo maxRow = Collections.max(mRows);
        int maxYear = maxRow.getDate().get(Calendar.YEAR);
        return maxYear;
    }
    
    /**
     * Operations whose checkParameterConsistency returns a list, or null when none do; rows
     * without an operation are passed over.
     */
    public List<OperationObject> checkParameterConsistency(){
        List<OperationObject> invalidOprns = null;
        for(int i = 0; i < size(); i++){
            OperationObject obj = (OperationObject)getDataObject(i, "operation");
            if(obj == null) continue;   // an empty row is reported by checkEmptyRows
            List<Action> invalidActions = obj.checkParameterConsistency();      // actions having some invalid parameters
            if(invalidActions != null){
                if(invalidOprns == null) invalidOprns = new ArrayList<>();
                invalidOprns.add(obj);
            }
        }

        return invalidOprns;
    }
    
    /**
     * Every check runs even after a failure, so all their messages reach msgs, and the ORed result
     * fails if any check failed. For example, a version pass (0) with an empty-row failure (1)
     * gives 1, which is CHECK_FAILED.
     */
    public int checkAllConditions(List<String> msgs){
        int results = 0;

        results |= checkVersion(msgs);

        results |= checkIfAllDatesPresent(msgs);

        results |= checkIfSorted(msgs);

        results |= checkEmptyRows(msgs);

        results |= checkRotYears(msgs);

        results |= checkParameterConsistency(msgs);
        if ((results & CHECK_FAILED) == CHECK_FAILED) {
            return CHECK_FAILED;
        }
        return CHECK_PASSED;
    }
    
    /**
     * Uses manFile's path in the message, so a file must have been loaded first.
     */
    public int checkVersion(List<String> msgs){
        if(version < VERSION_MINIMUM){

            msgs.add("Management file "+manFile.getAbsolutePath()+" is of version: "+version+", whereas the minimum version is: "+VERSION_MINIMUM);
            return CHECK_FAILED;
        }else if (version > VERSION_CURRENT) {
            msgs.add("Management file " + manFile.getAbsolutePath() + "\nis of version: " + version + ", whereas the current version is: " + VERSION_CURRENT);
            return CHECK_FAILED;
        }
        return CHECK_PASSED;
    }
    
    /**
     * Lists the zero-based indexes of undated rows joined by ", ", so rows 0 and 3 give "0, 3". It
     * also runs the February 29 and plant-kill dialog of the other overload.
     */
    public int checkIfAllDatesPresent(List<String> msgs){
        List<Integer> noDateRows = checkIfAllDatesPresent();
        if(noDateRows == null) return CHECK_PASSED;
        String noDateRowStr = null;
        msgs.add("There are following rows with no dates in them.");
        
        for(Integer noDateRow:noDateRows){
            if(noDateRowStr == null) noDateRowStr = noDateRow.toString();
            else noDateRowStr = noDateRowStr + ", " + noDateRow.toString();
        }
        msgs.add(noDateRowStr);
        return CHECK_FAILED;
    }
    
    /**
     * Compares adjacent rows with RowInfo.compareTo and adds one message at the first pair that is
     * out of order.
     */
    public int checkIfSorted(List<String> msgs){
        RowInfo presentRow;
        RowInfo nextRow;
        int lastIndex = mRows.size()-1;
        for(int i = 0; i < lastIndex; i++){
            presentRow = mRows.get(i);
            nextRow = mRows.get(i+1);
            if(presentRow.compareTo(nextRow)>0){
                msgs.add("The data is not sorted according to the dates.");
                return CHECK_FAILED;
            }
            
        }
        return CHECK_PASSED;
    }
    
    /**
     * Adds a heading and a line of row indexes, such as "1, 4", when rows lack an operation.
     */
    public int checkEmptyRows(List<String> msgs){
        List<Integer> emptyRows = checkEmptyRows();
        if(emptyRows == null) return CHECK_PASSED;
        
        StringBuffer buffer = null;
        msgs.add("There are some empty rows in the management file as given below.");
        for(Integer emptyRow:emptyRows){
            if(buffer == null){
                buffer = new StringBuffer(emptyRow.toString());
            }else{
                buffer.append(", ");
                buffer.append(emptyRow.toString());
            }
        }
        if(buffer != null) msgs.add(buffer.toString());
        return CHECK_FAILED;
    }
    
    /**
     * Fails when the stated rotation length is below the largest row year, so a two-year rotation
     * with a row in year 3 fails. With no rows the largest year comes back as -1, so the check
     * passes after checkRotationYears shows its dialog.
     */
    public int checkRotYears(List<String> msgs){
        int correctYears = checkRotationYears();
        int rotYears = getRotationYears();
        if(rotYears < correctYears){
            msgs.add("The numbers of rotation years is incorrectly set.");
            return CHECK_FAILED;
        }
        return CHECK_PASSED;
    }
    
    /**
     * Adds each operation's name and then, for each invalid action, a tab-indented line "id: p1,
     * p2" whose trailing ", " is cut off by the substring.
     */
    public int checkParameterConsistency(List<String> msgs){

        List<OperationObject> invalidOprns = checkParameterConsistency();

        if(invalidOprns == null) return CHECK_PASSED;

        msgs.add("The following operations have parameters which might be having incorrect values due to wrong management file version");

        for(OperationObject invalidOprn: invalidOprns){

            String operationName = invalidOprn.getOperationName();
            msgs.add(operationName);
            List<Action> invalidActions = invalidOprn.checkParameterConsistency();      // actions having some invalid parameters
            for(Action invalidAction: invalidActions){
                String actionId = invalidAction.getIdentity().toString();
                String messageLine = "\t"+actionId+": ";
                List<String> invalidParams = invalidAction.checkParameterConsistency();       // List of invalid parameters in an action
                for(Iterator<String> kt = invalidParams.iterator(); kt.hasNext();){
                    String paramName = kt.next();
                    messageLine = messageLine.concat(paramName);
                    messageLine = messageLine.concat(", ");
                }
                //get rid of last comma
                msgs.add(messageLine.substring(0,messageLine.length() - 2));
            }
        }

        return CHECK_FAILED;
        
    }

    /**
     * Runs both calibration checks so both can add their messages, and fails if either failed.
     */
    public int checkCalibration(List<String> msgs) {
        int results = 0;

        results |= checkCropSelectedForCalibration(msgs);

        results |= checkCropHasHarvestForCalibration(msgs);

        if ((results & CHECK_FAILED) == CHECK_FAILED) {
            return CHECK_FAILED;
        }
        return CHECK_PASSED;
    }

    /**
     * Passes at the first planting operation whose cbaflag value, trimmed, parses as 1; otherwise
     * it adds one message and fails.
     */
    public int checkCropSelectedForCalibration(List<String> msgs) {

        for (RowInfo row : getRows()) {
            DataObject o = row.getDataObject("operation");
            if (o instanceof OperationObject) {
                OperationObject op = (OperationObject) o;

                if (OperationClassification.Planting.is(op)) {
                    String value = op.getValue("cbaflag");
                    if (value != null && Integer.valueOf(value.trim()) == 1) {
                        return CHECK_PASSED;
                    }
                }
            }
        }

        msgs.add("No crops selected for calibration.");

        return CHECK_FAILED;
    }

    public int checkCropHasHarvestForCalibration(List<String> msgs) {

        // Checks that each calibrated crop has exactly one harvest operation with the calibration flag enabled
        int result = CHECK_PASSED;
        for (RowInfo row : getRows()) {
            DataObject o = row.getDataObject("operation");
            if (o instanceof OperationObject) {
                OperationObject op = (OperationObject) o;

                if (OperationClassification.Planting.is(op)) {
                    // if this is a planting operation
                    String cbaflag = op.getValue("cbaflag");

                    if (cbaflag != null && Integer.valueOf(cbaflag.trim()) == 1) {
                        // if crop is selected for calibration
                        String cropname = op.getCropName();
                        // The scan starts after the first row equal to this one and wraps around
                        // the list: with five rows and a planting at row 3 it visits rows 4, 0, 1
                        // and 2, stopping at the next planting. A row that is both a harvest and a
                        // planting is counted before the stop.
                        int startIndex = getRows().indexOf(row);
                        List<OperationObject> harvests = new LinkedList<>();
                        for (int i = startIndex + 1; i < getRows().size() + startIndex; i++) {
                            Object o2 = getRow(i % getRows().size()).getDataObject("operation");
                            if (o2 instanceof OperationObject) {
                                OperationObject op2 = (OperationObject) o2;

                                if (OperationClassification.Harvest.is(op2)) {
                                    harvests.add(op2);
                                }

                                if (OperationClassification.Planting.is(op2)) {
                                    break;
                                }
                            }
                        }

                        // check each harvest between this planting and the next planting
                        int foundCalibratedHarvest = 0;
                        for (OperationObject harvest : harvests) {
                            String harv_calib_flg = harvest.getValue("harv_calib_flg");
                            if (harv_calib_flg != null) {
                                if (Integer.valueOf(harv_calib_flg.trim()) == 1) {
                                    foundCalibratedHarvest++;
                                }
                            }
                        }

                        // Exactly one calibrated harvest is required; none and several each add a
                        // message that names the crop.
                        if (foundCalibratedHarvest == 0) {
                            msgs.add("No harvest operation with the calibration flag enable found for " + cropname);
                            result = CHECK_FAILED;
                        } else if (foundCalibratedHarvest > 1) {
                            msgs.add("More than one harvest operation with the calibration flag enable found for " + cropname);
                            result = CHECK_FAILED;
                        }
                    }
                }
            }
        }

        return result;
    }

    public int getRotationYears() {
        return kRotationYears;
    }
    
    public double getVersion(){
        return version;
    }

    public void setRotationYears(int pYears) {
        kRotationYears = pYears;
    }

    /**
     * Stores the notes trimmed; null stays null.
     */
    public void setWepsManFileNotes(String notes) {
        mwepsmanfilenotes = notes != null ? notes.trim() : null;
    }

    // Methods from JCTableModel interface
    ////
    public static final Object EMPTY_OBJECT = new Object();
    /**
     * Returns the table data item for a given row and column or null.
     *
     * @param row	The row.
     * @param column	The column.
     * @return 
     */
    @Override
    public Object getTableDataItem(final int row, final int column) {

        String colName = MCREWConfig.getTagName(column);
        String objectName = MCREWConfig.getObjectName(column);

        Object result = getColumnValue(row, objectName, colName);
        // Missing values in the Date and operationname columns come back as EMPTY_OBJECT instead
        // of null.
        if (result == null && (colName.equals("Date") || colName.equals("operationname"))) {
            return EMPTY_OBJECT;
        }
        return result;
    }

    /**
     * Sets the item for a given table data object, row and column.
     *
     * @param o	The data item for a cell.
     * @param row	The row.
     * @param column	The column.
     * @return 
     */
    @Override
    public boolean setTableDataItem(final Object o, final int row, final int column) {
        // Writing below the last row appends blank rows one at a time through recursion until the
        // row exists: with three rows, writing row 5 appends rows 3, 4 and 5. Each append empties
        // the undo buffer.
        if (row > (size() - 1)) {
            addRow(size(), new RowInfo());
            return setTableDataItem(o, row, column);
        }
        String colName = MCREWConfig.getTagName(column);
        String objectName = MCREWConfig.getObjectName(column);
        try {
            setColumnValue(row, objectName, colName, o);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the number of rows in this model.
     *
     * @return 
     */
    @Override
    public int getNumRows() {
        // Adds one row for the blank entry line.
        return size() + 1;
    }

    /**
     * Returns the number of columns in this model.
     *
     * @return 
     */
    @Override
    public int getNumColumns() {
        return MCREWConfig.getNumCols();
    }
    
    /**
     * Returns the row label item for a given row or null.
     *
     * @param row	The row.
     * @return Object
     */
    @Override
    public Object getTableRowLabel(final int row) {
        //Custom row labels
        return getCropIntervalInfo(row);
    }

    /**
     * Rebuilds the intervals on every call and returns the first interval with start <= row < end.
     * Otherwise it returns the last wrapped interval seen (start not below end), or the first
     * interval. With intervals (5, 2) and (2, 5) over seven rows, row 3 gets the second interval
     * and row 0 the wrapped first one.
     */
    public CropIntervalInfo getCropIntervalInfo(int row){
        initializeCropIntervals();
        for(CropIntervalInfo inf: intervals){
            if(inf.start >= inf.end) outlier = inf;
            if(inf.start <= row && row < inf.end ){
                return inf;
            }
        }
        if(intervals.size() != 0){
            if(outlier != null)
                return outlier;
            return intervals.get(0);
        }
        return new CropIntervalInfo(0, 0, 0, 0);
    }
    
    /**
     * Groups rows into crop intervals, using the rows whose operation holds Identity(51, "P") as
     * plants and those holding Identity(31, "P") as kills. A kill ends a plant's interval when its
     * kilflag is 2, or when it is 1 and the plant's crop idc is 1, 2, 4 or 5.
     */
    private void initializeCropIntervals(){
        intervals = new ArrayList<>();
        // With no rows a single (0, 0, 0, 0) interval is added here, and the no-plant branch below
        // adds another.
        if(mRows.size() == 0)
            intervals.add(new CropIntervalInfo(0, 0, 0, 0));
        ArrayList<Integer>plants = new ArrayList<>();
        ArrayList<Integer>kills = new ArrayList<>();
        for(int index = 0; index < mRows.size(); index++){
            RowInfo row = mRows.get(index);
            OperationObject op = (OperationObject)row.getDataObject("operation");
            if(op != null){
                if(op.mActionIdVec.contains(new Identity(51, "P")))
                    plants.add(index);
                if(op.mActionIdVec.contains(new Identity(31, "P")))
                    kills.add(index);
            }
        }
        if(plants.size() == 0)
            intervals.add(new CropIntervalInfo(0, 0, 0, 0));
        else if(plants.size() == 1){
            // A lone plant without kills gives an interval that starts and ends at the plant row.
            if(kills.size() == 0){
                intervals.add(new CropIntervalInfo(plants.get(0), plants.get(0), 0, plants.get(0)));
            }
            else{
                // A lone plant with kills first searches the kills after it. If none qualifies, a
                // second pass over the earlier kills picks the end, with the plant row as the
                // fallback. The interval then starts and ends at that row.
                int plant = plants.get(0);
                int term = -1;          //the earliest kill that this plant interacts with
                
                //Gather info about the only plant
                OperationObject plantOp = (OperationObject)mRows.get(plant).getDataObject("operation");
                String tempVal = plantOp.getCrop().getParameter("idc").getValue();
                int cropType = Integer.parseInt(tempVal);
                
                //try to see if last step should be the earliest kill after the plant
                for(int kill:kills){
                    if(kill <= plant) continue;
                    OperationObject killOp = (OperationObject)mRows.get(kill).getDataObject("operation");
                    int index = killOp.getAllIds().indexOf(new Identity(31, "P"));
                    if(index == -1) continue;
                    Action act = killOp.getAction(index);
                    tempVal = act.getValue("kilflag");
                    int killType = Integer.parseInt(tempVal);
                    //Go off of the 'Kill Live/Inducing Dormancy' flag// 1 - live, 2 - dormancy
                    switch(killType){
                        case 0:
                            break;
                        case 1:
                            switch(cropType){
                                case 1://winter grain
                                case 2://winter legume
                                case 4://perennial grass
                                case 5://perennial forb
                                    term = kill;
                                    continue;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            term = kill;
                            continue;
                        default:
                            break;
                    }
                }
                //Assume the next kill finalizes the plant
                if(term == -1)
                    for(int kill:kills){
                        // Reaching a kill past the plant in this second pass sets the end to the
                        // plant row and stops.
                        if(kill > plant){
                            term = plant;
                            break;
                        }
                        OperationObject killOp = (OperationObject)mRows.get(kill).getDataObject("operation");
                        int index = killOp.getAllIds().indexOf(new Identity(31, "P"));
                        if(index == -1) continue;
                        Action act = killOp.getAction(index);
                        tempVal = act.getValue("kilflag");
                        int killType = Integer.parseInt(tempVal);
                        //Go off of the 'Kill Live/Inducing Dormancy' flag// 1 - live, 2 - dormancy
                        switch(killType){
                            case 0:
                                break;
                            case 1:
                                switch(cropType){
                                    case 1://winter grain
                                    case 2://winter legume
                                    case 4://perennial grass
                                    case 5://perennial forb
                                        term = kill;
                                        continue;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                                term = kill;
                                continue;
                            default:
                                break;
                        }
                    }
                
                //set to plant only if harvest/kill is not found
                if(term == -1) term = plant;
                intervals.add(new CropIntervalInfo(term, term, 0, plant));
            }
        }else{
            // With several plants, carefulWrap is true when the last kill comes before the last
            // plant; in that case the second-to-last plant, if no kill ends it, ends at the last
            // plant.
            boolean carefulWrap;
            if(kills.size() > 0)
                carefulWrap = kills.get(kills.size()-1) < plants.get(plants.size() -1);
            else{
                carefulWrap = false;
                LOGGER.debug("DEBUG carefulWrap set to default false: kills size="+kills.size()+" plants size="+plants.size());
            }

            // Each interval starts where the previous one ended, and after the loop the first
            // interval's start is set to the last end, which joins the end of the list to its
            // start.
            int prevTerm = -1;          //used to assign the start of this crop interval
                                        //is the previous final cycle of the previous interval
            for(int plantInd = 0;plantInd < plants.size(); plantInd++){
                
                int plant = plants.get(plantInd);
                
                //Gather info about this plant
                OperationObject plantOp = (OperationObject)mRows.get(plant).getDataObject("operation");
                String tempVal = plantOp.getCrop().getParameter("idc").getValue();
                int cropType = Integer.parseInt(tempVal);
                
                // For the last plant, the next-plant bound is the row count.
                int nextPlant = (plantInd != plants.size()-1) ? plants.get(plantInd + 1) : mRows.size();
                
                int currTerm = -1;
                
                //try to see if last step should be the earliest kill after the plant
                //If we don't have a kill immediately after the plant, then finish its cycle with the next plant
                if(plant != mRows.size() - 1)
                for(int kill:kills){
                    // A kill past the next plant ends the interval at that plant instead;
                    // otherwise the first qualifying kill in between ends it. The search is
                    // skipped when the plant is the last row.
                    if(kill <= plant) continue;
                    if(kill > nextPlant){
                        currTerm = nextPlant;
                        break;
                    }
                    OperationObject killOp = (OperationObject)mRows.get(kill).getDataObject("operation");
                    int index = killOp.getAllIds().indexOf(new Identity(31, "P"));
                    if(index == -1) continue;
                    Action act = killOp.getAction(index);
                    tempVal = act.getValue("kilflag");
                    int killType = Integer.parseInt(tempVal);
                    //Go off of the 'Kill Live/Inducing Dormancy' flag// 1 - live, 2 - dormancy
                    switch(killType){
                        case 0:
                            break;
                        case 1:
                            switch(cropType){
                                case 1://winter grain
                                case 2://winter legume
                                case 4://perennial grass
                                case 5://perennial forb
                                    currTerm = kill;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            currTerm = kill;
                            break;
                        default:
                            break;
                    }
                    if(currTerm != -1) break;
                }
                
                // Without an ending kill, and outside the carefulWrap case, the end wraps to the
                // first plant, and the kills before it can move the end.
                if(currTerm == -1){
                    if(carefulWrap && plantInd == plants.size() - 2)
                        currTerm = nextPlant;
                    else{
                        currTerm = plants.get(0);
                        for(int kill:kills){
                            if(kill > currTerm) break;
                            OperationObject killOp = (OperationObject)mRows.get(kill).getDataObject("operation");
                            int index = killOp.getAllIds().indexOf(new Identity(31, "P"));
                            if(index == -1) continue;
                            Action act = killOp.getAction(index);
                            tempVal = act.getValue("kilflag");
                            int killType = Integer.parseInt(tempVal);
                            //Go off of the 'Kill Live/Inducing Dormancy' flag// 1 - live, 2 - dormancy
                            switch(killType){
                                case 0:
                                    break;
                                case 1:
                                    switch(cropType){
                                        case 1://winter grain
                                        case 2://winter legume
                                        case 4://perennial grass
                                        case 5://perennial forb
                                            currTerm = kill;
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 2:
                                    currTerm = kill;
                                    break;
                                default:
                                    continue;
                            }
                        }
                    }
                }
                // Worked example: seven rows with plants at 1 and 4 and kills at 2 and 5, both
                // with kilflag 2, give intervals (-1, 2) and (2, 5). The first start then becomes
                // 5, so the wrapped interval (5, 2) covers rows 5, 6, 0 and 1.
                intervals.add(new CropIntervalInfo(prevTerm, currTerm, intervals.size(), plant));
                prevTerm = currTerm;
            }
            //Add-in the first and last as one
            intervals.get(0).start = prevTerm;
        }
    }
    
    /**
     * True when the row, taken modulo the row count, is a harvest and no other harvest follows
     * before the next planting, scanning circularly. With rows planting, harvest, harvest, other,
     * row 1 gives false and row 2 true. A row that is both a harvest and a planting counts as
     * last.
     */
    private boolean isLastHarvest(int row){
        if(getRows().size() <= 1) return false;
        row = modRow(row);
        boolean isLastHarvest = isRowHarvest(row);
        
        if(isLastHarvest){
            if(isRowPlanting(row)) return true;
            for(int i = row + 1;i<getRows().size()+row;i++){
                int rowIndex = modRow(i);
                if(isRowHarvest(rowIndex)){
                    isLastHarvest = false;
                    break;
                }
                if(isRowPlanting(rowIndex)) break;
            }
        }
        return isLastHarvest;
    }
    
    private boolean isRowHarvest(int row){
        if (!(row < 0 || row >= getRows().size())) {
            RowInfo info = getRow(row);
            Object temp = info.getDataObject("operation");
            if (temp instanceof OperationObject) {
                OperationObject op = (OperationObject) temp;
                if (OperationClassification.Harvest.is(op)) return true;
            }
            return false;
        }
        return false;
    }
    
    private boolean isRowPlanting(int row){
        if(row < 0 || row >= getRows().size()) return false;
        RowInfo info = getRow(row);
        Object temp = info.getDataObject("operation");
        if(temp instanceof OperationObject){
            OperationObject op = (OperationObject)temp;
            if(OperationClassification.Planting.is(op)) return true;
        }
        return false;
    }
    
    /**
     * Wraps any index into the list range: with four rows, -1 becomes 3 and 5 becomes 1.
     */
    private int modRow(int row){
        row %= getRows().size();
        if(row < 0)
            row += getRows().size();
        return row;
    }
    
    /**
     * Cuts the rotation into crop intervals that end at each last harvest, run from the day after
     * the previous one and are named by the most recent planting. With rows harvest, planting B,
     * harvest, planting A, the first interval ends at row 0 with no name and the second belongs to
     * B. Afterwards the first gets name A and number 2, B becomes 1, and the first starts the day
     * after B's end.
     */
    public CropInterval [] calculateCropIntervals() {
        List<CropInterval> result = new ArrayList<>();

        JulianCalendar startDate = null;
        CropInterval first = null;
        int cropNumber = 1;
        String name = null;
        for (int i = 0; i < getRows().size(); i++) {
            if (isLastHarvest(i)) {
                JulianCalendar endDate = getRow(i).getDate();

                CropInterval interval =
                    new CropInterval(
                        name, cropNumber,
                        startDate != null ? startDate.getTime() : null,
                        endDate.getTime());
                if (first == null) {
                    first = interval;
                }
                result.add(interval);
                name = null;
                startDate = new JulianCalendar(endDate);
                startDate.add(Calendar.DAY_OF_MONTH, 1);
                cropNumber++;
            }

            if (isRowPlanting(i)) {
                Object o = getRow(i).getDataObject("operation");
                if (o instanceof OperationObject) {
                    OperationObject op = (OperationObject) o;
                    name = op.getCropName();
                }
            }
        }

        if (result.size() > 0) {

            // When the first interval's planting lies later in the list, the last name seen
            // belongs to it, so it takes that name and the last number, and the others move down
            // by one.
            if (first.crop == null && name != null) {
                first.crop = name;
                first.number = result.size();
                for (int i = 1; i < result.size(); i++) {
                    CropInterval interval = result.get(i);
                    interval.number--;
                }
            }

            // The first interval's missing start is the day after the last interval's end, which
            // wraps the rotation.
            if (first.start == null && startDate != null) {
                first.start = startDate.getTime();
            }
        }

        return result.toArray(new CropInterval[result.size()]);
    }
    
    public int intervalNumber(){
        return intervals.size();
    }
    
    /**
     * One crop's span: its name, sequence number and start and end times. calculateCropIntervals
     * sets these fields directly when it relabels the first interval.
     */
    public class CropInterval {
        
        private String crop;
        private int number;
        private Date start;
        private Date end;

        public CropInterval(String crop, int number, Date start, Date end) {
            this.crop = crop;
            this.number = number;
            this.start = start;
            this.end = end;
        }

        public String getCrop() {
            return crop;
        }

        public Date getEnd() {
            return end;
        }

        public int getNumber() {
            return number;
        }

        public Date getStart() {
            return start;
        }
    }

    /**
     * Returns the column label item for a given column or null.
     *
     * @param column	The column.
     * @return 
     */
    @Override
    public Object getTableColumnLabel(final int column) {
        return MCREWConfig.getColumnLabels().get(column);
    }
    
    /**
     * Equal when the rotation length, version, notes (ignoring surrounding whitespace) and rows
     * match; rows are compared with List.equals, and so with RowInfo.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null) return false;
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ManageData other = (ManageData) obj;
        if(this.kRotationYears != other.kRotationYears) return false;
        if(this.version != other.version) return false;
        if (!this.mwepsmanfilenotes.equals(other.mwepsmanfilenotes)) {
            if(mwepsmanfilenotes==null || !mwepsmanfilenotes.trim().equals(other.mwepsmanfilenotes.trim()))
                return false;
        }
        if(this.mRows != other.mRows) {
            if(mRows == null) return false;
            if(!mRows.equals(other.mRows)) return false;
        }
        return true;
    }

    /**
     * Uses only the rotation length, which equals requires to match, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + this.kRotationYears;
        return hash;
    }


    /**
     * Row indexes of an interval (start inclusive and end exclusive, as getCropIntervalInfo tests
     * them), its series position and its plant row; a start not below the end marks an interval
     * that wraps past the last row.
     */
    public static class CropIntervalInfo {
        private int start;
        private int end;
        private int numb;
        private int plant;

        public CropIntervalInfo(int start, int end, int numb, int plant) {
            this.start = start;
            this.end = end;
            this.numb = numb;
            this.plant = plant;
        }

        int getStart() {
            return start;
        }

        int getEnd() {
            return end;
        }

        int getSeriesNumb() {
            return numb;
        }
    }
    
    /**
     * Builds highlight cells for the table and raises allowSave to the highest status the
     * operations report. Column 1 shows each operation's combined action status, column 2 the
     * status of action Identity(3, "G"), and columns from 3 on the parameter statuses; CHOICE and
     * missing statuses are not highlighted.
     */
    public ArrayList<Highlight> checkData(){
        initOp = new ArrayList<>();
        allowSave = InputLimits.TableStatus.OKAY;
        ArrayList<Highlight> highlighter = new ArrayList<>();
        for(int index = 0;index < getRows().size(); index++){
            RowInfo row = getRows().get(index);
            DataObject obj = row.getDataObject("operation");
            
            if(obj != null){
                InputLimits.TableStatus currentSave = obj.checkData();
                if(allowSave.lessThan(currentSave))
                    allowSave = currentSave;
                List<Action> actions = ((OperationObject)obj).getAllActions();
                Hashtable<Identity, InputLimits.TableStatus>actionLimits = ((OperationObject)obj).getActLim();
                TableStatus opVal = TableStatus.OKAY;
                boolean cropParent = false;
                for(Action act:actions){
                    Identity id = act.getIdentity();
                    // After an Identity(3, "G") action, the following actions up to the next G
                    // action are left out of the operation's status.
                    if(cropParent){
                        if(!id.code.equals("G")) continue;
                        cropParent = false;
                    }
                    TableStatus limited = actionLimits.get(id);
                    if(id.equals(new Identity(3, "G")) && limited != TableStatus.CHOICE){
                        highlighter.add(new Highlight(index, 2, limited));
                        cropParent = true;
                        continue;
                    }else if(id.equals(new Identity(0, "O"))){
                        initOp.add(index);
                        if(!InputLimits.TableStatus.OKAY.lessThan(limited))
                            limited = InputLimits.TableStatus.INIT;
                    }
                    
                    if(opVal.lessThan(limited))
                        opVal = limited;
                }
                if(opVal != TableStatus.CHOICE)
                    highlighter.add(new Highlight(index, 1, opVal));
                
                List<String> column = MCREWConfig.getColumnNames();
                Hashtable<String, TableStatus> limits = obj.getHash();
                CropObject crp = null;
                if((obj instanceof OperationObject) && ((OperationObject)obj).hasCrop()){
                    crp = ((OperationObject)obj).getCrop();
                    crp.checkData();
                }
                
                // Each parameter column takes the operation's status for that name, raised to the
                // crop's status when the row has a crop and the crop's status is higher.
                for(int colNum = 3;colNum<column.size();colNum++){
                    TableStatus limited = limits.get(column.get(colNum));
                    if(crp != null){
                        TableStatus crpVal = crp.getHash().get(column.get(colNum));
                        if(crpVal != null)
                            if(limited == null || limited.lessThan(crpVal))
                                limited = crpVal;
                    }
                    if(limited != TableStatus.CHOICE && limited != null)
                        highlighter.add(new Highlight(index, colNum, limited));
                }
            }
        }
        return highlighter;
    }
    /**
     * A cell position and the status that picks its colour.
     */
    public class Highlight{
        int row, column;
        TableStatus colorKey;
        Highlight(){
            row = 0;
            column = 0;
            colorKey = TableStatus.OKAY;
        }
        Highlight(int inRow, int inColumn, TableStatus inKey){
            row = inRow;
            column = inColumn;
            colorKey = inKey;
        }
        public int getRow(){
            return row;
        }
        public int getColumn(){
            return column;
        }
        public TableStatus getColor(){
            return colorKey;
        }
    }
    /**
     * Switches to interval view: rows from pivot onward come first with offset 0, and rows before
     * pivot follow with their display year raised by kRotationYears and that same offset. With a
     * two-year rotation, pivot 2 and years 1, 1, 2, 2, the order becomes rows 2, 3, 0, 1 showing
     * years 2, 2, 3, 3.
     */
    public void rotToIntSort(){
        if(mRows.size() == 0){
            isInt = true;
            return;
        }
        //Regroup the rows from pivot to end and 0 to pivot while incrementing dates where applicable
        List<RowInfo> temp = new ArrayList<>();
        
        //put the rows first in the temp list
        for(int index = pivot;index<mRows.size();index++){
            temp.add(mRows.get(index));
            mRows.get(index).setYearOffset(0);
        }
        for(int index = 0;index<pivot;index++){
            RowInfo tempRow = mRows.get(index);
            tempRow.getDisplayDate().set(Calendar.YEAR, tempRow.getDate().get(Calendar.YEAR)+kRotationYears);
            temp.add(tempRow);
            tempRow.setYearOffset(kRotationYears);
        }
        mRows = temp;
        for(int index = 0; index < mRows.size(); index++){
            fireRowChanged(index);
        }
        isInt = true;
    }
    /**
     * Reverses rotToIntSort: while the last row's display year exceeds the rotation length, that
     * row moves to the front with offset 0 and pivot counts it. From years 2, 2, 3, 3 with a
     * two-year rotation, two rows move and pivot ends at 2, which restores the original order.
     */
    public void intToRotSort() throws Exception{
        if(mRows.size() == 0){
            fireRowChanged(0);
            pivot = 0;
            isInt = false;
            return;
        }
        
        JulianCalendar pivotDate = mRows.get(0).getDate();
        JulianCalendar wrapDate = mRows.get(mRows.size() - 1).getDisplayDate();
        JulianCalendar checkDate = wrapDate.cloneDate();
        // When no row passes the rotation length, no rows move and pivot is 0.
        if(wrapDate.get(Calendar.YEAR) <= kRotationYears){
            fireRowChanged(0);
            pivot = 0;
            isInt = false;
            return;
        }
        //Check validity
        checkDate.set(Calendar.YEAR, wrapDate.get(Calendar.YEAR)-kRotationYears);
        // Throws when the last row's display date, moved back by the rotation length, is after the
        // first row's actual date; at that point the rows and pivot are still unchanged.
        if(checkDate.after(pivotDate)) throw new Exception();
        
        //Search the list from the end, sorting out elements that need to be changed up to year<=rotYears
        //Adjust the actual date
        int index = mRows.size()-1;
        pivot = 0;
        while(true){
            
            RowInfo tempRow = mRows.get(index);
            if(tempRow.getDisplayDate().get(Calendar.YEAR) <= kRotationYears) break;
            
            tempRow.enforceActualDate();
            tempRow.setYearOffset(0);
            // Adding at the front shifts the row to index + 1, which is then removed, so index
            // keeps pointing at the new last row.
            mRows.add(0, tempRow);
            mRows.remove(index + 1);
            
            pivot++;
        }
        for(index = 0;index<mRows.size();index++){
            fireRowChanged(index);
        }
        isInt = false;
    }
    public int getPivot(){
        return pivot;
    }
    
    public int getOrder(){
        return order;
    }
    public void setOrder(int input){
        order = input;
    }
    public boolean intView(){
        return isInt;
    }
    public void setPivot(int row){
        pivot = row;
    }
    //returns the row index of this thing, -1 if not found.
    public int decompose(int year, int halfmonth, int place){
        if(year > kRotationYears) return -2;
        int passed = 0;
        for(int index = 0;index<mRows.size(); index++){
            RowInfo temp = mRows.get(index);
            JulianCalendar date = temp.getDate();
            int year2 = date.get(Calendar.YEAR);
            int month2 = date.get(Calendar.MONTH);
            int day = date.get(Calendar.DAY_OF_MONTH);
            
            int delim = ((month2 == 1) ? 14 : 15);
            month2 = month2*2 + (day > delim ? 1 : 0);
            
            if(year2 == year){
                if(year2 > year) return -1;
                if(month2 == halfmonth){
                    if(month2 > halfmonth) return -1;
                    if(passed == place) return index;
                    else passed++;
                }
            }
        }
        return -1;
    }
    /**
     * Like decompose, but counts place from 1 and returns an insertion index: the index of the
     * place-th match, or the row count when there are fewer matches.
     */
    public int decomposeForInsert(int year, int halfmonth, int place){
        if(year > kRotationYears) return -2;
        int index;
        for(index = 0;index<mRows.size(); index++){
            RowInfo temp = mRows.get(index);
            JulianCalendar date = temp.getDate();
            int year2 = date.get(Calendar.YEAR);
            int month2 = date.get(Calendar.MONTH);
            int day = date.get(Calendar.DAY_OF_MONTH);
            
            int delim = ((month2 == 1) ? 14 : 15);
            month2 = month2*2 + (day > delim ? 1 : 0);
            
            if(year2 == year){
                if(year2 > year) return index;
                if(month2 == halfmonth){
                    if(month2 > halfmonth) return index;
                    if(0 == --place) return index;
                }
            }
        }
        return index;
    }
    /**
     * A RowInfo is inserted at row, and null removes the row there; no table events are fired, and
     * any other value returns false.
     */
    public boolean setTimelineTableDataItem(final Object o, final int row) {
        if(o instanceof RowInfo){
            mRows.add(row, (RowInfo)o);
            return true;
        }else if(o == null && row < mRows.size()){
            mRows.remove(row);
            return true;
        }
        return false;
    }
    public Object getTimelineTableDataItem(final int row) {
        return mRows.get(row);
    }
    /**
     * Returns the place-th row, counted from 0, whose actual date equals the given day, or null
     * when year exceeds the rotation length or no such row exists. JulianCalendar takes year,
     * month and day in that order here.
     */
    public RowInfo getRowFromDate(int day, int month, int year, int place){
        int passed = 0;
        if(year > kRotationYears) return null;
        JulianCalendar input = new JulianCalendar(year, month, day);
        for(RowInfo temp : mRows){
            JulianCalendar date = temp.getDate();
            if(date.equals(input)){
                if(passed == place)
                    return temp;
                else passed++;
            }
        }
        return null;
    }
    /**
     * Sets the row's display date and inserts the row before the first row whose actual date is
     * later, so it lands after rows on the same date; otherwise it appends the row. Always returns
     * true.
     */
    public boolean addRowFromDate(RowInfo row, int day, int month, int year){
        JulianCalendar input = new JulianCalendar(year, month, day);
        row.setDisplayDate(input);
        for(int index = 0;index<mRows.size(); index++){
            RowInfo temp = mRows.get(index);
            JulianCalendar date = temp.getDate();
            if(date.after(input)){
                mRows.add(index, row);
                return true;
            }
        }
        mRows.add(row);
        return true;
    }
    /**
     * Skips rows dated before the input, then inserts at the place-th position among rows on that
     * date, or before the first later row. With dates 5, 5, 7, input 5 and place 1, the row goes
     * between the two 5s. Unlike the other overload, this one does not set the row's display date.
     */
    public boolean addRowFromDate(RowInfo row, int day, int month, int year, int place){
        JulianCalendar input = new JulianCalendar(year, month, day);
        for(int index = 0;index<mRows.size(); index++){
            RowInfo temp = mRows.get(index);
            JulianCalendar date = temp.getDate();
            if(input.after(date)) continue;
            if(place == 0){
                mRows.add(index, row);
                return true;
            }else{
                place--;
                if(date.after(input)){
                    mRows.add(index, row);
                    return true;
                }
            }
        }
        mRows.add(row);
        return true;
    }
    /**
     * Row 0 never counts; in interval view, only rows with a positive year offset do.
     */
    public boolean inRotatedArea(int rowNum){
        return intView() && rowNum > 0 && mRows.get(rowNum).getYearOffset() > 0;
    }
    /**
     * -77 means no wrap row is set; getWrap then uses the row count and stores it.
     */
    public int illWrap = -77;
    public void addIllWrap(int row){
        illWrap = row;
    }
    public int getWrap(){
        if(illWrap == -77) illWrap = mRows.size();
        return illWrap;
    }
    /**
     * False while illWrap is unset or equal to the row count; otherwise rows at or after illWrap
     * are flagged.
     */
    public boolean isIllWrap(int row){
        if(illWrap == mRows.size() || illWrap == -77) return false;
        return row >= illWrap;
    }
    /**
     * For a longer rotation, walks back from the last row while rows lie in the rotated area: rows
     * whose display year now exceeds newYears get offset newYears and synchDates, and the rest get
     * enforceDisplayDate. kRotationYears itself is not changed here.
     */
    public void rotYearChange(int newYears){
        if(newYears > kRotationYears){
            for(int index = size()-1;inRotatedArea(index); index--){
                RowInfo current = mRows.get(index);
                if(current.getDisplayDate().get(Calendar.YEAR) > newYears){
                    current.setYearOffset(newYears);
                    current.synchDates();
                }else{
                    if(current.getDisplayDate().get(Calendar.YEAR) <= newYears){
                        current.enforceDisplayDate();
                    }
                }
            }
        }else if(newYears < kRotationYears){
            for(int index = size()-getPivot();index>=0; index--){
                
            }
        }
    }
    public void incPivot(){
        pivot++;
    }
}
