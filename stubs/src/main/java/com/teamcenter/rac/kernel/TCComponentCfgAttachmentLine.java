// Stand-in for the host client's attachment line: a line over an underlying object (al_object),
// shown under a BOM line.
package com.teamcenter.rac.kernel;

public class TCComponentCfgAttachmentLine extends TCComponent {

	TCComponent underlying;
	TCComponentBOMLine bomLine;

	@Override
	Object value(String name) {
		return name.equals("al_object") ? underlying : super.value(name);
	}

	public TCComponent getUnderlyingComponent() throws TCException {
		return underlying;
	}

	public TCComponentCfgAttachmentWindow window() throws TCException {
		return new TCComponentCfgAttachmentWindow(bomLine.window);
	}

	@Override
	public String toString() {
		return String.valueOf(underlying);
	}
}
