// Stand-in for the host client's BOM tree table: a window and the lines selected in it.
package com.teamcenter.rac.cme.framework.treetable;

import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentBOMWindow;

public class CMEBOMTreeTable {

	private final TCComponentBOMWindow window;
	private final TCComponentBOMLine[] selected;
	private boolean refreshing;

	public CMEBOMTreeTable(TCComponentBOMWindow window, TCComponentBOMLine... selected) {
		this.window = window;
		this.selected = selected;
	}

	public TCComponentBOMWindow getBOMWindow() {
		return window;
	}

	public TCComponentBOMLine[] getSelectedBOMLines() {
		return selected.clone();
	}

	public void setRefreshingBOM() {
		refreshing = true;
		System.out.println("Refreshing BOM: " + refreshing);
	}
}
