// Stand-in for the host client's UI utilities.
package com.teamcenter.rac.util;

import java.awt.Dialog;
import java.awt.Window;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class UIUtilities {

	public static void centerToScreen(Window w) {
		w.setLocationRelativeTo(null);
	}

	/** The showing modal Swing dialog, if any. */
	public static Dialog getCurrentModalDialog() {
		for (Window w : Window.getWindows()) {
			if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal()) return (Dialog) w;
		}
		return null;
	}

	public static Shell getCurrentModalShell() {
		Display d = Display.getCurrent();
		return d == null ? null : d.getActiveShell();
	}
}
