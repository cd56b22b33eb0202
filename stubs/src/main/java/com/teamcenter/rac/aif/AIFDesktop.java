// Stand-in for the host client's desktop: its main frame, and the workbench window (see
// PlatformHelper) that views open in.
package com.teamcenter.rac.aif;

import com.teamcenter.rac.util.PlatformHelper;

import javax.swing.JFrame;

import org.eclipse.ui.IWorkbenchWindow;

public class AIFDesktop extends JFrame {

	private static final long serialVersionUID = 1L;
	private static AIFDesktop desktop;

	private AIFDesktop() {
		super("Desktop");
	}

	public static synchronized AIFDesktop getActiveDesktop() {
		if (desktop == null) desktop = new AIFDesktop();
		return desktop;
	}

	public JFrame getFrame() {
		return this;
	}

	public IWorkbenchWindow getDesktopWindow() {
		return PlatformHelper.getWindow();
	}
}
