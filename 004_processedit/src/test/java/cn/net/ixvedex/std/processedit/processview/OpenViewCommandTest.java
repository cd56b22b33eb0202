/*
 * Runs the command that opens a workbench view, with the view id passed after "#" in the command
 * string. The test pumps the SWT event queue until it is empty and then checks that the page holds
 * a visible ProcessPropertyView. Threads that appeared during the run are joined before the test
 * ends.
 */
package cn.net.ixvedex.std.processedit.processview;

import static org.junit.Assert.assertTrue;

import cn.net.ixvedex.std.processedit.commands.ExampleHost;

import com.teamcenter.rac.aifrcp.HostLauncher;
import com.teamcenter.rac.util.PlatformHelper;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

import java.util.Set;

public class OpenViewCommandTest {

	@Test
	public void opensAndActivatesTheViewNamedByTheOption() throws Exception {
		ExampleHost.start("bl_op10");
		// Threads alive before the command are recorded, so that only the ones it starts are
		// joined at the end.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		HostLauncher.run("cn.net.ixvedex.std.processedit.commands.OpenViewCommand#" + ProcessPropertyView.ID);
		// readAndDispatch returns false once no events are waiting, so the empty loop runs every
		// queued UI event, including opening the view.
		while (Display.getDefault().readAndDispatch()) {
		}
		IWorkbenchPage page = PlatformHelper.getCurrentPage();
		IViewPart view = page.findView(ProcessPropertyView.ID);
		assertTrue(view instanceof ProcessPropertyView);
		assertTrue(page.isPartVisible(view));
		// the view fills its panel on a thread of its own: let it end before other tests close windows
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Each new thread named with the "Thread-" prefix is joined for at most 30 seconds.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(30000);
		}
	}
}
