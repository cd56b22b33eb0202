/*
 * Shows a read-only table of rows together with delete, move-up, move-down and OK buttons, and
 * passes each button action to a controller. The controller comes from the dialog's aifController
 * during initUI and supplies the headers, column widths, the row data and the release check. A
 * hidden first column holds the row object, and the renderer uses it to colour every cell in that
 * row.
 */
package cn.net.ixvedex.std.processedit.modifymeopno;

import cn.net.ixvedex.std.aifrcp.KDialog;
import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class ModifyMeopNoDialog extends KDialog{

	public static final Registry REG = Registry.getRegistry(ModifyMeopNoDialog.class);
	
	protected JButton b_ok;	
	
	protected DefaultTableModel tableModel;
	protected JTable table;
	private ModifyMeopNoDialogController controller;
	protected JButton b_delete;
	protected JButton b_moveup;
	protected JButton b_movedown;

	/**
	 * The buttons are only created in initBtnPanel, so this must run after initUI. Errors from the
	 * controller are printed and shown in a message box instead of being thrown.
	 */
	protected void addListeners(){
		
		b_delete.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try{
					controller.delete();
				}catch(Exception e1){
					e1.printStackTrace();
					MessageBox.post(ModifyMeopNoDialog.this, e1);
				}
			}
		});
		b_moveup.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try{
					controller.moveup();
				}catch(Exception e1){
					e1.printStackTrace();
					MessageBox.post(ModifyMeopNoDialog.this, e1);
				}
			}
		});
		b_movedown.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try{
					controller.movedown();
				}catch(Exception e1){
					e1.printStackTrace();
					MessageBox.post(ModifyMeopNoDialog.this, e1);
				}
			}
		});
		b_ok.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				disposeDialog();
			}
		});
	}
	
	/**
	 * The table and model are built before readMeop and checkRelease run, so both exist when the
	 * controller is called; checkRelease still runs if readMeop fails.
	 */
	@Override
	protected void initUI() {
		controller = (ModifyMeopNoDialogController)aifController;
		setTitle(REG.getString("modifymeopno.TITLE")); //$NON-NLS-1$
		setPreferredSize(new Dimension(800, 600));
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, initTablePanel());
		add(BorderLayout.EAST, initBtnPanel());
		try{
			controller.readMeop();
		}catch(Exception e){
			e.printStackTrace();
			MessageBox.post(this, e);
		}
		controller.checkRelease();
	}

	private Component initBtnPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(16, 0, 7, 7));
		GridBagConstraints s = getGridBagConstraints(0, 0, new Insets(0, 0, 12, 0));
		KUtil.newRow(panel, b_delete = new JButton(REG.getString("delete")), s, 1); //$NON-NLS-1$
		KUtil.newRow(panel, b_moveup = new JButton(REG.getString("moveup")), s, 1); //$NON-NLS-1$
		KUtil.newRow(panel, b_movedown = new JButton(REG.getString("movedown")), s, 1); //$NON-NLS-1$
		KUtil.newRow(panel, b_ok = new JButton(REG.getString("ok")), s, 1); //$NON-NLS-1$
		// The final empty label takes all spare height, which keeps the buttons packed at the top.
		s.weighty = 1;
		KUtil.newRow(panel, new JLabel(), s, 1);
		return panel;
	}

	private Component initTablePanel() {
		tableModel = new DefaultTableModel();
		table = new JTable(tableModel){
			
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table.setRowHeight(23);
		tableModel.setDataVector(null, controller.tableHeaders);
		table.getTableHeader().setReorderingAllowed(false);
		table.setDefaultRenderer(Object.class, new ColorTableRenderer());
		// tableHeaderWidth needs at least as many entries as tableHeaders.
		int colCnt = KUtil.getLen(controller.tableHeaders);
		TableColumnModel colModel = table.getColumnModel();
		for(int i=0; i<colCnt; i++){
			colModel.getColumn(i).setPreferredWidth(controller.tableHeaderWidth[i]);
		}
		// Column 0 is shrunk to zero width; its value is still read by the renderer.
		colModel.getColumn(0).setMinWidth(0);
		colModel.getColumn(0).setMaxWidth(0);
		// With more than five columns, auto-resize is turned off so the columns keep their widths
		// and the scroll pane scrolls sideways.
		if(colCnt > 5){
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		JScrollPane scroll = new JScrollPane(table);
		scroll.setBorder(null);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(BorderLayout.CENTER, scroll);
		panel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		return panel;
	}
	
	public static class ColorTableRenderer extends DefaultTableCellRenderer{

		public static final Color DEFBLUE = new Color(51, 153, 255);
		public static final Color RED = new Color(255, 59, 48);
		public static final Color GREEN = new Color(158, 234, 106);
		
		/**
		 * A focused cell is blue. Any other cell takes its colour from the row object in column 0:
		 * red if released, green if not, and white if it is some other value. Selected cells still
		 * show the table's selection colours, because the superclass only uses this background
		 * when the cell is not selected.
		 */
		@Override
		public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			if(hasFocus){
				setBackground(DEFBLUE);
			}else{
				Object obj = t.getValueAt(row, 0);
				if(obj instanceof ModifyMeopNoRow){
					if(((ModifyMeopNoRow)obj).isReleased()){
						setBackground(RED);
					}else{
						setBackground(GREEN);
					}
				}else{
					setBackground(Color.WHITE);
				}
			}
			return super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
		}
		
	}

}
