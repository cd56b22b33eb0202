// Stand-in for the host client's result list of a query: the uids of its objects.
package com.teamcenter.rac.kernel;

public class TCComponentContextList {

	private final String[] m_compUids;

	private TCComponentContextList(TCComponentManager manager, TCComponent query, String[] uids, String[] contexts, String name) {
		this.m_compUids = uids;
	}
}
