// Stand-in for the host client's TCComponentItem (the host is not on these machines): an item whose revisions are its revision_list.
package com.teamcenter.rac.kernel;

public class TCComponentItem extends TCComponent {

	@Override
	public TCComponentItemType getTypeComponent() {
		return (TCComponentItemType) type;
	}

	public TCComponentItemRevision getLatestItemRevision() throws TCException {
		TCComponent[] revs = getReferenceListProperty("revision_list");
		return revs.length == 0 ? null : (TCComponentItemRevision) revs[revs.length - 1];
	}

	@Override
	public String toString() {
		return getStringProperty("item_id") + "-" + getStringProperty("object_name");
	}
}
