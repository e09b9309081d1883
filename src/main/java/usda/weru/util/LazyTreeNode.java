/*
 * Tree node whose children LazyTree loads once, on a background thread, at first expansion.
 */
package usda.weru.util;

import javax.swing.tree.MutableTreeNode;

public interface LazyTreeNode extends MutableTreeNode
{
  /**
   * A null result adds no children; others are inserted in array order.
   */
  public MutableTreeNode[] addNotify();
}
