/*
 * Stand-in for the database hosts (for tests and trying the program here only; never part of the
 * program's jar): what an S (Microsoft SQL Server) or O (Oracle) connection needs beyond HSQLDB in
 * MSS or ORA syntax mode for the login and the logged-on users check.
 * - open() creates, on the first connection to a host, USER_NAME() and master.dbo.sysprocesses (S,
 *   stubs/jdbc/mss.sql) or the dictionary views USER_SYS_PRIVS, ROLE_SYS_PRIVS, USER_ROLE_PRIVS,
 *   ROLE_ROLE_PRIVS, V$SESSION and USERENV (O, stubs/jdbc/ora.sql), over HSQLDB's users, roles and
 *   sessions.
 * - The connection it returns takes the session settings SET LANGUAGE and ALTER SESSION SET NLS_...,
 *   which HSQLDB does not have, without doing anything, and rewrites @@SPID and V$SESSION (NAMES) in
 *   the SQL texts given to its statements and to prepareStatement and prepareCall.
 * What the hosts' own DDL needs beyond this (CREATE DATABASE, tablespaces, T-SQL and PL/SQL) is not
 * there: HSQLDB refuses it.
 */
package stubs.jdbc;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

final class SqlServerOracle {

  private static final Pattern SESSION_SETTING = Pattern.compile(
      "\\s*(SET\\s+LANGUAGE|ALTER\\s+SESSION\\s+SET\\s+NLS_\\w+)\\b.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  /** Name (case-insensitive regex) and what HSQLDB is given instead. */
  private static final String[][] NAMES = {
      {"@@SPID\\b", "(SESSION_ID() + 50)"},      // spid as in master.dbo.sysprocesses
      {"\\bV\\$SESSION\\b", "\"V\\$SESSION\""},  // $ only in a quoted name
  };

  private SqlServerOracle() {
  }

  /** The S or O connection over c: its objects made if missing, session settings taken. */
  static Connection open(Connection c, String type) throws SQLException {
    if (type.equals("S")) StandInDriver.install(c, "DBO", "SYSPROCESSES", "mss.sql");
    else StandInDriver.install(c, "PUBLIC", "USER_ROLE_PRIVS", "ora.sql");
    return (Connection) proxy(Connection.class, c);
  }

  private static Object proxy(Class<?> type, Object target) {
    return Proxy.newProxyInstance(SqlServerOracle.class.getClassLoader(), new Class<?>[] {type}, (self, m, args) -> {
      String n = m.getName();
      if (args != null && args.length > 0 && args[0] instanceof String && (n.startsWith("execute") || n.equals("addBatch")
          || n.equals("prepareStatement") || n.equals("prepareCall"))) {
        if (n.startsWith("execute") && SESSION_SETTING.matcher((String) args[0]).matches())
          return m.getReturnType() == boolean.class ? (Object) false : (Object) 0;
        args[0] = Db2ForI.replace((String) args[0], NAMES);
      }
      Object r = Db2ForI.call(m, target, args);
      return n.equals("createStatement") ? proxy(Statement.class, r) : r;
    });
  }
}
