// Stand-in for the host's relation service structures (2006-03 interface).
package com.teamcenter.services.rac.core._2006_03;

import com.teamcenter.rac.kernel.TCComponent;

public class DataManagement {

	public static class Relationship {
		public TCComponent primaryObject;
		public TCComponent secondaryObject;
		public String relationType;
	}
}
