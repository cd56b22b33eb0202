/*
 * Exercises a KTableRowTableLoader built from preference T_ROWS for revision r1: the table's
 * titles and widths, saving edits back to the rows relation, and reloading after that relation
 * shrinks. Each test calls getTablePanel before loadTCData and getTable, and the session is
 * reloaded before every test, so one test's saved changes can't reach another.
 */
package cn.net.ixvedex.std.aifrcp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCSession;

import java.io.File;

import javax.swing.JTable;

import org.junit.Before;
import org.junit.Test;

public class KTableRowTableLoaderTest {

	TCSession session;
	TCComponent rev;

	@Before
	public void load() throws Exception {
		session = TCSession.load(new File(getClass().getResource("/aifrcp-test.xml").toURI()));
		rev = session.stringToComponent("r1");
	}

	@Test
	public void preferenceGivesTypeRelationWidthsAndTitles() throws Exception {
		KTableRowTableLoader loader = KTableRowTableLoader.parse(session, rev, "T_ROWS", true);
		loader.getTablePanel();
		loader.loadTCData();
		JTable t = loader.getTable();
		assertEquals("A", t.getColumnName(0));
		assertEquals("B=x", t.getColumnName(1));
		assertEquals(80, t.getColumnModel().getColumn(0).getPreferredWidth());
		assertEquals(120, t.getColumnModel().getColumn(1).getPreferredWidth());
		assertEquals("b2", t.getValueAt(1, 1));
		// parse gives null rather than throwing, both for a preference it can't use and for
		// component i1 in place of r1.
		assertNull(KTableRowTableLoader.parse(session, rev, "T_DB3", true));
		assertNull(KTableRowTableLoader.parse(session, session.stringToComponent("i1"), "T_ROWS", true));
	}

	@Test
	public void saveUpdatesCreatesAndReplacesRelation() throws Exception {
		KTableRowTableLoader loader = KTableRowTableLoader.parse(session, rev, "T_ROWS", true);
		loader.getTablePanel();
		loader.loadTCData();
		JTable t = loader.getTable();
		t.setValueAt("a1x", 0, 0);
		loader.removeRow();
		loader.addRow(null);
		t.setValueAt("a3", 1, 0);
		t.setValueAt("b3", 1, 1);
		// By now the table holds row1 with its first cell edited, plus one added row. Saving must
		// keep row1 as the same component, create a TRow for the new row with col_a and col_b
		// taken from columns 0 and 1, and clear the modified flag.
		loader.saveTCData();
		TCComponent[] rows = rev.getRelatedComponents("rows");
		assertEquals(2, rows.length);
		assertSame(session.stringToComponent("row1"), rows[0]);
		assertEquals("a1x", rows[0].getProperty("col_a"));
		assertEquals("TRow", rows[1].getType());
		assertEquals("a3/b3", rows[1].getProperty("col_a") + "/" + rows[1].getProperty("col_b"));
		assertFalse(loader.isModified());
	}

	@Test
	public void reloadWithFewerRowsDropsOldSelection() throws Exception {
		KTableRowTableLoader loader = KTableRowTableLoader.parse(session, rev, "T_ROWS", true);
		loader.getTablePanel();
		loader.loadTCData();
		loader.getTable().setRowSelectionInterval(0, 1);
		rev.getTCProperty("rows").setReferenceValueArray(new TCComponent[] { session.stringToComponent("row1") });
		loader.loadTCData();
		loader.removeRow();
		assertEquals(0, loader.getTable().getRowCount());
	}
}
