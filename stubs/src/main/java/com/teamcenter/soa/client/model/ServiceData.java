// Stand-in for the host's service data: the objects a service call created and its errors.
package com.teamcenter.soa.client.model;

import com.teamcenter.rac.kernel.TCComponent;

import java.util.ArrayList;
import java.util.List;

public class ServiceData {

	public final List<TCComponent> created = new ArrayList<>();
	public final List<String> errors = new ArrayList<>();

	public int sizeOfCreatedObjects() {
		return created.size();
	}

	public TCComponent getCreatedObject(int i) {
		return created.get(i);
	}

	public int sizeOfPartialErrors() {
		return errors.size();
	}
}
