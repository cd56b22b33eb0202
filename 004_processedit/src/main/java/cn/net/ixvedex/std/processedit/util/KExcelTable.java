/*
 * Loads every row present on the first sheet of an .xlsx file into memory once, then shows them in
 * a read-only, single-selection table. performSearch refills the table from that copy, and
 * getSelectedData reads the chosen row back keyed by its config.
 */
package cn.net.ixvedex.std.processedit.util;

import cn.net.ixvedex.std.aifrcp.util.POIUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Table of every row of the workbook's first sheet, one table column per config: its title and
 * width, and the text of its Excel column.
 */
public class KExcelTable {

	/**
	 * One table column: excelCol is a column letter such as "C", which is read from index 2;
	 * propConfig is only handed back by getAdditionalInfo.
	 */
	public static class Config {
		private String title;
		private String excelCol;
		private String propConfig;
		private int width;

		public Config(String title, String excelCol, String propConfig, int width) {
			this.title = title;
			this.excelCol = excelCol;
			this.propConfig = propConfig;
			this.width = width;
		}

		public String getAdditionalInfo() {
			return propConfig;
		}
	}

	private List<Config> configs;
	private List<String[]> rows = new ArrayList<String[]>();
	private DefaultTableModel model;
	private JTable table;

	public KExcelTable(List<Config> configs, String xlsxPath) throws Exception {
		this.configs = configs;
		FileInputStream in = new FileInputStream(xlsxPath);
		XSSFWorkbook wb = new XSSFWorkbook(in);
		// The stream can be closed here because the workbook has already read the whole file.
		in.close();
		Sheet sheet = wb.getSheetAt(0);
		int colCnt = configs.size();
		for (int i = 0; i <= sheet.getLastRowNum(); i++) {
			Row row = sheet.getRow(i);
			// Rows the sheet holds no record of are skipped, so the table can have fewer rows than
			// the sheet has row numbers.
			if (row == null)
				continue;
			String[] data = new String[colCnt];
			for (int j = 0; j < colCnt; j++)
				data[j] = POIUtil.getValue(row, CellReference.convertColStringToIndex(configs.get(j).excelCol));
			rows.add(data);
		}
		wb.close();

		String[] titles = new String[colCnt];
		for (int j = 0; j < colCnt; j++)
			titles[j] = configs.get(j).title;
		model = new DefaultTableModel(titles, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		for (int j = 0; j < colCnt; j++)
			table.getColumnModel().getColumn(j).setPreferredWidth(configs.get(j).width);
		// An empty map keeps every row, so the table starts full.
		performSearch(new HashMap<String, String>());
	}

	public JTable getTable() {
		return table;
	}

	/**
	 * Shows the rows whose column of each given title contains the given text; an empty map shows
	 * all rows.
	 */
	public void performSearch(Map<String, String> searchInfo) {
		model.setRowCount(0);
		for (String[] data : rows) {
			boolean match = true;
			for (int j = 0; j < data.length; j++) {
				String text = searchInfo.get(configs.get(j).title);
				// Titles key the map, so a title used twice shares one filter. The match is
				// case-sensitive: with {Name=ab}, a row holding "xaby" stays and one holding "AB"
				// goes.
				if (text != null && !data[j].contains(text))
					match = false;
			}
			if (match)
				model.addRow(data);
		}
	}

	/**
	 * The selected row by config, or an empty map when no row is selected.
	 */
	public LinkedHashMap<Config, String> getSelectedData() {
		LinkedHashMap<Config, String> res = new LinkedHashMap<Config, String>();
		// The view row equals the model row here, since no sorter is set on the table.
		int row = table.getSelectedRow();
		if (row >= 0) {
			for (int j = 0; j < configs.size(); j++)
				res.put(configs.get(j), (String) model.getValueAt(row, j));
		}
		return res;
	}
}
