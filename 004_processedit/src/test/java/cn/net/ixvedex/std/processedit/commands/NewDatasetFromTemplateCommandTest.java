/*
 * Runs NewDatasetFromTemplateCommand through the host launcher on the example data, once for an
 * operation without a process card and once for one that already has one.
 */
package cn.net.ixvedex.std.processedit.commands;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teamcenter.rac.aifrcp.HostLauncher;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentDataset;
import com.teamcenter.rac.kernel.TCSession;

import org.junit.Test;

public class NewDatasetFromTemplateCommandTest {

	static final String ID = "cn.net.ixvedex.std.processedit.commands.NewDatasetFromTemplateCommand#Connor_AVIC_NewDataset_Template";

	@Test
	public void savesTheTemplateAsTheLinesCardAndRelatesIt() throws Exception {
		// The result must be a single MSExcelX dataset related by IMAN_specification, named from
		// the line and holding one file of that name, while the template dataset keeps its own
		// file.
		TCSession s = ExampleHost.start("bl_op10");
		HostLauncher.run(ID);
		TCComponent[] cards = s.stringToComponent("r_op10").getRelatedComponents("IMAN_specification");
		assertEquals(1, cards.length);
		TCComponentDataset card = (TCComponentDataset) cards[0];
		assertEquals("MSExcelX", card.getType());
		assertEquals("PR100-OP10-Milling", card.getStringProperty("object_name"));
		assertArrayEquals(new String[] { "PR100-OP10-Milling.xlsx" }, card.getFileNames("excel"));
		assertArrayEquals(new String[] { "process_card_template.xlsx" }, ((TCComponentDataset) s.stringToComponent("ds_card_tpl")).getFileNames("excel"));
	}

	@Test
	public void anExistingCardStopsTheOperation() throws Exception {
		TCSession s = ExampleHost.start("bl_op60");
		// printed captures the host: and message: lines, so the test can see that the command
		// stopped with a message before saving and left the one existing card alone.
		String out = ExampleHost.printed(() -> HostLauncher.run(ID));
		assertTrue(out, out.contains("message: The operation already has this process card."));
		assertFalse(out, out.contains("host: saved as"));
		assertEquals(1, s.stringToComponent("r_op60").getRelatedComponents("IMAN_specification").length);
	}
}
