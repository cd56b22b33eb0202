// Stand-in for the host client's GD&T dialog (the host is not on these machines): an SWT dialog
// that holds the editor (Swing, through SWT_AWT) above an HTML view of the page it makes.
package com.teamcenter.rac.stylesheet.gdt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class GdtDialog extends Dialog {

	private final String title;
	private final GdtEditor editor;
	private JEditorPane view;

	public GdtDialog(Shell parent, String title, GdtEditor editor, boolean modal) {
		super(parent);
		this.title = title == null ? "GD&T" : title;
		this.editor = editor;
		if (!modal)
			setShellStyle(getShellStyle() & ~SWT.APPLICATION_MODAL);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite embedded = new Composite(area, SWT.EMBEDDED);
		embedded.setLayoutData(new GridData(640, 420));
		Frame frame = SWT_AWT.new_Frame(embedded);
		view = new JEditorPane("text/html", "");
		view.setEditable(false);
		JScrollPane scroll = new JScrollPane(view);
		scroll.setPreferredSize(new Dimension(640, 100));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(editor, BorderLayout.CENTER);
		panel.add(scroll, BorderLayout.SOUTH);
		frame.add(panel);
		SwingUtilities.invokeLater(editor::updateDisplay);
		return area;
	}

	public void displayHTML(String html) {
		SwingUtilities.invokeLater(() -> view.setText(html));
	}
}
