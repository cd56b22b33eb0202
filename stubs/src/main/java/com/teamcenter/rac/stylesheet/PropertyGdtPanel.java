// Stand-in for the host client's GD&T property panel (the host is not on these machines): shows a
// property's text in a text area, and its button opens the GD&T dialog on the editor of that text.
package com.teamcenter.rac.stylesheet;

import com.teamcenter.rac.stylesheet.gdt.GdtDialog;
import com.teamcenter.rac.stylesheet.gdt.GdtEditor;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.eclipse.swt.widgets.Display;

public class PropertyGdtPanel extends JPanel {

	protected GdtEditor editor;
	private JTextArea textArea;

	public PropertyGdtPanel() {
		super(new BorderLayout());
		textArea = new JTextArea(3, 30);
		editor = new GdtEditor(textArea);
		JButton button = new JButton("GD&T...");
		button.addActionListener(e -> {
			editor.setValue(textArea.getText());
			Display display = Display.getDefault();
			display.asyncExec(() -> {
				GdtDialog dialog = new GdtDialog(display.getActiveShell(), null, editor, true);
				editor.setGdtDialog(dialog);
				dialog.open();
			});
		});
		add(new JScrollPane(textArea), BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
	}
}
