/*
 * Runs the new process command on a part revision and checks the outcome. The command checks that
 * the part is released, checks the chosen type and required fields, and creates a process item.
 * The item is related to the part as a reference, and its revision is related back through
 * IMAN_METarget. open runs the command, stores the visible dialog in a static field and returns
 * its private controller. A double click on OK is checked to create only one process. close
 * disposes every window after each test.
 */
package cn.net.ixvedex.std.processedit.newmeprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.net.ixvedex.std.processedit.commands.ExampleHost;

import com.teamcenter.rac.aifrcp.HostLauncher;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentItem;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCSession;

import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class NewProcessCommandTest {

	/**
	 * The dialog found by the last open call is kept here, so that a test can reach its OK button
	 * directly.
	 */
	private static NewProcessDialog shown;

	/** Runs the command on the target and returns the controller of the dialog it shows, or null. */
	private static NewProcessDialogController open(String target) throws Exception {
		ExampleHost.start(target);
		HostLauncher.run("cn.net.ixvedex.std.processedit.commands.NewProcessCommand");
		for (Window w : Window.getWindows()) {
			if (w instanceof NewProcessDialog && w.isVisible()) {
				shown = (NewProcessDialog) w;
				Field f = NewProcessDialog.class.getDeclaredField("controller");
				f.setAccessible(true);
				return (NewProcessDialogController) f.get(w);
			}
		}
		return null;
	}

	@After
	public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	@Test
	public void okCreatesTheProcessWithItsPropertiesAndRelatesItToTheTarget() throws Exception {
		NewProcessDialogController c = open("r_part");
		// Selecting a value through comboBox stands for the user's choice; doCreate reads it back
		// from the combo box.
		c.procComps.get(0).comboBox.setSelectedIndex(1); // type MEProcess: [PROC_TYPE] becomes PR
		c.procComps.get(3).comboBox.setSelectedIndex(1); // workshop Assembly
		String out = ExampleHost.printed(c::doCreate);
		TCComponent part = TCSession.getCurrent().stringToComponent("r_part");
		TCComponentItem item = (TCComponentItem) part.getRelatedComponent("IMAN_reference");
		TCComponentItemRevision rev = item.getLatestItemRevision();
		assertEquals("MEProcess", item.getType());
		// The item id is built from the part number P1000 and the code of the chosen type, PR.
		assertEquals("P1000-PR", item.getStringProperty("item_id"));
		assertEquals("Bracket process", rev.getStringProperty("object_name"));
		assertEquals("P1000/A", rev.getStringProperty("nhl8_part_id"));
		assertEquals("Assembly", rev.getRelatedComponent("IMAN_master_form_rev").getStringProperty("nhl8_workshop"));
		// The item's master form has the type matching the process type.
		assertEquals("MEProcess Master", item.getRelatedComponent("IMAN_master_form").getType());
		assertSame(part, rev.getRelatedComponent("IMAN_METarget"));
		// Creation runs between a bypass on and a bypass off, and both appear in the host log.
		assertTrue(out, out.contains("host: bypass on") && out.contains("host: bypass off"));
	}

	@Test
	public void aDoubleClickOnOkCreatesOneProcess() throws Exception {
		NewProcessDialogController c = open("r_part");
		c.procComps.get(0).comboBox.setSelectedIndex(1);
		// The OK button is found by position: the first child of the content pane's second
		// component.
		JButton ok = (JButton) ((Container) shown.getContentPane().getComponent(1)).getComponent(0);
		String out = ExampleHost.printed(() -> {
			// the second click comes before the create thread gets to switch the buttons off
			SwingUtilities.invokeAndWait(() -> {
				synchronized (ok.getTreeLock()) {
					ok.doClick(0);
					ok.doClick(0);
				}
			});
			// The sleep gives the create thread time to finish before the printed output is
			// collected.
			Thread.sleep(1000);
		});
		// Counting the occurrences of the creation message shows exactly one MEProcess was
		// created.
		assertEquals(out, 1, out.split("host: created MEProcess uid").length - 1);
	}

	@Test
	public void anUnreleasedTargetIsRefused() throws Exception {
		// For an unreleased revision no dialog is shown, so open returns null, and the refusal is
		// printed as a message.
		String out = ExampleHost.printed(() -> assertNull(open("r_part2")));
		assertTrue(out, out.contains("message: The selected revision is not released."));
	}

	@Test
	public void aMissingTypeOrRequiredFieldIsNamedAndNothingIsCreated() throws Exception {
		NewProcessDialogController c = open("r_part");
		// The type combo box starts with no selection (-1), and doCreate rejects that with a
		// TCException rather than a message.
		assertEquals(-1, c.procComps.get(0).comboBox.getSelectedIndex());
		try {
			c.doCreate();
			fail();
		} catch (TCException e) {
			assertEquals("Select a type.", e.getMessage());
		}
		c.procComps.get(0).comboBox.setSelectedIndex(0);
		// Clearing the third field, the name, is enough to stop creation, and the message names
		// it.
		c.procComps.get(2).textField.setText("");
		String out = ExampleHost.printed(c::doCreate);
		assertTrue(out, out.contains("message: Fill in the required fields: [Name]"));
		assertFalse(out, out.contains("host: created"));
	}
}
