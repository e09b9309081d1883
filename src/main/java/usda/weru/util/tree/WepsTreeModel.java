package usda.weru.util.tree;

import de.schlichtherle.truezip.file.TFile;

import javax.swing.tree.DefaultTreeModel;

/**
 * The model of a WepsTreeComboBox's tree: the files under a database folder. While a folder's
 * files are read, the combo box may show the wait cursor.
 */
public class WepsTreeModel extends DefaultTreeModel {

    private static final long serialVersionUID = 1L;

    private final boolean c_useWaitCursor;

    /**
     * @param combo the combo box whose tree shows the model
     * @param useWaitCursor whether the combo box shows the wait cursor while a folder opens
     * @param folder the folder at the root, or null for none
     */
    public WepsTreeModel(WepsTreeComboBox combo, boolean useWaitCursor, String folder) {
        super(folder != null ? new WepsTreeNodeFile(new TFile(folder)) : null);
        c_useWaitCursor = useWaitCursor;
    }

    /**
     * @return whether the combo box shows the wait cursor while a folder opens
     */
    public boolean usesWaitCursor() {
        return c_useWaitCursor;
    }
}
