/*
 * Converts one management file, either an XML skeleton file or a WEPP JSON management file, into a
 * WEPS management (.man) file, and lets the user repair operation and crop names that do not match
 * the local databases. Callers first call setDatabases, which lists the operation and crop files
 * and loads the translation table once, and then call skel2man or wepp2man for each file. Those
 * methods parse the input into parallel vectors of dates, operations and crops, drop or blank
 * entries named in the delete maps, and hand the rows to the table model. showUnknownOps then
 * resolves each name against the database lists and the global translation map, opens the dialog
 * when anything is still unresolved, and writes the file through ManageData once the rows are
 * accepted. The translation and delete maps, the crop-requirement cache and the lists of
 * untranslated names live in fields, so they carry over from one file to the next.
 */
package usda.weru.mcrew;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

import usda.weru.util.WepsMessage;
import usda.weru.util.WepsMessageDialog;
import usda.weru.util.WepsMessageLog;

/**
 * Dialog that holds the import table and the state shared across a batch of files. altPicked
 * records whether the current file should be written. The Skip and Cancel buttons also set
 * skipRemainingFlag or cancelAllFlag; this class sets those flags but never reads them.
 */
public class SkelImportPanel extends JDialog {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(SkelImportPanel.class);
    JPanel tablePanel = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    /**
     * Relative paths of the operation files, without extension and sorted ignoring case, followed
     * by the delete pseudonym and any "***"-marked unknown names added during showUnknownOps. The
     * operation column's combo editor offers these entries.
     */
    Vector<String> dbOpNames = new Vector<>();
    /**
     * Crop counterpart of dbOpNames: sorted relative crop paths, then the delete pseudonym, then
     * any "***"-marked unknown crop names.
     */
    Vector<String> dbCropNames = new Vector<>();
    /**
     * Raw crop names that matched nothing in showUnknownOps. A name is added only when its marked
     * form was not already in dbCropNames, and nothing in this class clears the vector, so it
     * accumulates over every file imported through this dialog.
     */
    Vector<String> untranslatedCrops = new Vector<>();
    /**
     * Raw operation names that matched nothing in showUnknownOps, added on the same terms as
     * untranslatedCrops and likewise never cleared here.
     */
    Vector<String> untranslatedOperations = new Vector<>();
    JTextPane jtextPane = new JTextPane();
    JProgressBar progressBar = new JProgressBar();
    JPanel buttonPanel = new JPanel();
    JPanel headerPanel = new JPanel();
    JButton okButton = new JButton();
    JButton skipButton = new JButton();
    JButton replBut = new JButton();
    JButton replLocBut = new JButton();
    JButton cancelAllButton = new JButton();
    JScrollPane jScroll = new JScrollPane();
    /**
     * Table model behind jTable1. The replace buttons and processReplace read from it the last
     * edited column and that edit's previous and new values.
     */
    ImTableModel tmodel = new ImTableModel();
    String filename;
    Frame owner;
    WindowAdapter windAdap;
    ComponentAdapter compAdap;
    FocusListener tabFocus;
    MouseAdapter tabMouse;
    /**
     * opnames, opdates and vegnames are parallel vectors filled by loadSkelFile or loadJsonFile.
     * Index i of each describes one operation row, and "0" in vegnames means the row has no crop.
     */
    Vector<String> opnames;
    Vector<String> opdates = new Vector<>();
    Vector<String> vegnames = new Vector<>();
    /**
     * Pairs of {crop name, target yield} from skeleton yield elements. writeWEPSManagementFile
     * applies a pair to every row whose crop name equals the first entry.
     */
    Vector<String[]> yieldchanges = new Vector<>();
    /**
     * Pairs of {crop name, residue amount} from skeleton res_added elements, applied through the
     * operation's residue parameters when the file is written.
     */
    Vector<String[]> residuechanges = new Vector<>();
    /**
     * Path of the .man file to write. skel2man or wepp2man sets it before showUnknownOps runs.
     */
    String destManFile;
    /**
     * Maps an incoming name to a WEPS operation or crop path and serves both columns. It is filled
     * from the translation file and by the "All Files" replace button, and because addToGlobals
     * never overwrites, the first mapping stored for a name is the one kept.
     */
    HashMap<String, String> globalMapOp = new HashMap<>();
    /**
     * Names whose operation rows are dropped on import, or whose crop is blanked when the name
     * appears as a crop. Only the keys matter; each value is an empty string.
     */
    HashMap<String, String> globalMapDelete = new HashMap<>();
    /**
     * Operation names whose row is kept but whose crop is replaced by the "0" placeholder on
     * import.
     */
    HashMap<String, String> globalMapDeleteCrop = new HashMap<>();

    /**
     * For each operation path, "T" or "F" records whether the operation file declares a crop, so
     * requiresCrop parses each file at most once.
     */
    HashMap<String, String> cachedCropChecker = new HashMap<>();
    /**
     * Rotation length in years. It is 1 until an input file supplies a value, and a skeleton file
     * that lacks the element keeps whatever the previous file set.
     */
    int rotationYears = 1;
    /**
     * Notes carried into the written file. Loaders reset them per file and, in FROM_NRCS mode,
     * append the source program and format version.
     */
    String skelNotes = "";
    String jsonName = "";
    String skelVersion = "Unknown";
    String skelProgram = "Unknown";
    UnknownTable jTable1 = new UnknownTable(tmodel, replBut, replLocBut);
    TablePopup tablePopup = new TablePopup(jTable1, tmodel);
    int badRow = 0;
    /**
     * Renderer shared by all four columns. showUnknownOps marks unresolved cells as hotspots on
     * it, and skel2man and wepp2man clear every hotspot before each new file.
     */
    colRenderer cellRenderer = new colRenderer(replBut, replLocBut);
    boolean findOp = true;
    /**
     * Set after the first successful setDatabases, so the translation file is read at most once
     * per dialog instance.
     */
    boolean translationLoaded = false;
    String unknownOp;
    /**
     * True when the current file should be written. Each conversion starts it at true; it is
     * cleared when the dialog has to be shown and set again only by OK after the model verifies.
     */
    boolean altPicked = true;
    /**
     * Set to true only by the Cancel button's "save work done" answer, and reset to false by Skip.
     */
    boolean skipRemainingFlag = false;
    /**
     * Set to true only by the Cancel button's "No" answer; nothing in this class resets it.
     */
    boolean cancelAllFlag = false;

    /**
     * Applies the table's most recent edit as a substitution: column 2 means an operation edit,
     * and any other column means a crop edit. With isGlobal the pair is also stored in globalMapOp
     * without its "***" marker, so later files resolve the old name on their own; for example,
     * replacing "***disk" with "tillage/disk" stores disk -> tillage/disk.
     */
    void processReplace(boolean isGlobal) {
        int lastRow = tmodel.getLastRow();
        String oldString;
        String newString;
        if (tmodel.getLastCol() == 2) { // last replace was an Operation
        	oldString = tmodel.getPrevOp();
            newString = tmodel.getNewOp();
        } else {
            oldString = tmodel.getPrevCrop();
            newString = tmodel.getNewCrop();
        }
                
        if (isGlobal) {        	
        	if (oldString.startsWith("***")) {
        		addToGlobals(globalMapOp, oldString.substring(3), newString);        		
        	} else {
                addToGlobals(globalMapOp, oldString, newString);
             }
        } 
        // Replacing a name with itself needs no change to the table, although the global mapping
        // above is still recorded.
        if (oldString.compareTo(newString) != 0) {
            // An editor still open on the edited cell is cancelled first, so its pending value
            // cannot be committed over the replacement afterwards.
            TableCellEditor ed = jTable1.getCellEditor(lastRow, tmodel.getLastCol());
            if (ed != null) {
            	ed.cancelCellEditing();
            }
            // The true argument and the last column are passed to the model, which performs the
            // replacement across the rows of that column.
            tmodel.doReplace(oldString, newString, true, tmodel.getLastCol());
            jTable1.invalidate();
            jTable1.repaint();
        
        }
         
    } // End Method: processReplace */

