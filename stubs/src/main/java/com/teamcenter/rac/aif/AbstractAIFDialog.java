// Stand-in for the host client's dialog base: a Swing dialog that run() shows.
package com.teamcenter.rac.aif;

import java.awt.Dialog;

import javax.swing.JDialog;

public class AbstractAIFDialog extends JDialog implements Runnable {

	private static final long serialVersionUID = 1L;

	public AbstractAIFDialog(boolean modal) {
		setModal(modal);
	}

	public AbstractAIFDialog(Dialog parent, boolean modal) {
		super(parent, modal);
	}

	public void showDialog() {
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	public void disposeDialog() {
		dispose();
	}

	@Override
	public void run() {
		showDialog();
	}
}
