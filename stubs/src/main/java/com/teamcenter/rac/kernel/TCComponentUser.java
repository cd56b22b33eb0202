// Stand-in for the host client's TCComponentUser (the host is not on these machines): a user with home and Newstuff folders and group memberships.
package com.teamcenter.rac.kernel;

import java.util.ArrayList;
import java.util.List;

public class TCComponentUser extends TCComponent {

	public String getUserId() {
		return getStringProperty("user_id");
	}

	public TCComponentFolder getNewStuffFolder() throws TCException {
		return (TCComponentFolder) getReferenceProperty("newstuff_folder");
	}

	public TCComponentGroupMember[] getGroupMembers() throws TCException {
		List<TCComponentGroupMember> res = new ArrayList<>();
		for (TCComponent c : session.objects.values()) {
			if (c instanceof TCComponentGroupMember && c.props.get("user") == this) res.add((TCComponentGroupMember) c);
		}
		return res.toArray(new TCComponentGroupMember[0]);
	}

	@Override
	public String toString() {
		return getStringProperty("user_name") + " (" + getUserId() + ")";
	}
}
