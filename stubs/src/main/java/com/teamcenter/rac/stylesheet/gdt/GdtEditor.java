// Stand-in for the host client's GD&T editor (the host is not on these machines): a Swing panel
// with the text the user types (symbols written as <name> markers), and tabs of symbol buttons
// that insert markers. Each change mirrors the text into the given text area, makes the HTML page
// and shows it in the dialog, if any. Children: 0 a label, 1 the text, 2 an AWT Panel holding the
// JTabbedPane; each tab is a panel whose child 1 holds the buttons.
package com.teamcenter.rac.stylesheet.gdt;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Panel;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GdtEditor extends JPanel {

	private static final String[] CHARACTERISTICS = { "straightness", "flatness", "circularity", "cylindricity",
			"parallelism", "perpendicularity", "angularity", "position", "concentricity", "symmetry", "runout" };
	private static final String[] MODIFIERS = { "diameter", "mmc", "lmc" };
	private static final Font GDT_FONT = new Font(Font.DIALOG, Font.PLAIN, 20);

	protected JTextArea marshText;
	private JTextArea textArea;
	private String htmlString;
	private GdtDialog gdtDialog;

	public GdtEditor(JTextArea ta) {
		super(new BorderLayout());
		textArea = ta;
		marshText = new JTextArea(ta.getText(), 4, 40);
		marshText.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { updateDisplay(); }
			public void removeUpdate(DocumentEvent e) { updateDisplay(); }
			public void changedUpdate(DocumentEvent e) { updateDisplay(); }
		});
		JTabbedPane tabPane = new JTabbedPane();
		tabPane.add("Characteristics", symbolTab(CHARACTERISTICS));
		tabPane.add("Modifiers", symbolTab(MODIFIERS));
		Panel panel = new Panel(new BorderLayout());
		panel.add(tabPane, BorderLayout.CENTER);
		add(new JLabel("GD&T text (a symbol is written <name>):"), BorderLayout.NORTH);
		add(new JScrollPane(marshText), BorderLayout.CENTER);
		add(panel, BorderLayout.SOUTH);
	}

	private JPanel symbolTab(String[] names) {
		JPanel buttons = new JPanel(new CellGridLayout(4, 8));
		for (String name : names) {
			buttons.add(new SymbolButton(this, name, GenerateGDTHTML.glyph(name), GDT_FONT));
		}
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(new JLabel("Click a symbol to insert it at the caret"), BorderLayout.NORTH);
		wrapper.add(buttons, BorderLayout.CENTER);
		return wrapper;
	}

	public boolean updateDisplay() {
		String text = marshText.getText();
		textArea.setText(text);
		htmlString = GenerateGDTHTML.generatePage(text);
		if (gdtDialog != null)
			gdtDialog.displayHTML(htmlString);
		return true;
	}

	public void setValue(String value) {
		marshText.setText(value);
	}

	public String getValue() {
		return marshText.getText();
	}

	public void setGdtDialog(GdtDialog dialog) {
		gdtDialog = dialog;
	}

	public static class SymbolButton extends JButton {

		public SymbolButton(final GdtEditor editor, final String name, String glyph, Font font) {
			super(glyph);
			setFont(font);
			setToolTipText(name);
			setMargin(new Insets(2, 2, 2, 2));
			// the document listener refreshes the display
			addActionListener(e -> editor.marshText.replaceSelection("<" + name + ">"));
		}
	}
}
