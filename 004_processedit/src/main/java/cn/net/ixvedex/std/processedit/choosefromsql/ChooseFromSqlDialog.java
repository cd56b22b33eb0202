/*
 * Builds the selection window for a database-backed pick list, laid out like the Excel one but
 * with its search fields on the west. The constructor only stores the bean's SQL config, the
 * preference components and revChildren. The controller is taken from aifController in initUI, so
 * it must be set by then. Search fields come from the controller's searchCols_DB_UI map: each is
 * labelled with its UI title and registered in searchComps under its database column name.
 * Pressing Enter in a field clicks search, a left double-click in the table clicks OK, and both
 * buttons forward to the controller.
 */
package cn.net.ixvedex.std.processedit.choosefromsql;

import cn.net.ixvedex.std.aifrcp.KDialog;
import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.processedit.util.PrefComponent;

import com.teamcenter.rac.kernel.TCComponent;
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
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ChooseFromSqlDialog extends KDialog {

	private ChooseFromSqlDialogController controller;

	private JButton b_ok;
	private JButton b_cel;
	private JButton b_search;

	protected String[] config;
	protected List<PrefComponent> prefComponents;
	protected Map<String,TCComponent> revChildren;

	private final static Registry REG = Registry.getRegistry(ChooseFromSqlDialog.class);

	public ChooseFromSqlDialog(PrefComponent bean, List<PrefComponent> prefComponents, Map<String,TCComponent> revChildren) {
		this.config = bean.getSqlConfig();
		this.prefComponents = prefComponents;
		this.revChildren = revChildren;
	}

	/**
	 * Attaches to buttons made by initBtnPanel during initUI. Exceptions from the controller go to
	 * a message box and leave the dialog open.
	 */
	@Override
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
					MessageBox.post(ChooseFromSqlDialog.this, e1);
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
					MessageBox.post(ChooseFromSqlDialog.this, e1);
				}
			}
		});
	}

	@Override
	protected void initUI() {
		// The controller is read here rather than in the constructor, and initTablePanel then
		// needs its tableBean to exist already.
		this.controller = (ChooseFromSqlDialogController) aifController;
		this.setTitle(REG.getString("select.TITLE"));
		this.setPreferredSize(new Dimension(900, 500));
		this.setMinimumSize(new Dimension(550, 400));

		this.setLayout(new BorderLayout());

		this.add(BorderLayout.CENTER, initTablePanel());
		this.add(BorderLayout.WEST, initSearchPanel());
	}

	private Component initBtnPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

		// b_search is created even when it is not added, so addListeners never meets a null
		// button.
		b_search = new JButton(REG.getString("search"));
		b_ok = new JButton(REG.getString("ok"));
		b_cel = new JButton(REG.getString("cancel"));

		if (controller.searchCols_DB_UI.size() > 0) {
			panel.add(b_search);
		}

		panel.add(b_ok);
		panel.add(b_cel);

		return panel;
	}

	private Component initSearchPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		// With no search columns, the buttons move to the dialog's south edge and an empty panel
		// fills the west slot.
		if (controller.searchCols_DB_UI.size() == 0) {
			this.add(BorderLayout.SOUTH, initBtnPanel());
			return panel;
		}

		JPanel searchPanel = new JPanel(new GridBagLayout());
		searchPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));

		GridBagConstraints s = getGridBagConstraints(0, 0, new Insets(0, 10, 10, 0));

		// Fields are keyed by database column name, not by the shown title, so searchComps keys
		// differ from the labels the user sees.
		for (String dbColName : controller.searchCols_DB_UI.keySet()) {
			
			String title = controller.searchCols_DB_UI.get(dbColName);

			KUtil.newRow(searchPanel, new JLabel(title), s, 1);

			JTextField textField = new JTextField(12);
			controller.searchComps.put(dbColName, textField);

			KUtil.addCol(searchPanel, textField, s, 1, 1);

			textField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyChar() == '\n') {
						b_search.doClick();
					}
				}
			});

		}

		// An empty weighted last row soaks up leftover height and keeps the fields at the top.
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
				// A left double-click reuses b_ok, so it selects with the same handling as
				// pressing OK.
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
					b_ok.doClick();
				}
			}
		});

		return panel;

	}

}
