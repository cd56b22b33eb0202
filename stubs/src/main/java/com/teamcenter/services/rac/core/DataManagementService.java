// Stand-in for the host's data management service, over the in-memory session: creating objects
// (with their compound objects), where-referenced lookups and deleting relations.
package com.teamcenter.services.rac.core;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.services.rac.core._2006_03.DataManagement.Relationship;
import com.teamcenter.services.rac.core._2007_01.DataManagement.WhereReferencedInfo;
import com.teamcenter.services.rac.core._2007_01.DataManagement.WhereReferencedOutput;
import com.teamcenter.services.rac.core._2007_01.DataManagement.WhereReferencedResponse;
import com.teamcenter.services.rac.core._2008_06.DataManagement;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs create, where-referenced and delete-relation calls straight on the in-memory TCSession, and
 * getService returns a new instance on each call.
 */
public class DataManagementService {

	private final TCSession session;

	private DataManagementService(TCSession session) {
		this.session = session;
	}

	public static DataManagementService getService(TCSession session) {
		return new DataManagementService(session);
	}

	public DataManagement.CreateResponse createObjects(DataManagement.CreateIn[] ins) {
		DataManagement.CreateResponse resp = new DataManagement.CreateResponse();
		resp.serviceData = new ServiceData();
		resp.output = new DataManagement.CreateOut[ins.length];
		for (int i = 0; i < ins.length; i++) {
			List<TCComponent> created = new ArrayList<>();
			try {
				session.create(ins[i].data, created);
			} catch (TCException e) {
				resp.serviceData.errors.add(e.getMessage());
			}
			resp.output[i] = new DataManagement.CreateOut();
			resp.output[i].clientId = ins[i].clientId;
			resp.output[i].objects = created.toArray(new TCComponent[0]);
			resp.serviceData.created.addAll(created);
		}
		return resp;
	}

	public WhereReferencedResponse whereReferenced(TCComponent[] comps, int level) throws TCException {
		WhereReferencedResponse resp = new WhereReferencedResponse();
		resp.serviceData = new ServiceData();
		resp.output = new WhereReferencedOutput[comps.length];
		for (int i = 0; i < comps.length; i++) {
			AIFComponentContext[] refs = comps[i].whereReferenced();
			resp.output[i] = new WhereReferencedOutput();
			resp.output[i].inputObject = comps[i];
			resp.output[i].info = new WhereReferencedInfo[refs.length];
			for (int j = 0; j < refs.length; j++) {
				WhereReferencedInfo info = new WhereReferencedInfo();
				info.referencer = (TCComponent) refs[j].getComponent();
				info.relation = (String) refs[j].getContext();
				// Only one level of referencers is looked up, and each entry just echoes the
				// requested level, whereas the library's call searches up to that many levels.
				info.level = level;
				resp.output[i].info[j] = info;
			}
		}
		return resp;
	}

	public ServiceData deleteRelations(Relationship[] rels) throws TCException {
		for (Relationship r : rels) r.primaryObject.remove(r.relationType, r.secondaryObject);
		return new ServiceData();
	}
}
