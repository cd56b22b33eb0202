/*
 * Lets the user pick one row from an SQL query and hands that row's values back to the dialog.
 * init joins the dialog's config lines into one SQL statement and reads its select items with
 * JSqlParser. Each column header is decoded as label=propConfig=width, where a leading # marks a
 * search column, and the results build a KSqlTable. doSearch runs the query with the non-empty
 * search texts on a new Oracle connection. doSelect turns the chosen row into components in the
 * dialog's revChildren map or values on its PrefComponents, then closes the dialog. init must run
 * first, because both later methods use tableBean and doSelect also uses itemType.
 */
package cn.net.ixvedex.std.processedit.choosefromsql;

import cn.net.ixvedex.std.aifrcp.KDialogController;
import cn.net.ixvedex.std.aifrcp.util.KSqlUtil;
import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.processedit.util.KSqlTable;
import cn.net.ixvedex.std.processedit.util.PrefComponent;

import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentItem;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCComponentItemType;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.util.Registry;

import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;

public class ChooseFromSqlDialogController extends KDialogController {

	private String[] config;
	/**
	 * Shared with the dialog; doSelect writes selected values straight into these components.
	 */
	private List<PrefComponent> prefComponents;
	private ChooseFromSqlDialog dialog;

	/**
	 * One entry per select item that has a non-empty label, in select order.
	 */
	protected List<KSqlTable.Config> configs = new ArrayList<>();
	/**
	 * Maps a column's expression text to its label, only for columns marked with #; insertion
	 * order is kept, and the first label wins when an expression repeats.
	 */
	protected Map<String, String> searchCols_DB_UI = new LinkedHashMap<>();
	/**
	 * Keyed by column name; doSearch reads each field's text.
	 */
	protected Map<String, JTextField> searchComps = new HashMap<>();

	protected KSqlTable tableBean;
	/**
	 * Same map object as the dialog's, so whatever doSelect puts here is visible to the dialog
	 * after it closes.
	 */
	private Map<String, TCComponent> revChildren;
	private TCComponentItemType itemType;
	private static final Registry REG = Registry.getRegistry(ChooseFromSqlDialogController.class);

	/**
	 * Fills headers and fields in parallel, one entry per select item: header is the alias when
	 * present, field is the expression text. Parse failures are printed and thrown, so init
	 * fails and the dialog reports the error.
	 */
	public static void getColumnsBySql(String sql, List<String> headers, List<String> fields)
			throws JSQLParserException {
		try {
			CCJSqlParserManager pm = new CCJSqlParserManager();
			Statement statement = pm.parse(new StringReader(sql));
			// Statements other than a select leave both lists untouched, so init then builds a
			// table with no columns.
			if (statement instanceof Select) {
				Select selectStatement = (Select) statement;
				PlainSelect selectBody = (PlainSelect) selectStatement.getSelectBody();
				List<SelectItem> selectItemlist = selectBody.getSelectItems();

				SelectItem selectItem = null;
				SelectExpressionItem selectExpressionItem = null;
				AllTableColumns allTableColumns = null;

				Alias alias = null;
				if (selectItemlist != null) {
					for (int i = 0; i < selectItemlist.size(); i++) {
						selectItem = selectItemlist.get(i);
						if (selectItem instanceof SelectExpressionItem) {
							selectExpressionItem = (SelectExpressionItem) selectItemlist.get(i);
							alias = selectExpressionItem.getAlias();

							String columnName = "";
							if (alias != null) {
								columnName = alias.getName();
							} else {
								// Without an alias the header is the expression itself, so t.name
								// gives header t.name and field t.name.
								columnName = selectExpressionItem.getExpression().toString();
							}
							headers.add(columnName);
							fields.add(selectExpressionItem.getExpression().toString());
						} else if (selectItem instanceof AllTableColumns) {
							allTableColumns = (AllTableColumns) selectItemlist.get(i);
							headers.add(allTableColumns.toString());
							fields.add(allTableColumns.toString());
						} else {
							headers.add(selectItem.toString());
							fields.add(selectItem.toString());
						}
					}
				}
			}
		} catch (JSQLParserException e) {
			e.printStackTrace();
			throw e;
		}

	}

