// Stand-in for the host client's activity line: a line over an activity, with its own properties
// and ordered child activity lines (see ActivityUtils).
package com.teamcenter.rac.kernel;

import java.util.ArrayList;
import java.util.List;

public class TCComponentCfgActivityLine extends TCComponentCfgAttachmentLine {

	public TCComponentCfgActivityLine parentLine;
	public final List<TCComponentCfgActivityLine> childLines = new ArrayList<>();

	public static TCComponentCfgActivityLine create(TCSession session, TCComponent activity, TCComponentCfgActivityLine parent) throws TCException {
		TCComponentCfgActivityLine line = (TCComponentCfgActivityLine) session.newComponent("CfgActivityLine", null);
		line.underlying = activity;
		line.parentLine = parent;
		if (parent != null) {
			line.bomLine = parent.bomLine;
			parent.childLines.add(line);
		}
		return line;
	}
}
