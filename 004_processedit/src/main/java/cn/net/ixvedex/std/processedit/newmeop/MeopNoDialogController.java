/*
 * Reads two preferences: the item types to list, and the column settings, which are parsed into a
 * header, a width and a property for each column. readMeop adds one row for each child of procLine
 * whose item type is in the list. insert adds a blank row and remembers its index, and
 * getInsertedData reads that row back as a property-to-value map. Every method works on the
 * dialog's tableModel and table through the dialog reference set in init.
 */
package cn.net.ixvedex.std.processedit.newmeop;

import cn.net.ixvedex.std.aifrcp.KDialogController;
import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.util.Registry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MeopNoDialogController extends KDialogController{
	public static final String PREF_MEOP_TYPE="Connor_AVIC_SQGXH_GXLX";
	public static final String PREF_MEOP_TABLE = "Connor_AVIC_SQGXH_SXBJ";
	
    private String[] meopTypes;
    protected String[] tableHeaders;
    protected int[] tableHeaderWidth;
    private String[] tableProps;
    
    private MeopNoDialog dialog;
	public MeopNoDialogController(AbstractAIFApplication app, TCComponentBOMLine procLine) {
		// procLine may be null, in which case readMeop lists no rows.
		this.procLine=procLine;
	}
	public boolean init() throws Exception{
		// aifDialog must already be the MeopNoDialog, so init has to run after the dialog is
		// attached to this controller.
		dialog = (MeopNoDialog) aifDialog;
		meopTypes=KUtil.getPrefVals(session, PREF_MEOP_TYPE);
		String[] tableConfigs=KUtil.getPrefVals(session, PREF_MEOP_TABLE);
		// An empty or missing preference stops the dialog with an error instead of showing a table
		// with no columns.
		if(KUtil.getLen(meopTypes)==0) throw new TCException(String.format(REG.getString("prefnotconfiged.ERROR1"), PREF_MEOP_TYPE));
		if(KUtil.getLen(tableConfigs)==0) throw new TCException(String.format(REG.getString("prefnotconfiged.ERROR1"), PREF_MEOP_TABLE));
		int colCnt = KUtil.getLen(tableConfigs);
		tableHeaders=new String[colCnt];
		tableHeaderWidth=new int[colCnt];
		tableProps=new String[colCnt];
		for(int i=0;i<colCnt;i++){
			String config=tableConfigs[i];
			// With "80Name=item.object_name", the header becomes "80Name" and the property
			// "item.object_name". Because lastIndexOf is used, the header may itself contain '='.
			// With no '=', or '=' only at position 0, the whole entry serves as both header and
			// property.
			int ind=config.lastIndexOf('=');
			if(ind>0){
				tableHeaders[i]=config.substring(0,ind);
				tableProps[i]=config.substring(ind+1);
			}else {
				tableHeaders[i]=config;
				tableProps[i]=config;
			}
			
			// leading digits of the header give the column width
			int width=0;
			// Example: "80Name" gives width 8, then 80, and leaves the header "Name".
			while(tableHeaders[i].length()>0 && Character.isDigit(tableHeaders[i].charAt(0))){
				width=width*10+tableHeaders[i].charAt(0)-'0';
				tableHeaders[i]=tableHeaders[i].substring(1);
			}
			
			// A header without leading digits, or with digits worth 0, gets the default width of
			// 120.
			if(width<1) width=120;
			tableHeaderWidth[i]=width;
		}
		
		return true;
	}
	
	private TCComponentBOMLine procLine;
	protected void readMeop() throws Exception{
		System.out.println("Load Meop: "+procLine+" | "+Arrays.toString( meopTypes));
		if(procLine==null) return;
		// Refreshing first makes the child list reflect the current structure rather than a cached
		// one.
		procLine.refresh();
		AIFComponentContext[] cc = procLine.getChildren();
		int len = KUtil.getLen(cc);
		
		for(int i=0;i<len;i++){
			TCComponentBOMLine cLine=(TCComponentBOMLine) cc[i].getComponent();
			String cType=cLine.getItem().getType();
			
			System.out.println((1+i)+". "+cLine+" -> "+cType);
			
			// inArray returns the index of the match, so any value of 0 or more means the type is
			// one of the configured types.
			if(KUtil.inArray(cType, meopTypes)>=0){
				dialog.tableModel.addRow(new MeopNoRow(cLine).getRowData(tableProps));
			}
		}
	}
	/**
	 * -1 means no row has been inserted yet. Only the most recent insert is tracked.
	 */
	private int newRowNum=-1;
	public void insert() throws Exception{
		int selectedRow = dialog.table.getSelectedRow();
		System.out.println("Insert to: "+selectedRow);
		// With no selection, the blank row is appended. Otherwise it goes above the selected row
		// and takes its index: with rows 0 to 3 and row 2 selected, the new row becomes 2 and the
		// old row 2 moves to 3.
		if(selectedRow<0){
			newRowNum=dialog.table.getRowCount();
			dialog.tableModel.addRow(new Object[]{});
		}else{
			newRowNum = selectedRow;
			dialog.tableModel.insertRow(newRowNum, new Object[]{});
		}
		System.out.println("New RowNum: "+newRowNum);
	}
	public Map<String,String> getInsertedData(){
		System.out.println("New RowNum: "+newRowNum);
		if(newRowNum<0) return null;
		
		Map<String,String> res = new HashMap<String, String>();
		int colCnt=KUtil.getLen(tableProps);
		for(int i=0;i<colCnt;i++){
			// View column i matches tableProps[i] because the dialog disables column reordering.
			// Cells never filled in come back as null and are stored as "".
			String value=(String) dialog.table.getValueAt(newRowNum, i);
			if(value==null) value="";
			res.put(tableProps[i],value);
		}
		
		return res;
	}
	private static final Registry REG = Registry.getRegistry(MeopNoDialogController.class);
}
