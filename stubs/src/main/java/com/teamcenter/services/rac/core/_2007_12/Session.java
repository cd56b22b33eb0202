// Stand-in for the host's session state structures (2007-12 interface).
package com.teamcenter.services.rac.core._2007_12;

public class Session {

	public static class StateNameValue {
		public String name;
		public String value;
	}
}
