// Stand-in for Word.Application reached through the Jacob COM bridge (Word over COM is Windows only and not
// on these machines). Not the real thing: an in-memory model of each opened .docx, just wide enough for what
// the code reads and writes: body text with a selection, bookmarks, top-level tables (rows, cells), custom
// document properties, fields per story (main text, headers, footers) and the page count. Setting the text
// of a bookmark that holds text deletes it, as Word does (Bookmarks.Add puts it back). Open reads these
// from the docx XML; a document saved in this run is reopened from its saved model. SaveAs copies the opened
// file's bytes to the new path (edits live in the model only). Every write prints one line "word: ...".
package com.jacob.activeX;

import static com.jacob.com.Dispatch.NO;

import com.jacob.com.Dispatch;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.IntFunction;
import java.util.regex.*;
import java.util.stream.Collectors;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

class Word {
	record Clip(String from, String text, int pages) {}

	/** The clipboard, shared with Excel. */
	static Clip clip;

	/** Models saved in this run: path -> { file's lastModified at save, serialized Doc }. */
	private static final Map<String, Object[]> SAVED = new HashMap<>();

	private static final Pattern DOCPROPERTY = Pattern.compile("(?i)\\s*DOCPROPERTY\\s+(?:\"([^\"]*)\"|(\\S+))");

	private static final Set<String> FIND = Set.of("=text", "=forward", "=format", "=matchcase", "=matchwholeword");

	/** A range: 'b' body text [a, b), 'k' bookmark name, 'c' table a row b column c (0-based), 'p' picture name. */
	static class Rng {
		char   kind;
		int    a, b, c;
		String name;

		Rng(char kind, int a, int b, int c, String name) { this.kind = kind; this.a = a; this.b = b; this.c = c; this.name = name; }

		Rng copy() { return new Rng(kind, a, b, c, name); }
	}

	static class Doc implements Serializable {
		String                              path;
		StringBuilder                       text    = new StringBuilder();          // paragraphs end with \r
		int                                 pages;
		Map<String, String>                 marks   = new LinkedHashMap<>();        // bookmark -> text
		Set<String>                         deleted = new HashSet<>();              // bookmarks whose text was set
		Map<String, String>                 props   = new LinkedHashMap<>();        // custom property -> value
		List<List<List<String>>>            tables  = new ArrayList<>();            // table -> row -> cell text
		List<List<String[]>>                stories = new ArrayList<>();            // story -> fields { code, result }
		transient Rng                       sel;
	}

	private final List<Doc> open = new ArrayList<>();

	Dispatch.Handler app() {
		// Open here uses only the path; any further arguments Word accepts, such as read-only, are
		// ignored.
		Dispatch docs = new Dispatch("Documents", (n, a) -> n.equals("open") ? document(open(s(a[0]))) : NO);
		Dispatch sel = new Dispatch("Selection", (n, a) -> selection(active(), n, a));
		return (n, a) -> switch (n) {
			case "=visible", "=displayalerts" -> null;
			case "documents" -> docs;
			case "selection" -> sel;
			case "quit" -> done(open.removeAll(List.copyOf(open)));
			default -> NO;
		};
	}

	/** Opens the file, or activates it if it is open. */
	private Doc open(String path) throws Exception {
		File f = new File(path).getAbsoluteFile();
		Doc d = open.stream().filter(o -> o.path.equals(f.getPath())).findFirst().orElse(null);
		open.remove(d);
		open.add(d != null ? d : load(f));
		return active();
	}

	private Doc active() {
		if (open.isEmpty())
			throw new IllegalStateException("no document is open");
		return open.get(open.size() - 1);
	}

