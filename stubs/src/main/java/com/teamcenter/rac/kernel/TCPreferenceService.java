// Stand-in for the host client's preference service: the preferences of the data file.
package com.teamcenter.rac.kernel;

public class TCPreferenceService {

	private final TCSession session;

	TCPreferenceService(TCSession session) {
		this.session = session;
	}

	public String[] getStringValues(String name) {
		String[] vals = session.prefs.get(name);
		return vals == null ? null : vals.clone();
	}

	public String getStringValue(String name) {
		String[] vals = session.prefs.get(name);
		return vals == null || vals.length == 0 ? null : vals[0];
	}

	/** A "true"/"false" (or 1/0) preference; null when unset. */
	public Boolean getLogicalValue(String name) {
		String v = getStringValue(name);
		return v == null ? null : v.equalsIgnoreCase("true") || v.equals("1");
	}

	public void refresh() {
	}
}
