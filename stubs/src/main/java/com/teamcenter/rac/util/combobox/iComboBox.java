// Stand-in for the host client's combo box, which can be marked as mandatory; it starts with
// nothing selected until the user or the code picks an entry.
package com.teamcenter.rac.util.combobox;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class iComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	public iComboBox() {
		super(new DefaultComboBoxModel<Object>() {
			private static final long serialVersionUID = 1L;

			@Override
			public void addElement(Object item) {
				// Swing's own addElement selects the first item added; insertElementAt leaves the
				// selection empty.
				insertElementAt(item, getSize());
			}
		});
	}

	public void setMandatory(boolean mandatory) {
		if (mandatory) setBorder(BorderFactory.createMatteBorder(0, 3, 0, 0, Color.RED));
	}

	public JTextField getTextField() {
		return (JTextField) getEditor().getEditorComponent();
	}
}
