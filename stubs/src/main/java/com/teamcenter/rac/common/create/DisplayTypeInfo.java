// Stand-in for the host client's type name with its display name.
package com.teamcenter.rac.common.create;

public class DisplayTypeInfo {

	private final String typeName, displayName;

	public DisplayTypeInfo(String typeName, String displayName) {
		this.typeName = typeName;
		this.displayName = displayName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getDisplayTypeName() {
		return displayName;
	}
}
