/*
 * Command that runs a NewDatasetFromTemplateOperation, built with the same application and
 * actionInfo text that the command received.
 */
package cn.net.ixvedex.std.processedit.commands;

import cn.net.ixvedex.std.aifrcp.KCommand;
import cn.net.ixvedex.std.processedit.newdatasetfromtemplate.NewDatasetFromTemplateOperation;

import com.teamcenter.rac.aif.AbstractAIFApplication;

public class NewDatasetFromTemplateCommand extends KCommand {

	public NewDatasetFromTemplateCommand(AbstractAIFApplication app, String commandId, String actionInfo) {
		super(app, commandId, actionInfo);
		setRunnable(new NewDatasetFromTemplateOperation(app, actionInfo));
	}
}
