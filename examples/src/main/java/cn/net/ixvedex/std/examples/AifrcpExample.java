/*
 * Loads a session from the data file in the first argument and resolves the object named by the
 * second. A worker thread then runs the template in the third argument while the main thread runs
 * the SWT event loop the progress dialog needs. The worker parses the template, writes the XML to
 * a temporary file, reads it back and prints both. It updates the dialog at each of three steps,
 * pausing 1.5 s after each. Whether it succeeds or fails, the worker then closes the dialog and
 * disposes the shell, which ends the loop.
 */
package cn.net.ixvedex.std.examples;

import cn.net.ixvedex.std.aifrcp.util.KSWTProgressDialog;
import cn.net.ixvedex.std.aifrcp.xml.KXml;
import cn.net.ixvedex.std.aifrcp.xml.KXmlConfigNode;
import cn.net.ixvedex.std.aifrcp.xml.KXmlNode;

import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCSession;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;

/** 001_aifrcp: exports an object through an XML template in a worker thread that shows its progress. */
public class AifrcpExample {

	public static void main(String[] args) throws Exception {
		TCSession session = TCSession.load(new File(args[0]));
		TCComponent target = session.stringToComponent(args[1]);
		File template = new File(args[2]), out = File.createTempFile("export", ".xml");
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		KSWTProgressDialog dialog = new KSWTProgressDialog(shell, "Export", "Exporting " + target, 0, false, true);
		new Thread(() -> {
			try {
				dialog.openDialog();
				dialog.updateProgress("Reading template", 1, 3);
				KXmlConfigNode root = KXml.parseXmlTemplate(template);
				Thread.sleep(1500);
				dialog.updateProgress("Writing " + out, 2, 3);
				Document doc = KXml.writeXml(root, target);
				KXml.writeToFile(doc, out, "UTF-8");
				Thread.sleep(1500);
				dialog.updateProgress("Reading it back", 3, 3);
				KXmlNode back = KXml.parseXml(out);
				dialog.updateSubMessage(back.getChildren().size() + " elements under <" + back.getName() + ">");
				Thread.sleep(1500);
				System.out.println(new String(Files.readAllBytes(out.toPath()), "UTF-8"));
				// The read-back expects a source attribute on the root and an operation element
				// with an id child.
				System.out.println("read back: <" + back.getName() + " source=\"" + back.getAttr("source") + "\">, first operation: "
						+ back.findNode("operation").findNode("id").getValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.closeDialog();
			// Disposal is queued on the display thread because SWT widgets may only be touched
			// there. Once the shell is disposed, the loop below stops.
			display.asyncExec(shell::dispose);
		}).start();
		// Standard SWT loop: dispatch pending events, sleep when none are left, and stop once the
		// shell is gone.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
	}
}
