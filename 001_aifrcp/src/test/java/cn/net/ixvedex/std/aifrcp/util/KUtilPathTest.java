/*
 * Walks through the path syntax of KUtil.getPropValueByPath on the test data, with ';' joining the
 * values of multi-valued steps. It also checks the BOM-line location keys from PropLocation and
 * one KChineseSplitter case. The session is loaded once for the class and only read.
 */
package cn.net.ixvedex.std.aifrcp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCSession;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class KUtilPathTest {

	static TCSession session;

	@BeforeClass
	public static void load() throws Exception {
		session = TCSession.load(new File(KUtilPathTest.class.getResource("/aifrcp-test.xml").toURI()));
	}

	static String path(String uid, String path) throws Exception {
		return KUtil.getPropValueByPath(session.stringToComponent(uid), path, ";");
	}

	@Test
	public void plusJoinsPartsAndDotIsLiteral() throws Exception {
		// '+' joins the parts, and a part that is no property name, such as '.' or 'nope', comes
		// out as written.
		assertEquals("P1.Top", path("i1", "item_id+.+object_name"));
		assertEquals("nope", path("i1", "nope"));
	}

	@Test
	public void uidAndNow() throws Exception {
		assertEquals("r1", path("r1", "UID"));
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), path("r1", "#NOW#yyyy.MM.dd"));
	}

	@Test
	public void dateUsesFormatAfterAtOrDefault() throws Exception {
		// Text after '@' on a date is its format; without it the value is shown as yyyy/MM/dd
		// HH:mm.
		assertEquals("2024-03-05", path("r1", "due@yyyy-MM-dd"));
		assertEquals("2024/03/05 10:20", path("r1", "due"));
	}

	@Test
	public void typeFiltersOnReferences() throws Exception {
		assertEquals("P1;P3", path("fo", "contents.item_id"));
		// '@Type' keeps only the referenced objects of that type and '@!Type' drops them: of P1
		// and P3, only P1 is a TPart.
		assertEquals("P1", path("fo", "contents@TPart.item_id"));
		assertEquals("P3", path("fo", "contents@!TPart.item_id"));
	}

	@Test
	public void valueMaps() throws Exception {
		// After '@', 'a=b' pairs map a value, and '*' matches any value not listed; the pair with
		// an empty key supplies the result for r2's flag.
		assertEquals("Yes", path("r1", "flag@Y=Yes,*=Other"));
		assertEquals("Named", path("r1", "object_name@N=No,*=Named"));
		assertEquals("None", path("r2", "flag@Y=Yes,=None"));
	}

	@Test
	public void exactFitWrapsWithoutBlankLine() {
		// A line that exactly fills width 2 wraps with no empty entry after it, while the blank
		// line between the two newlines stays as one "".
		assertEquals(Arrays.asList("中文", "中文", "", "ab"), KChineseSplitter.getDivideVals("中文中文\n\nab", 2));
	}

	@Test
	public void hashRelationFollowsReferencers() throws Exception {
		// A leading '#' follows the relation backwards, to the objects whose contents hold i1.
		assertEquals("F;N", path("i1", "#contents.object_name"));
		assertEquals("F", path("i1", "#contents@Folder.object_name"));
	}

	@Test
	public void bomAndParentOnLines() throws Exception {
		assertEquals("P2;P3", path("b1", "bom.bl_item_item_id"));
		assertEquals("P2", path("b1", "bom@TPartRevision.bl_item_item_id"));
		assertEquals("P3", path("b1", "bom@!TPartRevision.bl_item_item_id"));
		// parent on a top line such as b1 gives "" instead of failing.
		assertEquals("P1", path("b2", "parent.bl_item_item_id"));
		assertEquals("", path("b1", "parent.bl_item_item_id"));
	}

	@Test
	public void propLocationKeysOfLineAndParent() throws Exception {
		TCComponentBOMLine line = (TCComponentBOMLine) session.stringToComponent("b2");
		Map<String, TCComponent> map = new HashMap<>();
		PropLocation.initLocationMap(map, line);
		PropLocation.initPLocationMap(map, line);
		String[] keys = { "BOMLINE", "ITEM", "REV", "ITEMMASTER", "REVMASTER", "PBOMLINE", "PITEM", "PREV", "PITEMMASTER", "PREVMASTER" };
		String[] uids = { "b2", "i2", "r2", "m2", "rm2", "b1", "i1", "r1", "m1", "rm1" };
		for (int i = 0; i < keys.length; i++) assertSame(keys[i], session.stringToComponent(uids[i]), map.get(keys[i]));
		map.clear();
		PropLocation.initPLocationMap(map, (TCComponentBOMLine) session.stringToComponent("b1"));
		assertFalse(map.containsKey("PITEM"));
	}
}
