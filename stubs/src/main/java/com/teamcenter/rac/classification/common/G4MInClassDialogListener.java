// Stand-in for the host client's classification dialog listener.
package com.teamcenter.rac.classification.common;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;

public interface G4MInClassDialogListener {

	void inClassDialogInstanceSelected(AIFComponentContext[] contexts, G4MInClassDialog dialog);
}
