/*
 * Shows the existing child lines of a process line as table rows, lets the user add one blank row
 * and fill it in, and returns what was typed in that row. getMeopInfo drives the flow: initDialog,
 * then controller.readMeop to fill the table, then showDialog, and finally
 * controller.getInsertedData once OK was pressed. The dialog and MeopNoDialogController share
 * tableModel and table, and the controller reads and changes both directly. The table has to exist
 * before readMeop runs, because rows are added straight to tableModel.
 */
package cn.net.ixvedex.std.processedit.newmeop;

import cn.net.ixvedex.std.aifrcp.KDialog;
import cn.net.ixvedex.std.aifrcp.KDialogController;
import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.aif.AbstractAIFDialog;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class MeopNoDialog extends KDialog{
	private JButton b_insert,b_ok;
	protected DefaultTableModel tableModel;
	protected JTable table;
	private boolean ok = false;
	
	public MeopNoDialog(AbstractAIFDialog parent, boolean model,
			KDialogController controller) {
		super(parent, model, controller);
		// The narrowing cast lets the dialog call insert, readMeop and getInsertedData and read
		// the column settings. Passing any other controller type fails here with a
		// ClassCastException.
		this.controller=(MeopNoDialogController) controller;
	}
	protected void addListeners() {
		b_insert.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				try{
					// A failed insert is reported in a message box and the dialog stays open.
					controller.insert();
				}catch(Exception ex){
					ex.printStackTrace();
					MessageBox.post(MeopNoDialog.this, ex);
				}
			}
		});
		b_ok.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Set before disposing so getMeopInfo can tell OK from closing the window; any
				// other close leaves ok false and the result null. A cell still being edited is
				// committed first so getInsertedData reads what was typed.
				if(table.isEditing()) table.getCellEditor().stopCellEditing();
				ok=true;
				disposeDialog();
			}
		});
	}
	
	private MeopNoDialogController controller;
	/**
	 * Returns null in three cases: initDialog fails, the dialog is closed other than by OK, or OK
	 * is pressed without a row ever having been inserted. In the last case getInsertedData itself
	 * returns null.
	 */
	public Map<String,String> getMeopInfo() throws Exception{
		
		if(!initDialog()){
			return null;
		}
		controller.readMeop();
		showDialog();
		
		if(!ok) return null;
		
		return controller.getInsertedData();
	}
	
	private static final Registry REG = Registry.getRegistry(MeopNoDialog.class);
	protected void initUI() {
		setTitle(REG.getString("applymeopno.TITLE"));
		setPreferredSize(new Dimension(800,600));
		setLayout(new BorderLayout());
		
		// The table fills the centre and the button column sits on the east side.
		add("Center",initTablePanel());
		add("East",initBtnPanel());
	}
	private Component initBtnPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(16,0,7,7));
		// One constraints object is reused for every row of the button column, so the weighty
		// change further down also applies to the filler row.
		GridBagConstraints s= getGridBagConstraints(0, 0, new Insets(0,0,12,0));
		
		KUtil.newRow(panel, b_insert=new JButton(REG.getString("insert")), s,1);
		KUtil.newRow(panel, b_ok = new JButton(REG.getString("ok")), s,1);
		// The empty label with weighty 1 takes up the spare height, which keeps both buttons at
		// the top.
		s.weighty=1;
		KUtil.newRow(panel, new JLabel(),s,1);
		return panel;
	}
	private Component initTablePanel() {
		tableModel = new DefaultTableModel();
		table = new JTable(tableModel);
		table.setRowHeight(23);
		// A null data vector gives the columns with no rows. This relies on the controller's init
		// having filled tableHeaders before the UI is built.
		tableModel.setDataVector(null, controller.tableHeaders);
		table.getTableHeader().setReorderingAllowed(false);
		
		int colCnt = KUtil.getLen(controller.tableHeaders);
		TableColumnModel colModel=table.getColumnModel();
		for( int i=0;i<colCnt;i++){
			// tableHeaderWidth is created with the same length as tableHeaders in init, so index i
			// is always valid here.
			colModel.getColumn(i).setPreferredWidth(controller.tableHeaderWidth[i]);
		}
		// With more than five columns, auto-resize is off and the table scrolls sideways instead
		// of squeezing each column below its configured width.
		if(colCnt>5){
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		JScrollPane scroll = new JScrollPane(table);
		scroll.setBorder(null);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(BorderLayout.CENTER, scroll);
		panel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		return panel;
	}

}
