/*
 * Stand-in for the database host (for tests and trying the program here only; never part of the
 * program's jar): what a D connection (IBM DB2 for i) needs beyond HSQLDB in DB2 syntax mode.
 * - open() creates, on the first D connection to a host, the schema QSYS2 with the catalog views
 *   that the D templates of resources/dbpd.xml read (stubs/jdbc/qsys2.sql, over HSQLDB's
 *   INFORMATION_SCHEMA, with Db2 for i's column names; see StandInDriver.install).
 * - The connection it returns rewrites, outside quoted text, the Db2 for i clauses that HSQLDB
 *   lacks (CLAUSES, ROUTINE_CLAUSES below), and Db2's timestamp strings 'yyyy-mm-dd-hh.mm.ss[.ffffff]' inside quoted
 *   text, in every SQL text given to createStatement's statements, prepareStatement, prepareCall
 *   and nativeSQL; and its result sets give writable copies of CLOBs and BLOBs (see proxy).
 * - Its DatabaseMetaData.getIndexInfo lists, as Db2 for i does, only the indexes made with CREATE
 *   INDEX, not the access paths of primary key, unique and foreign key constraints.
 * - RENAME TABLE goes through where procedures, views or other tables' triggers refer to the
 *   table, as on Db2 for i; they come back when a table of the old name is created (detach).
 */
