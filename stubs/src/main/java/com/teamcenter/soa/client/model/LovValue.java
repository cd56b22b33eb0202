// Stand-in for the host's list-of-values entry: a real value and its display value.
package com.teamcenter.soa.client.model;

public class LovValue {

	private final Object value;
	private final String display;

	public LovValue(Object value, String display) {
		this.value = value;
		this.display = display;
	}

	public Object getValue() {
		return value;
	}

	public String getDisplayValue() {
		return display;
	}
}
