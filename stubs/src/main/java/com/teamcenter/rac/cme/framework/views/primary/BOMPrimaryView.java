// Stand-in for the host client's BOM view: a view part showing a BOM tree table.
package com.teamcenter.rac.cme.framework.views.primary;

import com.teamcenter.rac.cme.framework.treetable.CMEBOMTreeTable;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class BOMPrimaryView extends ViewPart {

	private CMEBOMTreeTable table;

	/**
	 * Always null here, unlike the host.
	 */
	public CMEBOMTreeTable getBOMTreeTable() {
		return table;
	}

	@Override
	public void createPartControl(Composite parent) {
	}

	@Override
	public void setFocus() {
	}
}
