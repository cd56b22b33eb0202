// Stand-in for the host client's command base: executeModal runs executeCommand, which by default
// runs the command's runnable (a dialog or an operation) on this thread.
package com.teamcenter.rac.aif;

public class AbstractAIFCommand {

	private Runnable runnable;

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	public Runnable getRunnable() {
		return runnable;
	}

	protected void executeCommand() throws Exception {
		if (runnable != null) runnable.run();
	}

	public void executeModal() throws Exception {
		executeCommand();
	}

	public void executeModeless() throws Exception {
		new Thread(() -> {
			try {
				executeCommand();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}
}
