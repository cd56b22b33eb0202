package cn.net.ixvedex.std.processedit.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;

/**
 * Table filled by the configured SQL, one table column per config in the order of the select
 * items. It stays empty until the first search.
 */
public class KSqlTable {

	/**
	 * title is both the column title and getColName; result column j+1 fills config j, so configs
	 * must follow the order of the select items.
	 */
	public static class Config {
		private String title;
		private String sqlExpr;
		private String propConfig;
		private int width;

		public Config(String title, String sqlExpr, String propConfig, int width) {
			this.title = title;
			this.sqlExpr = sqlExpr;
			this.propConfig = propConfig;
			this.width = width;
		}

		public String getColName() {
			return title;
		}

		public String getAdditionalInfo() {
			return propConfig;
		}
	}

	private List<Config> configs;
	private String sql;
	private DefaultTableModel model;
	private JTable table;

	public KSqlTable(List<Config> configs, String sql) {
		this.configs = configs;
		this.sql = sql;
		String[] titles = new String[configs.size()];
		for (int j = 0; j < titles.length; j++)
			titles[j] = configs.get(j).title;
		model = new DefaultTableModel(titles, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		for (int j = 0; j < titles.length; j++)
			table.getColumnModel().getColumn(j).setPreferredWidth(configs.get(j).width);
	}

	public JTable getTable() {
		return table;
	}

	/**
	 * Runs the SQL with "expression LIKE ?" added to its WHERE for each entry (key: the select
	 * item's SQL expression, value: the text it must contain) and shows the result rows.
	 */
	public void performSearch(Map<String, String> searchInfo, Connection conn) throws Exception {
		String query = sql;
		List<String> params = new ArrayList<String>();
		// With no search entries the SQL runs exactly as given, without parsing.
		if (searchInfo.size() > 0) {
			// Only a plain single SELECT passes these casts; a UNION or any other statement throws
			// here.
			Select select = (Select) CCJSqlParserUtil.parse(sql);
			PlainSelect body = (PlainSelect) select.getSelectBody();
			// The existing condition is bracketed so that an OR in it stays together: "a=1 OR b=2"
			// becomes "(a=1 OR b=2) AND name LIKE ?".
			String where = body.getWhere() == null ? "" : "(" + body.getWhere() + ")";
			// Keys go into the SQL as text and values are bound. Both come from this loop in the
			// same order, so each ? lines up with its parameter.
			for (String expr : searchInfo.keySet()) {
				where += (where.isEmpty() ? "" : " AND ") + expr + " LIKE ?";
				// The % on both sides matches the text anywhere in the value; % or _ typed by the
				// user also act as wildcards.
				params.add("%" + searchInfo.get(expr) + "%");
			}
			// The condition is parsed back into an expression so that select.toString() prints it
			// as part of the query.
			body.setWhere(CCJSqlParserUtil.parseCondExpression(where));
			query = select.toString();
		}
		System.out.println(">> Search: " + query + " " + params);

		// The table is cleared before the query runs, so a failed query leaves it empty.
		model.setRowCount(0);
		// Closing the statement also closes its ResultSet.
		try (PreparedStatement ps = conn.prepareStatement(query)) {
			for (int i = 0; i < params.size(); i++)
				ps.setString(i + 1, params.get(i));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String[] data = new String[configs.size()];
				// JDBC columns are 1-based. The result needs at least as many columns as there are
				// configs; SQL NULL is shown as an empty cell.
				for (int j = 0; j < data.length; j++) {
					String val = rs.getString(j + 1);
					data[j] = val == null ? "" : val;
				}
				model.addRow(data);
			}
		}
	}

	/**
	 * The selected row by config, or an empty map when no row is selected.
	 */
	public LinkedHashMap<Config, String> getSelectedData() {
		LinkedHashMap<Config, String> res = new LinkedHashMap<Config, String>();
		int row = table.getSelectedRow();
		if (row >= 0) {
			for (int j = 0; j < configs.size(); j++)
				res.put(configs.get(j), (String) model.getValueAt(row, j));
		}
		return res;
	}
}
