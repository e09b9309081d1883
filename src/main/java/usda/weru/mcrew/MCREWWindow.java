/*
 * Builds the editor's window around one ManageData at a time. setData swaps a new TablePanel into
 * the content pane, and c_data, g_panel and c_fileName are the state that every menu command
 * reads. Opening goes through open, which reads into a fresh ManageData, and then openAndTell,
 * which turns the read result into a message. Saving goes through saveCommand, which may ask about
 * yellow cells, and then save, which commits the cell being edited, checks and writes. The import
 * and convert commands feed the chosen files one by one to a SkelImportPanel and delete what they
 * wrote when its cancelAllFlag is set.
 */
package usda.weru.mcrew;

import de.schlichtherle.truezip.file.TFile;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import usda.weru.mcrew.InputLimits.TableStatus;
import usda.weru.util.About;
import usda.weru.util.AboutDialog;
import usda.weru.util.Application;
import usda.weru.util.ConfigData;
import usda.weru.util.wepsFileChooser2.WepsFileChooser2;
import usda.weru.util.wepsFileChooser2.WepsFileTypes2;
import usda.weru.weps.Weps;

/**
 * The editor's main window: a management's panel and table, with the file and row commands in
 * its menus. main starts the program.
 */
public class MCREWWindow extends JFrame {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(MCREWWindow.class);

    /**
     * These three change together in setData; c_fileName also changes on a save that is not the
     * archive version, and it is null for a management that was never opened or saved.
     */
    private ManageData c_data;
    private TablePanel g_panel;
    private String c_fileName;

    /** A window with a new, empty management. */
    public MCREWWindow() {
        // The window title starts as the application's description; showTitle later appends the
        // file name.
        super(Application.MCREW.getDescription());
        setIconImage(About.getWeruIconImage());
        // Closing the frame disposes it, which is what the Exit item does too.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setJMenuBar(createMenus());
        // The menus are built before any panel exists; this is fine because their lambdas look up
        // getTable() and c_data only when clicked, so they follow whatever management setData
        // installs later.
        newManagement();
        setSize(1000, 600);
    }

    private JMenuBar createMenus() {
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        addItem(file, "New", this::newManagement);
        addItem(file, "Open...", this::openCommand);
        // On a management that was never saved, c_fileName is null, so Save goes to
        // saveCommand(null, ...) and asks for a file, like Save As.
        addItem(file, "Save", () -> saveCommand(c_fileName, false));
        addItem(file, "Save As...", () -> saveCommand(null, false));
        // With old set to true, the file is written by writeOldFile, and the window keeps its
        // current file name and title.
        addItem(file, "Save as version 1.6...", () -> saveCommand(null, true));
        file.addSeparator();
        addItem(file, "Exit", this::dispose);
        bar.add(file);
        JMenu edit = new JMenu("Edit");
        addItem(edit, "Insert row", () -> getTable().insertRow());
        addItem(edit, "Delete rows", () -> getTable().deleteRows());
        addItem(edit, "Undo delete", () -> getTable().undoDelete());
        edit.addSeparator();
        addItem(edit, "Cut", () -> getTable().cut());
        addItem(edit, "Copy", () -> getTable().copy());
        addItem(edit, "Paste", () -> getTable().paste());
        bar.add(edit);
        JMenu rotation = new JMenu("Rotation");
        addItem(rotation, "Change dates...", () -> getTable().changeDatesDialog());
        addItem(rotation, "Cycle years forward", () -> cycle(true));
        addItem(rotation, "Cycle years backward", () -> cycle(false));
        addItem(rotation, "Sort by date", () -> c_data.sortData());
        addItem(rotation, "Set pivot at row", () -> getTable().setPivot());
        addItem(rotation, "Rotation or interval view", this::toggleView);
        addItem(rotation, "Check calibration", this::checkCalibration);
        bar.add(rotation);
        JMenu tools = new JMenu("Tools");
        addItem(tools, "Import managements...", this::importCommand);
        addItem(tools, "Convert rotation JSON...", this::convertCommand);
        addItem(tools, "Save rotation JSON as skeleton...", this::skeletonCommand);
        // MCREWConfig reads mcrew.xml only on its first load, so its column getters keep the
        // values read then for the rest of the run.
        addItem(tools, "Table columns...", () -> new ConfigFrame(MCREWConfig.getConfigDir() + "/mcrew.xml").setVisible(true));
        bar.add(tools);
        JMenu help = new JMenu("Help");
        addItem(help, "About", () -> new AboutDialog(this, Application.MCREW).setVisible(true));
        bar.add(help);
        return bar;
    }

