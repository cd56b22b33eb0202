package cn.net.ixvedex.std.processedit.commands;

import com.teamcenter.rac.aif.AbstractAIFUIApplication;
import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.cme.application.MFGLegacyApplication;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/** Test support: the host's part of a run on the example data, as the launcher does it. */
public class ExampleHost {

	public interface Step {
		void run() throws Exception;
	}

	/** Loads the example data and makes the application whose target is the object uid. */
	public static TCSession start(String uid) throws Exception {
		// The path is relative to the working directory, so tests run from the module directory.
		TCSession s = TCSession.load(new File("../stubs/example/data.xml"));
		TCComponent t = s.stringToComponent(uid);
		// A BOM line target gets an MFGLegacyApplication; any other object gets the plain
		// application.
		AIFUtility.setCurrentApplication(t instanceof TCComponentBOMLine ? new MFGLegacyApplication(s, t) : new AbstractAIFUIApplication(s, t));
		return s;
	}

	/** Runs the step and returns what it printed (host: and message: lines). */
	public static String printed(Step step) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			step.run();
		} finally {
			// Restored in finally so a failing step does not leave System.out captured. The
			// captured text is echoed so it still appears in the test log.
			System.setOut(old);
			old.print(out);
		}
		return out.toString();
	}
}
