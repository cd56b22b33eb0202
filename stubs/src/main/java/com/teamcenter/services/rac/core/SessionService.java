// Stand-in for the host's session service: the user session state (bypassFlag switches the bypass
// of access rules).
package com.teamcenter.services.rac.core;

import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.services.rac.core._2007_12.Session;
import com.teamcenter.soa.client.model.ServiceData;

/**
 * Only bypassFlag is acted on ("1" turns bypass on), and any other state name becomes an error
 * string.
 */
public class SessionService {

	private final TCSession session;

	private SessionService(TCSession session) {
		this.session = session;
	}

	public static SessionService getService(TCSession session) {
		return new SessionService(session);
	}

	public ServiceData setUserSessionState(Session.StateNameValue[] pairs) {
		ServiceData data = new ServiceData();
		for (Session.StateNameValue p : pairs) {
			if ("bypassFlag".equals(p.name)) {
				session.bypass = "1".equals(p.value);
				System.out.println("host: bypass " + (session.bypass ? "on" : "off"));
			} else {
				data.errors.add("Unknown session state " + p.name);
			}
		}
		return data;
	}
}