    /**
     * Each item runs its command from its ActionListener, on the Swing event thread.
     */
    private static void addItem(JMenu menu, String text, Runnable command) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> command.run());
        menu.add(item);
    }

    /**
     * The old panel is removed first so that CENTER holds only the new one. revalidate and repaint
     * are needed because the content changes after the frame may already be visible.
     */
    private void setData(ManageData data, String fileName) {
        if (g_panel != null) {
            getContentPane().remove(g_panel);
        }
        c_data = data;
        c_fileName = fileName;
        g_panel = new TablePanel(data);
        getContentPane().add(g_panel, BorderLayout.CENTER);
        getContentPane().revalidate();
        getContentPane().repaint();
        showTitle();
    }

    /**
     * For a named file the title becomes the description, " - " and the absolute path; for an
     * unnamed one it is the description alone.
     */
    private void showTitle() {
        setTitle(Application.MCREW.getDescription() + (c_fileName != null ? " - " + c_fileName : ""));
    }

    /**
     * @return the panel of the management shown
     */
    public TablePanel getTablePanel() {
        return g_panel;
    }

    /**
     * This relies on g_panel being set; the constructor's call to newManagement sets it before any
     * menu can be used.
     */
    private Table getTable() {
        return g_panel.getTable();
    }

    /** Shows a new, empty management, with no rows and no notes. */
    public void newManagement() {
        ManageData data = new ManageData();
        data.clear();
        setData(data, null);
    }

    /**
     * Reads a management file, asking what to do with an out-of-date one as the settings say, and
     * shows it; a file that can't be read leaves the window as it was.
     *
     * @param fileName the file
     * @return ManageData.readDataFile's result
     */
    public int open(String fileName) {
        // This flag is reset to false before each read, so a value left from an earlier open does
        // not carry over.
        Weps.setOldMan(false);
        ManageData data = new ManageData();
        // The file is read into a fresh object, so a failed read leaves c_data and the panel
        // untouched.
        int result = data.readDataFile(fileName);
        // Only these three result codes replace the shown management. The path is stored in
        // absolute form, so Save later writes to the same file.
        if (result == ManageData.kSuccess || result == ManageData.kSuccessOld || result == ManageData.kSuccessUpdate) {
            setData(data, new TFile(fileName).getAbsolutePath());
        }
        return result;
    }

    private void openCommand() {
        // The chooser starts at the current file, or at "" when no file is open yet.
        WepsFileChooser2 chooser = new WepsFileChooser2(WepsFileTypes2.Management, c_fileName != null ? c_fileName : "",
                WepsFileChooser2.Action.Open);
        if (chooser.showDialog(this) == WepsFileChooser2.APPROVE_OPTION) {
            openAndTell(chooser.getSelectedFile().getPath());
        }
    }

    private void openAndTell(String fileName) {
        int result = open(fileName);
        String problem;
        // The three success codes return without a message. Each known failure gets its own text,
        // and any other code falls to the default "not a management file".
        switch (result) {
            case ManageData.kSuccess:
            case ManageData.kSuccessOld:
            case ManageData.kSuccessUpdate:
                return;
            case ManageData.kFailureOld:
                problem = "The out-of-date file was not loaded.";
                break;
            case ManageData.kWrong_Version:
                problem = "The file's version is not one the editor reads.";
                break;
            case ManageData.kFile_NotFound:
                problem = "The file was not found.";
                break;
            case ManageData.kCorruptedFile:
                problem = "The file is damaged.";
                break;
            default:
                problem = "The file is not a management file.";
                break;
        }
        JOptionPane.showMessageDialog(this, problem + "\n" + fileName, "Open", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Saves the management after its checks: a failed check saves nothing.
     *
     * @param fileName the file; .xml is written as XML, any other name in the management format
     * @return the problems that kept it from being saved, empty when it was saved
     */
    public List<String> save(String fileName) {
        return save(fileName, false);
    }

    /** Like save(fileName); with old, in the archive version 1.6, which the window does not take as its file. */
    List<String> save(String fileName, boolean old) {
        List<String> msgs = new ArrayList<>();
        // The edit still open in the table is committed first; without this, the last value typed
        // would be left out of the checks and the written file.
        getTable().getJCTable().commitEdit(true);
        // checkAllConditions adds its own messages to msgs, and a failure returns them as they
        // are, without writing anything.
        if (c_data.checkAllConditions(msgs) == ManageData.CHECK_FAILED) {
            return msgs;
        }
        // The limit statuses are computed again here so that getSave reflects the current values.
        // Only NOSAVE stops a save at this point; WARNSAVE is asked about in saveCommand.
        c_data.checkData();
        if (c_data.getSave() == TableStatus.NOSAVE) {
            msgs.add("Some values are outside their absolute limits (the red cells).");
            return msgs;
        }
        // Any result other than kSuccess counts as a failed write.
        if ((old ? c_data.writeOldFile(fileName) : c_data.writeDataFile(fileName)) != ManageData.kSuccess) {
            msgs.add("Unable to write " + fileName);
            return msgs;
        }
        // An archive save leaves c_fileName as it was, so a later Save writes the current format
        // to the earlier file.
        if (!old) {
            c_fileName = new TFile(fileName).getAbsolutePath();
            showTitle();
        }
        return msgs;
    }

    private String chooseFile(String title) {
        WepsFileChooser2 chooser = new WepsFileChooser2(WepsFileTypes2.Management, c_fileName != null ? c_fileName : "",
                WepsFileChooser2.Action.Save);
        chooser.setDialogTitle(title);
        // This returns null when the dialog is cancelled, and the caller then stops.
        return chooser.showDialog(this) == WepsFileChooser2.APPROVE_OPTION ? chooser.getSelectedFile().getPath() : null;
    }

    private void saveCommand(String fileName, boolean old) {
        if (fileName == null) {
            fileName = chooseFile(old ? "Save as version " + ManageData.VERSION_ARCHIVE : "Save As");
            if (fileName == null) {
                return;
            }
        }
        // The data is checked here, ahead of save, so the user can decline a file that has yellow
        // cells; answering No or closing the question saves nothing.
        c_data.checkData();
        if (c_data.getSave() == TableStatus.WARNSAVE && JOptionPane.showConfirmDialog(this,
                "Some values are outside their recommended limits (the yellow cells). Save anyway?", "Save",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        List<String> msgs = save(fileName, old);
        if (!msgs.isEmpty()) {
            // Each problem is shown on its own line of a single dialog.
            JOptionPane.showMessageDialog(this, String.join("\n", msgs), "Not saved", JOptionPane.ERROR_MESSAGE);
        }
    }

    private List<String> chooseFiles(WepsFileTypes2 type, String title) {
        // Several files can be picked; a cancelled dialog gives an empty list.
        WepsFileChooser2 chooser = new WepsFileChooser2(type, c_fileName != null ? c_fileName : "", WepsFileChooser2.Action.Open);
        chooser.setDialogTitle(title);
        chooser.setMultiSelectionEnabled(true);
        List<String> files = new ArrayList<>();
        if (chooser.showDialog(this) == WepsFileChooser2.APPROVE_OPTION) {
            for (File file : chooser.getSelectedFiles()) {
                files.add(file.getPath());
            }
        }
        return files;
    }

    /**
     * A dialog that converts skeletons and JSON files with the configured database and
     * translation table.
     *
     * @param mode the notes the written files get
     * @return the dialog, or null when the database or the translation table can't be read
     */
    SkelImportPanel importPanel(ManageData.WriteFileMode mode) {
        SkelImportPanel panel = new SkelImportPanel(this, "Import", true, mode);
        // When setDatabases returns false, the dialog is not returned and the caller gets null.
        return panel.setDatabases(MCREWConfig.getDirectoryName("operation"), MCREWConfig.getDirectoryName("crop")) ? panel : null;
    }

    private void importCommand() {
        List<String> files = chooseFiles(WepsFileTypes2.Import, "Import skeletons or JSON managements");
        if (files.isEmpty()) {
            return;
        }
        // The chooser for the output folder opens in the folder of the first chosen file.
        WepsFileChooser2 chooser = new WepsFileChooser2(WepsFileTypes2.File, new File(files.get(0)).getParent(),
                WepsFileChooser2.Action.Select);
        chooser.setFileSelectionMode(WepsFileChooser2.SelectionType.DIRECTORIES_ONLY);
        chooser.setDialogTitle("Folder of the new managements");
        chooser.setApproveButtonText("Choose Folder");
        SkelImportPanel panel;
        // The || stops early, so the import dialog is built only after a folder is approved. A
        // null dialog ends the command without a message.
        if (chooser.showDialog(this) != WepsFileChooser2.APPROVE_OPTION || (panel = importPanel(ManageData.WriteFileMode.FROM_NRCS)) == null) {
            return;
        }
        String folder = chooser.getSelectedFile().getPath();
        List<String> written = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        // Both flags are checked before each file, so the batch stops at the next file once either
        // one is set.
        for (int i = 0; i < files.size() && !panel.cancelAllFlag && !panel.skipRemainingFlag; i++) {
            // Progress counts from 1, so the second of five files is shown as (2, 5).
            panel.setProgress(i + 1, files.size());
            String file = files.get(i);
            // JSON files are told apart by extension, ignoring case, and wepp2man gets only the
            // folder. Any other file goes to skel2man with a full target path, its last extension
            // replaced: "farm.skel" becomes folder/farm.man, "a.b.skel" becomes a.b.man, and a
            // name with no dot, such as "farm", becomes farm.man.
            boolean done = file.toLowerCase().endsWith(".json") ? panel.wepp2man(file, folder)
                    : panel.skel2man(file, new File(folder, new File(file).getName().replaceFirst("\\.[^.]*$", "") + ".man").getPath());
            if (done) {
                // getDestFile is read right after a successful conversion, so it names the file
                // just written.
                written.add(panel.getDestFile());
            } else {
                LOGGER.warn("Not imported: " + file);
                failed.add(file);
            }
        }
        panel.dispose();
        // A cancelled batch deletes what it wrote and reports nothing more, not even the failures.
        if (removeIfCancelled(panel, written)) {
            return;
        }
        if (!failed.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Not imported:\n" + String.join("\n", failed), "Import",
                    JOptionPane.WARNING_MESSAGE);
        }
        // Unknown operations are listed first, then unknown crops, in one message.
        List<String> unknown = new ArrayList<>(panel.getUnknownOperations());
        unknown.addAll(panel.getUnknownCrops());
        if (!unknown.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Names not found in the database:\n" + String.join("\n", unknown),
                    "Import", JOptionPane.WARNING_MESSAGE);
        }
        if (!written.isEmpty()) {
            // The last management written is opened in the window, with openAndTell reporting any
            // read failure.
            openAndTell(written.get(written.size() - 1));
        }
    }

    /**
     * Removes the managements that a batch wrote when its dialog's Cancel was told not to keep
     * the work done.
     *
     * @return whether the batch was cancelled so
     */
    private static boolean removeIfCancelled(SkelImportPanel panel, List<String> written) {
        if (panel.cancelAllFlag) {
            for (String file : written) {
                // The result of delete is not checked, so a file that can't be removed stays
                // without a message.
                new TFile(file).delete();
            }
        }
        return panel.cancelAllFlag;
    }

    private void convertCommand() {
        List<String> files = chooseFiles(WepsFileTypes2.Json, "Convert rotation JSON files");
        if (files.isEmpty()) {
            return;
        }
        // The conversion runs off the event thread, and the message dialogs are passed back to it
        // with invokeLater.
        new Thread(() -> {
            ExtensionSelector selector = new ExtensionSelector(new File(files.get(0)).getAbsoluteFile().getParent());
            // When recieveInput returns false, the thread ends with nothing converted.
            if (!selector.recieveInput()) {
                return;
            }
            String folder = selector.getDestination();
            // An empty destination is taken to mean the chosen path is not a folder.
            if (folder.isEmpty()) {
                EventQueue.invokeLater(() -> JOptionPane.showMessageDialog(this, "The destination is not a folder.",
                        "Convert", JOptionPane.ERROR_MESSAGE));
                return;
            }
            // The last four characters, the length of ".man", are cut off the extension:
            // "_new.man" gives "_new".
            String suffix = selector.getExtension().substring(0, selector.getExtension().length() - ".man".length());
            SkelImportPanel panel = importPanel(ManageData.WriteFileMode.NORMAL);
            List<String> failed = new ArrayList<>();
            List<String> written = new ArrayList<>();
            // When the dialog could not be built, panel is null and the loop does not run, so
            // nothing is converted or reported.
            for (int i = 0; panel != null && i < files.size() && !panel.cancelAllFlag && !panel.skipRemainingFlag; i++) {
                panel.setProgress(i + 1, files.size());
                // Each JSON file is first written as a skeleton; a null result marks that file as
                // failed.
                File skeleton = new JSONUpdater(this).write_to_MAN(files.get(i));
                // The output name is set before skel2man runs: "field.json" with suffix "_new"
                // gives "field_new". skel2man then gets only the folder.
                panel.setWEPPconversion(true, new File(files.get(i)).getName().replaceFirst("\\.[^.]*$", "") + suffix);
                if (skeleton == null || !panel.skel2man(skeleton.getPath(), folder)) {
                    failed.add(files.get(i));
                } else {
                    written.add(panel.getDestFile());
                }
            }
            if (panel != null) {
                panel.dispose();
                if (removeIfCancelled(panel, written)) {
                    return;
                }
            }
            if (!failed.isEmpty()) {
                EventQueue.invokeLater(() -> JOptionPane.showMessageDialog(this, "Not converted:\n" + String.join("\n", failed),
                        "Convert", JOptionPane.WARNING_MESSAGE));
            }
        }, "Convert rotation JSON").start();
    }

    private void skeletonCommand() {
        List<String> files = chooseFiles(WepsFileTypes2.Json, "Rotation JSON file");
        if (files.isEmpty()) {
            return;
        }
        // The suggested skeleton sits beside the JSON file with its extension swapped: "rot.json"
        // becomes "rot.skel".
        File suggested = new File(files.get(0).replaceFirst("\\.[^.]*$", "") + ".skel").getAbsoluteFile();
        WepsFileChooser2 chooser = new WepsFileChooser2(WepsFileTypes2.Skeleton, suggested.getParent(), WepsFileChooser2.Action.Save);
        chooser.setSelectedFile(suggested);
        chooser.setDialogTitle("Save the skeleton");
        // The JSON is converted only when the save dialog is approved, and a false result from
        // write_to_XML shows the error.
        if (chooser.showDialog(this) == WepsFileChooser2.APPROVE_OPTION
                && !new JSONUpdater(this).write_to_XML(files.get(0), chooser.getSelectedFile().getPath())) {
            JOptionPane.showMessageDialog(this, "Not a rotation JSON file: " + files.get(0), "Skeleton", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void cycle(boolean forward) {
        // An empty management is not cycled.
        if (c_data.size() == 0) {
            return;
        }
        if (forward) {
            // The shift passed in is the management's rotation years, taken from the current data.
            c_data.cycleForward(c_data.getRotationYears());
        } else {
            c_data.cycleBackward(c_data.getRotationYears());
        }
    }

    private void toggleView() {
        // The view switches both ways: rotToIntSort when the rows are not in interval view,
        // intToRotSort when they are.
        if (!c_data.intView()) {
            c_data.rotToIntSort();
            return;
        }
        try {
            c_data.intToRotSort();
        } catch (Exception e) {
            // A failure of intToRotSort is logged with its exception and shown, and the command
            // ends there.
            LOGGER.warn("Rows can't return to the rotation view", e);
            JOptionPane.showMessageDialog(this, "The rows that wrap past the rotation's end would come after its first row.",
                    "Rotation view", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void checkCalibration() {
        List<String> msgs = new ArrayList<>();
        // Only a pass adds the confirming line; otherwise the dialog shows whatever
        // checkCalibration put in msgs.
        if (c_data.checkCalibration(msgs) == ManageData.CHECK_PASSED) {
            msgs.add("The crops selected for calibration each have one calibration harvest.");
        }
        JOptionPane.showMessageDialog(this, String.join("\n", msgs), "Check calibration", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Starts the editor: reads the configuration, shows the window and opens the management file
     * named first on the command line.
     *
     * @param args the management file to open, if any
     */
    public static void main(String[] args) {
        // Logging goes to the console at INFO and above.
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.INFO);
        // Calling getNumCols makes MCREWConfig load, so the configuration files are read on the
        // main thread before the window is built.
        LOGGER.info("Configuration: " + ConfigData.getDefault().getMainFile().getAbsolutePath()
                + ", columns: " + MCREWConfig.getNumCols());
        // The window is built and shown on the event thread, and only the first command-line
        // argument is opened.
        EventQueue.invokeLater(() -> {
            MCREWWindow window = new MCREWWindow();
            window.setVisible(true);
            if (args.length > 0) {
                window.openAndTell(args[0]);
            }
        });
    }
}
