// Stand-in for the host client's combo box, which can be marked as mandatory.
package com.teamcenter.rac.util.combobox;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class iComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	public void setMandatory(boolean mandatory) {
		if (mandatory) setBorder(BorderFactory.createMatteBorder(0, 3, 0, 0, Color.RED));
	}

	public JTextField getTextField() {
		return (JTextField) getEditor().getEditorComponent();
	}
}
