package cn.net.ixvedex.std.processedit.meopviewfx;

import cn.net.ixvedex.std.processedit.commands.ExampleHost;

import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.cme.application.MFGLegacyApplication;
import com.teamcenter.rac.kernel.TCSession;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

/** Test support for the operation edit view: example data with extra entries, and steps on the JavaFX thread. */
public class MeopTest {

	public static final File DIR = new File("target/meop-test");

	/** Loads the example data with the extra XML added at its end (later preferences win) and targets the BOM line uid. */
	public static TCSession start(String uid, String extraXml) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("../stubs/example/data.xml")), StandardCharsets.UTF_8);
		DIR.mkdirs();
		File f = new File(DIR, "data.xml");
		// The extra XML goes just before the closing tag so it stays inside the root element. A
		// preference with a name already in the file is overridden.
		Files.write(f.toPath(), xml.replace("</host>", extraXml + "</host>").getBytes(StandardCharsets.UTF_8));
		TCSession s = TCSession.load(f);
		AIFUtility.setCurrentApplication(new MFGLegacyApplication(s, s.stringToComponent(uid)));
		return s;
	}

	/** Runs the step on the JavaFX thread, then waits until what it queued there has run. */
	public static void fx(ExampleHost.Step step) throws Exception {
		try {
			// startup throws IllegalStateException once the runtime runs, and a JVM can start it
			// only once, so later calls ignore that.
			Platform.startup(() -> { });
		} catch (IllegalStateException e) {
			// started by an earlier test
		}
		// This keeps the runtime alive when a test hides its last window, so later steps in the
		// same JVM still run.
		Platform.setImplicitExit(false);
		Exception[] err = new Exception[1];
		// The empty second step runs only after everything the first step queued with runLater,
		// since queued runnables run in order.
		for (ExampleHost.Step s : new ExampleHost.Step[] { step, () -> { } }) {
			CountDownLatch done = new CountDownLatch(1);
			Platform.runLater(() -> {
				try {
					s.run();
				} catch (Exception e) {
					// The exception is kept and rethrown on the test thread, so the test fails
					// with it.
					err[0] = e;
				}
				done.countDown();
			});
			// The test thread blocks here until the step has run.
			done.await();
		}
		if (err[0] != null) throw err[0];
	}
}
