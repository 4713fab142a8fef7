/*
 * Stand-in for the database hosts (for tests and trying the program here only; never part of the
 * program's jar). A java.sql.Driver, registered through META-INF/services, that accepts the URL
 * forms of resources/dbdf.xml and hands each connection to an in-process HSQLDB database named
 * after the host:
 *   S  jdbc:sqlserver://HOST[:PORT][;...]                  -> jdbc:hsqldb:mem:HOST-s, MSS syntax
 *   O  jdbc:oracle:thin:@HOST:PORT:SERVICE, @//HOST:PORT/SERVICE, @(DESCRIPTION=...(HOST=HOST)...)
 *                                                          -> jdbc:hsqldb:mem:HOST-o, ORA syntax
 *   D  jdbc:as400://HOST[;...]                             -> jdbc:hsqldb:mem:HOST-d, DB2 syntax
 * The port, service and URL properties are not used. The user name is upper-cased (as the three
 * hosts fold unquoted user names); the first connection to a host creates its database with that
 * user and password as its administrator, later ones must give the same or are refused.
 * D connections also get the QSYS2 catalog views and the Db2 for i clause rewrites of Db2ForI; S
 * and O connections what the login and the logged-on users check read (SqlServerOracle).
 * Where this class is on the classpath, it takes the real drivers for the three hosts out of
 * DriverManager.
 */
package stubs.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInDriver implements Driver {

  private static final Pattern URL = Pattern.compile(
      "jdbc:(?:sqlserver://([^:;\\\\/]+)|oracle:thin:@(?:.*?\\(HOST\\s*=\\s*([^)\\s]+)|(?://)?([^:/]+)).*"
      + "|as400:(?://)?([^;/]+)).*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  static {
    try {
      StandInDriver me = new StandInDriver();
      DriverManager.registerDriver(me);
      // The stand-in answers for the three hosts: the real drivers (the one the program loaded with
      // Class.forName registered itself before the services were read) are taken out, so that no
      // connection attempt leaves this machine and a refusal is the stand-in's own.
      for (Driver d : Collections.list(DriverManager.getDrivers()))
        if (d != me && (d.acceptsURL("jdbc:sqlserver://h") || d.acceptsURL("jdbc:oracle:thin:@h:1:x")
            || d.acceptsURL("jdbc:as400://h")))
          DriverManager.deregisterDriver(d);
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /** Host type S, O or D, and the host's name, or null if the URL is none of the three forms. */
  static String[] parse(String url) {
    Matcher m = url == null ? null : URL.matcher(url.trim());
    if (m == null || !m.matches()) return null;
    for (int g = 1; g <= 4; g++)
      if (m.group(g) != null)
        return new String[] {g == 1 ? "S" : g == 4 ? "D" : "O", m.group(g).toLowerCase(Locale.ROOT)};
    return null;
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    String[] host = parse(url);
    if (host == null) return null;
    Properties p = new Properties();
    String user = info == null ? null : info.getProperty("user");
    if (user != null && !user.isBlank()) p.setProperty("user", user.trim().toUpperCase(Locale.ROOT));
    p.setProperty("password", info == null || info.getProperty("password") == null ? "" : info.getProperty("password"));
    p.setProperty("sql.regular_names", "false"); // unquoted names may hold a $, as on the three hosts
    p.setProperty("sql.syntax_" + switch (host[0]) { case "S" -> "mss"; case "O" -> "ora"; default -> "db2"; }, "true");
    Connection c = org.hsqldb.jdbc.JDBCDriver.getConnection(
        "jdbc:hsqldb:mem:" + host[1] + "-" + host[0].toLowerCase(Locale.ROOT), p);
    return host[0].equals("D") ? Db2ForI.open(c) : SqlServerOracle.open(c, host[0]);
  }

  /**
   * Runs the stand-in's script stubs/jdbc/name on c once per database, unless schema.table exists
   * already. Statements end with ';' at the end of a line; lines starting with '--' are dropped.
   */
  static void install(Connection c, String schema, String table, String name) throws SQLException {
    synchronized (StandInDriver.class) {
      try (PreparedStatement p = c.prepareStatement(
               "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?");
           Statement s = c.createStatement();
           InputStream in = StandInDriver.class.getResourceAsStream(name)) {
        p.setString(1, schema);
        p.setString(2, table);
        ResultSet rs = p.executeQuery();
        rs.next();
        if (rs.getInt(1) == 0)
          for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
            if (!sql.isBlank()) s.execute(sql);
      } catch (SQLException | IOException | NullPointerException e) {
        c.close();
        throw e instanceof SQLException ? (SQLException) e : new SQLException("stand-in: stubs/jdbc/" + name + " not readable", e);
      }
    }
  }

  @Override
  public boolean acceptsURL(String url) {
    return parse(url) != null;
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
