// Stand-in for the host client's assign-resource command: runs its classification dialog, and
// with a paste target adds the picked resource under that BOM line.
package com.teamcenter.rac.cme.bvr.connect.assign;

import com.teamcenter.rac.aif.AbstractAIFCommand;
import com.teamcenter.rac.aif.AbstractAIFUIApplication;
import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.classification.common.G4MInClassDialog;
import com.teamcenter.rac.classification.common.G4MInClassDialogListener;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentItem;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.util.MessageBox;

import java.awt.Frame;

public class AssignResourceCommand extends AbstractAIFCommand implements G4MInClassDialogListener {

	private G4MInClassDialog m_dialog;
	private AIFComponentContext[] pasteTargets;

	public AssignResourceCommand(Frame frame, AbstractAIFUIApplication app, AIFComponentContext[] contexts) {
		pasteTargets = contexts;
	}

	public void setPasteTarget(AIFComponentContext[] targets) {
		pasteTargets = targets;
	}

	@Override
	public void executeCommand() throws TCException {
		getRunnable().run();
	}

	@Override
	public void inClassDialogInstanceSelected(AIFComponentContext[] contexts, G4MInClassDialog dialog) {
		try {
			for (AIFComponentContext target : pasteTargets) {
				if (!(target.getComponent() instanceof TCComponentBOMLine)) continue;
				for (AIFComponentContext c : contexts) {
					TCComponent res = (TCComponent) c.getComponent();
					TCComponentItemRevision rev = res instanceof TCComponentItemRevision ? (TCComponentItemRevision) res : ((TCComponentItem) res).getLatestItemRevision();
					((TCComponentBOMLine) target.getComponent()).add(rev.getItem(), rev, null, false, dialog.getOccurrenceType());
				}
			}
		} catch (Exception e) {
			MessageBox.post(e);
		}
	}
}
