// Stand-in for the host client's activity type: creates activities.
package com.teamcenter.rac.kernel;

import java.util.LinkedHashMap;
import java.util.Map;

public class TCComponentMEActivityType extends TCComponentType {

	public TCComponentMEActivity createActivity(String actName, String typeName, String desc, double time) throws TCException {
		Map<String, Object> vals = new LinkedHashMap<>();
		vals.put("object_name", actName);
		vals.put("object_desc", desc);
		vals.put("time_system_unit_time", time);
		return (TCComponentMEActivity) session.create(typeName, vals);
	}
}
