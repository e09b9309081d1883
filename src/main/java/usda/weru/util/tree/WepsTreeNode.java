package usda.weru.util.tree;

import de.schlichtherle.truezip.file.TFile;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.ProgressMonitor;

import usda.weru.util.Caster;

/**
 * A WepsTreeNode is a node in a JTree that delays creation of its
 * children until it is asked for them.
 */
public abstract class WepsTreeNode extends AbstractLazyLoadingTreeNode 
                                   implements WepsTreeNodeIf {
	
	private static final long serialVersionUID = 1L;
	
   protected String displayName = null;
   
   /**
    * Keyed by a string (the absolute path in WepsTreeNodeFile), so a refresh reuses existing child
    * nodes and their loaded subtrees.
    */
   protected HashMap<String,WepsTreeNode> childrenCache = new HashMap<String, WepsTreeNode>();
   
   /** Construct an instance of WepsTreeNode. */
   public WepsTreeNode() {
      super();
      // Subclass fields are not yet set during this call, so subclass constructors call it again
      // after assigning their state.
      getAllowsChildren();
   }

   /** True if children have been created. These are created if this 
       node is a "non-leaf". */
   private boolean createdChildren; 

   /** Construct children nodes. */
   protected synchronized void initChildren() {
      // Children are built on first request only. The method is synchronized so two callers cannot
      // both build them.
      if (!createdChildren) {
         refreshChildren();
      }
   }
   
   /** Reconstruct children nodes. 
    *  Rebuilds only non-leaf nodes,*/
   public void refreshChildren() {
	   if (getAllowsChildren()) {
		   // Leaf nodes skip the rebuild. Any subclass that allows children must override
		   // createChildren to return an array rather than null.
		   if (createdChildren)
			   removeAllChildren();
           WepsTreeNode[] newchildren = createChildren();
           for (WepsTreeNode child:newchildren)
               insert(child, children != null ? children.size() : 0);
           createdChildren = true;
           // Cache entries of children that are gone are dropped.
           Enumeration<Object> e = Caster.cast(children());
		   childrenCache.values().retainAll(Collections.list(e));
	   }
   }
   
   protected void childCachePut(String key, WepsTreeNode val) {
	   childrenCache.put(key, val);
   }
   
   protected WepsTreeNode childCacheGet(String key) {
	   return childrenCache.get(key);
   }

   /**
    * Every child must be a WepsTreeNode or the cast fails.
    */
   public WepsTreeNode[] getChildren() {
	  WepsTreeNode[] temp = new WepsTreeNode[this.getChildCount()];
	  for (int i=0;i<this.getChildCount();i++)
		  temp[i] = (WepsTreeNode)this.getChildAt(i);
	  return temp;
   }
   
   /** Create the children nodes for this nodes placeholders. A node
       represents a directory or a folder. The placeholders are first created
       empty without loading their contents (lazy loading). */
   protected WepsTreeNode[] createChildren() {
      // Marks children as built even when a subclass adds none.
      createdChildren = true;
      return null;
   }
   
   /**Should update the subtree and return true if successful, false if unsuccessful (subtree left in unstable state)**/
   public abstract boolean updateSubtree();

   /** Determine the number of children of this node.
       @return the number of children (placeholders) of this node. */
   public int getChildCount() {
      return super.getChildCount();
   }

   /** Determine whether this node allows children.
       @return a value indicating whether this node allows children. */
   public abstract boolean getAllowsChildren();

   /** Obtain the file associated with this node. 
	   A null is returned if this node does not represent a file such as
	   the "Present File" node.
       @return the file associated with this node.
       @throws IOException if there is a problem reading this node's contents. */
   public abstract TFile getNodeData() throws IOException;
   /**
    * Get object to associate with this node
    * @param monitor progress monitor for the operation
    * @return the file associated with this node
    * @throws IOException if there is a problem reading this node's contents
    */
   public TFile getNodeData(ProgressMonitor monitor) throws IOException {
	   return getNodeData();
   }

   /** Provides this node's user object. */
   public abstract Object getUserObject();
   
   /**
    * True if this node is not an "allows children node".
    */
   public boolean isLeaf() {
	   // Leaf status follows getAllowsChildren on every call, so it can change with the underlying
	   // data.
	   return !getAllowsChildren();

   }
   
   public String getDisplayName() {
	   return displayName;
   }

   /** Set the name of this node. If the name is null, use the default
       name stored in the node. */
   public void setDisplayName(String name) {
      displayName = name;
   }

   /** Obtain a readable representation of the name of this node.
       @return the display name in the tree displayed by the GUI. */
   public String toString() {
      if (displayName != null) {
         return displayName;
      }
      return super.toString();
   }
}
