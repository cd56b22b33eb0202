/*
 * Checks that the activity table loader keeps the table order when it saves activities to the
 * operation's activity line. The operation in the fixture starts with two activities. One row is
 * added, moved up and named, and the test then reads the saved activities back in their sorted
 * order. The edits run through fx, but the save runs outside it.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.ui;

import static cn.net.ixvedex.std.processedit.meopviewfx.MeopTest.fx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.net.ixvedex.std.processedit.commands.ExampleHost;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.KTableRow;

import com.teamcenter.rac.cme.time.common.ActivityUtils;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentCfgActivityLine;
import com.teamcenter.rac.kernel.TCSession;

import javafx.scene.control.TableView;

import org.junit.Test;

public class TableLoaderMEActivityTest {

	@Test
	public void newAndMovedActivitiesAreSavedInTableOrder() throws Exception {
		TCSession s = ExampleHost.start("bl_meop_op20");
		TCComponentBOMLine op = (TCComponentBOMLine) s.stringToComponent("bl_meop_op20");
		// The preference must be recognised as an activity layout before TableLoaderMEActivity is
		// used for it.
		assertTrue(TableLoaderMEActivity.isActivityConfig(s, "Connor_AVIC_GXBZ_MEAssembleOP"));
		TableLoaderMEActivity loader = new TableLoaderMEActivity(s);
		TableView<KTableRow> table = new TableView<>();
		fx(() -> {
			loader.load(table, "Connor_AVIC_GXBZ_MEAssembleOP");
			loader.loadTCData(op, false);
		});
		fx(() -> {
			// addRow appends at the end, index 2, and moveUp moves the new row to index 1, between
			// the two existing activities.
			loader.addRow();
			loader.moveUp();
			table.getItems().get(1).setValueByPropName("object_name", "Oil seat");
		});
		String out = ExampleHost.printed(() -> loader.saveTCData());

		// The sorted children of the activity line give the order that was actually saved,
		// independent of the table.
		TCComponent[] acts = ActivityUtils.getSortedActivityChildren((TCComponentCfgActivityLine) op.getReferenceProperty("bl_me_activity_lines"));
		assertEquals(3, acts.length);
		String[] names = { "Clean", "Oil seat", "Press" };
		for (int i = 0; i < 3; i++) {
			TCComponent act = ((TCComponentCfgActivityLine) acts[i]).getUnderlyingComponent();
			assertEquals(names[i], act.getStringProperty("object_name"));
			// act_step_no is renumbered from the saved position: 1, 2 and 3 for Clean, Oil seat
			// and Press.
			assertEquals(String.valueOf(i + 1), act.getStringProperty("act_step_no"));
		}
		assertTrue(out.contains("host: created MEStepActivity") && out.contains("host: activity added"));
	}
}
