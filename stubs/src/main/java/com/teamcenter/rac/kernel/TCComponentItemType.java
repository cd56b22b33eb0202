// Stand-in for the host client's item type: new ids from the session counter, item creation with
// its revision and master forms, and lookup by id.
package com.teamcenter.rac.kernel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TCComponentItemType extends TCComponentType {

	public String getNewID() throws TCException {
		return String.format("%06d", ++session.counter);
	}

	public String getNewRev(TCComponentItem item) throws TCException {
		return item == null ? "A" : String.valueOf((char) ('A' + item.getReferenceListProperty("revision_list").length));
	}

	public TCComponentItemRevisionType getItemRevisionType() {
		return (TCComponentItemRevisionType) session.getTypeComponent(name + "Revision");
	}

	/** Creates the item, its master form, its first revision and the revision's master form. */
	public TCComponentItem create(String id, String revId, String typeName, String itemName, String desc, TCComponent unit) throws TCException {
		Map<String, Object> vals = new LinkedHashMap<>();
		vals.put("item_id", id);
		vals.put("object_name", itemName);
		vals.put("object_desc", desc);
		TCComponentItem item = (TCComponentItem) session.create(typeName, vals);
		TCComponent master = session.create(typeName + " Master", null);
		item.props.put("IMAN_master_form", master);
		vals = new LinkedHashMap<>();
		vals.put("item_revision_id", revId);
		vals.put("object_name", itemName);
		vals.put("items_tag", item);
		TCComponent rev = session.create(typeName + "Revision", vals);
		rev.props.put("IMAN_master_form_rev", session.create(typeName + "Revision Master", null));
		item.props.put("revision_list", new TCComponent[] { rev });
		return item;
	}

	public TCComponentItem[] findItems(String id) throws TCException {
		List<TCComponentItem> res = new ArrayList<>();
		for (TCComponent c : session.objects.values()) {
			if (c instanceof TCComponentItem && c.getTypeComponent().isTypeOf(name) && id.equals(c.props.get("item_id"))) res.add((TCComponentItem) c);
		}
		return res.toArray(new TCComponentItem[0]);
	}
}
