package usda.weru.util.tree;

import de.schlichtherle.truezip.file.TFile;

import java.io.FileFilter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import javax.swing.tree.TreeNode;

/**
 * A WepsTreeNodeFile can be used to provide tree nodes for displaying the
 * contents of a File hierarchy in a JTree. Note that a null file object is 
 * legal. The file may be reset later using setFile(File file) which will also
 * rebuild the children.
 */
public class WepsTreeNodeFile extends WepsTreeNode {

	private static final long serialVersionUID = 1L;
	
	/** The file this node represents. */
	protected TFile file; 

	/** Used to filter the children files of this node. */
	protected FileFilter filter;

	/** Used to sort the children. */
	protected Comparator<TFile> comparator;

	/**
	 * Constructs a node with no parent and no children for a particular file.
	 */
	public WepsTreeNodeFile(TFile file) {
		this(file, null);
	}

	/** Constructs a node whose children begin as lazy loading placeholders. */
	public WepsTreeNodeFile(TFile file, FileFilter filter) {
		this(file, filter, null);
	}

	/** Constructs a node whose children begin as lazy loading placeholders. */
	public WepsTreeNodeFile(TFile file, FileFilter filter, 
			                Comparator<TFile> comparator) {
		this.file = file;
		this.filter = filter; 
		// The default comparator puts directories before files, then uses TFile ordering.
		this.comparator = comparator != null? comparator:new DefaultComparator();
		getAllowsChildren();
	}

	/** Provides this node's file. */
	public TFile getNodeData() {
		return file;
	}

	/** Provides this node's file. */
	public Object getUserObject() {
		return file;
	}

	/** Reset the file this node is to contain and rebuild the children. */
	public void setFile(TFile file) {
		// Children are rebuilt even when the file is unchanged.
		if (file == null || !file.equals(this.file))
			this.file = file;
		refreshChildren();
	}

	
	/** Create the children nodes for this nodes placeholders. */
	protected WepsTreeNodeFile[] createChildren() {
		super.createChildren();
		// Listing uses the node's archive detector so archives can be browsed like folders. A null
		// file or a failed listing yields no children.
		TFile[] files = file != null?file.listFiles(filter,file.getArchiveDetector()):null;
		
		
		if (files==null) {
			files = new TFile[0];
		} else if (files.length == 1 && file.isArchive() 
				                     && files[0].isDirectory()) {
			// an archive holding a single directory shows that directory's contents
			files =  files[0].listFiles(filter,files[0].getArchiveDetector());
			// A failed listing of the inner directory also yields no children.
			if (files==null)
				files = new TFile[0];
		}

		if (comparator != null) {
			Arrays.sort(files, comparator);
		}
		//create the nodes
		WepsTreeNodeFile[] childrenRet = new WepsTreeNodeFile[files.length];
		for (int i = 0; i < files.length; i++) {
			childrenRet[i] = createChild(files[i], filter, comparator);
		}

		return childrenRet;
	}

	protected WepsTreeNodeFile createChild(TFile file, FileFilter filter, Comparator<TFile> comparator)
	{
		// Reusing the node cached under the absolute path keeps its already-built subtree across
		// refreshes.
		WepsTreeNodeFile child = (WepsTreeNodeFile)childCacheGet(file.getAbsolutePath());
		if (child == null ) {
            child = new WepsTreeNodeFile(file, this.filter, this.comparator);
            childCachePut(file.getAbsolutePath(),child);
		}
		return child;
	}
	
	/**
	 * Determine if this node can have child nodes.
	 * 
	 * @return true if file is a directory, false otherwise.
	 */
	public boolean getAllowsChildren() {
		// Recomputed on each call because the file can become or stop being a directory. A null
		// file never allows children.
		allowsChildren = file != null?file.isDirectory():false;
		return allowsChildren;
	}

	/**
	 * Obtain the name of this file node.
	 * 
	 * @return the name of the node as a String.
	 */
	public String toString() {
		if (displayName != null)
			return displayName;
		return file != null?file.getName():super.toString();
	}
	
	private static class DefaultComparator  implements Comparator<TFile>, Serializable {

