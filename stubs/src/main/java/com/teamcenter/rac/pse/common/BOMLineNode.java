// Stand-in for the host client's tree node of a BOM line.
package com.teamcenter.rac.pse.common;

import com.teamcenter.rac.kernel.TCComponentBOMLine;

public class BOMLineNode {

	private final TCComponentBOMLine line;

	public BOMLineNode(TCComponentBOMLine line) {
		this.line = line;
	}

	public TCComponentBOMLine getComponent() {
		return line;
	}
}
