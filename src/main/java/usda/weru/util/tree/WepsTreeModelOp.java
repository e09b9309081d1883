package usda.weru.util.tree;

import usda.weru.mcrew.MCREWConfig;

/**
 * The tree of the operation database folder.
 */
public class WepsTreeModelOp extends WepsTreeModel {

    private static final long serialVersionUID = 1L;

    /**
     * @param combo the combo box whose tree shows the model
     * @param useWaitCursor whether the combo box shows the wait cursor while a folder opens
     */
    public WepsTreeModelOp(WepsTreeComboBox combo, boolean useWaitCursor) {
        super(combo, useWaitCursor, MCREWConfig.getDirectoryName("operation"));
    }
}
