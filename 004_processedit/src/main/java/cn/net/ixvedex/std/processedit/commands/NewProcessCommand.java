/*
 * Command that runs a NewProcessDialog paired with its own NewProcessDialogController for the same
 * application, both created when the command is constructed.
 */
package cn.net.ixvedex.std.processedit.commands;

import cn.net.ixvedex.std.aifrcp.KCommand;
import cn.net.ixvedex.std.processedit.newmeprocess.NewProcessDialog;
import cn.net.ixvedex.std.processedit.newmeprocess.NewProcessDialogController;

import com.teamcenter.rac.aif.AbstractAIFApplication;

public class NewProcessCommand extends KCommand {

	public NewProcessCommand(AbstractAIFApplication app, String commandId, String actionInfo) {
		super(app, commandId, actionInfo);
		setRunnable(new NewProcessDialog(new NewProcessDialogController(app)));
	}

}
