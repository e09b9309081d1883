package usda.weru.util.wepsFileChooser2;

import de.schlichtherle.truezip.file.TFile;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;

import usda.weru.remoteDataAccess.remoteFiles.WepsBaseFile;
import usda.weru.util.Util;

public class WfcPathComboBox extends JComboBox<WfcPathComboBox.WFC_PathComboElement> implements PropertyChangeListener
{
	static final long serialVersionUID=1l;
	
	WFC_comboBoxModel				pathComboModel;
	/**
	 * This placeholder starts the field so the first action event has an old file to report.
	 */
	WFC_PathComboElement			selectedItem = new WFC_PathComboElement(new WepsBaseFile());
	
	WFC_PathComboElement			defaultDirElement;
	WFC_PathComboElement			projDirElement;
	WFC_PathComboElement			homeDirElement;
	WFC_PathComboElement			dbDirElement;
	WFC_PathComboElement			wepsHomeDirElement;
	
	public static String			propChangeCmdStrPathChanged		= "WFC_ComboBox_path_changed";
	public static String			propChangeCmdStrUpdatePath		= "WFC_ComboBox_update_path";
	
	public WfcPathComboBox()
	{
		super();
		
		setRenderer(new WfcPathComboBox.WFC_cbRenderer());
		pathComboModel		= new WfcPathComboBox.WFC_comboBoxModel(this);
		// The model listens for item events so that selecting an entry can trim its root list.
		addItemListener( pathComboModel );
		setModel(pathComboModel);
		
		defaultDirElement	= null;
		projDirElement		= null;
		homeDirElement 		= null;
		dbDirElement		= null;

		addActionListener(this);
	}
	
	public File getSelectedDir()
	{
		return selectedItem.file;
	}
	
	public void addItem(File item)
	{
		super.addItem(new WFC_PathComboElement(item));
		pathComboModel.setDefaultSelection();
	}
	
	public void deleteAll()
	{
		pathComboModel.deleteAll();
		// The cached elements stood in the removed lists, so they are made anew when next selected.
		projDirElement		= null;
		homeDirElement		= null;
		dbDirElement		= null;
		wepsHomeDirElement	= null;
	}
	
	public void setDefaultDir(File defaultDir)
	{
		defaultDirElement = new WFC_PathComboElement(defaultDir);
	}
	
	public void selectDefaultDir()
	{
		if(defaultDirElement != null)
		{
			pathComboModel.setSelectedItem(defaultDirElement);
		}
	}
	
	public void selectProjDir()
	{
		if(projDirElement == null)
		{
			projDirElement = new WFC_PathComboElement(new File(Util.getProperty("project.directory")));
			super.addItem(projDirElement);
			// The element passed to addItem is not the one stored, so the stored instance is kept
			// for later identity-based reselection.
			projDirElement = pathComboModel.selectNewestItem();
		}
		else
		{
			pathComboModel.setSelectedItem(projDirElement);
		}
	}
	
	public void selectDbDir()
	{
		if(dbDirElement == null)
		{
			dbDirElement = new WFC_PathComboElement(new File(Util.getProperty("weps.databases")+"/db"));
			super.addItem(dbDirElement);
			dbDirElement = pathComboModel.selectNewestItem();
		}
		else
		{
			pathComboModel.setSelectedItem(dbDirElement);
		}
	}
	
	public void selectWepsHome()
	{
		if(wepsHomeDirElement == null)
		{
			wepsHomeDirElement = new WFC_PathComboElement(new File(Util.getProperty("weps.home")));
			super.addItem(wepsHomeDirElement);
			wepsHomeDirElement = pathComboModel.selectNewestItem();
		}
		else
		{
			pathComboModel.setSelectedItem(wepsHomeDirElement);
		}
	}
	
	public void selectDir(String initialPath)
	{
		parseDir(initialPath);
	}
	
