// Stand-in for the host's create service structures (2008-06 interface).
package com.teamcenter.services.rac.core._2008_06;

import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * CreateInput here carries fewer property maps than the library's one, lacking for example integer
 * and tag properties.
 */
public class DataManagement {

	public static class CreateInput {
		public String boName;
		public Map<String, String> stringProps = new HashMap<>();
		public Map<String, String[]> stringArrayProps = new HashMap<>();
		public Map<String, Double> doubleProps = new HashMap<>();
		public Map<String, Calendar> dateProps = new HashMap<>();
		public Map<String, Boolean> boolProps = new HashMap<>();
		public Map<String, CreateInput[]> compoundCreateInput = new HashMap<>();
	}

	public static class CreateIn {
		public String clientId;
		public CreateInput data;
	}

	public static class CreateOut {
		public String clientId;
		public TCComponent[] objects;
	}

	public static class CreateResponse {
		public CreateOut[] output;
		public ServiceData serviceData;
	}
}
