// Stand-in for the host client's TCComponentItemRevision (the host is not on these machines): a revision of an item (items_tag).
package com.teamcenter.rac.kernel;

public class TCComponentItemRevision extends TCComponent {

	@Override
	Object value(String name) {
		if (name.equals("item_id") && props.get("items_tag") instanceof TCComponent) return ((TCComponent) props.get("items_tag")).props.get("item_id");
		return super.value(name);
	}

	public TCComponentItem getItem() throws TCException {
		return (TCComponentItem) getReferenceProperty("items_tag");
	}

	TCComponentItem getItemQuietly() {
		return (TCComponentItem) props.get("items_tag");
	}

	@Override
	public String toString() {
		return getStringProperty("item_id") + "/" + getStringProperty("item_revision_id") + "-" + getStringProperty("object_name");
	}
}