	// Expands a leading ${property} reference in the path before selecting it.
	private void parseDir(String initialPath)
	{
		if(initialPath.contains("${") && initialPath.contains("}"))
		{
			// Only the first ${name} is expanded. For example, "${weps.home}/db" becomes the value
			// of Util.getProperty("weps.home") followed by "/db".
			String part = initialPath.substring(initialPath.indexOf('{')+1,initialPath.indexOf('}'));
			String firstPath = Util.getProperty(part);
			String lastPath =  initialPath.substring(initialPath.indexOf("}"));
			lastPath = lastPath.substring(1);
			initialPath = firstPath+lastPath;

			System.out.println("new path: "+ initialPath);
		}
		
		pathComboModel.setPath(initialPath);
	}
	
	public void selectHomeDir()
	{
		if(homeDirElement == null)
		{
			homeDirElement = new WFC_PathComboElement(new File(System.getProperty("user.home")));
			super.addItem(homeDirElement);
			homeDirElement = pathComboModel.selectNewestItem();
		}
		else
		{
			pathComboModel.setSelectedItem(homeDirElement);
		}
	}
	
	public void upOneDir()
	{
		pathComboModel.selectUpOneDir();
	}
	
	public void addAndSelectItem(File item)
	{
		// Nothing is added when item compares equal to the current directory.
		if(item.compareTo(getSelectedDir()) != 0)
		{
			super.addItem(new WFC_PathComboElement(item));
			
			pathComboModel.selectNewestItem();
		}
	}
	
	public void addToCurrentPath(File dir)
	{
		pathComboModel.addToCurrentPath(dir);
	}
	
	@Override public void propertyChange(PropertyChangeEvent evt)
	{
		// If telling this object to add an element to the current working path:
		if(evt.getPropertyName().equals(WfcPathComboBox.propChangeCmdStrUpdatePath))
		{
			this.addToCurrentPath((File) evt.getNewValue());
		}
	}

	@Override public void actionPerformed(ActionEvent e)
	{
		e.getActionCommand();
		e.paramString();
		WFC_PathComboElement	item = (WFC_PathComboElement) getSelectedItem();
		
		// The old value is sent before selectedItem is replaced. PropertyChangeSupport skips the
		// event when the old and new files are equal and non-null.
		firePropertyChange(propChangeCmdStrPathChanged, selectedItem.file, item.file);
		selectedItem = item;
	}

	protected class WFC_comboBoxModel extends DefaultComboBoxModel<WFC_PathComboElement> implements ItemListener
	{
		static final long				serialVersionUID = 1l;
		
		WfcPathComboBox						comboBox;
		
		protected ArrayList<ArrayList<WFC_PathComboElement>> roots;
		protected int							selectedItemIdx;
		protected WFC_PathComboElement			selectedItem;
		
		protected static final String	indentSrc = "                                                                      ";
		
		public WFC_comboBoxModel(WfcPathComboBox comboBox)
		{
			super();
			this.comboBox		= comboBox;
			roots				= new ArrayList<ArrayList<WFC_PathComboElement>>();
			selectedItemIdx		= -1;
			selectedItem		= new WFC_PathComboElement( new WepsBaseFile() );
		}
		
		//
		// Specific comboBox methods:
		//
		public void setDefaultSelection()
		{
			if(roots.size() > 0)
			{
				ArrayList<WFC_PathComboElement> l= roots.get(0);
				// The default is the deepest entry of the first root list.
				setSelectedItem(l.get(l.size()-1));
				fireContentsChanged(this, 0, 0);
			}
		}
		
		public WFC_PathComboElement selectNewestItem()
		{
			// Select the most recent element in the latest roots list.
			ArrayList<WFC_PathComboElement> l= roots.get(roots.size()-1);
			setSelectedItem(l.get(l.size()-1));
			
			// Firing a contents change lets the JComboBox see the new model selection and fire its
			// item and action events.
			fireContentsChanged(this, 0, 0);
			return (l.get(l.size()-1));
		}
		
