// Stand-in for the host client's BOM window (the host is not on these machines): holds the top
// line of a structure loaded from the data file or copied.
package com.teamcenter.rac.kernel;

public class TCComponentBOMWindow extends TCComponent {

	TCComponentBOMLine top;
	TCComponent rule;

	/** Makes a line of this window over a revision, under parent (or as the top line). */
	TCComponentBOMLine newLine(TCComponentBOMLine parent, TCComponentItemRevision rev, String uid) throws TCException {
		TCComponentBOMLine line = (TCComponentBOMLine) session.newComponent("BOMLine", uid);
		line.window = this;
		line.rev = rev;
		line.parent = parent;
		if (parent == null) top = line;
		else parent.children.add(line);
		return line;
	}

	/** Shows a revision's structure in this window. */
	public TCComponentBOMLine setTop(TCComponentItemRevision rev) throws TCException {
		return newLine(null, rev, null);
	}

	@Override
	public TCComponentBOMWindowType getTypeComponent() {
		return (TCComponentBOMWindowType) type;
	}

	public TCComponentBOMLine getTopBOMLine() throws TCException {
		return top;
	}

	public TCComponent getRevisionRule() throws TCException {
		return rule;
	}

	public void setClearCacheOnClose(boolean clear) {
	}

	/**
	 * Only forgets the window in this stub, while the host client closes it on the server.
	 */
	public void close() throws TCException {
		session.objects.remove(uid);
	}

	@Override
	public void save() throws TCException {
		session.log("saved BOM window of " + top);
	}

	@Override
	public String toString() {
		return "BOM window " + top;
	}
}