	private Dispatch document(Doc d) {
		return new Dispatch("Document", (n, a) -> switch (n) {
			case "tables" -> list("Tables", d.tables, k -> table(d, k));
			case "bookmarks" -> new Dispatch("Bookmarks", (m, b) -> {
				List<String> names = new ArrayList<>(d.marks.keySet());
				names.removeAll(d.deleted);
				return switch (m) {
					case "count" -> names.size();
					case "item" -> bookmark(d, names.get(i(b[0]) - 1));
					// Add here takes only a name and ignores the range. It can only restore a
					// bookmark the model already knows, while Word creates a bookmark at the given
					// range.
					case "add" -> d.marks.containsKey(s(b[0])) ? done(d.deleted.remove(s(b[0]))) : NO; // back in its place
					default -> NO;
				};
			});
			case "customdocumentproperties" -> new Dispatch("DocumentProperties",
					(m, b) -> m.equals("item") ? property(d, s(b[0])) : NO);
			case "storyranges" -> list("StoryRanges", d.stories, k -> new Dispatch("Range",
					(m, b) -> m.equals("fields") ? list("Fields", d.stories.get(k), j -> field(d, d.stories.get(k).get(j))) : NO));
			case "content" -> range(d, new Rng('b', 0, d.text.length(), 0, null));
			case "saveas" -> {
				// Word's SaveAs also accepts a file format; here any second argument throws.
				if (a.length > 1)
					throw new IllegalArgumentException("SaveAs with a file format is not modeled");
				File to = new File(s(a[0])).getAbsoluteFile();
				if (!to.getPath().equals(d.path))
					Files.copy(new File(d.path).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				d.path = to.getPath();
				yield save(d, "save as");
			}
			case "save" -> save(d, "save");
			case "close" -> done(a.length > 0 && b(a[0]) ? save(d, "save") : null, open.remove(d));
			// Protect only prints a line, and the model records no protection, whereas Word
			// protects the document.
			case "protect" -> print(d, "protect type " + i(a[0]) + (a.length > 2 ? " with a password" : ""));
			default -> NO;
		});
	}

	/** A collection with Count and Item(1-based index). */
	private static Dispatch list(String type, List<?> l, IntFunction<Object> item) {
		return new Dispatch(type, (n, a) -> switch (n) {
			case "count" -> l.size();
			case "item" -> {
				int k = i(a[0]);
				if (k < 1 || k > l.size())
					throw new IndexOutOfBoundsException(type + " has no item " + k + " (count " + l.size() + ")");
				yield item.apply(k - 1);
			}
			default -> NO;
		});
	}

	private Dispatch table(Doc d, int t) {
		List<List<String>> rows = d.tables.get(t);
		Dispatch rowsNode = new Dispatch("Rows", (n, a) -> switch (n) {
			case "count" -> rows.size();
			case "add" -> {
				rows.add(new ArrayList<>(Collections.nCopies(rows.get(rows.size() - 1).size(), "")));
				print(d, "table " + (t + 1) + " add row " + rows.size());
				yield new Dispatch("Row", (m, b) -> NO);
			}
			default -> NO;
		});
		return new Dispatch("Table", (n, a) -> switch (n) {
			case "rows" -> rowsNode;
			case "cell" -> {
				int r = i(a[0]), c = i(a[1]);
				if (r < 1 || r > rows.size() || c < 1 || c > rows.get(r - 1).size())
					throw new IndexOutOfBoundsException("table " + (t + 1) + " has no cell " + r + ", " + c);
				yield range(d, new Rng('c', t, r - 1, c - 1, null));
			}
			default -> NO;
		});
	}

	private Dispatch bookmark(Doc d, String name) {
		return new Dispatch("Bookmark", (n, a) -> switch (n) {
			case "name" -> name;
			case "range" -> range(d, new Rng('k', 0, 0, 0, name));
			default -> NO;
		});
	}

	private static Dispatch property(Doc d, String name) {
		if (!d.props.containsKey(name))
			throw new IllegalArgumentException("no custom document property " + name);
		return new Dispatch("DocumentProperty", (n, a) -> switch (n) {
			case "value" -> d.props.get(name);
			case "=value" -> done(d.props.put(name, s(a[0])), print(d, "custom property [" + name + "] = [" + s(a[0]) + "]"));
			default -> NO;
		});
	}

	/** Update computes DOCPROPERTY from the custom properties and NUMPAGES from the page count; others keep their result. */
	private static Dispatch field(Doc d, String[] f) {
		return new Dispatch("Field", (n, a) -> {
			if (!n.equals("update"))
				return NO;
			Matcher m = DOCPROPERTY.matcher(f[0]);
			if (m.lookingAt())
				f[1] = d.props.getOrDefault(m.group(1) != null ? m.group(1) : m.group(2), "Error! Unknown document property name.");
			else if (f[0].trim().toUpperCase().startsWith("NUMPAGES"))
				f[1] = String.valueOf(d.pages);
			print(d, "update field {" + f[0].trim() + "} = [" + f[1] + "]");
			return true;
		});
	}

	private Dispatch range(Doc d, Rng r) {
		return new Dispatch("Range", (n, a) -> rangeOp(d, r, n, a));
	}

	private Object rangeOp(Doc d, Rng r, String n, Object[] a) {
		return switch (n) {
			case "text" -> text(d, r);
			case "=text" -> write(d, r, s(a[0]), "set");
			case "select" -> done(d.sel = r.copy());
			case "copy" -> {
				boolean all = r.kind == 'b' && r.a == 0 && r.b == d.text.length();
				yield done(clip = new Clip(new File(d.path).getName() + " " + where(r), text(d, r), all ? d.pages : 1));
			}
			// Paste writes only the clipboard's plain text and adds the clip's pages minus one,
			// whereas Word pastes formatted content and lays out the pages again.
			case "paste" -> done(write(d, r, clip.text, "paste from " + clip.from + " into"), d.pages += clip.pages - 1);
			default -> NO;
		};
	}

	private Object selection(Doc d, String n, Object[] a) throws Exception {
		Rng s = d.sel;
		return switch (n) {
			case "range" -> range(d, s.copy());
			case "inlineshapes" -> new Dispatch("InlineShapes", (m, b) -> m.equals("addpicture") ? picture(d, s, s(b[0])) : NO);
			case "endkey", "homekey" -> {
				int p = n.equals("endkey") ? d.text.length() : 0;
				yield done(only(n, a, 6), d.sel = new Rng('b', p, p, 0, null));
			}
			case "moveright" -> done(s.a = s.b = s.a < body(s).b ? s.b : Math.min(s.b + 1, d.text.length()));
			case "typeparagraph" -> done(write(d, body(s), "\r", "type paragraph at"), s.a = s.b);
			case "delete" -> {
				int cnt = (s.b = Math.max(body(s).b, Math.min(s.a + 1, d.text.length()))) - s.a;
				yield cnt > 0 ? done(write(d, s, "", "delete " + cnt + " characters of"), cnt) : 0;
			}
			// Each modeled break type adds exactly one page, whatever its type, whereas Word works
			// out pages from the layout.
			case "insertbreak" -> done(only(n, a, 2, 7), write(d, body(s), "\f", "break (type " + a[0] + ") at"), s.a = s.b, d.pages++);
			case "insertfile" -> {
				// Only the file's body text and page count come in; its tables, bookmarks,
				// properties and fields are not added, unlike Word's InsertFile.
				Doc o = load(new File(s(a[0])).getAbsoluteFile());
				yield done(write(d, body(s), o.text.toString(), "insert file " + o.path + " (" + o.pages + " pages) at"),
						s.a = s.b, d.pages += o.pages - 1);
			}
			case "find" -> find(d);
			case "information" -> {
				only(n, a, 4);
				yield d.pages;
			}
			default -> rangeOp(d, s, n, a);
		};
	}

	/** Execute finds Text forward from the selection, honouring MatchCase; Forward, Format and MatchWholeWord are kept only. */
	private static Dispatch find(Doc d) {
		Map<String, Object> p = new HashMap<>();
		return new Dispatch("Find", (n, a) -> {
			if (FIND.contains(n))
				return done(p.put(n, a[0]));
			if (!n.equals("execute"))
				return NO;
			String t = s(p.get("=text")), x = d.text.toString();
			int from = body(d.sel).b;
			int k = p.containsKey("=matchcase") && b(p.get("=matchcase")) ? x.indexOf(t, from)
					: x.toLowerCase().indexOf(t.toLowerCase(), from);
			if (k < 0)
				return false;
			d.sel = new Rng('b', k, k + t.length(), 0, null);
			return true;
		});
	}

	private static Dispatch picture(Doc d, Rng at, String path) {
		if (!new File(path).isFile())
			throw new IllegalArgumentException("picture file not found: " + path);
		// AddPicture only checks that the file exists and prints; the body text, page count and
		// selection stay as they were, whereas Word inserts the picture at the selection.
		print(d, "add picture " + path + " at " + where(at));
		Rng me = new Rng('p', 0, 0, 0, new File(path).getName());
		return new Dispatch("InlineShape", (n, a) -> switch (n) {
			case "select" -> done(d.sel = me);
			case "=width", "=height" -> print(d, "picture " + me.name + " " + n.substring(1) + " = " + i(a[0]));
			default -> NO;
		});
	}

	private static Rng body(Rng r) {
		if (r.kind != 'b')
			throw new IllegalStateException("not modeled outside the body text: " + where(r));
		return r;
	}

	private static String text(Doc d, Rng r) {
		return switch (r.kind) {
			case 'b' -> d.text.substring(r.a, r.b);
			case 'k' -> d.marks.get(r.name);
			case 'c' -> d.tables.get(r.a).get(r.b).get(r.c);
			default -> throw new IllegalStateException("no text in " + where(r));
		};
	}

	private static Object write(Doc d, Rng r, String v, String how) {
		switch (r.kind) {
			case 'b' -> {
				d.text.replace(r.a, r.b, v);
				r.b = r.a + v.length();
			}
			case 'k' -> {
				if (!d.marks.put(r.name, v).isEmpty())
					d.deleted.add(r.name);
			}
			case 'c' -> d.tables.get(r.a).get(r.b).set(r.c, v);
			default -> throw new IllegalStateException("no text in " + where(r));
		}
		return print(d, how + " " + where(r) + " = [" + v + "]");
	}

	private static String where(Rng r) {
		return switch (r.kind) {
			case 'b' -> "text at " + r.a;
			case 'k' -> "bookmark [" + r.name + "]";
			case 'c' -> "table " + (r.a + 1) + " cell [" + (r.b + 1) + ", " + (r.c + 1) + "]";
			default -> "picture " + r.name;
		};
	}

	private static Object print(Doc d, String msg) {
		System.out.println("word: " + new File(d.path).getName() + ": " + msg.replace("\r", "\\r").replace("\f", "\\f"));
		return null;
	}

	/** For members with no result: their effects are the arguments. */
	private static Object done(Object... effects) {
		return null;
	}

	/** The int argument, if it is one of the values modeled here. */
	private static int only(String member, Object[] a, int... modeled) {
		for (int m : modeled)
			if (i(a[0]) == m)
				return m;
		throw new IllegalArgumentException(member + " argument " + a[0] + " is not modeled (only " + Arrays.toString(modeled) + ")");
	}

	private static Object save(Doc d, String how) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream o = new ObjectOutputStream(bytes)) {
			o.writeObject(d);
		}
		SAVED.put(d.path, new Object[] { new File(d.path).lastModified(), bytes.toByteArray() });
		print(d, how + " " + d.path + " (" + d.pages + " pages)");
		return null;
	}

	/** The model saved in this run if the file is unchanged since, else the model read from the file. */
	static Doc load(File f) throws Exception {
		Object[] saved = SAVED.get(f.getPath());
		Doc d;
		if (saved != null && (long) saved[0] == f.lastModified())
			try (ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream((byte[]) saved[1]))) {
				d = (Doc) o.readObject();
			}
		else
			d = read(f);
		d.sel = new Rng('b', 0, 0, 0, null);
		return d;
	}

	private static Doc read(File f) throws Exception {
		Doc d = new Doc();
		d.path = f.getPath();
		try (ZipFile z = new ZipFile(f)) {
			Document main = xml(z, "word/document.xml");
			int breaks = story(d, main, true);
			for (ZipEntry e : Collections.list(z.entries()))
				if (e.getName().matches("word/(header|footer)\\d*\\.xml"))
					story(d, xml(z, e.getName()), false);
			for (Element t : all(main, "tbl")) {
				if (nested(t))
					continue;
				List<List<String>> rows = new ArrayList<>();
				for (Element r : kids(t, "tr")) {
					List<String> cells = new ArrayList<>();
					for (Element c : kids(r, "tc"))
						cells.add(paragraphs(c));
					rows.add(cells);
				}
				d.tables.add(rows);
			}
			for (Element p : all(xml(z, "docProps/custom.xml"), "property"))
				d.props.put(p.getAttribute("name"), p.getTextContent());
			List<Element> pages = all(xml(z, "docProps/app.xml"), "Pages");
			// The page count is the larger of the file's stored Pages value and one plus the
			// counted breaks, whereas Word counts pages by laying out the text.
			d.pages = Math.max(1 + breaks, pages.isEmpty() ? 0 : Integer.parseInt(pages.get(0).getTextContent().trim()));
		}
		return d;
	}

	/** Reads one story's fields and bookmarks (and for the main story the text); returns its page breaks. */
	private static int story(Doc d, Document x, boolean main) {
		List<String[]> fields = new ArrayList<>();
		Map<String, String> marks = new HashMap<>(); // open bookmarks: id -> name
		String[] fld = null;
		int depth = 0, breaks = 0, paras = 0;
		boolean result = false;
		for (Element e : all(x, "*")) {
			switch (e.getLocalName()) {
				case "p" -> {
					if (main && paras++ > 0)
						d.text.append('\r');
				}
				case "t" -> {
					String t = e.getTextContent();
					if (main)
						d.text.append(t);
					for (String m : marks.values())
						d.marks.merge(m, t, String::concat);
					if (depth > 0 && result)
						fld[1] += t;
				}
				case "bookmarkStart" -> {
					String name = attr(e, "name");
					if (!name.startsWith("_")) {
						marks.put(attr(e, "id"), name);
						d.marks.put(name, "");
					}
				}
				case "bookmarkEnd" -> marks.remove(attr(e, "id"));
				case "fldSimple" -> fields.add(new String[] { attr(e, "instr"), e.getTextContent() });
				case "fldChar" -> {
					String type = attr(e, "fldCharType");
					if (type.equals("begin") && depth++ == 0) {
						fld = new String[] { "", "" };
						result = false;
					}
					result |= type.equals("separate") && depth == 1;
					if (type.equals("end") && --depth == 0)
						fields.add(fld);
				}
				case "instrText" -> {
					if (depth == 1 && !result)
						fld[0] += e.getTextContent();
				}
				case "br" -> {
					if (attr(e, "type").equals("page"))
						breaks++;
				}
				case "sectPr" -> {
					if ("pPr".equals(e.getParentNode().getLocalName())
							&& all(e, "type").stream().noneMatch(t -> attr(t, "val").equals("continuous")))
						breaks++;
				}
				default -> {}
			}
		}
		d.stories.add(fields);
		return breaks;
	}

	static Document xml(ZipFile z, String name) throws Exception {
		ZipEntry e = z.getEntry(name);
		if (e == null)
			return null;
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		try (InputStream in = z.getInputStream(e)) {
			return f.newDocumentBuilder().parse(in);
		}
	}

	/** Descendant elements by local name, in document order (none for a missing part). */
	static List<Element> all(Node n, String local) {
		List<Element> l = new ArrayList<>();
		if (n == null)
			return l;
		NodeList nl = n instanceof Document x ? x.getElementsByTagNameNS("*", local) : ((Element) n).getElementsByTagNameNS("*", local);
		for (int i = 0; i < nl.getLength(); i++)
			l.add((Element) nl.item(i));
		return l;
	}

	static List<Element> kids(Element e, String local) {
		List<Element> l = new ArrayList<>();
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element k && local.equals(k.getLocalName()))
				l.add(k);
		return l;
	}

	static String attr(Element e, String local) {
		NamedNodeMap m = e.getAttributes();
		for (int i = 0; i < m.getLength(); i++)
			if (local.equals(m.item(i).getLocalName()))
				return m.item(i).getNodeValue();
		return "";
	}

	private static boolean nested(Element t) {
		for (Node p = t.getParentNode(); p != null; p = p.getParentNode())
			if ("tbl".equals(p.getLocalName()))
				return true;
		return false;
	}

	private static String paragraphs(Element e) {
		return all(e, "p").stream().map(p -> all(p, "t").stream().map(Node::getTextContent).collect(Collectors.joining()))
				.collect(Collectors.joining("\r"));
	}

	static int i(Object o) {
		return o instanceof Number n ? n.intValue() : Integer.parseInt(s(o).trim());
	}

	static String s(Object o) {
		return String.valueOf(o);
	}

	static boolean b(Object o) {
		return o instanceof Boolean v ? v : o instanceof Number n ? n.intValue() != 0 : Boolean.parseBoolean(s(o));
	}
}
