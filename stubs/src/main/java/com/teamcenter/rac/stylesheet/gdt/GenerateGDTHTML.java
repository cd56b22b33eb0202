// Stand-in for the host client's GD&T HTML generator (the host is not on these machines): turns a
// GD&T text, in which each symbol is written as a <name> marker, into an HTML page, each marker
// replaced by its entry of the symbol table singleMap.
package com.teamcenter.rac.stylesheet.gdt;

import java.util.TreeMap;

public class GenerateGDTHTML {

	// symbol name -> HTML character reference
	private static TreeMap<String, String> singleMap = new TreeMap<String, String>();

	static {
		singleMap.put("straightness", "&#x23E4;");
		singleMap.put("flatness", "&#x23E5;");
		singleMap.put("circularity", "&#x25CB;");
		singleMap.put("cylindricity", "&#x232D;");
		singleMap.put("parallelism", "&#x2225;");
		singleMap.put("perpendicularity", "&#x27C2;");
		singleMap.put("angularity", "&#x2220;");
		singleMap.put("position", "&#x2316;");
		singleMap.put("concentricity", "&#x25CE;");
		singleMap.put("symmetry", "&#x232F;");
		singleMap.put("runout", "&#x2197;");
		singleMap.put("diameter", "&#x2300;");
		singleMap.put("mmc", "&#x24C2;");
		singleMap.put("lmc", "&#x24C1;");
	}

	public GenerateGDTHTML(String name) {
		// the page is made by the static generatePage; an instance keeps nothing
	}

	public static String generatePage(String gdtLine) {
		StringBuilder sb = new StringBuilder("<html><body>");
		int i = 0;
		while (i < gdtLine.length()) {
			char c = gdtLine.charAt(i);
			int end = c == '<' ? gdtLine.indexOf('>', i) : -1;
			if (end > 0 && singleMap.containsKey(gdtLine.substring(i + 1, end))) {
				sb.append(singleMap.get(gdtLine.substring(i + 1, end)));
				i = end + 1;
				continue;
			}
			if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '&') sb.append("&amp;");
			else if (c == '\n') sb.append("<br>");
			else sb.append(c);
			i++;
		}
		return sb.append("</body></html>").toString();
	}

	// the character a symbol's entry stands for, for the editor's buttons
	static String glyph(String name) {
		String ref = singleMap.get(name);
		return new String(Character.toChars(Integer.parseInt(ref.substring(3, ref.length() - 1), 16)));
	}
}
