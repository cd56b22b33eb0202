// Stand-in for the host client's text field, which can be marked as required.
package com.teamcenter.rac.util;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class iTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public iTextField(int columns) {
		super(columns);
	}

	public iTextField(int columns, boolean required) {
		super(columns);
		setRequired(required);
	}

	public void setRequired(boolean required) {
		if (required) setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 3, 0, 0, Color.RED), getBorder()));
	}
}
