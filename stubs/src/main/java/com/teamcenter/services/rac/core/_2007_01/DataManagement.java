// Stand-in for the host's where-referenced service structures (2007-01 interface).
package com.teamcenter.services.rac.core._2007_01;

import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.soa.client.model.ServiceData;

/**
 * Where-referenced result shapes: one output per input object, one info per referencer.
 */
public class DataManagement {

	public static class WhereReferencedInfo {
		public TCComponent referencer;
		public String relation;
		public int level;
	}

	public static class WhereReferencedOutput {
		public TCComponent inputObject;
		public WhereReferencedInfo[] info;
	}

	public static class WhereReferencedResponse {
		public WhereReferencedOutput[] output;
		public ServiceData serviceData;
	}
}
