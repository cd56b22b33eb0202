/*
 * Runs KHandler on a command id whose part before '#' names the command class and whose part after
 * it is the option. It then checks that the operation bl_op10 got a dataset named
 * PR100-OP10-Milling.
 */
package cn.net.ixvedex.std.aifrcp;

import static org.junit.Assert.assertEquals;

import cn.net.ixvedex.std.processedit.commands.ExampleHost;

import com.teamcenter.rac.kernel.TCSession;

import java.util.Collections;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.junit.Test;

public class KHandlerTest {

	@Test
	public void runsTheCommandNamedByTheIdWithItsOption() throws Exception {
		TCSession s = ExampleHost.start("bl_op10");
		String id = "cn.net.ixvedex.std.processedit.commands.NewDatasetFromTemplateCommand#Connor_AVIC_NewDataset_Template";
		new KHandler().execute(new ExecutionEvent(new CommandManager().getCommand(id), Collections.emptyMap(), null, null));
		assertEquals("PR100-OP10-Milling", s.stringToComponent("r_op10").getRelatedComponent("IMAN_specification").getStringProperty("object_name"));
	}
}
