/*
 * Checks the generic table loader of the operation view. It covers parsing of the column
 * preference, the two kinds of sequence numbers under add, delete and move, saving a value that
 * was changed back, and in-cell editing in a shown window. Each test calls load first: load starts
 * the fixture with optional extra preference XML and fills the table from operation bl_meop_op10.
 * The tests then read the values back through col, which searches each row's stringProps by
 * property name.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.ui;

import static cn.net.ixvedex.std.processedit.meopviewfx.MeopTest.fx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.net.ixvedex.std.processedit.meopviewfx.MeopTest;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.KTableRow;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.PropConfig;

import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.Test;

public class TableLoaderTest {

	/**
	 * Among the column values, "sequence_step=5" sets defaultSequenceStep. The prefix "120$30"
	 * gives width 120 and at most 30 characters. The suffix "=R;F" gives a filter with its LOV. A
	 * location the loader does not know, here NOWHERE, is dropped.
	 */
	private static final String COLS = "<preference name=\"T_Cols\"><value>MEStep</value><value>sequence_step=5</value>"
			+ "<value>-REV.object_desc</value><value>120$30REV.object_name</value><value>REVMASTER.step_kind=R;F</value>"
			+ "<value>NOWHERE.object_name</value><value>ITEM.item_id</value></preference>";

	private TableLoader loader;
	private TableView<KTableRow> table = new TableView<>();

	/**
	 * Both the preference load and the data load run through fx. load must return true, or the
	 * test stops here.
	 */
	private void load(String pref, String extraXml) throws Exception {
		TCSession s = MeopTest.start("bl_meop_op10", extraXml);
		loader = new TableLoader(s);
		fx(() -> {
			assertTrue(loader.load(table, pref));
			loader.loadTCData((TCComponentBOMLine) s.stringToComponent("bl_meop_op10"), false);
		});
	}

	/**
	 * Values are collected in table row order. If two configured columns share a property name,
	 * each row adds both values.
	 */
	private List<String> col(String propName) {
		List<String> res = new ArrayList<>();
		for (KTableRow row : table.getItems()) {
			for (PropConfig c : row.stringProps.keySet()) {
				if (c.propName.equals(propName)) res.add(row.stringProps.get(c).get());
			}
		}
		return res;
	}

	@Test
	public void columnConfigGivesWidthMaxCharactersLocationAndFilter() throws Exception {
		load("T_Cols", COLS);
		List<PropConfig> c = loader.propConfigs;
		// Four configs remain from the five column values, in preference order: object_desc,
		// object_name, step_kind and item_id.
		assertEquals(4, c.size()); // the unknown location is dropped
		assertEquals(-1, c.get(0).width);
		assertEquals("REV", c.get(0).propLoc);
		assertEquals(120, c.get(1).width);
		assertEquals(30, c.get(1).maxCharacterInRow);
		assertEquals("object_name", c.get(1).propName);
		assertEquals("R;F", c.get(2).filterValue);
		assertNotNull(c.get(2).lov);
		// The item_id column from location ITEM is loaded as not editable.
		assertFalse(c.get(3).canEdit);
		assertEquals(5, loader.defaultSequenceStep);
		assertEquals(4, table.getColumns().size());
		assertEquals(Arrays.asList("Rough turning", "Finish turning"), col("object_name")); // the filter drops the check step
	}

	@Test
	public void sequencesFollowAddDeleteAndMove() throws Exception {
		load("Connor_AVIC_GXBZ_MEOP", "");
		assertEquals(1, loader.sequenceConfigMap.size()); // #bl_sequence_no
		assertEquals(1, loader.sequenceConfigMapReorder.size()); // ##step_no
		fx(() -> loader.addRow());
		// The operation has three steps, numbered 10 to 30 and 1 to 3, so the added row gets 40
		// and 4.
		assertEquals(Arrays.asList("10", "20", "30", "40"), col("bl_sequence_no"));
		assertEquals(Arrays.asList("1", "2", "3", "4"), col("step_no"));
		fx(() -> {
			table.getSelectionModel().clearAndSelect(0);
			loader.removeRow(); // ## numbers close the gap, # numbers stay
		});
		assertEquals(Arrays.asList("20", "30", "40"), col("bl_sequence_no"));
		assertEquals(Arrays.asList("1", "2", "3"), col("step_no"));
		fx(() -> {
			table.getSelectionModel().clearAndSelect(0);
			loader.moveDown(); // ## numbers stay in table order
			loader.addRow();
		});
		// After the swap the rows read 30, 20, 40. The new row gets 50, ten above the highest
		// number so far, and the step numbers are renumbered 1 to 4.
		assertEquals(Arrays.asList("30", "20", "40", "50"), col("bl_sequence_no"));
		assertEquals(Arrays.asList("1", "2", "3", "4"), col("step_no"));
		fx(() -> loader.loadTCData((TCComponentBOMLine) TCSession.getCurrent().stringToComponent("bl_meop_st1"), false)); // no steps
		fx(() -> loader.addRow());
		// On a line with no steps the first added row starts at 10.
		assertEquals(Arrays.asList("10"), col("bl_sequence_no"));
	}

	@Test
	public void aValueChangedBackIsSavedAgain() throws Exception {
		load("Connor_AVIC_GXBZ_MEOP", "");
		KTableRow row = table.getItems().get(0);
		// Each value is saved in turn, so the second save writes a value equal to the one first
		// loaded. It must still reach the revision and not be skipped as unchanged.
		for (String name : new String[] { "Check play", "Rough turning" }) {
			row.setValueByPropName("object_name", name);
			loader.saveTCData();
		}
		assertEquals("Rough turning", row.getBomLine().getItemRevision().getStringProperty("object_name"));
	}

	@Test
	public void tabEndsACellEditWithTheTextAsTyped() throws Exception {
		load("Connor_AVIC_GXBZ_MEOP", "");
		fx(() -> {
			// The table is put in a shown stage so that it builds its cells and the cell editor
			// can be found by lookup.
			table.setEditable(true); // as in MEOPPanel.fxml
			Stage st = new Stage();
			st.setScene(new Scene(table));
			st.show();
		});
		fx(() -> table.edit(0, table.getColumns().get(2))); // Name
		fx(() -> {
			TextArea area = (TextArea) table.lookup(".text-area");
			area.setText("Check play");
			// Tab ends the edit. The assertion checks that the text typed into the TextArea is the
			// value committed, not the old cell value.
			area.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.TAB, false, false, false, false));
			table.getScene().getWindow().hide();
		});
		assertEquals("Check play", col("object_name").get(0));
	}

	@Test
	public void aGdtCellEditedAgainCommitsOnceWhenFocusLeaves() throws Exception {
		load("Connor_AVIC_GXBZ_MEOP", "");
		int[] commits = { 0 };
		TextField other = new TextField();
		fx(() -> {
			table.setEditable(true);
			((TableColumn<KTableRow, String>) table.getColumns().get(4)).addEventHandler(TableColumn.editCommitEvent(), e -> commits[0]++); // GD&T
			Stage st = new Stage();
			st.setScene(new Scene(new VBox(table, other)));
			st.show();
		});
		// Each pass starts an edit of the same cell and then moves focus to the other field. Two
		// edits must give exactly two commits.
		for (int i = 0; i < 2; i++) {
			fx(() -> table.edit(0, table.getColumns().get(4)));
			fx(() -> other.requestFocus());
		}
		fx(() -> table.getScene().getWindow().hide());
		assertEquals(2, commits[0]);
	}
}
