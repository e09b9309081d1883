/*
 * A combo box cell editor that shows the values of a key-to-value table and hands back the key of
 * the chosen value. KillComboBoxSupport fills the item lists at construction and again in
 * initialize for each cell. getCellEditorValue maps the selection back through a full scan of the
 * table.
 */
package usda.weru.mcrew;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.editors.JCComboBoxCellEditor;

import java.awt.AWTEvent;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.function.BiConsumer;

/**
 * Combo box cell editor that stores the key of the chosen value.
 */

public class KillComboBoxCellEditor extends JCComboBoxCellEditor {

	ArrayList<String> names;
	Hashtable<String, String> choices;
	JCComboBoxCellEditor empty = new JCComboBoxCellEditor();
	boolean haskilflag;

	public KillComboBoxCellEditor(Hashtable<String, String> choices) {
		this.choices = choices;
		names = new ArrayList<String>();
		KillComboBoxSupport.parseChoices(this, choices, names);
	
	}

	@Override
	public void initialize(AWTEvent ev, JCCellInfo cellInfo, Object o) {
		haskilflag = KillComboBoxSupport.setComboItems(this, cellInfo, choices, names);
	}

	@Override
	public Object getCellEditorValue() {
		String selected = (String)this.getSelectedItem();
		
		//more than one key to vals may be saved, so handled in iterator looping over key/set
		if(haskilflag && choices != null) {
			// When several keys share the selected value, the last one forEach visits wins, and
			// Hashtable order is unspecified; with no match, or when haskilflag is false, the
			// result is an empty string.
			MyGetKeyFromValCompare comparator = new MyGetKeyFromValCompare(selected); 
			choices.forEach(comparator);
			return comparator.getKey();
		}
		return "";
	}

	@Override
	public Component getComponent() {
		return this;
	}

	public class MyGetKeyFromValCompare implements BiConsumer<String, String> {

		String val;
		String key;
		
		public MyGetKeyFromValCompare(String searchValue) {
			val = searchValue;
			key = "";  
		}

		@Override
		public void accept(String t, String u) {
			// A null selected value throws here on every entry and is swallowed, leaving the key
			// empty.
			try {
				if(val.equals(u)) {
					key = t;
				}
			} catch(NullPointerException e) {
			}
		}
		String getKey() { return key; }
	}
}
