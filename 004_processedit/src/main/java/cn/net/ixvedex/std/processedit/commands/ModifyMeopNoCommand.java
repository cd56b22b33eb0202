/*
 * Menu command whose runnable is a new ModifyMeopNoDialog, created when the command is constructed
 * and run by KCommand.
 */
package cn.net.ixvedex.std.processedit.commands;

import cn.net.ixvedex.std.aifrcp.KCommand;
import cn.net.ixvedex.std.processedit.modifymeopno.ModifyMeopNoDialog;

import com.teamcenter.rac.aif.AbstractAIFApplication;

public class ModifyMeopNoCommand extends KCommand {

	public ModifyMeopNoCommand(AbstractAIFApplication app, String commandId, String actionInfo) {
		super(app, commandId, actionInfo);
		setRunnable(new ModifyMeopNoDialog());
	}

}
