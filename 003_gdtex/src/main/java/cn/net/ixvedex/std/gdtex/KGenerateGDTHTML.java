/*
 * Registers custom GD&T symbol keys for HTML generation. The static initializer refreshes the
 * preference service and parses the same preference entries as the editor, keeping only the key
 * before the first '=' and the hex code. It then inserts them into the superclass's static symbol
 * table as numeric character references. Failures are only printed, so page generation keeps
 * working with the built-in symbols.
 */
package cn.net.ixvedex.std.gdtex;

import com.teamcenter.rac.aifrcp.AifrcpPlugin;
import com.teamcenter.rac.kernel.TCPreferenceService;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.stylesheet.gdt.GenerateGDTHTML;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class KGenerateGDTHTML extends GenerateGDTHTML {
	public static final String PREF_GDT = "connor_gdt_custom_symbols";
	public static final String PREF_GDT_FONT = "connor_gdt_font";
	
	static {
		try {
			addCustomSymbols();
 		} catch(Exception e) {
 			e.printStackTrace();
 		}
	}
	
	public KGenerateGDTHTML(String name)
    {
        super(name);
    }
	
	/**
	 * Calling through this class rather than the superclass triggers this class's static
	 * initializer, so the custom symbols are registered before the first page is built.
	 */
	public static String generatePage( String gdtLine)
	{
		return GenerateGDTHTML.generatePage(gdtLine);
	}
	
	protected static void addCustomSymbols() throws Exception {
		Map<String, String> symbolMap = new HashMap<>();

    	TCSession session = (TCSession) AifrcpPlugin.getSessionService().getActivePerspectiveSession();
    	TCPreferenceService ps = session.getPreferenceService();
    	ps.refresh();
    	String values[] = ps.getStringValues(PREF_GDT);
    	System.out.println(PREF_GDT + " -> " + Arrays.toString(values));
        
    	int len = (values == null) ? 0 : values.length;
    	
    	if( len == 0 ) {
    		return;
    	}
    	for(int i = 0; i < len; i++) {
    		String value = values[i];
    		String symbol = null;
    		String code = null;
    		
    		int ind = value.lastIndexOf('=');
    		if( ind > 0) {
    			symbol = value.substring(0, ind).trim();
    			code = value.substring(ind+1).trim();
    		}
    		if( symbol != null ) {
    			ind = symbol.indexOf('=');
    			if ( ind > 0 ) {
    				symbol = symbol.substring(0, ind).trim();
    			}
    		}
    		if( symbol == null || code == null || symbol.length() == 0 || code.length() == 0 ) {
    			continue;
    		}
    		
    		// When keys are duplicated, the later entry replaces the earlier one.
    		symbolMap.put(symbol, code);
    	}
    	
    	System.out.println(symbolMap);
    	if(symbolMap.size() == 0) {
    		return;
    	}
    	
		// register the symbols in the private static symbol table of GenerateGDTHTML
		Field field = GenerateGDTHTML.class.getDeclaredField("singleMap");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		TreeMap<String, String> singleMap = (TreeMap<String, String>) field.get(GenerateGDTHTML.class);
		for(String symbol : symbolMap.keySet() ) {
			String code = symbolMap.get(symbol);
			// Built-in symbols are never overridden; code "2300" becomes "&#x2300;".
			if( !singleMap.containsKey(symbol) ) {
				singleMap.put(symbol, "&#x" + code + ';');
			}
		}
    }
}
