/*
 * Extends the stylesheet GD&T editor with a custom symbol font and extra symbol buttons. The
 * static initializer loads a TrueType font at 20 points, once per class load. It first tries the
 * file path in the font preference and otherwise uses the bundled GDTEX.ttf resource. The
 * constructor reads entries of the form key=code or key=label=hexcode from the symbol preference
 * and adds them as buttons to the editor's tab pane. updateDisplay renders the preview through
 * KGenerateGDTHTML, whose own initializer registers the same keys for HTML output.
 */
package cn.net.ixvedex.std.gdtex;

import com.teamcenter.rac.aifrcp.AifrcpPlugin;
import com.teamcenter.rac.kernel.TCPreferenceService;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.stylesheet.gdt.CellGridLayout;
import com.teamcenter.rac.stylesheet.gdt.GdtDialog;
import com.teamcenter.rac.stylesheet.gdt.GdtEditor;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Panel;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class KGdtEditor extends GdtEditor {
	protected static Font GDT_FONT_EX;
	
	static {
		try {
			TCSession session = (TCSession) AifrcpPlugin.getSessionService().getActivePerspectiveSession();
			TCPreferenceService ps = session.getPreferenceService();
			String gdtFilePath = ps.getStringValue(KGenerateGDTHTML.PREF_GDT_FONT);
			
			if( gdtFilePath != null && gdtFilePath.length()>0 ) {
				File gdtFile = new File(gdtFilePath);
				if( gdtFile.exists() ) {
					// A failure with the external font is only logged, which leaves the field null
					// so the bundled font is used instead.
					try{
						System.out.println("GDT File Path: " + gdtFilePath);
						GDT_FONT_EX = Font.createFont(Font.TRUETYPE_FONT, gdtFile).deriveFont(20.0f);
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					System.out.println("GDT Font not Exist: " + gdtFilePath);
				}
			}
			
			if( GDT_FONT_EX == null ) {
				System.out.println("Use GDT Font in Jar");
				InputStream inputStream = KGdtEditor.class.getClassLoader().getResourceAsStream("GDTEX.ttf");
				GDT_FONT_EX = Font.createFont(Font.TRUETYPE_FONT, inputStream).deriveFont(20.0f);
				inputStream.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing makes class initialization fail, so no KGdtEditor can be constructed
			// without a usable font.
			throw new Error(e);
		}
		
	}
	
	/**
	 * Constructor for KGdtEditor
	 *
	 * @param ta - the selected text area
	 */
	public KGdtEditor(JTextArea ta)
	{
		super(ta);
		System.out.println("KGdtEditor");
		try {
			// Any exception here is shown to the user and stops processing of the remaining
			// entries, but the editor itself still opens.
			addCustomSymbols();
		} catch(Exception e) {
			e.printStackTrace();
			MessageBox.post(e);
		}
	}
	
    protected void addCustomSymbols() throws Exception {
    	TCSession session = (TCSession) AifrcpPlugin.getSessionService().getActivePerspectiveSession();
    	TCPreferenceService ps = session.getPreferenceService();
    	String values[] = ps.getStringValues(KGenerateGDTHTML.PREF_GDT);
    	System.out.println(KGenerateGDTHTML.PREF_GDT + " -> " + Arrays.toString(values));
        
    	// A missing preference is treated the same as an empty one, so no buttons are added.
    	int len = (values == null) ? 0 : values.length;
    	
    	if( len == 0 ) {
    		return;
    	}
    	
    	// Relies on the superclass's component tree: its third child is a Panel holding the tab
    	// pane, and the second child of the second tab is the default grid that receives buttons.
    	Panel panel = (Panel) getComponent(2);
    	JTabbedPane tabPane = (JTabbedPane) panel.getComponent(0);
    	JPanel tab = (JPanel) ((JPanel) tabPane.getComponent(1)).getComponent(1);
    	for(int i = 0; i < len; i++) {
    		String value = values[i];
    		String symbol = null;
    		String symbolPlus = null;
    		String code = null;
    		
    		// Splitting at the last '=' keeps the hex code separate from an optional label.
    		// "AB=Label=2300" gives symbol "AB=Label" and code "2300", and the next step splits
    		// that symbol into "AB" and "Label".
    		int ind = value.lastIndexOf('=');
    		// An '=' at index 0 is not a separator, so an entry such as "=2300" becomes a tab
    		// title.
    		if( ind > 0) {
    			symbol = value.substring(0, ind).trim();
    			code = value.substring(ind+1).trim();
    		}
    		if( symbol != null ) {
    			ind = symbol.indexOf('=');
    			if ( ind > 0 ) {
    				symbolPlus = symbol.substring(ind+1).trim();
    				symbol = symbol.substring(0, ind).trim();
    			}
    		}
    		// entries without "symbol=code" start a new tab titled by the entry
    		if( symbol == null || code == null || symbol.length() == 0 || code.length() == 0 ) {
    			JPanel wrapper = new JPanel(new BorderLayout());
    			// Reassigning tab means every following button goes into this new grid until the
    			// next title entry.
    			tab = new JPanel(new CellGridLayout(4, 8));
    			wrapper.add(BorderLayout.CENTER, tab);
    			
    			tabPane.add(value, wrapper);
    			continue;
    		}
    		
    		// The code is hexadecimal, so "2300" becomes 0x2300. Characters outside the BMP become
    		// two chars, and text that is not hex throws NumberFormatException.
    		int cp = Integer.parseInt(code, 16);
    		char chars[] = Character.toChars(cp);
 
    		// The label, when present, is used as the button text in place of the key.
    		if( symbolPlus != null && symbolPlus.length()>0 ) {
        		tab.add( new SymbolButton(this, symbolPlus, new String(chars), GDT_FONT_EX) );
    		} else {
        		tab.add( new SymbolButton(this, symbol, new String(chars), GDT_FONT_EX) );
    		}
    	}
    }
    
    /**
     * Copies the marshalled text into the superclass's private text area and stores the generated
     * HTML in its private field. The HTML is shown only while a dialog exists. It always returns
     * true.
     */
    public boolean updateDisplay() {
        String text = marshText.getText();
        JTextArea textArea = (JTextArea) Utilities.getPrivateField(this, "textArea");
        textArea.setText(text);
        String htmlString = KGenerateGDTHTML.generatePage(text);
        Utilities.setPrivateField(this, "htmlString", htmlString);
        GdtDialog gdtDialog = (GdtDialog) Utilities.getPrivateField(this, "gdtDialog");
        if(gdtDialog != null)
        	gdtDialog.displayHTML(htmlString);
        return true;
    }
}
