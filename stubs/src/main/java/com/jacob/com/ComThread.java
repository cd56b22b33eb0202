// Stand-in for the Jacob COM bridge's ComThread (Word and Excel over COM are Windows only and not on these
// machines). Not the real thing: the in-memory Word/Excel model needs no COM apartment, so there is nothing
// to initialize or release.
package com.jacob.com;

public class ComThread {
	/**
	 * Does nothing here; Jacob initializes COM on this thread.
	 */
	public static void InitSTA() {
	}

	public static void Release() {
	}
}
