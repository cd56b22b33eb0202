// Stand-in for the host client's text service: no localized texts here, so keys stay as they are.
package com.teamcenter.rac.kernel;

public class TCTextService {

	public String getTextValue(String key) throws TCException {
		return key;
	}
}
