package usda.weru.util.tree;

/**
 * Common contract for tree nodes that can rebuild their children and carry a display name.
 */
public interface WepsTreeNodeIf {
	
	/**
	 * Update a subtree with potential file substructural changes.
	 * @return true on success (two pass algorithm).
	 */
	public boolean updateSubtree();
	/**
	 * Reconstruct children nodes.  Rebuilds only non-leaf nodes.
	 */
	public void refreshChildren();
	public String getDisplayName();
	public void setDisplayName(String name);
}
