// Stand-in for the host client's time-analysis utilities: the session.
package com.teamcenter.rac.cme.time.common;

import com.teamcenter.rac.kernel.TCSession;

public class CommonUtils {

	public static TCSession getSession() {
		return TCSession.getCurrent();
	}
}
