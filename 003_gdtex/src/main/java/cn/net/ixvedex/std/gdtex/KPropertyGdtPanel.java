/*
 * Replaces the panel's private editor with a KGdtEditor bound to the same private text area, using
 * reflection after superclass construction.
 */
package cn.net.ixvedex.std.gdtex;

import com.teamcenter.rac.stylesheet.PropertyGdtPanel;
import com.teamcenter.rac.util.Utilities;

import javax.swing.JTextArea;

public class KPropertyGdtPanel extends PropertyGdtPanel {

	public KPropertyGdtPanel() {
		System.out.println("KPropertyGdtPanel" + (this.editor == null));
		Utilities.setPrivateField(this, "editor", new KGdtEditor((JTextArea) Utilities.getPrivateField(this, "textArea")) );
	}

}
