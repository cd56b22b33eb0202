// Stand-in for the host client's component manager: resolves uids in a session.
package com.teamcenter.rac.kernel;

public class TCComponentManager {

	private final TCSession session;

	public TCComponentManager(TCSession session) {
		this.session = session;
	}

	public TCComponent getComponent(String uid) throws TCException {
		return session.stringToComponent(uid);
	}
}
