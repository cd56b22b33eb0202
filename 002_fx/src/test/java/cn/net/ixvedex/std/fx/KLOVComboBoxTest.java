/*
 * Builds a session holding one list of values, Colour, and checks that KLOVComboBox keeps the real
 * values as its items. Its converter turns them into display text and back.
 */
package cn.net.ixvedex.std.fx;

import static org.junit.Assert.assertEquals;

import com.teamcenter.rac.kernel.TCComponentListOfValuesType;
import com.teamcenter.rac.kernel.TCSession;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javafx.application.Platform;

import org.junit.Test;

public class KLOVComboBoxTest {

	@Test
	public void showsDisplayValuesAndGivesRealValues() throws Exception {
		File xml = File.createTempFile("lov", ".xml");
		xml.deleteOnExit();
		Files.writeString(xml.toPath(), "<host user=\"u1\" group=\"g1\"><lov name=\"Colour\">"
				+ "<value real=\"R\" display=\"Red\"/><value real=\"G\" display=\"Green\"/></lov></host>");
		TCSession session = TCSession.load(xml);
		// JavaFX must be started before the combo box, a JavaFX control, is made.
		Platform.startup(() -> { });
		KLOVComboBox box = new KLOVComboBox(((TCComponentListOfValuesType) session.getTypeComponent("ListOfValues")).find("Colour")[0]);
		assertEquals(Arrays.asList("R", "G"), box.getItems());
		assertEquals("Green", box.getConverter().toString("G"));
		assertEquals("R", box.getConverter().fromString("Red"));
	}
}
