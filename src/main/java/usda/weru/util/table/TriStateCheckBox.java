package usda.weru.util.table;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;

import usda.weru.resources.Resources;

/** A TriStateCheckBox
 * This is a JCheckBox with 3 states: empty, left, right
 * @see javax.swing.JCheckBox
 */
public class TriStateCheckBox extends JCheckBox {
	static final boolean midState = true;
	private static final long serialVersionUID = 76L;

	private static final Icon empty = Resources.getIcon("empty.jpg"), left = Resources.getIcon("left.jpg"), right = Resources.getIcon("right.jpg");
	
	/** get the selection state
	 * @return 0 for empty, 1 for left, 2 for right
	 */
	public int getSelectionState() {
		return state;
	}

	/** set the selection state
	 * 
	 * @param selection	0 for empty, 1 for left, 2 for right
	 */
	public void setSelectionState(int selection) {
		state = selection;
		setSelected(false);
	}
	@Override
	public void setSelected(boolean state) {
		// Selecting advances the state instead of checking the box; false leaves it unchanged.
		setSelectionState(state);
	}
	/** advance to the next selection state when selected
	 * The state cycles empty, left, right and back to empty;
	 * the underlying check box always stays unselected
	 * 
	 * @param selection	true to advance the state
	 */
	public void setSelectionState(boolean selection) {
		if (selection) {
			// Wraps after the third state, so 2 advances to 0.
			state = ++state == 3? 0 : state;
			// Super bypasses the override, which would only re-enter setSelectionState; the box
			// stays unchecked.
			super.setSelected(false);
		}
	}
	private int state = 0;
	public TriStateCheckBox() {
		this(0);
	}
	public TriStateCheckBox(int selection) {
		state = selection;
	}
	@Override
	public void paint(Graphics graph) {
		// Icon follows state at each paint; other values keep the last icon.
		switch (state) {
		case 0:
			this.setIcon(empty);
			break;
		case 1:
			this.setIcon(left);
			break;
		case 2:
			this.setIcon(right);
			break;
		}
		super.paint(graph);
	}
}
