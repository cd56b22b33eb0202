/*
 * Turns a SELECT stored in a preference into a searchable result table and copies the chosen row
 * into a table row. init joins the preference lines into SQL and parses the select list. It then
 * decodes each column alias into a header label, a property name, a column width and a searchable
 * flag. Quoted aliases are removed from the SQL text before it is handed to KSqlTable. The dialog
 * reads the search columns and table built here to lay itself out; doSearch queries with the
 * filled-in fields, and doSelect writes the selected values back and closes the dialog.
 */
package cn.net.ixvedex.std.processedit.searchbysql;

import cn.net.ixvedex.std.aifrcp.KDialogController;
import cn.net.ixvedex.std.aifrcp.util.KSqlUtil;
import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.KTableRow;
import cn.net.ixvedex.std.processedit.util.KSqlTable;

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

public class SearchBySqlDialogController extends KDialogController {

    private SearchBySqlDialog dialog;

    /**
     * One entry per column with a non-empty label, in select-list order.
     */
    protected List<KSqlTable.Config> configs = new ArrayList<>();

    /**
     * Maps each searchable field expression to its label. It keeps insertion order so the search
     * panel follows the select list, and the first label wins when an expression repeats.
     */
    protected Map<String, String> searchCols_DB_UI = new LinkedHashMap<>();
    /**
     * The dialog fills this with one text field per key of searchCols_DB_UI.
     */
    protected Map<String, JTextField> searchComps = new HashMap<>();

    protected KSqlTable tableBean;

    private KTableRow tableRow;

    private static final Registry REG = Registry.getRegistry(SearchBySqlDialogController.class);

    public SearchBySqlDialogController() {
    }

    /**
     * Parses the select list of the sql into column headers and field expressions.
     *
     * @param sql     the select statement
     * @param headers  receives the alias of each column, or its expression if it has none
     * @param fields   receives the expression of each column
     */
    public static void getColumnsBySql(String sql, List<String> headers, List<String> fields) throws JSQLParserException {
        // Parse failures are printed and thrown, so init fails and the dialog reports the error.
        try {
            CCJSqlParserManager pm = new CCJSqlParserManager();
            Statement statement = pm.parse(new StringReader(sql));

            // Statements other than SELECT leave both lists empty; items are read from the plain
            // select body.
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
                        // An aliased item gives its alias as the header and its expression as the
                        // field; without an alias, the expression text serves as both.
                        if (selectItem instanceof SelectExpressionItem) {
                            selectExpressionItem = (SelectExpressionItem) selectItemlist.get(i);
                            alias = selectExpressionItem.getAlias();
                            String columnName = "";
                            if (alias != null) {
                                columnName = alias.getName();
                            } else {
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

    @Override
    public boolean init() throws Exception {
        dialog = (SearchBySqlDialog) aifDialog;

        String prefName = dialog.sqlPrefName;
        tableRow = dialog.tableRow;

        String[] config = KUtil.getPrefVals(session, prefName);
        int len = KUtil.getLen(config);
        if (len == 0) {
            System.out.println("No Choose Config");
            throw new TCException(REG.getString("novalidchooseconfig.ERROR"));
        }

        // Each preference value becomes one line of the statement, so long SQL can be spread
        // across several values.
        String sql = String.join("\n", config);
        System.out.println(">> sql: \n" + sql);

        List<String> headers  = new ArrayList<>();
        List<String> fields  = new ArrayList<>();
        getColumnsBySql(sql, headers, fields);

        System.out.println(">> headers: " + headers);
        System.out.println(">> fields: " + fields);

        len = headers == null ? 0 : headers.size();
        for (int i = 0; i < len; i++) {
            String dbColName = headers.get(i);
            String dbFieldName = fields.get(i);

            // Quotes are dropped and the alias is split on =, keeping empty parts. For example,
            // #Name=object_name=150 gives label Name, searchable, property object_name and width
            // 150, while a bare Name gives label Name, no property and width 100.
            String[] split = dbColName.replace("\"", "").split("=", -1);
            int splitCnt = KUtil.getLen(split);

            String tableCol = null;
            String propConfig = null;
            int prefW = 100;
            if (splitCnt > 0) tableCol = split[0];
            if (splitCnt > 1) propConfig = split[1];
            // A non-numeric width is printed and the default of 100 is kept.
            if (splitCnt > 2) {
                try {
                    prefW = Integer.parseInt(split[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!KUtil.isEmpty(tableCol)) {
                if (tableCol.startsWith("#")) {
                    // a leading # marks a searchable column
                    tableCol = tableCol.substring(1);
                    System.out.println(">> Add Search: " + tableCol);
                    if (!searchCols_DB_UI.containsKey(dbFieldName)) {
                        searchCols_DB_UI.put(dbFieldName, tableCol);
                    }
                }
                configs.add(new KSqlTable.Config(tableCol, dbFieldName, propConfig, prefW));
            } else {
                // An empty label, such as one from an alias that starts with =, is logged and the
                // column gets no config.
                System.out.println("ERROR Config: " + dbColName);
            }

            // quoted aliases only carry column config and are stripped from the sql
            if (dbColName.startsWith("\"")) sql = sql.replace(dbColName, "");
        }
        System.out.println("Formated Sql: " + "\n" + sql);

        // Built from the SQL with the quoted aliases stripped, so the column config text is not
        // part of the query.
        tableBean = new KSqlTable(configs, sql);

        return true;
    }

    /**
     * Only non-empty fields become filters, keyed by field expression; when every field is blank,
     * the search runs with an empty map.
     */
    public void doSearch() throws Exception {
        Map<String, String> searchInfo = new HashMap<>();

        System.out.println("Perform Search..");
        for (String colName : searchComps.keySet()) {
            String value = searchComps.get(colName).getText();
            if (!KUtil.isEmpty(value)) {
                System.out.println(">> " + colName + " = " + value);
                searchInfo.put(colName, value);
            }
        }

        Connection conn =  KSqlUtil.getOracleConnection(session, "Connor_DBConn_Oracle_TC");
        // The connection is freed in finally, so a failing search does not leave it open.
        try {
            tableBean.performSearch(searchInfo, conn);
        } finally {
            KSqlUtil.free(conn);
        }
    }

    /**
     * Each selected column whose config has additional info sets that property on the table row to
     * the column's value; columns without it are ignored. The dialog closes in both branches, so
     * OK with no selection simply closes it.
     */
    public void doSelect() throws Exception {
        LinkedHashMap<KSqlTable.Config, String> data =  tableBean.getSelectedData();
        if (data != null && data.size() > 0) {
            System.out.println("Selected Row: " + Arrays.toString(data.values().toArray()));

            for (KSqlTable.Config colConfig: data.keySet()) {
                String val = data.get(colConfig);
                String addition = colConfig.getAdditionalInfo();
                if (KUtil.isEmpty(addition)) continue;
                tableRow.setValueByPropName(addition, val);
            }
            dialog.disposeDialog();
        } else {
            System.out.println("No Select Info");
            dialog.disposeDialog();
        }
    }
}
