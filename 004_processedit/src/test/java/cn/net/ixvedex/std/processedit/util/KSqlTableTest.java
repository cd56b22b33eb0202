/*
 * Checks that a table backed by SQL adds search values as conditions on top of its configured SQL.
 * The test creates an items table with five rows, four of them in state OK. It builds the column
 * configs from the quoted aliases of the select list, as callers do, and strips those aliases from
 * the SQL. It then searches first with no conditions and then by item id and name.
 */
package cn.net.ixvedex.std.processedit.util;

import static org.junit.Assert.assertEquals;

import cn.net.ixvedex.std.aifrcp.util.KSqlUtil;
import cn.net.ixvedex.std.processedit.choosefromsql.ChooseFromSqlDialogController;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KSqlTableTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void searchAddsParameterConditionsToConfiguredSql() throws Exception {
		System.setProperty("oracle.h2.dir", tmp.getRoot().getAbsolutePath());
		Connection conn = KSqlUtil.getOracleConnection("localhost", "TESTDB", "infodba", "pw");
		KSqlUtil.update(conn, "create table items (item_id varchar2(20), object_name varchar2(40), state varchar2(10))");
		KSqlUtil.update(conn, "insert into items values ('A100', 'Bolt', 'OK'), ('A200', 'Nut', 'OK'), "
				+ "('B100', 'Bolt long', 'OK'), ('A300', 'Bolt', 'OLD'), ('A400', 'Bolt''s', 'OK')");

		// Configured as the callers read it: quoted aliases carry title=propConfig=width and are
		// removed from the SQL; the select items' expressions are the search keys.
		String sql = "select t.item_id \"#ID=item_id=120\", t.object_name \"#Name=object_name=200\"\nfrom items t where t.state = 'OK' order by t.item_id";
		List<String> headers = new ArrayList<>();
		List<String> fields = new ArrayList<>();
		ChooseFromSqlDialogController.getColumnsBySql(sql, headers, fields);
		List<KSqlTable.Config> configs = new ArrayList<>();
		for (int i = 0; i < headers.size(); i++) {
			// A header such as "#ID=item_id=120" gives title ID with the leading # dropped,
			// propConfig item_id and width 120. The search key is the matching select expression,
			// t.item_id.
			String[] split = headers.get(i).replace("\"", "").split("=");
			configs.add(new KSqlTable.Config(split[0].substring(1), fields.get(i), split[1], Integer.parseInt(split[2])));
			// Removing each alias leaves an alias-free SQL string to hand to the table.
			sql = sql.replace(headers.get(i), "");
		}
		KSqlTable table = new KSqlTable(configs, sql);

		// With no conditions, the SQL's own where clause still applies: the OLD row A300 is left
		// out, so 4 of the 5 rows remain.
		table.performSearch(new LinkedHashMap<String, String>(), conn);
		assertEquals(4, table.getTable().getRowCount());

		Map<String, String> search = new LinkedHashMap<>();
		search.put("t.item_id", "A");
		search.put("t.object_name", "Bolt");
		// Both conditions must hold, which leaves A100 and A400 in the SQL's item_id order. B100
		// fails the id condition and A200 fails the name condition.
		table.performSearch(search, conn);
		assertEquals(2, table.getTable().getRowCount());
		table.getTable().setRowSelectionInterval(1, 1);
		// Row 1 is A400. Its name was inserted with a doubled quote and comes back with a single
		// apostrophe.
		assertEquals(Arrays.asList("A400", "Bolt's"), new ArrayList<>(table.getSelectedData().values()));
		assertEquals("ID", table.getSelectedData().keySet().iterator().next().getColName());
		KSqlUtil.free(conn);
	}
}
