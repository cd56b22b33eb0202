/*
 * Runs the sequence number editing command through HostLauncher and works its dialog through the
 * public table and buttons. A move exchanges the sequence numbers of two neighbouring operation
 * lines. Delete cuts the selected line between bypass on and bypass off. A released row is drawn
 * red and switches off the move buttons. close disposes every window after each test, so that open
 * finds only the dialog of the current test.
 */
package cn.net.ixvedex.std.processedit.modifymeopno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.net.ixvedex.std.processedit.commands.ExampleHost;

import com.teamcenter.rac.aifrcp.HostLauncher;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCSession;

import java.awt.Window;

import org.junit.After;
import org.junit.Test;

public class ModifyMeopNoCommandTest {

	/**
	 * open returns the first visible ModifyMeopNoDialog after the command has run, or null if none
	 * is shown.
	 */
	private static ModifyMeopNoDialog open(String target) throws Exception {
		ExampleHost.start(target);
		HostLauncher.run("cn.net.ixvedex.std.processedit.commands.ModifyMeopNoCommand");
		for (Window w : Window.getWindows()) {
			if (w instanceof ModifyMeopNoDialog && w.isVisible()) return (ModifyMeopNoDialog) w;
		}
		return null;
	}

	@After
	public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	@Test
	public void moveSwapsNumbersAndDeleteCutsTheLine() throws Exception {
		ModifyMeopNoDialog d = open("bl_proc2");
		TCSession s = TCSession.getCurrent();
		TCComponent op40 = s.stringToComponent("bl_op40"), op50 = s.stringToComponent("bl_op50");
		assertEquals(3, d.table.getRowCount()); // the work area line is not listed
		d.table.setRowSelectionInterval(2, 2);
		// Moving the third row up exchanges its number with the row above: op50 goes from 30 to 20
		// and op40 from 20 to 30. Moving it down again restores both numbers.
		d.b_moveup.doClick();
		assertEquals("20", op50.getStringProperty("bl_sequence_no"));
		assertEquals("30", op40.getStringProperty("bl_sequence_no"));
		d.b_movedown.doClick();
		assertEquals("30", op50.getStringProperty("bl_sequence_no"));
		assertEquals("20", op40.getStringProperty("bl_sequence_no"));
		d.table.setRowSelectionInterval(0, 0);
		String out = ExampleHost.printed(d.b_delete::doClick);
		// The (?s) flag lets the pattern span the whole multi-line log and require the three
		// messages in this order.
		assertTrue(out, out.matches("(?s).*host: bypass on.*host: BOM line cut OP30/A-Turning \\[bl_op30\\].*host: bypass off.*"));
		assertNull(s.stringToComponent("bl_op30"));
		// bl_proc2 keeps three children after the cut: the work area line and the two operations
		// that are left.
		assertEquals(3, s.stringToComponent("bl_proc2").getChildren().length);
		assertEquals(2, d.table.getRowCount());
	}

	@Test
	public void aReleasedRowIsRedAndBlocksMoving() throws Exception {
		ModifyMeopNoDialog d = open("bl_proc");
		// prepareRenderer applies the renderer to row 1, the released row, so its background can
		// be compared with the RED constant.
		assertEquals(ModifyMeopNoDialog.ColorTableRenderer.RED, d.table.prepareRenderer(d.table.getCellRenderer(1, 1), 1, 1).getBackground());
		assertFalse(d.b_moveup.isEnabled());
		assertFalse(d.b_movedown.isEnabled());
	}
}
