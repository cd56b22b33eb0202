/*
 * Checks that the custom symbols preference drives both KGenerateGDTHTML and the tabs of
 * KGdtEditor. In the preference, a value with '=' is a symbol whose last field is its hex code
 * point. A value without '=' titles a new tab for the symbols that follow it.
 */
package cn.net.ixvedex.std.gdtex;

import static org.junit.Assert.assertEquals;

import com.teamcenter.rac.kernel.TCSession;

import java.awt.Panel;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

public class KGdtExTest {

	@BeforeClass
	public static void loadSession() throws Exception {
		File xml = File.createTempFile("gdt", ".xml");
		xml.deleteOnExit();
		Files.writeString(xml.toPath(), "<host user=\"u1\" group=\"g1\"><preference name=\"connor_gdt_custom_symbols\">"
				+ "<value>flag=2691</value><value>Custom</value><value>radius=R=24C7</value><value>square=25A1</value>"
				+ "</preference></host>");
		TCSession.load(xml);
	}

	@Test
	public void pageRendersCustomSymbols() {
		// Each tag named in the preference becomes a numeric character reference; diameter, which
		// the preference doesn't name, is rendered as well.
		assertEquals("<html><body>&#x25A1;10 &#x24C7;2 &#x2300;5</body></html>",
				KGenerateGDTHTML.generatePage("<square>10 <radius>2 <diameter>5"));
	}

	@Test
	public void editorAddsTabForTitleAndButtonPerSymbol() {
		JTextArea text = new JTextArea();
		KGdtEditor editor = new KGdtEditor(text);
		JTabbedPane tabs = (JTabbedPane) ((Panel) editor.getComponent(2)).getComponent(0);
		assertEquals(3, tabs.getTabCount());
		assertEquals("Custom", tabs.getTitleAt(2));
		JPanel second = (JPanel) ((JPanel) tabs.getComponentAt(1)).getComponent(1);
		assertEquals("\u2691", ((JButton) second.getComponent(second.getComponentCount() - 1)).getText());
		JPanel custom = (JPanel) ((JPanel) tabs.getComponentAt(2)).getComponent(0);
		assertEquals(2, custom.getComponentCount());
		JButton square = (JButton) custom.getComponent(1);
		assertEquals("DejaVu Sans", square.getFont().getFamily());
		// Clicking a symbol's button inserts its tag into the text area.
		square.doClick();
		assertEquals("<square>", text.getText());
	}
}