		public void selectUpOneDir()
		{
			if(selectedItem.pathIdx > 0)
			{
				ArrayList<WFC_PathComboElement> l= roots.get(selectedItem.rootIdx);
				setSelectedItem(l.get(selectedItem.pathIdx-1));
				fireContentsChanged(this, 0, 0);
			}
		}
		
		public void addToCurrentPath(File dir)
		{
			File newFile = selectedItem.file;
			newFile = WepsBaseFile.newOfParentType(newFile, dir.getName());
			ArrayList<WFC_PathComboElement> l= roots.get(selectedItem.rootIdx);
			// pathIdx is the current list length, so the new child becomes the deepest entry of
			// the selected item's list.
			WFC_PathComboElement newItem = new WFC_PathComboElement(newFile, getIndent(l.size()), selectedItem.rootIdx, l.size());
			l.add(newItem);
			
			setSelectedItem(newItem);
			fireContentsChanged(this, 0, 0);
		}
		
		//
		// Protected methods for managing the roots structure:
		//
		protected ArrayList<WFC_PathComboElement> buildPath(File item, ArrayList<WFC_PathComboElement> list, int rootIdx)
		{
			if(item.getParentFile() != null)
			{
				list = buildPath(item.getParentFile(), list, rootIdx);
			}
			
			// Parents are added first, so each list runs from the filesystem root down to item,
			// and pathIdx equals depth. On Unix, /a/b gives "/", "a", "b" with pathIdx 0, 1, 2 and
			// prefixes of 0, 2 and 4 spaces.
			list.add(new WFC_PathComboElement(item, getIndent(list.size()), rootIdx, list.size()));

			return list;
		}
		
		/**
		 * Finds the unaltered absolute file for an element of a list in the roots structure.
		 * If the specified index (idx) does not exist, then the last element of the list is used.  
		 * @param list the list of the roots ArrayList structure.
		 * @param idx the element index of the specified list.
		 * @return a File object of the element in the roots structure.
		 */
		protected File getElementAbsoluteFile(ArrayList<WFC_PathComboElement> list, int idx)
		{
			// The file is rebuilt by appending the names of entries 1..idx to the list head. An
			// idx of 0 or less returns the head, and an idx past the end repeats the last name.
			File f = list.get(0).file;
			
			for(int i=1; i<=idx; i++)
			{
				if(i<0)
				{
					System.out.println("WARNING: Provided index in wepsFileChooser2\\WfcPathComboBox is less than 0. Pulling first element of list.");
					f = WepsBaseFile.newOfParentType(f, list.get(0).file.getName());
				}
				else if(i<list.size())
				{
					f = WepsBaseFile.newOfParentType(f, list.get(i).file.getName());
				}
				else
				{
					System.out.println("WARNING: Provided index in wepsFileChooser2\\WfcPathComboBox is out-of-bounds. Pulling last element of list.");
					f = WepsBaseFile.newOfParentType(f, list.get(list.size()-1).file.getName());
				}
			}
			
			return f;
		}
		
		/**
		 * Retrives the index of the specified element (absolute file path) in the roots list.<br>
		 * NOTE: this method traverses the roots ArrayList so it is recommended that this method be used only to get the index of the selected item.<br>
		 * <br>
		 * @param element the ComboBox element you'd like the index for.
		 * @return the index of the element or -1 if no matches exist.
		 */
		public int getElementIndex(WFC_PathComboElement element)
		{
			int rootIdx, elemIdx, rootOffset = 0;
			ArrayList<WFC_PathComboElement> elemList;
			
			for(rootIdx = 0; rootIdx<roots.size(); rootIdx++)
			{
				elemList = roots.get(rootIdx);
				for(elemIdx = 0; elemIdx< elemList.size(); elemIdx++)
				{
					// The match is by File.equals, not identity. The result is a flat index, so a
					// match at elemIdx 1 of the second list, after a first list of 3, gives 4.
					if(elemList.get(elemIdx).file.equals(element.file))
					{
						rootOffset += elemIdx;
						return rootOffset;
					}
				}
				rootOffset+=elemIdx;
			}
			
			return -1;
		}
		
