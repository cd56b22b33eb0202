/*
 * Shows the icon tree from SafeIconBean as a fully expanded check-box tree and, on OK, appends
 * each checked dataset node to a table model supplied by the caller. initTreePanel mirrors the
 * bean tree into check-box nodes with cycleNode. addIcon later walks those nodes depth-first and
 * reads each node's bean back from its user object. Datasets already present in the table are not
 * added again, and Cancel closes the dialog without touching the table.
 */
package cn.net.ixvedex.std.processedit.processview.safeicon;

import cn.net.ixvedex.std.aifrcp.KDialog;
import cn.net.ixvedex.std.processedit.util.CheckBoxTreeCellRenderer;
import cn.net.ixvedex.std.processedit.util.CheckBoxTreeNode;
import cn.net.ixvedex.std.processedit.util.CheckBoxTreeNodeSelectionListener;

import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SafeIconDialog extends KDialog {
    private static Registry REG = Registry.getRegistry(SafeIconDialog.class);

    private JButton b_OK;
    private JButton b_Cancel;

    private SafeIconBean rootNode;

    private JTree tree;

    /**
     * Owned by the caller; rows are appended here, each laid out as index, bean, icon.
     */
    private DefaultTableModel tm_SafeIcon;

    /**
     * Set in initTreePanel, so the OK handler relies on initUI having run first.
     */
    private CheckBoxTreeNode topNode;

    public SafeIconDialog(SafeIconBean rootNode, DefaultTableModel tm_SafeIcon) {
        this.rootNode = rootNode;
        this.tm_SafeIcon = tm_SafeIcon;
    }

    @Override
    protected void addListeners() {
        b_Cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                disposeDialog();
            }
        });
        b_OK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // If adding fails, the error is shown and the dialog stays open; rows appended
                // before the failure remain in the table.
                try {
                    addSelectedIcons();
                    disposeDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    MessageBox.post(SafeIconDialog.this, ex);
                }
            }
        });
    }

    protected void addSelectedIcons() throws Exception {
        addIcon(topNode);
    }

    /**
     * Checked nodes without a dataset, such as folders, add nothing. Children are visited whether
     * or not their parent is checked, so a checked dataset anywhere below the root is found.
     */
    private void addIcon(CheckBoxTreeNode pNode) throws Exception {
        if (pNode == null) return;

        if (pNode.isSelected()) {
            SafeIconBean bean = (SafeIconBean) pNode.getUserObject();

            if (bean.getIconDataset() != null) {
                System.out.println(">> Add icon: " + bean);
                boolean added = false;

                // The new row's index is one past the current count, so a table with 3 rows gets a
                // row numbered 4. The count is read again on each call, so several additions in
                // one pass are numbered consecutively.
                int rowCnt = tm_SafeIcon.getRowCount();
                for (int i = 0; i < rowCnt; i++) {
                    SafeIconBean rowBean = (SafeIconBean) tm_SafeIcon.getValueAt(i, 1);
                    // Matching is by dataset, so a dataset already in the table is skipped even
                    // when it is reached under another folder.
                    if (rowBean.getIconDataset().equals(bean.getIconDataset())) {
                        added = true;
                        break;
                    }
                }

                if (added) System.out.println(">> skip");
                else tm_SafeIcon.addRow(bean.getRowData(rowCnt + 1));
            }
        }

        int cnt = pNode.getChildCount();
        for (int i = 0; i < cnt; i++) {
            addIcon((CheckBoxTreeNode) pNode.getChildAt(i));
        }
    }

    @Override
    protected void initUI() {
        setTitle(REG.getString("dialog.TITLE"));

        setPreferredSize(new Dimension(350, 400));
        add(BorderLayout.CENTER, initTreePanel());
        add(BorderLayout.SOUTH, initBtnPanel());
    }

    private Component initBtnPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 25, 7));
        panel.add(b_OK = new JButton(REG.getString("ok.BUTTON")));
        panel.add(b_Cancel = new JButton(REG.getString("cancel.BUTTON")));

        return panel;
    }

    private JPanel initTreePanel() {
        topNode = new CheckBoxTreeNode(rootNode);
        tree = new JTree(topNode);
        tree.setEditable(false);

        tree.setCellRenderer(new CheckBoxTreeCellRenderer());

        tree.putClientProperty("JTree.lineStyle", "Horizontal");

        tree.setRowHeight(30);

        // The root bean, which is the folder that parse started from, is hidden so that its
        // contents show as top-level rows.
        tree.setRootVisible(false);
        // toggles the check box of the clicked node
        tree.addMouseListener(new CheckBoxTreeNodeSelectionListener());
        cycleNode(topNode, rootNode);
        expandTree(tree, new TreePath(topNode));

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(7, 7, 0, 7));
        JScrollPane scroll = new JScrollPane(tree);
        panel.add(BorderLayout.CENTER, scroll);
        return panel;
    }

    /**
     * Copies the bean tree depth-first; each bean becomes the user object of its check-box node,
     * which addIcon casts back.
     */
    private void cycleNode(CheckBoxTreeNode parentTreeNode, SafeIconBean parentIcon) {
        List<SafeIconBean> children = parentIcon.getChildren();
        if (children == null || children.size() == 0) return;

        for (int i = 0; i < children.size(); i++) {
            SafeIconBean childIcon = children.get(i);
            CheckBoxTreeNode childTreeNode = new CheckBoxTreeNode(childIcon);
            parentTreeNode.add(childTreeNode);
            cycleNode(childTreeNode, childIcon);
        }
    }

    /**
     * Expands children before their parent, so every node down to the leaves ends up open.
     */
    public static void expandTree(JTree tree, TreePath parent) {
        if (parent == null) return;

        TreeNode node = (TreeNode) parent.getLastPathComponent();

        if (node.getChildCount() >= 0) {
            Enumeration<?> e = node.children();
            while (e.hasMoreElements()) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandTree(tree, path);
            }
        }

        tree.expandPath(parent);
    }
}
