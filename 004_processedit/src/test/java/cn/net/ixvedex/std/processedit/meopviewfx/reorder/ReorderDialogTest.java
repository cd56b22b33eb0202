/*
 * Drives ReorderDialog over three table rows holding 7, 3 and 9 in the sequence column. The first
 * field is the start, the second the step, and the rows are renumbered in table order.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.reorder;

import static cn.net.ixvedex.std.processedit.meopviewfx.MeopTest.fx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import cn.net.ixvedex.std.processedit.commands.ExampleHost;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.KTableRow;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.PropConfig;

import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.iTextField;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.TableView;

import org.junit.Test;

public class ReorderDialogTest {

	/**
	 * Collects the dialog's text fields depth-first in layout order, so index 0 is the start field
	 * and index 1 the step.
	 */
	private static void fields(Container c, List<iTextField> res) {
		for (Component child : c.getComponents()) {
			if (child instanceof iTextField) res.add((iTextField) child);
			else if (child instanceof Container) fields((Container) child, res);
		}
	}

	@Test
	public void rowsAreNumberedFromTheStartByTheStepAndOnlyWholeNumbersAreTaken() throws Exception {
		TCSession s = ExampleHost.start("bl_meop_op10");
		PropConfig seq = new PropConfig("BOMLINE", s.getTypeComponent("BOMLine").getPropDesc("bl_sequence_no"), null, 0, 0);
		TableView<KTableRow> table = new TableView<>();
		for (String v : new String[] { "7", "3", "9" }) {
			KTableRow row = new KTableRow(null, null, null, null, null);
			row.stringProps.put(seq, new SimpleStringProperty(v));
			table.getItems().add(row);
		}
		Map<PropConfig, Integer> max = new HashMap<>();
		// Holds the column's highest number, which loadNumbers raises to the last value it gives
		// out.
		max.put(seq, 9);
		ReorderDialog dialog = new ReorderDialog(table, max);
		dialog.initDialog();
		List<iTextField> f = new ArrayList<>();
		fields(dialog.getContentPane(), f);

		f.get(0).setText("1a");
		f.get(1).setText("5");
		// Input that is not a whole number throws a TCException that names the offending text.
		assertEquals("1a is not a whole number.", assertThrows(TCException.class, dialog::loadNumbers).getMessage());
		f.get(0).setText("10");
		// loadNumbers sets JavaFX properties, so it runs on the JavaFX thread. With start 10 and
		// step 5 the rows become 10, 15 and 20, and the maximum becomes 20.
		fx(dialog::loadNumbers);
		for (int i = 0; i < 3; i++) assertEquals(String.valueOf(10 + 5 * i), table.getItems().get(i).stringProps.get(seq).get());
		assertEquals(Integer.valueOf(20), max.get(seq));
		dialog.dispose();
	}
}
