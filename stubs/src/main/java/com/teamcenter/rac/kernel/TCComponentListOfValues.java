// Stand-in for the host client's TCComponentListOfValues (the host is not on these machines): a named list of real values with their display values.
package com.teamcenter.rac.kernel;

import com.teamcenter.soa.client.model.LovValue;

import java.util.ArrayList;
import java.util.List;

public class TCComponentListOfValues extends TCComponent {

	/** Pairs of real value and display value. */
	final List<String[]> values = new ArrayList<>();

	String displayOf(String real) {
		for (String[] v : values) {
			if (v[0].equals(real)) return v[1];
		}
		return real;
	}

	public ListOfValuesInfo getListOfValues() throws TCException {
		List<LovValue> res = new ArrayList<>();
		for (String[] v : values) res.add(new LovValue(v[0], v[1]));
		return new ListOfValuesInfo(res);
	}

	@Override
	public String toString() {
		return getStringProperty("lov_name");
	}
}
