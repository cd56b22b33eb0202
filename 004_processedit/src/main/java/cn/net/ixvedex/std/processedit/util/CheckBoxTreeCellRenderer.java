/*
 * Renders check-box tree cells by refilling one shared panel for every cell;
 * CheckBoxTreeNodeSelectionListener changes the check state that it draws.
 */
package cn.net.ixvedex.std.processedit.util;

import cn.net.ixvedex.std.processedit.processview.safeicon.SafeIconBean;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws a CheckBoxTreeNode as a check box followed by its user object's text, and its icon when
 * the user object is a SafeIconBean.
 */
public class CheckBoxTreeCellRenderer extends JPanel implements TreeCellRenderer {

	private JCheckBox checkBox = new JCheckBox();
	private JLabel label = new JLabel();

	public CheckBoxTreeCellRenderer() {
		super(new BorderLayout());
		// The panel is not opaque, so the tree's background shows behind the box and the text.
		setOpaque(false);
		checkBox.setOpaque(false);
		add(BorderLayout.WEST, checkBox);
		add(BorderLayout.CENTER, label);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// Every node in the tree must be a CheckBoxTreeNode, or this cast fails.
		CheckBoxTreeNode node = (CheckBoxTreeNode) value;
		Object userObject = node.getUserObject();
		checkBox.setSelected(node.isSelected());
		label.setText(String.valueOf(userObject));
		// The icon is set on every call and cleared for other objects, because the same label is
		// reused for all rows.
		label.setIcon(userObject instanceof SafeIconBean ? ((SafeIconBean) userObject).getIcon() : null);
		return this;
	}
}
