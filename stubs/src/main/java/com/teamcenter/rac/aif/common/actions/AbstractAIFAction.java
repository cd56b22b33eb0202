// Stand-in for the host client's action: a named action of an application.
package com.teamcenter.rac.aif.common.actions;

import com.teamcenter.rac.aif.AbstractAIFUIApplication;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Keeps the application and name; actionPerformed calls run on the thread that fires it.
 */
public abstract class AbstractAIFAction extends AbstractAction implements Runnable {

	private static final long serialVersionUID = 1L;
	protected AbstractAIFUIApplication application;
	protected String actionName;

	public AbstractAIFAction(AbstractAIFUIApplication app, String name) {
		super(name);
		this.application = app;
		this.actionName = name;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		run();
	}
}
