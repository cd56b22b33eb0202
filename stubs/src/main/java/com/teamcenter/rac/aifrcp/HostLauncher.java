// Stand-in for the host client's start (the host is not on these machines): the short example
// that does the host's part and no more. It loads the data file, makes the current application
// whose target is the given object, and then, as registered in the plug-ins' plugin.xml, either
// hands a command id to its handler or opens a view (the view gets the target as its selection).
// It runs the SWT event loop (which also drives JavaFX in SWT) until the last window is closed.
// Usage: java -cp ... com.teamcenter.rac.aifrcp.HostLauncher <data.xml> <target uid> <id>
package com.teamcenter.rac.aifrcp;

import com.teamcenter.rac.aif.AbstractAIFUIApplication;
import com.teamcenter.rac.cme.application.MFGLegacyApplication;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.PlatformHelper;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HostLauncher {

	public static void main(String[] args) throws Exception {
		TCSession session = TCSession.load(new File(args[0]));
		TCComponent target = session.stringToComponent(args[1]);
		if (target == null) throw new IllegalArgumentException("No object with uid " + args[1]);
		AIFUtility.setCurrentApplication(target instanceof TCComponentBOMLine ? new MFGLegacyApplication(session, target)
				: new AbstractAIFUIApplication(session, target));
		Display display = Display.getDefault();
		run(args[2]);
		while (display.readAndDispatch()) { } // what the command posted with asyncExec (e.g. opening a view)
		java.awt.EventQueue.invokeAndWait(() -> { }); // and on the Swing thread (e.g. a message box)
		while (windowsOpen(display)) {
			if (!display.readAndDispatch()) {
				display.timerExec(200, () -> { });
				display.sleep();
			}
		}
		System.exit(0);
	}

	/** Runs the handler registered for a command id, or opens the view registered under that id. */
	public static void run(String id) throws Exception {
		Enumeration<URL> plugins = HostLauncher.class.getClassLoader().getResources("plugin.xml");
		for (URL url : Collections.list(plugins)) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream()).getDocumentElement();
			NodeList handlers = root.getElementsByTagName("handler");
			for (int i = 0; i < handlers.getLength(); i++) {
				Element h = (Element) handlers.item(i);
				if (id.equals(h.getAttribute("commandId"))) {
					AbstractHandler handler = (AbstractHandler) Class.forName(h.getAttribute("class")).getConstructor().newInstance();
					handler.execute(new ExecutionEvent(new CommandManager().getCommand(id), Collections.emptyMap(), null, null));
					return;
				}
			}
			NodeList views = root.getElementsByTagName("view");
			for (int i = 0; i < views.getLength(); i++) {
				if (id.equals(((Element) views.item(i)).getAttribute("id"))) {
					PlatformHelper.getCurrentPage().showView(id);
					return;
				}
			}
		}
		throw new IllegalArgumentException("Not registered in any plugin.xml: " + id);
	}

	private static boolean windowsOpen(Display display) {
		for (Shell s : display.getShells()) {
			if (s.isVisible()) return true;
		}
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			if (w.isVisible()) return true;
		}
		for (javafx.stage.Window w : javafx.stage.Window.getWindows()) {
			if (w.isShowing()) return true;
		}
		return false;
	}
}
