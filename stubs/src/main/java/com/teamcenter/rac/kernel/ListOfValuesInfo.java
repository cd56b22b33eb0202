// Stand-in for the host client's ListOfValuesInfo (the host is not on these machines): the values of a list of values.
package com.teamcenter.rac.kernel;

import com.teamcenter.soa.client.model.LovValue;

import java.util.ArrayList;
import java.util.List;

public class ListOfValuesInfo {

	private final List<LovValue> values;

	ListOfValuesInfo(List<LovValue> values) {
		this.values = values;
	}

	public List<LovValue> getValues() {
		return values;
	}

	public String[] getLOVDisplayValues() {
		List<String> res = new ArrayList<>();
		for (LovValue v : values) res.add(v.getDisplayValue());
		return res.toArray(new String[0]);
	}
}
