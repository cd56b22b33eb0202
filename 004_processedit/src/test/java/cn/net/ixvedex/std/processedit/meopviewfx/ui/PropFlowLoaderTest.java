/*
 * Checks that a property flow preference decides which fields appear on a FlowPane, which object
 * each field reads, and which control each field gets. Loading and filling run together in one fx
 * block, because loadTCData writes into the controls that load has just built. One text field is
 * then edited and saved. The host's log shows that only the changed property is written back.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.ui;

import static cn.net.ixvedex.std.processedit.meopviewfx.MeopTest.fx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.net.ixvedex.std.fx.KLOVComboBox;
import cn.net.ixvedex.std.processedit.commands.ExampleHost;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.PropConfig;

import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCSession;

import java.util.Arrays;
import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;

import org.junit.Test;

public class PropFlowLoaderTest {

	@Test
	public void configChoosesTheFieldsAndSaveWritesTheChangedOne() throws Exception {
		TCSession s = ExampleHost.start("bl_meop_op10");
		TCComponentBOMLine op = (TCComponentBOMLine) s.stringToComponent("bl_meop_op10");
		PropFlowLoader loader = new PropFlowLoader(s);
		FlowPane pane = new FlowPane();
		fx(() -> {
			assertTrue(loader.load(pane, "Connor_AVIC_GXBZ_Property_MEOP", op.getItem().getTypeComponent()));
			loader.loadTCData(op);
		});
		// propConfigs keeps the preference order, and each entry holds the control built for it,
		// so the indexes below match the configured fields one to one.
		List<PropConfig> c = loader.propConfigs;
		// Seven children means one control for each configured property.
		assertEquals(7, pane.getChildren().size());
		assertEquals("REV", c.get(0).propLoc); // *object_name
		assertEquals("Turning", ((TextField) c.get(0).getControl()).getText());
		assertEquals("REVMASTER", c.get(2).propLoc);
		assertTrue(c.get(3).getControl() instanceof KLOVComboBox);
		// The drop-down list starts with an empty entry, placed before the three values.
		assertEquals(Arrays.asList("", "Key", "Important", "Normal"), ((ComboBox<?>) c.get(4).getControl()).getItems());
		assertTrue(c.get(5).getControl() instanceof DatePicker);
		assertEquals("1.5", ((TextField) c.get(6).getControl()).getText());

		((TextField) c.get(2).getControl()).setText("Workshop 3");
		// saveTCData runs through fx as well, since it reads the JavaFX controls.
		String out = ExampleHost.printed(() -> fx(() -> loader.saveTCData(op)));
		assertEquals("Workshop 3", op.getItemRevision().getRelatedComponent("IMAN_master_form_rev").getStringProperty("op_workshop"));
		// Splitting on the marker and subtracting one counts how many times "host: set" appears in
		// the log.
		assertEquals(1, out.split("host: set").length - 1); // only the changed field
	}
}
