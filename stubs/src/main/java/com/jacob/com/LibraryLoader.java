// Stand-in for the Jacob COM bridge's LibraryLoader (Word and Excel over COM are Windows only and not on
// these machines). Not the real thing: the in-memory Word/Excel model has no native library to load.
package com.jacob.com;

public class LibraryLoader {
	/**
	 * Loads nothing here; Jacob loads its native library.
	 */
	public static void loadJacobLibrary() {
	}
}
