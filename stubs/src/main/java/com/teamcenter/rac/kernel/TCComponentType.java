// Stand-in for the host client's type component: a type name, its parent type and its property
// descriptors, as declared in the data file (base types are built in).
package com.teamcenter.rac.kernel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TCComponentType {

	TCSession session;
	String name, baseName, displayName;
	TCComponentType parent;
	final Map<String, TCPropertyDescriptor> descriptors = new LinkedHashMap<>();

	void addDescriptor(String name, String display, String type, boolean array, boolean modifiable, String lov) {
		TCPropertyDescriptor d = new TCPropertyDescriptor(name, display, TCPropertyDescriptor.typeCode(type), array, modifiable, lov);
		d.session = session;
		descriptors.put(name, d);
	}

	boolean isTypeOf(String typeName) {
		for (TCComponentType t = this; t != null; t = t.parent) {
			if (t.name.equals(typeName)) return true;
		}
		return false;
	}

	public TCPropertyDescriptor getPropDesc(String propName) {
		for (TCComponentType t = this; t != null; t = t.parent) {
			TCPropertyDescriptor d = t.descriptors.get(propName);
			if (d != null) return d;
		}
		return null;
	}

	public TCSession getSession() {
		return session;
	}

	public String getName() {
		return name;
	}

	public String getTypeName() {
		return name;
	}

	public String getType() {
		return name;
	}

	public String getDisplayTypeName() {
		return displayName;
	}

	public String[] getClassNameHierarchy() throws TCException {
		List<String> res = new ArrayList<>();
		for (TCComponentType t = this; t != null; t = t.parent) res.add(t.name);
		return res.toArray(new String[0]);
	}

	@Override
	public String toString() {
		return name;
	}
}