		/**
		 * Retrieves the last element in the last list of the roots ArrayList structure.<br>
		 * NOTE: this method is more efficient than the getElementIndex() method.<br>
		 * 
		 * @return the last element in the last list of the roots ArrayList structure
		 */
		public WFC_PathComboElement getLastElement()
		{
			int rootIdx = roots.size()-1;
			ArrayList<WFC_PathComboElement> elemList = roots.get(rootIdx);
			int elemIdx = elemList.size()-1;
			
			return elemList.get(elemIdx);
		}
		
		protected WFC_PathComboElement buildNewElementIntoRoots(File elemFile)
		{
			return buildNewElementIntoRoots(elemFile, -1);
		}
		
		protected WFC_PathComboElement buildNewElementIntoRoots(File elemFile, int rootIdx)
		{
			ArrayList<WFC_PathComboElement> newList;
			// A negative rootIdx creates a new root list.
			if( rootIdx >= 0 )
			{
				// Rebuild the path and replace the specified root list with it.
				newList = buildPath(elemFile, new ArrayList<WFC_PathComboElement>(), rootIdx);
				roots.set(rootIdx, newList);
			}
			else
			{
				// Build the path and append it as a new root list.
				newList = buildPath(elemFile, new ArrayList<WFC_PathComboElement>(), roots.size());
				roots.add(newList);
			}
			
			// Return the new item just added to the structure.
			return newList.get(newList.size()-1);
		}
		
		protected String getIndent(int idx)
		{
			// Two spaces per depth level, taken from a 70-space source, so depths above 35 throw
			// StringIndexOutOfBoundsException.
			return indentSrc.substring(0, idx*2);
		}
		
		//
		// ComboBoxModel specific methods:
		//
		@Override public void itemStateChanged(ItemEvent e)
		{
			File elemFile = null;
			if(e.getStateChange() == ItemEvent.SELECTED)
			{
				WFC_PathComboElement element = (WFC_PathComboElement)e.getItem();
				// Selecting an entry rebuilds its root list down to that entry, so deeper entries
				// in the same list are dropped. Elements with rootIdx -1 are not in roots and are
				// ignored.
				if(element.rootIdx != -1)
				{
					//update selected item
					// Get the unaltered absolute file for the selected element. A cached element
					// that is no longer in its list (the list was rebuilt since) keeps its own file.
					ArrayList<WFC_PathComboElement> list = roots.get(element.rootIdx);
					elemFile = element.pathIdx < list.size() && list.get(element.pathIdx) == element
							? getElementAbsoluteFile(list, element.pathIdx) : element.file;
					// create new element using this absolute file
					buildNewElementIntoRoots(elemFile, element.rootIdx);

				}
			}

		}
		
		@Override public int getSize()
		{
			int size = 0;
			for(int i=0; i<roots.size(); i++)
			{
				size+=roots.get(i).size();
			}
			
			return size;
		}
		
		private void deleteAll()
		{
			int size = getSize();
			roots.removeAll(roots);
			selectedItem = new WFC_PathComboElement( new WepsBaseFile() );
			if(size > 0)
			{
				fireIntervalRemoved(this, 0, size-1);
			}
		}
		
		@Override public WFC_PathComboElement getElementAt(int index)
		{
			int rootIdx;
			int idx = index;
			int rootOffset = idx;
			
			for(rootIdx = 0; rootIdx<roots.size(); rootIdx++)
			{
				// This maps a flat index onto roots. For list sizes [3, 4], index 5 skips the
				// first list (3 <= 5) and lands on offset 2 of the second.
				if(roots.get(rootIdx).size() > rootOffset)
				{
					break;
				}
				
				rootOffset -= roots.get(rootIdx).size();
			}
			
			if(roots.size()>0)
			{
				return roots.get(rootIdx).get(rootOffset);
			}
			else
			{
				return null;
			}
		}
		
