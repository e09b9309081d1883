package usda.weru.util;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class LazyTree extends JTree
{
  /**
   * Nodes that already got a loading placeholder. Entries are never removed, so each node loads
   * its children at most once per tree.
   */
  private Set<LazyTreeNode> c_notified = new HashSet<LazyTreeNode>();

  /**
   * returns model. This is a convenience method that
   * casts the super class's result to a DefaultTreeModel.
   * @return the tree model.
   */
  public DefaultTreeModel getModel()
  {
    return (DefaultTreeModel) super.getModel();
  }

  /**
   * expandPath is overriden in order to trigger node expansion.
   * When the path corresponds to a LazyTreeNode that hasn't been
   * notified that it should add nodes yet, this method will
   * trigger the manipulation of nodes.
   * Nothing happens when the path is null or the model
   * has not been set yet.
   * @param path the path to the tree node to be expanded when there
   * is time.
   */
  public void expandPath(TreePath path)
  {
    if( path == null || getModel() == null )
    {
      return;
    }
    else
    {
      Object node = path.getLastPathComponent();
      // The first expansion of a LazyTreeNode only inserts a placeholder and starts loading. A
      // node already expanded (the root, whose children are read when the model is set) is not
      // expanded again.
      if( node instanceof LazyTreeNode && !c_notified.contains(node) && !isExpanded(path) )
      {
        LazyTreeNode lzNode = (LazyTreeNode) node;
        c_notified.add(lzNode);
        LoadingNode loading = new LoadingNode(lzNode);
        getModel().insertNodeInto(
          loading, // MutableTreeNode child
          lzNode, // MutableTreeNode parent
          0 // int index
        );

        // now that a loading node is in place make sure
        // this is redrawn.
        expandPath(path);

        // start the animation task.
        loading.start();
        return;
      }
      else if( !getModel().isLeaf(path.getLastPathComponent()) )
      {
        setExpandedState(path, true);
      }
    }
  } // expandPath(TreePath)

  /**
   * Loading node class. Represents node that displays
   * loading text. It replaces itself with the real
   * children once they have been loaded.
   */
  class LoadingNode extends DefaultMutableTreeNode implements Runnable
  {
    private static final String c_text = "Loading";
    private Thread c_task;
    private Thread c_nodeTask;
    private LazyTreeNode c_node;
    // Written by the node task and read by the animation task.
    private volatile MutableTreeNode[] c_nodes;
    private volatile boolean c_loading;

    public LoadingNode(LazyTreeNode node)
    {
      super(c_text);
      c_node = node;
      c_loading = true;
      // Child loading starts here, before start() launches the animation thread.
      getNodeTask().start();
    }

    /**
     * Returns the animation task.
     * @return animation task.
     */
    private synchronized Thread getTask()
    {
      if( c_task == null )
      {
        c_task = new Thread(this);
      }
      return c_task;
    }

    /**
     * Returns the task that fills in the cache of nodes that make up
     * the children of the tree node corresponding to this node.
     * @return a thread that asks the LazyTreeNode corresponding
     * to this node for its children and caches them.
     */
    private synchronized Thread getNodeTask()
    {
      if( c_nodeTask == null )
      {
        c_nodeTask = new Thread()
        {
          public void run()
          {
            c_nodes = c_node.addNotify();
            c_loading = false;
          }
        };
      }
      return c_nodeTask;
    }

    /**
     * Returns true when there is still node caching going on.
     * @return true when still waiting for children caching.
     * When false then it is time
     * to replace this placeholder node with the real children.
     */
    private boolean isLoading()
    {
      return c_loading;
    }

    /**
     * Indicates whether or not this node is a leaf. Loading node is a leaf.
     */
    public boolean isLeaf()
    {
      return true;
    }

    /**
     * starts the animation task.
     */
    public void start()
    {
      getTask().start();
    }

    /**
     * updates loading text to give the illusion of being busy.
     * When the caching of children has been done, it replaces
     * itself with real nodes.
     */
    public void run()
    {
      int loadingDots = 1;
      while( isLoading() )
      {
        try
        {
          StringBuffer txt = new StringBuffer("Loading");
          for( int j = 1; j <= loadingDots; j++ )
          {
            txt.append(".");
          }
          setUserObject(txt.toString());

          DefaultTreeModel model = LazyTree.this.getModel();
          if( model != null )
          {
            SwingUtilities.invokeLater(() -> model.nodeChanged(this));
          }
          else
          {
            Logger.getLogger(LazyTree.class)
              .error("Unexpected null tree model.");
          }
          // The dot count cycles 1, 2, 3, giving "Loading.", "Loading..", "Loading..." every 250
          // ms.
          if( loadingDots == 3 )
          {
            loadingDots = 1;
          }
          else
          {
            loadingDots++;
          }

          // This is checked after the redraw, so the loop ends on the pass that sees loading
          // finished.
          if( !c_loading )
          {
            // No pause since a node array has already been
            // made.
            replaceWithRealChildren();
            return;
          }
          else
          {
            // there is still a nodes task running,
            // pause before updating animation.
            Thread.sleep(250);
          }
        }
        catch( InterruptedException ie )
        {
          // An interrupt ends the animation. Any children already cached are still inserted.
          replaceWithRealChildren();
          return;
        }
      }
      // Reached when loading finished before the first loop check.
      replaceWithRealChildren();
    } // run()

    /**
     * Replaces the loading node (this node) with real children, on the event thread.
     */
    private void replaceWithRealChildren()
    {
      if( !SwingUtilities.isEventDispatchThread() )
      {
        SwingUtilities.invokeLater(this::replaceWithRealChildren);
        return;
      }
      // Removing the placeholder first lets the real children take indexes 0 to length-1.
      removeFromParent();
      // A null result from addNotify leaves the parent without new children.
      if( c_nodes != null )
      {
        for( int j = 0; j < c_nodes.length; j++ )
        {
          c_node.insert(c_nodes[j], j);
        }
      }
      // One structure event redraws the parent with all its new children.
      LazyTree.this.getModel().nodeStructureChanged(c_node);
    }
  } // inner class LoadingNode
}
