// Stand-in for the Oracle JDBC driver (no registry serves it): it accepts the code's
// jdbc:oracle:thin:@<host>:1521:<sid> URL for this machine only and hands on to H2 in Oracle mode,
// the SID naming an H2 database file in the folder given by the system property oracle.h2.dir.
package oracle.jdbc.driver;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {

	private static final String PREFIX = "jdbc:oracle:thin:@";

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		// host:port:sid
		String[] parts = url.substring(PREFIX.length()).split(":");
		// Only host:port:sid passes, unlike the real thin driver, which also takes service-name
		// forms; the port is never used.
		if (parts.length != 3)
			throw new SQLException("Bad URL: " + url);
		if (!isThisMachine(parts[0]))
			throw new SQLException("Host is not this machine: " + parts[0]);
		String dir = System.getProperty("oracle.h2.dir", new File(System.getProperty("java.io.tmpdir"), "oracle-h2").getPath());
		String h2Url = "jdbc:h2:file:" + new File(dir, parts[2]).getAbsolutePath() + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH";
		return new org.h2.Driver().connect(h2Url, info);
	}

	private static boolean isThisMachine(String host) throws SQLException {
		if (host.equalsIgnoreCase("localhost") || host.matches("127\\.\\d+\\.\\d+\\.\\d+"))
			return true;
		try {
			return host.equalsIgnoreCase(InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException e) {
			throw new SQLException(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
