// Stand-in for the host client's core plug-in: gives the session of the active perspective.
package com.teamcenter.rac.aifrcp;

import com.teamcenter.rac.kernel.TCSession;

public class AifrcpPlugin {

	public static AifrcpPlugin getSessionService() {
		return new AifrcpPlugin();
	}

	public TCSession getActivePerspectiveSession() {
		return TCSession.getCurrent();
	}
}
