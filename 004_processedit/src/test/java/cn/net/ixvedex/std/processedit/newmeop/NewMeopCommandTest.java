/*
 * Drives the new operation command against the example data. A process line is set as the current
 * application's selection, the command is run, and the dialog's private controller is read by
 * reflection. The tests then fill fields through the controller's PrefComponents and call its
 * actions directly. Actions that open a modal dialog, such as choosing a work center or inserting
 * a sequence number, are started on one thread while a second thread waits for the dialog with
 * showing and answers it. The tests cover id and sequence assignment, LOV-linked fields, choosing
 * from Excel and the required-field check.
 */
package cn.net.ixvedex.std.processedit.newmeop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.net.ixvedex.std.processedit.choose.ChooseDialog;
import cn.net.ixvedex.std.processedit.choose.ChooseDialogController;
import cn.net.ixvedex.std.processedit.util.PrefComponent;

import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.aifrcp.HostLauncher;
import com.teamcenter.rac.classification.common.G4MInClassDialog;
import com.teamcenter.rac.cme.application.MFGLegacyApplication;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCSession;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NewMeopCommandTest {

	private TCSession session;
	private TCComponentBOMLine proc;
	private NewMeopDialog dialog;
	private NewMeopDialogController ctrl;

	@Before
	public void openThroughHandler() throws Exception {
		// Each test reloads the example data, so changes such as the sequence number set in one
		// test do not carry over.
		session = TCSession.load(new File("../stubs/example/data.xml"));
		proc = (TCComponentBOMLine) session.stringToComponent("bl_proc");
		AIFUtility.setCurrentApplication(new MFGLegacyApplication(session, proc));
		HostLauncher.run("cn.net.ixvedex.std.processedit.commands.NewMeopCommand");
		dialog = showing(NewMeopDialog.class);
		// The controller is a private field of the dialog, so reflection is the only way to reach
		// it.
		Field f = NewMeopDialog.class.getDeclaredField("controller");
		f.setAccessible(true);
		ctrl = (NewMeopDialogController) f.get(dialog);
		// Choosing the first type here sets up every test with the same operation type.
		dialog.l_type.setSelectedIndex(0);
	}

	@After
	public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	@Test
	public void createsOperationWithWorkCenterUnderProcess() throws Exception {
		ctrl.assignId();
		String id = field("ITEM.item_id").getValue();
		ctrl.assignMeopNo();
		field("ITEM.object_name").setValue("Finish milling");
		field("REVMASTER.ac5_Type").setValue("M");
		field("REVMASTER.ac5_Hours").setValue("2");
		pickWorkCenter(1);
		assertEquals("WC02-Drill press 2", dialog.tf_WorkCenter.getText());
		ctrl.doCreate();

		// The process had two operations, so the new line is the third child. Its sequence 30 is
		// ten above the highest existing number, 20.
		TCComponentBOMLine line = (TCComponentBOMLine) proc.getChildren()[2].getComponent();
		assertEquals("MEOP " + id + " Finish milling 30", line.getItem().getType() + " " + line.getItem().getProperty("item_id") + " "
				+ line.getItem().getProperty("object_name") + " " + line.getProperty("bl_sequence_no"));
		TCComponent rev = line.getItemRevision();
		// The revision gets id M00 and copies the process id, PR100, into ac5_Process. The
		// description holds two default lines.
		assertEquals("M00 PR100 Machine as per drawing.\nDeburr all edges.\n", rev.getProperty("item_revision_id") + " "
				+ rev.getProperty("ac5_Process") + " " + rev.getProperty("object_desc"));
		TCComponent master = rev.getReferenceProperty("IMAN_master_form_rev");
		assertEquals(2.0, master.getDoubleProperty("ac5_Hours"), 0);
		// The workshop was filled from ac5_Type M and was never typed in.
		assertEquals("Machine shop", master.getProperty("ac5_Workshop"));
		// The chosen work center is placed as the first child of the new operation line.
		assertEquals("WC02", ((TCComponentBOMLine) line.getChildren()[0].getComponent()).getItem().getProperty("item_id"));

		// the next operation starts as in a new dialog: blank fields, the process id again
		assertEquals("", field("ITEM.object_name").getValue());
		// ID and sequence number have to be assigned again for the next operation.
		ctrl.assignId();
		ctrl.assignMeopNo();
		field("ITEM.object_name").setValue("Deburring");
		field("REVMASTER.ac5_Type").setValue("M");
		pickWorkCenter(0);
		ctrl.doCreate();
		line = (TCComponentBOMLine) proc.getChildren()[3].getComponent();
		assertEquals("Deburring PR100", line.getItem().getProperty("object_name") + " " + line.getItemRevision().getProperty("ac5_Process"));
	}

	@Test
	public void sequenceSuggestionIsHighestChildPlusTen() throws Exception {
		((TCComponentBOMLine) session.stringToComponent("bl_op10")).setProperty("bl_sequence_no", "45");
		ctrl.assignMeopNo();
		// With op10 set to 45, the highest child number is 45, so the suggestion is 45 + 10 = 55.
		assertEquals("55", field("BOMLINE.bl_sequence_no").getValue());
	}

	@Test
	public void excelChooseTakesTheTypesDatasetAndCopiesTheRow() throws Exception {
		PrefComponent name = field("ITEM.object_name");
		// Each operation type reads its own dataset: three rows for MEOP and two for MEOPInspect.
		assertEquals("Rough milling|Finish milling|Deburring", rows(choose(name, "MEOP")));
		assertEquals("Dimensional check|Visual check", rows(choose(name, "MEOPInspect")));

		ChooseDialogController cc = new ChooseDialogController(ctrl.getApp(), "MEOP", name, ctrl.prefComponents);
		JTable table = find(choose(cc), JTable.class);
		assertEquals("Name Hours Description", table.getColumnName(0) + " " + table.getColumnName(1) + " " + table.getColumnName(2));
		table.setRowSelectionInterval(1, 1);
		// doSelect copies the name, the hours and the description of row 1 into the matching
		// fields. The description is placed after the two lines already held in the short
		// description.
		cc.doSelect();
		assertEquals("Finish milling", name.getValue());
		assertEquals("2", field("REVMASTER.ac5_Hours").getValue());
		assertEquals("Machine as per drawing.\nDeburr all edges.\nFinish the contour to drawing.", ctrl.shortDescPrefComp.getValue());
	}

	@Test
	public void insertedRowTakesTheCellStillBeingEdited() throws Exception {
		// insertMeopNo does not return until its dialog closes, so it runs on its own thread while
		// this thread answers the dialog.
		Thread insert = new Thread(() -> {
			try {
				ctrl.insertMeopNo();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		insert.start();
		MeopNoDialog d = showing(MeopNoDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			button(d, "Insert").doClick();
			d.table.editCellAt(d.table.getRowCount() - 1, 0);
			((JTextField) d.table.getEditorComponent()).setText("25");
			// OK is clicked with the cell still in edit mode. The typed 25 must be committed and
			// not lost.
			button(d, "OK").doClick(); // while the cell is still being edited
		});
		// Joining waits for insertMeopNo to write the chosen number into the field.
		insert.join();
		assertEquals("25", field("BOMLINE.bl_sequence_no").getValue());
	}

	@Test
	public void lovValueFillsLinkedFields() throws Exception {
		field("REVMASTER.ac5_Type").setValue("I");
		assertEquals("Inspection room", field("REVMASTER.ac5_Workshop").getValue());
		field("REVMASTER.ac5_Type").setValue("M");
		assertEquals("Machine shop", field("REVMASTER.ac5_Workshop").getValue());
	}

	@Test
	public void okNeedsRequiredFieldsAndWorkCenter() throws Exception {
		field("ITEM.object_name").setValue("Finish milling");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The printed message is captured by replacing System.out. The finally block puts the old
		// stream back even if doCreate throws.
		System.setOut(new PrintStream(buf, true));
		try {
			ctrl.doCreate();
		} finally {
			System.setOut(out);
		}
		// The message lists every missing required field, in dialog order.
		assertTrue(buf.toString(), buf.toString().contains("message: Fill in the required fields: [ID, OpNo., Kind, Work Center]"));
		// No child is created when the check fails, so the process keeps its two operations.
		assertEquals(2, proc.getChildren().length);
	}

	/**
	 * propConfig is the location.property string of a field. An unknown one fails the test with
	 * that string as the message.
	 */
	private PrefComponent field(String propConfig) {
		for (PrefComponent c : ctrl.prefComponents) {
			if (propConfig.equals(c.propConfig)) return c;
		}
		throw new AssertionError(propConfig);
	}

	private void pickWorkCenter(int index) throws Exception {
		// chooseWorkCenter blocks until the classification dialog closes. A helper thread waits
		// for that dialog and makes the selection on the Swing thread.
		new Thread(() -> {
			try {
				G4MInClassDialog classDialog = showing(G4MInClassDialog.class);
				SwingUtilities.invokeLater(() -> classDialog.select(index));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		ctrl.chooseWorkCenter();
	}

	private ChooseDialog choose(PrefComponent comp, String type) {
		return choose(new ChooseDialogController(ctrl.getApp(), type, comp, ctrl.prefComponents));
	}

	/** Builds the choose dialog as PrefComponent.performChoose does, without showing it. */
	private ChooseDialog choose(ChooseDialogController cc) {
		ChooseDialog d = new ChooseDialog(dialog, cc);
		assertTrue(d.initDialog());
		return d;
	}

	/**
	 * The first column of every table row is joined with "|", for example "Rough milling|Finish
	 * milling|Deburring".
	 */
	private static String rows(ChooseDialog d) {
		JTable t = find(d, JTable.class);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < t.getRowCount(); i++) s.append(i == 0 ? "" : "|").append(t.getValueAt(i, 0));
		return s.toString();
	}

	/**
	 * The search goes depth first through the component tree and returns the first component of
	 * the class, or null.
	 */
	private static <T> T find(Container c, Class<T> cls) {
		for (Component child : c.getComponents()) {
			if (cls.isInstance(child)) return cls.cast(child);
			T t = child instanceof Container ? find((Container) child, cls) : null;
			if (t != null) return t;
		}
		return null;
	}

	/**
	 * Same depth-first search as find, matching a JButton by its exact text.
	 */
	private static JButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) return (JButton) child;
			JButton b = child instanceof Container ? button((Container) child, text) : null;
			if (b != null) return b;
		}
		return null;
	}

	/**
	 * The window list is polled every 50 ms, 100 times, so a dialog has about five seconds to
	 * appear before the test fails.
	 */
	private static <T extends Window> T showing(Class<T> cls) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (cls.isInstance(w) && w.isShowing()) return cls.cast(w);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}
}
