// Stand-in for the host client's UI application (the one the user works in).
package com.teamcenter.rac.aif;

import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.kernel.TCSession;

public class AbstractAIFUIApplication extends AbstractAIFApplication {

	public AbstractAIFUIApplication(TCSession session, InterfaceAIFComponent... targets) {
		super(session, targets);
	}

	public AIFDesktop getDesktop() {
		return AIFDesktop.getActiveDesktop();
	}
}
