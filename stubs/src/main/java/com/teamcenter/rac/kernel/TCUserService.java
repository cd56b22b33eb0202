// Stand-in for the host client's user service: server-side functions by name. The plug-in's
// server functions switch the bypass of access rules; the stand-in keeps that flag.
package com.teamcenter.rac.kernel;

public class TCUserService {

	private final TCSession session;

	TCUserService(TCSession session) {
		this.session = session;
	}

	public Object call(String function, Object[] args) throws TCException {
		switch (function) {
		case "CONNOR_open_bypass":
		case "CONNOR_close_bypass":
			session.bypass = function.equals("CONNOR_open_bypass");
			session.log("bypass " + (session.bypass ? "on" : "off"));
			return null;
		default:
			throw new TCException("No user service " + function);
		}
	}
}
