// Stand-in for Excel.Application reached through the Jacob COM bridge (Excel over COM is Windows only and not
// on these machines). Not the real thing: an in-memory model of each opened .xlsx, its sheets (by name and
// 1-based index) with their cell values read from the xlsx XML, just wide enough for copying a range to the
// clipboard (which Word's Paste then inserts). Every write prints one line "excel: ...".
package com.jacob.activeX;

import static com.jacob.activeX.Word.*;
import static com.jacob.com.Dispatch.NO;

import com.jacob.com.Dispatch;

import java.io.File;
import java.util.*;
import java.util.zip.ZipFile;
import org.w3c.dom.Element;

class Excel {
	record Book(String path, Map<String, Map<String, String>> sheets) {}

	private final List<Book> open = new ArrayList<>();

	Dispatch.Handler app() {
		Dispatch books = new Dispatch("Workbooks", (n, a) -> n.equals("open") ? book(read(new File(s(a[0])).getAbsoluteFile())) : NO);
		return (n, a) -> switch (n) {
			case "=visible" -> null;
			case "workbooks" -> books;
			case "selection" -> {
				if (open.isEmpty())
					throw new IllegalStateException("no workbook is open");
				// Always A1 of the last opened book's first sheet, unlike Excel's selected range.
				Map.Entry<String, Map<String, String>> first = open.get(open.size() - 1).sheets.entrySet().iterator().next();
				yield range(first.getKey(), first.getValue(), "A1");
			}
			case "quit" -> {
				open.clear();
				yield null;
			}
			default -> NO;
		};
	}

	private Dispatch book(Book b) {
		open.add(b);
		List<String> names = new ArrayList<>(b.sheets.keySet());
		Dispatch sheets = new Dispatch("Sheets", (n, a) -> {
			if (!n.equals("item"))
				return NO;
			String name = a[0] instanceof Number k ? names.get(k.intValue() - 1) : s(a[0]);
			if (!b.sheets.containsKey(name))
				throw new IllegalArgumentException("no sheet " + name + " in " + b.path);
			return new Dispatch("Worksheet", (m, c) -> m.equals("range") ? range(name, b.sheets.get(name), s(c[0])) : NO);
		});
		return new Dispatch("Workbook", (n, a) -> switch (n) {
			case "sheets" -> sheets;
			case "close" -> {
				// Here it only prints; Excel writes the file.
				if (a.length > 0 && Word.b(a[0]))
					System.out.println("excel: " + new File(b.path).getName() + ": save " + b.path);
				open.remove(b);
				yield null;
			}
			default -> NO;
		});
	}

	/** Copy puts the range's values on the clipboard: cells joined by tabs, rows by \r. */
	private static Dispatch range(String sheet, Map<String, String> cells, String addr) {
		return new Dispatch("Range", (n, a) -> {
			if (!n.equals("copy"))
				return NO;
			String[] p = addr.replace("$", "").toUpperCase().split(":");
			int[] from = ref(p[0]), to = ref(p[p.length - 1]);
			StringJoiner rows = new StringJoiner("\r");
			for (int r = from[1]; r <= to[1]; r++) {
				StringJoiner row = new StringJoiner("\t");
				for (int c = from[0]; c <= to[0]; c++)
					row.add(cells.getOrDefault(column(c) + r, ""));
				rows.add(row.toString());
			}
			Word.clip = new Word.Clip(sheet + "!" + addr, rows.toString(), 1);
			return true;
		});
	}

	/** "B12" -> { 2, 12 } */
	private static int[] ref(String s) {
		int i = 0, c = 0;
		for (; Character.isLetter(s.charAt(i)); i++)
			c = c * 26 + s.charAt(i) - 'A' + 1;
		return new int[] { c, Integer.parseInt(s.substring(i)) };
	}

	private static String column(int c) {
		String s = "";
		for (; c > 0; c = (c - 1) / 26)
			s = (char) ('A' + (c - 1) % 26) + s;
		return s;
	}

	private static Book read(File f) throws Exception {
		Map<String, Map<String, String>> sheets = new LinkedHashMap<>();
		try (ZipFile z = new ZipFile(f)) {
			List<String> shared = new ArrayList<>();
			for (Element si : all(xml(z, "xl/sharedStrings.xml"), "si"))
				shared.add(si.getTextContent());
			Map<String, String> targets = new HashMap<>();
			for (Element r : all(xml(z, "xl/_rels/workbook.xml.rels"), "Relationship"))
				targets.put(r.getAttribute("Id"), r.getAttribute("Target"));
			for (Element sh : all(xml(z, "xl/workbook.xml"), "sheet")) {
				String t = targets.get(attr(sh, "id"));
				Map<String, String> cells = new HashMap<>();
				for (Element c : all(xml(z, t.startsWith("/") ? t.substring(1) : "xl/" + t), "c")) {
					List<Element> v = kids(c, "v");
					String value = v.isEmpty() ? c.getTextContent() : v.get(0).getTextContent();
					cells.put(c.getAttribute("r"), c.getAttribute("t").equals("s") ? shared.get(Integer.parseInt(value)) : value);
				}
				sheets.put(sh.getAttribute("name"), cells);
			}
		}
		return new Book(f.getPath(), sheets);
	}
}
