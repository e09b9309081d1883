package usda.weru.mcrew;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.renderers.JCComboBoxCellRenderer;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class KillComboBoxCellRenderer extends JCComboBoxCellRenderer {

		ArrayList<String> names;
		Hashtable<String, String> choices;
		boolean haskilflag;
		protected final JComponent DUMMY = new JLabel();

		public KillComboBoxCellRenderer(Hashtable<String, String> choices) {
			this.choices = choices;
			names = new ArrayList<>();
			KillComboBoxSupport.parseChoices(this, choices, names);
			DUMMY.setOpaque(true);
		}
		
	    public Component getRendererComponent(JCCellInfo cellInfo, Object o, boolean selected) {
			// A null value is drawn as a blank label in the disabled colour unless selected, and
			// no combo items are loaded for it.
			if (o == null) {
				DUMMY.setBackground(selected ? cellInfo.getSelectedBackground() : MCREWConfig.getDisabledColor());
				DUMMY.setForeground(selected ? cellInfo.getSelectedForeground() : cellInfo.getForeground());
				return DUMMY;
			}
			
			// The cell's value and colours go through the combo renderer first. Items are then
			// reset from cellInfo on every call, so they follow the cell being drawn.
			super.getRendererComponent(cellInfo, o, selected);
			haskilflag = KillComboBoxSupport.setComboItems(this, cellInfo, choices, names);

			return this;
		}
}