    /**
     * Builds the UI. An exception from jbInit is printed and the dialog is still constructed.
     * writeMode is assigned afterwards, and the model gets a reference back to this dialog.
     */
    public SkelImportPanel(Frame frame, String title, boolean modal, ManageData.WriteFileMode mode) {
        super(frame, title, modal);
        try {
            owner = frame;
            jbInit();
            progressBar.setStringPainted(true);
            progressBar.setString("0 / 0");
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        writeMode = mode;
        tmodel.setSkelParent(this);
    }

    /**
     * Non-modal, untitled dialog with no owner frame and NORMAL write mode.
     */
    public SkelImportPanel() {
        this(null, "", false, ManageData.WriteFileMode.NORMAL);
    }

    /**
     * The maximum is set before the value so the value is not clamped to an old maximum; for
     * example, setProgress(3, 10) shows "3 / 10" with the bar 30% full.
     */
    public void setProgress(int value, int total) {

        progressBar.setMaximum(total);
        progressBar.setValue(value);
        progressBar.setString(Integer.toString(value) + " / " + Integer.toString(total));

    } // End Method: setProgress */

    /**
     * Reads the configured translation file, one rule per line in the form name|action|target,
     * skipping blank lines and lines that start with "#". Actions are case-insensitive. RENAME
     * maps the name to a WEPS path found by findWepsName, DELETE adds it to globalMapDelete, and
     * RENAMEANDDELETECROP both maps it and marks its crop for removal. Problems are collected as
     * warnings and shown together in one dialog after the whole file is read, and a missing file
     * is rethrown to setDatabases.
     */
    private void loadRUSLE2TranslationTable() throws FileNotFoundException {
        String transFile = MCREWConfig.getSkelTranslationPath();
        // With no translation path configured there are no rules, and the method returns without
        // touching any map.
        if (transFile == null || transFile.trim().length() == 0) {
            return;
        }
        BufferedReader input = null;
        try {
            TFile trans = new TFile(transFile);
            input = new BufferedReader(new TFileReader(trans));
            String line = null;
            String startStr = null;
            String rusle2Name = null;
            String wepsName = null;
            String action = null;
            String errorMsg = "";
            // lineCount advances for every physical line, comments and blanks included, so the
            // numbers in the warnings match the line numbers in the file.
            int lineCount = 1;
            WepsMessageLog log = new WepsMessageLog();
            while ((line = input.readLine()) != null) {
                if (line.trim().length() > 0 && !line.startsWith("#")) {
                	// The first "|" must come after position 0, so the incoming name is never
                	// empty.
                	int delim = line.indexOf("|");
                    if (delim > 0) {
                        rusle2Name = line.substring(0, delim);
                        int delim2 = line.lastIndexOf("|");

                        // A second "|" with at least one character after it is required. Both
                        // "disk|rename" and "disk|rename|" fail this test and are reported as a
                        // missing | character.
                        if (delim2 > delim && delim2 + 1 < line.length()) {

                            // The action is the trimmed text between the first and last "|", and
                            // the target is everything after the last "|", untrimmed. For example,
                            // "Chisel|rename|chisel, sweeps" gives name "Chisel", action "rename"
                            // and target "chisel, sweeps".
                            action = line.substring(delim+1, delim2);
                            action = action.trim();

                            if (action.equalsIgnoreCase("rename")) {
                                wepsName = line.substring(delim2+1);
                                String foundWepsName = findWepsName(wepsName);
                                // An unknown target only produces a warning. "none" is accepted
                                // although it is in neither list, and it maps the name to a single
                                // space.
                                if (foundWepsName == null && !wepsName.equalsIgnoreCase("none")) {
                                    log.logMessage(WepsMessage.warningMessage("Line " + lineCount + ": WEPS name not found in crops or operations list: " + wepsName));
                                } else {
                                	if (wepsName.equalsIgnoreCase("none")) foundWepsName = " ";
                                    // A name that already has a mapping keeps its first one, and
                                    // the later rule is reported.
                                    if (!addToGlobals(globalMapOp, rusle2Name, foundWepsName)) {
                                        log.logMessage(WepsMessage.warningMessage("Line " + lineCount + ": RUSLE2 name maps to multiple WEPS names: " + rusle2Name));
                                    }
                                }
                            } else if (action.equalsIgnoreCase("delete")) {
                            	addToDeleteList(globalMapDelete, rusle2Name);
                            } else if (action.equalsIgnoreCase("renameAndDeleteCrop")) {
                                wepsName = line.substring(delim2+1);
                                String foundWepsName = findWepsName(wepsName);

                                if (foundWepsName != null) {
                                	// The crop-delete mark is recorded only when the rename itself
                                	// was stored, so a duplicate rule leaves the crop untouched.
                                	if (!addToGlobals(globalMapOp, rusle2Name, foundWepsName)) {
                                		log.logMessage(WepsMessage.warningMessage("Line " + lineCount + ": RUSLE2 name maps to multiple WEPS names: " + rusle2Name));
                                	} else {
                                		addToDeleteCropList(globalMapDeleteCrop, rusle2Name);
                                	}
                                } else {
                                    log.logMessage(WepsMessage.warningMessage("Line " + lineCount + ": WEPS name not found in crops or operations list: " + wepsName));                                	
                                }                            	
                            }
                            else {
                                log.logMessage(WepsMessage.warningMessage("Line " + lineCount + ": Unknown action, valid entries are RENAME or DELETE or RENAMEANDDELETECROP\n" + action));
                            }
                        } else {
                            log.logMessage(WepsMessage.warningMessage("Line " + lineCount + ": Missing | character."));
                        }
                    } else {
                        log.logMessage(WepsMessage.warningMessage("Line " + lineCount + ": Missing | character."));
                    }
                }
                lineCount++;
            }
            // The log path under the configuration directory is handed to the message dialog so
            // the user can save the warnings there.
            String logFile = new TFile(MCREWConfig.getConfigDir(), "RUSLE2_Translation.log").getAbsolutePath();
            if (log.hasMessage()) {
                int result = WepsMessageDialog.showMessageList(this, "WEPS Translation File", "Translation File: " + transFile, logFile, log.getMessages());
                switch (result) {
                    case WepsMessageDialog.CLOSED:
                        LOGGER.debug("User closed weps message dialog.");
                        break;
                    case WepsMessageDialog.SAVED:
                        LOGGER.debug("User saved weps messages.");
                        break;
                    case WepsMessageDialog.CANCELLED:
                        LOGGER.debug("User canceled weps message dialog.");
                        break;
                }

            }
            if (input != null) {
                input.close();
            }
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Searches the operation list first and the crop list second, so a name present in both
     * resolves to the operation path. Returns null when neither list matches.
     */
    private String findWepsName(String nameToFind) {
        String opName = findWepsOpName(nameToFind);
        if (opName != null) {
            return opName;
        }
        String cropName = findWepsCropName(nameToFind);
        if (cropName != null) {
            return cropName;
        }
        return null;
    }

    /**
     * Matches only the last path segment of each entry, ignoring case, and returns the full stored
     * path; for example, "Disk" finds "tillage/disk". Blank and null entries are skipped, and a
     * null argument matches nothing.
     */
    private String findWepsOpName(String nameToFind) {
        nameToFind = nameToFind != null ? nameToFind.trim().toLowerCase() : null;
        for (String name : dbOpNames) {
            if (name == null || name.trim().length() == 0) {
                continue;
            }
            TFile test = new TFile(name);
            if (test.getName().equalsIgnoreCase(nameToFind)) {
                return name;
            }
        }
        return null;
    }

    /**
     * Same matching as findWepsOpName, applied to the crop list.
     */
    private String findWepsCropName(String nameToFind) {
        nameToFind = nameToFind != null ? nameToFind.trim().toLowerCase() : null;
        for (String name : dbCropNames) {
            if (name == null || name.trim().length() == 0) {
                continue;
            }
            TFile test = new TFile(name);
            if (test.getName().equalsIgnoreCase(nameToFind)) {
                return name;
            }
        }
        return null;
    }

    /**
     * Stores the pair and returns true only when the key is new. false means an earlier mapping is
     * kept unchanged.
     */
    private boolean addToGlobals(HashMap<String, String> map, String oldStr, String newStr) {
        boolean rc = true;
        if (!map.containsKey(oldStr)) {
            map.put(oldStr, newStr);
        } else {
            rc = false;
        }
        return rc;
    }
    
    /**
     * Only the key is used; the empty string stands in as the value, and a repeated name is
     * ignored.
     */
    private void addToDeleteList(HashMap <String, String> map, String rusle2name) {
        if (!map.containsKey(rusle2name)) {
            map.put(rusle2name, "");
        }
    }

    /**
     * Same as addToDeleteList; the two methods are kept apart only by the map they are given.
     */
    private void addToDeleteCropList(HashMap <String, String> map, String rusle2name) {
        if (!map.containsKey(rusle2name)) {
            map.put(rusle2name, "");
        }
    }

    /**
     * Resolves every table row's operation and crop against the database lists and globalMapOp,
     * and marks whatever is left unresolved. It shows the dialog if needed and then writes the
     * file. Returns true only when the user accepted the rows (or nothing needed fixing) and
     * writeWEPSManagementFile succeeded.
     */
    boolean showUnknownOps() {
        boolean hashotspot = false;
        Vector<String> dates = new Vector<>();
        Vector<String> ops = new Vector<>();
        Vector<String> crops = new Vector<>();

        Vector<String> mcDates = new Vector<>();
        Vector<String> mcOps = new Vector<>();
        Vector<String> mcCrops = new Vector<>();

        // Get arrays of each entry in the table.
        tmodel.copyContent(dates, ops, crops);
        // Each row is handled in turn, operation first and then crop, and both the local copies
        // and the model are updated.
        for (int i = 0; i < tmodel.getRowCount(); i++) {

            String text = ops.elementAt(i);
            if (text != null) {
                text = text.trim();
            }
            boolean found = false;
            // An exact match compares only the text after the last "/", ignoring case, and skips
            // "***"-marked entries. On success both the local vector and the model get the full
            // database path.
            for (int j = 0; j < dbOpNames.size(); j++) {
                String dop = dbOpNames.elementAt(j);
                int endpath = dop.lastIndexOf("/");
                String opBase = dop;
                if (endpath > 0 && endpath < dop.length()) {
                    opBase = dop.substring(endpath+1);
                }
                if (!opBase.startsWith("***") && opBase.equalsIgnoreCase(text)) {
                    found = true;
                    ops.set(i, dop);
                    tmodel.setOp(dop, i);
                    break;
                }
            }
            // One of the global operations map to this op.
            if (!found && globalMapOp.containsKey(text)) {
                // A translated value from globalMapOp is used as it stands; it is not checked
                // against dbOpNames here.
                found = true;
                ops.set(i, globalMapOp.get(text));
                tmodel.setOp(globalMapOp.get(text), i);
            }

            // Still no match: mark the cell and offer the unknown name in the choices.
            if (!found) {
                // Unresolved operations get the cell (i, 2) highlighted and the "***" prefix.
                // Because lookups skip "***" entries, the marked name cannot count as a database
                // match later.
                hashotspot = true;
                cellRenderer.setHotspot(i, 2);
                text = "***" + ops.elementAt(i);
                tmodel.setOp(text, i);
                boolean alreadyListed = false;
                // The marked name is compared with the list so that a name already added by an
                // earlier row or file appears only once, both in the combo list and in
                // untranslatedOperations.
                for (int j = 0; j < dbOpNames.size(); j++) {
                    if (text.equalsIgnoreCase(dbOpNames.elementAt(j))) {
                        found = true;
                        alreadyListed = true;
                        break;
                    }
                }
                if (!alreadyListed) {
                	dbOpNames.addElement(text);
                    untranslatedOperations.addElement(ops.elementAt(i));
                    // A fresh combo editor is installed on column 2, so the dropdown offers the
                    // newly added entry.
                    JComboBox<String> cBox = new JComboBox<> (dbOpNames);
                    DefaultCellEditor ed = new DefaultCellEditor(cBox);
                    TableColumnModel tc = jTable1.getColumnModel();
                    TableColumn opcol = tc.getColumn(2);
                    opcol.setCellEditor(ed);
                    ed = null;
                    cBox = null;
                }
            }
            // End Operation Section

            // Verify Crop
            found = false;
            // The crop check starts from the row's crop text as loaded. The operation file read
            // next is for ops.get(i), which holds the resolved path when the operation was found.
            text = crops.elementAt(i);

            // A null crop can happen if the crop was not in the skel file.
            // (Or the whole column is blank, which can also occur frequently)
            // If the operation file says we need a crop, we need to use one.
            // So look for one in oprn file.

            OperationObject object = new OperationObject();
            // The path is the operation directory, "/", the operation name and ".oprn". A null
            // result leaves object uninitialised.
            Node node = loadXMLOperationsFile(MCREWConfig.getDirectoryName("operation") + "/" + ops.get(i) + ".oprn");
            if (node != null) {
                object.initialize(node);
            }

            // When the crop cell is blank but the operation file declares a crop, that crop name
            // is checked instead.
            if (object.hasCrop() && (text == null || "".equals(text))) {
                text = object.getCropName();
            }

            // "0" is the placeholder the loaders store for rows without a crop. Rows with it, or
            // with a blank crop, skip the crop check entirely.
            if (text != null && !text.equals("") && !text.equals("0")) {
                text = text.trim();
                for (int j = 0; j < dbCropNames.size(); j++) {

                    String dcrop = dbCropNames.elementAt(j);
                    int endpath = dcrop.lastIndexOf("/");
                    String vegBase = dcrop;
                    if (endpath > 0 && endpath < dcrop.length()) {
                        vegBase = dcrop.substring(endpath+1);
                    }
                    if (!vegBase.startsWith("***") && vegBase.equalsIgnoreCase(text)) {
                        found = true;
                        crops.set(i, dcrop);
                        tmodel.setCrop(dcrop, i);
                        break;
                    }
                }

                // One of the global translations maps to this crop.
                if (!found && globalMapOp.containsKey(text)) {
                    // Crops are translated through the same globalMapOp that operations use.
                    found = true;
                    crops.set(i, globalMapOp.get(text));
                    tmodel.setCrop(globalMapOp.get(text), i);
                }

                if (!found) { // Still no match: mark the cell and offer the unknown name in the choices.
                    hashotspot = true;
                    // Unresolved crops are handled like operations but on column 3, with the fresh
                    // editor installed on the crop column.
                    cellRenderer.setHotspot(i, 3);
                    text = "***" + crops.elementAt(i);
                    tmodel.setCrop(text, i);
                    boolean alreadyListed = false;
                    for (int j = 0; j < dbCropNames.size(); j++) {
                        if (text.equalsIgnoreCase(dbCropNames.elementAt(j))) {
                            found = true;
                            alreadyListed = true;
                            break;
                        }
                    }
 
                    if (!alreadyListed) {
                        dbCropNames.addElement(text);
                        untranslatedCrops.addElement(crops.elementAt(i));
                        JComboBox<String> cBox = new JComboBox<> (dbCropNames);
                        DefaultCellEditor ed = new DefaultCellEditor(cBox);
                        TableColumnModel tc = jTable1.getColumnModel();
                        TableColumn cropcol = tc.getColumn(3);
                        cropcol.setCellEditor(ed);
                        ed = null;
                        cBox = null;
                    }
                }
            } // End Crop Section
        } // end for each line in table
        // The dialog appears when any cell is unresolved or the model's verify rejects the rows.
        // altPicked is cleared first, so only OK, which sets it after verify passes, leads to
        // writing. When the dialog is modal, setVisible blocks until a button hides it.
        if (hashotspot || !(tmodel.verify())) {
            altPicked = false;
            setVisible(true);
        }
        if (altPicked) {
            // The rows are read back from the model so that the user's edits and deletions are
            // what gets written.
            tmodel.copyContent(mcDates, mcOps, mcCrops);
            altPicked = writeWEPSManagementFile(destManFile, mcDates, mcOps, mcCrops);
        }
        return altPicked;
    } // End Method: showUnknownOps */

    /**
     * Rebuilds both name lists from the two directories, appends the delete pseudonyms after the
     * sorted names, and loads the translation table on the first call. Any "***" names added
     * earlier are dropped by the clearing. Returns false only when the translation file is
     * missing; translationLoaded then stays false, so the next call tries again.
     */
    boolean setDatabases(String opdb, String vegdb) {
        dbCropNames.removeAllElements(); // Clear crops vector
        dbOpNames.removeAllElements(); // Clear operations vector
        buildDatabaseList(vegdb, "crop", dbCropNames); // Load crop names vector
        buildDatabaseList(opdb, "oprn", dbOpNames); // Load operation names vector
        dbCropNames.add("---Delete Crop---"); // Add pseudonym
        dbOpNames.add("---Delete Operation---"); // Add pseudonym
        
        findOp = true; // indicates type of text to search for
        if (!translationLoaded) {
            try {
                loadRUSLE2TranslationTable();
            } catch (FileNotFoundException fnfe) {
                JOptionPane.showMessageDialog(this, 
                        "The specifed translation file was not found.\n" + MCREWConfig.getSkelTranslationPath(),
                        "Missing File", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            translationLoaded = true;
        }
        return true;

    } // End Method: setDatabases */

    /**
     * Cuts the string at the last occurrence of ext, turns backslashes into "/", and inserts the
     * result before the first entry that compares greater ignoring case, which keeps db sorted.
     * For example, with db ["a/b", "c"] and "B\\x.oprn", "B/x" goes in at index 1.
     */
    private void sortVector(Vector<String> db, String str, String ext) {
        int end = str.lastIndexOf(ext);
        String newstr = str.substring(0, end);
        newstr = newstr.replace('\\', '/');
        boolean added = false;
        for (int i = 0; i < db.size(); i++) {
            if (newstr.compareToIgnoreCase(db.elementAt(i)) < 0) {
                db.insertElementAt(newstr, i);
                added = true;
                break;
            }
        }
        if (!added) {
            db.addElement(newstr);
        }
    } // End Method: sortVector */

    @Deprecated
    private void removeEmptyDirs(Vector db, String ext) {
        for (int i = 0; i < db.size(); i++) {
            String s = (String) db.elementAt(i);
            if (!(s.endsWith(ext))) {
                db.removeElementAt(i);
            } else {
                int end = s.lastIndexOf(ext);
                String newstr = s.substring(0, end);
                db.setElementAt(newstr, i);
            }
        }
    } // End Method: removeEmptyDirs
    
    /**
     * Builds a ManageData from the rows in order, skipping rows whose operation is the delete
     * pseudonym, and loads each operation file to fill its row. It returns false at the first bad
     * date, and also without writing if any operation file failed to load. Otherwise it returns
     * whether writeDataFile reported kSuccess.
     */
    private boolean writeWEPSManagementFile(
    		String destManFile, 
    		Vector <String> mcDates, 
    		Vector <String> mcOps, 
    		Vector <String> mcCrops){
    	ManageData xmlManFile = new ManageData();
        xmlManFile.kRotationYears = rotationYears;
        xmlManFile.setWepsManFileNotes(skelNotes);

        boolean saveit = true;
        // curRow counts only the rows actually added, so skipped rows leave no gaps in the written
        // file.
        int curRow = 0;
	    for (int i = 0; i < mcDates.size(); i++) {
	        if (!mcOps.elementAt(i).equals("---Delete Operation---")) {
	            RowInfo row = new RowInfo();
	            String fullOpName = MCREWConfig.getDirectoryName("operation") + "/" + mcOps.elementAt(i) + ".oprn";
	            Node opNode = loadXMLOperationsFile(fullOpName);
	            if (opNode != null) {
	                row.initialize(opNode);
	                OperationObject operation = (OperationObject) row.getDataObject("operation");
	
	                String wdate = mcDates.elementAt(i);
	                // The first three "/"-separated tokens are read as month, day and year and
	                // passed on as day/month/year. StringTokenizer ignores the trailing "/" that
	                // convertDate adds, so "03/15/2001/" becomes "15/03/2001".
	                StringTokenizer thedate = new StringTokenizer(wdate, "/");
	
	                String month = thedate.nextToken();
	                String day = thedate.nextToken();
	                String year = thedate.nextToken();
	
	                try {
	                    row.setDate(day + "/" + month + "/" + year);
	                } catch (IllegalStateException ex) {
	                    JOptionPane.showMessageDialog(rootPane, "Invalid dates found in file.  Skipping file \n" + destManFile);
	                    return false;
	                }
	
	                // A crop is attached only when the operation declares one and the row does not
	                // hold the delete pseudonym. Otherwise the operation keeps the crop data from
	                // its own file.
	                if (operation.hasCrop() && !mcCrops.elementAt(i).equals("---Delete Crop---")) {
	                    String fullCropName = MCREWConfig.getDirectoryName("crop") + "/" + mcCrops.elementAt(i) + ".crop";
	                    Node cropNode = loadXMLCropFile(fullCropName);
	                    CropObject crop;
	                    // If the crop file is missing (loadXMLCropFile has already shown a
	                    // message), the crop embedded in the operation is used instead.
	                    if (cropNode == null) {
	                        crop = operation.getCrop();
	                    } else {
	                        crop = new CropObject();
	                        crop.initialize(cropNode);
	                    }
	                    // Yield changes match on the crop object's name, and every matching pair
	                    // is applied in order, so the last pair for a crop wins.
	                    for (String[] s : yieldchanges) {
	                        //Lets look for a yield change.
	                        if (crop.mCropName.equals(s[0])) {
	                            crop.setValue("tgtyield", s[1], 0);
	                        }
	                    }
	                    // For each matching residue pair the operation's process ids are scanned:
	                    // id 50 only warns, while 65 and 66 set rflatmass or M_rflatmass when the
	                    // operation has that value.
	                    for (String[] s : residuechanges) {
	                        if (crop.mCropName.equals(s[0])) {
	                        	for (Identity ident : operation.getAllIds()) {
	                        		switch (ident.id) {
	                        		case 50:
	                        			//unsupported to change the residue level 
	                        			System.err.println("A unsupported residue was attempted to be used. Ignoring and continuing.");
	                        			JOptionPane.showMessageDialog(rootPane, "One of the residue changes was a p50 or \"Set Crop Residue Amounts\".\nThis process is not supported in converting to a .man file and will not be carried over.", "Conversion Warning", JOptionPane.ERROR_MESSAGE);
	                        			break;
	                        		case 65:
	                        			//Set Flat Residue Amount
	                        			if(operation.getValue("rflatmass") != null) {
	                        				operation.setValue("rflatmass", s[1], 0);
	                        			}
	                        			break;
	                        		case 66:
	                        			if(operation.getValue("M_rflatmass") != null) {
	                        				operation.setValue("M_rflatmass", s[1], 0);
	                        			}
	                        		}
	                        	}
	                        }
	                    }
	                    // The crop is installed on the operation only after the yield change has
	                    // been applied to it.
	                    operation.changeCrop(crop);
	                }
	                xmlManFile.addRow(curRow++, row);
	            } else {
	                saveit = false;
	            } 
	        }         
	    }

        // writeMode decides how ManageData writes the file.
        if (saveit) {
            // Any value other than kSuccess is treated as failure.
            if (xmlManFile.writeDataFile(destManFile, writeMode) == ManageData.kSuccess) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * @param op full pathname to crop
     */
    public static Node loadXMLCropFile(String op) {

        // Returns the root element of the crop XML file, or null when the file is missing (after
        // an information dialog) or cannot be parsed.
        Document doc;
        TFile f = new TFile(op);

        // Test for existence of crop
        if (!f.exists()) {
            JOptionPane.showMessageDialog(null,
                    "Crop not found: " + op,
                    "Error",
                    JOptionPane.INFORMATION_MESSAGE);
            return null;
        }

        doc = XMLDoc.getDocument(op);
        if (doc == null) {
            return null;
        }
        doc.normalize();

        Node root = doc.getDocumentElement();
        if (root.getOwnerDocument() == null) {
            return null;
        }

        return root;
    } // End Method: loadXMLCropFile */

    /**
     * @param op full pathname to operation
     */
    public static Node loadXMLOperationsFile(String op) {

        // Unlike loadXMLCropFile, this returns the normalised Document itself rather than its root
        // element; callers pass it on to initialize.
        Document doc;
        TFile f = new TFile(op);

        // Test for existence of operation
        if (!f.exists()) {
            JOptionPane.showMessageDialog(null,
                    "Operation not found: " + op,
                    "Error",
                    JOptionPane.INFORMATION_MESSAGE);
            return null;
        }

        doc = XMLDoc.getDocument(op);
        if (doc == null) {
            return null;
        }
        doc.normalize();

        return doc;
    } // End Method: loadXMLOperationsFile */

    /**
     * Builds list of xml files
     */
    private void buildDatabaseList(String startDir, String ext, Vector <String> db) {
        // Walks startDir depth-first with an explicit stack and sorts each matching file in as a
        // path relative to startDir, without extension. For example, with startDir "/db/oprn", the
        // file "/db/oprn/tillage/disk.oprn" becomes "tillage/disk". An invalid directory shows a
        // message and leaves db unchanged.
        TFile currentDir;
        FilenameFilter filter;
        String basedir = "";
        int basedirlen = 0;

        // Filter for files with the given extension and for directories
        filter = new OprnCropFilter(ext);
        currentDir = new TFile(startDir);
        if (!currentDir.isDirectory()) {
            JOptionPane.showMessageDialog(null,
                    "Directory is not valid: " + startDir,
                    "Error",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        try {
            basedir = currentDir.getCanonicalPath();
            // The extra 1 skips the separator after the base path. If the canonical path cannot be
            // read, basedirlen stays 0 and full paths are stored.
            basedirlen = basedir.length() + 1; // strlen plus separator char
        } catch (IOException e) {
        }

        Stack<TFile> alldirs = new Stack<TFile>();
        alldirs.push(currentDir);

        while (!alldirs.empty()) {
            currentDir = alldirs.pop();
            // The filter also accepts directories, so subdirectories come back in this list and
            // are pushed for later visits.
            TFile[] fnames = currentDir.listFiles(filter);
            if (fnames != null) {
                for (TFile fname : fnames) {
                    try {
                        // A failure on one entry skips only that entry.
                        String dname = fname.getCanonicalPath().substring(basedirlen);

                        if (!fname.isDirectory()) {
                            sortVector(db, dname, "." + ext);
                        } else {
                            alldirs.push(new TFile(fname.getCanonicalPath()));
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
    } // End Method: buildDatabaseList */

    /**
     * Passes the current rotationYears to the model along with the rows.
     */
    void setContent(Vector <String> dates, Vector <String> ops, Vector <String> crops) {
        tmodel.setContent(dates, ops, crops, rotationYears);
    } // End Method: setContent */

    /**
     * Lays out the progress bar, instructions, table and buttons, and wires the listeners. The
     * combo editors built here use the lists as they are at construction; showUnknownOps installs
     * new editors when it adds unknown names.
     */
    void jbInit() throws Exception {

        tablePanel.setLayout(borderLayout1);
        // Text for instructions on how to do replacement
        jtextPane.setText("This management file contains operations or crops"
                + " which were not found in the databases. The cells highlighted in red should be changed. Click on the higlighted cells to"
                + " select a new entry."
                + " To delete a row click in one of the first two columns and then right-click and select the delete menu item.");
        tablePanel.setBorder(BorderFactory.createEtchedBorder());
        Dimension mindem = new Dimension(400, 300);
        tablePanel.setMinimumSize(mindem);
        tablePanel.setPreferredSize(new Dimension(785, 400));
        jScroll.getViewport().add(jTable1);
        jScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jTable1.setMinimumSize(mindem);
        jScroll.setMinimumSize(mindem);
        tablePanel.setMinimumSize(mindem);
        okButton.setText("OK");
        skipButton.setText("Skip");
        cancelAllButton.setText("Cancel");
        replBut.setText("Apply Last Change(All Files)");
        replLocBut.setText("Apply Last Change(All in this file)");
        jtextPane.setBackground(Color.lightGray);
        jtextPane.setEditable(false);
        headerPanel.setLayout(borderLayout2);
        headerPanel.add(progressBar, BorderLayout.NORTH);
        headerPanel.add(jtextPane, BorderLayout.SOUTH);

        tablePanel.add(headerPanel, BorderLayout.NORTH);
        tablePanel.add(jScroll, BorderLayout.CENTER);
        tablePanel.add(buttonPanel, BorderLayout.SOUTH);

        buttonPanel.add(okButton, null);
        buttonPanel.add(skipButton, null);
        buttonPanel.add(cancelAllButton, null);
        buttonPanel.add(replBut, null);
        buttonPanel.add(replLocBut, null);

        // Both replace buttons start disabled; nothing in this method enables them, but the table
        // and renderer hold references to them.
        replBut.setEnabled(false);
        replLocBut.setEnabled(false);

        skipButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Skip leaves this file unwritten while leaving the batch free to continue, since
                // skipRemainingFlag is cleared.
                if (JOptionPane.showConfirmDialog(null, "Skip import of this managment file?", "Skip",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    altPicked = false;
                    skipRemainingFlag = false;
                    setVisible(false);
                }
            }
        });
        okButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // OK closes the dialog only when the model verifies. A failed check keeps it open
                // with a message.
                if (tmodel.verify()) {
                    altPicked = true;
                    setVisible(false);
                } else {
                    // verify fails only on names still unknown.
                    JOptionPane.showMessageDialog(null, "There are unknown operations or crops in this management.\n"
                            + "Change the highlighted operations or crops so they can be recognized by WEPS."
                            , "Can't save for WEPS use", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        replBut.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                String msg;
                // The prompt describes the last edit. A crop replacement whose previous value is
                // blank is refused before any confirmation is asked.
                if (tmodel.getLastCol() == 2) {                     
                    msg = "Replace all occurances of operation: \n"
                            + tmodel.getPrevOp() + "\n...with...\n" + tmodel.getNewOp();
                } else {

                    if (tmodel.getPrevCrop() == null || tmodel.getPrevCrop().length() == 0) {
                        JOptionPane.showMessageDialog(null, "Global substitutions for a 'blank' crop are not allowed.", "Conversion", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                    msg = "Replace all occurances of crop: \n"
                            + tmodel.getPrevCrop() + "\n...with...\n" + tmodel.getNewCrop();
                }
                if (JOptionPane.showConfirmDialog(null, msg, "Replace all in every file?",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    processReplace(true);
                }
            }
        });

        replLocBut.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                String msg;
                // Same checks as the "All Files" button, but processReplace(false) changes only
                // this file's table and records no global mapping.
                if (tmodel.getLastCol() == 2) {
                    msg = "Replace all occurances of operation: \n"
                            + tmodel.getPrevOp() + "\n...with...\n" + tmodel.getNewOp();
                } else {
                    if (tmodel.getPrevCrop() == null || tmodel.getPrevCrop().length() == 0) {
                        JOptionPane.showMessageDialog(null, "Global substitutions for a 'blank' crop are not allowed.", "Conversion", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                    msg = "Replace all occurances of crop: \n"
                            + tmodel.getPrevCrop() + "\n...with...\n" + tmodel.getNewCrop();
                }
                if (JOptionPane.showConfirmDialog(null, msg, "Replace all in current file?",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    processReplace(false);
                }
            }
        });

        cancelAllButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // YES means keep the work done so far, by setting skipRemainingFlag; NO sets
                // cancelAllFlag. Cancel, or closing the confirmation, matches neither branch and
                // leaves the dialog open.
                int result = JOptionPane.showConfirmDialog(null, "Would you like to save the work you have already done?",
                        "Cancel", JOptionPane.YES_NO_CANCEL_OPTION);

                if (result == JOptionPane.YES_OPTION) {
                    altPicked = false;
                    skipRemainingFlag = true;
                    setVisible(false);
                } else if (result == JOptionPane.NO_OPTION) {
                    altPicked = false;
                    cancelAllFlag = true;
                    setVisible(false);
                }
                // Cancel - do nothing
            }
        });
        jTable1.getTableHeader().setBackground(Color.blue);
        jTable1.getTableHeader().setForeground(Color.white);
        // Column reordering is disabled because the code addresses columns by the fixed indexes 0
        // to 3.
        jTable1.getTableHeader().setReorderingAllowed(false);

        TableColumnModel tc = jTable1.getColumnModel();

        TableColumn delcol = tc.getColumn(0);
        TableColumn datecol = tc.getColumn(1);
        TableColumn opcol = tc.getColumn(2);
        TableColumn cropcol = tc.getColumn(3);
        delcol.setMinWidth(25);
        delcol.setMaxWidth(55);
        delcol.setPreferredWidth(25);
        datecol.setMinWidth(50);
        datecol.setMaxWidth(100);
        datecol.setPreferredWidth(70);
        opcol.setMinWidth(100);
        opcol.setMaxWidth(1000);
        opcol.setPreferredWidth(350);

        JComboBox<String> cBox = new JComboBox<> (dbOpNames);
        DefaultCellEditor ed = new DefaultCellEditor(cBox);
        ed.setClickCountToStart(1);
        opcol.setCellEditor(ed);

        cropcol.setMinWidth(70);
        cropcol.setMaxWidth(1000);
        cropcol.setWidth(150);

        JComboBox<String> cBoxC = new JComboBox<> (dbCropNames);
        DefaultCellEditor edC = new DefaultCellEditor(cBoxC);
        cropcol.setCellEditor(edC);

        // One renderer draws every column, so hotspots set by showUnknownOps show on any of them.
        delcol.setCellRenderer(cellRenderer);
        datecol.setCellRenderer(cellRenderer);
        opcol.setCellRenderer(cellRenderer);
        cropcol.setCellRenderer(cellRenderer);
        tmodel.setMyRender(cellRenderer);
        jTable1.setRowSelectionAllowed(true);
        jTable1.setColumnSelectionAllowed(false);
        jTable1.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        jTable1.setSelectionBackground(Color.yellow);
        jTable1.setCellSelectionEnabled(true);

        buttonPanel.setMinimumSize(new Dimension(400, 400));
        jTable1.setMinimumSize(new Dimension(400, 400));
        getContentPane().add(tablePanel);

        // The row popup opens only for clicks in the first two columns, and it receives the row
        // under the pointer.
        tabMouse = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    int col = jTable1.columnAtPoint(e.getPoint());
                    int row = jTable1.rowAtPoint(e.getPoint());
                    if (col == 0 || col == 1) {
                        tablePopup.setRow(row);
                        tablePopup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
        };
        jTable1.addMouseListener(tabMouse);

        // Closing the window marks the file as not converted but leaves both batch flags
        // untouched.
        windAdap = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                JOptionPane.showMessageDialog(null, "Management file not converted", "Cancel Import",
                        JOptionPane.INFORMATION_MESSAGE);
                altPicked = false;
            }
        };
        addWindowListener(windAdap);
        // Add a component listener in case the user resizes the window
        compAdap = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Below 400 pixels wide, auto-resize is turned off so the columns keep their
                // widths and the table scrolls horizontally.
                Dimension size = getSize();
                // If we get too narrow then stop using autofit.
                if (size.width < 400) {
                    jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                } else {
                    jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                }
                jTable1.invalidate();
                jTable1.repaint();
            }
        };
        addComponentListener(compAdap);
    } // End Method: jbInit */

    /**
     * @param filename
     */
    private boolean loadSkelFile(String filename) {
        // Load the file with DOM
        Document doc = XMLDoc.getDocument(filename);
        // Parses a skeleton XML file into the parallel vectors, notes, rotation length and yield
        // and residue changes. It returns false only when the document cannot be loaded.
        if (doc == null) {
            JOptionPane.showMessageDialog(null,
                    "Could not load skeleton file: \n\n" + filename,
                    "Error",
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        // Get the root element
        doc.normalize();
        Node root = doc.getDocumentElement();

        // To walk the nodes
        DocumentTraversal traversable;
        // The traversal interface comes from the owner document, or from the root itself when it
        // has no owner.
        if (root.getOwnerDocument() == null) {
            traversable = (DocumentTraversal) root;
        } else {
            traversable = (DocumentTraversal) root.getOwnerDocument();
        }
        TreeWalker walker = traversable.createTreeWalker(root, NodeFilter.SHOW_ALL, null, false);
        Node rootNode = walker.getRoot();
        skelProgram = "Unknown";
        skelVersion = "Unknown";
        // getAttribute gives an empty string for a missing attribute, so an absent prog or ver
        // leaves "Unknown".
        String tempProgram = ((Element) rootNode).getAttribute("prog");
        String tempVersion = ((Element) rootNode).getAttribute("ver");
        if (tempProgram != null && tempProgram.length() > 0) {
            skelProgram = tempProgram;
        }
        if (tempVersion != null && tempVersion.length() > 0) {
            skelVersion = tempVersion;
        }
        // Search for management file notes:
        skelNotes = "";
        NodeList notesNodes = doc.getElementsByTagName("notes");
        // Notes are taken only when there is exactly one notes element; otherwise they stay empty.
        if (notesNodes.getLength() == 1) {
            Element node = (Element) notesNodes.item(0);
            skelNotes = XMLDoc.getTextData(node);
        }
        if(writeMode == ManageData.WriteFileMode.FROM_NRCS) {
        	skelNotes += "\nOriginating Program: " + skelProgram;
        	skelNotes += "\nSkel Format Version: " + skelVersion;
        }

        // rotationyears is preferred, and duration is used when there is not exactly one
        // rotationyears element. The chosen text must parse as an integer.
        NodeList rotYearList = doc.getElementsByTagName("rotationyears");
        if (rotYearList.getLength() != 1) {
            rotYearList = doc.getElementsByTagName("duration");
        }
        if (rotYearList.getLength() == 1) {
            Element node = (Element) rotYearList.item(0);
            rotationYears = Integer.parseInt(XMLDoc.getTextData(node));
        }
        NodeList opList = doc.getElementsByTagName("op");
        opnames = new Vector<>();
        opdates = new Vector<>();
        vegnames = new Vector<>();
        yieldchanges = new Vector<>();
        residuechanges = new Vector<>();

        int hasveg = 0;
        // For each op element: name goes to opnames (trimmed); veg/name goes to vegnames (trimmed)
        // and, untrimmed, to the first slot of the yield and residue pairs; yield and res_added
        // supply the values; and the text of any other child element is taken as the date.
        for (int i = 0; i < opList.getLength(); i++) {
            hasveg = 0;
            String[] yields = new String[2];
            String[] residues = new String[2];
            boolean has_yield = false;
            boolean has_residues = false;
            Element opElement = (Element) opList.item(i);
            NodeList childNodeList = opElement.getChildNodes();
            for (int j = 0; j < childNodeList.getLength(); j++) {
                if (childNodeList.item(j) instanceof Element) {
                    Element aChildNode = (Element) childNodeList.item(j);

                    if (aChildNode.getNodeName().equals("name")) {
                        String opname = aChildNode.getFirstChild().getNodeValue();
                        opnames.addElement(opname.trim());
                    } else if (aChildNode.getNodeName().equals("veg")) {
                        for (int k = 0; k < aChildNode.getChildNodes().getLength(); k++) {
                            Node veg = aChildNode.getChildNodes().item(k);
                            if (veg != null) {
                                if (veg.getNodeName().equals("name")) {
                                    String vegname = veg.getFirstChild().getNodeValue();
                                    vegnames.addElement(vegname.trim());
                                    hasveg = 1;
                                    yields[0] = vegname;
                                    residues[0] = vegname;
                                }
                            }
                        }
                    } else if (aChildNode.getNodeName().equals("yield")) {
                        has_yield = true;
                        yields[1] = aChildNode.getFirstChild().getNodeValue();
                    } else if (aChildNode.getNodeName().equals("res_added")) {
                        has_residues = true;
                        residues[1] = aChildNode.getFirstChild().getNodeValue();
                    } else {
                        String opdate = aChildNode.getFirstChild().getNodeValue();
                        opdates.addElement(opdate);
                    } // end if
                } // end if
            } // end for j

            // The "0" placeholder keeps vegnames the same length as opnames when an op has no veg
            // element.
            if (hasveg == 0) {
                vegnames.addElement("0"); // Add to indicate column blanks
            }

            //Add yields and residue changes to respective vectors if found.
            if (has_yield) {
                // A pair is recorded only when its element was present. Its crop slot is null if
                // the op had no veg.
                yieldchanges.add(yields);
            }
            if (has_residues) {
                residuechanges.add(residues);
            }

        } // end for i

        return true;
    } // End Method: loadSkelFile */

    /**
     * Turns "yyyy-mm-dd" into "mm/dd/yyyy/"; for example, "2001-03-15" becomes "03/15/2001/".
     */
    private String convertDate(String dateIn) {
        String[] jsonDate = dateIn.split("-");

        // Anything other than three "-" parts throws NullPointerException, which loadJsonFile
        // catches and turns into false.
        if (jsonDate.length != 3) {
            // No usable date given for the operation.
            throw new NullPointerException();
        }

        return jsonDate[1] + "/" + jsonDate[2] + "/" + jsonDate[0] + "/";
    } // End Method: convertDate */
    /**
     * @param filename
     */
    private boolean loadJsonFile(String filename) {
        // Reads the whole file as one string (the \Z delimiter) and requires an lmod_file object
        // whose type, prefixed with "WEPP ", ends in "management". It then finds five parameter
        // columns by name and checks their declared types. Any mismatch, missing key, IO error or
        // JSON error returns false.
        try {
            String jsonText;
            try (Scanner scanner = new Scanner(new TFile(filename))) {
                jsonText = scanner.useDelimiter("\\Z").next();
            }

            JSONObject weppData = new JSONObject(jsonText);
            weppData = weppData.getJSONObject("lmod_file");

            if (weppData == null) {
                return false;
            }
            skelVersion = "Unknown";
            String tempProgram = "WEPP " + weppData.getString("type");
            if (!tempProgram.toLowerCase().endsWith("management")) {
                return false;
            }
            String tempVersion = weppData.getString("version");
            skelProgram = tempProgram != null && tempProgram.length() > 0 ? tempProgram : "Unkown";
            skelVersion = tempVersion != null && tempVersion.length() > 0 ? tempVersion : "Unknown";
            jsonName = weppData.getString("name");

            skelNotes = "";
            if(writeMode == ManageData.WriteFileMode.FROM_NRCS) {
            	skelNotes += "\nOriginating Program: " + skelProgram;
                skelNotes += "\nWepp Json Format Version: " + skelVersion;
            }
            
            JSONArray dataColumns = weppData.getJSONObject("params").getJSONArray("param");

            // Find the duration of the management.
            JSONObject column = WJSConstants.getColumn(dataColumns, "DURATION_IN_MAN");
            // The duration column must have units "year" (ignoring case) and type "Int", and its
            // first data value becomes rotationYears.
            if (column == null || !column.getString("units").toLowerCase().equals("year") || !column.getString("type").equals("Int")) {
                return false;
            }
            rotationYears = column.getJSONArray("data").getInt(0);

            JSONObject datesCol = WJSConstants.getColumn(dataColumns, "OP_DATE");
            if (datesCol == null || !datesCol.getString("type").equals("Dte")) {
                return false;
            }

            JSONObject operationsCol = WJSConstants.getColumn(dataColumns, "OP_PTR");
            if (operationsCol == null || !operationsCol.getString("file_type").equals("OPERATION") || !operationsCol.getString("type").equals("ObR")) {
                return false;
            }

            JSONObject cropsCol = WJSConstants.getColumn(dataColumns, "VEG_PTR");
            if (cropsCol == null || !cropsCol.getString("file_type").equals("VEGETATION") || !cropsCol.getString("type").equals("ObR")) {
                return false;
            }

            JSONObject residuesCol = WJSConstants.getColumn(dataColumns, "EXT_RES_PTR");
            if (residuesCol == null || !residuesCol.getString("file_type").equals("RESIDUE") || !residuesCol.getString("type").equals("ObR")) {
                return false;
            }

            JSONArray dates = datesCol.getJSONArray("data");
            JSONArray operations = operationsCol.getJSONArray("data");
            JSONArray crops = cropsCol.getJSONArray("data");
            JSONArray residues = residuesCol.getJSONArray("data");

            // All four data arrays must have the same length, since each index is one operation
            // row.
            if (!(dates.length() == operations.length() && dates.length() == crops.length() && dates.length() == residues.length())) {
                return false;
            }

            // The yield and residue change vectors are emptied, because the JSON path records no
            // such changes.
            opnames = new Vector<String>();
            opdates = new Vector<String>();
            vegnames = new Vector<String>();
            yieldchanges = new Vector<>();
            residuechanges = new Vector<>();
            String opName = "0";
            String vegName = "0";

            // At this point its all or nothing. If anything is blank or other its an error.
            for (int index = 0; index < dates.length(); index++) {
                opName = "0";
                vegName = "0";
                opdates.add(convertDate(dates.getString(index)));
                opName = operations.getJSONObject(index).getString("value").trim();
                // Only the text after the last backslash is kept; for example,
                // "operations\\tillage\\disk" becomes "disk".
                opName = opName.substring(opName.lastIndexOf("\\") + 1);

                // Get one or the other types as veg_ptr.
                if (!crops.getJSONObject(index).getString("file_key").equals("null")) { // there is a crop, so there must be no residue
                    // A row naming both a crop and a residue rejects the whole file. A residue is
                    // used only when there is no crop, and with neither the row keeps "0".
                    if (!residues.getJSONObject(index).getString("file_key").equals("null")) {
                        return false;
                    }
                    vegName = crops.getJSONObject(index).getString("value").trim();
                } else { // there was no crop so there may be a residue key
                    if (!residues.getJSONObject(index).getString("file_key").equals("null")) {
                        vegName = residues.getJSONObject(index).getString("value").trim();
                    }
                }
                // The "0" placeholder is left as it is; real names are cut to their last path
                // segment like operations.
                if(!vegName.equals("0")){
                	vegName = vegName.substring(vegName.lastIndexOf("\\") + 1);
                }

                opnames.add(opName);
                vegnames.add(vegName);
            }

        } catch (IOException | JSONException | NullPointerException e) {
            return false;
        }
        return true;
    } // End Method: loadJsonFile */

    //Externally used variables to set WEPP Conversion.
    private boolean isWEPPconversion = false;
    /**
     * When isWEPPconversion is true, skel2man writes into the directory it is given, under this
     * name plus ".man".
     */
    private String nameForWEPPconversion; // to hold the name of the WEPP .man that will be made.
    /**
     * Decides whether loaders append source details to the notes, and how writeDataFile writes.
     */
    private ManageData.WriteFileMode writeMode;

    public void setWEPPconversion(boolean convertStatus, String filename) {
        isWEPPconversion = convertStatus;
        nameForWEPPconversion = filename;
    }

    /**
     * Converts one skeleton file: loads it, applies the delete maps, fills the table, chooses the
     * destination and runs showUnknownOps. Returns false when the file does not load, when
     * setContent throws NoSuchElementException, or when showUnknownOps returns false.
     */
    public boolean skel2man(String filename, String manfile) {
        altPicked = true;
        cellRenderer.removeAllHotspots();

        // If we can't load the file prematurely return (no full stop)
        if (!loadSkelFile(filename)) {
            return false;
        }

        // i counts the original rows while j moves only past rows that are kept. With 3 rows where
        // row 1 is deleted: i=0 keeps it and j becomes 1; i=1 removes at j=1; i=2 then examines
        // j=1, which is the original row 2.
        int origSize = opdates.size();
        int j = 0;
        for (int i = 0; i < origSize; i++) {
            if (opdates.get(j) != null) {
                // A deleted operation drops the whole row from all three vectors.
                if (globalMapDelete.containsKey(opnames.get(j))) {
                    opdates.remove(j);
                    opnames.remove(j);
                    vegnames.remove(j);
                } else if (globalMapDeleteCrop.containsKey(opnames.get(j))) {
                	vegnames.set(j,"0");
                	j++;
                } else if (globalMapDelete.containsKey(vegnames.get(j))) {
                	vegnames.set(j,"0");
                	j++;
                } else {
                    j++;
                }
            }
        }

        try {
            setContent(opdates, opnames, vegnames);
        } catch (NoSuchElementException noSuch) {

            return false;
        }

        // With WEPP conversion on, manfile is treated as a directory and the file name comes from
        // nameForWEPPconversion; otherwise manfile is the full destination path.
        if (isWEPPconversion) {
            jsonName = nameForWEPPconversion;
            destManFile = manfile + TFile.separator + jsonName + ".man";
        } else {
            destManFile = manfile;
        }
        setTitle("Operation or crop not found: " + filename);
        return showUnknownOps();
    } // End Method: skel2man */

    /**
     * Same flow as skel2man for a WEPP JSON file. The destination is always the manfile directory
     * plus the JSON name and ".man".
     */
    public boolean wepp2man(String filename, String manfile) {
        altPicked = true;
        cellRenderer.removeAllHotspots();

        // If we can't load the file prematurely return (no full stop)
        if (!loadJsonFile(filename)) {
            return false;
        }

        int origSize = opdates.size();
        int j = 0;
        for (int i = 0; i < origSize; i++) {
            if (opdates.get(j) != null) {
                if (globalMapDelete.containsKey(opnames.get(j))) {
                    opdates.remove(j);
                    opnames.remove(j);
                    vegnames.remove(j);
                } else if (globalMapDeleteCrop.containsKey(opnames.get(j))) {
                	vegnames.set(j,"0");
                	j++;
                } else if (globalMapDelete.containsKey(vegnames.get(j))) {
                	vegnames.set(j,"0");
                	j++;
                } else {
                    j++;
                }
            }
        }
        String manName = jsonName + ".man";
        // Rejects JSON names that contain a path part: for "a/b", getName returns "b.man", which
        // does not equal "a/b.man".
        if (!new File(manName).getName().equals(manName)) {
            return false;
        }
        setContent(opdates, opnames, vegnames);
        destManFile = manfile + TFile.separator + manName;
        setTitle("Operation or crop not found: " + filename);
        return showUnknownOps();
    } // End Method: wepp2man */

    public String getDestFile() {
        return destManFile;
    }

    // Filename filter for veg or operation stuff
    private static class OprnCropFilter implements FilenameFilter {

        /**
         * Extension to accept, compared with the lowercased extension of each name.
         */
        String theFilter;

        OprnCropFilter(String filter) {
            super();
            theFilter = filter;
        }

        @Override
        public boolean accept(File dir, String name) {
            // Directories are accepted so that buildDatabaseList's walk can descend into them.
            String fullname = "";
            try {
                fullname = dir.getCanonicalPath() + "/" + name;
            } catch (IOException e) {
            }

            TFile f = new TFile(fullname);
            if (f.isDirectory()) {
                return true;
            }

            String ext = null;
            // The extension is the text after the last dot, lowercased. A name whose only dot is
            // at the start or end has none and is rejected, while "Disk.OPRN" is accepted for
            // "oprn".
            int i = name.lastIndexOf('.');
            if (i > 0 && i < name.length() - 1) {
                ext = name.substring(i + 1).toLowerCase();
            }

            if (ext != null) {
                return ext.equals(theFilter);
            }
            return false;
        }
    } // End OprnCropFilter */

    /**
     * Reports whether the operation file declares a crop; the delete pseudonym never requires one.
     */
    public boolean requiresCrop(String opStr) {
        if (opStr.equals("---Delete Operation---")) {
            return false;
        }
        RowInfo row = new RowInfo();
        String fullOpName = MCREWConfig.getDirectoryName("operation") + "/" + opStr + ".oprn";

        // A cached answer is returned before any file is loaded.
        if (cachedCropCheck(opStr)) {
            return getCachedCropCheck(opStr);
        }

        // The answer is cached only when the operation loads; a missing file or missing operation
        // object returns false uncached, so the file is tried again next time.
        Node opNode = loadXMLOperationsFile(fullOpName);
        if (opNode != null) {
            row.initialize(opNode);
            OperationObject operation = (OperationObject) row.getDataObject("operation");
            if (operation != null) {
                if (operation.hasCrop()) {
                    return setCachedCropCheck(opStr, true);
                } else {
                    return setCachedCropCheck(opStr, false);
                }
            }
        }
        return false;
    } // End Method: requiresCrop */

    /**
     * Gives the crop an operation file declares: its globalMapOp translation if one exists, else
     * the matching crop database path, else the raw name. Returns "" when the operation declares
     * no crop or cannot be loaded.
     */
    public String getDefaultCrop(String opStr) {
        String fullOpName = MCREWConfig.getDirectoryName("operation") + "/" + opStr + ".oprn";
    	RowInfo row = new RowInfo();
        Node opNode = loadXMLOperationsFile(fullOpName);
        if (opNode != null) {
            row.initialize(opNode);
            OperationObject operation = (OperationObject) row.getDataObject("operation");
            if (operation != null) {
            	if (!operation.hasCrop()) {
            		return "";
            	} else {
                    if (globalMapOp.containsKey(operation.getCropName())) {
                    	return globalMapOp.get(operation.getCropName());
                    } else {
                    	String foundName = findWepsCropName(operation.getCropName());
                    	return foundName != null ? foundName : operation.getCropName(); 
                    }            		
            	}
            }
        }
    	return "";     	
    } // End Method: getDefaultCrop */
    
    /**
     * True when requiresCrop has already cached an answer for this operation.
     */
    boolean cachedCropCheck(String opStr) {
        if (!cachedCropChecker.containsKey(opStr)) {
            return false;
        }
        return true;
    }

    /**
     * Reads the cached "T"/"F"; callers check cachedCropCheck first, because the entry must exist.
     */
    boolean getCachedCropCheck(String opStr) {
        String cachedValue = cachedCropChecker.get(opStr);
        boolean val;
        if (cachedValue.equals("T")) {
            val = true;
        } else {
            val = false;
        }
        return val;
    } // End Method: getCachedCropCheck */

    /**
     * The first value stored for an operation is kept, and the argument is returned so
     * requiresCrop can return through this call.
     */
    boolean setCachedCropCheck(String opStr, boolean val) {
        if (!cachedCropChecker.containsKey(opStr)) {
            if (val) {
                cachedCropChecker.put(opStr, "T");
            } else {
                cachedCropChecker.put(opStr, "F");
            }
        }
        return val;
    } // setCachedCropCheck */
    
    /**
     * True once any crop name has gone unresolved in any file handled by this dialog.
     */
    public boolean hadUnknownCrop() {
    	return untranslatedCrops.size() > 0;
    } // End Method: hadUnknownCrop */

    public boolean hadUnknownOperation() {
    	return untranslatedOperations.size() > 0;
    } // End Method: hadUnknownOperation */

    /**
     * Returns the field itself, so changes made by the caller also change this dialog's list.
     */
    public Vector <String> getUnknownCrops() {
    	return untranslatedCrops;
    } // End Method: getUnknownCrops */

    public Vector <String> getUnknownOperations() {
    	return untranslatedOperations;
    } // End Method: getUnknownOperations */
} // End Class: SkelImportPanel */
