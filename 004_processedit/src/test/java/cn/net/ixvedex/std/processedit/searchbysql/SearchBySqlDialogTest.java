/*
 * Runs the search dialog end to end against a database whose files go under target/meop-test/h2.
 * It seeds a two-row tool table, types a filter, clicks Search, selects the only hit and clicks
 * OK. It then checks that two string properties of a table row were filled from columns of the
 * chosen result. The helpers find widgets by walking the component tree, so they reach controls
 * nested at any depth.
 */
package cn.net.ixvedex.std.processedit.searchbysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.net.ixvedex.std.aifrcp.util.KSqlUtil;
import cn.net.ixvedex.std.processedit.commands.ExampleHost;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.KTableRow;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.PropConfig;

import com.teamcenter.rac.kernel.TCSession;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

public class SearchBySqlDialogTest {

	/**
	 * Depth-first walk that tests each child before its own children, so matches come out in
	 * component-tree order; the get(1) and get(0) lookups in the test rely on that order. The
	 * caller's list is filled and returned.
	 */
	private static <T> List<T> find(Container c, Class<T> type, List<T> res) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) res.add(type.cast(child));
			if (child instanceof Container) find((Container) child, type, res);
		}
		return res;
	}

	/**
	 * Clicks every button whose text equals the given text, not only the first one. If no button
	 * matches, nothing happens, and the test fails only at a later assertion.
	 */
	private static void click(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class, new ArrayList<>())) {
			if (text.equals(b.getText())) b.doClick();
		}
	}

	@Test
	public void okFillsTheRowsColumnsNamedBySelectedResult() throws Exception {
		System.setProperty("oracle.h2.dir", new File("target/meop-test/h2").getAbsolutePath());
		TCSession s = ExampleHost.start("bl_meop_op10");
		try (Connection c = KSqlUtil.getOracleConnection(s, "Connor_DBConn_Oracle_TC"); Statement st = c.createStatement()) {
			// Dropping the table first lets the test run again on files left by an earlier run.
			// The commit makes the rows visible before the dialog searches.
			st.execute("DROP TABLE IF EXISTS meop_tool");
			st.execute("CREATE TABLE meop_tool (code VARCHAR(20), name VARCHAR(100), cutting VARCHAR(100))");
			st.execute("INSERT INTO meop_tool VALUES ('T-A', 'Insert A', 'fast'), ('T-B', 'Insert B', 'slow')");
			c.commit();
		}
		// Both properties start empty, so the last two assertions pass only if OK wrote them.
		KTableRow row = new KTableRow(null, null, null, null, null);
		PropConfig tool = new PropConfig("REVMASTER", s.getTypeComponent("MEStepRevision Master").getPropDesc("step_tool"), null, 0, 0);
		PropConfig spec = new PropConfig("REVMASTER", s.getTypeComponent("MEStepRevision Master").getPropDesc("step_spec"), null, 0, 0);
		row.stringProps.put(tool, new SimpleStringProperty(""));
		row.stringProps.put(spec, new SimpleStringProperty(""));

		SearchBySqlDialog dialog = new SearchBySqlDialog("Connor_AVIC_GXBZ_SelectSql_MEOP", row);
		// initDialog has to succeed before any widget lookup, because the text-field and table
		// indexes used below depend on the layout it builds.
		assertTrue(dialog.initDialog());
		find(dialog.getContentPane(), JTextField.class, new ArrayList<>()).get(1).setText("B"); // the Tool field
		click(dialog.getContentPane(), "Search");
		JTable table = find(dialog.getContentPane(), JTable.class, new ArrayList<>()).get(0);
		// Exactly one hit is expected, since only the second seeded row has a B in any column.
		assertEquals(1, table.getRowCount());
		table.setRowSelectionInterval(0, 0);
		click(dialog.getContentPane(), "OK");
		// step_tool gets the chosen row's code and step_spec gets its cutting value, as set by the
		// configuration the dialog loaded.
		assertEquals("T-B", row.stringProps.get(tool).get());
		assertEquals("slow", row.stringProps.get(spec).get());
	}
}
