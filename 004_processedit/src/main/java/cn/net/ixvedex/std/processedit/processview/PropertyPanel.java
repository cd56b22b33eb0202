/*
 * Builds and drives a Swing form for editing the item and revision behind a selected Teamcenter
 * BOM line. refreshUI reads a preference named after the item type and turns each entry into
 * either a PrefComponent row or a hide rule. It then adds the optional work-center, icon and
 * change-record sections and calls loadData to fill every control from the item, the revision and
 * their master forms. isModified compares the controls with what was loaded, and save writes them
 * back in a fixed order before reloading through loadData. Optional sections are detected later by
 * null checks on their fields, which refreshUI resets for each new line.
 */
package cn.net.ixvedex.std.processedit.processview;

import cn.net.ixvedex.std.aifrcp.util.KEmptyDialog;
import cn.net.ixvedex.std.aifrcp.util.KTableRowTableLoader;
import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.processedit.processview.safeicon.SafeIconBean;
import cn.net.ixvedex.std.processedit.processview.safeicon.SafeIconDialog;
import cn.net.ixvedex.std.processedit.util.PrefComponent;
import cn.net.ixvedex.std.processedit.util.ProcessUtil;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentDataset;
import com.teamcenter.rac.kernel.TCComponentFolder;
import com.teamcenter.rac.kernel.TCComponentItem;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.treetable.SwingTextContextActivator;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.combobox.iComboBox;
import com.teamcenter.rac.util.iTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * @Description: 主数据编辑界面
 */
public class PropertyPanel extends JPanel {
	/**
	 * Line shown now; refreshUI skips a reload when asked for this same line, and isModified and
	 * save act on it. Null while nothing is selected.
	 */
	private TCComponentBOMLine targetLine; // 编辑的对象
	public static final String PREF_SAFE_ICON = "connor_process_aqtb_zsjm"; // 安全图标列的参数
	public static final String PREF_TABLEROW = "connor_process_ggjl"; // 更改记录列的参数
	public static final String PREF_PREFIX = "Connor_AVIC_ME_Properties_";  //主数据配置参数
	public static final String PREF_TABLEROW_EDITABLE = "connor_process_ggjl_editable"; // 更改记录是否可编辑, 默认不可编辑
	/**
	 * Rebuilt on each refresh; the choose buttons and hide listeners read this same list when they
	 * fire.
	 */
	private List<PrefComponent> prefComponents = new ArrayList<PrefComponent>(); //主数据配置, 包括原始数据定义和UI
	private String relRevIcon; // 安全图标内部关系
	private String propRevIconDesc; // 安全图标描述属性
	private SafeIconBean safeIconRootNode; // 安全图标根节点
	private JTable t_SafeIcon; // 安全图标表
	private KTableRowTableLoader t_TableRow; // 更改记录表
	private DefaultTableModel tm_SafeIcon; // 安全图标表model
	private JTextArea ta_SafeDesc; // 安全标识描述
	private List<String> iconDatasetTypes; //安全图标数据集的类型
	/**
	 * Entry format is prefix, then "name=value:", then semicolon-separated property configs to
	 * hide.
	 */
	public static final String FLAG_HIDE_LISTENTER = "HIDE_LISTENER:"; //对某些字段的进行隐藏设置的配置项的前缀
	private static final Registry REG = Registry.getRegistry(PropertyPanel.class); //registry文件
	/**
	 * Keyed by relation name and passed to the SQL choosers; save replaces each relation's old
	 * contents with the one mapped component. Cleared on every refresh.
	 */
	private Map<String,TCComponent> revChildren = new HashMap<String,TCComponent>(); //修订版下主数据引用的配方、设备等
	private iTextField tf_WorkCenter; //工作中心
	private KAssignResourceCommand workcenterCmd; //分配资源
	/**
	 * Set by loadCurrentWorkcenter; save cuts this line before assigning a newly chosen work
	 * center.
	 */
	private TCComponentBOMLine currentWorkCenter; //当前工作中心
	
