// Stand-in for the host client's TCComponentFolder (the host is not on these machines): a folder whose children are its contents.
package com.teamcenter.rac.kernel;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;

public class TCComponentFolder extends TCComponent {

	@Override
	public AIFComponentContext[] getChildren() throws TCException {
		return contexts("contents", getReferenceListProperty("contents"));
	}
}
