// Stand-in for the host client's component manager of a session (here only handed to a result
// list, which keeps uids).
package com.teamcenter.rac.kernel;

public class TCComponentManager {

	public TCComponentManager(TCSession session) {
	}
}
