// Stand-in for the host client's BOM line (the host is not on these machines): a line of a window
// over an item revision, with occurrence properties and child lines. "bl_item_<p>" and "bl_rev_<p>"
// read and write property p of the line's item and revision; other "bl_" names are occurrence
// properties of the line.
package com.teamcenter.rac.kernel;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TCComponentBOMLine extends TCComponent {

	TCComponentBOMWindow window;
	TCComponentBOMLine parent;
	TCComponentItemRevision rev;
	final Map<String, Object> occ = props;
	final List<TCComponentBOMLine> children = new ArrayList<>();
	TCComponentCfgActivityLine activityRoot;

	private TCComponent owner(String name) {
		if (name.startsWith("bl_item_")) return rev.getItemQuietly();
		if (name.startsWith("bl_rev_")) return rev;
		return null;
	}

	private static String ownerProp(String name) {
		return name.substring(name.startsWith("bl_item_") ? 8 : 7);
	}

	@Override
	TCPropertyDescriptor desc(String name) {
		TCComponent o = owner(name);
		return o == null ? super.desc(name) : o.desc(ownerProp(name));
	}

	@Override
	Object value(String name) {
		TCComponent o = owner(name);
		if (o != null) return o.value(ownerProp(name));
		switch (name) {
		case "bl_item": return rev.getItemQuietly();
		case "bl_revision": return rev;
		case "bl_parent": return parent;
		case "bl_me_activity_lines": return activityRoot;
		case "bl_line_name":
		case "bl_indented_title":
		case "object_string": return toString();
		case "bl_child_lines": return childArray();
		default: return super.value(name);
		}
	}

	private TCComponent[] childArray() {
		return children.toArray(new TCComponent[0]);
	}

	@Override
	public TCProperty getTCProperty(String name) throws TCException {
		TCComponent o = owner(name);
		return o == null ? super.getTCProperty(name) : o.getTCProperty(ownerProp(name));
	}

	@Override
	public void setProperty(String name, String value) throws TCException {
		TCComponent o = owner(name);
		if (o != null) o.setProperty(ownerProp(name), value);
		else super.setProperty(name, value);
	}

	@Override
	public AIFComponentContext[] getChildren() throws TCException {
		return contexts("bl_child_lines", childArray());
	}

	public TCComponentItem getItem() throws TCException {
		return rev.getItem();
	}

	public TCComponentItemRevision getItemRevision() throws TCException {
		return rev;
	}

	public TCComponentBOMLine parent() throws TCException {
		return parent;
	}

	public TCComponentBOMWindow window() throws TCException {
		return window;
	}

	/**
	 * This stub ignores bomView and substitute, which the host client uses to choose the child's
	 * view and to add the child as a substitute.
	 */
	public TCComponentBOMLine add(TCComponentItem item, TCComponentItemRevision itemRev, TCComponent bomView, boolean substitute) throws TCException {
		return add(item, itemRev, bomView, substitute, "");
	}

	public TCComponentBOMLine add(TCComponentItem item, TCComponentItemRevision itemRev, TCComponent bomView, boolean substitute, String occType) throws TCException {
		TCComponentBOMLine line = window.newLine(this, itemRev == null ? item.getLatestItemRevision() : itemRev, null);
		if (occType != null && !occType.isEmpty()) line.occ.put("bl_occ_type", occType);
		session.log("BOM line added " + line + " [" + line.uid + "] under " + this);
		return line;
	}

	public void cut() throws TCException {
		parent.children.remove(this);
		session.objects.remove(uid);
		session.log("BOM line cut " + this + " [" + uid + "] from " + parent);
	}

	@Override
	public String toString() {
		return rev == null ? "" : rev.toString();
	}
}
