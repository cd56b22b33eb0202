// Stand-in for the host client's common plug-in: opening a perspective and showing objects in it
// (printed here, as the host's perspectives are not on these machines).
package com.teamcenter.rac.common;

import com.teamcenter.rac.kernel.TCComponent;

import java.util.Arrays;

public class Activator {

	private static final Activator DEFAULT = new Activator();

	public static Activator getDefault() {
		return DEFAULT;
	}

	/**
	 * Only prints, while the host opens the perspective.
	 */
	public void openPerspective(String id) {
		System.out.println("Perspective: " + id);
	}

	public void openComponents(String id, TCComponent[] comps) {
		System.out.println("Perspective " + id + " shows " + Arrays.toString(comps));
	}
}
