// Stand-in for the host client's TCComponentGroup (the host is not on these machines): a group of users.
package com.teamcenter.rac.kernel;

public class TCComponentGroup extends TCComponent {

	@Override
	public String toString() {
		return getStringProperty("name");
	}
}
