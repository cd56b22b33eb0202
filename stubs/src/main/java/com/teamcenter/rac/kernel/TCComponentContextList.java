// Stand-in for the host client's result list of a query: the uids of its objects.
package com.teamcenter.rac.kernel;

import java.util.ArrayList;
import java.util.List;

public class TCComponentContextList {

	private final TCComponentManager manager;
	private final String[] m_compUids;

	private TCComponentContextList(TCComponentManager manager, TCComponent query, String[] uids, String[] contexts, String name) {
		this.manager = manager;
		this.m_compUids = uids;
	}

	public TCComponent[] toTCComponentArray() throws TCException {
		List<TCComponent> res = new ArrayList<>();
		for (String u : m_compUids) res.add(manager.getComponent(u));
		return res.toArray(new TCComponent[0]);
	}
}
