// Stand-in for the host client's dataset type: creates empty datasets.
package com.teamcenter.rac.kernel;

import java.util.LinkedHashMap;
import java.util.Map;

public class TCComponentDatasetType extends TCComponentType {

	public TCComponentDataset create(String dsName, String desc, String typeName) throws TCException {
		Map<String, Object> vals = new LinkedHashMap<>();
		vals.put("object_name", dsName);
		vals.put("object_desc", desc);
		return (TCComponentDataset) session.create(typeName, vals);
	}
}
