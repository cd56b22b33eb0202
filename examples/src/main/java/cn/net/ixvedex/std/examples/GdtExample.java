/*
 * Opens a Swing frame holding the panel, seeds its text area and clicks the button that opens the
 * editor dialog, all on the Swing thread. A task queued on the SWT display then hops back to the
 * Swing thread. There it selects the editor's last tab, clicks the first button in that tab, and
 * prints the editor's value and the page generated from it. The private editor and text area are
 * reached by reflection, and the dialog's widgets by child indexes, so a layout change in the
 * panel breaks the example.
 */
package cn.net.ixvedex.std.examples;

import cn.net.ixvedex.std.gdtex.KGenerateGDTHTML;
import cn.net.ixvedex.std.gdtex.KPropertyGdtPanel;

import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.stylesheet.gdt.GdtEditor;
import com.teamcenter.rac.util.Utilities;

import java.awt.Panel;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.eclipse.swt.widgets.Display;

/** 003_gdtex: a GD&T property panel with the extended editor; its dialog shows the custom symbols and the page. */
public class GdtExample {

	public static void main(String[] args) throws Exception {
		TCSession.load(new File(args[0]));
		Display display = Display.getDefault();
		JFrame frame = new JFrame("003_gdtex example");
		KPropertyGdtPanel panel = new KPropertyGdtPanel();
		// The editor is fetched before the frame is shown, so the later task works on the same
		// editor instance the panel's button opens.
		GdtEditor editor = (GdtEditor) Utilities.getPrivateField(panel, "editor");
		SwingUtilities.invokeAndWait(() -> {
			System.out.println("panel editor: " + editor.getClass().getName());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
			((JTextArea) Utilities.getPrivateField(panel, "textArea")).setText("<position><diameter>0.05 A ");
			((JButton) panel.getComponent(1)).doClick(); // opens the GD&T dialog on the editor
		});
		// This task only runs once the loop below dispatches it, which is after invokeAndWait has
		// returned.
		display.asyncExec(() -> SwingUtilities.invokeLater(() -> {
			JTabbedPane tabs = (JTabbedPane) ((Panel) editor.getComponent(2)).getComponent(0);
			tabs.setSelectedIndex(tabs.getTabCount() - 1);
			JButton square = (JButton) ((JPanel) ((JPanel) tabs.getSelectedComponent()).getComponent(0)).getComponent(0);
			square.doClick();
			System.out.println("tabs: " + tabs.getTabCount() + ", last: " + tabs.getTitleAt(tabs.getTabCount() - 1));
			System.out.println("text: " + editor.getValue());
			System.out.println("page: " + KGenerateGDTHTML.generatePage(editor.getValue()));
		}));
		// The loop never ends on its own; the frame's EXIT_ON_CLOSE ends the program.
		for (;;) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}
}
