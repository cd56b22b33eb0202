// Stand-in for the host client's key-binding context switch for Swing text fields: it records
// whether a text field has the focus (the host turns its own shortcuts off meanwhile).
package com.teamcenter.rac.treetable;

public class SwingTextContextActivator {

	private static final SwingTextContextActivator INSTANCE = new SwingTextContextActivator();
	private boolean active;

	public static SwingTextContextActivator instance() {
		return INSTANCE;
	}

	public void activateContext() {
		active = true;
	}

	public void deactivateContext() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}
}