		private static final long serialVersionUID = 1L;

		public int compare(TFile a, TFile b) {
			// For example, folder "b" sorts before file "a.sol". Two folders or two files compare
			// by TFile order.
			if (a.isDirectory() == b.isDirectory())
				return a.compareTo(b);
			else if (a.isDirectory())
				return -1;
			else
				return 1;
		}
	}
	
	/**
	 * Get a node (if it exists) of this node that represents the given File.
	 * @param file File to be represented by a TreeNode.
	 * @return the node
	 */
	public WepsTreeNodeFile getDecendantNode(TFile file) {
		// For example, node "/d/soils" and file "/d/soils/x/y.sol" give the remainder "x/y.sol".
		// The search then looks for "x" and then "y.sol".
		if (this.file == null)
			return null;
		//Is file a decendant?
		String currentPath = this.file.getCanOrAbsPath();
		String filePath = file.getCanOrAbsPath();
		if ( filePath.startsWith(currentPath) 
			 && filePath.length() > currentPath.length()) {
			//Find all files along the path
			Stack<String> parts = fileParts(new TFile(filePath.substring(currentPath.length() +1)));

	    	return findDecendantNode(this, parts);
		}
	    return null;		
	}
	
	
	/**
	 * Matches one name per level among the current children. Returns null as soon as a part has no
	 * match.
	 */
	private static WepsTreeNodeFile findDecendantNode(WepsTreeNodeFile parent, Stack<String> parts) {
        Enumeration<? extends TreeNode> enumChildren = parent.children();
        String partToFind = parts.pop();
        while (enumChildren.hasMoreElements()) {
        	Object o = enumChildren.nextElement();
	        if (o instanceof WepsTreeNodeFile) {
	        	WepsTreeNodeFile temp = (WepsTreeNodeFile)o;
	        	if (partToFind.equals(temp.file.getName())) {
	        		if (parts.empty())
	        			return temp;
	        		else
	        			return findDecendantNode(temp, parts);
	        	}
	        }
        }
        return null;//No such file!
	}
	/**
	 * The first path component ends up on top, so the parts pop in root-to-leaf order.
	 */
	private static Stack<String> fileParts(TFile file) {
	    Stack<String> parts  = new Stack<String>();
	    while (file != null) {
	    	parts.push(file.getName());
	    	file = file.getParentFile() != null?new TFile(file.getParentFile()):null;
	    }
	    return parts;
	}
	/**
	 * Update a subtree with potential file substructural changes.
	 * @return true if files were added or removed below this node.
	 */
	public boolean updateSubtree() {
		// Children whose file no longer exists count as removed, and files on disk that the filter
		// takes and that are not yet shown count as added. Nothing in the tree is changed here.
		List<TFile> nodeFileChildren = new LinkedList<TFile>();
		List<WepsTreeNodeFile> removed = new LinkedList<WepsTreeNodeFile>();
		
		for (WepsTreeNode child:getChildren()) {
			if (child instanceof WepsTreeNodeFile) {
				if (!((WepsTreeNodeFile)child).file.exists())
					removed.add((WepsTreeNodeFile)child);
				else
					nodeFileChildren.add(((WepsTreeNodeFile)child).file);
			}
		}
		List<TFile> added = new LinkedList<TFile>();
		TFile[] listFiles = file.listFiles(filter, file.getArchiveDetector());//this could cause an unresolved case for File.list() skipping un readable files.
		// A failed listing is treated as an empty folder.
		listFiles = listFiles!=null?listFiles:new TFile[0];
		for (TFile lfile:listFiles) {
			if (!nodeFileChildren.contains(lfile))
				added.add(lfile);
		}
		
		boolean changedBelow = false;
		for (WepsTreeNode child:getChildren()) 
			if (child instanceof WepsTreeNodeFile && !removed.contains(child))
				changedBelow |= ((WepsTreeNodeFile)child).updateSubtree();
		
		// A change anywhere below counts as well as one among this node's direct children.
		return (changedBelow || !removed.isEmpty() || !added.isEmpty());
	}

}
