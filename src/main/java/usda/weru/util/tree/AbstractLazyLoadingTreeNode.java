package usda.weru.util.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import usda.weru.util.LazyTreeNode;

/**
 * A tree node whose children are made on first demand through initChildren(). In a LazyTree
 * they are made off the event thread (addNotify) while the tree shows "Loading..."; elsewhere
 * when they are first asked for.
 */
public abstract class AbstractLazyLoadingTreeNode extends DefaultMutableTreeNode implements LazyTreeNode {

    private static final long serialVersionUID = 1L;

    /** Whether the children were asked for. */
    private volatile boolean c_made = false;

    /** The thread in addNotify, and the children it inserted. */
    private transient volatile Thread c_loader;
    private final List<MutableTreeNode> c_loaded = new ArrayList<>();

    /** A node with no children yet. */
    protected AbstractLazyLoadingTreeNode() {
        super();
        // An empty list from the start: a LazyTree's loading node and the children made off the
        // event thread then never race to create it.
        children = new Vector<>();
    }

    /**
     * Makes the node's children and adds them, once.
     */
    protected abstract void initChildren();

    private void demand() {
        if (!c_made && super.getChildCount() == 0 && getAllowsChildren()) {
            c_made = true;
            initChildren();
        }
    }

    /**
     * Makes the children, off the event thread, for a LazyTree that then puts them in place of
     * its loading node.
     *
     * @return the children made, and none of the nodes that others inserted meanwhile
     */
    @Override
    public MutableTreeNode[] addNotify() {
        c_loaded.clear();
        c_loader = Thread.currentThread();
        try {
            c_made = true;
            initChildren();
        } finally {
            c_loader = null;
        }
        return c_loaded.toArray(new MutableTreeNode[0]);
    }

    /** {@inheritDoc} A child that addNotify's thread inserts is one of those it made. */
    @Override
    public void insert(MutableTreeNode child, int index) {
        super.insert(child, index);
        if (Thread.currentThread() == c_loader) {
            c_loaded.add(child);
        }
    }

    @Override
    public int getChildCount() {
        demand();
        return super.getChildCount();
    }

    @Override
    public TreeNode getChildAt(int index) {
        demand();
        return super.getChildAt(index);
    }

    @Override
    public Enumeration<TreeNode> children() {
        demand();
        return super.children();
    }
}
