/*
 * Builds the dialog for creating a new one: the type list is on the left, and on the right are the
 * property fields from controller.prefComponents, a work-centre picker and an optional
 * description. OK runs controller.doCreate on a background thread while the main buttons are
 * disabled. The assign, sequence-number and select buttons are only created when matching property
 * settings exist, and addListeners wires only those that were created. addListeners therefore
 * depends on initUI having run first. Changing the type clears the assigned id, the sequence
 * number and the work centre, and resets the description.
 */
package cn.net.ixvedex.std.processedit.newmeop;

import cn.net.ixvedex.std.aifrcp.KDialog;
import cn.net.ixvedex.std.aifrcp.KDialogController;
import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.processedit.util.PrefComponent;

import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.iTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NewMeopDialog extends KDialog{

	private JButton b_ok,b_cel;
	protected DefaultListModel<NewMeopDialogController.MEOPType> lm_type;
	protected JList<NewMeopDialogController.MEOPType> l_type;
	
	private NewMeopDialogController controller;
	
	private JButton b_assignId;
	private PrefComponent idComponent;
	/**
	 * Maps each property that has a choice setting to its select button. setCompEnabled toggles
	 * these buttons together with OK and Cancel.
	 */
	private Map<PrefComponent, JButton> chooseComponents=new HashMap<PrefComponent, JButton>();
	
	private PrefComponent sequenceComponent;
	
	private JButton b_assignMeopNo;

	private JButton b_insertMeopNo;

	private JButton b_WorkCenter;
	protected iTextField tf_WorkCenter;
	
	public NewMeopDialog(KDialogController controller){
		super(controller);
		this.controller=(NewMeopDialogController) controller;
	}
	
	/**
	 * Only OK, Cancel and the select buttons are switched. The type list and the assign and
	 * work-centre buttons stay usable while creation runs.
	 */
	private void setCompEnabled(boolean b){
		b_ok.setEnabled(b);
		b_cel.setEnabled(b);
		
		for(JButton btn:chooseComponents.values()){
			btn.setEnabled(b);
		}
	}
	
	/**
	 * An empty id clears the field and re-enables Assign. A real id fills the field and disables
	 * Assign, so an id is assigned once per type selection, since a type change calls this with
	 * null. Nothing happens when the form has no item_id field.
	 */
	public void setAssignId(String newId){
		if(idComponent==null || b_assignId==null) return;
		
		if(KUtil.isEmpty(newId)){
			idComponent.setValue(null);
			b_assignId.setEnabled(true);
		}else{
			idComponent.setValue(newId);
			b_assignId.setEnabled(false);
		}
	}
	
	/**
	 * Unlike setAssignId, this only sets the value and leaves the sequence buttons as they are.
	 */
	public void setMeopNo(String newId){
		if(sequenceComponent==null || b_assignMeopNo==null || b_insertMeopNo==null) return;
		
		if(KUtil.isEmpty(newId)){
			sequenceComponent.setValue(null);
		}else{
			sequenceComponent.setValue(newId);
		}
	}
	
	protected void addListeners() {
		b_WorkCenter.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try{
					controller.chooseWorkCenter();
				}catch(Exception ex){
					ex.printStackTrace();
					MessageBox.post(NewMeopDialog.this, ex);
				}
			}
		});
		b_ok.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Creation runs off the event thread so the dialog stays responsive; the buttons
				// are switched off here on the event thread, before a second click can come, and
				// re-enabled there even if doCreate throws, because the exception is caught first.
				setCompEnabled(false);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							controller.doCreate();
						}catch(Exception e){
							e.printStackTrace();
							MessageBox.post(NewMeopDialog.this, e);
						}
						
						// The buttons are re-enabled through invokeLater so that the Swing change
						// happens on the event thread and not on this worker thread.
						SwingUtilities.invokeLater(() -> setCompEnabled(true));
					}
				}).start();
			}
		});
		
		b_cel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				disposeDialog();
			}
		});
		
		//编号辅助生成，如果不支持编号自动生成则 不会出现该按钮 以及 其变量没有初始化
		if(b_assignId!=null && idComponent!=null ){
			b_assignId.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try{
						controller.assignId();
					}catch(Exception ex){
						ex.printStackTrace();
						MessageBox.post(NewMeopDialog.this, ex);
					}
				}
			});
		}
		
		if(sequenceComponent!=null && b_assignMeopNo!=null && b_insertMeopNo!=null){
			b_assignMeopNo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try{
						controller.assignMeopNo();
					}catch(Exception ex){
						ex.printStackTrace();
						MessageBox.post(NewMeopDialog.this, ex);
					}
				}
			});
			b_insertMeopNo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try{
						controller.insertMeopNo();
					}catch(Exception ex){
						ex.printStackTrace();
						MessageBox.post(NewMeopDialog.this, ex);
					}
				}
			});
		}
		
		//选择类属性提供的选择弹出框
		for(final PrefComponent bean: chooseComponents.keySet()){
			JButton btn = chooseComponents.get(bean); 
			
			btn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					NewMeopDialogController.MEOPType typeComp = l_type.getSelectedValue();
					if(typeComp==null){
						MessageBox.post(NewMeopDialog.this, REG.getString("selectMeopType.INFO"),"",4);
						
						return;
					}
						
					bean.performChoose(NewMeopDialog.this,typeComp.type,controller.getApp(),controller.prefComponents);
				}
			});
		}
		
		//类型切换,描述重置为默认
		l_type.addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Adjusting events are skipped so the reset runs once, when the selection settles.
				if(e.getValueIsAdjusting()) return;
				
				System.out.println("Select Type Change > "+l_type.getSelectedValue());
				
				setAssignId(null);
				setMeopNo(null);
				
				// The description is reset to the selected type's additional text. When the
				// selection is cleared, the description is left as it was.
				if(controller.shortDescPrefComp!=null && l_type.getSelectedValue()!=null){
					controller.shortDescPrefComp.setValue(l_type.getSelectedValue().additional);
				}
				
				controller.clearWorkCenter();
			}
		});
		

	}

	private static final Registry REG = Registry.getRegistry(NewMeopDialog.class);
	protected void initUI() {
		setTitle(REG.getString("newmeop.TITLE"));
		setPreferredSize(new Dimension(780,640));
		setMinimumSize(new Dimension(780,640));
		setLayout(new BorderLayout());
		
		add("West",initTypePanel());
		add("Center",initPropPanel());
		
		add("South",initBtnPanel());
	}

	private Component initBtnPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER,20,5));
		b_ok=  new JButton(REG.getString("ok"));
		b_cel=new JButton(REG.getString("cancel"));
		
		panel.add(b_ok);
		panel.add(b_cel);
		return panel;
	}

	private Component initPropPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		
		//提取描述相关
		panel.add(BorderLayout.CENTER, initMEPropPanel());
		panel.add(BorderLayout.SOUTH, initDESCPropPanel());
		return panel;
	}




	private Component initDESCPropPanel() {
		
		JPanel panel = new JPanel(new BorderLayout());
		// initPropPanel builds the property grid before this panel, so adding the description to
		// prefComponents here keeps it out of the grid. It is still in the list that select
		// buttons pass to performChoose.
		if(controller.shortDescPrefComp!=null){
			panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(30,5,5,5),
					controller.shortDescPrefComp.getLabel().getText()));
			JScrollPane scroll = new JScrollPane( controller.shortDescPrefComp.getValueComp());
			panel.add(BorderLayout.CENTER, scroll);
			
			controller.prefComponents.add(controller.shortDescPrefComp);
		}
		
		return panel;
	}

	private Component initMEPropPanel() {
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(30,5,5,5),
				REG.getString("meinfo.TITLE")));
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(20,30,20,30));
		GridBagConstraints s= getGridBagConstraints(0, 0, new Insets(6,6,6,6));
		
		List<PrefComponent> comps = controller.prefComponents;
		// With colCnt 1, i % colCnt is always 0, so each label starts a new row. A larger value
		// would put several label and field pairs on one row.
		int colCnt=1;
		
		for(int i=0,size= comps.size();i<size;i++){
			PrefComponent prefComponent = comps.get(i);
			
			//add label and  component 
			if(i%colCnt==0) KUtil.newRow(panel, prefComponent.label, s,1);
			else KUtil.addCol(panel, prefComponent.label, s, 1,0);
			
			KUtil.addCol(panel, prefComponent.getValueComp(), s, 1,1);
			
			// The checks run in order, so an item_id field with a choice setting gets Assign, not
			// Select. If several fields match item_id or bl_sequence_no, the last one becomes
			// idComponent or sequenceComponent.
			if("item.item_id".equals(prefComponent.propConfig.toLowerCase())){
				KUtil.addCol(panel, b_assignId = new JButton(REG.getString("assign")), s, 1, 0);
				idComponent = prefComponent;
			}else if(KUtil.getLen(prefComponent.getExcelConfig())>0){
				JButton b_choose=new JButton(REG.getString("select"));
				KUtil.addCol(panel, b_choose, s, 1, 0);
				
				chooseComponents.put(prefComponent,b_choose);
			}else if("bomline.bl_sequence_no".equalsIgnoreCase(prefComponent.propConfig)){
				KUtil.addCol(panel, b_assignMeopNo = new JButton(REG.getString("shenqing")), s, 1, 0);
				KUtil.addCol(panel, b_insertMeopNo = new JButton(REG.getString("insert")), s, 1, 0);
				// The insert button is placed in the row but hidden.
				b_insertMeopNo.setVisible(false);				
				sequenceComponent = prefComponent;
			}
		}
		
		KUtil.newRow(panel, new JLabel(REG.getString("workcenter")), s, 1);
		// The work-centre field is read-only and marked required. Its value comes through
		// controller.chooseWorkCenter and is cleared by clearWorkCenter.
		tf_WorkCenter=new iTextField(18);
		tf_WorkCenter.setRequired(true);
		tf_WorkCenter.setEditable(false);
		KUtil.addCol(panel, tf_WorkCenter, s, 1, 1);
		KUtil.addCol(panel, b_WorkCenter=new JButton(REG.getString("select")), s, 1, 0);
		
		
		// The filler row with weighty 1 takes the spare height and pushes the fields to the top.
		s.weighty=1;
		KUtil.newRow(panel, new JLabel(""), s, 1);
		JScrollPane scroll=new JScrollPane(panel);
		wrapper.add(BorderLayout.CENTER, scroll);
		return wrapper;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Component initTypePanel() {
		JPanel panel = new JPanel( new BorderLayout());
		panel.setPreferredSize(new Dimension(200,0));
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(30,5,5,0),
				REG.getString("meoptype.TITLE")));
		
		lm_type = new DefaultListModel<NewMeopDialogController.MEOPType>();
		l_type = new JList<NewMeopDialogController.MEOPType>(lm_type);
		
		// The list starts with nothing selected, so select buttons only post a message until the
		// user picks a type.
		for(NewMeopDialogController.MEOPType t: controller.meopTypes){
			lm_type.addElement(t);
		}
		
		l_type.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		JScrollPane scroll=new JScrollPane(l_type);
		panel.add(BorderLayout.CENTER, scroll);
		
		return panel;
	}

}
