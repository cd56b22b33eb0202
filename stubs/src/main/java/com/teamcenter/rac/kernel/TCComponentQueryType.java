// Stand-in for the host client's saved query type: finds saved queries by name.
package com.teamcenter.rac.kernel;

public class TCComponentQueryType extends TCComponentType {

	public TCComponent find(String queryName) throws TCException {
		for (TCComponent c : session.objects.values()) {
			if (c instanceof TCComponentQuery && queryName.equals(c.props.get("query_name"))) return c;
		}
		return null;
	}
}
