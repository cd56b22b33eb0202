/*
 * Loads the example session once and sets it as the current application before any test; the
 * expression test looks up its BOM line in that session. The other tests read their own inline
 * host file, build row maps inline, or drive the Word utility on a template from the example
 * files. KWord's configuration is read back through its private fields by reflection. The first
 * test is therefore tied to those field names and types, not to any accessor.
 */
package cn.net.ixvedex.std.processedit.word;

import static org.junit.Assert.*;

import cn.net.ixvedex.std.aifrcp.util.PropLocation;

import com.jacob.com.Dispatch;
import com.teamcenter.rac.aif.AbstractAIFUIApplication;
import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCSession;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules KWord's export rests on: its preference, paging, property expressions and wrapping. */
public class KWordTest {

	static TCSession session;

	@BeforeClass
	public static void load() throws Exception {
		session = TCSession.load(new File("../stubs/example/data.xml"));
		AIFUtility.setCurrentApplication(new AbstractAIFUIApplication(session));
	}

	/**
	 * Reflection lookup by exact field name. Renaming a field in KWord breaks this test at run
	 * time, not at compile time.
	 */
	static Object field(KWord k, String name) throws Exception {
		Field f = KWord.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(k);
	}

	@Test
	public void loadConfigReadsFlagsAndColumns() throws Exception {
		File xml = File.createTempFile("kword", ".xml");
		xml.deleteOnExit();
		// The inline host defines a Word dataset type, a template object and a folder. CARD points
		// to connor_card, whose values are the template uid followed by KEY=value flags and column
		// mappings. BAD points to the folder.
		Files.writeString(xml.toPath(), "<host><type name='MSWordX' parent='Dataset'/><object uid='tpl' type='MSWordX'/><object uid='f' type='Folder'/>"
				+ "<preference name='CARD'><value>connor_card</value></preference><preference name='BAD'><value>f</value></preference>"
				+ "<preference name='connor_card'><value>tpl</value><value>StartRow=3</value><value>ENDROW=12</value><value>TABLEINDEX=2</value>"
				+ "<value>PICWIDTH=300</value><value>LINEGAP=1</value><value>IMAGE=Pic</value><value>FILTERTYPE=Part;MEOP</value>"
				+ "<value>READGRANDCHILD=true</value><value>WRAPLINE=2=10;3=0</value><value>SPLITLINE=3=\\n$;4=</value>"
				+ "<value>MOVETOTOP=2=3,4;5</value><value>REWRITELINENUM=2;1</value><value>CHECKIMAGE=800|600|tpl|400|300;Sheet|tpl</value>"
				+ "<value>1=LINENUM</value><value>2=ITEM.item_id</value><value>Title=REV.object_name</value><value>no flag</value></preference></host>");
		TCSession s = TCSession.load(xml);
		KWord k = new KWord(s, "CARD");
		assertEquals("tpl", k.getTemplateDataset().getUid());
		// Flag keys match regardless of case, as with StartRow and ENDROW, and their values come
		// back as ints, a string and a boolean.
		assertEquals(Arrays.asList(3, 12, 2, 300, 1, "Pic", true), Arrays.asList(field(k, "startRow"), field(k, "endRow"),
				field(k, "tableIndex"), field(k, "picWidth"), field(k, "lineGap"), field(k, "bookMarkImage"), field(k, "readGrandChild")));
		assertArrayEquals(new String[] { "Part", "MEOP" }, (String[]) field(k, "filterTypes"));
		// WRAPLINE=2=10;3=0 keeps only column 2, so the entry with width 0 is dropped.
		assertEquals(Map.of(2, 10), field(k, "wrapLineConfigMap"));
		// In SPLITLINE, the escaped \n becomes a real line break and the trailing $ is not kept.
		// Column 4, which has an empty separator, is left out.
		assertEquals(Map.of(3, "\n"), field(k, "splitLineConfigMap"));
		// MOVETOTOP entries are split on ';'. The first entry, 2=3,4, carries sub-columns 3 and 4,
		// and the bare 5 becomes the second entry's column.
		List<?> move = (List<?>) field(k, "moveToTopCols");
		assertEquals(5, ((KWord.MoveToTopConfig) move.get(1)).col);
		assertArrayEquals(new int[] { 3, 4 }, ((KWord.MoveToTopConfig) move.get(0)).subCols);
		assertArrayEquals(new int[] { 2, 1 }, (int[]) field(k, "rewriteLineNum"));
		// CHECKIMAGE entries are split on ';' and their fields on '|'. The first entry's bound is
		// 800 by 600, and the second entry names a sheet.
		List<?> checks = (List<?>) field(k, "imageExcelWordInfos");
		assertArrayEquals(new int[] { 800, 600 }, ((KWord.ImageExcelWordInfo) checks.get(0)).imageBound);
		assertEquals("Sheet", ((KWord.ImageExcelWordInfo) checks.get(1)).sheetName);
		// Numeric keys go to the table map and other keys to the text map. The template uid and
		// the value "no flag", which has no '=', end up in neither.
		assertEquals(Map.of(1, "LINENUM", 2, "ITEM.item_id"), field(k, "tableConfigMap"));
		assertEquals(Map.of("Title", "REV.object_name"), field(k, "textConfigMap"));
		// The constructor throws both for a preference naming a folder instead of a dataset (BAD)
		// and for a preference that does not exist (NONE).
		for (String bad : new String[] { "BAD", "NONE" })
			assertThrows(Exception.class, () -> new KWord(s, bad));
	}

