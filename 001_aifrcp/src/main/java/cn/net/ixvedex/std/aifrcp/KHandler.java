package cn.net.ixvedex.std.aifrcp;

import com.teamcenter.rac.aifrcp.AIFUtility;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * The plug-in's start: the host calls it with a command id, which KAction turns into the command.
 */
public class KHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) {
		// Each call builds a fresh KAction from the current application, so no state carries
		// between runs.
		new KAction(AIFUtility.getCurrentApplication(), event.getCommand().getId()).run();
		return null;
	}
}
