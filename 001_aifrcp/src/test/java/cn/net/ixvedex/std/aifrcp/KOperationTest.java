/*
 * Checks the order in which KOperation.run calls its three steps. An anonymous subclass records
 * each call by name in calls, and JUnit makes a new instance per test, so the list starts empty
 * each time.
 */
package cn.net.ixvedex.std.aifrcp;

import static org.junit.Assert.assertEquals;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.kernel.TCSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class KOperationTest {

	final List<String> calls = new ArrayList<>();

	KOperation op(boolean initOk, boolean fail) {
		return new KOperation(new AbstractAIFApplication(new TCSession()), "test") {
			public boolean init() { calls.add("init"); return initOk; }
			public void execute() throws Exception { calls.add("execute"); if (fail) throw new Exception("boom"); }
			public void clearCache() { calls.add("clearCache"); }
		};
	}

	@Test
	public void runsInitExecuteClearCache() {
		op(true, false).run();
		assertEquals("[init, execute, clearCache]", calls.toString());
	}

	@Test
	public void initFalseSkipsExecute() {
		op(false, false).run();
		assertEquals("[init, clearCache]", calls.toString());
	}

	@Test
	public void clearCacheRunsAfterException() {
		// execute throws here, yet run returns normally and still calls clearCache.
		op(true, true).run();
		assertEquals("[init, execute, clearCache]", calls.toString());
	}
}