	@Test
	public void groupListPagesWithGapsBeforeItemsOnly() {
		Map<String, String> a = Map.of("ITEM", "a"), b = Map.of("ITEM", "b"), c = Map.of("REV", "c"), d = Map.of("ITEM", "d");
		// a gap b c gap d: no gap before c (no ITEM); the gap that would open page 3 is dropped
		assertEquals(Arrays.asList(Arrays.asList(a, null), Arrays.asList(b, c), Arrays.asList(d)),
				KUtil2.groupList(Arrays.asList(a, b, c, d), 2, 1, null, "ITEM"));
		// A page size of -1 puts every row on one page, but the gaps before ITEM rows are still
		// inserted.
		assertEquals(Arrays.asList(Arrays.asList(a, null, b, c, null, d)), KUtil2.groupList(Arrays.asList(a, b, c, d), -1, 1, null, "ITEM"));
	}

	@Test
	public void markedPropValueForms() throws Exception {
		TCComponentBOMLine op = (TCComponentBOMLine) session.stringToComponent("bl_op20");
		Map<String, TCComponent> m = new HashMap<>();
		PropLocation.initLocationMap(m, op);
		PropLocation.initPLocationMap(m, op);
		// '+' joins parts, and a part that is not KEY.prop, such as " - ", is kept as literal
		// text.
		assertEquals("OP20 - Drilling", KUtil2.getMarkedPropValue("ITEM.item_id+ - +REV.object_name", m, null));
		assertEquals("PR100", KUtil2.getMarkedPropValue("PITEM.item_id", m, null));
		// ':old=new' replaces a matching value, here Drilling with DRILL.
		assertEquals("DRILL", KUtil2.getMarkedPropValue("REV.object_name:Drilling=DRILL", m, null));
		// A third segment after the property changes the result: for this line the text n/a comes
		// back, while NAME gives the property's display name.
		assertEquals("n/a", KUtil2.getMarkedPropValue("BOMLINE.bl_quantity.n/a", m, null));
		assertEquals("Quantity", KUtil2.getMarkedPropValue("BOMLINE.bl_quantity.NAME", m, null));
		// A double dot reads through a reference property, here the name of the release status.
		assertEquals("Released", KUtil2.getMarkedPropValue("REV.release_status_list..name", m, null));
		assertEquals("a\nb", KUtil2.getMarkedPropValue("a\\nb", m, null));
		// The whole expression yields an empty string, including the ITEM part that did resolve.
		assertEquals("", KUtil2.getMarkedPropValue("ITEM.item_id+TITEM.item_id", m, null));
		PropLocation.initLocationMap(m, op.parent());
		// After the map is refilled from the parent line, the leading # form gives both operation
		// ids joined by a comma.
		assertEquals("OP10,OP20", KUtil2.getMarkedPropValue("#ITEM.item_id-,", m, null));
	}

	@Test
	public void writeToWordFillsBookmarksAndAppendedPageNumbers() throws Exception {
		File out = File.createTempFile("kword", ".docx");
		out.deleteOnExit();
		// Word is started before any KWordUtil call and closed in the finally block, so a failed
		// assertion does not leave it running.
		KWordUtil.startWord();
		try {
			File tpl = new File("../stubs/example/files/kword_card.docx");
			// Both calls write to the same output file. Only the second passes bookmark values,
			// OpNo and Status.
			KWordUtil.writeToWord(tpl, out, null, null, 0, null, null);
			KWordUtil.writeToWord(tpl, out, new HashMap<>(Map.of("OpNo", "OP20", "Status", "Released")), null, 0, null, null);
			// The call is expected to return 3 for these arguments and to leave 2 and 5 in row 2
			// of the first table, as read back below.
			assertEquals(3, KWordUtil.setAppendWordPageNumAndCount(out, 2, 5, new int[] { 2, 1, 2, 2 }));
			// Restarting Word makes the checks read the saved document instead of the instance
			// that wrote it.
			KWordUtil.closeWord();
			KWordUtil.startWord();
			Dispatch doc = KWordUtil.open(out.getAbsolutePath());
			assertTrue(KWordUtil.selectBookMark(doc, "Status"));
			// selectBookMark leaves the bookmark's text selected, so the shared SELECTION reads
			// it.
			assertEquals("Released", Dispatch.get(KWordUtil.SELECTION, "Text").getString());
			Dispatch table = KWordUtil.getTable(doc, 1);
			assertEquals(Arrays.asList("2", "5"), Arrays.asList(Dispatch.get(KWordUtil.getTableCell(table, 2, 1), "Text").getString(),
					Dispatch.get(KWordUtil.getTableCell(table, 2, 2), "Text").getString()));
		} finally {
			KWordUtil.closeWord();
		}
	}

	@Test
	public void wrapLineSplitsByWidth() {
		// full-width characters count 1, others 1/2; an exact fit adds no empty last line
		assertEquals(Arrays.asList("ab中", "文字"), KChineseSpliter.getDivideVals("ab中文字", 2, null));
		// With width 1, a plus 中 would come to 1.5, so 中 starts a new line. Since 中 fills that
		// line, b goes on a line of its own.
		assertEquals(Arrays.asList("a", "中", "b"), KChineseSpliter.getDivideVals("a中b", 1, null));
		// Width 4 holds eight half-width characters, so the text breaks after "Drill pr". The "\n"
		// separator then forces a further break before x.
		assertEquals(Arrays.asList("Drill pr", "ess 2", "x"), KChineseSpliter.getDivideVals("Drill press 2\nx", 4, "\n"));
		// A width of -1 returns the text unsplit.
		assertEquals(Arrays.asList("Drill press 2"), KChineseSpliter.getDivideVals("Drill press 2", -1, null));
	}
}
