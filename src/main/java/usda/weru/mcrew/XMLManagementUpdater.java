package usda.weru.mcrew;

import de.schlichtherle.truezip.file.TFile;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Brings management files up to the current database: each row's operation and crop are read
 * again from the database files of the same name, keeping the rows' dates and order, the file's
 * notes and the operations' notes, and the file is written in the current version.
 */
public class XMLManagementUpdater {

    private static final Logger LOGGER = Logger.getLogger(XMLManagementUpdater.class);

    /** The suffix of the copy that doUpdateWait keeps of each original file. */
    public static final String BACKUP_SUFFIX = ".bak";

    private static final String[] NOTES = {"usernotes", "devnotes"};

    /**
     * Updates each file after moving the original aside, beside it under the same name with
     * BACKUP_SUFFIX, then writes the updated management under the original name.
     *
     * @param parent the window the update runs for, or null
     * @param fileNames the management files
     * @return the paths written
     */
    public List<String> doUpdateWait(Component parent, List<String> fileNames) {
        return update(fileNames, true);
    }

    /**
     * Updates each file where it stands.
     *
     * @param parent the window the update runs for, or null
     * @param fileNames the management files
     * @return the paths written
     */
    public List<String> doUpdateWaitInPlace(Component parent, List<String> fileNames) {
        return update(fileNames, false);
    }

    private List<String> update(List<String> fileNames, boolean move) {
        List<String> written = new ArrayList<>();
        for (String fileName : fileNames) {
            TFile file = new TFile(fileName).getAbsoluteFile();
            ManageData data = new ManageData();
            int result = data.readDataFile(file.getPath(), true);
            // A file read as an older version is updated too.
            if (result != ManageData.kSuccess && result != ManageData.kSuccessOld) {
                LOGGER.error("Unable to read the management to update: " + file + " (" + result + ")");
                continue;
            }
            // Rows are updated in memory before the file is touched, so a failed move leaves the
            // file as it was.
            for (RowInfo row : data.getRows()) {
                updateRow(row);
            }
            if (move) {
                TFile backup = new TFile(file.getPath() + BACKUP_SUFFIX);
                try {
                    // Only one backup is kept: an earlier one is removed before the move.
                    if (backup.exists()) {
                        backup.rm();
                    }
                    file.mv(backup);
                } catch (IOException e) {
                    LOGGER.error("Unable to move " + file + " aside; it is not updated.", e);
                    continue;
                }
            }
            // If this write fails after the move, the original exists only as the backup and the
            // path is not returned.
            if (data.writeDataFile(file.getPath(), ManageData.WriteFileMode.UPDATE) == ManageData.kSuccess) {
                written.add(file.getPath());
            }
        }
        return written;
    }

    /**
     * Reads the row's operation and crop again from the database, keeping the operation's notes.
     * A row whose operation is not in the database keeps what it has.
     */
    private void updateRow(RowInfo row) {
        OperationObject old = (OperationObject) row.getDataObject("operation");
        if (old == null) {
            return;
        }
        OperationObject fresh = new OperationObject();
        // The database file is the operation folder's <name>.oprn; a negative result means it
        // could not be read.
        if (fresh.readXMLFile(MCREWConfig.getDirectoryName("operation") + "/" + old.getOperationName() + ".oprn") < 0) {
            LOGGER.warn("Operation " + old.getOperationName() + " is not in the database; the row keeps its own.");
            return;
        }
        Action oldAction = old.getOperationAction();
        Action freshAction = fresh.getOperationAction();
        // Copied only when both operations have an action and the old one has the note.
        for (String note : NOTES) {
            if (oldAction != null && freshAction != null && oldAction.getParameter(note) != null) {
                freshAction.addParameter((Parameter) oldAction.getParameter(note).clone());
            }
        }
        row.addDataObject("operation", fresh);
        String cropName = old.getCropName();
        if (fresh.hasCrop() && cropName != null) {
            CropObject crop = new CropObject();
            if (crop.readXMLFile(MCREWConfig.getDirectoryName("crop") + "/" + cropName + ".crop") >= 0) {
                row.addDataObject("crop", crop);
            } else {
                // Crop not in the database: the row keeps its old crop, and the fresh operation
                // gets it too.
                fresh.changeCrop(old.getCrop());
            }
        }
    }
}
