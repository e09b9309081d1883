/*
 * Drives MCREWWindow, either through its main method or built directly, over the example
 * management: the table it shows, removal of rows by the Delete key and their undo, cell colouring
 * and refused saving for a value past an absolute limit, a save-as round trip, saves refused by
 * failed checks, and a new management. Swing work is pushed through EventQueue.invokeAndWait so it
 * runs on the event thread, and tearDown disposes all frames so no window lives on into the next
 * test.
 */
package usda.weru.mcrew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.table.JCTable;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import usda.weru.mcrew.InputLimits.TableStatus;

/**
 * The editor started from its main, its table and its file commands.
 */
public class MCREWWindowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by start(), or built directly by tests that don't need the main path.
     */
    private MCREWWindow window;

    @After
    public void tearDown() throws Exception {
        // Disposal runs on the event thread and takes every frame, those opened by main as well as
        // directly built windows.
        EventQueue.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                frame.dispose();
            }
        });
    }

    private MCREWWindow start() throws Exception {
        MCREWWindow.main(new String[]{ManageDataTest.EXAMPLE});
        // An empty task queued behind whatever main posted, so the window exists before the frames
        // are searched.
        EventQueue.invokeAndWait(() -> { });
        for (Frame frame : Frame.getFrames()) {
            // Only displayable frames count, which skips frames disposed by earlier tests; if
            // several match, the last one found is kept.
            if (frame instanceof MCREWWindow && frame.isDisplayable()) {
                window = (MCREWWindow) frame;
            }
        }
        return window;
    }

    @Test
    public void startsOnAManagementAndShowsItsRows() throws Exception {
        start();
        assertTrue(window.isVisible());
        JTable table = window.getTablePanel().getTable().getJCTable().getTable();
        // The 12 management rows plus one blank row after them, whose date cell shows
        // EMPTY_OBJECT.
        assertEquals(13, table.getRowCount());
        assertEquals("Planter_row", table.getValueAt(1, 1));
        assertEquals("Kill flag", table.getColumnName(4));
        assertEquals(ManageData.EMPTY_OBJECT, table.getValueAt(12, 0));
    }

    @Test
    public void deleteKeyAndUndoChangeDataAndView() throws Exception {
        start();
        Table table = window.getTablePanel().getTable();
        ManageData data = (ManageData) table.getJCTable().getDataSource();
        EventQueue.invokeAndWait(() -> {
            table.getJCTable().setSelectedRows(2, 3);
            // Rows 2 and 3 are selected, and the key release is what triggers the deletion.
            table.keyReleased(new KeyEvent(table, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        });
        // Two data rows are gone, leaving 10 plus the blank row in the view, and row 2 now shows
        // what was row 4.
        assertEquals(10, data.size());
        assertEquals(11, table.getJCTable().getTable().getRowCount());
        assertEquals("Drill_grain", table.getJCTable().getTable().getValueAt(2, 1));
        // undoDelete puts both rows back where they were.
        EventQueue.invokeAndWait(table::undoDelete);
        assertEquals(13, table.getJCTable().getTable().getRowCount());
        assertEquals("Harvest_grain", table.getJCTable().getTable().getValueAt(2, 1));
    }

    @Test
    public void valueOutsideAnAbsoluteLimitIsColouredAndNotSaved() throws Exception {
        start();
        JCTable jcTable = window.getTablePanel().getTable().getJCTable();
        // No background before the edit means no status colour has been set on this cell.
        assertNull(jcTable.getCellBackground(1, 3));
        // 9 lies past an absolute limit of this column, so the cell takes the NOSAVE colour.
        EventQueue.invokeAndWait(() -> jcTable.getTable().setValueAt("9", 1, 3));
        assertEquals("9", jcTable.getTable().getValueAt(1, 3));
        assertEquals(Table.getStatusColor(TableStatus.NOSAVE), jcTable.getCellBackground(1, 3));
        File file = new File(tmp.getRoot(), "limits.man");
        // save returns the messages that stopped it; here there is one and no file is written.
        List<String> msgs = window.save(file.getPath());
        assertEquals(1, msgs.size());
        assertFalse(file.exists());
    }

    @Test
    public void saveAsWritesAFileThatReadsBackEqual() throws Exception {
        window = new MCREWWindow();
        // Opens the XML form of the example; saving writes a .man file whose data reads back equal
        // to the panel's.
        assertEquals(ManageData.kSuccess, window.open("examples/corn_wheat_3yr.xml"));
        File file = new File(tmp.getRoot(), "saved.man");
        assertTrue(window.save(file.getPath()).isEmpty());
        assertEquals(window.getTablePanel().getData(), ManageDataTest.read(file.getPath()));
    }

    @Test
    public void saveRefusesAManagementWhoseChecksFail() throws Exception {
        window = new MCREWWindow();
        window.open(ManageDataTest.EXAMPLE);
        // The example spans 3 years, so setting 2 fails the check with the message asserted below.
        window.getTablePanel().setRotationYears(2);
        File file = new File(tmp.getRoot(), "refused.man");
        List<String> msgs = window.save(file.getPath());
        assertEquals("The numbers of rotation years is incorrectly set.", msgs.get(0));
        assertFalse(file.exists());

        window.getTablePanel().setRotationYears(3);
        // With the years corrected, an inserted row alone still makes the two-argument save fail
        // and write nothing.
        window.getTablePanel().getTable().insertRow();
        assertFalse(window.save(file.getPath(), true).isEmpty());
        assertFalse(file.exists());
    }

    @Test
    public void newGivesTheEmptyManagementOfTheStart() throws Exception {
        window = new MCREWWindow();
        window.open(ManageDataTest.EXAMPLE);
        window.newManagement();
        // A freshly built window's data serves as the reference for the empty starting management.
        assertEquals(new MCREWWindow().getTablePanel().getData(), window.getTablePanel().getData());
    }
}
