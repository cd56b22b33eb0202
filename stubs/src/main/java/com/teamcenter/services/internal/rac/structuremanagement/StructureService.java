// Stand-in for the host's structure service: copies a structure under a new item and revision
// whose lines reference the same child revisions, shown in the new window.
package com.teamcenter.services.internal.rac.structuremanagement;

import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentBOMWindow;
import com.teamcenter.rac.kernel.TCComponentItem;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCComponentItemType;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.services.internal.rac.structuremanagement._2008_06.Structure;
import com.teamcenter.soa.client.model.ServiceData;

public class StructureService {

	private StructureService() {
	}

	public static StructureService getService(TCSession session) {
		return new StructureService();
	}

	public Structure.CopyRecursivelyResponse copyRecursively(TCComponentItemRevision rev, String rule, TCComponentBOMWindow from, TCComponentBOMWindow to,
			String name, String desc, String id, String revId, boolean flag) throws TCException {
		TCComponentItem item = ((TCComponentItemType) rev.getItem().getTypeComponent()).create(id, revId, rev.getItem().getType(), name, desc, null);
		TCComponentItemRevision newRev = item.getLatestItemRevision();
		to.setTop(newRev);
		copy(from.getTopBOMLine(), to.getTopBOMLine());
		Structure.CopyRecursivelyResponse resp = new Structure.CopyRecursivelyResponse();
		resp.serviceData = new ServiceData();
		resp.serviceData.created.add(newRev);
		return resp;
	}

	private static void copy(TCComponentBOMLine from, TCComponentBOMLine to) throws TCException {
		for (com.teamcenter.rac.aif.kernel.AIFComponentContext c : from.getChildren()) {
			TCComponentBOMLine child = (TCComponentBOMLine) c.getComponent();
			copy(child, to.add(child.getItem(), child.getItemRevision(), null, false));
		}
	}
}
