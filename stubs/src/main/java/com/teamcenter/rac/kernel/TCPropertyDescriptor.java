// Stand-in for the host client's property descriptor: name, display name, value type, LOV and
// flags of one property of a type, as given in the data file.
package com.teamcenter.rac.kernel;

public class TCPropertyDescriptor {
	// Value type codes that the project's code compares against.
	public static final int DATE = 2, DOUBLE = 3, INT = 5, LOGICAL = 6, STRING = 8, REFERENCE = 9, NOTE = 15;

	final String name, displayName, lovName;
	final int type;
	final boolean array, modifiable;
	TCSession session;

	TCPropertyDescriptor(String name, String displayName, int type, boolean array, boolean modifiable, String lovName) {
		this.name = name;
		this.displayName = displayName == null ? name : displayName;
		this.type = type;
		this.array = array;
		this.modifiable = modifiable;
		this.lovName = lovName;
	}

	static int typeCode(String t) {
		switch (t == null ? "string" : t) {
		case "date": return DATE;
		case "double": return DOUBLE;
		case "int": return INT;
		case "logical": return LOGICAL;
		case "reference": return REFERENCE;
		case "note": return NOTE;
		default: return STRING;
		}
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getType() {
		return type;
	}

	public boolean isType(int t) {
		return type == t;
	}

	public boolean isModifiable() {
		return modifiable;
	}

	public TCComponentListOfValues getLOV() {
		return lovName == null ? null : session.lovs.get(lovName);
	}
}
