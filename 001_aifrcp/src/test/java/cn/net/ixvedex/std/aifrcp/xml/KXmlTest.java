/*
 * Exports folder fo through a template with KXml, writes the result as UTF-8 and parses the file
 * back. It then checks which template attributes survive and which empty branches are dropped.
 */
package cn.net.ixvedex.std.aifrcp.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.teamcenter.rac.kernel.TCSession;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KXmlTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void templateExportsAttributesPathChildrenAndDropsEmptyParents() throws Exception {
		TCSession session = TCSession.load(new File(getClass().getResource("/aifrcp-test.xml").toURI()));
		File template = tmp.newFile("t.xml");
		Files.write(template.toPath(), ("<folder Kind=\"f\" property=\"object_name\">"
				+ "<item path=\"contents\" property=\"item_id\"/>"
				+ "<group><none remove_parent_if_no_child=\"true\"><x path=\"nothing\"/></none></group>"
				+ "<forms remove_parent_if_no_child=\"true\"><form path=\"contents.IMAN_master_form\" property=\"object_type\"/></forms>"
				+ "</folder>").getBytes("UTF-8"));
		File out = tmp.newFile("out.xml");
		// A template element with a path repeats once per object reached, so item gives two nodes,
		// P1 and P3. property sets the node's value and, like remove_parent_if_no_child, is not
		// written out.
		KXml.writeToFile(KXml.writeXml(KXml.parseXmlTemplate(template), session.stringToComponent("fo")), out, "UTF-8");
		KXmlNode root = KXml.parseXml(out);
		assertEquals("f", root.getAttr("kind"));
		assertNull(root.getAttr("property"));
		assertEquals(3, root.getChildren().size());
		assertEquals("P1", root.getChildren().get(0).getValue());
		assertEquals("P3", root.getChildren().get(1).getValue());
		// none finds nothing under its child and is removed; that leaves group empty, and group is
		// gone too.
		assertNull(root.findNode("group"));
		assertEquals("TPart Master", root.findNode("forms").findNode("form").getValue());
		String xml = Files.readString(out.toPath());
		// The raw text has no "kind=", so Kind keeps its capital in the file, yet getAttr("kind")
		// above still finds it.
		assertFalse(xml, xml.contains("kind=") || xml.contains("remove_parent_if_no_child"));
	}
}