	/**
	 * Rebuilds the form for the given line. Returns true when the current view is kept (same line,
	 * cancel, a refused or failed save) or the new line loads. Returns false for a null line or
	 * when its type has no usable entries, leaving only a message label.
	 */
	public boolean refreshUI(final TCComponentBOMLine targetLine) throws Exception{
		System.out.println("Reload: " + targetLine);
		if(targetLine!=null && targetLine.equals(this.targetLine)){
			System.out.println("SKIP LOAD");
			return true;
		}
		// Pending edits are offered for saving first. Yes saves and stays on the old line if save
		// fails or returns false, No drops the edits, and any other answer such as Cancel keeps
		// the old form untouched.
		if(isModified(targetLine)){
			int op = JOptionPane.showConfirmDialog(this, REG.getString("savedata.INFO"), REG.getString("info"), 
					JOptionPane.YES_NO_CANCEL_OPTION);
			if(op==JOptionPane.YES_OPTION){
				try {
					if(!save()){
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					MessageBox.post(e);
					return true;
				}
			}else if(op!=JOptionPane.NO_OPTION){
				return true;
			}
		}
		removeAll();
		// Reset so a child line of the previous target can never be cut by a later save.
		currentWorkCenter = null;
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		GridBagConstraints s = new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(6, 5, 6, 5), 0, 0);
		if (targetLine == null) {
			this.targetLine = null;
			prefComponents.clear();
			JLabel label = new JLabel(REG.getString("processviewnoselect.INFO"));
			KUtil.newRow(this, label ,s, 1);
			return false;
		}
		
		this.targetLine = targetLine;
		// Cleared so the null checks in isModified, loadData and save see only the sections built
		// for this line.
		ta_SafeDesc = null;
		t_SafeIcon = null;
		t_TableRow = null;
		tm_SafeIcon = null;
		final TCSession session = targetLine.getSession();
		TCComponentItem targetItem = targetLine.getItem();
		final String itemType = targetItem.getType();
		// Only operation-type items get a work-center section; a null workcenterCmd guards every
		// work-center step.
		if(ProcessUtil.isMEOP(session, itemType)){
			workcenterCmd = new KAssignResourceCommand(KUtil.getPrefVal(session, "Connor_AVIC_MEOP_WorkCenter_Class"), 
					this.targetLine);
		}else{
			workcenterCmd = null;
		}
		
		System.out.println("Type: " + itemType);
		
		String prefName = PREF_PREFIX + itemType;
		String[] prefs = KUtil.getPrefVals(session, prefName);
		prefComponents.clear();
		revChildren.clear();
		int len = KUtil.getLen(prefs);
		// Keys are arrays, so each hide entry stays a separate key even when two entries share the
		// same condition.
		Map<String[], String[]> hideListenerMap = new HashMap<String[], String[]>();
		System.out.println("Load Pref: " + prefName);
		for(int i=0;i<len;i++){
			String pref = prefs[i];
			if(pref.startsWith(FLAG_HIDE_LISTENTER)){
				// 对某些字段的进行隐藏设置的配置项
				String cond = pref.substring(FLAG_HIDE_LISTENTER.length());
				System.out.println("Hide Listener: " + cond);
				// Example: for "HIDE_LISTENER:p=v:h1;h2" cond is "p=v:h1;h2"; the first colon
				// gives hide names [h1, h2] and condition "p=v", hence name "p" and value "v".
				// With "p=:h1" the value is empty. Entries lacking a colon or equals sign after a
				// non-empty start are dropped.
				int ind = cond.indexOf(':');
				if(ind >0){
					String[] hidePropNames = cond.substring(ind+1).split(";");
					cond = cond.substring(0, ind);
					ind = cond.indexOf('=');
					if(ind>0){
						String condPropName = cond.substring(0, ind);
						String condPropValue = cond.substring(ind + 1);
						if(!KUtil.isEmpty(condPropName) && KUtil.getLen(hidePropNames)>0){
							hideListenerMap.put(new String[]{condPropName,condPropValue}, hidePropNames);
						}
					}
				}
			}else{
				PrefComponent comp = new PrefComponent(pref, itemType);
				// init also receives the components accepted so far; entries failing init, or
				// rejected by canDisplay for this revision, are only logged.
				if(comp.init(session, targetLine.getItemRevision(), prefComponents)){
					if(comp.canDisplay(targetLine.getItemRevision())){
						prefComponents.add(comp);
					}else{
						System.out.println("HIDE Config: " + pref );
					}
				}else{
					System.out.println("ERROR Config: " + pref );
				}
			}
		}
		if(prefComponents.size()==0){
			System.out.println("No Valid Pref: " + prefName);
			JLabel label = new JLabel(String.format(REG.getString("prefnotconfiged.ERROR1"), 
					prefName));
			KUtil.newRow(this, label ,s, 1);
			return false;
		}
		Map<PrefComponent,JButton> chooseFromExcelComponents = new HashMap<PrefComponent,JButton>();
		Map<PrefComponent,JButton> chooseFromSqlComponents = new HashMap<PrefComponent,JButton>();
		for(final PrefComponent bean:prefComponents){
			KUtil.newRow(this, bean.getLabel(), s, 1);
			final JComponent comp = bean.getValueComp();
			// Text areas go into a scroll pane spanning two grid rows, registered with the bean as
			// an extra component; the extra row is skipped at the end of the loop.
			if(comp instanceof JTextArea){
				JScrollPane scroll = new JScrollPane(comp);
				bean.addAdditionalComp(scroll);
				s.gridheight = 2;
				KUtil.addCol(this, scroll, s, 1, 1);
				s.gridheight = 1;
			}else{
				KUtil.addCol(this, comp, s, 1, 1);
			}
			
			// Excel and SQL sources each get their own select button; listeners are attached only
			// after the layout is complete.
			if(KUtil.getLen(bean.getExcelConfig())>0){
				JButton b_choose = new JButton(REG.getString("select"));
				KUtil.addCol(this, b_choose, s, 1, 0);
				chooseFromExcelComponents.put(bean, b_choose);
				bean.addAdditionalComp(b_choose);
			}
			if(KUtil.getLen(bean.getSqlConfig())>0){
				JButton b_choose = new JButton(REG.getString("select"));
				KUtil.addCol(this, b_choose, s, 1, 0);
				chooseFromSqlComponents.put(bean, b_choose);
				bean.addAdditionalComp(b_choose);
			}
			if(comp instanceof JTextArea){
				s.gridy ++;
			}
		}
		// Optional sections follow the property rows in this order; each adds nothing when its
		// preference or command does not apply.
		addWorkcenter(session, s);
		addSafeIconPanel(session, s);
		addTableRowPanel(session, s);
		s.gridx = 5;
		KUtil.addCol(this, new JLabel(""), s, 1, 1);
		// The last empty row takes all spare height through weighty 1, so the rows above stay
		// packed at the top.
		s.weighty = 1;
		KUtil.newRow(this, new JLabel(""), s, 1);
		//-------------------选择值显示-------------------
		for(final PrefComponent bean:chooseFromExcelComponents.keySet()){
			JButton btn = chooseFromExcelComponents.get(bean);
			btn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Each click passes a fresh KEmptyDialog and the live prefComponents list.
					bean.performChoose(new KEmptyDialog(), itemType, AIFUtility.getCurrentApplication(), prefComponents);
				}
			});
		}
		for(final PrefComponent bean:chooseFromSqlComponents.keySet()){
			JButton btn = chooseFromSqlComponents.get(bean);
			btn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The SQL chooser also receives revChildren, whose entries save later writes
					// as revision relations.
					bean.performChooseFromSql(null, AIFUtility.getCurrentApplication(), prefComponents, revChildren);
				}
			});
		}
		//-------------------对某些字段的显示隐藏监听-------------------
		for(String[] hideProp:hideListenerMap.keySet()){
			final String condPropName = hideProp[0];
			final String condPropValue = hideProp[1];
			final String[] hidePropNames = hideListenerMap.get(hideProp);
			for(final PrefComponent prefComponent:prefComponents){
				if(!condPropName.equals(prefComponent.getPropConfig())){
					continue;
				}
				System.out.println(">> Add Hide Listener: "+condPropName);
				JComponent valueComp = prefComponent.getValueComp();
				if(valueComp instanceof iComboBox){
					((iComboBox)valueComp).addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent event) {
							String item = prefComponent.getValue();
							System.out.println("[Check Hide] Select: " + item);
							if(item == null){
								item = "";
							}
							// Listed fields show unless the selection equals the rule value, with
							// null counted as empty. Example: rule value "v" and selection "v"
							// hide h1 and h2; any other selection shows them again.
							boolean visible = !condPropValue.equals(item);
							System.out.println("Set Visible: " + visible + " -> " + Arrays.toString(hidePropNames));
							for(PrefComponent prefComponent:prefComponents){
								if(KUtil.inArray(prefComponent.getPropConfig(), hidePropNames)>=0){
									System.out.println(">> " + prefComponent.getPropConfig());
									prefComponent.setVisible(visible);
								}
							}
							// Relayout so the panel reflects the changed visibility.
							revalidate();
							repaint();
						}
					});					
				}
			}
		}
		// Listeners exist before loadData, so any action event raised while values are filled in
		// also applies the hide rules.
		loadData();
		return true;
	}

	/**
	 * The field is read-only and required; it changes only through chooseWorkCenter.
	 */
	private void addWorkcenter(final TCSession session,
			GridBagConstraints s) {
		if(workcenterCmd == null){
			return;
		}
		KUtil.newRow(this, new JLabel(REG.getString("workcenter")), s, 1);
		tf_WorkCenter = new iTextField(18);
		tf_WorkCenter.setRequired(true);
		tf_WorkCenter.setEditable(false);
		KUtil.addCol(this, tf_WorkCenter, s, 1, 1);
		JButton b_WorkCenter;
		KUtil.addCol(this, b_WorkCenter = new JButton(REG.getString("select")), s, 1, 0);
		b_WorkCenter.addActionListener(e -> {
			try {
				chooseWorkCenter(session);
			} catch (Exception ex) {
				ex.printStackTrace();
				MessageBox.post(ex);
			}
		});
	}

	/**
	 * Needs workcenterCmd to be set. Shows the chosen work center, or blank when the modal ends
	 * with no selection; nothing is assigned until save.
	 */
	public void chooseWorkCenter(final TCSession session) throws Exception {
		workcenterCmd.executeModal();
		TCComponent comp = workcenterCmd.getSelected();
		tf_WorkCenter.setText(comp==null?"":comp.toString());
	}
	
	/**
	 * Takes the first child line whose revision type is NHL8_EquipmentsRevision as the current
	 * work center and clears the field when none is found. Does nothing for lines without a
	 * work-center section.
	 */
	public void loadCurrentWorkcenter() throws Exception {
		if(workcenterCmd == null){
			return;
		}
		currentWorkCenter = null;
		AIFComponentContext[] cc = targetLine.getChildren();
		int len = KUtil.getLen(cc);
		for(int i=0; i<len; i++) {
			TCComponentBOMLine cLine = (TCComponentBOMLine) cc[i].getComponent();
			TCComponentItemRevision cRev = cLine.getItemRevision();
			if(cRev != null && "NHL8_EquipmentsRevision".equals(cRev.getType())) {
				currentWorkCenter = cLine;
				System.out.println("Current Workcenter: "+currentWorkCenter);
				break;
			}
		}
		tf_WorkCenter.setText(currentWorkCenter==null?"":currentWorkCenter.toString());
	}

	/**
	 * @Description: 更改记录
	 */
	private void addTableRowPanel(final TCSession session,GridBagConstraints s)
			throws Exception {
		// A missing logical preference counts as not editable.
		Boolean editableValue = session.getPreferenceService().getLogicalValue(PREF_TABLEROW_EDITABLE);
		boolean editable = editableValue==null?false:editableValue;
		// The change-record table is parsed from the revision master form using PREF_TABLEROW; a
		// null result means no section.
		t_TableRow = KTableRowTableLoader.parse(session, 
				targetLine.getItemRevision().getRelatedComponent("IMAN_master_form_rev"), PREF_TABLEROW, editable);
		if(t_TableRow == null){
			return;
		}
		JComponent tablePanel = t_TableRow.getTablePanel();
		KUtil.newRow(this, new JLabel(REG.getString("ggjl.LABEL")), s, 1);
		// The table spans three grid rows. Without edit buttons gridy advances by two here; with
		// them, the two gridy steps below advance it by the same amount.
		s.gridheight = 3;
		KUtil.addCol(this, tablePanel, s, 1, 0);
		tablePanel.setPreferredSize(new Dimension(300, 200));
		s.gridheight = 1;
		if(!editable){
			s.gridy += 2;
			return;
		}
		JTable table = t_TableRow.getTable();
		// 单元格编辑时激活文本上下文
		final JTextField tf_Cell = new JTextField();
		table.setDefaultEditor(Object.class, new DefaultCellEditor(tf_Cell));
		tf_Cell.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent focusEvent) {
				SwingTextContextActivator.instance().activateContext();
			}
			@Override
			public void focusLost(FocusEvent focusEvent) {
				super.focusLost(focusEvent);
				SwingTextContextActivator.instance().deactivateContext();
			}
		});
		JButton addBtn = new JButton("+");
		JButton removeBtn = new JButton("-");
		KUtil.addCol(this, addBtn, s, 1, 0);
		s.gridy ++;
		// The minus button sits under the plus button in the same column, added with the current
		// constraints.
		add(removeBtn, s);
		s.gridy ++;
		addBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Errors from the loader show in a message box instead of propagating.
					t_TableRow.addRow(null);
				} catch (Exception ex) {
					ex.printStackTrace();
					MessageBox.post(ex);
				}
			}
		});
		removeBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					t_TableRow.removeRow();
				} catch (Exception ex) {
					ex.printStackTrace();
					MessageBox.post(ex);
				}
			}
		});
	}

	/**
	 * @Description: 安全图标
	 */
	private void addSafeIconPanel(TCSession session, GridBagConstraints s)throws Exception {
		// One value gives only a description text area for that revision property. Five or more
		// give a component string resolved by the session to the icon folder, the relation name,
		// the description property, then dataset types and item types split on semicolons. Two to
		// four values add nothing.
		String[] iconProps = KUtil.getPrefVals(session, PREF_SAFE_ICON);
		System.out.println("Safe Icon2: " + Arrays.toString(iconProps));
		int len = KUtil.getLen(iconProps);
		if(len==1){
			// 只配置了描述属性
			propRevIconDesc = iconProps[0].trim();
			KUtil.newRow(this, new JLabel(REG.getString("safedesc.LABEL")), s, 1);
			ta_SafeDesc = new JTextArea(8,28);
			s.gridheight = 3;
			KUtil.addCol(this, new JScrollPane(ta_SafeDesc), s, 1, 0);
			s.gridheight = 1;
			s.gridy += 2;
		}
		if(len<5){
			return;
		}
		TCComponentFolder iconFolder = 
				(TCComponentFolder) session.stringToComponent(iconProps[0]);
		System.out.println("Icon folder: " + iconFolder);
		relRevIcon = iconProps[1].trim();
		propRevIconDesc = iconProps[2].trim();
		String[] dsTypeArr = iconProps[3].split(";");
		String[] itemTypes = iconProps[4].split(";");
		// The icon table is built only when the target's item type is in the item-type list.
		String targetType = targetLine==null?null:targetLine.getItem().getType();
		System.out.println("Target type: " + targetType);
		if(KUtil.isEmpty(targetType) || KUtil.inArray(targetType, itemTypes)<0){
			return;
		}
		iconDatasetTypes = new ArrayList<String>();
		for(String dsType:dsTypeArr){
			iconDatasetTypes.add(dsType);
		}
		safeIconRootNode = SafeIconBean.parse(iconFolder, iconDatasetTypes);
		System.out.println("Icon Root: " + safeIconRootNode);
		// A null icon root from the folder leaves the section out.
		if(safeIconRootNode==null){
			return;
		}
		String[] header = REG.getStringArray("safeicon.HEADER");
		String[] headerWidth = REG.getStringArray("safeicon.HEADERWIDTH");
		// No cell is editable; rows change only by adding or removing them.
		tm_SafeIcon = new DefaultTableModel(){
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		t_SafeIcon = new JTable(tm_SafeIcon);
		t_SafeIcon.setRowHeight(26);
		tm_SafeIcon.setDataVector(null, header);
		t_SafeIcon.getTableHeader().setReorderingAllowed(false);
		// Column 2 uses the ImageIcon renderer; column 0 holds the row number and column 1 the
		// SafeIconBean read by isModified and save, so the header needs at least three columns.
		t_SafeIcon.getColumnModel().getColumn(2).setCellRenderer(t_SafeIcon.getDefaultRenderer(ImageIcon.class));
		TableColumnModel colModel = t_SafeIcon.getColumnModel();
		// Widths apply to as many columns as headerWidth has entries, each parsed as an integer.
		int colCnt = KUtil.getLen(headerWidth);
		for(int i=0;i<colCnt;i++){
			colModel.getColumn(i).setPreferredWidth(Integer.parseInt(headerWidth[i]));
		}
		KUtil.newRow(this, new JLabel(REG.getString("safeicon.LABEL")), s, 1);
		s.gridheight = 3;
		JScrollPane iconScroll;
		KUtil.addCol(this, iconScroll =new JScrollPane(t_SafeIcon), s, 1, 0);
		iconScroll.setPreferredSize(new Dimension(300, 200));
		s.gridheight = 1;
		JButton addBtn = new JButton("+");
		JButton removeBtn = new JButton("-");
		KUtil.addCol(this, addBtn, s, 1, 0);
		s.gridy ++;
		add(removeBtn, s);
		s.gridy ++;
		addBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					addSafeIcon();
				} catch (Exception ex) {
					ex.printStackTrace();
					MessageBox.post(ex);
				}
			}
		});
		removeBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					removeSafeIcon();
				} catch (Exception ex) {
					ex.printStackTrace();
					MessageBox.post(ex);
				}
			}
		});
	}
	
	protected void removeSafeIcon() throws Exception {
		// Sorted indices are removed from the last one back so earlier ones stay valid, then rows
		// are renumbered from 1. Example: with four rows and 1 and 3 selected, 3 then 1 go and the
		// remaining two become "1" and "2".
		int[] rows = t_SafeIcon.getSelectedRows();
		if(rows == null){
			return;
		}
		Arrays.sort(rows);
		System.out.println("Remove icons: " + Arrays.toString(rows));
		int len = rows.length;
		for(int i=len-1;i>=0;i--){
			tm_SafeIcon.removeRow(rows[i]);
		}
		int rowCnt = tm_SafeIcon.getRowCount();
		for(int i=0;i<rowCnt;i++){
			tm_SafeIcon.setValueAt(i+1+"", i, 0);
		}
	}

	protected void addSafeIcon() throws Exception {
		// SafeIconDialog runs later on the event thread with the icon root and the table model.
		SwingUtilities.invokeLater(new SafeIconDialog(safeIconRootNode, tm_SafeIcon));
	}

	/**
	 * The parameter is not used, and the check is always against the line shown now. Property
	 * fields are compared first. Icon, change-record and work center checks need a current line,
	 * and an error in them is logged and counted as unmodified.
	 */
	public boolean isModified(TCComponentBOMLine targetLine) {
		for(PrefComponent prefComponent:prefComponents){
			if(prefComponent.isModified()){
				System.out.println("PROP Change: " + prefComponent.getPropConfig() + " -> "+ 
						prefComponent.getValue());
				return true;
			}
		}
		if(this.targetLine!=null){
			try {
				TCComponentItemRevision rev = this.targetLine.getItemRevision();
				System.out.println("Check modified: " + rev);
				if(ta_SafeDesc != null){
					String oldValue = rev.getProperty(propRevIconDesc);
					String newValue = ta_SafeDesc.getText();
					if(!newValue.equals(oldValue)){
						System.out.println("PROP Change " + propRevIconDesc + ": " + oldValue
								+ " -> " + newValue);
						return true;
					}
				}
				if(tm_SafeIcon!=null){
					// Datasets are collected once each in row order and compared with
					// Arrays.equals, so the same icons in another order also count as a change.
					List<TCComponent> children = new ArrayList<TCComponent>();
					int rowCnt = tm_SafeIcon.getRowCount();
					for(int i=0;i<rowCnt;i++){
						SafeIconBean bean = (SafeIconBean) tm_SafeIcon.getValueAt(i, 1);
						if(!children.contains(bean.getIconDataset())){
							children.add(bean.getIconDataset());
						}
					}
					TCComponent[] oldChildren = rev.getRelatedComponents(relRevIcon);
					if(!Arrays.equals(children.toArray(new TCComponent[0]), oldChildren)){
						System.out.println("PROP Change: " + relRevIcon + " "
								+ Arrays.toString(oldChildren) + " -> " + children);
						return true;
					}
				}
				if(t_TableRow != null && t_TableRow.isModified()){
					return true;
				}
				// A chosen work center shows in the field until save() assigns it and reloads.
				if(workcenterCmd != null && workcenterCmd.getSelected() != null
						&& !tf_WorkCenter.getText().equals(currentWorkCenter==null?"":currentWorkCenter.toString())){
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * @Description: 加载TCProperties
	 */
	public void loadData() throws  Exception {
		System.out.println("Load Data...");
		// Both master forms must exist even if no entry uses them; a missing one aborts the load
		// with an exception.
		TCComponentItemRevision rev = targetLine.getItemRevision();
		TCComponentItem item = targetLine.getItem();
		TCComponent revForm = rev.getRelatedComponent("IMAN_master_form_rev");
		if(revForm==null){
			throw new Exception(String.format(REG.getString("nomasterform.ERROR1"), rev.toString()));
		}
		TCComponent itemForm = item.getRelatedComponent("IMAN_master_form");
		if(itemForm==null){
			throw new Exception(String.format(REG.getString("nomasterform.ERROR1"), item.toString()));
		}
		for(PrefComponent prefComponent:prefComponents){
			String propConfig = prefComponent.getPropConfig();
			String propFrom = null;
			String propName = null;
			// A config must be "location.property" with exactly one dot, the location matched
			// case-insensitively. Example: "rev.p" gives REV and p; configs with no dot or two
			// dots are skipped.
			String[] split = propConfig.split("\\.");
			if(KUtil.getLen(split)==2){
				propFrom = split[0].trim().toUpperCase();
				propName = split[1].trim();
			}
			if(KUtil.isEmpty(propFrom) || KUtil.isEmpty(propName)){
				continue;
			}
			// ITEM and REV read from the item and revision, ITEMMASTER and REVMASTER from their
			// master forms; any other location aborts with an error.
			if("ITEM".equals(propFrom)){
				prefComponent.setValueAndSave(prefComponent.getProperty(item));
			}else if("REV".equals(propFrom)){
				prefComponent.setValueAndSave(prefComponent.getProperty(rev));
			}else if("ITEMMASTER".equals(propFrom)){
				prefComponent.setValueAndSave(prefComponent.getProperty(itemForm));
			}else if("REVMASTER".equals(propFrom)){
				prefComponent.setValueAndSave(prefComponent.getProperty(revForm));
			}else{
				throw new Exception(String.format(REG.getString("proplocationnotdefined.ERROR1"), propFrom));
			}
		}
		if(ta_SafeDesc != null){
			ta_SafeDesc.setText(rev.getProperty(propRevIconDesc));
		}
		if(tm_SafeIcon!=null){
			// The model is emptied with an event, so a selection of the old rows is dropped. Rows
			// numbered from 1 are then appended.
			tm_SafeIcon.setRowCount(0);
			TCComponent[] children = rev.getRelatedComponents(relRevIcon);
			int len = KUtil.getLen(children);
			for(int i=0;i<len;i++){
				SafeIconBean bean = SafeIconBean.parse(children[i],iconDatasetTypes);
				if(bean!=null){
					// Numbers come from the current row count, so icons that parse to null leave
					// no gaps.
					tm_SafeIcon.addRow(bean.getRowData(tm_SafeIcon.getRowCount()+1));
				}
			}
		}
		if(t_TableRow != null){
			t_TableRow.loadTCData();
		}
		// Read last, so after a save the field shows the newly assigned line.
		loadCurrentWorkcenter();
		System.out.println("Load Data Complete");
	}
	
	/**
	 * @Description: 保存TCProperties
	 * Returns false when nothing was saved: no line, or a required field is empty.
	 */
	public boolean save() throws Exception {
		System.out.println("Save..."+targetLine);
		if(targetLine==null){
			return false;
		}
		if(!checkRequire()){
			return false;
		}
		
		// Each value is routed by its property config into one of four maps, one per target
		// object.
		Map<String,String> revPropMap = new HashMap<String,String>();
		Map<String,String> revMasterPropMap = new HashMap<String,String>();
		Map<String,String> itemPropMap = new HashMap<String,String>();
		Map<String,String> itemMasterPropMap = new HashMap<String,String>();
		for(PrefComponent prefComponent:prefComponents){
			KUtil.initPropMap(prefComponent.getPropConfig(), prefComponent.getValue(),
					itemPropMap, itemMasterPropMap, revPropMap, revMasterPropMap);
		}
		// Writes run in order: item, item form, revision with description, revision form, icons,
		// change records, referenced children, work center. An exception stops there; earlier
		// steps are not undone here.
		TCComponentItemRevision rev = targetLine.getItemRevision();
		TCComponentItem item = targetLine.getItem();
		if(itemPropMap.size()>0){
			item.setProperties(itemPropMap);
		}
		// A missing master form skips that form's write.
		if(itemMasterPropMap.size()>0){
			TCComponent itemForm = item.getRelatedComponent("IMAN_master_form");
			if(itemForm!=null){
				itemForm.setProperties(itemMasterPropMap);
			}
		}
		if(ta_SafeDesc != null){
			revPropMap.put(this.propRevIconDesc, ta_SafeDesc.getText());
		}
		if(revPropMap.size()>0){
			rev.setProperties(revPropMap);
		}
		if(revMasterPropMap.size()>0){
			TCComponent revForm = rev.getRelatedComponent("IMAN_master_form_rev");
			if(revForm!=null){
				revForm.setProperties(revMasterPropMap);
			}
		}
		if(tm_SafeIcon!=null){
			List<TCComponentDataset> children = new ArrayList<TCComponentDataset>();
			int rowCnt = tm_SafeIcon.getRowCount();
			for(int i=0;i<rowCnt;i++){
				SafeIconBean bean = (SafeIconBean) tm_SafeIcon.getValueAt(i, 1);
				if(!children.contains(bean.getIconDataset())){
					children.add(bean.getIconDataset());
				}
			}
			System.out.println("Set Security Icons: "+children);
			TCComponent[] oldChildren = rev.getRelatedComponents(relRevIcon);
			System.out.println("Remove Old Icons: "+Arrays.toString(oldChildren));
			// The icon relation is replaced whole: all old datasets are removed, then the
			// deduplicated table datasets are added in row order.
			if(KUtil.getLen(oldChildren)>0){
				rev.remove(relRevIcon, oldChildren);
			}
			if(children.size()>0){
				rev.add(relRevIcon, children);
			}
		}
		if(t_TableRow != null){
			t_TableRow.saveTCData();
		}
		
		System.out.println("Add children "+revChildren);
		if(revChildren.size()>0){
			// Refreshing before and after makes old contents read fresh and later reads see the
			// new ones; each relation ends holding only its mapped component.
			rev.refresh();
			for(String relationName:revChildren.keySet()){
				TCComponent comp = revChildren.get(relationName);
				TCComponent[] oldChildren = rev.getRelatedComponents(relationName);
				System.out.println(">> Old children: "+Arrays.toString(oldChildren));
				if(KUtil.getLen(oldChildren)>0){
					rev.remove(relationName, oldChildren);
				}
				rev.add(relationName, comp);
			}
			rev.refresh();
		}
		// A selected work center replaces the current one: the old child line is cut before
		// doAssign is called for the target line.
		if(workcenterCmd != null && workcenterCmd.getSelected() != null) {
			if(currentWorkCenter != null) {
				currentWorkCenter.cut();
				currentWorkCenter = null;
			}
			workcenterCmd.doAssign(targetLine);
		}
		// The line is refreshed and every control reloaded, so the loaded state matches what was
		// saved.
		targetLine.refresh();
		loadData();
		System.out.println("Save Success");
		return true;
	}

	private boolean checkRequire() {
		// Titles failing their required check are collected with spaces, colons and two registry
		// symbols stripped and shown in one message; any failure blocks the save.
		List<String> requireTitles = new ArrayList<String>();
		for(PrefComponent prefComponent:prefComponents){
			if(!prefComponent.checkRequire()){
				requireTitles.add(prefComponent.getTitle()
						.replace(" ", "")
						.replace(":", "")
						.replace(REG.getString("CN_SYMBEL4"), "")
						.replace(REG.getString("CN_SYMBEL5"), ""));
			}
		}
		if(requireTitles.size()>0){
			MessageBox.post(String.format(REG.getString("requireprop.INFO1")
					, requireTitles.toString())
					, "", 4);
			return false;
		}
		return true;
	}
}
