// Stand-in for the host client's classification context: the listeners of a classification dialog.
package com.teamcenter.rac.classification.common;

import java.util.ArrayList;
import java.util.List;

public class G4MContext {

	final List<G4MInClassDialogListener> listeners = new ArrayList<>();

	public void addTableSelectionListener(G4MInClassDialogListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}

	public void addG4MInstanceListener(G4MInClassDialogListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}
}
