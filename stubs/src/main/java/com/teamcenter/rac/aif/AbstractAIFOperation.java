// Stand-in for the host client's background operation: run() executes executeOperation.
package com.teamcenter.rac.aif;

import com.teamcenter.rac.kernel.TCSession;

/**
 * Ignores the cancelable flag; run prints the name, runs executeOperation and prints any
 * exception.
 */
public abstract class AbstractAIFOperation implements Runnable {

	private final String name;
	private TCSession session;

	public AbstractAIFOperation(String name, boolean cancelable) {
		this.name = name;
	}

	public void setSession(TCSession session) {
		this.session = session;
	}

	public TCSession getSession() {
		return session;
	}

	public abstract void executeOperation() throws Exception;

	@Override
	public void run() {
		System.out.println("Operation: " + name);
		try {
			executeOperation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
