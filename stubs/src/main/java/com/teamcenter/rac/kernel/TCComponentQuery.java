// Stand-in for the host client's TCComponentQuery (the host is not on these machines): a saved query: a target type and entries that each name a property path; executing it matches the session's objects ('*' is a wildcard, case-insensitive).
package com.teamcenter.rac.kernel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TCComponentQuery extends TCComponent {

	String targetType;
	final Map<String, String> entries = new LinkedHashMap<>();

	public TCComponent[] execute(String[] keys, String[] vals) throws TCException {
		List<TCComponent> res = new ArrayList<>();
		for (TCComponent c : new ArrayList<>(session.objects.values())) {
			if (c.getTypeComponent() == null || !c.getTypeComponent().isTypeOf(targetType)) continue;
			boolean ok = true;
			for (int i = 0; i < keys.length && ok; i++) {
				String path = entries.get(keys[i]);
				if (path == null) throw new TCException("Query " + this + " has no entry " + keys[i]);
				if (vals[i] == null || vals[i].isEmpty()) continue;
				String regex = ("\\Q" + vals[i] + "\\E").replace("*", "\\E.*\\Q");
				ok = path(c, path).toLowerCase().matches(regex.toLowerCase());
			}
			if (ok) res.add(c);
		}
		return res.toArray(new TCComponent[0]);
	}

	private static String path(TCComponent c, String path) throws TCException {
		int ind = path.indexOf('.');
		if (ind < 0) return c.getStringProperty(path);
		TCComponent ref = c.getReferenceProperty(path.substring(0, ind));
		return ref == null ? "" : path(ref, path.substring(ind + 1));
	}

	@Override
	public String toString() {
		return getStringProperty("query_name");
	}
}
