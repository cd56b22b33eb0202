// Stand-in for the host client's attachment window: the view of a BOM window's attachments.
package com.teamcenter.rac.kernel;

public class TCComponentCfgAttachmentWindow {

	private final TCComponentBOMWindow bomWindow;

	TCComponentCfgAttachmentWindow(TCComponentBOMWindow bomWindow) {
		this.bomWindow = bomWindow;
	}

	public TCComponentBOMWindow getBomWindow() {
		return bomWindow;
	}
}
