package cn.net.ixvedex.std.processedit.util;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node with a check state; checking or unchecking a node does the same to all its
 * descendants.
 */
public class CheckBoxTreeNode extends DefaultMutableTreeNode {

	private boolean selected;

	public CheckBoxTreeNode(Object userObject) {
		super(userObject);
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * This applies to the whole subtree; the parent's state is not changed. Every child must be a
	 * CheckBoxTreeNode, or the cast throws.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		for (int i = 0; i < getChildCount(); i++)
			((CheckBoxTreeNode) getChildAt(i)).setSelected(selected);
	}
}
