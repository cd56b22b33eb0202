/*
 * Behaves as TitledPropertyGdtPanel except that it logs its construction.
 */
package cn.net.ixvedex.std.gdtex;

import com.teamcenter.rac.stylesheet.TitledPropertyGdtPanel;

public class KTitledPropertyGdtPanel extends TitledPropertyGdtPanel {


	public KTitledPropertyGdtPanel() {
		System.out.println("KTitledPropertyGdtPanel");
	}


}
