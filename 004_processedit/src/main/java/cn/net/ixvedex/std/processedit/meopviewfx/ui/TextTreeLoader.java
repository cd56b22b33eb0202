/*
 * Builds trees of TextBean nodes that are keyed by name, from one of two sources. loadText105
 * reads six-column rows from a database table and merges them into a single tree. loadText first
 * calls getConfigFile, which uses addFileFromPref to collect Excel files from a common folder and
 * then from a per-user subfolder. It then turns each sheet into a tree through readSheet, which
 * places each cell by its column. When sheet names repeat, the first sheet loaded keeps the name,
 * so the common files take precedence over the personal ones.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.ui;

import cn.net.ixvedex.std.aifrcp.util.KSqlUtil;
import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.TextBean;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentDataset;
import com.teamcenter.rac.kernel.TCComponentFolder;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.Registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class TextTreeLoader {

	private static final String PREF_COMMON_FOLDER = "Connor_AVIC_GXBZ_Common_Folder"; //$NON-NLS-1$
	private static final String PREF_PERSONAL_FOLDER = "Connor_AVIC_GXBZ_Personal_Folder"; //$NON-NLS-1$
	private static final String FLAG_REALVALUE = "#RV#"; //$NON-NLS-1$
	private static final String PREFFLAG_REALVALUE = "#RealValue#"; //$NON-NLS-1$
	private static final Registry REG = Registry.getRegistry(TextTreeLoader.class);

	private TCSession session;
	
	/**
	 * Pairs a workbook file with the column whose cells hold real values; -1 means no such column,
	 * because readSheet never reaches column -1.
	 */
	public static class FileBean{
		File file;
		int realValueCol;
		public FileBean(File file, int realValueCol) {
			super();
			this.file = file;
			this.realValueCol = realValueCol;
		}
	}
	
	public TextTreeLoader(TCSession session) {
		this.session = session;
	}	

	/**
	 * Each row is a path of up to six levels under the root and ends at its first empty cell. Rows
	 * that share a prefix reuse the same nodes, because indexOf finds an existing child through
	 * TextBean's equals. For example, rows (A,B) and (A,C) give one A with the children B and C.
	 */
	public Map<String, TextBean> loadText105() throws Exception{
		Map<String, TextBean> textMap = new LinkedHashMap<>();
		String key = REG.getString("mkhgy"); //$NON-NLS-1$
		String sql = "select pac5_JG1, pac5_JG2, pac5_JG3, pac5_JG4, pac5_JG5, pac5_JG6 from pAc5_MKHGYRevMasters"; //$NON-NLS-1$
		Connection conn = KSqlUtil.getOracleConnection(session, "Connor_DBConn_Oracle_TC"); //$NON-NLS-1$
		List<String[]> data = null;
		int colCnt = 6;
		TextBean root = new TextBean(key);
		textMap.put(key, root);
		try{
			data = KSqlUtil.queryStringArray(conn, sql, null, colCnt);
		}finally{
			// The connection is freed even when the query throws; the exception then leaves the
			// method before the tree is built.
			KSqlUtil.free(conn);
		}
		int cnt = data == null ? 0 : data.size();
		for(int i=0; i<cnt; i++){
			String[] rowData = data.get(i);
			TextBean parent = root;
			for(int c=0; c<colCnt; c++){
				String text = rowData[c];
				if(KUtil.isEmpty(text)){
					break;
				}
				TextBean child = new TextBean(text);
				int ind = parent.children.indexOf(child);
				if(ind >= 0){
					parent = parent.children.get(ind);
				}else{
					parent.children.add(child);
					parent = child;
				}
			}
		}
		return textMap;
	}
	public Map<String, TextBean> loadText() throws Exception{
		Map<String, TextBean> textMap = new LinkedHashMap<>();
		List<FileBean> docFiles = getConfigFile();
		int size = docFiles.size();
		if(size == 0){
			System.out.println("Special Text File not found"); //$NON-NLS-1$
			return textMap;
		}
		
		// Files are read in the order getConfigFile returned them, so common-folder sheets claim
		// their names before personal ones.
		for(int i=0; i<size; i++){
			FileBean docFile = docFiles.get(i);
			System.out.println("Load File: " + docFile.file.getAbsolutePath()); //$NON-NLS-1$
			XSSFWorkbook wb;
			// The stream is only needed to build the workbook, so it is closed at once; the
			// workbook itself stays open until its sheets are read.
			try(InputStream in = new FileInputStream(docFile.file)){
				wb = new XSSFWorkbook(in);
			}
			int sheetCnt = wb.getNumberOfSheets();
			for(int j=0; j<sheetCnt; j++){
				XSSFSheet sheet = wb.getSheetAt(j);
				String sheetName = sheet.getSheetName();
				System.out.println(">> Load Sheet: " + sheetName); //$NON-NLS-1$
				if(textMap.containsKey(sheetName)){
					System.out.println("SKIP"); //$NON-NLS-1$
					continue;
				}
				TextBean bean = readSheet(sheet, docFile.realValueCol);
				// Sheets that produce no child nodes are left out of the map, so their name stays
				// free for a later file.
				if(bean != null && bean.children.size() > 0){
					textMap.put(sheetName, bean);
				}else{
					System.out.println("No Data"); //$NON-NLS-1$
				}
			}
			wb.close();
		}
		return textMap;
	}
	
	/**
	 * The parents map sends each column to the node that new cells in that column attach to;
	 * column 0 maps to the root. A cell is ignored if it is not a string or if its column has no
	 * parent yet, which is the case for cells indented too deep.
	 */
	private TextBean readSheet(XSSFSheet sheet, int realValueCol) throws Exception{
		TextBean root = new TextBean(sheet.getSheetName());
		
		int firstRow = sheet.getFirstRowNum();
		int lastRow = sheet.getLastRowNum();
		
		Map<Integer, TextBean> parents = new HashMap<>();
		parents.put(0, root);
		
		for(int i=firstRow; i<=lastRow; i++){
			XSSFRow row = sheet.getRow(i);
			if(row == null){
				continue;
			}
			// getFirstCellNum is negative when the row has no cells, so the scan starts at 0.
			int firstCol = row.getFirstCellNum();
			if(firstCol < 0){
				firstCol = 0;
			}
			int lastCol = row.getLastCellNum();
			// getLastCellNum is one past the last cell, so the final pass finds a null cell and is
			// skipped.
			for(int j=firstCol; j<=lastCol; j++){
				XSSFCell cell = row.getCell(j);
				if(cell == null || cell.getCellType() != XSSFCell.CELL_TYPE_STRING || !parents.containsKey(j)){
					continue;
				}
				String text = cell.getStringCellValue();
				if(!KUtil.isEmpty(text)){
					
					// Real values go to the current parent in that column, which is the node last
					// created one column to the left, not to a new node.
					if(j == realValueCol){
						parents.get(j).setRealValue(text);
					}else if(text.startsWith(FLAG_REALVALUE)){
						parents.get(j).setRealValue(text.substring(FLAG_REALVALUE.length()));
					}else{
						
						TextBean bean = new TextBean(text);
						parents.get(j).children.add(bean);
						// A new node at column j becomes the parent for column j+1 and stays so
						// until another node appears in column j, so blank leading cells in later
						// rows continue the last branch; deeper parents of the earlier branch end.
						parents.put(j+1, bean);						
						for(int k=j+2; parents.remove(k) != null; k++);
						
					}
					
				}
			}
		}
		return root;
	}
	
	
	protected List<FileBean> getConfigFile() {
		List<FileBean> files = new ArrayList<>();
		try{
			addFileFromPref(files, PREF_COMMON_FOLDER, ""); //$NON-NLS-1$
		}catch(Exception e){
			System.out.println("Load Text Tree From <" + PREF_COMMON_FOLDER + "> Error");
			e.printStackTrace();
		}
		try{
			addFileFromPref(files, PREF_PERSONAL_FOLDER, session.getUser().getUserId());
		}catch(Exception e){
			System.out.println("Load Text Tree From <" + PREF_PERSONAL_FOLDER + "> Error");
			e.printStackTrace();
		}
		return files;
	}

	/**
	 * The preference holds a component uid, optionally followed by the real-value flag and a
	 * column number, as in uid#RealValue#3. The flag is only recognised after at least one
	 * character, and a bad number leaves the column at -1.
	 */
	private void addFileFromPref(List<FileBean> files, String prefName, String subFolder) throws Exception{
		String uid = KUtil.getPrefVal(session, prefName);
		if(KUtil.isEmpty(uid)){
			return;
		}
		int realValueColumn = -1;
		int ind = uid.indexOf(PREFFLAG_REALVALUE);
		if(ind > 0){
			String numStr = uid.substring(ind + PREFFLAG_REALVALUE.length());
			uid = uid.substring(0, ind);
			try{
				realValueColumn = Integer.parseInt(numStr);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		TCComponent comp = session.stringToComponent(uid);
		if(comp == null){
			return;
		}
		if(comp instanceof TCComponentFolder){
			TCComponentFolder folder = (TCComponentFolder)comp;
			AIFComponentContext[] children = folder.getChildren();
			// sub folder
			if(!KUtil.isEmpty(subFolder)){
				for(AIFComponentContext c : children){
					InterfaceAIFComponent child = c.getComponent();
					if(child instanceof TCComponentFolder){
						if(subFolder.equals(((TCComponentFolder)child).getStringProperty("object_name"))){
							children = child.getChildren();
							break;
						}
					}
				}
			}
			
			for(AIFComponentContext c : children){
				InterfaceAIFComponent child = c.getComponent();
				// Only datasets of this type contribute files; each file in the dataset becomes
				// its own FileBean that shares the one column setting.
				if("MSExcelX".equals(child.getType())){ //$NON-NLS-1$
					File[] dbFiles = ((TCComponentDataset)child).getFiles(""); //$NON-NLS-1$
					if(dbFiles != null){
						for(int k=0; k<dbFiles.length; k++){
							files.add(new FileBean(dbFiles[k], realValueColumn));
						}
					}
				}
			}
		}else if(comp instanceof TCComponentDataset){
			TCComponentDataset dataset = (TCComponentDataset)comp;
			if("MSExcelX".equals(dataset.getType())){
				File[] dbFiles = dataset.getFiles(""); //$NON-NLS-1$
				if(dbFiles != null){
					for(int i=0; i<dbFiles.length; i++){
						files.add(new FileBean(dbFiles[i], realValueColumn));
					}
				}
			}					
		}
	}
}
