/*
 * Mouse listener for a JTree whose nodes are all CheckBoxTreeNodes; a click anywhere on a row, not
 * just on its box, flips that node and all its descendants.
 */
package cn.net.ixvedex.std.processedit.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Toggles the check state of the CheckBoxTreeNode clicked in a JTree.
 */
public class CheckBoxTreeNodeSelectionListener extends MouseAdapter {

	@Override
	public void mouseClicked(MouseEvent e) {
		JTree tree = (JTree) e.getSource();
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path == null)
			return;
		CheckBoxTreeNode node = (CheckBoxTreeNode) path.getLastPathComponent();
		node.setSelected(!node.isSelected());
		tree.repaint();
	}
}
