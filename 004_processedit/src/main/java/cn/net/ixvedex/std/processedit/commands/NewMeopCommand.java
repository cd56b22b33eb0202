/*
 * Command that runs a NewMeopDialog paired with its own NewMeopDialogController for the same
 * application, both created in the constructor.
 */
package cn.net.ixvedex.std.processedit.commands;

import cn.net.ixvedex.std.aifrcp.KCommand;
import cn.net.ixvedex.std.processedit.newmeop.NewMeopDialog;
import cn.net.ixvedex.std.processedit.newmeop.NewMeopDialogController;

import com.teamcenter.rac.aif.AbstractAIFApplication;

public class NewMeopCommand extends KCommand {

	public NewMeopCommand(AbstractAIFApplication app, String commandId, String actionInfo) {
		super(app, commandId, actionInfo);
		setRunnable(new NewMeopDialog(new NewMeopDialogController(app)));
	}

}
