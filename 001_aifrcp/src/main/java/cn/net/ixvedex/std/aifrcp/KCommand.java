package cn.net.ixvedex.std.aifrcp;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFCommand;

/**
 * Base of the plug-in's commands, made by KAction from the command id: the class name, then the
 * option after '#' as actionInfo.
 */
public class KCommand extends AbstractAIFCommand {

	/**
	 * Stored as given; subclasses read these fields directly and nothing here checks them for
	 * null.
	 */
	protected AbstractAIFApplication app;
	protected String commandId;
	protected String actionInfo;

	public KCommand(AbstractAIFApplication app, String commandId, String actionInfo) {
		this.app = app;
		this.commandId = commandId;
		this.actionInfo = actionInfo;
	}
}
