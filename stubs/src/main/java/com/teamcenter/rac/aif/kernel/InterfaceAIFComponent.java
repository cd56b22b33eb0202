// Stand-in for the host client's component interface (the host is not on these machines).
package com.teamcenter.rac.aif.kernel;

public interface InterfaceAIFComponent {

	AIFComponentContext[] getChildren() throws Exception;

	String getProperty(String name) throws Exception;

	String getType();
}
