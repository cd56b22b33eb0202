// Stand-in for the host client's component context: a component seen from its parent under a
// context name (a relation).
package com.teamcenter.rac.aif.kernel;

public class AIFComponentContext {

	private final InterfaceAIFComponent comp;
	private final Object context;

	public AIFComponentContext(InterfaceAIFComponent parent, InterfaceAIFComponent comp, Object context) {
		this.comp = comp;
		this.context = context;
	}

	public InterfaceAIFComponent getComponent() {
		return comp;
	}

	public Object getContext() {
		return context;
	}

	@Override
	public String toString() {
		return String.valueOf(comp);
	}
}
