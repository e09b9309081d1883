package usda.weru.mcrew;

import com.klg.jclass.cell.JCCellEditor;
import com.klg.jclass.cell.JCCellEditorListener;
import com.klg.jclass.cell.JCCellEditorSupport;
import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.JCComponentCellRenderer;
import com.klg.jclass.cell.JCKeyModifier;

import de.schlichtherle.truezip.file.TFile;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import usda.weru.mcrew.gui.FileDropDown_n;
import usda.weru.util.tree.WepsTreeModel;
import usda.weru.util.tree.WepsTreeModelCrop;
import usda.weru.util.tree.WepsTreeModelOp;
import usda.weru.util.tree.WepsTreeNode;
import usda.weru.util.tree.WepsTreeNodeFile;

/**
 * A file drop down list to be displayed in the crop or operation column.
 */
public class FileDropDown extends FileDropDown_n implements JCComponentCellRenderer, JCCellEditor,
		PropertyChangeListener {
	
	private static final long serialVersionUID = 1L;

	/** Enumeration of supported file types. */
	public static enum FileType {
		/** Crop files. */
		Crop,

		/** Operation files (.oprn). */
		Operation
	};
	
	/** Enumeration of invocation methods. */
	public static enum Invoke {
		/** Displays the popup menu. */
		Menu,
		
		/** Displays the drop down popup. */
		Popup,
		
		/** Displays the drilldown input screen. */
		Drilldown
	};
	
	/** Static logging facility. */
	private static final Logger logger = Logger.getLogger(FileDropDown.class);
	
	/** Dummy JComponent for returning something to the cell renderer system. */
	protected final JComponent DUMMY = new JLabel();
	
	/** Reserved keys. */
	private static final JCKeyModifier[] KEY_MODIFIERS = new JCKeyModifier[] {
		new JCKeyModifier(KeyEvent.VK_DOWN, 16),
		new JCKeyModifier(KeyEvent.VK_UP, 16),
		new JCKeyModifier(KeyEvent.VK_LEFT, 16),
		new JCKeyModifier(KeyEvent.VK_RIGHT, 16) };
	
	/** Type of file.  Should be of value FileType.Operation or FileType.Crop. */
	protected FileType c_type;
	
	/** File used to locate files. */
	protected TFile c_file;
	
	/** The "main" table this file drop down is in. */
	protected Table c_table;
	
	/** Mouse adapter to use in this dropdown. */
	private Table.MyMouseAdapter c_mouseAdapter;
	
	/** Internal <code>FileFilter</code> used to find files. */
	protected FileFilter c_fileFilter;
	
	/** Internal <code>Comparator</code> used to sort files. */
	protected static Comparator<File> c_fileComparator;
	
	/** Flag indicating if this component is an editor. */
	protected boolean c_isEditor;
	
	/** Flag indicating if this component is selected. */
	protected boolean c_selected;
	
	/** The initial event.  This will be either <code>null</code> or contain 
	 * <code>MouseEvent</code> data. */
	protected AWTEvent c_initialEvent;
	
	/** The action to invoke later on the event queue, determined from
	 * the initial event when the component is painted. */
	protected Invoke c_invokeLater;
	
	/** Flag indicating if the initial event still has to be tested. */
	protected boolean c_testUserEntry;
	
	/** Cell data. */
	protected Object c_data;
	
	/** Internal <code>JCCellEditorSupport</code> object used to notify
	 * cell editor listeners. */
	protected JCCellEditorSupport c_support = new JCCellEditorSupport();
	
	/** Tree root node. */
	private InternalRootNode c_root;
	
	/** Tree model. */
	protected WepsTreeModel c_model;
	
	/** Initializes this component for a file type.  The <code>type</code> 
	 * parameter should be of value FileType.Operation or FileType.Crop.
	 */
	public FileDropDown(FileType type){
		// The same instance serves as renderer and editor. c_isEditor follows whichever role was
		// entered last.
		super();
		c_type = type;
		g_dropdown.setRootVisible(false);
		// A null type gets no selection listener, so picking an item never reaches the table.
		if(type != null){
			g_dropdown.addPropertyChangeListener(this);
			g_dropdown.setSelectOnLossOfFocus(false);
		}
		DUMMY.setOpaque(true);
		addKeyListener(new KeyListener(){

			public void keyPressed(KeyEvent e) {
				// Needs setTable first, because key events are forwarded to c_table.
				c_table.keyPressed(e);
			}

			public void keyReleased(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_DELETE){
					c_table.keyReleased(e);
				}
			}

			public void keyTyped(KeyEvent e) {
				c_table.keyTyped(e);
			}
			
		});
		
		// Any type other than Operation, including null, gets the crop model.
		if(c_type == FileType.Operation){
			c_model = new WepsTreeModelOp(g_dropdown, true);
		} else {
			c_model = new WepsTreeModelCrop(g_dropdown, true);
		}
		g_dropdown.setModel(c_model);

	}
	
	/** Sets the table this drop down is housed in. */
	public void setTable(Table table){
		c_table = table;
		if(c_table == null){
			// Drops the stored mouse event so a later paint or Invoker does not act on it without
			// a table.
			c_initialEvent = null;
		}
	}
	
	/** Sets the mouse adapter. */
	public void setMouseAdapter(Table.MyMouseAdapter adapter){
		c_mouseAdapter = adapter;
	}
	
	/** Sets the base file used to locate model files. */
	public void setFile(TFile file){
		c_file = file;
		// Must come before refreshFiles, which reads c_root's children.
		c_root = new InternalRootNode(c_file);
		refreshFiles();
	}
	
	/** Reparses and reloads files. */
	public void refreshFiles(){
                // The model is rebuilt on every call. A top-level .zip directory is expanded only
                // when every top-level file node is a directory and exactly one name ends in
                // ".zip". Any plain file, or a second zip, returns early with nothing expanded.
                if(c_type == FileType.Operation){
                    c_model = new WepsTreeModelOp(g_dropdown, true);
		} else {
                    c_model = new WepsTreeModelCrop(g_dropdown, true);
		}
		g_dropdown.setModel(c_model);
		if(c_root != null) c_model.setRoot(c_root);
		
		TreeNode toExpand = null;
		for(int i = 0; i < c_root.getChildCount(); i++){
			TreeNode node = c_root.getChildAt(i);
			if(node instanceof WepsTreeNodeFile){
				TFile file = ((WepsTreeNodeFile)node).getNodeData();
				if(!file.isDirectory()){
					return;
				}
				if(file.getName().toLowerCase().endsWith(".zip")){
					if(toExpand != null){
						return;
					}
					toExpand = node;
				}
			}
		}
		
		if(toExpand != null){
                    c_model.getPathToRoot(toExpand);
                    
                    g_dropdown.getTree().expandPath(new TreePath(c_model.getPathToRoot(toExpand)));
		}
	}

	/** {@inheritDoc} */
	@SuppressWarnings("deprecation")
	@Override
	public void setBounds(int x, int y, int width, int height){
		// A renderer gets one extra pixel of width. An editor is inset, so a 100-wide cell at
		// (0,0) becomes (2,1) with width 96.
		if(!c_isEditor){
			super.setBounds(x, y, width + 1, height);
		} else {
			super.setBounds(x + 2, y + 1, width - 4, height);
		}
	}
	
	/** Initializes this component. */
	protected void init(JCCellInfo info, Object o){
		c_data = o;
		if(c_type != null){
			// The combo box holds only the current cell value, so it always shows the cell's own
			// data.
			g_dropdown.getComboBox().removeAllItems();
			g_dropdown.getComboBox().addItem(o);
			g_dropdown.getComboBox().setSelectedItem(o);
			g_dropdown.getTree().scrollRowToVisible(-1);
			g_dropdown.getTree().setSelectionRow(-1);
		} else {
			g_dropdown.getComboBox().removeAllItems();
			g_dropdown.getComboBox().addItem(o);
			g_dropdown.getComboBox().setSelectedItem(o);
		}
		
		Color background = null;
    	Color foreground = null;
    	if(!c_selected){
			background = info.getBackground();
			foreground = info.getForeground();
    	} else {
    		background = info.getSelectedBackground();
    		foreground = info.getSelectedForeground();
    	}
		
		setBackground(background);
		setForeground(foreground);
		g_dropdown.setBackground(background);
		g_dropdown.setForeground(foreground);
		g_drilldown.setBackground(background);
		g_drilldown.setForeground(foreground);
		// The tree keeps a white background whatever the cell colours are.
		g_dropdown.getTree().setBackground(Color.WHITE);
	}

	/** {@inheritDoc} */
	@SuppressWarnings("deprecation")
	public Component getRendererComponent(JCCellInfo info, Object o, boolean selected) {
		c_isEditor = false;
		// A null cell is drawn as a disabled placeholder, not as a dropdown.
		if(o == null){
			DUMMY.setBackground(selected ? info.getSelectedBackground() : MCREWConfig.getDisabledColor());
			DUMMY.setForeground(selected ? info.getSelectedForeground(): info.getForeground());
			return DUMMY;
		}
		if(o == ManageData.EMPTY_OBJECT){
			o = "";
		}
		c_selected = selected;
		init(info, o);
		
		return this;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("deprecation")
	public void initialize(AWTEvent anEvent, JCCellInfo info, Object o) {
		c_isEditor = true;
		if(o == null){
			g_dropdown.setVisible(false);
			g_drilldown.setVisible(false);
		} else {
			g_dropdown.setVisible(true);
			g_drilldown.setVisible(true);
		}
		if(o == ManageData.EMPTY_OBJECT){
			o = "";
		}
		
		c_initialEvent = anEvent;
		init(info, o);
		
		// Defers the hit-test to the first paint, when this component's screen position is known.
		c_testUserEntry = true;
		c_invokeLater = null;
		if(anEvent instanceof MouseEvent){
			MouseEvent me = (MouseEvent)anEvent;
			// A double click adds column data. A single click with any button but the left one
			// cancels the edit.
			if(me.getClickCount() > 1){
				c_table.addColumnData();
			} else if(me.getButton() != MouseEvent.BUTTON1){
				c_table.getJCTable().cancelEdit(true);
			}
		}
	}

	/** {@inheritDoc} */
	public Component getComponent() {
		return this;
	}
	
	/** {@inheritDoc} */
	public Object getCellEditorValue() {
		// Returns a file only when a tree file node is selected. The plain value put in by init
		// yields null.
		Object item = g_dropdown.getSelectedItem();
		if(item instanceof WepsTreeNodeFile){
			return ((WepsTreeNodeFile)item).getNodeData();
		}
		return null;
	}

	/** {@inheritDoc} */
	public boolean stopCellEditing() {
		// Selections reach the table through propertyChange, which commits directly, so stopping
		// and modification checks are no-ops.
		return true;
	}

	/** {@inheritDoc} */
	public boolean isModified() {
		return false;
	}

	/** {@inheritDoc} */
	public void cancelCellEditing() {}

	/** {@inheritDoc} */
	public JCKeyModifier[] getReservedKeys() {
		// Returns a copy so callers cannot change the shared array.
		return KEY_MODIFIERS != null ? Arrays.copyOf(KEY_MODIFIERS, KEY_MODIFIERS.length) :
	        new JCKeyModifier[0];
	}

	/** {@inheritDoc} */
	public void addCellEditorListener(JCCellEditorListener listener) {
		c_support.addCellEditorListener(listener);
	}

	/** {@inheritDoc} */
	public void removeCellEditorListener(JCCellEditorListener listener) {
		c_support.removeCellEditorListener(listener);
	}

	/** Returns an internal <code>FileFilter</code> used to find files. */
	synchronized FileFilter getFileFilter(){
		// Built once and cached. Because it reads c_type on each call, it filters by the current
		// type.
		if(c_fileFilter == null){
			c_fileFilter = new FileFilter(){

				public boolean accept(File file) {
                                    
					// Directories whose names start with ".svn" are hidden, and all other
					// directories are kept. Files are matched by suffix, ignoring case and
					// surrounding spaces. A null type accepts every file.
					if(file.isDirectory()
							&& file.getName().toLowerCase().startsWith(".svn")){
						return false;
					}
					if(file.isDirectory()){
						return true;
					}
					if(c_type == FileType.Operation){
						return file.getName().toLowerCase().trim().endsWith(".oprn");
					} else if(c_type == FileType.Crop){
						return file.getName().toLowerCase().trim().endsWith(".crop");
					}
					return true;
				}
				
			};
		}
		return c_fileFilter;
	}
	
	/** {@inheritDoc} */
	public void paint(Graphics g){
		// With no data, paints the disabled placeholder and leaves editing.
		if(c_data == null){
			DUMMY.setBackground(MCREWConfig.getDisabledColor());
			DUMMY.paint(g);
			cancelCellEditing();
			return;
		}
		super.paint(g);
		
		if(c_testUserEntry){
			if(c_initialEvent != null
					&& c_initialEvent instanceof MouseEvent){
				MouseEvent me = (MouseEvent)c_initialEvent;
				try {
					int x, y, mx, my;
					// Converts the click from screen coordinates to this component's own
					// coordinates. getLocationOnScreen throws when the component is not showing,
					// which the catch below ignores.
					x = getLocationOnScreen().x;
					y = getLocationOnScreen().y;
					mx = me.getXOnScreen();
					my = me.getYOnScreen();
					x = mx - x;
					y = my - y;
					
					Component comp = getComponentAt(x, y);
					if(comp == g_drilldown){
						c_invokeLater = Invoke.Drilldown;
					} else if(comp == g_dropdown){
						if(me.getButton() == MouseEvent.BUTTON1){
							// Only the rightmost 25 pixels of the dropdown open the popup. A left
							// click elsewhere cancels the edit.
							if(x > g_dropdown.getWidth() - 25){
								c_invokeLater = Invoke.Popup;
							} else {
								c_table.getJCTable().cancelEdit(true);
							}
						} else if(me.getButton() == MouseEvent.BUTTON2){
							c_invokeLater = Invoke.Menu;
						}
					}
				} catch(Exception e){
				}
			}
			
			// Cleared so that only the first paint after initialize tests the click.
			c_testUserEntry = false;
		}
		
		if(c_invokeLater != null){
			// Each paint can queue an Invoker, but the first one to run clears c_invokeLater, so
			// the action happens once.
			SwingUtilities.invokeLater(new Invoker());
		}
	}
	
	/** Internal <code>Runnable</code> class used to invoke off the event queue. */
	class Invoker implements Runnable {

		public void run() {
			if(c_invokeLater != null){
				switch(c_invokeLater){
				case Popup:
					// Skipped if the dropdown is no longer showing or its popup is already open.
					if(g_dropdown.isShowing() && !g_dropdown.isPopupVisible()){
						g_dropdown.showPopup();
					}
					break;
				case Drilldown:
					c_table.getJCTable().cancelEdit(true);
					g_drilldown.doClick();
					break;
				case Menu:
					// Replays the original click to the table's mouse adapter.
					c_mouseAdapter.mousePressed((MouseEvent)c_initialEvent);
					break;
				}
				c_invokeLater = null;
			}
		}
		
	}
	
	/** {@inheritDoc} */
	@Override
	protected void dropdownMouseClicked(MouseEvent evt) {
		if(evt.getButton() != MouseEvent.BUTTON1){
			// The edit is cancelled and focus is given back to the table before the translated
			// event is passed to the mouse adapter.
			c_table.getJCTable().cancelEdit(true);
			MouseEvent me = c_mouseAdapter.translateEvent(evt);
			c_table.requestFocusInWindow();
			c_mouseAdapter.mousePressed(me);
		} else if(evt.getClickCount() > 1){
			c_table.addColumnData();
		}
	}
	
	/** {@inheritDoc} */
	@Override
	protected void drilldownActionPerformed(ActionEvent evt){
		// Commits first so the drilldown screen sees the current cell value.
		c_table.getJCTable().commitEdit(true);
		c_mouseAdapter.openDrillDownScreen();
	}

	/** {@inheritDoc} */
	public void propertyChange(PropertyChangeEvent event) {
		if("selectedItem".equals(event.getPropertyName())){
			Object selectedItem = event.getNewValue();
			TFile file = null;
			try {
				if(selectedItem instanceof WepsTreeNode){
					file = ((WepsTreeNode)selectedItem).getNodeData();
				}
			} catch(IOException e){
				// When the node's data cannot be read, a "no crop" placeholder is shown. file
				// stays null, so the table is left unchanged.
				g_dropdown.getComboBox().addItem("no crop");
				g_dropdown.getComboBox().setSelectedItem("no crop");
			}
			if(file != null){
				c_table.addColumnData(file);
				c_table.getJCTable().commitEdit(true);
			}
		}
	}
	
	/** Internal root node class. */
	private class InternalRootNode extends WepsTreeNodeFile {
		
		private static final long serialVersionUID = 1L;

		public InternalRootNode(TFile file){
			// Children are filtered by getFileFilter, and therefore by c_type.
			super(file, getFileFilter());
		}
		
	}

}
