/*
 * Drives the operation panel end to end against the example host. The panel is built through fx
 * and given an operation line that has three step lines. A row is then added and saved, and the
 * test checks both the resulting BOM and the log the host prints.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.ui;

import static cn.net.ixvedex.std.processedit.meopviewfx.MeopTest.fx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.net.ixvedex.std.processedit.commands.ExampleHost;

import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCSession;

import org.junit.Test;

public class MEOPPanelControllerTest {

	@Test
	public void aRowAddedAndSavedIsANewItemUnderTheLine() throws Exception {
		TCSession s = ExampleHost.start("bl_meop_op10");
		TCComponentBOMLine op = (TCComponentBOMLine) s.stringToComponent("bl_meop_op10");
		// The panel is handed out through a one-element array because a lambda can only capture
		// effectively final locals.
		MEOPPanel[] panel = new MEOPPanel[1];
		fx(() -> panel[0] = new MEOPPanel(null));
		MEOPPanelController c = (MEOPPanelController) panel[0].getController();
		panel[0].updateSelection(op); // as the view does, off the JavaFX thread
		// An empty block through fx lets work that updateSelection passed to the JavaFX thread
		// finish before the row is added.
		fx(() -> { });
		fx(() -> c.addRowButtonClicked());
		String out = ExampleHost.printed(() -> fx(() -> c.saveData()));

		// The operation held three steps, so the saved row is the fourth child, at index 3.
		assertEquals(4, op.getChildren().length);
		TCComponentBOMLine line = (TCComponentBOMLine) op.getChildren()[3].getComponent();
		assertEquals("MEStep", line.getItem().getType());
		// The new line continues both numberings of the three steps: sequence 40 and step number
		// 4.
		assertEquals("40", line.getStringProperty("bl_sequence_no"));
		assertEquals("4", line.getItemRevision().getRelatedComponent("IMAN_master_form_rev").getStringProperty("step_no"));
		assertTrue(out.contains("host: created MEStep ") && out.contains("host: BOM line added"));
	}
}
