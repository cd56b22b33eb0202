// Stand-in for the host's property helpers.
package com.teamcenter.soa.client.model;

public class Property {

	public static String toBooleanString(boolean b) {
		return b ? "1" : "0";
	}
}
