// Stand-in for the host client's occurrence type rules: the occurrence types allowed between a
// parent and a child are the values of the preference MEDisplayOccurrenceType, each "type" or
// "type=display name".
package com.teamcenter.rac.cme.framework.util;

import com.teamcenter.rac.common.create.DisplayTypeInfo;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCSession;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ExcludeOccurrenceTypeUtils {

	public static Set<DisplayTypeInfo> getOccTypesFromPreference(List<TCComponent> parents, List<TCComponent> children) {
		TCSession session = parents.get(0).getSession();
		String[] vals = session.getPreferenceService().getStringValues("MEDisplayOccurrenceType");
		if (vals == null) return null;
		Set<DisplayTypeInfo> res = new LinkedHashSet<>();
		for (String v : vals) {
			int ind = v.indexOf('=');
			res.add(new DisplayTypeInfo(ind > 0 ? v.substring(0, ind) : v, ind > 0 ? v.substring(ind + 1) : v));
		}
		return res;
	}
}
