// Stand-in for the host client's TCException (the host is not on these machines).
package com.teamcenter.rac.kernel;

public class TCException extends Exception {
	private static final long serialVersionUID = 1L;

	public TCException(String msg) {
		super(msg);
	}
}
