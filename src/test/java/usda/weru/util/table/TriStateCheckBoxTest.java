/*
 * Checks that each setSelected(true) steps the state 0, 1, 2, then back to 0. setSelected(false)
 * leaves the state alone, isSelected stays false, and setSelectionState sets a state directly.
 */
package usda.weru.util.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The three-state cycle of the check box.
 */
public class TriStateCheckBoxTest {

    @Test
    public void selectingCyclesEmptyLeftRightAndTheBoxStaysUnchecked() {
        TriStateCheckBox box = new TriStateCheckBox();
        assertEquals(0, box.getSelectionState());
        box.setSelected(true);
        assertEquals(1, box.getSelectionState());
        box.setSelected(true);
        assertEquals(2, box.getSelectionState());
        box.setSelected(false);
        assertEquals(2, box.getSelectionState());
        box.setSelected(true);
        assertEquals(0, box.getSelectionState());
        assertFalse(box.isSelected());
        box.setSelectionState(2);
        assertEquals(2, box.getSelectionState());
    }
}
