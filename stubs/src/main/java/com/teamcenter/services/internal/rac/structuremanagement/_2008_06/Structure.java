// Stand-in for the host's structure copy structures (2008-06 interface).
package com.teamcenter.services.internal.rac.structuremanagement._2008_06;

import com.teamcenter.soa.client.model.ServiceData;

public class Structure {

	public static class CopyRecursivelyResponse {
		public ServiceData serviceData;
	}
}