package stubs.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Db2ForI {

  /** Db2 for i clause (case-insensitive regex) and what HSQLDB is given instead, in any statement. */
  private static final String[][] CLAUSES = {
      {"\\bCREATE\\s+COLLECTION\\b", "CREATE SCHEMA"},                   // older name of CREATE SCHEMA
      {"\\s+IN\\s+ASP\\s+\\w+", ""},                                     // auxiliary storage pool of a schema
      {"\\s+WITH\\s+DATA\\s+DICTIONARY\\b", ""},
      {"\\bCURRENT\\s+(TIMESTAMP|DATE|TIME|USER|SCHEMA|PATH)\\b", "CURRENT_$1"},
      {"\\bWITH\\s+DEFAULT\\b", "DEFAULT"},
      {"\\bRENAME\\s+TABLE\\s+([\\w.$#@]+)\\s+TO\\b", "ALTER TABLE $1 RENAME TO"},
  };
  /** The same, only in CREATE TRIGGER, PROCEDURE or FUNCTION. */
  private static final String[][] ROUTINE_CLAUSES = {
      {"\\bNO\\s+CASCADE\\s+BEFORE\\b", "BEFORE"},
      {"\\s+MODE\\s+DB2(SQL|ROW)\\b", ""},
      {"\\s+(NOT\\s+)?FENCED\\b", ""},
      {"\\s+CALLED\\s+ON\\s+NULL\\s+INPUT\\b", ""},
      {"\\s+OLD\\s+SAVEPOINT\\s+LEVEL\\b", ""},
      {"\\s+COMMIT\\s+ON\\s+RETURN\\s+(YES|NO)\\b", ""},
      {"\\bBEGIN(\\s+NOT\\s+ATOMIC|\\s+ATOMIC)?\\b", "BEGIN ATOMIC"},  // HSQLDB's only compound statement
  };
  private static final Pattern ROUTINE = Pattern.compile("\\s*CREATE\\s+(TRIGGER|PROCEDURE|FUNCTION)\\b", Pattern.CASE_INSENSITIVE);
  private static final Pattern QUOTED = Pattern.compile("'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"");
  private static final Pattern DB2_TIMESTAMP = Pattern.compile("'(\\d{4}-\\d\\d-\\d\\d)-(\\d\\d)\\.(\\d\\d)\\.(\\d\\d)(\\.\\d{1,12})?'");

  private static final Pattern RENAME = Pattern.compile("\\s*RENAME\\s+TABLE\\s+([\\w$#@]+)\\.([\\w$#@]+)\\s+TO\\b.*",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern CREATE_TABLE = Pattern.compile("\\s*CREATE\\s+TABLE\\s+([\\w$#@]+)\\.([\\w$#@]+)[\\s(].*",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  /** Indexes of a table without those behind constraints, in getIndexInfo's order. */
  private static final String INDEXES = "SELECT * FROM INFORMATION_SCHEMA.SYSTEM_INDEXINFO WHERE (TABLE_SCHEM = ? OR"
      + " CAST(? AS VARCHAR(128)) IS NULL) AND TABLE_NAME = ? AND (NON_UNIQUE = FALSE OR ? = FALSE) AND (TABLE_SCHEM, INDEX_NAME)"
      + " NOT IN (SELECT INDEX_SCHEMA, INDEX_NAME FROM INFORMATION_SCHEMA.SYSTEM_KEY_INDEX_USAGE)"
      + " ORDER BY NON_UNIQUE, TYPE, INDEX_NAME, ORDINAL_POSITION";
  /** Objects that refer to a table (schema and table given four times): DROP statement, and what their CREATE statement in SCRIPT contains. */
  private static final String DEPENDENTS = "SELECT 'DROP TRIGGER ' || U.TRIGGER_SCHEMA || '.' || U.TRIGGER_NAME,"
      + " 'CREATE TRIGGER ' || U.TRIGGER_SCHEMA || '.' || U.TRIGGER_NAME || ' ' FROM INFORMATION_SCHEMA.TRIGGER_TABLE_USAGE U"
      + " JOIN INFORMATION_SCHEMA.TRIGGERS T ON T.TRIGGER_SCHEMA = U.TRIGGER_SCHEMA AND T.TRIGGER_NAME = U.TRIGGER_NAME"
      + " WHERE U.TABLE_SCHEMA = ? AND U.TABLE_NAME = ? AND NOT (T.EVENT_OBJECT_SCHEMA = ? AND T.EVENT_OBJECT_TABLE = ?)"
      + " UNION ALL SELECT 'DROP SPECIFIC ROUTINE ' || SPECIFIC_SCHEMA || '.' || SPECIFIC_NAME, ' SPECIFIC ' || SPECIFIC_NAME || ' '"
      + " FROM INFORMATION_SCHEMA.ROUTINE_TABLE_USAGE WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
      + " UNION ALL SELECT 'DROP VIEW ' || VIEW_SCHEMA || '.' || VIEW_NAME, 'CREATE VIEW ' || VIEW_SCHEMA || '.' || VIEW_NAME || ' '"
      + " FROM INFORMATION_SCHEMA.VIEW_TABLE_USAGE WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?";
  /** Per database and renamed table: the CREATE statements of the objects that referred to it. */
  private static final Map<String, List<String>> DETACHED = new HashMap<>();

  private Db2ForI() {
  }

  /** The D connection over c: QSYS2 made if missing, SQL texts rewritten. */
  static Connection open(Connection c) throws SQLException {
    StandInDriver.install(c, "QSYS2", "SYSTABLES", "qsys2.sql");
    return (Connection) proxy(Connection.class, c, null);
  }

  /** The SQL text HSQLDB is given for Db2 for i text sql. */
  static String rewrite(String sql) {
    boolean routine = ROUTINE.matcher(sql).lookingAt();
    StringBuilder out = new StringBuilder();
    Matcher q = QUOTED.matcher(sql);
    int at = 0;
    while (q.find()) {
      out.append(clauses(sql.substring(at, q.start()), routine))
         .append(DB2_TIMESTAMP.matcher(q.group()).replaceAll("'$1 $2:$3:$4$5'"));
      at = q.end();
    }
    return out.append(clauses(sql.substring(at), routine)).toString();
  }

  private static String clauses(String text, boolean routine) {
    text = replace(text, CLAUSES);
    return routine ? replace(text, ROUTINE_CLAUSES) : text;
  }

  static String replace(String text, String[][] rules) {
    for (String[] r : rules) text = Pattern.compile(r[0], Pattern.CASE_INSENSITIVE).matcher(text).replaceAll(r[1]);
    return text;
  }

  private static String key(Statement s, String schema, String table) throws SQLException {
    return s.getConnection().getMetaData().getURL() + " " + schema.toUpperCase() + "." + table.toUpperCase();
  }

  /**
   * Drops the procedures, views and other tables' triggers that refer to schema.table, which HSQLDB
   * would not rename, and keeps their CREATE statements for reattach.
   */
  private static void detach(Statement s, String schema, String table) throws SQLException {
    List<String[]> found = new ArrayList<>();
    try (PreparedStatement p = s.getConnection().prepareStatement(DEPENDENTS)) {
      for (int i = 1; i <= 8; i++) p.setString(i, (i % 2 == 1 ? schema : table).toUpperCase());
      for (ResultSet rs = p.executeQuery(); rs.next(); ) found.add(new String[] {rs.getString(1), rs.getString(2)});
    }
    List<String> made = new ArrayList<>();
    for (ResultSet rs = s.executeQuery("SCRIPT"); rs.next(); )
      for (String[] f : found) if (rs.getString(1).startsWith("CREATE ") && rs.getString(1).contains(f[1])) made.add(rs.getString(1));
    for (String[] f : found) s.execute(f[0]);
    synchronized (DETACHED) {
      DETACHED.computeIfAbsent(key(s, schema, table), k -> new ArrayList<>()).addAll(made);
    }
  }

  /** Creates again, in schema, what detach kept for schema.table; what still fails stays kept. */
  private static void reattach(Statement s, String schema, String table) throws SQLException {
    synchronized (DETACHED) {
      List<String> kept = DETACHED.get(key(s, schema, table));
      if (kept == null) return;
      String was = s.getConnection().getSchema();
      s.getConnection().setSchema(schema.toUpperCase());
      kept.removeIf(sql -> {
        try {
          s.execute(sql);
          return true;
        } catch (SQLException e) {
          return false;
        }
      });
      s.getConnection().setSchema(was);
    }
  }

  /**
   * target behind interface type, SQL text arguments rewritten. Statements a connection makes and
   * result sets a statement gives are wrapped too. A result set gives its CLOBs and BLOBs as
   * copies in memory: the program writes into them (setString, setBytes) and stores them with
   * setClob/setBlob, as Db2's LOB locators allow; HSQLDB's own refuse writing.
   */
  private static Object proxy(Class<?> type, Object target, Object parent) {
    return Proxy.newProxyInstance(Db2ForI.class.getClassLoader(), new Class<?>[] {type}, (self, m, args) -> {
      String n = m.getName();
      if (n.equals("getIndexInfo")) {
        PreparedStatement p = ((DatabaseMetaData) target).getConnection().prepareStatement(INDEXES);
        p.setString(1, (String) args[1]);
        p.setString(2, (String) args[1]);
        p.setString(3, (String) args[2]);
        p.setBoolean(4, (Boolean) args[3]);
        p.closeOnCompletion();
        return p.executeQuery();
      }
      Matcher renamed = null, created = null;
      if (args != null && args.length > 0 && args[0] instanceof String && target instanceof Statement && n.startsWith("execute")) {
        renamed = RENAME.matcher((String) args[0]);
        created = CREATE_TABLE.matcher((String) args[0]);
        if (!renamed.matches()) renamed = null;
        if (!created.matches()) created = null;
      }
      if (renamed != null) detach((Statement) target, renamed.group(1), renamed.group(2));
      if (args != null && args.length > 0 && args[0] instanceof String && (n.startsWith("execute")
          || n.equals("addBatch") || n.startsWith("prepare") || n.equals("nativeSQL")))
        args[0] = rewrite((String) args[0]);
      if ((n.equals("getConnection") || n.equals("getStatement")) && parent != null) return parent;
      Object r;
      try {
        r = call(m, target, args);
      } catch (SQLException e) {
        if (renamed != null) reattach((Statement) target, renamed.group(1), renamed.group(2));
        throw e;
      }
      if (created != null) reattach((Statement) target, created.group(1), created.group(2));
      if (r instanceof DatabaseMetaData) return proxy(DatabaseMetaData.class, r, self);
      if (r instanceof Statement && type == Connection.class)
        return proxy(r instanceof CallableStatement ? CallableStatement.class
            : r instanceof PreparedStatement ? PreparedStatement.class : Statement.class, r, self);
      if (r instanceof ResultSet && type != ResultSet.class && type != DatabaseMetaData.class) return proxy(ResultSet.class, r, self);
      if (!(r instanceof Clob || r instanceof Blob) || type != ResultSet.class) return r;
      Connection c = ((ResultSet) target).getStatement().getConnection();
      if (r instanceof Clob) {
        Clob copy = c.createClob();
        copy.setString(1, ((Clob) r).getSubString(1, (int) ((Clob) r).length()));
        return copy;
      }
      Blob copy = c.createBlob();
      copy.setBytes(1, ((Blob) r).getBytes(1, (int) ((Blob) r).length()));
      return copy;
    });
  }

  static Object call(Method m, Object target, Object[] args) throws Throwable {
    try {
      return m.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }
}
