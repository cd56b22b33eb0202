/*
 * Checks that KSqlUtil reads connection settings from a preference in the test data, and that
 * update and queryString work on the connection it opens.
 */
package cn.net.ixvedex.std.aifrcp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCSession;

import java.io.File;
import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KSqlUtilTest {

	static TCSession session;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() throws Exception {
		session = TCSession.load(new File(KSqlUtilTest.class.getResource("/aifrcp-test.xml").toURI()));
	}

	@Test
	public void wrongValueCountIsPreferenceError() throws Exception {
		try {
			// getConnection rejects T_DB4, yet getOracleConnection accepts it below, so the two
			// methods need differently shaped preferences; a mismatch is reported as a TCException
			// that names the preference.
			KSqlUtil.getOracleConnection(session, "T_DB3");
			fail();
		} catch (TCException e) {
			assertEquals("Preference T_DB3 is not configured correctly.", e.getMessage());
		}
		try {
			KSqlUtil.getConnection(session, "T_DB4");
			fail();
		} catch (TCException e) {
			assertEquals("Preference T_DB4 is not configured correctly.", e.getMessage());
		}
	}

	@Test
	public void preferenceConnectsToDatabase() throws Exception {
		System.setProperty("oracle.h2.dir", tmp.getRoot().getAbsolutePath());
		Connection conn = KSqlUtil.getOracleConnection(session, "T_DB4");
		// The connection comes back with auto-commit off, yet the insert is still visible to the
		// later query on the same connection.
		assertFalse(conn.getAutoCommit());
		KSqlUtil.update(conn, "create table t (a varchar2(10))");
		assertEquals(1, KSqlUtil.update(conn, "insert into t values (?)", new Object[] { "x1" }));
		assertEquals("x1", KSqlUtil.queryString(conn, "select a from t where a = ?", new Object[] { "x1" }));
		KSqlUtil.free(conn);
	}
}