	public boolean init() throws Exception {
		dialog = (ChooseFromSqlDialog) aifDialog;

		config = dialog.config;
		prefComponents = dialog.prefComponents;
		revChildren = dialog.revChildren;

		int len = KUtil.getLen(config);
		if (len == 0) {
			System.out.println("No Choose Config");
			throw new TCException(REG.getString("novalidchooseconfig.ERROR"));
		}

		// Lines are joined with newlines so a statement split over several config lines parses as
		// one.
		String sql = String.join("\n", config);
		System.out.println(">> sql: \n" + sql);

		List<String> headers = new ArrayList<>();
		List<String> fields = new ArrayList<>();
		getColumnsBySql(sql, headers, fields);
		System.out.println(">> headers: " + headers);
		System.out.println(">> fields: " + fields);

		len = headers == null ? 0 : headers.size();
		for (int i = 0; i < len; i++) {
			String dbColName = headers.get(i);
			String dbFieldName = fields.get(i);

			// Quotes are removed before splitting, so the header "#Name=item_id=150" gives the
			// search label Name, propConfig item_id and width 150; the limit of -1 keeps empty
			// parts, so Name= gives an empty propConfig.
			String[] split = dbColName.replace("\"", "").split("=", -1);
			int splitCnt = KUtil.getLen(split);
			String tableCol = null;
			String propConfig = null;
			int prefW = 100;
			if (splitCnt > 0) {
				tableCol = split[0];
			}

			if (splitCnt > 1) {
				propConfig = split[1];
			}

			if (splitCnt > 2) {
				try {
					// A width that is not a number is printed and the width stays at 100.
					prefW = Integer.parseInt(split[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!KUtil.isEmpty(tableCol)) {
				if (tableCol.startsWith("#")) {
					tableCol = tableCol.substring(1);
					System.out.println(">> Add Search: " + tableCol);

					// The key is the expression text, not the label, so the search keys match the
					// field names.
					if (!searchCols_DB_UI.containsKey(dbFieldName)) {
						searchCols_DB_UI.put(dbFieldName, tableCol);
					}
				}

				configs.add(new KSqlTable.Config(tableCol, dbFieldName, propConfig, prefW));
			} else {
				System.out.println("ERROR Config: " + dbColName);
			}

			// A quoted alias is cut out of the SQL, so t.puid "UID=rel" is sent as t.puid with a
			// trailing space; every occurrence of that text is removed, not just this one.
			if (dbColName.startsWith("\"")) {
				sql = sql.replace(dbColName, "");
			}
		}

		System.out.println("Formated Sql: \n" + sql);

		tableBean = new KSqlTable(configs, sql);

		// Used by doSelect to look up items by ID.
		itemType = (TCComponentItemType) session.getTypeComponent("Item");

		return true;
	}

	public void doSearch() throws Exception {
		Map<String, String> searchInfo = new HashMap<>();
		System.out.println("Perform Search..");

		for (String colName : searchComps.keySet()) {
			String value = searchComps.get(colName).getText();
			// Blank fields are left out, so performSearch only receives the values the user typed.
			if (!KUtil.isEmpty(value)) {
				System.out.println(">> " + colName + " = " + value);
				searchInfo.put(colName, value);
			}
		}

		Connection conn = KSqlUtil.getOracleConnection(session, "Connor_DBConn_Oracle_TC");
		// The connection is freed in finally, so it is released even when the search throws.
		try {
			tableBean.performSearch(searchInfo, conn);
		} finally {
			KSqlUtil.free(conn);
		}
	}

	public void doSelect() throws Exception {
		// Cleared first, so an old pick never survives, even when nothing is selected now.
		revChildren.clear();
		LinkedHashMap<KSqlTable.Config, String> data = tableBean.getSelectedData();

		if (data != null && data.size() > 0) {
			System.out.println("Selected Row: " + Arrays.toString(data.values().toArray()));

			for (KSqlTable.Config colConfig : data.keySet()) {
				String val = data.get(colConfig);

				String addition = colConfig.getAdditionalInfo();

				// Columns without extra info only show data and are not returned.
				if (KUtil.isEmpty(addition)) {
					continue;// skip this
				}

				if ("UID".equalsIgnoreCase(colConfig.getColName())) {
					String relationName = addition;
					System.out.println(">> Add " + relationName + " = " + val);
					if (!KUtil.isEmpty(val)) {
						TCComponent comp = null;
						try {
							// A failed lookup is only printed; comp stays null and the error below
							// is thrown instead.
							comp = session.stringToComponent(val);
						} catch (TCException e) {
							e.printStackTrace();
						}
						System.out.println(">> Find component: " + comp);

						if (comp == null) {
							// Throwing here skips disposeDialog, so the dialog stays open on a bad
							// UID.
							throw new TCException(REG.getString("loaduid.ERROR"));
						}

						revChildren.put(relationName, comp);
					}

				} else if ("ID".equalsIgnoreCase(colConfig.getColName())) {

					String relationName = addition;
					System.out.println(">> Add " + relationName + " = " + val);
					if (!KUtil.isEmpty(val)) {
						TCComponent[] items = null;
						try {
							// A failed search is printed and leaves items null, which counts as no
							// match.
							items = itemType.findItems(val);
						} catch (TCException e) {
							e.printStackTrace();
						}
						System.out.println(">> Find item: " + Arrays.toString(items));

						int itemCnt = KUtil.getLen(items);
						TCComponentItemRevision rev = null;
						// When several items match, the latest revision of the last one is kept.
						for (int i = 0; i < itemCnt; i++) {
							TCComponentItem item = (TCComponentItem) items[i];
							rev = item.getLatestItemRevision();
						}
						System.out.println(">> Revision: " + rev);

						if (rev == null) {
							throw new TCException(String.format(REG.getString("loadid.ERROR1"), val));
						}

						revChildren.put(relationName, rev);
					}
				} else {
					System.out.println(">> Set " + addition + " = " + val);
					// Every component whose propConfig equals the extra info gets the value, so
					// one column can fill several fields.
					for (PrefComponent comp : prefComponents) {
						if (addition.equals(comp.getPropConfig())) {
							comp.setValue(val);
						}
					}
				}
			}

			// Reached only when every column was handled without an exception.
			dialog.disposeDialog();

		} else {
			System.out.println("No Select Info");
			dialog.disposeDialog();
		}
	}
}
