// Stand-in for the host client's list-of-values type: finds lists by name.
package com.teamcenter.rac.kernel;

public class TCComponentListOfValuesType extends TCComponentType {

	public TCComponentListOfValues[] find(String lovName) throws TCException {
		TCComponentListOfValues lov = session.lovs.get(lovName);
		return lov == null ? new TCComponentListOfValues[0] : new TCComponentListOfValues[] { lov };
	}
}
