// Stand-in for the host client's titled GD&T property panel (the host is not on these machines):
// the GD&T property panel inside a titled border.
package com.teamcenter.rac.stylesheet;

import javax.swing.BorderFactory;

public class TitledPropertyGdtPanel extends PropertyGdtPanel {

	public TitledPropertyGdtPanel() {
		setBorder(BorderFactory.createTitledBorder("GD&T"));
	}
}
