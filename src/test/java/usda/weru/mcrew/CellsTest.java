package usda.weru.mcrew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.schlichtherle.truezip.file.TFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import usda.weru.util.LazyTree;
import usda.weru.util.tree.AbstractLazyLoadingTreeNode;
import usda.weru.util.tree.WepsTreeComboBox;
import usda.weru.util.tree.WepsTreeNodeFile;

/**
 * The operation, crop and kill flag cells: drop-downs of database files, the drill-down screen
 * and the kill flag's choices.
 */
public class CellsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MCREWWindow window;
    private Table table;
    private JTable view;
    private ManageData data;

    @Before
    public void setUp() throws Exception {
        EventQueue.invokeAndWait(() -> {
            window = new MCREWWindow();
            window.open(ManageDataTest.EXAMPLE);
            window.setVisible(true);
            table = window.getTablePanel().getTable();
            view = table.getJCTable().getTable();
            data = window.getTablePanel().getData();
        });
    }

    @After
    public void tearDown() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    private void choose(int row, int column, String file) throws Exception {
        EventQueue.invokeAndWait(() -> {
            view.changeSelection(row, column, false, false);
            view.editCellAt(row, column);
            FileDropDown dropDown = (FileDropDown) view.getEditorComponent();
            dropDown.propertyChange(new PropertyChangeEvent(dropDown, "selectedItem", null,
                    new WepsTreeNodeFile(new TFile(file))));
        });
    }

    @Test
    public void choosingDatabaseFilesLoadsAnOperationAndItsCrop() throws Exception {
        choose(12, 1, ManageDataTest.db("operation", "Drill_grain.oprn"));
        assertEquals(13, data.size());
        assertEquals("Drill_grain", view.getValueAt(12, 1));
        assertEquals("Wheat_winter", view.getValueAt(12, 2));
        choose(12, 2, ManageDataTest.db("crop", "Corn_grain.crop"));
        assertEquals("Corn_grain", view.getValueAt(12, 2));
        assertEquals("3", data.getColumnValue(12, "crop", "idc"));

        EventQueue.invokeAndWait(() -> view.editCellAt(0, 1));
        WepsTreeComboBox combo = (WepsTreeComboBox) ((Container) view.getEditorComponent()).getComponent(0);
        assertEquals(7, ((TreeNode) combo.getTree().getModel().getRoot()).getChildCount());
    }

    private static List<Component> all(Container container) {
        List<Component> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            found.add(c);
            if (c instanceof Container) {
                found.addAll(all((Container) c));
            }
        }
        return found;
    }

    private void drillDown(String oldValue, String newValue, String button) throws Exception {
        EventQueue.invokeAndWait(() -> {
            view.changeSelection(1, 1, false, false);
            table.getMouseAdapter().openDrillDownScreen();
        });
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Table.DrillDown && w.isVisible()) {
                    for (Component c : all((Container) w)) {
                        if (c instanceof JTextField && ((JTextField) c).getText().equals(oldValue)) {
                            ((JTextField) c).setText(newValue);
                        }
                    }
                    for (Component c : all((Container) w)) {
                        if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(button)) {
                            ((AbstractButton) c).doClick();
                        }
                    }
                }
            }
        });
    }

    @Test
    public void drillDownOkChangesTheRowAndCancelDoesNot() throws Exception {
        drillDown("0.76", "0.5", "OK");
        assertEquals("0.5", data.getColumnValue(1, "operation", "rowspace"));
        assertEquals("1.0", data.getColumnValue(1, "crop", "tgtyield"));
        drillDown("0.5", "0.9", "Cancel");
        assertEquals("0.5", data.getColumnValue(1, "operation", "rowspace"));
    }

    @Test
    public void killFlagEditorStoresTheChosenKey() throws Exception {
        EventQueue.invokeAndWait(() -> {
            view.editCellAt(3, 4);
            KillComboBoxCellEditor editor = (KillComboBoxCellEditor) view.getEditorComponent();
            assertEquals(3, editor.getItemCount());
            assertEquals("Kill all crops", editor.getSelectedItem());
            editor.setSelectedItem("Kill live or dormant crop");
            view.getCellEditor().stopCellEditing();
        });
        assertEquals("1", data.getColumnValue(3, "operation", "kilflag"));
        EventQueue.invokeAndWait(() -> {
            view.editCellAt(0, 4);
            assertEquals(0, ((KillComboBoxCellEditor) view.getEditorComponent()).getItemCount());
        });
    }

    @Test
    public void killFlagCellShowsTheSelection() throws Exception {
        EventQueue.invokeAndWait(() -> {
            view.changeSelection(3, 4, false, false);
            Component flag = view.prepareRenderer(view.getCellRenderer(3, 4), 3, 4);
            assertEquals(view.getSelectionBackground(), flag.getBackground());
            assertEquals("Kill all crops", ((KillComboBoxCellRenderer) flag).getSelectedItem());
        });
    }

    @Test
    public void editorsLeftUnchangedOnTheBlankRowAddNoRow() throws Exception {
        for (int column : new int[]{1, 3, 4}) {
            EventQueue.invokeAndWait(() -> {
                view.editCellAt(12, column);
                view.getCellEditor().stopCellEditing();
            });
            assertEquals(12, data.size());
        }
    }

    @Test
    public void lazyFolderNodeGetsItsChildren() throws Exception {
        WepsTreeNodeFile db = new WepsTreeNodeFile(new TFile("db"));
        LazyTree tree = new LazyTree();
        TreeNode[] operations = new TreeNode[1];
        // Whether each change of the tree's structure came on the event thread.
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        EventQueue.invokeAndWait(() -> {
            tree.setModel(new DefaultTreeModel(db) {
                private static final long serialVersionUID = 1L;

                @Override
                public void nodeStructureChanged(TreeNode node) {
                    onEventThread.add(EventQueue.isDispatchThread());
                    super.nodeStructureChanged(node);
                }
            });
            tree.expandPath(new TreePath(db));
            // The root, expanded with the model, gets no "Loading" row above its children.
            assertEquals("crops", db.getChildAt(0).toString());
            operations[0] = db.getChildAt(1);
            tree.expandPath(new TreePath(new Object[]{db, operations[0]}));
        });
        for (int i = 0; i < 100 && onEventThread.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList(true), onEventThread);
        assertEquals(3, db.getChildCount());
        assertEquals(7, operations[0].getChildCount());
        assertEquals("Add_residue.oprn", operations[0].getChildAt(0).toString());
    }

    @Test
    public void fileNodeReportsAChangeTwoLevelsBelow() throws Exception {
        File deep = tmp.newFolder("a", "b");
        WepsTreeNodeFile root = new WepsTreeNodeFile(new TFile(tmp.getRoot()));
        assertFalse(root.updateSubtree());
        assertTrue(new File(deep, "new.man").createNewFile());
        assertTrue(root.updateSubtree());
    }

    @Test
    public void addNotifyReturnsOnlyTheChildrenTheNodeMade() throws Exception {
        DefaultMutableTreeNode loading = new DefaultMutableTreeNode("Loading");
        DefaultMutableTreeNode own = new DefaultMutableTreeNode("own");
        AbstractLazyLoadingTreeNode node = new AbstractLazyLoadingTreeNode() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void initChildren() {
                // The tree inserts its loading row from the event thread while the children are made.
                try {
                    EventQueue.invokeAndWait(() -> insert(loading, 0));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                add(own);
            }
        };
        assertArrayEquals(new MutableTreeNode[]{own}, node.addNotify());
    }
}
