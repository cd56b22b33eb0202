// Stand-in for the host client's manufacturing application, the one that shows process
// structures; refreshBOM re-reads the structures it shows (all held in memory here).
package com.teamcenter.rac.cme.application;

import com.teamcenter.rac.aif.AbstractAIFUIApplication;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.kernel.TCSession;

public class MFGLegacyApplication extends AbstractAIFUIApplication {

	public MFGLegacyApplication(TCSession session, InterfaceAIFComponent... targets) {
		super(session, targets);
	}

	public void refreshBOM() {
		System.out.println("Refresh BOM: " + getTargetComponent());
	}
}
