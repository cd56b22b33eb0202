/*
 * Lays out a SQL-backed selection dialog: the controller's result table fills the center. When
 * searchable columns exist, a panel on the left holds one text field per searchable column above
 * the buttons. Search, OK and a double-click on a row all delegate to the controller, which runs
 * the query or writes the chosen row back to the table row passed in. Errors from the controller
 * are printed and shown in a message box while the dialog stays open.
 */
package cn.net.ixvedex.std.processedit.searchbysql;

import cn.net.ixvedex.std.aifrcp.KDialog;
import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.KTableRow;

import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class SearchBySqlDialog extends KDialog {

    private SearchBySqlDialogController controller;

    private JButton b_ok;
    private JButton b_cel;
    private JButton b_search;

    /**
     * Name of the preference whose values form the SQL; the controller's init reads it.
     */
    protected String sqlPrefName;
    /**
     * Row that receives the values of the selected result; the controller picks it up in init.
     */
    protected KTableRow tableRow;

    private static final Registry REG = Registry.getRegistry(SearchBySqlDialog.class);

    public SearchBySqlDialog(String prefName, KTableRow bean) {
        this.sqlPrefName = prefName;
        this.tableRow = bean;
    }

    protected void addListeners() {
        b_cel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                disposeDialog();
            }
        });

        b_ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    controller.doSelect();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    MessageBox.post(SearchBySqlDialog.this, e1);
                }
            }
        });

        b_search.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    controller.doSearch();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    MessageBox.post(SearchBySqlDialog.this, e1);
                }
            }
        });
    }

    protected void initUI() {

        // The controller must have run init before this point, because the panels below read its
        // search columns and result table.
        controller = (SearchBySqlDialogController) aifController;

        setTitle(REG.getString("select.TITLE"));

        setPreferredSize(new Dimension(900, 500));
        setMinimumSize(new Dimension(550, 400));
        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, initTablePanel());
        add(BorderLayout.WEST, initSearchPanel());
    }

    /**
     * The search button is shown only when at least one column is searchable; OK and Cancel are
     * always shown.
     */
    private Component initBtnPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        b_search = new JButton(REG.getString("search"));
        b_ok = new JButton(REG.getString("ok"));
        b_cel = new JButton(REG.getString("cancel"));

        if (controller.searchCols_DB_UI.size() > 0) panel.add(b_search);
        panel.add(b_ok);
        panel.add(b_cel);
        return panel;
    }

    private Component initSearchPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        // With no searchable columns, the buttons go straight to the dialog's south edge, and the
        // empty panel returned leaves the west side blank.
        if (controller.searchCols_DB_UI.size() == 0) {
            add(BorderLayout.SOUTH, initBtnPanel());
            return panel;
        }

        JPanel searchPanel = new JPanel(new GridBagLayout());
        searchPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));
        GridBagConstraints s = getGridBagConstraints(0, 0, new Insets(0, 10, 10, 0));

        // Iterates in the controller's insertion order, so the fields appear in the same order as
        // their columns in the select list.
        for (String dbColName : controller.searchCols_DB_UI.keySet()) {
            String title = controller.searchCols_DB_UI.get(dbColName);
            KUtil.newRow(searchPanel, new JLabel(title), s, 1);
            JTextField textField = new JTextField(12);
            // Each field is registered under its column's field expression, which doSearch uses as
            // the search key.
            controller.searchComps.put(dbColName, textField);
            KUtil.addCol(searchPanel, textField, s, 1, 1.0);

            textField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Pressing Enter in any field runs the search as if the button were clicked.
                    if (e.getKeyChar() == '\n') b_search.doClick();
                }
            });
        }

        // A final empty row takes all spare height, so the label and field rows stay packed at the
        // top.
        s.weighty = 1;
        KUtil.newRow(searchPanel, new JLabel(""), s, 1);

        JScrollPane scroll = new JScrollPane(searchPanel);
        scroll.setBorder(null);

        panel.add(BorderLayout.CENTER, scroll);
        panel.add(BorderLayout.SOUTH, initBtnPanel());

        return panel;
    }

    private Component initTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));
        JScrollPane scroll = new JScrollPane(controller.tableBean.getTable());
        panel.add(BorderLayout.CENTER, scroll);

        controller.tableBean.getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A left double-click acts as OK, and doSelect then closes the dialog.
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    b_ok.doClick();
                }
            }
        });
        return panel;
    }
}
