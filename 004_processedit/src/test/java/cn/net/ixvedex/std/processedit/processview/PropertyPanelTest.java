package cn.net.ixvedex.std.processedit.processview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.net.ixvedex.std.processedit.choosefromsql.ChooseFromSqlDialog;
import cn.net.ixvedex.std.processedit.processview.safeicon.SafeIconDialog;
import cn.net.ixvedex.std.processedit.util.CheckBoxTreeNode;

import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.classification.common.G4MInClassDialog;
import com.teamcenter.rac.cme.application.MFGLegacyApplication;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentDataset;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.combobox.iComboBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.h2.tools.RunScript;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The view's panel on the example data's operation PV10 (stubs/example/data.xml). */
public class PropertyPanelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TCSession session;
	private TCComponentBOMLine line;
	private TCComponentItemRevision rev;
	private PropertyPanel panel;

	/**
	 * Fresh example data for each test. refreshUI returns true once the line is shown.
	 */
	@Before
	public void showOperation() throws Exception {
		session = TCSession.load(new File("../stubs/example/data.xml"));
		line = (TCComponentBOMLine) session.stringToComponent("bl_pv_op10");
		rev = line.getItemRevision();
		AIFUtility.setCurrentApplication(new MFGLegacyApplication(session, line));
		panel = new PropertyPanel();
		assertTrue(panel.refreshUI(line));
	}

	@Test
	public void saveWritesFieldsAndWorkCenterStopsOnMissingRequiredAndSwitchAsksFirst() throws Exception {
		((JTextField) after("Operation Name", 1)).setText("Turning OD");
		((JTextArea) view(after("Remark", 1))).setText("Check runout");
		((JTextField) after("Workshop", 1)).setText("Workshop 3");
		// Index 0 is WC01, and saving replaces the line's work center child with it.
		pickWorkCenter(0);
		assertTrue(panel.isModified(line));
		panel.save();
		assertEquals("Turning OD", line.getItem().getProperty("object_name"));
		assertEquals("Check runout", rev.getProperty("object_desc"));
		assertEquals("Workshop 3", line.getItem().getRelatedComponent("IMAN_master_form").getProperty("pv_workshop"));
		assertEquals("WC01/A-CNC mill 1", line.getChildren()[0].getComponent().toString());
		assertEquals(1, line.getChildren().length);
		assertFalse(panel.isModified(line));

		((JTextArea) view(after("Remark", 1))).setText("Check runout again");
		panel.save(); // a second save keeps the one work center
		assertEquals("WC01/A-CNC mill 1", line.getChildren()[0].getComponent().toString());
		assertEquals(1, line.getChildren().length);

		((JTextField) after("Operation Name", 1)).setText("");
		panel.save();
		assertEquals("Turning OD", line.getItem().getProperty("object_name"));

		// Switching to another line with unsaved edits asks first; "Yes" with a required field
		// empty keeps the line and its edits, "No" drops them.
		switchTo("bl_pv_op20", JOptionPane.YES_OPTION);
		// "Yes" tried to save with the name empty, so the panel stays on PV10 with the empty name.
		assertEquals("PV10", ((JTextField) after("Operation No.", 1)).getText());
		assertEquals("", ((JTextField) after("Operation Name", 1)).getText());
		switchTo("bl_pv_op20", JOptionPane.NO_OPTION);
		assertEquals("Final inspection", ((JTextField) after("Operation Name", 1)).getText());
		assertEquals("100%", ((JTextField) after("Inspection Level", 1)).getText());
		assertEquals("Turning OD", line.getItem().getProperty("object_name"));
	}

	@Test
	public void aChosenWorkCenterIsAskedAboutOnSwitchAndSaved() throws Exception {
		// The pick is not saved. Answering "Yes" on the switch is what saves WC02.
		pickWorkCenter(1);
		switchTo("bl_pv_op20", JOptionPane.YES_OPTION);
		assertEquals("WC02/A-Drill press 2", line.getChildren()[0].getComponent().toString());
	}

	@Test
	public void anIconFileThatIsNoImageShowsBlank() throws Exception {
		((TCComponentDataset) session.stringToComponent("ds_pv_gloves")).setFiles(new String[] { tmp.newFile("gloves.png").getPath() },
				new String[] { "Image" });
		// A new panel so the safety icons are read again from the changed dataset.
		panel = new PropertyPanel();
		assertTrue(panel.refreshUI(line));
		assertEquals("Wear gloves", ((JTable) view(after("Safety Icons", 1))).getValueAt(0, 1).toString());
	}

	@Test
	public void operationTypePickHidesConfiguredFieldsAndFillsLinkedOnes() throws Exception {
		iComboBox type = (iComboBox) after("Operation Type", 1);
		type.setSelectedItem("Outsourced");
		assertFalse(after("Tool No.", 1).isVisible());
		assertFalse(after("Fixture", 2).isVisible());
		assertTrue(after("Remark", 1).isVisible());
		assertEquals("", ((JTextField) after("Tool No.", 1)).getText());
		type.setSelectedItem("Inspection");
		assertTrue(after("Tool No.", 1).isVisible());
		assertEquals("Yes", ((iComboBox) after("Inspection", 1)).getSelectedItem());
		panel.save();
		assertEquals("I", rev.getRelatedComponent("IMAN_master_form_rev").getProperty("pv_op_type"));
	}

	@Test
	public void sqlChooseTakesColumnsFromAliasesAndRelatesUidAndIdObjects() throws Exception {
		// The SQL choose dialog's Oracle connection opens an H2 file database in this directory.
		// The URL here must name the same file, TC.
		System.setProperty("oracle.h2.dir", tmp.getRoot().getAbsolutePath());
		try (Connection c = DriverManager.getConnection("jdbc:h2:file:" + tmp.getRoot() + "/TC;MODE=Oracle", "tc", "tc")) {
			RunScript.execute(c, new FileReader("../stubs/example/processview.sql"));
		}
		((JButton) after("Fixture", 2)).doClick();
		// window() also flushes the event queue, so the dialog is ready when found.
		Window dialog = window(w -> w instanceof ChooseFromSqlDialog);
		button(dialog, "Search").doClick();
		JTable table = find(dialog, JTable.class);
		// Column titles come from the SQL aliases. The hidden UID and ID columns pick the objects
		// to relate.
		assertEquals("Code Name UID ID", table.getColumnName(0) + " " + table.getColumnName(1) + " " + table.getColumnName(2) + " " + table.getColumnName(3));
		table.setRowSelectionInterval(1, 1);
		button(dialog, "OK").doClick();
		assertEquals("Drill jig 4xD8.5", ((JTextField) after("Fixture Name", 1)).getText());
		panel.save();
		assertEquals("FX-200", rev.getRelatedComponent("IMAN_master_form_rev").getProperty("pv_fixture"));
		// Saving relates exactly the chosen row's dataset and revision, not added to older ones.
		assertArrayEquals(new TCComponent[] { session.stringToComponent("ds_pv_fxd2") }, rev.getRelatedComponents("IMAN_reference"));
		assertArrayEquals(new TCComponent[] { session.stringToComponent("r_pv_fx2") }, rev.getRelatedComponents("pv_fixture_rel"));
	}

	@Test
	public void changeRecordRowsAreSavedAsRowObjects() throws Exception {
		((JButton) after("Change Record", 2)).doClick();
		JTable table = (JTable) view(after("Change Record", 1));
		table.setValueAt("First issue, corrected", 0, 2);
		table.setValueAt("2025-06-01", 1, 0);
		table.setValueAt("New tool", 1, 2);
		panel.save();
		TCComponent[] rows = rev.getRelatedComponent("IMAN_master_form_rev").getRelatedComponents("pv_change_rows");
		assertEquals(2, rows.length);
		// The existing row keeps its object; only the new row creates one.
		assertEquals("tr_pv_1", rows[0].getUid());
		assertEquals("First issue, corrected", rows[0].getProperty("pv_content"));
		assertEquals("PV_ChangeRow", rows[1].getType());
		assertEquals("2025-06-01 New tool", rows[1].getProperty("pv_date") + " " + rows[1].getProperty("pv_content"));
	}

	@Test
	public void safetyIconsCheckedInTheDialogAreAddedAndMinusRemovesRows() throws Exception {
		((JButton) after("Safety Icons", 2)).doClick();
		Window dialog = window(w -> w instanceof SafeIconDialog);
		((CheckBoxTreeNode) ((CheckBoxTreeNode) find(dialog, JTree.class).getModel().getRoot()).getChildAt(0)).setSelected(true);
		button(dialog, "OK").doClick();
		JTable table = (JTable) view(after("Safety Icons", 1));
		assertEquals(3, table.getRowCount());
		assertEquals("Fire hazard", table.getValueAt(1, 1).toString());
		table.setRowSelectionInterval(0, 0);
		((JButton) after("Safety Icons", 3)).doClick();
		assertEquals("1 Fire hazard", table.getValueAt(0, 0) + " " + table.getValueAt(0, 1));
		table.setRowSelectionInterval(1, 1);
		panel.save();
		assertEquals(-1, table.getSelectedRow()); // the reload drops the old rows' selection
		assertArrayEquals(new TCComponent[] { session.stringToComponent("ds_pv_fire"), session.stringToComponent("ds_pv_electric") },
				rev.getRelatedComponents("pv_safety_icons"));
	}

	/**
	 * chooseWorkCenter blocks until the classification dialog closes, so it runs on its own thread
	 * and is joined.
	 */
	private void pickWorkCenter(int index) throws Exception {
		Thread choose = new Thread(() -> {
			try {
				panel.chooseWorkCenter(session);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		choose.start();
		((G4MInClassDialog) window(w -> w instanceof G4MInClassDialog)).select(index);
		choose.join();
	}

	/** Selects another line and gives this answer to the question about unsaved edits. */
	private void switchTo(String uid, int answer) throws Exception {
		// refreshUI blocks on the unsaved-edits question, so it runs apart while the test answers.
		Thread refresh = new Thread(() -> {
			try {
				panel.refreshUI((TCComponentBOMLine) session.stringToComponent(uid));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		refresh.start();
		// Only the Yes/No/Cancel question matches. Setting its value closes it with that answer.
		find(window(w -> find(w, JOptionPane.class) != null && find(w, JOptionPane.class).getOptionType() == JOptionPane.YES_NO_CANCEL_OPTION),
				JOptionPane.class).setValue(answer);
		refresh.join();
	}

	/** The n-th component of the panel after the label with this text. */
	private Component after(String label, int n) {
		Component[] comps = panel.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JLabel && label.equals(((JLabel) comps[i]).getText())) return comps[i + n];
		}
		throw new AssertionError("No label " + label);
	}

	private static Component view(Component scroll) {
		return ((JScrollPane) scroll).getViewport().getView();
	}

	/**
	 * Each round first flushes pending event-thread work. It tries 50 times at 100 ms, about 5 s.
	 */
	private static Window window(Predicate<Window> wanted) throws Exception {
		for (int i = 0; i < 50; i++) {
			SwingUtilities.invokeAndWait(() -> { });
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && wanted.test(w)) {
					SwingUtilities.invokeAndWait(() -> { }); // its "shown" event first
					return w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No such window");
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null) return found;
		}
		return null;
	}

	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
			AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
			if (found != null) return found;
		}
		return null;
	}
}
