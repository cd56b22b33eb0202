// Stand-in for the host client's property: one property of one object, read live from the
// object's values.
package com.teamcenter.rac.kernel;

import java.util.Date;

public class TCProperty {

	private final TCComponent comp;
	private final TCPropertyDescriptor desc;

	TCProperty(TCComponent comp, TCPropertyDescriptor desc) {
		this.comp = comp;
		this.desc = desc;
	}

	public int getPropertyType() {
		return desc.type;
	}

	public String getPropertyDisplayName() {
		return desc.displayName;
	}

	public boolean isReferenceType() {
		return desc.type == TCPropertyDescriptor.REFERENCE;
	}

	public boolean isNotArray() {
		return !desc.array;
	}

	public String getStringValue() {
		return comp.getStringProperty(desc.name);
	}

	public String getDisplayableValue() {
		return comp.getProperty(desc.name);
	}

	public String[] getStringValueArray() {
		Object v = comp.value(desc.name);
		if (v instanceof String[]) return (String[]) v;
		return v == null ? new String[0] : new String[] { comp.getStringProperty(desc.name) };
	}

	public String[] getStringArrayValue() {
		return getStringValueArray();
	}

	public String[] getDisplayableValues() {
		Object v = comp.value(desc.name);
		if (v instanceof TCComponent[]) {
			TCComponent[] refs = (TCComponent[]) v;
			String[] res = new String[refs.length];
			for (int i = 0; i < refs.length; i++) res[i] = refs[i].toString();
			return res;
		}
		String[] vals = getStringValueArray();
		String[] res = new String[vals.length];
		for (int i = 0; i < vals.length; i++) res[i] = comp.display(desc, vals[i]);
		return res;
	}

	public Date getDateValue() {
		Object v = comp.value(desc.name);
		return v instanceof Date ? (Date) v : null;
	}

	public TCComponent getReferenceValue() throws TCException {
		return comp.getReferenceProperty(desc.name);
	}

	public TCComponent[] getReferenceValueArray() throws TCException {
		return comp.getReferenceListProperty(desc.name);
	}

	public void setReferenceValueArray(TCComponent[] refs) throws TCException {
		comp.set(desc.name, refs);
	}
}
