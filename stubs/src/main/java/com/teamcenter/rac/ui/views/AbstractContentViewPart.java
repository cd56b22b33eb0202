// Stand-in for the host client's content view part: an Eclipse view part whose createPartControl
// builds the content and then hands it the current application's selection through the event
// loop, as the host's selection service would.
package com.teamcenter.rac.ui.views;

import com.teamcenter.rac.aifrcp.AIFUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public abstract class AbstractContentViewPart extends ViewPart {

	protected abstract void createContent(Composite parent);

	protected abstract void processEmptySelection(IWorkbenchPart part, List<Object> list);

	@Override
	public void createPartControl(Composite parent) {
		createContent(parent);
		// The selection arrives through the event loop, as the host's selection events do.
		if (AIFUtility.getCurrentApplication() != null && AIFUtility.getCurrentApplication().getTargetComponents() != null) {
			List<Object> selection = new ArrayList<>(Arrays.asList((Object[]) AIFUtility.getCurrentApplication().getTargetComponents()));
			parent.getDisplay().asyncExec(() -> processEmptySelection(this, selection));
		}
	}

	@Override
	public void setFocus() {
	}

	public void setProcessNullSelectionsEnabled(boolean b) {
	}

	public void setUseScrolledForm(boolean b) {
	}

	public void setShowHeader(boolean b) {
	}

	public void setMultiSelectionSupported(boolean b) {
	}

	public void setUISupportsAssociate(boolean b) {
	}

	public void setUISupportsSetScope(boolean b) {
	}

	public void setUISupportsViewLocking(boolean b) {
	}

	public void setUseInitialInputJobEnabled(boolean b) {
	}

	public void setProcessSelectionFromSiblingViewEnabled(boolean b) {
	}
}
