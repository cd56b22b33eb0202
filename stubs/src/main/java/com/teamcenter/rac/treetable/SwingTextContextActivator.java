// Stand-in for the host client's key-binding context switch for Swing text fields: the host turns
// its own shortcuts off while a text field has the focus; the stand-in has no such shortcuts.
package com.teamcenter.rac.treetable;

public class SwingTextContextActivator {

	private static final SwingTextContextActivator INSTANCE = new SwingTextContextActivator();

	public static SwingTextContextActivator instance() {
		return INSTANCE;
	}

	public void activateContext() {
	}

	public void deactivateContext() {
	}
}
