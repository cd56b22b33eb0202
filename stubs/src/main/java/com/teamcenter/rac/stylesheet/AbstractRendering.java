// Stand-in for the host client's form rendering base: a panel that shows one object's form and
// whose update, read-only and read-write callbacks the host calls.
package com.teamcenter.rac.stylesheet;

import com.teamcenter.rac.kernel.TCComponent;

import javax.swing.JPanel;

public abstract class AbstractRendering extends JPanel {

	private static final long serialVersionUID = 1L;
	protected TCComponent component;

	public AbstractRendering(TCComponent comp) throws Exception {
		this.component = comp;
	}

	public void updateRendering() {
		revalidate();
	}

	public void setRenderingReadOnly() {
		setEnabled(false);
	}

	public void setRenderingReadWrite() {
		setEnabled(true);
	}
}
