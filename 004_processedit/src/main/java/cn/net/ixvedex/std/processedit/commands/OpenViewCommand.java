/*
 * Opens or brings forward the workbench view whose id is the command's actionInfo; an empty
 * actionInfo does nothing. The work is queued on the SWT display thread, and any failure there is
 * only printed. test separately takes the target BOM line's activity line, sorts its child
 * activities and moves the second one in front of the first.
 */
package cn.net.ixvedex.std.processedit.commands;

import cn.net.ixvedex.std.aifrcp.KCommand;
import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.cme.time.common.ActivityUtils;
import com.teamcenter.rac.cme.time.common.CommonUtils;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentCfgActivityLine;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.PlatformHelper;

import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class OpenViewCommand extends KCommand {

	public OpenViewCommand(AbstractAIFApplication app, String commandId, String actionInfo) {
		super(app, commandId, actionInfo);
	}

	@Override
	protected void executeCommand() throws Exception {
		System.out.println("Open View: " + actionInfo);
		if (KUtil.isEmpty(actionInfo)) {
			return;
		}

		// Queued onto the display thread because workbench pages may only be used there;
		// executeCommand returns before the view opens.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					IWorkbenchWindow desktopWindow = AIFUtility.getActiveDesktop().getDesktopWindow();
					IWorkbenchPage workbenchPage = desktopWindow.getActivePage();
					// An open view is reused; showView opens it only when it is missing.
					IViewPart view = workbenchPage.findView(actionInfo);
					if (view == null) {
						view = workbenchPage.showView(actionInfo);
					}
					// Activation also runs for a view that was already open, so it always gets
					// focus.
					PlatformHelper.getCurrentPage().activate(view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void test() throws Exception {
		TCComponentBOMLine targetLine = (TCComponentBOMLine) app.getTargetComponent();

		TCComponentCfgActivityLine actLine = (TCComponentCfgActivityLine) targetLine
				.getReferenceProperty("bl_me_activity_lines");
		if (actLine != null) {
			TCComponent[] cc = ActivityUtils.getSortedActivityChildren(actLine);
			System.out.println(">> " + Arrays.toString(cc));

			int len = KUtil.getLen(cc);
			if (len > 1) {
				// Events are suspended during the move and resumed in finally, even when the move
				// fails.
				CommonUtils.getSession().suspendEvent();
				try {
					// Moves the second child before the first, so the order A, B, C becomes B, A,
					// C; an error is shown in a message box.
					ActivityUtils.moveActivityBefore(cc[1], cc[0]);
				} catch (TCException e) {
					MessageBox.post(e);
				} finally {
					CommonUtils.getSession().resumeEvent();
				}
			}
		}
	}

}
