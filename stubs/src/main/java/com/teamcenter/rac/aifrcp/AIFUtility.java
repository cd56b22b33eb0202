// Stand-in for the host client's utility access to the current application and desktop.
package com.teamcenter.rac.aifrcp;

import com.teamcenter.rac.aif.AIFDesktop;
import com.teamcenter.rac.aif.AbstractAIFUIApplication;

public class AIFUtility {

	private static AbstractAIFUIApplication current;

	/** Called by the host (the launcher) when an application becomes the current one. */
	public static void setCurrentApplication(AbstractAIFUIApplication app) {
		current = app;
	}

	public static AbstractAIFUIApplication getCurrentApplication() {
		return current;
	}

	public static AIFDesktop getActiveDesktop() {
		return AIFDesktop.getActiveDesktop();
	}
}