		@Override public void addElement(WFC_PathComboElement item)
		{
			// Only the element's file is used. A new root list is built from it, and the passed
			// element itself is not stored.
			buildNewElementIntoRoots( ((WFC_PathComboElement) item).file );
			int idx = getSize()-1;
			fireContentsChanged(this, getSize()-1, getSize()-1);
		}
		
		@Override public void setSelectedItem(Object anItem)
		{
			// This is an identity check. Callers that reselect a stored element must pass the
			// instance held in roots.
			if(selectedItem != anItem)
			{
				File oldVal = selectedItem.file;
				if( anItem instanceof WFC_PathComboElement )
				{
					selectedItem = (WFC_PathComboElement) anItem;
					fireContentsChanged(this, 0, 0);
				}
				else
				{
					// Anything other than an element, such as typed text, is treated as a path. It
					// is canonicalized and appended as a new root, or the default selection is
					// restored if it does not exist.
					TFile newFile = new TFile(anItem.toString());
					System.out.println("newFile Location: "+newFile.getAbsolutePath());
					if(newFile.exists())
					{
						try
						{
							newFile = new TFile(newFile.getCanonicalPath());
							selectedItem = buildNewElementIntoRoots(newFile);
							fireContentsChanged(this, getSize()-1, getSize()-1);
						}
						catch (IOException ex)
						{
							Logger.getLogger(WfcPathComboBox.class.getName()).log(Level.SEVERE, null, ex);
						}
					} else
					{
						JOptionPane.showMessageDialog(comboBox,"The specified directory does not exist, please re-specify","Error",JOptionPane.ERROR_MESSAGE);
						setDefaultSelection();
					}
				}
			}
		}
		
		public void setPath(String path)
		{
			System.out.println("Path: "+path);
			TFile newFile = new TFile(path);
			System.out.println("newFile Location: "+newFile.getAbsolutePath());
			if(newFile.exists())
			{
				try
				{
					newFile = new TFile(newFile.getCanonicalPath());
					selectedItem = buildNewElementIntoRoots(newFile);
					fireContentsChanged(this, getSize()-1, getSize()-1);
				}
				catch (IOException ex)
				{
					Logger.getLogger(WfcPathComboBox.class.getName()).log(Level.SEVERE, null, ex);
				}
			} else
			{
				JOptionPane.showMessageDialog(comboBox,"The specified directory does not exist, please re-specify","Error",JOptionPane.ERROR_MESSAGE);
				setDefaultSelection();
			}
		}
		
		@Override public Object getSelectedItem()
		{
			return selectedItem;
		}
	}

	protected class WFC_cbRenderer extends JLabel implements ListCellRenderer<WFC_PathComboElement>
	{
		private final static long serialVersionUID = 1l;
		
		public WFC_cbRenderer()
		{
			super();
		}

		@Override public Component getListCellRendererComponent(JList<? extends WFC_PathComboElement> list, WFC_PathComboElement value, int index, boolean isSelected, boolean cellHasFocus)
		{
			String txt = "";
			if (value != null)
			{
				txt = value.file.getName();
				// A filesystem root has an empty name, so its path is shown instead.
				if (txt.length() <= 0) txt = value.file.getPath();
				
				// Indent the entries shown in the list, not the selected item shown in the box.
				if(index>=0)	txt = value.prefix + txt;
			}
			
			setText(txt);
			
			return this;
		}
		
	}

	protected class WFC_PathComboElement
	{
		File	file;
		String	prefix;
		int		rootIdx;
		int		pathIdx;
		
		/**
		 * An element built this way has no place in roots: rootIdx and pathIdx are -1 and prefix
		 * is null.
		 */
		protected WFC_PathComboElement(File file)
		{
			this(file, null, -1, -1);
		}
		
		protected WFC_PathComboElement(File file, String prefix, int rootIdx, int pathIdx)
		{
			this.file	= file;
			this.prefix	= prefix;
			this.rootIdx = rootIdx;
			this.pathIdx = pathIdx;
		}
		
		@Override public String toString()
		{
			String s = file.getName();
			if (s.length() <= 0) s = file.getPath();
			return s;
		}
	}
}
