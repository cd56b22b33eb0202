// Stand-in for the host client's BOM window type: makes empty windows.
package com.teamcenter.rac.kernel;

public class TCComponentBOMWindowType extends TCComponentType {

	public TCComponentBOMWindow create(TCComponent rule) throws TCException {
		TCComponentBOMWindow w = (TCComponentBOMWindow) session.newComponent(name, null);
		w.rule = rule;
		return w;
	}
}
