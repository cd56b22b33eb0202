// Stand-in for the host client's application: the session and the selected target objects.
package com.teamcenter.rac.aif;

import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.kernel.TCSession;

/**
 * Holds the session and targets it is given; getTargetComponent gives the first target, or null.
 */
public class AbstractAIFApplication {

	private final TCSession session;
	private InterfaceAIFComponent[] targets;

	public AbstractAIFApplication(TCSession session, InterfaceAIFComponent... targets) {
		this.session = session;
		this.targets = targets;
	}

	public TCSession getSession() {
		return session;
	}

	public InterfaceAIFComponent getTargetComponent() {
		return targets == null || targets.length == 0 ? null : targets[0];
	}

	public InterfaceAIFComponent[] getTargetComponents() {
		return targets;
	}
}
