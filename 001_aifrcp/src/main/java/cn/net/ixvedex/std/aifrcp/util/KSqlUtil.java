/*
 * Opens JDBC connections to Oracle or SQL Server from Teamcenter preference values and runs
 * parameterised SQL on them. getConnection and the preference-based getters read a preference,
 * check how many values it has and pass host, database, user and password to the per-database
 * openers, which turn off auto-commit. update, queryString and queryStringArray build their
 * statement through getPs, run it and release it through free. The connection stays open and is
 * the caller's to commit and close.
 */
package cn.net.ixvedex.std.aifrcp.util;

import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.Registry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KSqlUtil{

    private static final String ORACLE = "ORACLE";
    private static final String SQLSERVER = "SQLSERVER";
    /**
     * Messages such as "preferror.ERROR1" and "dbconn.ERROR" are looked up here; the first is used
     * as a format string with the preference name.
     */
    private static final Registry REG = Registry.getRegistry(KSqlUtil.class);

    public static Date getDate(java.sql.Date date){
        // Keeps the SQL date's millisecond time and passes null through.
        if (date == null)
            return null;
        return new Date(date.getTime());
    }

    public static Connection getConnection(TCSession session, String prefName)
            throws Exception
    {
        String[] prefVals = KUtil.getPrefVals(session, prefName);
        int len = KUtil.getLen(prefVals);
        // Exactly five values are needed: database type, host, database name, user and password.
        if (len != 5)
            throw new TCException(String.format(REG.getString("preferror.ERROR1"), prefName));
        // The type is upper-cased, so "oracle" also matches, but it is not trimmed, so surrounding
        // spaces send it to the default branch, which throws.
        String dbType = prefVals[0].toUpperCase();
        String ip = prefVals[1].trim();
        String sid = prefVals[2].trim();
        String user = prefVals[3].trim();
        String password = prefVals[4].trim();
        Connection conn = null;
        switch (dbType){
            case ORACLE:
                conn = getOracleConnection(ip, sid, user, password);
                break;
            case SQLSERVER:
                conn = getSqlServerConnection(ip, sid, user, password);
                break;
            default:
                throw new TCException("Unknown database type: " + dbType);
        }
        return conn;
    }

    public static Connection getOracleConnection(TCSession session, String prefName)
            throws Exception
    {
        String[] prefVals = KUtil.getPrefVals(session, prefName);
        // This variant expects four values in host, database, user, password order and does not
        // trim them.
        if (KUtil.getLen(prefVals) != 4)
            throw new TCException(String.format(REG.getString("preferror.ERROR1"), prefName));
        String ip = prefVals[0];
        String sid = prefVals[1];
        String user = prefVals[2];
        String password = prefVals[3];

        return getOracleConnection(ip, sid, user, password);
    }

    public static Connection getOracleConnection(String ip, String sid, String user, String password)
            throws Exception
    {
        String driver = "oracle.jdbc.driver.OracleDriver";
        // The port is fixed at 1521, with the host before it and the SID after it.
        String url = String.format("jdbc:oracle:thin:@%s:1521:%s", ip, sid);
        Connection connection = null;
        try{
            Class.forName(driver);
            connection = DriverManager.getConnection(url, user, password);
            // With auto-commit off, changes become durable only through commit, as update does, or
            // through the caller's own commit.
            connection.setAutoCommit(false);
        } catch(Exception e){
            e.printStackTrace();
        }
        // Any failure above is only printed, so the caller sees this registry message rather than
        // the original cause.
        if (connection == null)
            throw new TCException(REG.getString("dbconn.ERROR"));
        return connection;
    }

    public static Connection getSqlServerConnection(TCSession session, String prefName)
            throws Exception
    {
        String[] prefVals = KUtil.getPrefVals(session, prefName);
        if (KUtil.getLen(prefVals) != 4)
            throw new TCException(String.format(REG.getString("preferror.ERROR1"), prefName));
        String ip = prefVals[0];
        String sid = prefVals[1];
        String user = prefVals[2];
        String password = prefVals[3];

        return getSqlServerConnection(ip, sid, user, password);
    }

    public static Connection getSqlServerConnection(String ip, String sid, String user, String password)
            throws Exception
    {
        String driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
        // No port is appended here, and the database name goes in as a URL property.
        String url = String.format("jdbc:sqlserver://%s;DatabaseName=%s", ip, sid);
        Connection connection = null;
        try{
            Class.forName(driver);
            connection = DriverManager.getConnection(url, user, password);
            connection.setAutoCommit(false);
        } catch(Exception e){
            e.printStackTrace();
        }
        if (connection == null)
            throw new TCException(REG.getString("dbconn.ERROR"));
        return connection;
    }

    public static final PreparedStatement getPs(Connection conn, String sql)
            throws Exception
    {
        return getPs(conn, sql, null);
    }

    public static final PreparedStatement getPs(Connection conn, String sql, Object[] argments)
            throws Exception
    {
        PreparedStatement ps = conn.prepareStatement(sql);
        if (argments != null){
            // JDBC parameters are 1-based, so argments[0] binds to the first placeholder; a null
            // array binds none.
            for (int i = 0;i < argments.length;i++)
                ps.setObject(i + 1, argments[i]);
        }
        return ps;
    }

    public static final int update(Connection conn, String sql){
        return update(conn, sql, null);
    }

    public static final int update(Connection conn, String sql, Object[] argments){
        int i = -1;
        PreparedStatement ps = null;
        try{
            ps = getPs(conn, sql, argments);
            // Returns the affected row count, or -1 when preparing, executing or committing fails;
            // the error is printed, not thrown, and no rollback is issued.
            i = ps.executeUpdate();
            conn.commit();
        } catch(Exception e){
            e.printStackTrace();
        } finally{
            free(ps);
        }
        return i;
    }

    public static final int updateNoCommit(Connection conn, String sql, Object[] argments){
        int i = -1;
        PreparedStatement ps = null;
        try{
            ps = getPs(conn, sql, argments);
            // Leaves the transaction open so the caller can commit or roll back several calls
            // together.
            i = ps.executeUpdate();
        } catch(Exception e){
            e.printStackTrace();
        } finally{
            free(ps);
        }
        return i;
    }

    public static final ResultSet read(PreparedStatement ps)
            throws Exception
    {
        return ps.executeQuery();
    }

    public static final String queryString(Connection conn, String sql, Object[] params)
            throws Exception
    {
        ResultSet rs = null;
        PreparedStatement ps = null;
        String res = null;
        try{
            ps = getPs(conn, sql, params);
            rs = read(ps);
            // Only the first column is read and each row overwrites the one before, so the result
            // is the last row's value, or null when there are no rows.
            while (rs.next())
                res = rs.getString(1);
            return res;
        } finally{
            free(rs, ps, null);
        }
    }

    public static final List<String> queryStringArray(Connection conn, String sql, Object[] params)
            throws Exception
    {
        ResultSet rs = null;
        PreparedStatement ps = null;
        List<String> res = new ArrayList<String>();
        try{
            ps = getPs(conn, sql, params);
            rs = read(ps);
            while (rs.next())
                res.add(rs.getString(1));
            return res;
        } finally{
            free(rs, ps, null);
        }
    }

    public static final List<String[]> queryStringArray(Connection conn, String sql, Object[] params, int colCnt)
            throws Exception
    {
        // A zero column count returns null rather than an empty list.
        if (colCnt == 0)
            return null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        List<String[]> res = new ArrayList<String[]>();
        try{
            ps = getPs(conn, sql, params);
            rs = read(ps);
            while (rs.next()){
                String[] rowdata = new String[colCnt];
                // Columns 1 to colCnt are read as strings, one array per row.
                for (int i = 0;i < colCnt;i++)
                    rowdata[i] = rs.getString(i + 1);
                res.add(rowdata);
            }
            return res;
        } finally{
            free(rs, ps, null);
        }
    }

    public static final void free(ResultSet resultSet){
        free(resultSet, null, null);
    }

    public static final void free(Statement statement){
        free(null, statement, null);
    }

    public static final void free(Connection connection){
        free(null, null, connection);
    }

    /**
     * Each close is tried separately, so a failure is printed and the other closes still run. The
     * statement is closed before the result set, and under JDBC closing a statement already closes
     * its result set.
     */
    public static final void free(ResultSet resultSet, Statement statement, Connection connection){
        if (statement != null)
            try{
                statement.close();
            } catch(Exception e){
                e.printStackTrace();
            }
        if (connection != null)
            try{
                connection.close();
                connection = null;
            } catch(Exception e){
                e.printStackTrace();
            }
        if (resultSet != null)
            try{
                resultSet.close();
            } catch(Exception e){
                e.printStackTrace();
            }
    }
}
