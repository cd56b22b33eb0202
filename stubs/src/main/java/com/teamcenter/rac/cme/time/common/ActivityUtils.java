// Stand-in for the host client's activity utilities: the ordered child activity lines of an
// activity line, and adding, removing and moving them (each change prints a "host:" line).
package com.teamcenter.rac.cme.time.common;

import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentCfgActivityLine;
import com.teamcenter.rac.kernel.TCComponentMEActivity;
import com.teamcenter.rac.kernel.TCException;

public class ActivityUtils {

	public static TCComponent[] getSortedActivityChildren(TCComponentCfgActivityLine line) throws TCException {
		return line.childLines.toArray(new TCComponent[0]);
	}

	public static TCComponent addActivity(TCComponentCfgActivityLine parent, TCComponentMEActivity act) throws TCException {
		TCComponentCfgActivityLine line = TCComponentCfgActivityLine.create(parent.getSession(), act, parent);
		System.out.println("host: activity added " + act + " [" + act.getUid() + "] under " + parent);
		return line;
	}

	public static void removeActivity(TCComponentCfgActivityLine line) throws TCException {
		line.parentLine.childLines.remove(line);
		System.out.println("host: activity removed " + line + " from " + line.parentLine);
	}

	public static void moveActivityAfter(TCComponentCfgActivityLine line, TCComponentCfgActivityLine after) throws TCException {
		move(line, after, 1);
	}

	public static void moveActivityBefore(TCComponent line, TCComponent before) throws TCException {
		move((TCComponentCfgActivityLine) line, (TCComponentCfgActivityLine) before, 0);
	}

	private static void move(TCComponentCfgActivityLine line, TCComponentCfgActivityLine other, int offset) {
		java.util.List<TCComponentCfgActivityLine> list = line.parentLine.childLines;
		int from = list.indexOf(line);
		list.remove(line);
		int to = list.indexOf(other) + offset;
		list.add(to, line);
		if (from != to) System.out.println("host: activity moved " + line + " to position " + to);
	}
}
