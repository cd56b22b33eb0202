// Stand-in for the host client's TCComponentGroupMember (the host is not on these machines): a user's membership of a group (properties user and group).
package com.teamcenter.rac.kernel;

public class TCComponentGroupMember extends TCComponent {

	@Override
	public String toString() {
		return getStringProperty("group") + "/" + getStringProperty("user");
	}
}
