// Stand-in for the host client's text area, which can be marked as required.
package com.teamcenter.rac.util;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

public class iTextArea extends JTextArea {

	private static final long serialVersionUID = 1L;

	public iTextArea(int rows, int columns) {
		super(rows, columns);
	}

	public void setRequired(boolean required) {
		if (required) setBorder(BorderFactory.createMatteBorder(0, 3, 0, 0, Color.RED));
	}
}
