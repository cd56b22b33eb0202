// Stand-in for the host client's service helpers: partial errors of a call become an exception.
package com.teamcenter.rac.kernel;

import com.teamcenter.soa.client.model.ServiceData;

public class SoaUtil {

	public static void checkPartialErrors(ServiceData data) throws TCException {
		if (data.sizeOfPartialErrors() > 0) throw new TCException(String.join("\n", data.errors));
	}
}
