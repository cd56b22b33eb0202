/*
 * Builds the selection window for an Excel-backed pick list. The controller's table fills the
 * centre, and a side panel on the east gets one text field per search column from the controller.
 * Each field is stored in the controller's searchComps under its column title, which is how
 * doSearch later reads the typed values. The buttons forward to the controller's doSearch and
 * doSelect. Pressing Enter in a field clicks search, and a left double-click in the table clicks
 * OK.
 */
package cn.net.ixvedex.std.processedit.choose;

import cn.net.ixvedex.std.aifrcp.KDialog;
import cn.net.ixvedex.std.aifrcp.KDialogController;
import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.aif.AbstractAIFDialog;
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

public class ChooseDialog extends KDialog {
	
	private ChooseDialogController controller;
	
	private JButton b_ok;
	private JButton b_cel;
	private JButton b_search;

	private final static Registry REG = Registry.getRegistry(ChooseDialog.class);

	/**
	 * The controller is kept under its concrete type because the panels read its searchCols,
	 * searchComps and tableBean directly.
	 */
	public ChooseDialog(AbstractAIFDialog parent, KDialogController controller) {
		super(parent, true, controller);
		this.controller = (ChooseDialogController) controller;
	}

	/**
	 * Uses buttons that initBtnPanel creates, so initUI must have built them first. Exceptions
	 * from the controller are shown in a message box and the dialog stays open.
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
					MessageBox.post(ChooseDialog.this, e1);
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
					MessageBox.post(ChooseDialog.this, e1);
				}
			}
		});
	}

	/**
	 * initTablePanel reads controller.tableBean, which the controller's init creates, so init must
	 * have succeeded before this runs.
	 */
	@Override
	protected void initUI() {
		this.setTitle(REG.getString("select.TITLE"));
		this.setPreferredSize(new Dimension(900, 500));
		this.setMinimumSize(new Dimension(550, 400));

		this.setLayout(new BorderLayout());
		
		this.add(BorderLayout.CENTER, initTablePanel());
		this.add(BorderLayout.EAST, initSearchPanel());
	}

	private Component initBtnPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

		// All three buttons are created even when search is not shown, so addListeners can always
		// attach to b_search.
		b_search = new JButton(REG.getString("search"));
		b_ok = new JButton(REG.getString("ok"));
		b_cel = new JButton(REG.getString("cancel"));
		
		if (controller.searchCols.size() > 0) {
			panel.add(b_search);
		}
		
		panel.add(b_ok);
		panel.add(b_cel);
		
		return panel;
	}
	
	private Component initSearchPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		
		// Without search columns, the button row goes straight to the dialog's south edge and an
		// empty panel takes the east slot.
		if (controller.searchCols.size() == 0) {
			this.add(BorderLayout.SOUTH, initBtnPanel());
			return panel;
		}
		
		JPanel searchPanel = new JPanel(new GridBagLayout());
		searchPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		GridBagConstraints s = getGridBagConstraints(0, 0, new Insets(5, 5, 5, 5));

		for (String title : controller.searchCols) {
			
			KUtil.newRow(searchPanel, new JLabel(title), s, 1);
			
			JTextField textField = new JTextField(12);
			controller.searchComps.put(title, textField);
			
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

		// A last empty row with vertical weight takes the spare height, so the label and field
		// rows stay packed at the top.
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
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));

		JScrollPane scroll = new JScrollPane(controller.tableBean.getTable());
		panel.add(BorderLayout.CENTER, scroll);

		controller.tableBean.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a primary-button double-click counts; it goes through b_ok so selection
				// takes the same path and error handling as the OK button.
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
					b_ok.doClick();
				}
			}
		});

		return panel;
		
	}
	
	
}
