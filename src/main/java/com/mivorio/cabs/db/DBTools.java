package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;
import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JOptionPane;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;



public class DBTools {
  private static DBTools instance = null;
  private static Document dbd = null;
  /**
   * Holds the Datatype, Timestamp and Default mappings that the conversion methods query by
   * Database id; it is static, so all instances share it.
   */
  private static Document dtc = null;
  /**
   * Shared by all instances; holds SQL templates under Database elements whose id equals a
   * dbType character, and is only read here.
   */
  /**
   * SQL template document shared by all instances. Each Database element, picked where its id
   * attribute equals connection.dbType, supplies Use, DropTrigger and the CreateTrigger
   * fragments read below. Every lookup casts the selected node to Element and reads its text at
   * once, so a missing fragment raises a NullPointerException that the outer catch turns into a
   * false result.
   */
  /**
   * Template document shared by every instance and every method; each lookup selects a Database
   * element by the id con.dbType, so it must contain a matching element for each type in use.
   */
  /**
   * Holds the per-database Seperator text and the checkVerfVersion query template that the
   * execution methods read.
   */
  /**
   * Static, so it is shared by every instance; every template lookup in this class reads from it.
   */
  private static Document dpd = null;
  private static Document dbverf = null;
  ArrayList SQLStack = null;
  /**
   * Target of writeCommentToQueryScript, which opens it in append mode on every call.
   */
  /**
   * The log file that every execution method appends to; setQueryLog assigns it and starts it
   * afresh.
   */
  private static File queryLog;
  /**
   * Static, so every instance adds to and runs the same list; entries run in insertion order,
   * and a "-- head --" entry is only logged.
   */
  private static ArrayList tableStack = new ArrayList(); //SQLTablestack
  /**
   * Static list of foreign-key statements; clearExtraForeignKeyStack seeds it with a header
   * comment that is logged but not executed.
   */
  /**
   * Raw list of complete foreign key statements that createForeign queues in transaction mode
   * instead of executing; it is static, so statements from every instance collect here.
   */
  private static ArrayList SQLExtraForeignStack = new ArrayList(); //SQLFremdschluessel
  /**
   * Owner of every dialog transferData shows; while it stays null, JOptionPane places its
   * dialogs on its default frame.
   */
  private Component parentComp = null;
  /**
   * Cache from table name to the column-definition Element, filled lazily by the private
   * getCleanValue; the key is the table name only, not the database.
   */
  private HashMap columnDefs = null;
  private HashMap pkeyDefs = null;

  private DBTools() throws DBException {
    XMLTools xmlt = new XMLTools();
    try {
      DBTools.dbd = xmlt.readXML(DBTools.class.getResourceAsStream("/resources/dbdf.xml"));
      DBTools.dtc = xmlt.readXML(DBTools.class.getResourceAsStream("/resources/dtcf.xml"));
      DBTools.dpd = xmlt.readXML(DBTools.class.getResourceAsStream("/resources/dbpd.xml"));
      DBTools.dbverf = xmlt.readXML(DBTools.class.getResourceAsStream("/resources/dbverf.xml"));
      SQLStack = new ArrayList();
      columnDefs = new HashMap();
      pkeyDefs = new HashMap();
    } catch (Exception ex) {
      throw new DBException("Klasse konnte nicht erstellt werden\n" +
                            ex.getLocalizedMessage());
    }
  }

  public void setParent(Component parent) {
    parentComp = parent;
  }

  public static synchronized DBTools getInstance() throws DBException {
    if (instance == null)
      instance = new DBTools();
    return instance;
  }

  public void clearDefs() {
    columnDefs.clear();
    pkeyDefs.clear();
  }

  public DBConnection createConnection(char dbType, Properties props) throws
      SQLException, ClassNotFoundException {
    String s = "", driverclass = "", uri = "";
    Element e = null;
    ListIterator li = null;
    Connection c = null;
    Properties cp = new Properties();
    cp.put("user", props.get("user"));
    cp.put("password", props.get("password"));
    try {
      driverclass = ( (Element) XPath.selectSingleNode(dbd,
          "//Database[@id='" + dbType + "']/DriverClass")).getText();
      uri = ( (Element) XPath.selectSingleNode(dbd,
          "//Database[@id='" + dbType + "']/URL")).getText();
      li = XPath.selectNodes(dbd, "//Database[@id='" + dbType + "']/Parameter").listIterator();
    } catch (JDOMException ex1) {
      return null;
    }
    while (li.hasNext()) {
      e = (Element) li.next();
      s = e.getAttribute("id").getValue();
      if (s.equals("port")) {
        // an empty port drops the leading colon together with the placeholder
        if (Matcher.quoteReplacement(props.get(s).toString()).equals(""))
          uri = uri.replaceAll(":\\$" + s + "\\$",
                               Matcher.quoteReplacement(props.get(s).toString()));
      }
      uri = uri.replaceAll("\\$" + s + "\\$",
                           Matcher.quoteReplacement(props.get(s).toString()));
    }
    Class.forName(driverclass);
    if (props.getProperty("connectString") != null &&
        !"".equals(props.getProperty("connectString").trim())) {
      if (props.getProperty("connectString").toLowerCase().
          startsWith("jdbc:oracle:thin:@")) {
        uri = props.getProperty("connectString");
      }
      else {
        uri = "jdbc:oracle:thin:@" + props.getProperty("connectString");
      }
    }
    c = DriverManager.getConnection(uri, cp);
    DBConnection dbc = new DBConnection();
    dbc.c = c;
    dbc.dbType = dbType;
    dbc.schema = props.getProperty("schema");
    dbc.uri = uri;
    dbc.cp = cp;
    setSessionLanguage(dbc);
    return dbc;
  }

  public void closeConnection(DBConnection dbc) throws SQLException {
    if (dbc != null) {
      if (dbc.c != null)
        dbc.c.close();
    }
  }

  private void setSessionLanguage(DBConnection dbc) {
    String s = null;
    Element e = null;
    Statement stmt = null;
    try {
      switch (dbc.dbType) {
        case 'O':
          stmt = dbc.c.createStatement();
          XPath x1 = XPath.newInstance(
              "//Database[@id='" + dbc.dbType + "']/SetSession/Language");
          e = (Element) x1.selectSingleNode(dpd);
          s = e.getValue();
          stmt.execute(s);
          // NLS_TERRITORY setzt das Datumsformat auf seinen Standard zurück, daher vor Dateformat
          stmt.execute("ALTER SESSION SET NLS_TERRITORY=GERMANY");
          x1 = XPath.newInstance("//Database[@id='" + dbc.dbType +
                                 "']/SetSession/Dateformat");
          e = (Element) x1.selectSingleNode(dpd);
          s = e.getValue();
          stmt.execute(s);
          stmt.execute("ALTER SESSION SET NLS_DATE_LANGUAGE=GERMAN");
          stmt.execute("ALTER SESSION SET NLS_CALENDAR=GREGORIAN");
          break;
        case 'S':
          XPath x2 = XPath.newInstance(
              "//Database[@id='" + dbc.dbType + "']/SetSession");
          e = (Element) x2.selectSingleNode(dpd);
          s = e.getValue();
          stmt = dbc.c.createStatement();
          stmt.execute(s);
          break;
      }
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(null,
                                    "Das Sprachschema konnte nicht auf deutsch gesetzt werden!",
                                    "DBTool", JOptionPane.WARNING_MESSAGE);
    }
    finally {
      try {
        if (stmt != null)
          stmt.close();
      }
      catch (Exception ex1) {
      }
    }
  }

  public static String getTableList(DBConnection dbc, String schemaName) throws
      SQLException {
    XMLTools jdomutil = new XMLTools();
    Document tbl = new Document();
    Element tbl_elem = new Element("TableList");
    tbl.addContent(tbl_elem);
    String[] types = {
        "TABLE"};
    ResultSet rs = null;
    DatabaseMetaData md = null;
    try {
      md = dbc.c.getMetaData();
      if (dbc.dbType == 'S') {
        rs = md.getTables(schemaName, null, "%", types);
      }
      else {
        rs = md.getTables(null, schemaName, "%", types);
      }
      md = null;
      while (rs.next()) {
        tbl_elem.addContent(new Element("TableName").setText(rs.getString(3)));
      }
      rs.close();
      rs = null;
      return jdomutil.convertToXML(tbl);
    }
    finally {
      try {
        if (rs != null) {
          rs.close();
          rs = null;
        }
      }
      catch (Exception ex) {
      }
      try {
        if (md != null)
          md = null;
      }
      catch (Exception ex) {
      }
    }
  }

  public List getTableListAsList(DBConnection dbc, String schemaName) throws
      SQLException {
    List l = new ArrayList();
    String[] types = {
        "TABLE"};
    ResultSet rs = null;
    DatabaseMetaData md = null;
    try {
      md = dbc.c.getMetaData();
      if (dbc.dbType == 'S') {
        rs = md.getTables(schemaName, null, "%", types);
      }
      else {
        rs = md.getTables(null, schemaName, "%", types);
      }
      md = null;
      while (rs.next()) {
        l.add(rs.getString(3));
      }
      rs.close();
      rs = null;
      return l;
    }
    finally {
      try {
        if (rs != null) {
          rs.close();
          rs = null;
        }
      }
      catch (Exception ex) {
      }
      try {
        if (md != null)
          md = null;
      }
      catch (Exception ex) {
      }
    }
  }

  public String getTableDef(DBConnection dbc, String schema, String table,
                            boolean altMode) throws SQLException {
    XMLTools jdomutil = new XMLTools();
    Document tbl = new Document();
    Element tbl_elem = new Element("TableDef");
    tbl.addContent(tbl_elem);
    Element columnDef_elem, primaryKey_elem, foreignKey_elem;
    tbl_elem.setAttribute("TableName", table.toUpperCase());

    columnDef_elem = getColumnDef(dbc, schema, table, altMode);
    if (columnDef_elem != null)
      tbl_elem.addContent(columnDef_elem);

    primaryKey_elem = getPrimaryKeyDef(dbc, schema, table);
    if (primaryKey_elem != null)
      tbl_elem.addContent(primaryKey_elem);

    foreignKey_elem = getForeignKeyDef(dbc, schema, table);
    if (foreignKey_elem != null)
      tbl_elem.addContent(foreignKey_elem);

    foreignKey_elem = getIndexDef(dbc, schema, table);
    if (foreignKey_elem != null)
      tbl_elem.addContent(foreignKey_elem);

    return jdomutil.convertToXML(tbl);
  }

  public String getDataSpace(DBConnection dbc, String schema,
                             String databaseName, String tableName,
                             Document dbspacelookup) throws Exception {
    Statement stmt = null;
    Element ts;
    ResultSet rs1 = null;
    String s = "", space = "";
    try {
      if (dbc.dbType == 'O') {
        ts = (Element) XPath.selectSingleNode(dbspacelookup,
            "//Database[@name='" + databaseName + "']/Dataspace");
        s = ( (Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType +
                                               "']/SelectDataspaceFromTable")).getValue();
        s = s.replaceAll("\\@@Database", schema);
        s = s.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName));
        stmt = dbc.c.createStatement();
        rs1 = stmt.executeQuery(s);
        // fall back to the configured data space if the table has none yet
        if (rs1.next())
          space = rs1.getString("TABLESPACE_NAME");
        else
          space = ts.getValue();
        rs1.close();
        rs1 = null;
        stmt.close();
        stmt = null;
      }
      return space;
    }
    finally {
      if (rs1 != null) {
        rs1.close();
        rs1 = null;
      }
      if (stmt != null)
        stmt.close();
    }
  }

  public String getLogSpace(DBConnection dbc, String schema,
                            String databaseName, String tableName,
                            Document dbspacelookup) throws Exception {
    ResultSet rs1 = null;
    Statement stmt = null;
    Element ts;
    String s = "", space = "";
    try {
      if (dbc.dbType == 'O') {
        ts = (Element) XPath.selectSingleNode(dbspacelookup,
            "//Database[@name='" + databaseName + "']/Logspace");
        s = ( (Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType +
                                               "']/SelectIndexspaceFromTable")).getValue();
        s = s.replaceAll("\\@@Database", schema);
        s = s.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName));
        stmt = dbc.c.createStatement();
        rs1 = stmt.executeQuery(s);
        // fall back to the configured log space if the table has none yet
        if (rs1.next())
          space = rs1.getString("TABLESPACE_NAME");
        else
          space = ts.getValue();
        rs1.close();
        rs1 = null;
        stmt.close();
        stmt = null;
      }
      return space;
    }
    finally {
      if (rs1 != null) {
        rs1.close();
        rs1 = null;
      }
      if (stmt != null)
        stmt.close();
    }
  }

  public int createTable(DBConnection dbc, String databaseName, String schemaName,
                          String tableDef, Document dbspacelookup,
                          boolean altMode, boolean alterForce) throws
      Exception {
    XMLTools jdomutil = new XMLTools();
    XPath xpathExpression = null;
    String tableName = "";
    Document doc = null;
    doc = jdomutil.convertToDOM(tableDef);
    xpathExpression = XPath.newInstance("TableDef");
    Element e = (Element) xpathExpression.selectSingleNode(doc);
    tableName = e.getAttributeValue("TableName");
    e = null;
    doc = null;
    String dataSpace = "", logSpace = "";
    if (dbc.dbType == 'O') {
      Element ts = (Element) XPath.selectSingleNode(dbspacelookup,
          "//Database[@name='" + databaseName + "']/Dataspace");
      Element ls = (Element) XPath.selectSingleNode(dbspacelookup,
          "//Database[@name='" + databaseName + "']/Logspace");
      dataSpace = ts.getValue();
      logSpace = ls.getValue();
    }
    if (!altMode)
      if (existsTable(dbc, schemaName, tableDef))
        return 1;
    if (! (createColumns(dbc, schemaName, tableDef, dataSpace, altMode)))
      return 2;
    if (! (createPrimary(dbc, schemaName, tableDef, logSpace, altMode)))
      return 3;
    if (! (createIndizes(dbc, schemaName, tableDef, logSpace, altMode,
                         alterForce)))
      return 4;
    if (! (createUpdateTrigger(dbc, schemaName, databaseName, tableDef, altMode)))
      return 5;

    if (dbc.dbType != 'O')
      if (! (createInsertTrigger(dbc, schemaName, tableDef, altMode)))
        return 6;
    return 0;
  }

  public boolean renameTable(DBConnection dbc, String schema, String oldTable, String newTable, boolean defer) {
    try {
      XPath xpathExpression = null;
      Element ele;
      String s;
      xpathExpression = XPath.newInstance("//Database[@id='" + dbc.dbType + "']/RenameTable");
      ele = (Element) xpathExpression.selectSingleNode(dpd);
      s = ele.getValue();
      ele = null;
      s = s.replaceAll("\\@@Database", schema);
      s = s.replaceAll("\\@@oldTable", Matcher.quoteReplacement(oldTable));
      s = s.replaceAll("\\@@newTable", Matcher.quoteReplacement(newTable));
      if (dbc.dbType == 'S') {
        xpathExpression = XPath.newInstance("//Database[@id='" + dbc.dbType + "']/Use");
        ele = (Element) xpathExpression.selectSingleNode(dpd);
        String u = ele.getValue();
        ele = null;
        u = u.replaceAll("\\@@Database", schema);
        if (defer)
          addToTableStack(new String[] {u, s}, schema);
        else {
          executeQuery(dbc, false, u);
          executeBatch(dbc, new String[] {s});
        }
      }else{
        if (defer)
         addToTableStack(s, schema);
        else
         executeQuery(dbc, false, s);
      }
    }
    catch (Exception ex) {
      return false;
    }
    return true;
  }

  public long dMax(DBConnection dbc, String schema, String table, String column) {
    ResultSet rs1 = null;
    Statement stmt = null;
    XPath xpathExpression = null;
    Element e;
    String s = "";
    long ret = 0;
    try {
      xpathExpression = XPath.newInstance("//Database[@id='" + dbc.dbType + "']/SelectMax");
      e = (Element) xpathExpression.selectSingleNode(dpd);
      s = e.getValue();
      e = null;
      s = s.replaceAll("\\@@Database", schema);
      s = s.replaceAll("\\@@TableName", Matcher.quoteReplacement(table));
      s = s.replaceAll("\\@@ColumnName", column);
      stmt = dbc.c.createStatement();
      rs1 = stmt.executeQuery(s);
      rs1.next();
      ret = rs1.getLong("WERT");
      rs1.close();
      rs1 = null;
      stmt.close();
      stmt = null;
    }
    catch (Exception ex) {
      ret = 0;
    }
    finally {
      try {
        if (rs1 != null) {
          rs1.close();
          rs1 = null;
        }
      }
      catch (Exception ex1) {
      }
      try {
        if (stmt != null) {
          stmt.close();
          stmt = null;
        }
      }
      catch (Exception ex) {
      }
    }
    return ret;
  }

  public float dMaxF(DBConnection dbc, String schema, String table, String column) {
    ResultSet rs1 = null;
    Statement stmt = null;
    XPath xpathExpression = null;
    Element e;
    String s = "";
    float ret = 0;
    try {
      xpathExpression = XPath.newInstance("//Database[@id='" + dbc.dbType + "']/SelectMax");
      e = (Element) xpathExpression.selectSingleNode(dpd);
      s = e.getValue();
      e = null;
      s = s.replaceAll("\\@@Database", schema);
      s = s.replaceAll("\\@@TableName", Matcher.quoteReplacement(table));
      s = s.replaceAll("\\@@ColumnName", column);
      stmt = dbc.c.createStatement();
      rs1 = stmt.executeQuery(s);
      rs1.next();
      ret = rs1.getFloat("WERT");
      rs1.close();
      rs1 = null;
      stmt.close();
      stmt = null;
    }
    catch (Exception ex) {
      ret = 0;
    }
    finally {
      try {
        if (rs1 != null) {
          rs1.close();
          rs1 = null;
        }
      }
      catch (Exception ex1) {
      }
      try {
        if (stmt != null) {
          stmt.close();
          stmt = null;
        }
      }
      catch (Exception ex) {
      }
    }
    return ret;
  }

  public long dMaxLen(DBConnection dbc, String schema, String table, String column){
    ResultSet rs1 = null;
    Statement stmt = null;
    XPath xpathExpression = null;
    Element e;
    String s = "";
    long ret = 0;
    try {
      xpathExpression = XPath.newInstance("//Database[@id='" + dbc.dbType + "']/SelectMaxLen");
      e = (Element) xpathExpression.selectSingleNode(dpd);
      s = e.getValue();
      e = null;
      s = s.replaceAll("\\@@Database", schema);
      s = s.replaceAll("\\@@TableName", Matcher.quoteReplacement(table));
      s = s.replaceAll("\\@@ColumnName", column);
      stmt = dbc.c.createStatement();
      rs1 = stmt.executeQuery(s);
      rs1.next();
      ret = rs1.getLong("WERT");
      rs1.close();
      rs1 = null;
      stmt.close();
      stmt = null;
    }
    catch (Exception ex) {
      ret = 0;
    }
    finally {
      try {
        if (rs1 != null) {
          rs1.close();
          rs1 = null;
        }
      }
      catch (Exception ex1) {
      }
      try {
        if (stmt != null) {
          stmt.close();
          stmt = null;
        }
      }
      catch (Exception ex) {
      }
    }
    return ret;
  }

  public long dMaxLenRound(DBConnection dbc, String schema, String table, String column, int N) {
    ResultSet rs1 = null;
    Statement stmt = null;
    XPath xpathExpression = null;
    Element e;
    String s = "";
    long ret = 0;
    try {
      xpathExpression = XPath.newInstance("//Database[@id='" + dbc.dbType + "']/SelectMaxLenRound");
      e = (Element) xpathExpression.selectSingleNode(dpd);
      s = e.getValue();
      e = null;
      s = s.replaceAll("\\@@Database", schema);
      s = s.replaceAll("\\@@TableName", Matcher.quoteReplacement(table));
      s = s.replaceAll("\\@@ColumnName", column);
      s = s.replaceAll("\\@@Nachkomma", N + "");
      stmt = dbc.c.createStatement();
      rs1 = stmt.executeQuery(s);
      rs1.next();
      ret = rs1.getLong("WERT");
      rs1.close();
      rs1 = null;
      stmt.close();
      stmt = null;
    }
    catch (Exception ex) {
      ret = 0;
    }
    finally {
      try {
        if (rs1 != null) {
          rs1.close();
          rs1 = null;
        }
      }
      catch (Exception ex1) {
      }
      try {
        if (stmt != null) {
          stmt.close();
          stmt = null;
        }
      }
      catch (Exception ex) {
      }
    }
    return ret;
  }
  public double dMaxRound(DBConnection dbc, String schema, String table, String column, int N) {
    ResultSet rs1 = null;
    Statement stmt = null;
    XPath xpathExpression = null;
    Element e;
    String s = "";
    double ret = 0;
    try {
      xpathExpression = XPath.newInstance("//Database[@id='" + dbc.dbType + "']/SelectMaxRound");
      e = (Element) xpathExpression.selectSingleNode(dpd);
      s = e.getValue();
      e = null;
      s = s.replaceAll("\\@@Database", schema);
      s = s.replaceAll("\\@@TableName", Matcher.quoteReplacement(table));
      s = s.replaceAll("\\@@ColumnName", column);
      s = s.replaceAll("\\@@Nachkomma", N + "");
      stmt = dbc.c.createStatement();
      rs1 = stmt.executeQuery(s);
      rs1.next();
      ret = rs1.getDouble("WERT");
      rs1.close();
      rs1 = null;
      stmt.close();
      stmt = null;
    }
    catch (Exception ex) {
      ret = 0;
    }
    finally {
      try {
        if (rs1 != null) {
          rs1.close();
          rs1 = null;
        }
      }
      catch (Exception ex1) {
      }
      try {
        if (stmt != null) {
          stmt.close();
          stmt = null;
        }
      }
      catch (Exception ex) {
      }
    }
    return ret;
  }


  /*
   * Copies the rows of one table into another as a single INSERT ... SELECT, after checking column
   * by column that each type conversion can hold the data. transferData reads SQL templates for the
   * connection's db.dbType from the shared configuration document dpd. It fills placeholders such as
   * @@Database, @@TableName and @@ColumnName, and builds two lists in step: the target column names
   * and the matching select expressions. Type rules come from the two table-definition XML strings,
   * while value ranges and text lengths are checked against the stored data through helper queries.
   * Any refused or failed column ends the method with false, optionally after a dialog, before the
   * INSERT is run or queued.
   */
  /**
   * Apart from parentComp the class keeps no state of its own between calls: the two configuration
   * documents are static and shared by every instance, and transferData keeps all its working values
   * in locals.
   */
	/**
	 * Methode zur Datenübertragung zwischen den Tabellen
	 * 
	 * @param db
	 *            Datenbankverbindung
	 * @param databaseName
	 *            Datenbankname
	 * @param vName
	 *            wird an createUpdateTrigger weitergegeben
	 * @param tn
	 *            Quelltabelle
	 * @param table
	 *            Zieltabelle
	 * @param v
	 *            Spaltenzuordnung
	 * @param xml
	 *            Tabellendefinition der Zieltabelle
	 * @param tdcxml
	 *            Tabellendefinition der Quelltabelle
	 * @param pstack
	 *            Anweisungen in den Tabellenstack schreiben statt sofort ausführen
	 * @param popup
	 *            Meldungen anzeigen
	 * 
	 */

	public boolean transferData(DBConnection db, String databaseName, String vName, String tn, String table, Object[][] v, String xml,
			String tdcxml, boolean pstack, boolean popup) {
		// fn, targetType and sourceType are declared outside the try so the catch block can put
		// them into its message. They keep the values of the last column reached, which is not
		// always the column whose handling failed.
		String fn = "";
		String targetType = "";
		String sourceType = "";

		// One try block covers parsing, lookups, checks and execution. An unparsable length, an
		// absent XPath node or an SQL error therefore all end in the same false result, never in
		// an exception for the caller.
		try {
			/** Instantiate a DOM parser **/
			XMLTools dp = new XMLTools();
			// The lookups below call XPath.selectSingleNode(context, path), the static JDOM form,
			// so each call compiles its own absolute path; the "//Database" expression given to
			// this instance plays no part in them.
			XPath xpe = XPath.newInstance("//Database");
			/** Definition der Zieltabelle laden **/
			Document docxml = dp.convertToDOM(xml);
			/** Definition der Quelltabelle laden **/
			Document docdb = dp.convertToDOM(tdcxml);
			/** Überprüfen ob Tabelle mindestens eine Datensatz hat **/

			String sql = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/SelectCountFromTable")).getValue()
					.replaceAll("\\@@Database", databaseName).replaceAll("\\@@TableName", Matcher.quoteReplacement(pstack ? table : tn));
			// The count query gets databaseName for @@Database and, for @@TableName, table when pstack
			// is set and tn otherwise. With pstack the emptiness test is therefore made under the
			// target table's name rather than the source's.
			Statement statement = db.c.createStatement();
			ResultSet result = statement.executeQuery(sql);
			// The single result row is read without checking the return value of next(); if the
			// template yields no row, getString throws and the catch block returns false.
			result.next();
			// The count is kept as text, so only the exact string "0" counts as an empty table;
			// any other answer leads into the column loop.
			String count = result.getString(1);
			result.close();
			result = null;
			statement.close();
			statement = null;

			// Returning here also skips every type, range and length rule below and every trigger
			// statement. A mapping that would be refused for a filled table therefore succeeds for
			// an empty one.
			if (count.equals("0")) {
				/** Tabelle hat keine Datensätze, nichts zu übertragen **/
				return true;
			}

			/** Nimmt alle InsertData-Vorlagen aus der DBMS-Konfiguration **/
			String head = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/Head")).getValue();
			// The finished statement is head + target column list + mid + mselect + select list +
			// from. firstcolumn supplies one entry of the target list per mapped column, and
			// secondcolumn one entry of the select list.
			String firstcolumn = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/Column1")).getValue();
			// mid and mselect go into the statement verbatim; no placeholder in them is replaced.
			String mid = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/Mid")).getValue();
			String mselect = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/Select")).getValue();
			// secondcolumn is expanded in two stages: the type checks replace @@ColumnName,
			// @@Modifier1 and @@Modifier2, and the NULL handling after them replaces @@IsNull1 and
			// @@IsNull2.
			String secondcolumn = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/Column2")).getValue();
			String from = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/From")).getValue();
			// enable and disable are used only when db.dbType is not 'D', where they are run
			// around the INSERT; for 'D' the triggers are dropped and recreated instead.
			String enable = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/EnableTrigger")).getValue();
			String disable = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/DisableTrigger"))
					.getValue();

			/** Platzhalter für Datenbank und Tabelle ersetzen **/
			head = head.replaceAll("\\@@Database", databaseName).replaceAll("\\@@TableName", Matcher.quoteReplacement(table));
			// from is the only template whose @@TableName gets the source table tn. head, enable
			// and disable all name the target table, which is what makes the statement copy from
			// tn into table.
			from = from.replaceAll("\\@@Database", databaseName).replaceAll("\\@@TableName", Matcher.quoteReplacement(tn));
			enable = enable.replaceAll("\\@@Database", databaseName).replaceAll("\\@@TableName", Matcher.quoteReplacement(table));
			disable = disable.replaceAll("\\@@Database", databaseName).replaceAll("\\@@TableName", Matcher.quoteReplacement(table));
			// Anfang is one expanded firstcolumn entry, Teil the growing target column list, ganz
			// the current column's select entry and ganzAlles the growing select list. Unless a
			// column is refused, Teil and ganzAlles gain one entry each per mapped column, which
			// keeps the two lists aligned.
			String Anfang = "";
			String Teil = "";
			String ganz = "";
			String ganzAlles = "";
			// tt is the table the data helpers query: dMax, dMaxF, dMaxRound, dMaxLen,
			// dMaxLenRound and getDependTypeOfColumn. Like the count query, it is table when
			// pstack is set and tn otherwise.
			String tt = "";
			if (pstack == true) {
				tt = table;
			} else {
				tt = tn;
			}
			// Each row of v maps one column. v[f][0] is the target column's cnr and v[f][1] the
			// source column's cnr. v[f][2] is null to leave the column out, or a Boolean that,
			// together with v[f][3], selects a copy without type rules. v[f][5] is a Boolean that
			// switches the NULL replacement off.
			for (int f = 0; f < v.length; f++) {
				/** Nimmt die Typen und Längen der Spalten aus den Tabellendefinitionen **/
				Element oExp = (Element) xpe.selectSingleNode(docxml, "//TableDef/ColumnDef/Column[@cnr='" + v[f][0] + "']");
				Element sExp = (Element) xpe.selectSingleNode(docdb, "//TableDef/ColumnDef/Column[@cnr='" + v[f][1] + "']");
				/** Spaltenname aus der Definition der Zieltabelle **/
				Element uExp = (Element) xpe.selectSingleNode(docxml, "//TableDef/ColumnDef/Column[@cnr='" + v[f][0] + "']");
				// fn also replaces @@ColumnName in secondcolumn and is the column name passed to
				// the data helpers on tt. The source column is therefore addressed by the target
				// column's name.
				fn = uExp.getAttributeValue("name");
				// A null in v[f][2] leaves the column out of both lists and skips every check for
				// it. A non-null value must be a Boolean, since it is cast further down.
				if (v[f][2] != null) {
					Anfang = firstcolumn.replaceAll("\\@@ColumnName", fn);
					// The target entry joins Teil before its conversion is judged; a later refusal
					// returns false, so a half-built list never reaches the database.
					Teil = Teil + Anfang;
					// ganz starts out as the target entry; each accepted conversion below
					// overwrites it with an expansion of secondcolumn.
					ganz = Anfang;
					// Both type names come from the type attributes of the XML definitions and are
					// compared case-sensitively, except in the MBLOB and MCLOB tests near the end.
					targetType = oExp.getAttributeValue("type");
					sourceType = sExp.getAttributeValue("type");

					// With both flags true the column is copied without any type, range or length
					// rule. Only a 'D' connection whose source column is TIMESTAMP still compares
					// the types.
					if ((Boolean) v[f][2] && (Boolean) v[f][3]) {
						if (!(db.dbType == 'D' && sourceType.equals("TIMESTAMP"))) {
							// Replacing both modifiers with empty strings gives a select entry
							// with no conversion around the column. Every conversion below that
							// needs no modifier uses this same form.
							ganz = secondcolumn.replaceAll("\\@@ColumnName", fn).replaceAll("\\@@Modifier1", "")
									.replaceAll("\\@@Modifier2", "");
						} else {
							String target = "";
							String source = "";
							// Both types are compared in their database form and uppercased so
							// case does not matter. The target comes from XTypeToDBType applied to
							// the unified type, the source from getDependTypeOfColumn on tt.
							target = XTypeToDBType(db.dbType, targetType, fn).toUpperCase();
							source = getDependTypeOfColumn(db, databaseName, tt, fn).toUpperCase();
							// Three outcomes: equal types copy plainly, DATE from TIMESTAMP uses
							// the Date modifiers, and TIMESTAMP from DATE uses the Timestamp
							// modifiers. Any other pair leaves ganz as the target entry set before
							// the type checks.
							if (target.equals(source)) {
								ganz = secondcolumn.replaceAll("\\@@ColumnName", fn).replaceAll("\\@@Modifier1", "")
										.replaceAll("\\@@Modifier2", "");
							} else if (target.equals("DATE") && source.equals("TIMESTAMP")) {
								String Modifier1conv = "";
								String Modifier2conv = "";
								// The Date modifier pair is read only when this case occurs, from
								// InsertData/Modifier1/Date and Modifier2/Date, and substituted
								// for @@Modifier1 and @@Modifier2.
								Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
										+ "']/InsertData/Modifier1/Date")).getValue();
								Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
										+ "']/InsertData/Modifier2/Date")).getValue();
								ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
										.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
							}
							// This is a separate if rather than else-if; after the DATE case it
							// cannot match too, since target and source would have to be swapped.
							if (target.equals("TIMESTAMP") && source.equals("DATE")) {
								String Modifier1conv = "";
								String Modifier2conv = "";
								Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
										+ "']/InsertData/Modifier1/Timestamp")).getValue();
								Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
										+ "']/InsertData/Modifier2/Timestamp")).getValue();
								ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
										.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
							}
						}
					} else {
						// Non-text sources are handled by source type, each with its own list of
						// allowed targets. CHAR, VARCHAR and CLOB sources go to the final else,
						// which works with character lengths instead.
						if (!(sourceType.equals("CHAR") || sourceType.equals("VARCHAR") || sourceType.equals("CLOB"))) {
							// From TINYINT, the wider numeric types and CLOB copy as is. DECIMAL,
							// CHAR and VARCHAR need room for at least 3 integer digits, and any
							// other target is refused.
							if (sourceType.equals("TINYINT")) {
								if (targetType.equals("SMALLINT") || targetType.equals("INT") || targetType.equals("LONGINT")
										|| targetType.equals("FLOAT") || targetType.equals("DOUBLE") || targetType.equals("MONEY")
										|| targetType.equals("SMALLMONEY") || targetType.equals("CLOB")) {
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("DECIMAL") || targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									String std = "";
									String vor = "";
									// Lengths are written as "(n)" or "(p,s)". The parentheses are
									// stripped one at a time, so a bare "5" parses too, while an
									// empty string makes charAt throw.
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									// For DECIMAL only the digits left of the decimal point count,
									// so fl is precision minus scale; for CHAR and VARCHAR fl is
									// the declared length.
									if (targetType.equals("DECIMAL")) {
										vor = tlen.substring(0, tlen.indexOf(","));
										std = tlen.substring(tlen.indexOf(",") + 1);
										vor = vor.trim();
										std = std.trim();
										// Example: "(7,2)" becomes "7,2", which gives vor 7, std 2
										// and tlen "5".
										tlen = (Integer.parseInt(vor) - Integer.parseInt(std)) + "";
									} else {
										tlen = tlen.trim();
									}
									int fl = Integer.parseInt(tlen);
									// With a limit of 3, DECIMAL(4,2) (fl 2) and CHAR(2) are
									// refused, while DECIMAL(5,2) and VARCHAR(3) pass.
									if (fl < 3) {
										// popup only decides whether the user is told why. The
										// refusal and its false result happen either way, silently
										// when popup is false.
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}

									// Once the declared size is large enough, the value is copied
									// without a modifier.
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else {
									// Every target not listed in the two tests above ends the
									// transfer.
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// -------------------------
							else if (sourceType.equals("SMALLINT")) {
								// From SMALLINT, INT and the wider types copy as is. Text and
								// DECIMAL targets need 5 integer digits, TINYINT depends on the
								// data, and anything else is refused.
								if (targetType.equals("INT") || targetType.equals("LONGINT") || targetType.equals("FLOAT")
										|| targetType.equals("DOUBLE") || targetType.equals("MONEY") || targetType.equals("SMALLMONEY")
										|| targetType.equals("CLOB")) {
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("DECIMAL") || targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									String std = "";
									String vor = "";
									// Parsed as in the TINYINT branch: "(9,4)" gives 9 − 4 = 5 and
									// passes, while "(6,2)" gives 4 and is refused.
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									if (targetType.equals("DECIMAL")) {
										vor = tlen.substring(0, tlen.indexOf(","));
										std = tlen.substring(tlen.indexOf(",") + 1);
										vor = vor.trim();
										std = std.trim();
										tlen = (Integer.parseInt(vor) - Integer.parseInt(std)) + "";
									} else {
										tlen = tlen.trim();
									}
									int fl = Integer.parseInt(tlen);
									if (fl < 5) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}

									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("TINYINT")) {
									// Narrowing to TINYINT is judged by the data, not the
									// declaration. The result of dMax for column fn on tt is
									// compared with 255 when db.dbType is 'S' and with 999
									// otherwise.
									long dmax = dMax(db, databaseName, tt, fn);
									if (db.dbType == 'S') {
										// Example: a dMax result of 300 is refused here, but it
										// would pass on any other database type.
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										// Example: 999 passes and 1000 is refused.
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									// An accepted narrowing copies the value without modifiers.
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// --------------------------
							else if (sourceType.equals("INT")) {
								// From INT, LONGINT, FLOAT, DOUBLE, MONEY and CLOB copy as is.
								// Text and DECIMAL targets need 10 integer digits, and TINYINT,
								// SMALLINT and SMALLMONEY depend on the data.
								if (targetType.equals("LONGINT") || targetType.equals("FLOAT") || targetType.equals("DOUBLE")
										|| targetType.equals("MONEY") || targetType.equals("CLOB")) {
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("DECIMAL") || targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									String std = "";
									String vor = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									if (targetType.equals("DECIMAL")) {
										vor = tlen.substring(0, tlen.indexOf(","));
										std = tlen.substring(tlen.indexOf(",") + 1);
										vor = vor.trim();
										std = std.trim();
										tlen = (Integer.parseInt(vor) - Integer.parseInt(std)) + "";
									} else {
										tlen = tlen.trim();
									}
									int fl = Integer.parseInt(tlen);
									// With a limit of 10, DECIMAL(12,2) gives fl 10 and passes;
									// DECIMAL(10,2) gives 8 and VARCHAR(9) gives 9, and both are
									// refused.
									if (fl < 10) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("TINYINT")) {
									// Same TINYINT limits as for a SMALLINT source, applied to the
									// dMax result of the INT column.
									long dmax = dMax(db, databaseName, tt, fn);
									if (db.dbType == 'S') {
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("SMALLINT")) {
									long dmax = dMax(db, databaseName, tt, fn);
									// SMALLINT allows up to 32767 on every database type except
									// 'O', which allows up to 99999. A dMax result of 40000 is
									// refused on 'S' or 'D' but passes on 'O'.
									if (db.dbType != 'O') {
										if (dmax > Short.MAX_VALUE) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 99999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("SMALLMONEY")) {
									long dmax = dMax(db, databaseName, tt, fn);
									if (db.dbType == 'S') {
										// SMALLMONEY allows at most 214748 on 'S' and 999999
										// elsewhere, so a dMax result of 500000 is refused only on
										// 'S'.
										if (dmax > 214748) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// -----------------------------------------
							else if (sourceType.equals("LONGINT")) {
								// From LONGINT, FLOAT, DOUBLE and CLOB copy as is. Text and
								// DECIMAL targets need 19 integer digits, and every narrower
								// integer or money target depends on the data.
								if (targetType.equals("FLOAT") || targetType.equals("DOUBLE") || targetType.equals("CLOB")) {
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("DECIMAL") || targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									String std = "";
									String vor = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									if (targetType.equals("DECIMAL")) {
										vor = tlen.substring(0, tlen.indexOf(","));
										std = tlen.substring(tlen.indexOf(",") + 1);
										vor = vor.trim();
										std = std.trim();
										tlen = (Integer.parseInt(vor) - Integer.parseInt(std)) + "";
									} else {
										tlen = tlen.trim();
									}
									int fl = Integer.parseInt(tlen);
									// With a limit of 19, DECIMAL(20,1) gives fl 19 and passes;
									// DECIMAL(20,2) and CHAR(18) both give 18 and are refused.
									if (fl < 19) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("TINYINT")) {
									// TINYINT from LONGINT uses the same data limits as the
									// narrower sources: 255 on 'S' and 999 elsewhere.
									long dmax = dMax(db, databaseName, tt, fn);
									if (db.dbType == 'S') {
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("SMALLINT")) {
									// SMALLINT from LONGINT: 32767, or 99999 on 'O'.
									long dmax = dMax(db, databaseName, tt, fn);
									if (db.dbType != 'O') {
										if (dmax > Short.MAX_VALUE) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 99999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("INT")) {
									long dmax = dMax(db, databaseName, tt, fn);
									// 2147483647 equals Integer.MAX_VALUE and is the limit on
									// every database type; a dMax result of 2147483648 refuses the
									// column.
									if (dmax > Integer.MAX_VALUE) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									} else {
										ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
												.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
									}
								} else if (targetType.equals("SMALLMONEY")) {
									// SMALLMONEY from LONGINT uses the same bounds as from INT:
									// 214748 on 'S' and 999999 elsewhere.
									long dmax = dMax(db, databaseName, tt, fn);
									if (db.dbType == 'S') {
										if (dmax > 214748) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("MONEY")) {
									long dmax = dMax(db, databaseName, tt, fn);
									if (db.dbType == 'S') {
										// Math.pow(2, 63) / 10000 is 922337203685477.58 as a
										// double, and the long cast gives 922337203685477, the
										// largest value accepted on 'S'.
										if (dmax > (long) (Math.pow(2, 63) / 10000)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										// Elsewhere the bound is exclusive: 10^15 or more is
										// refused, so 999999999999999 (15 digits) is the largest
										// accepted value.
										if (dmax >= Math.pow(10, 15)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									// Accepted MONEY from an integer source is copied without a
									// Round modifier.
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// ---------------------------
							else if (sourceType.equals("FLOAT")) {
								// From FLOAT, DOUBLE and CLOB copy as is and text targets compare
								// lengths. DECIMAL, integer and money targets are checked against
								// the data, then need confirmation and get the Round modifiers.
								if (targetType.equals("DOUBLE") || targetType.equals("CLOB")) {
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("DECIMAL")) {
									String tlen = "";
									String std = "";
									String vor = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									vor = tlen.substring(0, tlen.indexOf(","));
									std = tlen.substring(tlen.indexOf(",") + 1);
									vor = vor.trim();
									std = std.trim();
									// Example: "(10,3)" gives vor 10, std 3 and fl 7; std is kept
									// for @@Nachkomma below.
									tlen = (Integer.parseInt(vor) - Integer.parseInt(std)) + "";
									int fl = Integer.parseInt(tlen);
									// fl is compared with dMaxLenRound for column fn, called with
									// 0 as its last argument. With fl 7, a result of 8 refuses the
									// column and a result of 7 passes.
									if (fl < dMaxLenRound(db, databaseName, tt, fn, 0)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										// JOptionPane.ERROR_MESSAGE has the value 0, the same as
										// YES_NO_OPTION, so this dialog offers Yes and No. Only
										// No, returned as 1, aborts; Yes, or closing the window
										// (-1), lets the conversion go on.
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										// The question is asked only with popup, so without
										// dialogs the conversion proceeds to rounding without
										// asking.
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									String Modifier1conv = "";
									String Modifier2conv = "";
									// The Round modifier pair comes from
									// InsertData/Modifier1/Round and Modifier2/Round; only the
									// second half has a placeholder, @@Nachkomma, replaced before
									// use.
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									// @@Nachkomma gets the target scale, e.g. 3 for DECIMAL(10,3);
									// going through Integer.parseInt turns a written "03" into
									// "3".
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", Integer.parseInt(std) + "");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									// Text targets only need a declared length at least as large
									// as the dMaxLen result for the column, and no rounding is
									// applied. FLOAT into VARCHAR(12) is refused when dMaxLen
									// returns 13.
									String tlen = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									int fl = Integer.parseInt(tlen.trim());
									if (fl < dMaxLen(db, databaseName, tt, fn)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}

									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("TINYINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// Integer targets check the dMaxRound result, with 0 as its
									// last argument and cast to long, against the integer limits;
									// the cast drops any fraction the result still has.
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (db.dbType == 'S') {
										// Example: 255 passes on 'S' and 256 is refused; elsewhere
										// values up to 999 pass.
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									// The question comes only after the range check has passed, so
									// the user is never asked about a column that is refused
									// anyway.
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									// @@Nachkomma is set to 0, the same 0 passed to dMaxRound for
									// the range check, so the check and the conversion use one
									// precision.
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// SMALLINT target: the dMaxRound result at 0 is compared with
									// 32767, or with 99999 on 'O'.
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (db.dbType != 'O') {
										if (dmax > Short.MAX_VALUE) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 99999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("INT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// INT target: the long is compared with 2147483647 on every
									// database type.
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (dmax > Integer.MAX_VALUE) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("LONGINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// LONGINT target: the dMaxRound result at 0 is cast to long
									// and, once accepted, is confirmed and rounded with
									// @@Nachkomma 0 like the narrower integer targets.
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (dmax > Long.MAX_VALUE) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLMONEY")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// Money targets are checked at 4 places: dMaxRound gets 4 and
									// its result is narrowed to float. The Round template later
									// gets @@Nachkomma 4, so check and conversion agree.
									float dmax = (float) dMaxRound(db, databaseName, tt, fn, 4);
									if (db.dbType == 'S') {
										// SMALLMONEY: a value above 214748 on 'S', or above 999999
										// elsewhere, is refused.
										if (dmax > 214748) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "4");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("MONEY")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									float dmax = (float) dMaxRound(db, databaseName, tt, fn, 4);
									if (db.dbType == 'S') {
										// MONEY on 'S': the bound is (float)(2^63 / 10000), about
										// 9.223372E14 as a float.
										if (dmax > (float) (Math.pow(2, 63) / 10000)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {

										// Elsewhere a value of 10^16 or more is refused here, a
										// bound one digit longer than the 10^15 used for an INT
										// source.
										if (dmax >= (long) Math.pow(10, 16)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "4");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// ---------------------------------------------------------
							else if (sourceType.equals("DOUBLE")) {
								// From DOUBLE, only CLOB copies as is. FLOAT is checked against
								// the data without rounding, and text, integer, money and DECIMAL
								// targets follow the FLOAT-source rules.
								if (targetType.equals("CLOB")) {
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									// Example: "(20)" gives fl 20, which is refused when dMaxLen
									// returns more than 20.
									int fl = Integer.parseInt(tlen.trim());
									if (fl < dMaxLen(db, databaseName, tt, fn)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("FLOAT")) {
									// FLOAT from DOUBLE: the float from dMaxF is compared with 3.4
									// * 10^38 narrowed to float. No Round modifier is added, since
									// FLOAT keeps fractions.
									float dmax = dMaxF(db, databaseName, tt, fn);
									if (dmax > (float) (3.4 * Math.pow(10, 38))) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("TINYINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// TINYINT from DOUBLE: the same limits, confirmation and
									// rounding to 0 places as from FLOAT.
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (db.dbType == 'S') {
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// SMALLINT from DOUBLE: 32767, or 99999 on 'O', after rounding
									// at 0.
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (db.dbType != 'O') {
										if (dmax > Short.MAX_VALUE) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 99999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("INT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// INT from DOUBLE: at most 2147483647 after rounding at 0.
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (dmax > Integer.MAX_VALUE) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("LONGINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (dmax > Long.MAX_VALUE) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLMONEY")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// SMALLMONEY from DOUBLE: checked at 4 places as a float,
									// then, after confirmation, rounded with @@Nachkomma 4.
									float dmax = (float) dMaxRound(db, databaseName, tt, fn, 4);
									if (db.dbType == 'S') {
										if (dmax > 214748) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "4");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("MONEY")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									float dmax = (float) dMaxRound(db, databaseName, tt, fn, 4);
									if (db.dbType == 'S') {
										// On 'S' this compares the float with the long
										// 922337203685477; Java promotes the long to float for the
										// comparison.
										if (dmax > (long) (Math.pow(2, 63) / 10000)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {

										// Elsewhere a value of 10^16 or more is refused, as for a
										// FLOAT source.
										if (dmax >= (long) Math.pow(10, 16)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "4");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("DECIMAL")) {
									String tlen = "";
									String std = "";
									String vor = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									vor = tlen.substring(0, tlen.indexOf(","));
									std = tlen.substring(tlen.indexOf(",") + 1);
									vor = vor.trim();
									std = std.trim();
									// DOUBLE into DECIMAL is tested after the integer and money
									// targets: "(18,4)" gives fl 14, which must be at least the
									// dMaxLenRound result at 0.
									tlen = (Integer.parseInt(vor) - Integer.parseInt(std)) + "";
									int fl = Integer.parseInt(tlen);
									if (fl < dMaxLenRound(db, databaseName, tt, fn, 0)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									String Modifier1conv = "";
									String Modifier2conv = "";
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									// Rounding here goes to the target scale std, e.g. 4 for
									// "(18,4)", not to 0.
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", Integer.parseInt(std) + "");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// --------------------------------------------
							else if (sourceType.equals("DECIMAL")) {
								// DECIMAL into DECIMAL compares only the declarations: no query
								// runs and no modifier is applied.
								if (targetType.equals("DECIMAL")) {
									String slength = "0";
									String tlength = "0";
									// vlan is reduced to the source precision and slength to the
									// source scale, so "(10,2)" gives vlan "10" and slength "2".
									String vlan = sExp.getAttributeValue("length");
									slength = sExp.getAttributeValue("length");
									if (vlan.charAt(0) == '(') {
										vlan = vlan.substring(1);
									}
									// The comma and everything after it are cut off for the
									// precision; for a length without a comma, such as "(10)", the
									// trailing ")" is cut instead.
									if (vlan.indexOf(",") > -1) {
										vlan = vlan.substring(0, vlan.indexOf(","));
									}
									if (vlan.endsWith(")")) {
										vlan = vlan.substring(0, vlan.length() - 1);
									}
									vlan = vlan.trim();
									// Without a comma the scale stays 1, so "(10)" is handled as
									// (10,1).
									int sourceScale = 1;
									if (slength.indexOf(",") > -1) {
										if (slength.charAt(slength.length() - 1) == ')') {
											slength = slength.substring(0, slength.length() - 1);
										}
										slength = slength.substring(slength.indexOf(",") + 1);
										slength = slength.trim();
										sourceScale = Integer.parseInt(slength);
									}
									int sourcePrecision = Integer.parseInt(vlan);
									// The target length is split the same way into targetPrecision
									// and targetScale.
									vlan = oExp.getAttributeValue("length");
									tlength = oExp.getAttributeValue("length");
									if (vlan.charAt(0) == '(') {
										vlan = vlan.substring(1);
									}
									if (vlan.indexOf(",") > -1) {
										vlan = vlan.substring(0, vlan.indexOf(","));
									}
									if (vlan.endsWith(")")) {
										vlan = vlan.substring(0, vlan.length() - 1);
									}
									vlan = vlan.trim();
									int targetScale = 1;
									if (tlength.indexOf(",") > -1) {
										if (tlength.charAt(tlength.length() - 1) == ')') {
											tlength = tlength.substring(0, tlength.length() - 1);
										}
										tlength = tlength.substring(tlength.indexOf(",") + 1);
										tlength = tlength.trim();
										targetScale = Integer.parseInt(tlength);
									}
									int targetPrecision = Integer.parseInt(vlan);
									// Neither part may shrink: (10,2) into (12,1) fails on scale,
									// into (8,2) or (10,3) on the integer digits, and into (12,3) passes.
									if (targetPrecision - targetScale < sourcePrecision - sourceScale || targetScale < sourceScale) {
										if (popup) {
											// This message adds the raw length attributes to both
											// type names, e.g. DECIMAL(10,2) and DECIMAL(8,2).
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
															+ sourceType + sExp.getAttributeValue("length") + " nach " + targetType
															+ oExp.getAttributeValue("length")
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("FLOAT") || targetType.equals("DOUBLE") || targetType.equals("CLOB")) {
									// DECIMAL into FLOAT, DOUBLE or CLOB copies without any check.
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									// A text target from DECIMAL compares its declared length with
									// dMaxLen; nothing is rounded.
									int fl = Integer.parseInt(tlen.trim());
									if (fl < dMaxLen(db, databaseName, tt, fn)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}

									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("TINYINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// Integer and money targets from DECIMAL follow the FLOAT
									// rules: a range check on dMaxRound, then confirmation, then
									// Round with 0 or 4 places.
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (db.dbType == 'S') {
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();

									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (db.dbType != 'O') {
										if (dmax > Short.MAX_VALUE) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 99999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("INT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// INT from DECIMAL: at most 2147483647 after rounding at 0.
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (dmax > Integer.MAX_VALUE) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("LONGINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (dmax > Long.MAX_VALUE) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLMONEY")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// SMALLMONEY from DECIMAL: 214748 on 'S' and 999999 elsewhere,
									// rounded to 4 places.
									float dmax = (float) dMaxRound(db, databaseName, tt, fn, 4);
									if (db.dbType == 'S') {
										if (dmax > 214748) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "4");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("MONEY")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									float dmax = (float) dMaxRound(db, databaseName, tt, fn, 4);
									if (db.dbType == 'S') {
										if (dmax > (long) (Math.pow(2, 63) / 10000)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {

										// Elsewhere a value of 10^16 or more is refused.
										if (dmax >= (long) Math.pow(10, 16)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}

									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "4");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// --------------------------------------------
							else if (sourceType.equals("SMALLMONEY")) {
								// From SMALLMONEY, MONEY, FLOAT, DOUBLE and CLOB copy as is and
								// text targets compare lengths. Integer targets round to 0 places
								// and DECIMAL to its own scale.
								if (targetType.equals("FLOAT") || targetType.equals("DOUBLE") || targetType.equals("CLOB")
										|| targetType.equals("MONEY")) {
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									int fl = Integer.parseInt(tlen.trim());
									// Example: VARCHAR(8) is refused when dMaxLen returns 9.
									if (fl < dMaxLen(db, databaseName, tt, fn)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");

								} else if (targetType.equals("TINYINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// TINYINT from SMALLMONEY: 255 on 'S' and 999 elsewhere, after
									// rounding at 0.
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (db.dbType == 'S') {
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (db.dbType != 'O') {
										if (dmax > Short.MAX_VALUE) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 99999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("INT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// INT from SMALLMONEY: at most 2147483647.
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (dmax > Integer.MAX_VALUE) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("LONGINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (dmax > Long.MAX_VALUE) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("DECIMAL")) {
									String tlen = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									// std2 and vor2 are parsed straight from "(p,s)". A target
									// length without a comma makes indexOf return -1, so
									// substring(0, -1) throws and the catch block refuses the
									// column.
									int std2 = Integer.parseInt(tlen.substring(tlen.indexOf(",") + 1).trim());
									int vor2 = Integer.parseInt(tlen.substring(0, tlen.indexOf(",")).trim());
									// Example: "(12,4)" gives std2 4, vor2 12 and fl 8, so a
									// dMaxLenRound result of 9 refuses the column.
									int fl = vor2 - std2;
									if (fl < dMaxLenRound(db, databaseName, tt, fn, 0)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									String Modifier1conv = "";
									String Modifier2conv = "";
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									// @@Nachkomma takes std2, the target scale, so "(12,4)" rounds
									// to 4 places.
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", std2 + "");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// ----------------------------------------------
							else if (sourceType.equals("MONEY")) {
								// From MONEY, FLOAT, DOUBLE and CLOB copy as is, and text and
								// DECIMAL targets compare lengths. Integer targets round to 0,
								// while SMALLMONEY gets a range check only.
								if (targetType.equals("FLOAT") || targetType.equals("DOUBLE") || targetType.equals("CLOB")) {
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									int fl = Integer.parseInt(tlen.trim());
									// Equal lengths are allowed: CHAR(25) passes when dMaxLen
									// returns 25.
									if (fl < dMaxLen(db, databaseName, tt, fn)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");

								} else if (targetType.equals("TINYINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// TINYINT from MONEY: 255 or 999 after rounding at 0, then
									// confirmation.
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (db.dbType == 'S') {
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// SMALLINT from MONEY: 32767, or 99999 on 'O'.
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (db.dbType != 'O') {
										if (dmax > Short.MAX_VALUE) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 99999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("INT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// INT from MONEY: at most 2147483647.
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (dmax > Integer.MAX_VALUE) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("LONGINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									long dmax = (long) dMaxRound(db, databaseName, tt, fn, 0);
									if (dmax > Long.MAX_VALUE) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("DECIMAL")) {
									String tlen = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									// DECIMAL from MONEY is parsed like the SMALLMONEY branch, so
									// "(19,4)" gives fl 15.
									int std2 = Integer.parseInt(tlen.substring(tlen.indexOf(",") + 1).trim());
									int vor2 = Integer.parseInt(tlen.substring(0, tlen.indexOf(",")).trim());
									int fl = vor2 - std2;
									if (fl < dMaxLenRound(db, databaseName, tt, fn, 0)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									String Modifier1conv = "";
									String Modifier2conv = "";
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
										if (option == JOptionPane.NO_OPTION) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									// Rounds to the target scale std2.
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", std2 + "");
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLMONEY")) {
									// SMALLMONEY from MONEY is range-checked at 4 places, 214748
									// on 'S' and 999999 elsewhere. It is then copied with no
									// prompt and no Round modifier.
									float dmax = (float) dMaxRound(db, databaseName, tt, fn, 4);
									if (db.dbType == 'S') {
										if (dmax > 214748) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							} else if (sourceType.equalsIgnoreCase("MBLOB") && targetType.equalsIgnoreCase("BLOB")) {
								// MBLOB into BLOB and MCLOB into CLOB are the only other accepted
								// pairs; both are matched ignoring case and copied unchanged.
								ganz = secondcolumn.replaceAll("\\@@ColumnName", fn).replaceAll("\\@@Modifier1", "")
										.replaceAll("\\@@Modifier2", "");
							} else if (sourceType.equalsIgnoreCase("MCLOB") && targetType.equalsIgnoreCase("CLOB")) {
								ganz = secondcolumn.replaceAll("\\@@ColumnName", fn).replaceAll("\\@@Modifier1", "")
										.replaceAll("\\@@Modifier2", "");
							} else {
								// Every remaining source type is refused, TIMESTAMP included
								// unless both copy flags were set.
								if (popup) {
									JOptionPane.showMessageDialog(parentComp,
											"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType + " nach "
													+ targetType + " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
											"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
								}
								return false;
							}
						} else {
							// Text sources: the declared source length is read so it can be
							// compared with the target's.
							String tlen = "";
							tlen = sExp.getAttributeValue("length");
							// Without a length attribute on the source column the fallback is
							// "(4000)" on 'O' and "(8000)" on 'S'. On other types tlen stays null,
							// the charAt below throws, and the catch block refuses the column.
							if (tlen == null) {
								switch (db.dbType) {
								case 'O':
									tlen = "(4000)";
									break;
								case 'S':
									tlen = "(8000)";
									break;
								default:
									break;
								}
							}
							if (tlen.charAt(0) == '(') {
								tlen = tlen.substring(1);
							}
							if (tlen.charAt(tlen.length() - 1) == ')') {
								tlen = tlen.substring(0, tlen.length() - 1);
							}
							// maxalt is parsed without trim, so only digits may stand between the
							// parentheses; "(50)" gives 50.
							int maxalt = Integer.parseInt(tlen);
							// CLOB takes text of any length unchanged, with no length check.
							if (targetType.equals("CLOB")) {
								ganz = secondcolumn.replaceAll("\\@@ColumnName", fn).replaceAll("\\@@Modifier1", "")
										.replaceAll("\\@@Modifier2", "");
							} else if (targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
								String tlen2 = "";
								tlen2 = oExp.getAttributeValue("length");
								if (tlen2.charAt(0) == '(') {
									tlen2 = tlen2.substring(1);
								}
								if (tlen2.charAt(tlen2.length() - 1) == ')') {
									tlen2 = tlen2.substring(0, tlen2.length() - 1);
								}
								// maxneu is the target's declared length, parsed the same way as
								// maxalt.
								int maxneu = Integer.parseInt(tlen2);
								boolean details = false;
								// Shortening is considered only when the target is declared
								// shorter than the source. VARCHAR(50) into VARCHAR(20) always
								// gets the Substring modifiers with @@ColumnLength 20.
								if (maxneu < maxalt) {
									// The user is asked only when the dMaxLen result exceeds
									// maxneu. If the column's data never exceeds 20 characters,
									// VARCHAR(50) into VARCHAR(20) is shortened without a
									// question.
									if (dMaxLen(db, databaseName, tt, fn) > maxneu) {
										if (popup) {
											int option = JOptionPane
													.showConfirmDialog(
															parentComp,
															"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																	+ sourceType + " " + maxalt + " nach " + targetType + " " + maxneu
																	+ " werden Zeichen abgeschnitten. Trotzdem fortfahren?",
															"Konvertierungsfehler", JOptionPane.YES_NO_OPTION,
															JOptionPane.QUESTION_MESSAGE);
											// No (1) aborts; any other answer keeps the Substring
											// modifiers.
											if (option == JOptionPane.NO_OPTION) {
												return false;
											}
										}
									}
									String Modifier1conv = "";
									String Modifier2conv = "";
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Substring")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Substring")).getValue();
									// @@ColumnLength in the second Substring half becomes the new
									// length, e.g. "20".
									Modifier2conv = Modifier2conv.replaceAll("\\@@ColumnLength", maxneu + "");
									// CHAR into VARCHAR wraps the whole expression in RTRIM, and
									// on 'O' in NVL with ' ' as well. With modifier halves M1 and
									// M2 the result is NVL(RTRIM(M1 ... M2), ' ').
									if (sourceType.equals("CHAR") && targetType.equals("VARCHAR")) {
										Modifier1conv = "RTRIM(" + Modifier1conv;
										Modifier2conv = Modifier2conv + ")";
										if (db.dbType == 'O') {
											Modifier1conv = "NVL(" + Modifier1conv;
											Modifier2conv = Modifier2conv + ", ' ')";
										}
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
									// details records that the Substring expression was built, so
									// the plain form below is skipped.
									details = true;
								}
								// Reached when the target is at least as long as the source, e.g.
								// CHAR(10) into VARCHAR(20): the column is copied as is apart from
								// the CHAR-to-VARCHAR wrapping.
								if (details == false) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// Here both halves start empty, so CHAR into VARCHAR on 'O'
									// gives exactly "NVL(RTRIM(" and "), ' ')", and on other types
									// "RTRIM(" and ")".
									if (sourceType.equals("CHAR") && targetType.equals("VARCHAR")) {
										Modifier1conv = "RTRIM(" + Modifier1conv;
										Modifier2conv = Modifier2conv + ")";
										if (db.dbType == 'O') {
											Modifier1conv = "NVL(" + Modifier1conv;
											Modifier2conv = Modifier2conv + ", ' ')";
										}
									}
									ganz = secondcolumn.replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								}
							} else {
								// Text sources accept only CLOB, CHAR and VARCHAR as targets.
								if (popup) {
									JOptionPane.showMessageDialog(
											parentComp,
											"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType + " nach "
													+ targetType + " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
											"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
								}
								return false;
							}
						}
					}
					String entryWithoutNull = "";
					String entryWithDefault = "";

					// The NULL placeholders are simply removed when v[f][5] is true, or unless the
					// source Column has a null attribute and the target Column has none. Only that
					// combination, with v[f][5] false, gets a default in place of NULL.
					if ((Boolean) v[f][5] || !(sExp.getAttribute("null") != null && oExp.getAttribute("null") == null)) {
						entryWithoutNull = ganz.replaceAll("\\@@IsNull1", "");
						entryWithoutNull = entryWithoutNull.replaceAll("\\@@IsNull2", "");

						// With both placeholders removed, the entry joins the select list as
						// built.
						ganzAlles = ganzAlles + entryWithoutNull;
					} else {
						// NULL-Werte der Quelle durch einen Standardwert des Zieltyps ersetzen
						String isnull1 = "";
						String isnull2 = "";
						String defaultValue = "";
						// IsNull1 and IsNull2 are read for every column that gets a default; for
						// CLOB targets they are replaced below by the CLOB variants.
						isnull1 = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/IsNull1")).getValue();
						isnull2 = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/IsNull2")).getValue();
						// The default is '' for text types, a value from dtc for TIMESTAMP and 0
						// for every other type. It then passes through getCleanValue and finally
						// replaces @@Default.
						if (targetType.equals("CHAR") || targetType.equals("VARCHAR") || targetType.equals("CLOB")) {
							defaultValue = "''";
						} else if (targetType.equals("TIMESTAMP")) {
							// TIMESTAMP takes its default from dtc rather than dpd: the depend
							// attribute of the Default whose unified attribute is @@date.
							defaultValue = ((Element) xpe.selectSingleNode(dtc, "//Database[@id='" + db.dbType + "']/Default[@unified='@@date']"))
									.getAttributeValue("depend");
						} else {
							// Every other target type, numeric or not, gets 0.
							defaultValue = "0";
						}
						// getCleanValue gets the target type and the raw default, and its result
						// is what goes into the template.
						defaultValue = getCleanValue(db, targetType, defaultValue);

						if (targetType.equals("CLOB")) {
							isnull1 = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/IsNull1CLOB"))
									.getValue();
							isnull2 = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/IsNull2CLOB"))
									.getValue();
						}
						// Only the second half carries @@Default; the first half is inserted as
						// read.
						isnull2 = isnull2.replaceAll("\\@@Default", defaultValue);
						entryWithDefault = ganz.replaceAll("\\@@IsNull1", isnull1);
						entryWithDefault = entryWithDefault.replaceAll("\\@@IsNull2", isnull2);
						ganzAlles = ganzAlles + entryWithDefault;
					}
				}
			}
			// Teil is empty only when every v[f][2] was null; then no SQL runs and the method
			// still returns true.
			if (!Teil.equals("")) {
				// Each entry is expected to end in a comma and a space, and the last one is
				// trimmed by turning those two characters into one space: "a, b, " becomes "a, b
				// ". A list shorter than two characters makes charAt throw.
				if (ganzAlles.charAt(ganzAlles.length() - 2) == ',') {
					ganzAlles = ganzAlles.substring(0, ganzAlles.length() - 2) + " ";
				}
				if (Teil.charAt(Teil.length() - 2) == ',') {
					Teil = Teil.substring(0, Teil.length() - 2) + " ";
				}
				// Example: head + "a, b " + mid + mselect + "x, y " + from, with the target
				// columns in the same order as their select entries.
				String temp = head + Teil + mid + mselect + ganzAlles + from;
				// 'D' connections handle triggers by removing and rebuilding them around the
				// INSERT; all other types switch them off and on with the DisableTrigger and
				// EnableTrigger templates.
				if (db.dbType == 'D') {
					// The trigger is dropped before the INSERT is run or queued; dropTrigger
					// receives no pstack argument, but counts the triggers the stack drops or creates.
					this.dropTrigger(db, databaseName, table);
					if (pstack) {
						// With pstack the finished statement goes to addToTableStack with databaseName
						// instead of running now.
						addToTableStack(temp, databaseName);
					} else {
						// executeQuery is called with false and the finished statement.
						executeQuery(db, false, temp);
					}
					// The insert trigger is recreated from the target definition xml, then the
					// update trigger, which also gets vName; both calls receive pstack.
					this.createInsertTrigger(db, databaseName, xml, pstack);
					this.createUpdateTrigger(db, databaseName, vName, xml, pstack);
				} else {
					if (pstack) {
						// disable, insert and enable go as one three-element array, in that order,
						// so the INSERT sits between switching the triggers off and on again.
						addToTableStack(new String[] { disable, temp, enable }, databaseName);
					} else {
						// The same array goes to executeBatch when pstack is false.
						executeBatch(db, new String[] { disable, temp, enable });
					}
				}
			}
			// true means every mapped column was accepted and the statement was run or queued
			// without an exception.
			return true;
		} catch (Exception e) {

			// The message names the last fn, sourceType and targetType; when the failure came from
			// the final execution, these belong to the last column handled, not to a faulty one.
			if (popup) {
				JOptionPane.showMessageDialog(parentComp,
						"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType + " nach " + targetType
								+ " ist ein Fehler aufgetreten. Die Tabelle wurde nicht angelegt!", "Konvertierungsfehler",
						JOptionPane.ERROR_MESSAGE);
			}
			// The exception is not passed on, so false is the only signal and callers cannot tell
			// a refused conversion from a database error.
			return false;
		}

	}

  /*
   * Installs database triggers and stored procedures from an XML configuration string, adapting the
   * SQL to the connection's dbType character. Each method parses the configuration, then reads the
   * SQL body and the object's name attribute. It replaces the @@ placeholders, and may drop an
   * existing object of the same name using a template from the shared dpd document. It then runs the
   * new definition as a batch. Both methods return 0 on success and 1 otherwise.
   */
	/**
	 * Returns 1 for a failed create batch or an unrecognised dbType; exceptions from parsing,
	 * lookups or SQL propagate to the caller.
	 */
	public int createExtraTrigger(DBConnection dbc, String serverName, String database, String confValue) throws Exception {
		
		Document tr = new XMLTools().convertToDOM(confValue);
		Element tp = (Element) XPath.newInstance("Trigger").selectSingleNode(tr);	
		String triggerName = tp.getAttributeValue("name");
		Element sn;
		String query = "";
		switch (dbc.dbType) {
			case 'S' :
				
				//get correct schema name
				String suffix = getSchemaSuffix(database);
				
				// In replaceAll the pattern "\\@@Database" matches the literal text @@Database, so
				// with database "Sales" every @@Database in the body becomes Sales.
				query = tp.getValue().replaceAll("\\@@Database", database).replaceAll("\\@@Suffix", suffix);
			
				// Dropping an existing trigger first lets the create statement succeed when a
				// trigger of that name is already present.
				if (existsTrigger(dbc, database, triggerName)) {
					String deleteExistingTrigger = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType + "']/DropTrigger")).getValue();
					deleteExistingTrigger = deleteExistingTrigger.replaceAll("\\@@Database", database).replaceAll("\\@@TriggerName", triggerName);
					executeQuery(dbc, false, deleteExistingTrigger);
				}
				// The Use template switches the connection to the target database before the
				// create runs.
				sn = (Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType + "']/Use");
				executeQuery(dbc, false, sn.getTextTrim().replaceAll("\\@@Database", database));
				if (executeBatch(dbc, new String[]{query})) return 0;
				
				break;
			// 'O' skips the existence check and drop, and substitutes only @@Database.
			case 'O' :
				query = tp.getValue().replaceAll("\\@@Database", database);
				if (executeBatch(dbc, new String[]{query})) return 0;
				
				break;

			case 'D' :
				query = tp.getValue().replaceAll("\\@@Database", database);
				if (existsTrigger(dbc, database, triggerName)) {
					String deleteExistingTrigger = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType + "']/DropTrigger")).getValue();
					deleteExistingTrigger = deleteExistingTrigger.replaceAll("\\@@Database", database).replaceAll("\\@@TriggerName", triggerName);
					executeQuery(dbc, false, deleteExistingTrigger);
				}
				if (executeBatch(dbc, new String[]{query})) return 0;
				
				break;
			default:
				break;
		}
		return 1;		
	}
	
	/**
	 * Unlike createExtraTrigger, any exception, such as a missing StoredProcedure element or
	 * template, is caught and reported as 1.
	 */
	public int createStoredProcedure(DBConnection dbc, String serverName, String databaseName, String confValue) throws Exception {
		
		Document tr = new XMLTools().convertToDOM(confValue);
		String suffix;
		
		try {
			Element tp = (Element) XPath.newInstance("StoredProcedure").selectSingleNode(tr);
			String query = tp.getValue();
			String procName = tp.getAttributeValue("name");
			Element sn;
			// sn is looked up for every dbType but used only by the 'S' branch.
			sn = (Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType + "']/Use");
			switch (dbc.dbType) {
				case 'S':
					
					//get correct schema name
					suffix = getSchemaSuffix(databaseName);
	
					query = query.replaceAll("\\@@Suffix", suffix);
					if (existsStoredProcedure(dbc, databaseName, procName)){
						String deleteExistingProcedure = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType + "']/DropStoredProcedure")).getValue();
						deleteExistingProcedure = deleteExistingProcedure.replaceAll("\\@@ProcedureName", procName).replaceAll("\\@@Suffix", suffix);
						// Use and drop run in one batch so the drop applies to the target
						// database; the batch result is ignored.
						executeBatch(dbc, new String[]{sn.getTextTrim().replaceAll("\\@@Database", databaseName).replaceAll("\\@@Suffix", suffix), deleteExistingProcedure});
					}
					// Use is issued again because the earlier batch runs only when the procedure
					// already exists.
					executeQuery(dbc, false, sn.getTextTrim().replaceAll("\\@@Database", databaseName).replaceAll("\\@@Suffix", suffix));
					if (executeBatch(dbc, new String[]{query})) {
						return 0;
					} else {
						return 1;
					}
				case 'O':
					query = query.replaceAll("\\@@Database", databaseName);
					if (executeBatch(dbc, new String[]{query})) {
						return 0;
					} else {
						return 1;
					}
				case 'D':
					// 'D' substitutes @@Database in both the body and the drop template, where 'S'
					// uses @@Suffix instead.
					query = query.replaceAll("\\@@Database", databaseName);
				    if (existsStoredProcedure(dbc, databaseName, procName)){
						String deleteExistingProcedure = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType + "']/DropStoredProcedure")).getValue();
						deleteExistingProcedure = deleteExistingProcedure.replaceAll("\\@@Database", databaseName).replaceAll("\\@@ProcedureName", procName);
						executeBatch(dbc, new String[]{deleteExistingProcedure});
					}
					if (executeBatch(dbc, new String[]{query})) {
						return 0;
					} else {
						return 1;
					}
				default:
					return 1;
				}
		} catch (Exception e) { return 1; }
	}

  /*
   * Builds and installs an update trigger for one table from an XML table definition, filling SQL
   * templates that are looked up in the shared template document dpd by the connection's database
   * type. The table definition is scanned first to set three flags: whether all four status columns
   * exist, whether protocol fields are configured, and whether a number column exists. A branch per
   * database type then assembles a script from the template fragments and either runs it at once or
   * queues it through addToTableStack when defer is set. After the switch, a generic trigger built
   * from the Head, Update and Foot templates is the path taken for type 'D', and for type 'O' when
   * its batch reports failure and the status columns exist.
   */
  /**
   * <DL><DT>Title:</DT><DD>DBTools</DD> 
   * <DT>Description:</DT><DD>A collection of database management functions</DD> 
   */
	/**
	 * Returns true when a trigger was created or queued, and also when nothing needs to be created
	 * (no flags set, no PrimaryKeyDef); returns false for an unknown database type, a failed final
	 * batch or any exception inside the try.
	 */
	public boolean createUpdateTrigger (DBConnection conn, String dbName, String vName, String tableDef, boolean defer) throws Exception
	{
		
		// This parse runs outside the try, so an exception from it leaves through the throws
		// clause instead of turning into a false result.
		Document doc = new XMLTools().convertToDOM(tableDef);

		// collects the generated script; when case 'S' continues into case 'O' it still holds the previous script
		String sql = "";
		try {
			// The root TableDef element carries the TableName attribute and the ColumnDef,
			// PrimaryKeyDef and TriggerProtDef children read below.
			Element element = (Element)XPath.newInstance("TableDef").selectSingleNode(doc);
			// The name is only used as a replaceAll replacement below, so it is escaped once here.
			String tableName = Matcher.quoteReplacement(element.getAttributeValue("TableName"));
			// The column count bounds the cnr lookups, so columns are expected to be numbered 1..n
			// without gaps; a missing ColumnDef throws here and the method returns false.
			int colCount = element.getChild("ColumnDef").getChildren().size();
			
			Element column = null;
			int columnTypeExists = 0;//0=no,1=yes
			// Column names start with a three-character table prefix, so each name is lowercased
			// and the first three characters are dropped before comparing: "ABCXZST" becomes
			// "xzst".
			for (int i=1;i<=colCount;i++)
			{
				column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@cnr='" + i + "']");
				// Exceptions from a missing column or a name shorter than three characters are
				// swallowed, so such columns simply do not match.
				try{if (column.getAttributeValue("name").toLowerCase().substring(3).equals("xzst")) columnTypeExists = 1;}catch(Exception e){}
			}
			

			// Each nested scan resets the flag and runs only if the previous one matched, so
			// columnTypeExists ends as 1 only when the xzst, xntz, xart and stat columns all
			// exist.
			if (columnTypeExists!=0)
			{
				//xzst exists
				columnTypeExists = 0;
				for (int i=1;i<=colCount;i++)
				{
					column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@cnr='" + i + "']");
					try{if (column.getAttributeValue("name").toLowerCase().substring(3).equals("xntz")) columnTypeExists = 1;}catch(Exception e){}
				}
				if (columnTypeExists!=0)
				{
					//xntz exists
					columnTypeExists = 0;
					for (int i=1;i<=colCount;i++)
					{
						column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@cnr='" + i + "']");
						try{if (column.getAttributeValue("name").toLowerCase().substring(3).equals("xart")) columnTypeExists = 1;}catch(Exception e){}
					}
					if (columnTypeExists!=0)
					{
						//xart exists
						columnTypeExists = 0;
						
						for (int i=1;i<=colCount;i++)
						{
							column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@cnr='" + i + "']");
							try{if (column.getAttributeValue("name").toLowerCase().substring(3).equals("stat")) columnTypeExists = 1;}catch(Exception e){}
						}
					}
				}
			}

			String shortCut = ""; 
			// The prefix is taken from column 1 with its original case; on failure it stays empty
			// and the trigger name becomes just "_T_UPD".
			try{shortCut = ((Element)XPath.selectSingleNode(element, "ColumnDef/Column[@cnr='1']")).getAttributeValue("name").substring(0,3);}catch(Exception e){}

			int protFields = 0;//0=no,1=yes
			// The XMNR lookup is a case-sensitive XPath match on the uppercased prefix, e.g.
			// prefix "Abc" requires a column named exactly "ABCXMNR".
			if (XPath.selectSingleNode(element, "TriggerProtDef")!=null && XPath.selectSingleNode(element, "ColumnDef/Column[@name='" + shortCut.toUpperCase() + "XMNR']")!=null) protFields = 1;
			
			int protNr = 0;//0=no,1=yes
			for (int i=1;i<=colCount;i++)
			{
				column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@cnr='" + i + "']");
				// Unlike the XMNR test, this comparison ignores case: prefix "Abc" matches a
				// column "ABCNR" or "abcnr".
				try{if (column.getAttributeValue("name").toLowerCase().equals(shortCut.toLowerCase() + "nr")) protNr = 1;}catch(Exception e){}
			}

			// The type character selects the script dialect; any type other than 'D', 'S' or 'O'
			// returns false.
			switch (conn.dbType) {
			// Type 'D' builds nothing here and goes straight to the generic trigger after the
			// switch.
			case 'D':
				break;
			case 'S':
				// The 'S' script only logs protocol fields and status columns, so with neither
				// there is nothing to create and the call counts as success.
				if (protFields==0 && columnTypeExists==0) return true;
				
				// The Use statement is kept apart from the script so it can be run first, or
				// queued in front of it when deferring.
				String dbSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/Use")).getTextTrim().replaceAll("\\@@Database", dbName);
				
				int colPKCount = 0;
				// A table without a PrimaryKeyDef gets no trigger but still reports true.
				try{colPKCount = ((Element)XPath.selectSingleNode(element, "PrimaryKeyDef")).getChildren("Column").size();}catch(Exception e){return true;}
				
				//Primary Key
				String colPKDef[][] = new String[3][colPKCount];
				// Row 0 holds the key column name and row 1 its database type; the keys are read
				// in PKNummer order 1..n.
				for (int i=0;i<colPKCount;i++)
				{
					// The text of the key element is the column name, which is then looked up in
					// ColumnDef to get its type and length.
					column = (Element)XPath.selectSingleNode(element, "PrimaryKeyDef/Column[@PKNummer='" + (i+1) + "']");
					colPKDef[0][i] = column.getValue();
					//Column Definition
					column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@name='" + colPKDef[0][i] + "']");
					colPKDef[1][i] = column.getAttributeValue("type");
					colPKDef[1][i] = XTypeToDBType(conn.dbType, colPKDef[1][i], colPKDef[0][i]);
					// The length attribute text is appended to the mapped type as it stands, with
					// no separator added.
					if (column.getAttribute("length")!=null) colPKDef[1][i] += column.getAttributeValue("length");
				}
				
				//get Trigger Protokoll Fields
				// rows: 0=name, 1=type, 2=label, 3="x" for primary key columns, 4=length
				String colDef[][] = null;
				if (protFields!=0)
				{
					// Protocol columns are read in id order 1..n; row 2 gets the element text used
					// as the label in the protocol message, row 4 the optional length used to cut
					// the logged value.
					int colCount2 = ((Element)XPath.selectSingleNode(element, "TriggerProtDef")).getChildren("Column").size();
					colDef = new String[5][colCount2];
					for (int i=0;i<colCount2;i++)
					{
						column = (Element)XPath.selectSingleNode(element, "TriggerProtDef/Column[@id='" + (i+1) + "']");
						// The type in row 1 comes from the ColumnDef entry of the same name, so
						// every protocol column must also be defined there.
						colDef[0][i] = column.getAttributeValue("name");
						colDef[2][i] = column.getValue();
						if (column.getAttribute("length")!=null) colDef[4][i] = column.getAttributeValue("length");
						
						//Column Definition
						column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@name='" + colDef[0][i] + "']");
						colDef[1][i] = column.getAttributeValue("type");
	
						// Only CHAR, VARCHAR and DECIMAL are mapped and given their ColumnDef
						// length; other types keep the raw type text from the definition.
						if (colDef[1][i].toUpperCase().equals("CHAR") || colDef[1][i].toUpperCase().equals("VARCHAR") ||
								colDef[1][i].toUpperCase().equals("DECIMAL")) colDef[1][i] = XTypeToDBType(conn.dbType, colDef[1][i], colDef[0][i]) + column.getAttributeValue("length");
		
						for (int ii=0;ii<colPKCount;ii++)
						{
							// Protocol columns that are also key columns are marked "x" so the
							// declaration and column-list loops below skip them and they are not
							// declared twice.
							if (colPKDef[0][ii].toUpperCase().equals(colDef[0][i].toUpperCase())) colDef[3][i] = "x";
						}
					}
				}
				
				// Placeholders in the trigger templates:
				// @@Database, @@TriggerName, @@TableName, @@Mode, @@Datum, @@ShortCut,
				// @@ColumnName, @@Type, @@VerfName, @@ProtText, @@Value, @@Length
				
				if (existsTrigger(conn, dbName, shortCut + "_T_UPD"))
				{
					// Muss alten Trigger zuerst löschen
					String dropSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/DropTrigger")).getValue()
							.replaceAll("\\@@Database", dbName).replaceAll("\\@@TriggerName", shortCut + "_T_UPD");
					// With defer set, the old trigger is neither dropped nor queued; only the new
					// script goes onto the stack further down.
					if (!defer) executeBatch(conn, new String[]{dbSQL, dropSQL});
				}
				
				// Each fragment is trimmed except Head, so the header keeps its own line breaks;
				// if any named element is missing the cast call throws and the method returns
				// false.
				String uSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Head")).getText();
				String tDefinSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Declare")).getTextTrim();
				String tBegin1SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Update1")).getTextTrim();
				String tBegin1MidSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle1")).getTextTrim();
				String tBegin1_2SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Columns1")).getTextTrim();
				String tBegin1MidMidSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle2")).getTextTrim();
				String tBegin1_22SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Columns2")).getTextTrim();
				String tBegin1EndSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Update2")).getTextTrim();
				String tBegin1EndMidSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle3")).getTextTrim();
				String tBegin2SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle8")).getTextTrim();
				String tBegin12EndMidSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle10")).getTextTrim();
				String tBegin12SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Update3")).getTextTrim();
				// the Insert template is required here, although its text is not used
				((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Insert")).getTextTrim();
				String tBegin2_1SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle4")).getTextTrim();
				String tBegin2_0SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Columns3")).getTextTrim();

				String tBuildProtSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/text")).getTextTrim();
				String aktionSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/aktion")).getTextTrim();
				String convertSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/convert")).getTextTrim();
				String string1SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/string1")).getTextTrim();
				String string2SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/string2")).getTextTrim();
				String leftSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/left")).getTextTrim();
				String tBegin2MidMidSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle5")).getTextTrim();
				String tEndSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Foot")).getTextTrim();
				
				// The trigger is always named prefix + "_T_UPD", and @@Datum is stamped with the
				// current local time in dd.MM.yyyy HH:mm form.
				String pufSQL = uSQL.replaceAll("\\@@TriggerName", shortCut + "_T_UPD")
									.replaceAll("\\@@TableName", tableName)
									.replaceAll("\\@@Mode", "update")
									.replaceAll("\\@@Datum",(new SimpleDateFormat("dd.MM.yyyy HH:mm")).format(new Date())) + "\n";
				
				String pufSQL3 = "";
				for (int i=0;i<colPKDef[0].length;i++)
				{
					// The template is appended and then the placeholders are replaced across the
					// whole accumulated string; earlier copies are already filled, so each pass
					// only fills the new copy.
					pufSQL3 += tDefinSQL + "\n";
					pufSQL3 = pufSQL3.replaceAll("\\@@ColumnName", colPKDef[0][i].toLowerCase())
										.replaceAll("\\@@Type", colPKDef[1][i].toLowerCase());
				}

				String pufSQL4 = "";
				if (protFields!=0)
				{
					for (int i=0;i<colDef[0].length;i++)
					{
						if (colDef[3][i]==null || !colDef[3][i].equals("x"))
						{
							pufSQL4 += tDefinSQL + "\n";
							pufSQL4 = pufSQL4.replaceAll("\\@@ColumnName", colDef[0][i].toLowerCase())
												.replaceAll("\\@@Type", colDef[1][i].toLowerCase());
						}
					}
				}

				// The fixed fragments are joined in the order header, declarations, Update1,
				// column lists, Middle8, Middle10, Update3, where clause, protocol insert,
				// Middle5, Foot.
				String pufSQL5 = tBegin1SQL + "\n";

				// The first column list is Columns1 repeated for every key column and then every
				// non-key protocol column.
				String pufSQL6 = tBegin1MidSQL;
				String pufSQL6Inhalt = "";
				for (int i=0;i<colPKDef[0].length;i++)
				{
					pufSQL6Inhalt +=  " " + tBegin1_2SQL;
					pufSQL6Inhalt = pufSQL6Inhalt.replaceAll("\\@@ColumnName", colPKDef[0][i].toLowerCase());
				}
				if (protFields!=0)
				{
					for (int i=0;i<colDef[0].length;i++)
					{
						if (colDef[3][i]==null || !colDef[3][i].equals("x"))
						{
							pufSQL6Inhalt +=  " " + tBegin1_2SQL;
							pufSQL6Inhalt = pufSQL6Inhalt.replaceAll("\\@@ColumnName", colDef[0][i].toLowerCase());
						}
					}
				}
				pufSQL6+= pufSQL6Inhalt;
				// Both lists always end with the status columns; for prefix "Abc" this appends "
				// abcstat, abcxart".
				pufSQL6+= " " + "" + shortCut.toLowerCase() + "stat, " + shortCut.toLowerCase() + "xart" + "\n";

				// pufSQL7_1 is kept separately because the same Columns2 list is reused after
				// Middle5 further down.
				String pufSQL7 = tBegin1MidMidSQL;

				String pufSQL7_1="";
				for (int i=0;i<colPKDef[0].length;i++)
				{
					pufSQL7_1 +=  " " + tBegin1_22SQL;
					pufSQL7_1 = pufSQL7_1.replaceAll("\\@@ColumnName", colPKDef[0][i].toLowerCase());
				}
				if (protFields!=0)
				{
					for (int i=0;i<colDef[0].length;i++)
					{
						if (colDef[3][i]==null || !colDef[3][i].equals("x"))
						{
							pufSQL7_1 +=  " " + tBegin1_22SQL;
							pufSQL7_1 = pufSQL7_1.replaceAll("\\@@ColumnName", colDef[0][i].toLowerCase());
						}
					}
				}
				pufSQL7 += pufSQL7_1;
				pufSQL7+= " " + tBegin1EndSQL + "\n";
				pufSQL7+= "" + tBegin1EndMidSQL + "\n";

				// Only the Middle8 and Middle10 fragments get their placeholders filled here;
				// Update3 is used as stored.
				String pufSQL8 = tBegin2SQL.replaceAll("\\@@TableName", tableName) + "\n";
				String pufSQL9 = tBegin12EndMidSQL.replaceAll("\\@@ShortCut", shortCut.toLowerCase());
				String pufSQL10 = tBegin12SQL + "\n";
				String pufSQL11 = tBegin2_1SQL;
				String pufSQL11wheres = "";
				for (int i=0;i<colPKDef[0].length;i++)
				{
					pufSQL11wheres +=  " " + tBegin2_0SQL;
					pufSQL11wheres = pufSQL11wheres.replaceAll("\\@@ColumnName", colPKDef[0][i].toLowerCase());
					// On the last key the string is cut at its final "and", dropping the trailing
					// conjunction; the Columns3 template therefore has to contain "and", or
					// substring throws and the outer catch returns false.
					if (i==colPKDef[0].length-1) pufSQL11wheres = pufSQL11wheres.substring(0, pufSQL11wheres.lastIndexOf("and"));				
				}
				pufSQL11+= pufSQL11wheres + "\n";

				//get information fields
				if (protFields!=0)
				{
					// The protocol text is a SQL string expression: each column contributes a
					// quoted label and a value joined with '+', e.g. label "Name" first gives
					// "'Name ' + " followed by the value expression.
					String tBuildProtSQLInh = "";
					for (int i=0;i<colDef[0].length;i++)
					{
						// Only the first entry opens the literal without a leading newline and
						// '+'; later entries start on a new line and append to the previous value.
						if (i==0) tBuildProtSQLInh+= "'";
						else tBuildProtSQLInh+= "\n+ ' ";
						tBuildProtSQLInh+= colDef[2][i].trim() + " '";
						tBuildProtSQLInh+= " + ";
						
						String protValue;
						// The column name is put into the convert template, which is wrapped in
						// the left template only when a protocol length is given.
						if (colDef[4][i]!=null)
							protValue = leftSQL.replaceAll("\\@@Value", convertSQL.replaceAll("\\@@Value", colDef[0][i].trim().toLowerCase()));
						else
							protValue = convertSQL.replaceAll("\\@@Value", colDef[0][i].trim().toLowerCase());
						
						String pads;
						// Non-character types get the string1 and string2 fragments inserted
						// around the converted value; for CHAR, VARCHAR and TEXT those
						// placeholders are simply removed.
						if (!colDef[1][i].toUpperCase().startsWith("CHAR") && !colDef[1][i].toUpperCase().startsWith("VARCHAR")
								&& !colDef[1][i].toUpperCase().startsWith("TEXT"))
							pads = protValue.replaceAll("@@string1", string1SQL).replaceAll("@@string2", string2SQL);
						else
							pads = protValue.replaceAll("@@string1", "").replaceAll("@@string2", "");
						
						// @@Length is filled only when a length was given, which is also the only
						// case where the left template is used.
						if (colDef[4][i]!=null) pads = pads.replaceAll("\\@@Length", colDef[4][i]);
						tBuildProtSQLInh += pads;
					}
					// The aktion fragment closes the message expression before it is put into the
					// Prot/text template.
					tBuildProtSQLInh = tBuildProtSQLInh + aktionSQL;
					String protSQL = tBuildProtSQL.replaceAll("\\@@ShortCut", shortCut.toLowerCase())
										.replaceAll("\\@@VerfName", vName.toUpperCase())
										.replaceAll("\\@@TableName", tableName.toUpperCase())
										.replaceAll("\\@@ProtText", tBuildProtSQLInh);
					// In this branch the protocol target database is "cabs" plus the suffix
					// derived from dbName, not dbName itself as in the 'O' branch.
					protSQL = protSQL.replaceAll("\\@@Database", "cabs" + getSchemaSuffix(dbName));

					pufSQL11+= protSQL + "\n";
				}

				// The block after Middle5 repeats the same Columns2 list built for pufSQL7,
				// followed again by Update2.
				String pufSQL12 = tBegin2MidMidSQL;
				pufSQL12 += pufSQL7_1 + " " + tBegin1EndSQL + "\n";

				 String pufSQLEnd = tEndSQL;
				 
				 sql = pufSQL + pufSQL3 + pufSQL4 + pufSQL5 + pufSQL6 + pufSQL7 + 
							pufSQL8 + pufSQL9 + pufSQL10 + pufSQL11 + pufSQL12 + pufSQLEnd;
				 while (sql.indexOf("  ") > 0) sql = sql.replaceAll("  ", " ");
				 // Templates and joins leave doubled spaces, indented lines, tabs and blank lines;
				 // these passes reduce the script to single spaces and single line breaks.
				 sql = sql.replaceAll("\n ", "\n").replaceAll("\t", " ");
				 while (sql.indexOf("\n\n") > 0) sql = sql.replaceAll("\n\n", "\n");

				 // A deferred script is queued together with its Use statement so both run in the
				 // same order later.
				 if (defer)
				 {
					addToTableStack(new String[]{dbSQL, sql}, dbName);
					return true;
				 }
				 // The Use statement runs on its own before the trigger script; only a successful
				 // batch ends the method here.
				 executeQuery(conn, false, dbSQL);
				 if (executeBatch(conn, new String[]{sql})) return true;
				 // no break: continues with case 'O'
				
			case 'O':
				// This branch also handles the number column, so protNr alone is enough to build a
				// trigger.
				if (protFields==0 && protNr==0 && columnTypeExists==0) return true;
				
				// These variables were declared in case 'S'; Java shares one scope across switch
				// cases, so they are reassigned here.
				colPKCount = 0;
				try{colPKCount = ((Element)XPath.selectSingleNode(element, "PrimaryKeyDef")).getChildren("Column").size();}catch(Exception e){return true;}
				
				//Primary Key
				colPKDef = new String[2][colPKCount];
				// Only name and type rows are needed in this branch, so the key table has two rows
				// instead of three.
				for (int i=0;i<colPKCount;i++)
				{
					column = (Element)XPath.selectSingleNode(element, "PrimaryKeyDef/Column[@PKNummer='" + (i+1) + "']");
					colPKDef[0][i] = column.getValue();
					//Column Definition
					column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@name='" + colPKDef[0][i] + "']");
					colPKDef[1][i] = column.getAttributeValue("type");
					colPKDef[1][i] = XTypeToDBType(conn.dbType, colPKDef[1][i], colPKDef[0][i]);
					if (column.getAttribute("length")!=null) colPKDef[1][i] += column.getAttributeValue("length");
				}

				//get Trigger Protokoll Fields
				colDef = null;
				// Protocol columns are collected exactly as in the 'S' branch, including the "x"
				// mark for key columns.
				if (protFields!=0)
				{
					int colCount2 = ((Element)XPath.selectSingleNode(element, "TriggerProtDef")).getChildren("Column").size();
					colDef = new String[5][colCount2];
					for (int i=0;i<colCount2;i++)
					{
						column = (Element)XPath.selectSingleNode(element, "TriggerProtDef/Column[@id='" + (i+1) + "']");
						colDef[0][i] = column.getAttributeValue("name");
						colDef[2][i] = column.getValue();
						if (column.getAttribute("length")!=null) colDef[4][i] = column.getAttributeValue("length");
						
						//Column Definition
						column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@name='" + colDef[0][i] + "']");
						colDef[1][i] = column.getAttributeValue("type");
	
						if (colDef[1][i].toUpperCase().equals("CHAR") || colDef[1][i].toUpperCase().equals("VARCHAR") ||
								colDef[1][i].toUpperCase().equals("DECIMAL")) colDef[1][i] = XTypeToDBType(conn.dbType, colDef[1][i], colDef[0][i]) + column.getAttributeValue("length");
		
						for (int ii=0;ii<colPKCount;ii++)
						{
							if (colPKDef[0][ii].toUpperCase().equals(colDef[0][i].toUpperCase())) colDef[3][i] = "x";
						}
					}
				}
				
				// This branch uses its own template set: Declare0..3, Begin, Insert, Column,
				// Foot1..3, besides Head, Middle1, Middle2 and the Prot fragments.
				uSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Head")).getText();
				String tDefinSQL1 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Declare0")).getTextTrim();
				String tDefinSQL2 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Declare1")).getTextTrim();
				String tDefinSQL3 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Declare2")).getTextTrim();
				String tDefinSQL4 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Declare3")).getTextTrim();
				String tFoot1SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Insert")).getTextTrim();
				String tFoot1_0SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Begin")).getTextTrim();
				String tFoot1_1SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle1")).getTextTrim();
				String tFoot1_2SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Column")).getTextTrim();
				String tFoot1_3SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle2")).getTextTrim();
				String tFoot1_4SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Foot1")).getTextTrim();

				tBuildProtSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/text")).getTextTrim();
				aktionSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/aktion")).getTextTrim();
				convertSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/convert")).getTextTrim();
				string1SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/string1")).getTextTrim();
				string2SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/string2")).getTextTrim();
				leftSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/left")).getTextTrim();
				String tFoot1_5SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Foot2")).getTextTrim();
				tEndSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Foot3")).getTextTrim();

				 // Unlike the 'S' header, @@Database and @@ShortCut are filled here as well.
				 sql += uSQL.replaceAll("\\@@Database", dbName)
				 	.replaceAll("\\@@TriggerName", shortCut + "_T_UPD")
					.replaceAll("\\@@TableName", tableName)
					.replaceAll("\\@@ShortCut", shortCut)
				 	.replaceAll("\\@@Datum",(new SimpleDateFormat("dd.MM.yyyy HH:mm")).format(new Date())) + "\n";
				 
				 // Declaration order is Declare0 for any protocol or number logic, Declare2 for
				 // the number column, Declare3 for protocol fields, then Begin, then Declare1 only
				 // when all four status columns exist.
				 if (protFields!=0 || protNr!=0) sql += tDefinSQL1 + "\n";
				 if (protNr!=0)
					 sql += tDefinSQL3.replaceAll("\\@@TableName", tableName).replaceAll("\\@@ShortCut", shortCut)  + "\n";
				 if (protFields!=0) sql += tDefinSQL4 + "\n";
				 sql += tFoot1_0SQL + "\n";
				 // Declare1 is the status-column block, emitted after Begin rather than among the
				 // declarations.
				 if (columnTypeExists!=0) sql += tDefinSQL2.replaceAll("\\@@ShortCut", shortCut)  + "\n";
				 
				 // Insert is always emitted, with only the prefix filled in.
				 sql += tFoot1SQL.replaceAll("\\@@ShortCut", shortCut) + "\n";
				 if (protNr!=0)
				 {
					 // The Middle1 fragment reads the table, and its where clause gets one Column
					 // condition per key column.
					 String tFoot11SQL = tFoot1_1SQL
					 		.replaceAll("\\@@Database", dbName)
					 		.replaceAll("\\@@TableName", tableName)
					 		.replaceAll("\\@@ShortCut", shortCut);
					 String tFoot11WheresSQL = "";
					 for (int i=0;i<colPKCount;i++)
					 {
						 // Key columns named prefix + "nr" or prefix + "nrh" are left out of the
						 // condition; with prefix "abc" and keys abcnr and mandant only mandant
						 // gets a clause.
						 if (!colPKDef[0][i].trim().toLowerCase().equals(shortCut.toLowerCase() + "nr") &&
								 !colPKDef[0][i].trim().toLowerCase().equals(shortCut.toLowerCase() + "nrh"))
						 {
							 tFoot11WheresSQL += " " + tFoot1_2SQL;
							 tFoot11WheresSQL = tFoot11WheresSQL.replaceAll("\\@@ColumnName", colPKDef[0][i].toLowerCase());
						 }
						 // The trailing "and" is cut only when there is more than one key; if
						 // every key was excluded, the empty string has no "and" and substring
						 // throws, which ends in false.
						 if (i==colPKCount-1 && colPKCount>1) tFoot11WheresSQL = tFoot11WheresSQL.substring(0, tFoot11WheresSQL.lastIndexOf("and"));
					 }
					 sql += tFoot11SQL + "\n" + tFoot11WheresSQL + ";\n";
					 // With a single key the condition list is empty, so the script is cut back to
					 // its last WHERE (searched case-insensitively) and closed with ";", dropping
					 // the where clause entirely.
					 if (colPKCount==1) sql = sql.substring(0, sql.toUpperCase().lastIndexOf("WHERE")) + ";";
					 sql += tFoot1_3SQL.replaceAll("\\@@ShortCut", shortCut) + "\n";
				 }
				 // Foot1 handles the status columns when all four exist; otherwise Foot2 takes its
				 // place.
				 if (columnTypeExists!=0) sql += tFoot1_4SQL.replaceAll("\\@@ShortCut", shortCut) + "\n";
				 else sql += tFoot1_5SQL + "\n";
				 
				 if (protFields!=0)
				 {
					String tFoot1TSQL = "";
					// Same message layout as the 'S' branch, but this dialect joins the parts with
					// '||' and uses uppercase column names.
					for (int i=0;i<colDef[0].length;i++)
					{
						if (i==0)  tFoot1TSQL += "'";
						else tFoot1TSQL += "\n || ' ";
						tFoot1TSQL += colDef[2][i].trim() + " '";
						tFoot1TSQL += " || ";
						
						String protValue;
						if (colDef[4][i]!=null)
							protValue = leftSQL.replaceAll("\\@@Value", convertSQL.replaceAll("\\@@Value", colDef[0][i].trim().toUpperCase()));
						else
							protValue = convertSQL.replaceAll("\\@@Value", colDef[0][i].trim().toUpperCase());
						
						String pads;
						// @@replacement is filled with 0 for non-character columns and with a
						// quoted blank for character columns.
						if (!colDef[1][i].toUpperCase().startsWith("CHAR") && !colDef[1][i].toUpperCase().startsWith("VARCHAR")
								&& !colDef[1][i].toUpperCase().startsWith("TEXT"))
							pads = protValue.replaceAll("@@string1", string1SQL).replaceAll("@@string2", string2SQL).replaceAll("@@replacement", "0");
						else
							pads = protValue.replaceAll("@@string1", "").replaceAll("@@string2", "").replaceAll("@@replacement", "' '");
						
						if (colDef[4][i]!=null) pads = pads.replaceAll("\\@@Length", colDef[4][i]);
						tFoot1TSQL += pads;
					}
					// Here the aktion fragment also gets the uppercased prefix.
					tFoot1TSQL = tFoot1TSQL + aktionSQL.replaceAll("\\@@ShortCut", shortCut.toUpperCase());
					// In this branch @@Database in the protocol template is the plain dbName.
					tBuildProtSQL = tBuildProtSQL.replaceAll("\\@@Database", dbName).replaceAll("\\@@ShortCut", shortCut.toUpperCase());
					tBuildProtSQL = tBuildProtSQL.replaceAll("\\@@VerfName", vName.toUpperCase()).replaceAll("\\@@TableName", tableName.toUpperCase())
											.replaceAll("\\@@ProtText", tFoot1TSQL);
					String tFoot1EndSQL = tBuildProtSQL;
					sql += tFoot1EndSQL + "\n";
				 }
				 // Foot3 closes the script; the Foot fragment read earlier in 'S' is not used
				 // here.
				 sql += tEndSQL;
				 while (sql.indexOf("  ") > 0) sql = sql.replaceAll("  ", " ");
				 // Same whitespace normalisation as in the 'S' branch.
				 sql = sql.replaceAll("\n ", "\n").replaceAll("\t", " ");
				 while (sql.indexOf("\n\n") > 0) sql = sql.replaceAll("\n\n", "\n");

				 // Unlike the 'S' branch, the deferred script is queued without a separate Use
				 // statement.
				 if (defer)
				 {
					 addToTableStack(sql, dbName);
					 return true;
				 }
				 // On success the method ends; on failure control leaves the switch and continues
				 // with the generic trigger below.
				 if (executeBatch(conn, new String[]{sql})) return true;
				 // Reaching the code after the switch from here means the 'O' batch did not
				 // succeed; without the status columns no generic trigger follows, so it failed.
				 if (columnTypeExists==0) return false;
				 break;
			default:
				return false;
			}
			
			// The generic trigger only handles the status columns, so without all four there is
			// nothing more to create.
			if (columnTypeExists==0) return true;
			
			// These fragments are read with getValue and not trimmed, so their whitespace is kept
			// until the normalisation passes below.
			String headValue = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Head")).getValue();
			String beginValue = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Update1")).getValue();
			String definValue = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle")).getValue();
			String updateValue = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Update2")).getValue();
			String insertValue = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Update3")).getValue();
			String insertValue0 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Update4")).getValue();
			String endValue = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Foot")).getValue();
			
			// Update3 is placed before Update2 and Update4, so the fragment order differs from the
			// element names.
			sql = headValue + " " + beginValue + " " + definValue + "\n" + insertValue + " " + updateValue + " " + insertValue0 + "\n" + endValue;

			// Replace General Fields
			sql = sql.replaceAll("\\@@Database", dbName);
			// Only the database, table, trigger name and prefix placeholders are filled; any other
			// placeholder in these templates stays as written.
			sql = sql.replaceAll("\\@@TableName", tableName);
			sql = sql.replaceAll("\\@@TriggerName", shortCut + "_T_UPD");
			sql = sql.replaceAll("\\@@ShortCut", shortCut);

			
			while (sql.indexOf("  ") > 0) sql = sql.replaceAll("  ", " ");
			sql = sql.replaceAll("\n ", "\n").replaceAll("\t", " ");
			while (sql.indexOf("\n\n") > 0) sql = sql.replaceAll("\n\n", "\n");
			
			// Deferred scripts are queued without executing anything and are reported as success.
			if (defer)
			{
				addToTableStack(sql, dbName);
				return true;
			}
			// Returns false when the batch does not report success, so the caller can retry or
			// report the failure.
			if (executeBatch(conn, new String[]{sql})) return true;
			return false;
		} catch (Exception e) {
			// Every error inside the try, including a missing template element or an XPath
			// failure, collapses into false with no further detail.
			return false;
		}
	}

  /*
   * Generates an insert trigger for one table and installs it or queues it, using an XML table
   * definition and SQL template fragments from the shared dpd document. createInsertTrigger parses
   * the definition and derives a three-character table shortcut from the first column. It checks
   * whether four marker columns and a shortcut-nr column exist, and gathers the primary key columns
   * with their mapped database types. From connection.dbType ('S' or 'D') and the marker result it
   * picks one of four assembly paths, which join template fragments with the table name, trigger
   * name, key columns and shortcut. The finished text is then passed to addToTableStack, or run at
   * once through executeQuery and executeBatch.
   */
  /**
   * Groups trigger generation for tables described in TableDef XML; the only state is the static
   * template document, so every instance reads the same SQL fragments.
   */
    /**
     * Insert-Trigger erstellen
     * @param connection    Datenbankverbindung
     * @param database      Datenbank
     * @param tableDef      TableDef XML
     * @param defer         Statements auf den TableStack legen statt ausfuehren
     * @return              Erfolg?
     */
    public boolean createInsertTrigger(DBConnection connection, String database, String tableDef, boolean defer) throws Exception {
        // Parsing happens before the try block, so a malformed tableDef string reaches the caller as an
        // exception instead of a false return.
        Document tableDefinition = new XMLTools().convertToDOM(tableDef);
        try {
            // The relative XPath, evaluated from the document node, selects the root element only
            // if it is named TableDef; otherwise e is null, the next line throws, and the outer
            // catch returns false.
            Element e = (Element)XPath.newInstance("TableDef").selectSingleNode(tableDefinition);
            // The name is only used as a replaceAll replacement below, so it is escaped once here.
            String tableName = Matcher.quoteReplacement(e.getAttributeValue("TableName"));
            
            // Counts every child of the first ColumnDef. The loops below expect these children to
            // carry cnr attributes numbered 1 to columnsCount. If a number is missing,
            // selectSingleNode returns null for it, and the inner try blocks swallow the
            // exception, so that position is skipped.
            int columnsCount = e.getChild("ColumnDef").getChildren().size();
          
            // sysCabs ends up true only if four columns exist whose lowercase names, minus their
            // first three characters, equal xzst, xntz, xart and stat. Example: a column named
            // ABCXZST becomes abcxzst, then xzst after substring(3). laufNr becomes true when some
            // column is named like the shortcut plus nr.
            boolean sysCabs = false;
            boolean laufNr = false;
            for (int i = 1; i <= columnsCount; i++)
            {
                // Columns are looked up by their cnr attribute value, not by child position, so
                // document order does not matter here.
                Element column = (Element)XPath.selectSingleNode(e, "ColumnDef/Column[@cnr='" + i + "']");
                String attrName = "";
                try
                {
                    // A name shorter than three characters makes substring throw, and a missing
                    // name attribute gives a NullPointerException; the empty catch ignores that
                    // column in both cases.
                    attrName = column.getAttributeValue("name").toLowerCase().substring(3);
                    if (attrName.equals("xzst"))
                        sysCabs = true;
                }
                catch (Exception E)
                { }
            }
            
            if (sysCabs)
            {
                // The flag is reset before each further pass and each pass runs only if the
                // previous one succeeded, so after the fourth pass it is true only when all four
                // suffixes were found.
                sysCabs = false;
                for (int i = 1; i <= columnsCount; i++)
                {
                    Element column = (Element)XPath.selectSingleNode(e, "ColumnDef/Column[@cnr='" + i + "']");
                    String attrName = "";
                    try
                    {
                        attrName = column.getAttributeValue("name").toLowerCase().substring(3);
                        if (attrName.equals("xntz"))
                            sysCabs = true;
                    }
                    catch (Exception E)
                    { }
                }
                if (sysCabs)
                {
                    sysCabs = false;
                    for (int i = 1; i <= columnsCount; i++)
                    {
                        Element column = (Element)XPath.selectSingleNode(e, "ColumnDef/Column[@cnr='" + i + "']");
                        String attrName = "";
                        try
                        {
                            attrName = column.getAttributeValue("name").toLowerCase().substring(3);
                            if (attrName.equals("xart"))
                                sysCabs = true;
                        }
                        catch (Exception E)
                        { }
                    }
                    if (sysCabs)
                    {
                        sysCabs = false;
                        for (int i = 1; i <= columnsCount; i++)
                        {
                            Element column = (Element)XPath.selectSingleNode(e, "ColumnDef/Column[@cnr='" + i + "']");
                            String attrName = "";
                            try
                            {
                                attrName = column.getAttributeValue("name").toLowerCase().substring(3);
                                if (attrName.equals("stat"))
                                    sysCabs = true;
                            }
                            catch (Exception E)
                            { }
                        }
                    }
                }
            }
            
            // The shortcut is the first three characters of column 1's name in their original
            // case. It forms the trigger name (shortcut plus _T_INS) and the nr and nrh key names
            // tested later. If column 1 is missing or its name is shorter than three characters,
            // the shortcut stays empty and the trigger name becomes _T_INS.
            String tableShortcut = "";
            try
            {
                Element column = (Element)XPath.selectSingleNode(e, "ColumnDef/Column[@cnr='1']");
                tableShortcut = column.getAttributeValue("name").substring(0, 3);
            }
            catch (Exception E)
            { }

            // The comparison is case-insensitive: with shortcut ABC, a column named abcNR or ABCnr
            // sets laufNr, while ABCnrh alone does not.
            for (int i = 1; i <= columnsCount; i++)
            {
                Element column = (Element)XPath.selectSingleNode(e, "ColumnDef/Column[@cnr='" + i + "']");
                String attrName = "";
                try
                {
                    attrName = column.getAttributeValue("name").toLowerCase();
                    if (attrName.equals((tableShortcut.toLowerCase() + "nr")))
                        laufNr = true;
                }
                catch (Exception E)
                { }
            }

            // With all four marker columns present, the LaufNr fragments are optional and gated by
            // laufNr. Without them, the else branch below handles the table.
            if (sysCabs)
            {
                switch (connection.dbType) {
                    case 'S':
                    {
                        // Row 0 holds the primary key column names in PKNummer order, and row 1
                        // holds the matching database type strings.
                        String[][] pkag_sql = null;
                        
                        int sqlPkCount = 0;
                        // A definition without PrimaryKeyDef ends here with true, and no statement
                        // is built or run. A PrimaryKeyDef without Column children gives a count
                        // of 0, and every per-key loop below is skipped.
                        try
                        {
                            Element pkDef = (Element)XPath.selectSingleNode(e, "PrimaryKeyDef");
                            sqlPkCount = pkDef.getChildren("Column").size();
                        }
                        catch (Exception E)
                        { return true; }

                        pkag_sql = new String[2][sqlPkCount];

                        for (int i = 0; i < sqlPkCount; i++)
                        {
                            // Key columns are fetched by PKNummer 1, 2, and so on, so the
                            // numbering must be contiguous from 1. A missing number yields null,
                            // and the NullPointerException ends the method with false.
                            Element column = (Element)XPath.selectSingleNode(e, "PrimaryKeyDef/Column[@PKNummer='" + (i + 1) + "']");
                            pkag_sql[0][i]= column.getValue();

                            // The key name is placed inside single quotes in the XPath, so the
                            // ColumnDef entry must carry exactly that name, with the same case,
                            // for the type lookup to find it.
                            column = (Element)XPath.selectSingleNode(e, "ColumnDef/Column[@name='" + pkag_sql[0][i] + "']");

                            pkag_sql[1][i] = column.getAttributeValue("type");
                            // The length attribute text is appended straight after the mapped type
                            // with nothing in between. A type T with length 10 therefore becomes
                            // T10, and any separator has to come from the mapping result or from
                            // the attribute text.
                            pkag_sql[1][i] = XTypeToDBType('S', pkag_sql[1][i], pkag_sql[0][i]);
                            if (column.getAttribute("length") != null)
                                pkag_sql[1][i] = pkag_sql[1][i] + column.getAttributeValue("length");
                        }

                        // Here the Use statement is filled with the database name only for the
                        // drop batch; it is read again unfilled below and filled once more into
                        // sqlAppUseDB.
                        String sqlUse = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/Use")).getTextTrim();
                        sqlUse = sqlUse.replaceAll("\\@@Database", database);

                        // An existing trigger of the same name is dropped first, but only when
                        // executing directly (defer false). The Use and DropTrigger statements go to
                        // executeBatch together, and its return value does not affect what
                        // follows.
                        if (existsTrigger(connection, database, tableShortcut + "_T_INS"))
                        {
                            String sqlDropTR = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/DropTrigger")).getValue();
                            sqlDropTR = sqlDropTR.replaceAll("\\@@Database", database);
                            sqlDropTR = sqlDropTR.replaceAll("\\@@TriggerName", tableShortcut + "_T_INS");
                            if (!defer)
                            {
                                String[] Queries = new String[] { sqlUse, sqlDropTR };
                                executeBatch(connection, Queries);
                            }
                        }

                        // Head is read with getText and keeps its surrounding whitespace, while
                        // the other fragments use getTextTrim. The concatenation below therefore
                        // supplies its own newlines and spaces between the trimmed pieces.
                        String sqlHead = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Head")).getText();
                        sqlUse = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/Use")).getTextTrim();
                        String sqlDeclare = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Declare")).getTextTrim();
                        String sqlLaufNr = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/LaufNr")).getTextTrim();
                        String sqlDeclareCursor = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle1")).getTextTrim();
                        String sqlDeclareCursorColumns = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Columns1")).getTextTrim();
                        String sqlDeclareCursor2 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle2")).getTextTrim();
                        String sqlFetchCursorColumns = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Columns2")).getTextTrim();
                        String sqlFetchCursor2 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle3")).getTextTrim();
                        String sqlOpenCursorXNTZ = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle6")).getTextTrim();
                        String sqlFetchCursorXNTZ = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle7")).getTextTrim();
                        String sqlFetchCursorXNTZ2 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle8")).getTextTrim();
                        String sqlDeallocateCursorXNTZ = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle9")).getTextTrim();
                        String sqlMiddle10 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle10")).getTextTrim();
                        String sqlInsert = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Insert")).getTextTrim();
                        String sqlDeclareCursorXNTZ = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle4")).getTextTrim();
                        String sqlDeclareCursorXNTZColumns = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Columns3")).getTextTrim();
                        String sqlOpenCursor2 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle5")).getTextTrim();
                        String sqlFoot = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Foot")).getTextTrim();

                        String sqlQuery = "";

                        String sqlAppUseDB = sqlUse.replaceAll("\\@@Database", database);
                        String sqlAppHead = sqlHead.replaceAll("\\@@TriggerName", tableShortcut + "_T_INS");
                        sqlAppHead = sqlAppHead.replaceAll("\\@@TableName", tableName);
                        sqlAppHead = sqlAppHead.replaceAll("\\@@Mode", "insert");
                        // @@Datum receives the current local time in day.month.year hour:minute
                        // form, so the generated text differs from run to run.
                        sqlAppHead = sqlAppHead.replaceAll("\\@@Datum", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));
                        sqlQuery += sqlAppHead + "\n";

                        String sqlAppDeclare = "";
                        // Each iteration appends one Declare copy, then replaces placeholders
                        // across the whole accumulated text. Earlier copies are already filled, so
                        // only the new copy changes. With keys ID and NAME, two Declare lines
                        // result, each with the lowercased key name and lowercased type.
                        for (int i = 0; i < pkag_sql[0].length; i++)
                        {
                            sqlAppDeclare += sqlDeclare + "\n";
                            sqlAppDeclare = sqlAppDeclare.replaceAll("\\@@ColumnName", pkag_sql[0][i].toLowerCase());
                            sqlAppDeclare = sqlAppDeclare.replaceAll("\\@@Type", pkag_sql[1][i].toLowerCase());
                        }
                        sqlQuery += sqlAppDeclare;

                        if (laufNr)
                            sqlQuery += sqlLaufNr + "\n";

                        sqlQuery += sqlDeclareCursor;
                        String sqlAppDeclareCursorColumns = "";
                        // Builds a key list from Columns1, which must contain a comma: on the last
                        // key, everything from the final comma onward is cut. With keys A and B
                        // and a template of the form @@ColumnName, the text goes from " a, b," to
                        // " a, b". Without a comma, substring(0, -1) throws and the method returns
                        // false.
                        for (int i = 0; i < pkag_sql[0].length; i++)
                        {
                            sqlAppDeclareCursorColumns += " " + sqlDeclareCursorColumns;
                            sqlAppDeclareCursorColumns = sqlAppDeclareCursorColumns.replaceAll("\\@@ColumnName", pkag_sql[0][i].toLowerCase());
                            if (i == pkag_sql[0].length - 1)
                                sqlAppDeclareCursorColumns = sqlAppDeclareCursorColumns.substring(0, sqlAppDeclareCursorColumns.lastIndexOf(","));
                        }
                        sqlQuery += sqlAppDeclareCursorColumns + "\n";

                        sqlQuery += sqlDeclareCursor2;
                        String sqlAppFetchCursorColumns = "";
                        // Same pattern using Columns2; this list is kept and reused after Middle5
                        // near the end of the statement.
                        for (int i = 0; i < pkag_sql[0].length; i++)
                        {
                            sqlAppFetchCursorColumns += " " + sqlFetchCursorColumns;
                            sqlAppFetchCursorColumns = sqlAppFetchCursorColumns.replaceAll("\\@@ColumnName", pkag_sql[0][i].toLowerCase());
                            if (i == pkag_sql[0].length - 1)
                                sqlAppFetchCursorColumns = sqlAppFetchCursorColumns.substring(0, sqlAppFetchCursorColumns.lastIndexOf(","));
                        }
                        sqlQuery += sqlAppFetchCursorColumns + "\n";
                        sqlQuery += sqlFetchCursor2 + "\n";

                        if (laufNr)
                        {
                            // The cursor over existing rows is emitted only when the table has the
                            // shortcut-nr column. @@TableName receives the escaped table name, and
                            // @@ShortCut the lowercased shortcut.
                            String sqlAppOpenCursorXNTZ = sqlOpenCursorXNTZ.replaceAll("\\@@TableName", tableName);
                            sqlAppOpenCursorXNTZ = sqlAppOpenCursorXNTZ.replaceAll("\\@@ShortCut", tableShortcut.toLowerCase());
                            sqlQuery += sqlAppOpenCursorXNTZ + "\n";

                            sqlQuery += sqlDeclareCursorXNTZ;

                            String sqlAppDeclareCursorXNTZColumns = "";
                            // Key columns named shortcut plus nr or nrh are left out of this
                            // condition list: with shortcut abc and keys abcnr and xyz, only xyz
                            // contributes. With two or more keys, the last iteration cuts from the
                            // final "and" onward. If every key was skipped, lastIndexOf gives -1,
                            // substring throws, and the method returns false.
                            for (int i = 0; i < pkag_sql[0].length; i++)
                            {
                                if (!pkag_sql[0][i].trim().toLowerCase().equals(tableShortcut.toLowerCase() + "nr") && !pkag_sql[0][i].trim().toLowerCase().equals(tableShortcut.toLowerCase() + "nrh"))
                                {
                                    sqlAppDeclareCursorXNTZColumns += " " + sqlDeclareCursorXNTZColumns;
                                    sqlAppDeclareCursorXNTZColumns = sqlAppDeclareCursorXNTZColumns.replaceAll("\\@@ColumnName", pkag_sql[0][i].toLowerCase());
                                }

                                if (i == pkag_sql[0].length - 1 && pkag_sql[0].length > 1)
                                    sqlAppDeclareCursorXNTZColumns = sqlAppDeclareCursorXNTZColumns.substring(0, sqlAppDeclareCursorXNTZColumns.lastIndexOf("and"));
                            }
                            sqlQuery += sqlAppDeclareCursorXNTZColumns + "\n";
                            // With exactly one key, no "and" cut happens. Instead the whole
                            // statement so far is truncated just before its last WHERE, found
                            // case-insensitively through toUpperCase. This removes that keyword,
                            // everything after it, and the condition list just added.
                            if (pkag_sql[0].length == 1)
                                sqlQuery = sqlQuery.substring(0, sqlQuery.toUpperCase().lastIndexOf("WHERE"));

                            String sqlAppFetchCursorXNTZ = sqlFetchCursorXNTZ.replaceAll("\\@@ShortCut", tableShortcut.toLowerCase());
                            sqlQuery += sqlAppFetchCursorXNTZ + "\n";
                        }

                        // Middle8 is always emitted with the table name, followed by a space. In
                        // the laufNr case, Middle9 with the lowercased shortcut and a trailing ",
                        // " comes next, then Middle10 and the Insert fragment.
                        String sqlAppFetchCursorXNTZ2 = sqlFetchCursorXNTZ2.replaceAll("\\@@TableName", tableName);
                        sqlQuery += sqlAppFetchCursorXNTZ2 + " ";

                        if (laufNr)
                        {
                            String sqlAppDeallocateCursorXNTZ = sqlDeallocateCursorXNTZ.replaceAll("\\@@ShortCut", tableShortcut.toLowerCase());
                            sqlQuery += sqlAppDeallocateCursorXNTZ + ", ";
                        }

                        String sqlAppMiddle10 = sqlMiddle10.replaceAll("\\@@ShortCut", tableShortcut.toLowerCase());
                        sqlQuery += sqlAppMiddle10;
                        sqlQuery += sqlInsert + "\n";

                        // Middle4 is used a second time, now followed by a condition list over all
                        // key columns, including nr and nrh. The list is cut at the last "and" on
                        // the final key, whatever the key count.
                        sqlQuery += sqlDeclareCursorXNTZ;

                        String sqlAppDeclareCursorColumns3 = "";
                        for (int i = 0; i < pkag_sql[0].length; i++)
                        {
                            sqlAppDeclareCursorColumns3 += " " + sqlDeclareCursorXNTZColumns;
                            sqlAppDeclareCursorColumns3 = sqlAppDeclareCursorColumns3.replaceAll("\\@@ColumnName", pkag_sql[0][i].toLowerCase());
                            if (i == pkag_sql[0].length -1)
                                sqlAppDeclareCursorColumns3 = sqlAppDeclareCursorColumns3.substring(0, sqlAppDeclareCursorColumns3.lastIndexOf("and"));
                        }

                        sqlQuery += sqlAppDeclareCursorColumns3 + "\n";

                        sqlQuery += sqlOpenCursor2;

                        // Reuses the fetch column list built from Columns2 earlier, placed
                        // directly after the Middle5 fragment.
                        sqlQuery += sqlAppFetchCursorColumns + "\n";

                        sqlQuery += sqlFoot;
                        
                        // Lösche Mehrfache Leerzeichen und Tabs !!!!
                        while (sqlQuery.indexOf("  ") > 0)
                            sqlQuery = sqlQuery.replaceAll("  ", " ");

                        // After doubled spaces are collapsed, spaces that start a line are removed
                        // and tabs become single spaces. The collapse loop repeats while a pair of
                        // spaces appears after index 0.
                        sqlQuery = sqlQuery.replaceAll("\n ", "\n").replaceAll("\t", " ");
                            
                        // Replacement repeats because one pass over three newlines still leaves
                        // two; it stops when no doubled newline remains beyond index 0.
                        while (sqlQuery.indexOf("\n\n") > 0)
                            sqlQuery = sqlQuery.replaceAll("\n\n", "\n");
                        
                        // In stack mode nothing runs on the connection. The Use statement and the
                        // trigger body are passed together as a two-element array, and true is
                        // returned at once.
                        if (defer) // tableStack
                        {
                            this.addToTableStack(new String[] { sqlAppUseDB, sqlQuery }, database);
                            return true;
                        }

                        // The Use statement runs on its own first, and its return value is not
                        // examined. executeBatch then receives the whole trigger body as a single
                        // statement.
                        executeQuery(connection, false, sqlAppUseDB);

                        if (executeBatch(connection, new String[] { sqlQuery }))
                            return true;
                    }
                    // a failed batch continues with the DB2 statement
                    case 'D':
                    {
                        // Collects the key names and types the same way as the 'S' path, with 'D'
                        // passed to the type mapping; the PrimaryKeyDef and PKNummer rules are the
                        // same.
                        String[][] pkag_db2 = null;
                        
                        int db2PkCount = 0;
                        try
                        {
                            Element pkDef = (Element)XPath.selectSingleNode(e, "PrimaryKeyDef");
                            db2PkCount = pkDef.getChildren("Column").size();
                        }
                        catch (Exception E)
                        { return true; }
                        pkag_db2 = new String[2][db2PkCount];
    
                        for (int i = 0; i < db2PkCount; i++)
                        {
                            Element column = (Element)XPath.selectSingleNode(e, "PrimaryKeyDef/Column[@PKNummer='" + (i + 1) + "']");
                            pkag_db2[0][i]= column.getValue();
        
                            column = (Element)XPath.selectSingleNode(e, "ColumnDef/Column[@name='" + pkag_db2[0][i] + "']");
                            pkag_db2[1][i] = column.getAttributeValue("type");
                            pkag_db2[1][i] = XTypeToDBType('D', pkag_db2[1][i] , pkag_db2[0][i]);
        
                            if (column.getAttribute("length") != null)
                                pkag_db2[1][i] = pkag_db2[1][i] + column.getAttributeValue("length");
                        }

                        // These fragments are read with getValue and not trimmed, so their own
                        // whitespace and line breaks remain until the clean-up below.
                        String sqlTriggerHead = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Head")).getValue();
                        String sqlTriggerFor = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Insert1")).getValue();
                        String sqlTriggerDeclare = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle")).getValue();
                        String sqlTriggerUpdate3 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Update3")).getValue();
                        String sqlTriggerUpdate4 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Update4")).getValue();
                        String sqlTriggerInsert2 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Insert2")).getValue();
                        String sqlTriggerLaufNr = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/LaufNr1")).getValue();
                        String sqlTriggerCursor = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/LaufNr2")).getValue();
                        String sqlTriggerLaufNr2 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/LaufNr3")).getValue();
                        String sqlTriggerAppendix = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Foot")).getValue();
                        
                        // In this path the body always contains Update3, Insert2 and Update4
                        // between the declaration block and the optional LaufNr part.
                        String sqlQuery = sqlTriggerHead + " " + sqlTriggerFor + " " + sqlTriggerDeclare + "\n" + sqlTriggerUpdate3 + " " + sqlTriggerInsert2 + " " + sqlTriggerUpdate4;

                        if (laufNr)
                        {
                            sqlQuery += "\n" + sqlTriggerLaufNr;

                            String sqlAppTriggerCursor = "";
                            // Builds the LaufNr2 condition list like the 'S' cursor list: nr and
                            // nrh keys are skipped, and with several keys the text is cut at the
                            // last "and".
                            for (int i = 0; i < pkag_db2[0].length; i++)
                            {
                                if (!pkag_db2[0][i].trim().toLowerCase().equals(tableShortcut.toLowerCase() + "nr") && !pkag_db2[0][i].trim().toLowerCase().equals(tableShortcut.toLowerCase() + "nrh"))
                                {
                                    sqlAppTriggerCursor += " " + sqlTriggerCursor;
                                    sqlAppTriggerCursor = sqlAppTriggerCursor.replaceAll("\\@@ColumnName", pkag_db2[0][i].toLowerCase());
                                }
                                if (i == pkag_db2[0].length - 1 && pkag_db2[0].length > 1)
                                    sqlAppTriggerCursor = sqlAppTriggerCursor.substring(0, sqlAppTriggerCursor.lastIndexOf("and"));
                            }
                            
                            sqlQuery += sqlAppTriggerCursor;

                            // With one key, the statement is truncated before its last WHERE, as
                            // in the 'S' path, before LaufNr3 is appended.
                            if (pkag_db2[0].length == 1)
                                sqlQuery = sqlQuery.substring(0, sqlQuery.toUpperCase().lastIndexOf("WHERE"));
                            
                            sqlQuery += sqlTriggerLaufNr2 + "\n";
                        }

                        sqlQuery += sqlTriggerAppendix;
                        
                        // Unlike the 'S' path, placeholders here are replaced once on the fully
                        // assembled statement, so @@Database, @@TableName, @@TriggerName and
                        // @@ShortCut are filled in every fragment. The shortcut keeps its original
                        // case, while the 'S' path lowercases it.
                        sqlQuery = sqlQuery.replaceAll("\\@@Database", database);
                        
                        sqlQuery = sqlQuery.replaceAll("\\@@TableName", tableName);
                        sqlQuery = sqlQuery.replaceAll("\\@@TriggerName", tableShortcut + "_T_INS");
                        sqlQuery = sqlQuery.replaceAll("\\@@ShortCut", tableShortcut);
                
                        // Lösche Mehrfache Leerzeichen und Tabs !!!!
                        while (sqlQuery.indexOf("  ") > 0)
                            sqlQuery = sqlQuery.replaceAll("  ", " ");

                        sqlQuery = sqlQuery.replaceAll("\n ", "\n").replaceAll("\t", " ");
                            
                        while (sqlQuery.indexOf("\n\n") > 0)
                            sqlQuery = sqlQuery.replaceAll("\n\n", "\n");
                        
                        // Stack mode passes one statement string here, with no separate Use
                        // statement as in the 'S' path.
                        if (defer) // tableStack
                        {
                            this.addToTableStack(sqlQuery, database);
                            return true;
                        }
                        else
                        {
                            if (executeBatch(connection, new String[] { sqlQuery }))
                                return true;
                            else
                                return false;
                        }
                    }
                    // Any dbType other than 'S' or 'D' produces no trigger and returns false.
                    default:
                        return false;
                }
            }
            else
            {
                // Without the four marker columns, only tables that have the shortcut-nr column
                // get a trigger; any other table succeeds at once without touching the database.
                if (!laufNr)
                    return true;

                // Mirrors the marker-column 'S' path. The LaufNr fragments are always present, and
                // the Middle10 and Insert fragments are not used.
                switch (connection.dbType) {
                    case 'S':
                    {
                        String[][] pkag_sql = null;
                        
                        int sqlPkCount = 0;
                        try
                        {
                            Element pkDef = (Element)XPath.selectSingleNode(e, "PrimaryKeyDef");
                            sqlPkCount = pkDef.getChildren("Column").size();
                        }
                        catch (Exception E)
                        { return true; }

                        // Same key collection as before: PKNummer order, type from XTypeToDBType
                        // with 'S', length text appended directly.
                        pkag_sql = new String[2][sqlPkCount];

                        for (int i = 0; i < sqlPkCount; i++)
                        {
                            Element column = (Element)XPath.selectSingleNode(e, "PrimaryKeyDef/Column[@PKNummer='" + (i + 1) + "']");
                            pkag_sql[0][i]= column.getValue();

                            column = (Element)XPath.selectSingleNode(e, "ColumnDef/Column[@name='" + pkag_sql[0][i] + "']");

                            pkag_sql[1][i] = column.getAttributeValue("type");
                            pkag_sql[1][i] = XTypeToDBType('S', pkag_sql[1][i], pkag_sql[0][i]);
                            if (column.getAttribute("length") != null)
                                pkag_sql[1][i] = pkag_sql[1][i] + column.getAttributeValue("length");
                        }

                        String sqlUse = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/Use")).getTextTrim();
                        sqlUse = sqlUse.replaceAll("\\@@Database", database);

                        // As above, an existing trigger is dropped only when executing directly;
                        // in stack mode the drop text is built but not passed on.
                        if (existsTrigger(connection, database, tableShortcut + "_T_INS"))
                        {
                            String sqlDropTR = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/DropTrigger")).getValue();
                            sqlDropTR = sqlDropTR.replaceAll("\\@@Database", database);
                            sqlDropTR = sqlDropTR.replaceAll("\\@@TriggerName", tableShortcut + "_T_INS");
                            if (!defer)
                            {
                                String[] Queries = new String[] { sqlUse, sqlDropTR };
                                executeBatch(connection, Queries);
                            }
                        }

                        String sqlHead = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Head")).getText();
                        sqlUse = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/Use")).getTextTrim();
                        String sqlDeclare = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Declare")).getTextTrim();
                        String sqlLaufNr = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/LaufNr")).getTextTrim();
                        String sqlDeclareCursor = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle1")).getTextTrim();
                        String sqlDeclareCursorColumns = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Columns1")).getTextTrim();
                        String sqlDeclareCursor2 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle2")).getTextTrim();
                        String sqlFetchCursorColumns = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Columns2")).getTextTrim();
                        String sqlFetchCursor2 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle3")).getTextTrim();
                        String sqlOpenCursorXNTZ = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle6")).getTextTrim();
                        String sqlDeclareCursorXNTZ = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle4")).getTextTrim();
                        String sqlDeclareCursorXNTZColumns = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Columns3")).getTextTrim();
                        String sqlFetchCursorXNTZ = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle7")).getTextTrim();
                        String sqlFetchCursorXNTZ2 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle8")).getTextTrim();
                        String sqlDeallocateCursorXNTZ = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle9")).getTextTrim();
                        String sqlOpenCursor2 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle5")).getTextTrim();
                        String sqlFoot = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Foot")).getTextTrim();

                        String sqlQuery = "";

                        String sqlAppUseDB = sqlUse.replaceAll("\\@@Database", database);
                        String sqlAppHead = sqlHead.replaceAll("\\@@TriggerName", tableShortcut + "_T_INS");
                        sqlAppHead = sqlAppHead.replaceAll("\\@@TableName", tableName);
                        sqlAppHead = sqlAppHead.replaceAll("\\@@Mode", "insert");
                        sqlAppHead = sqlAppHead.replaceAll("\\@@Datum", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));
                        sqlQuery += sqlAppHead + "\n";

                        String sqlAppDeclare = "";
                        for (int i = 0; i < pkag_sql[0].length; i++)
                        {
                            sqlAppDeclare += sqlDeclare + "\n";
                            sqlAppDeclare = sqlAppDeclare.replaceAll("\\@@ColumnName", pkag_sql[0][i].toLowerCase());
                            sqlAppDeclare = sqlAppDeclare.replaceAll("\\@@Type", pkag_sql[1][i].toLowerCase());
                        }
                        sqlQuery += sqlAppDeclare;

                        // LaufNr is appended unconditionally here, because reaching this path
                        // already required laufNr.
                        sqlQuery += sqlLaufNr + "\n";

                        sqlQuery += sqlDeclareCursor;
                        String sqlAppDeclareCursorColumns = "";
                        for (int i = 0; i < pkag_sql[0].length; i++)
                        {
                            sqlAppDeclareCursorColumns += " " + sqlDeclareCursorColumns;
                            sqlAppDeclareCursorColumns = sqlAppDeclareCursorColumns.replaceAll("\\@@ColumnName", pkag_sql[0][i].toLowerCase());
                            if (i == pkag_sql[0].length - 1)
                                sqlAppDeclareCursorColumns = sqlAppDeclareCursorColumns.substring(0, sqlAppDeclareCursorColumns.lastIndexOf(","));
                        }
                        sqlQuery += sqlAppDeclareCursorColumns + "\n";

                        sqlQuery += sqlDeclareCursor2;
                        String sqlAppFetchCursorColumns = "";
                        for (int i = 0; i < pkag_sql[0].length; i++)
                        {
                            sqlAppFetchCursorColumns += " " + sqlFetchCursorColumns;
                            sqlAppFetchCursorColumns = sqlAppFetchCursorColumns.replaceAll("\\@@ColumnName", pkag_sql[0][i].toLowerCase());
                            if (i == pkag_sql[0].length - 1)
                                sqlAppFetchCursorColumns = sqlAppFetchCursorColumns.substring(0, sqlAppFetchCursorColumns.lastIndexOf(","));
                        }
                        sqlQuery += sqlAppFetchCursorColumns + "\n";
                        sqlQuery += sqlFetchCursor2 + "\n";

                        // The existing-row cursor is always emitted on this path, with the escaped
                        // table name and the lowercased shortcut.
                        String sqlAppOpenCursorXNTZ = sqlOpenCursorXNTZ.replaceAll("\\@@TableName", tableName);
                        sqlAppOpenCursorXNTZ = sqlAppOpenCursorXNTZ.replaceAll("\\@@ShortCut", tableShortcut.toLowerCase());
                        sqlQuery += sqlAppOpenCursorXNTZ + "\n";

                        // Middle4 is followed by an explicit space here; the nr and nrh keys are
                        // skipped, as in the other cursor condition lists.
                        sqlQuery += sqlDeclareCursorXNTZ + " ";

                        String sqlAppDeclareCursorXNTZColumns = "";
                        for (int i = 0; i < pkag_sql[0].length; i++)
                        {
                            if (!pkag_sql[0][i].trim().toLowerCase().equals(tableShortcut.toLowerCase() + "nr") && !pkag_sql[0][i].trim().toLowerCase().equals(tableShortcut.toLowerCase() + "nrh"))
                            {
                                sqlAppDeclareCursorXNTZColumns += " " + sqlDeclareCursorXNTZColumns;
                                sqlAppDeclareCursorXNTZColumns = sqlAppDeclareCursorXNTZColumns.replaceAll("\\@@ColumnName", pkag_sql[0][i].toLowerCase());
                            }

                            if (i == pkag_sql[0].length - 1 && pkag_sql[0].length > 1)
                                sqlAppDeclareCursorXNTZColumns = sqlAppDeclareCursorXNTZColumns.substring(0, sqlAppDeclareCursorXNTZColumns.lastIndexOf("and"));
                        }
                        sqlQuery += sqlAppDeclareCursorXNTZColumns + "\n";
                        // With one key, the statement is cut back before its last WHERE, exactly
                        // as in the marker-column path.
                        if (pkag_sql[0].length == 1)
                            sqlQuery = sqlQuery.substring(0, sqlQuery.toUpperCase().lastIndexOf("WHERE"));

                        String sqlAppFetchCursorXNTZ = sqlFetchCursorXNTZ.replaceAll("\\@@ShortCut", tableShortcut.toLowerCase());
                        sqlQuery += sqlAppFetchCursorXNTZ + "\n";

                        String sqlAppFetchCursorXNTZ2 = sqlFetchCursorXNTZ2.replaceAll("\\@@TableName", tableName);
                        sqlQuery += sqlAppFetchCursorXNTZ2 + " ";

                        // Middle9 ends with a newline here and is followed directly by the second
                        // Middle4 block, with no Middle10 or Insert fragment in between.
                        String sqlAppDeallocateCursorXNTZ = sqlDeallocateCursorXNTZ.replaceAll("\\@@ShortCut", tableShortcut.toLowerCase());
                        sqlQuery += sqlAppDeallocateCursorXNTZ + "\n";

                        sqlQuery += sqlDeclareCursorXNTZ + " ";

                        String sqlAppDeclareCursorColumns3 = "";
                        // Condition list over all key columns, with nr and nrh included, cut at
                        // the last "and" on the final key.
                        for (int i = 0; i < pkag_sql[0].length; i++)
                        {
                            sqlAppDeclareCursorColumns3 += " " + sqlDeclareCursorXNTZColumns;
                            sqlAppDeclareCursorColumns3 = sqlAppDeclareCursorColumns3.replaceAll("\\@@ColumnName", pkag_sql[0][i].toLowerCase());
                            if (i == pkag_sql[0].length -1)
                                sqlAppDeclareCursorColumns3 = sqlAppDeclareCursorColumns3.substring(0, sqlAppDeclareCursorColumns3.lastIndexOf("and"));
                        }

                        sqlQuery += sqlAppDeclareCursorColumns3 + "\n";                        

                        sqlQuery += sqlOpenCursor2 + " ";

                        // The Columns2 fetch list built earlier is placed again after Middle5, as
                        // in the marker-column path.
                        sqlQuery += sqlAppFetchCursorColumns + "\n";

                        sqlQuery += sqlFoot;
                        
                        // Lösche Mehrfache Leerzeichen und Tabs !!!!
                        while (sqlQuery.indexOf("  ") > 0)
                            sqlQuery = sqlQuery.replaceAll("  ", " ");

                        sqlQuery = sqlQuery.replaceAll("\n ", "\n").replaceAll("\t", " ");
                            
                        while (sqlQuery.indexOf("\n\n") > 0)
                            sqlQuery = sqlQuery.replaceAll("\n\n", "\n");
                        
                        // Same hand-off as the other 'S' path: the Use statement and body go to
                        // the stack as a pair, and true is returned without running anything.
                        if (defer) // tableStack
                        {
                            this.addToTableStack(new String[] { sqlAppUseDB, sqlQuery }, database);
                            return true;
                        }

                        // The Use statement runs first and its outcome is ignored; only the
                        // executeBatch result decides between returning true and continuing into
                        // the 'D' case.
                        executeQuery(connection, false, sqlAppUseDB);

                        if (executeBatch(connection, new String[] { sqlQuery }))
                            return true;
                    }
                    // a failed batch continues with the DB2 statement
                    case 'D':
                    {
                        String[][] pkag_db2 = null;
                        
                        int db2PkCount = 0;
                        try
                        {
                            Element pkDef = (Element)XPath.selectSingleNode(e, "PrimaryKeyDef");
                            db2PkCount = pkDef.getChildren("Column").size();
                        }
                        catch (Exception E)
                        { return true; }
                        // Keys are collected as in the other 'D' path, with 'D' passed to the type
                        // mapping.
                        pkag_db2 = new String[2][db2PkCount];
    
                        for (int i = 0; i < db2PkCount; i++)
                        {
                            Element column = (Element)XPath.selectSingleNode(e, "PrimaryKeyDef/Column[@PKNummer='" + (i + 1) + "']");
                            pkag_db2[0][i]= column.getValue();
        
                            column = (Element)XPath.selectSingleNode(e, "ColumnDef/Column[@name='" + pkag_db2[0][i] + "']");
                            pkag_db2[1][i] = column.getAttributeValue("type");
                            pkag_db2[1][i] = XTypeToDBType('D', pkag_db2[1][i] , pkag_db2[0][i]);
        
                            if (column.getAttribute("length") != null)
                                pkag_db2[1][i] = pkag_db2[1][i] + column.getAttributeValue("length");
                        }

                        String sqlTriggerHead = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Head")).getValue();
                        String sqlTriggerFor = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Insert1")).getValue();
                        String sqlTriggerDeclare = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Middle")).getValue();
                        String sqlTriggerLaufNr = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/LaufNr1")).getValue();
                        String sqlTriggerCursor = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/LaufNr2")).getValue();
                        String sqlTriggerLaufNr2 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/LaufNr3")).getValue();
                        String sqlTriggerAppendix = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/CreateTrigger/Foot")).getValue();
                        
                        // Without the marker columns, the 'D' body has no Update3, Insert2 or
                        // Update4 fragments; LaufNr1 follows the declaration block directly and is
                        // always present.
                        String sqlQuery = sqlTriggerHead + " " + sqlTriggerFor + " " + sqlTriggerDeclare + "\n" + sqlTriggerLaufNr;

                        String sqlAppTriggerCursor = "";
                        // nr and nrh keys are skipped. With several keys, the list is cut at the
                        // last "and"; with one key, the statement is cut before its last WHERE
                        // below.
                        for (int i = 0; i < pkag_db2[0].length; i++)
                        {
                            if (!pkag_db2[0][i].trim().toLowerCase().equals(tableShortcut.toLowerCase() + "nr") && !pkag_db2[0][i].trim().toLowerCase().equals(tableShortcut.toLowerCase() + "nrh"))
                            {
                                sqlAppTriggerCursor += " " + sqlTriggerCursor;
                                sqlAppTriggerCursor = sqlAppTriggerCursor.replaceAll("\\@@ColumnName", pkag_db2[0][i].toLowerCase());
                            }
                            if (i == pkag_db2[0].length - 1 && pkag_db2[0].length > 1)
                                sqlAppTriggerCursor = sqlAppTriggerCursor.substring(0, sqlAppTriggerCursor.lastIndexOf("and"));
                        }
                        
                        sqlQuery += sqlAppTriggerCursor;

                        if (pkag_db2[0].length == 1)
                            sqlQuery = sqlQuery.substring(0, sqlQuery.toUpperCase().lastIndexOf("WHERE"));
                        
                        sqlQuery += sqlTriggerLaufNr2 + "\n";

                        sqlQuery += sqlTriggerAppendix;
                        
                        // Placeholders are filled once on the whole statement; @@ShortCut receives
                        // the shortcut in its original case.
                        sqlQuery = sqlQuery.replaceAll("\\@@Database", database);
                        
                        sqlQuery = sqlQuery.replaceAll("\\@@TableName", tableName);
                        sqlQuery = sqlQuery.replaceAll("\\@@TriggerName", tableShortcut + "_T_INS");
                        sqlQuery = sqlQuery.replaceAll("\\@@ShortCut", tableShortcut);
                
                        // Lösche Mehrfache Leerzeichen und Tabs !!!!
                        while (sqlQuery.indexOf("  ") > 0)
                            sqlQuery = sqlQuery.replaceAll("  ", " ");

                        sqlQuery = sqlQuery.replaceAll("\n ", "\n").replaceAll("\t", " ");
                            
                        while (sqlQuery.indexOf("\n\n") > 0)
                            sqlQuery = sqlQuery.replaceAll("\n\n", "\n");
                        
                        if (defer) // tableStack
                        {
                            // Stack mode passes the single statement string and returns true
                            // without any database call beyond the earlier trigger lookups.
                            this.addToTableStack(sqlQuery, database);
                            return true;
                        }
                        else
                        {
                            if (executeBatch(connection, new String[] { sqlQuery }))
                                return true;
                            else
                                return false;
                        }
                    }
                    // A dbType other than 'S' or 'D' builds nothing and returns false.
                    default:
                        return false;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception inside the try ends the method with false: a missing template
            // fragment, a missing key column entry, a failed string cut, or a failing helper call.
            // By then the drop batch or the Use statement may already have run on the connection.
            return false;
        }
    }

	/** 
	 * Creates a database.<br/> 
	 * Uses the following order of statements:<br/><br/> 
	 *  <b>Oracle</b>&nbsp;&nbsp;&nbsp;&nbsp;1. Create the dataspace and the logspace if they don't exist<br/> 
	 *                       &nbsp;&nbsp;&nbsp;&nbsp;2. Create the role if it doesn't exist<br/>
	 *                       &nbsp;&nbsp;&nbsp;&nbsp;3. Create user if it doesn't exist<br/>
	 *                       &nbsp;&nbsp;&nbsp;&nbsp;4. Grant the role<br/>
	 *  DB2&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;1. create the database<br/> 
	 *  SQL Server&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;1. create the database<br/> 
	 *                          &nbsp;&nbsp;&nbsp;&nbsp;2. add the role to the database 	 
	 *    
	 * @param c
	 * @param configName	name of the Database node in configDoc
	 * @param dbName		database name 
	 * @param configDoc		loaded xml config
	 * @param addToStack	Oracle only: put the statements on the table stack instead of executing them
	 * @return  0 its ok<br/>
	 *  		1 database allready exists (DB2, SQL Server)<br/>
	 * 			2 errors while reading config files<br/>
	 * 			3 error generating the create statement<br/>
	 * 			4 sql error
	 * @throws SQLException
	 */
	public int createDatabase(DBConnection c, String configName, String dbName, Document configDoc, boolean addToStack) throws SQLException  {
		String sql = "";
		String CreateSql = "";
		ListIterator it = null;
		Element el = null;
		
		///////////////////////////////////////////////////////////// 
		//
		//	1. dpd einlesen & 
		//  2. generation of create sentence
		//  3. Execution of the create sentence
		//
		///////////////////////////////////////////////////////////// 
		
		// Datenbank Knoten mit dem Namen configName herausfinden 
		// hole die Kinder von dem Datenbank Knoten, die sind zu 
		// ersetzen Beispiel CreateName
		// lese aus dem dpd den Befehl Ogignal aus	
		
		switch (c.dbType) {
		
			// Oracle
			case 'O':

				try {
					String logspaceCmd = null;
					String dataspaceCmd = null;
					String roleCmd = null;
					String userCmd = null;
					
					// hole Knoten der Document, die Konfiguration der Datenbank
					String xpath = "//Database[@name='" + configName + "']";
							
					el = (Element) XPath.selectSingleNode(configDoc, xpath);

					// suche in dem Baum nach den Knoten 
					List nodeList = el.getChildren();
					it = nodeList.listIterator();

					
					// get Oracle create statements from dpd

					// l seperater frage
					// seperator of the different commands in the create statement
					String seperator = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/Seperator")).getValue();
										
					// Dataspace create command
					xpath  = "//Database[@id='" + c.dbType + "']/CreateDatabase/CreateDataspace";
					el = (Element) XPath.selectSingleNode(dpd, xpath);
					dataspaceCmd = el.getValue();
					
					// if doesn't exist a tablespace with the name defined 
					// by property with the name Dataspace then
					// add the create statement
					xpath  = "//Database[@name='" + configName + "']/Dataspace";
					el = (Element) XPath.selectSingleNode(configDoc, xpath);
					String dataspaceName = el.getValue();		
					
					if (!existsTablespace(c, dataspaceName))
						CreateSql += dataspaceCmd + seperator +"\n";
					
					// get Logspace create command
					xpath  = "//Database[@id='" + c.dbType + "']/CreateDatabase/CreateLogspace";
					el = (Element) XPath.selectSingleNode(dpd, xpath);
					logspaceCmd = el.getValue();
					
					// if doesn't exist a tablespace with the name defined 
					// by property with the name Logspace then
					// add the create statement
					xpath  = "//Database[@name='" + configName + "']/Logspace";
					el = (Element) XPath.selectSingleNode(configDoc, xpath);
					String logspaceName = el.getValue();
					
					if (!existsTablespace(c, logspaceName))
						CreateSql += logspaceCmd + seperator +"\n";
					
				
					// create Rolle
					// get CreateRole create command
					xpath  = "//Database[@id='" + c.dbType + "']/CreateDatabase/CreateRole";
					el = (Element) XPath.selectSingleNode(dpd, xpath);
					roleCmd = el.getValue();
					
					// if Rolle doesn't exist then add the create statement
					if (!existsRole(c,dbName + "_USER"))
						CreateSql += roleCmd + seperator +"\n";
			
					
					// create User
					// get CreateUser create command
					xpath  = "//Database[@id='" + c.dbType + "']/CreateDatabase/CreateUser";
					el = (Element) XPath.selectSingleNode(dpd, xpath);
					userCmd = el.getValue();
					
					// if User doesn't exist then add the create statement
					if (!existsDatabase(c, dbName))
						CreateSql += userCmd + seperator +"\n";

					
					// grand connect 
					// get GrandRole create command
					xpath  = "//Database[@id='" + c.dbType + "']/CreateDatabase/GrantRole";
					el = (Element) XPath.selectSingleNode(dpd, xpath);
					String grantRoleCmd = el.getValue();

	
					CreateSql += grantRoleCmd;
				}
				catch  (JDOMException e) {
					return 2;
				}
				
				String[] sqlArray;
				
				try {
					while ( it.hasNext() ) {
						el = (Element) it.next();
						el.setText(Matcher.quoteReplacement(el.getValue()));

						if (el.getName().equals("DataMax"))
						{
							if (!el.getValue().equals("") && el.getValue() != null)
								CreateSql = CreateSql.replaceAll("@@" + el.getName() + "", el.getValue());
							else
								CreateSql = CreateSql.replaceAll("MAXSIZE  @@DataMax ", "MAXSIZE 16383M");
						}
						else if (el.getName().equals("LogMax")) {
							if (!el.getValue().equals("") && el.getValue() != null)
								CreateSql = CreateSql.replaceAll("@@" + el.getName() + "", el.getValue());
							else
								CreateSql = CreateSql.replaceAll("MAXSIZE  @@LogMax ", "MAXSIZE 16383M");							
						} else {
							CreateSql = CreateSql.replaceAll("@@" + el.getName() + "", el.getValue());
						}
					}
					
					// Ersetze die Datenbank
					CreateSql = CreateSql.replaceAll("@@Database", dbName);
					
					
					int nbrOfSeperators = 0;
					for (int i = 0; i < CreateSql.length(); i++)
						if (CreateSql.charAt(i) == ';')
							nbrOfSeperators ++;
					
					sqlArray = new String[nbrOfSeperators];
					
					for(int i = 0; i < nbrOfSeperators; i++) {
						sqlArray[i] = CreateSql.substring(0, CreateSql.indexOf(";"));
						if (i != nbrOfSeperators -1)
							CreateSql = CreateSql.substring(CreateSql.indexOf(";")+1);
					}
				}
				catch  (Exception e) {
					return 3;
				}
		
				try {	
					if (addToStack)	{
						addToTableStack(sqlArray, configName);
					}
					else {
						boolean result = executeBatch(c, sqlArray); 
						if (result) {	// was successful
							return 0;
						} else {		// was not successful
							return 4;
						}
					}
				}
				catch  (Exception e) {
					return 4;
				}
				break;	

			// DB2
			case 'D':

				try {
					// hole Knoten der Document, die Konfiguration der Datenbank
					String xpath = "//Database[@name='" + configName + "']";
							
					el = (Element) XPath.selectSingleNode(configDoc, xpath);

					// suche in dem Baum nach den Knoten 
					List nodeList = el.getChildren();
					it = nodeList.listIterator();

					
					// get DB2 create command from dpd
					el = (Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/CreateDatabase/Command");
					CreateSql = el.getValue();
					
					// the database exists already
					if (existsDatabase(c, dbName)) return 1;
				}
				catch  (JDOMException e) {
					return 2;
				}
				
				try {
					while ( it.hasNext() ) {
						el = (Element) it.next();
						CreateSql = CreateSql.replaceAll("@@" + el.getName() + "", Matcher.quoteReplacement(el.getValue()));
					}
					
					// Ersetze die Datenbank
					CreateSql = CreateSql.replaceAll("@@Database", dbName);
				}
				catch  (Exception e) {
					return 3;
				}
		
				try {	
					boolean result = executeBatch(c, new String[] { CreateSql }); 
					if (result) {	// was successful
						return 0;
					} else {		// was not successful
						return 4;
					}
				}
				catch  (Exception e) {
					return 4;
				}
			
			// MS SQL Server
			case 'S':
				
				String use = "";
				String addRole;
	
				// try if a database with the given name DataBaseName exists
				// if this is the case do return = "1" and finish the program 
				try {
	
					// hole Knoten der Document, die Konfiguration der Datenbank
					XPath path = XPath.newInstance("//Database[@name='" + configName + "']");
					
					// falls die Datenbank schon existiert, beende mit 1
					if (existsDatabase(c, dbName)) return 1;
	
					// suche in dem Baum nach den Knoten 
					el = (Element) XPath.selectSingleNode(configDoc, "//Database[@name='" + configName + "']");
					List nodeList = el.getChildren();
					it = nodeList.listIterator();
				
					//	hole das Create Kommando von dpd
					path = XPath.newInstance("//Database[@id='" + c.dbType + "']");
					sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/CreateDatabase/Command")).getText();
				}
				catch  (JDOMException  e ) { return 2; }
				
				
				//generate the create sentence 
				try {
					while ( it.hasNext() ) {
						el = (Element) it.next();
						el.setText(Matcher.quoteReplacement(el.getValue()));

						if (el.getName().equals("DataMax"))
						{
							if (!el.getValue().equals("") && el.getValue() != null)
								sql = sql.replaceAll("@@" + el.getName() + "", el.getValue());
							else
								sql = sql.replaceAll("MAXSIZE=@@DataMax,", "");
						}
						else if (el.getName().equals("LogMax")) {
							if (!el.getValue().equals("") && el.getValue() != null)
								sql = sql.replaceAll("@@" + el.getName() + "", el.getValue());
							else
								sql = sql.replaceAll("MAXSIZE=@@LogMax,", "");
						} else {
							sql = sql.replaceAll("@@" + el.getName() + "", el.getValue());
						}
					}
					
					sql = sql.replaceAll("@@Database", dbName);
					
					// get "Use" command
					use = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/Use")).getValue();
					use = use.replaceAll("\\@@Database", dbName);
					
					
					addRole = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/CreateDatabase/addRole")).getValue();
				}
				catch  (Exception e) {
					return 3;
				}
				
				// try to execute the sql Transaction on the DB
				try {
					boolean created = executeBatch(c, new String[] { sql });
					boolean roleAdded = executeBatch(c, new String[] { use, addRole }); // add the user to the database
					
					if (created && roleAdded)
					{
						return 0;
					} else {
						return 4;
					}
				}
				catch  (Exception e) {
					return 4;
				}
		}
	
		// if the program reached this postion return 0
		// everything went right
		return 0;
	}

    /**
     * Determines the rights of the connected user.
     * 
     * @param c DB connection
     * @return 2 administrator, 1 enough rights to create procedures, triggers and tables, 0 otherwise
     * @throws Exception
     */
    public static int isUserAdmin(DBConnection c) throws Exception {
    	Statement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "";
			switch (c.dbType) {
				case 'S': {
					sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/IsUserAdmin")).getValue();
					stmt = c.c.createStatement();
					rs = stmt.executeQuery(sql);
					if (   rs.next()
						&& rs.getString(1) != null
						&& rs.getString(1).trim().toLowerCase().equals("dbo") ) return 2;
					break;
				}
				case 'O': {
					ArrayList<String> user = new ArrayList<String>();
					try {
						stmt = c.c.createStatement();
						rs = stmt.executeQuery("SELECT * FROM USER_SYS_PRIVS UNION SELECT * FROM ROLE_SYS_PRIVS");
						while (rs.next()) user.add(rs.getString("PRIVILEGE"));
					} catch (SQLException e) {
						return 0;
					} finally {
						try {
							if (rs != null) rs.close();
						} catch (SQLException e) {}
						try {
							if (stmt != null) stmt.close();
						} catch (SQLException e) {}
					}
					
					ArrayList<String> role = new ArrayList<String>();
					try {
						stmt = c.c.createStatement();
						rs = stmt.executeQuery("SELECT GRANTED_ROLE FROM USER_ROLE_PRIVS UNION SELECT GRANTED_ROLE FROM ROLE_ROLE_PRIVS");
						while (rs.next()) role.add(rs.getString("GRANTED_ROLE"));
					} catch (SQLException e) {
						return 0;
					} finally {
						try {
							if (rs != null) rs.close();
						} catch (SQLException e) {}
						try {
							if (stmt != null) stmt.close();
						} catch (SQLException e) {}
					}
					
					if (role.contains("DBA")) {
						return 2;
					} else  {
						if (   role.contains("SELECT_CATALOG_ROLE") 
						    && user.contains("CREATE PROCEDURE") 
						    && user.contains("CREATE TRIGGER") 
						    && user.contains("CREATE TABLE"))
						{
							return 1;
						} else {
							return 0;
						}
					}
				}
				case 'D': {
					return 2;
				}
			}
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {}
		}
		return 0;
    }
    
    /**
     * Checks whether a database with a name dbName exists in the database.
     * 
     * @param c DB connection
     * @param dbName Database name
     * @return True or fals
     * @throws SQLException
     */
    public boolean existsDatabase(DBConnection c, String dbName) throws SQLException {
    	ResultSet rs = null;
    	DatabaseMetaData dbMeta = null;
    	try {
	    	dbMeta = c.c.getMetaData();
			
			if (c.dbType == 'S')		// SQL Server - databases are catalogs
				rs = dbMeta.getCatalogs();
			else 										// all other are processed as schemas (DB2, Oracle)
				rs = dbMeta.getSchemas();
			dbMeta = null;
			while (rs.next())
				if (dbName.equalsIgnoreCase(rs.getString(1))) {
					rs.close();
					rs = null;
					return true;
				}
			rs.close();
			rs = null;
			return false;
    	} finally {
    		try { if (rs != null) { rs.close(); rs = null; } } catch (Exception ee) {}
    		try { if (dbMeta != null) { dbMeta = null; } } catch (Exception ee) {}
    	}
	}

    /**
     * Generates an array with the names of the databases
     * @param c DB Connection
     * @return Array with the names of the databases
     */
    public ArrayList<String> getDatabaseList(DBConnection c) {
    	ResultSet rs = null;
    	DatabaseMetaData dbMeta = null;
    	ArrayList<String> dbl = new ArrayList<String>();
    	try {
	    	dbMeta = c.c.getMetaData();
			if (c.dbType == 'S')		// SQL Server - databases are catalogs
				rs = dbMeta.getCatalogs();
			else 										// all other are processed as schemas (DB2, Oracle)
				rs = dbMeta.getSchemas();
			dbMeta = null;
			while (rs.next())
				dbl.add(rs.getString(1));
    	} catch (Exception ex) {
    	} finally {
    		try { if (rs != null) { rs.close(); rs = null; } } catch (Exception ee) {}
    		try { if (dbMeta != null) { dbMeta = null; } } catch (Exception ee) {}
    	}
		return dbl;
	}

    /**
     * Reads the description of a column (SQL Server only).
     * @param c Database connection
     * @param dbName
     * @param tableName
     * @param columnName
     * @return the description or null
     * @throws Exception
     */
    public String getColumnDescription(DBConnection c, String dbName, String tableName, String columnName) throws Exception
	{
    	String description = null;
		if (c.dbType != 'S') return description;
		
		int version = c.c.getMetaData().getDatabaseMajorVersion();
		String sql = null;
		if (version <= 8)		// MS SQL Server 2000
		{
			sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/SelectColumnDescription/sql2000")).getValue();
		} else {				// MS SQL Server 2005
			sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/SelectColumnDescription/sql2005")).getValue();
		}

		sql = sql.replaceAll("\\@@Database", dbName)
		         .replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName))
		         .replaceAll("\\@@ColumnName", Matcher.quoteReplacement(columnName));
		
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = c.c.createStatement();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				description = rs.getString("Description");
				if (description != null && description.equals("{NULL}")) description = null;
			}
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (Exception ex) {}
			try {
				if (stmt != null) stmt.close();
			} catch (Exception ex) {}
		}
		return description;
	}
    
    /**
     * Generates the sql statement to the create column descriptions
     * @param c  Database connection
     * @param tableName 
     * @param columnName
     * @param description
     * @return Sql create statement, null if not SQL Server or the description is empty
     * @throws Exception
     */
    public String getCreateColumnDescriptionQuery(DBConnection c, String tableName, String columnName, String description) throws Exception {
		String sql = null;
		if (c.dbType != 'S' || description == null || description.trim().equals("")) return sql;
		sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/CreateColumnDescription")).getValue();
		// The description goes into a string literal, so each quote in it is doubled.
		sql = sql.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName))
		         .replaceAll("\\@@ColumnName", Matcher.quoteReplacement(columnName))
		         .replaceAll("\\@@Description", Matcher.quoteReplacement(description.replace("'", "''")));
		return sql;
    }

    /**
     * Generates the sql statement to drop a column description (SQL Server only)
     * @param c  Database connection
     * @param tableName
     * @param columnName
     * @return Sql drop statement or null
     * @throws Exception
     */
    public String getDeleteColumnDescriptionQuery(DBConnection c, String tableName, String columnName) throws Exception {
		String sql = null;
		if (c.dbType != 'S') return sql;
		sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/DropColumnDescription")).getValue();
		sql = sql.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName))
		         .replaceAll("\\@@ColumnName", Matcher.quoteReplacement(columnName));
		return sql;
    }
    
    /**
     * Checks whether a trigger with a name trigName exists in the database.
     * 
     * @param c DB connection
     * @param dbName Database name
     * @param trigName Trigger name
     * @return True or fals
     * @throws SQLException
     */
	public boolean existsTrigger(DBConnection c, String dbName, String trigName) throws SQLException	{
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "";
			switch (c.dbType) {
			
				// Oracle
				case 'O':
					try {
						sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/SelectTrigger2")).getValue();
						sql = sql.replaceAll("\\@@Database", dbName);
						stmt = c.c.createStatement();
						rs = stmt.executeQuery(sql);
					} catch (JDOMException ex) {
						throw new SQLException(ex);
					}
					while (rs.next()) 
						if (rs.getString("name").toLowerCase().equals(trigName.toLowerCase())) return true;
					rs.close();
					rs = null;
					stmt.close();
					stmt = null;
					return false;
				
				// DB2
				case 'D':
					try {
						sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/SelectTrigger2")).getValue();
						sql = sql.replaceAll("\\@@Database", dbName);
						stmt = c.c.createStatement();
						rs = stmt.executeQuery(sql);
					} catch (JDOMException ex) {
						throw new SQLException(ex);
					}
					while (rs.next()) 
						if (rs.getString("TRIGGER_NAME").toLowerCase().equals(trigName.toLowerCase())) return true;
					rs.close();
					rs = null;
					stmt.close();
					stmt = null;
					return false;
					
				//SQL Server
				case 'S':
					try {
						sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/SelectTrigger2")).getValue();
						sql = sql.replaceAll("\\@@Database", dbName);
						stmt = c.c.createStatement();
						rs = stmt.executeQuery(sql);
					} catch (JDOMException ex) {
						throw new SQLException(ex);
					}
					while (rs.next())
						if (rs.getString("NAME").toLowerCase().equals(trigName.toLowerCase())) {
							rs.close();
							rs = null;
							stmt.close();
							stmt = null;
							return true;
						}
					rs.close();
					rs = null;
					stmt.close();
					stmt = null;
					return false;
			}
		} finally {
			try {
				if (rs != null) { rs.close(); rs = null; }
			} catch (Exception ex) {}
			try {
				if (stmt != null) { stmt.close(); stmt = null; }
			} catch (Exception ex) {}
		}
		return false;
	}

	/**
	 * Checks whether a stored procedure with a name spName exists in the database.
	 * 
	 * @param c DB connection
	 * @param dbName Database name
	 * @param spName Stored procedure name
	 * @return True or fals
	 * @throws SQLException
	 */
	public boolean existsStoredProcedure(DBConnection c, String dbName, String spName) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String sql = ""; 
			switch (c.dbType) {
				// DB2
				case 'D':
					try {
						sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/SelectStoredProcedure")).getValue();
						sql = sql.replaceAll("\\@@Database", dbName);
						stmt = c.c.createStatement();
						rs = stmt.executeQuery(sql);
					} catch (JDOMException ex) {
						throw new SQLException(ex);
					}
					while ( rs.next() ) 
						if ( rs.getString( "SPECIFIC_NAME" ).toLowerCase().equals(spName.toLowerCase())) return true;
					rs.close(); rs = null; stmt.close(); stmt = null;
					return false;
					
				// SQL Server
				case 'S':
					try {
						sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/SelectStoredProcedure")).getValue();
						sql = sql.replaceAll("\\@@Database", dbName);
						stmt = c.c.createStatement();
						rs = stmt.executeQuery(sql);
					} catch (JDOMException ex) {
						throw new SQLException(ex);
					}
					while ( rs.next() ) {
						if ( rs.getString( "name" ).toLowerCase().equals(spName.toLowerCase())) {
							rs.close(); rs = null; stmt.close(); stmt = null;
							return true;
						}
					}
	
					rs.close();
					rs = null;
					stmt.close();
					stmt = null;
					return false;
					
				default:
					break;
			}
		} finally {
			try {
				if (rs != null) { rs.close(); rs = null; }
			} catch (Exception ex) {}
			try {
				if (stmt != null) { stmt.close(); stmt = null; }
			} catch (Exception ex) {}
		}
		return false;
	}

  /*
   * Builds and runs schema SQL for several database kinds, chosen by the connection's dbType
   * character ('O', 'S' and 'D' appear). The SQL text comes from templates in the static dpd
   * document. They are looked up by XPath under the Database element whose id equals that character,
   * and their @@ placeholders are filled with values from a table-definition XML string parsed by
   * XMLTools. The existence checks read either a template query or JDBC DatabaseMetaData; for 'S'
   * the database name is passed as catalog, for every other type as schema. The create methods
   * either execute their statements at once or, in transaction mode, queue them through
   * addToTableStack or the static SQLExtraForeignStack, so both static fields are shared by every
   * instance.
   */
    /**
     * Only 'O' connections run a query; every other dbType falls through to the default branch and
     * returns false.
     */
    public boolean existsTablespace(DBConnection connection, String tablespaceName) throws SQLException{
        ResultSet resultSet = null;
        Statement statement = null;
        
        try{
            switch(connection.dbType){
                case 'O':
                try{
                    
                    // The SelectTablespaces template is run as is, with no placeholders, and its
                    // result must contain a NAME column.
                    XPath xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/CreateDatabase/SelectTablespaces");
                    Element el = (Element)xPath.selectSingleNode(dpd);
                    String querySelectTablespace = el.getValue();
                    
                    statement = connection.c.createStatement();
                    resultSet = statement.executeQuery(querySelectTablespace);
                } catch(Exception ex) {}
                    
                while(resultSet.next()){
                    // The match is exact and case-sensitive, unlike existsTable, which compares
                    // upper-cased names.
                    if(resultSet.getString("NAME").equals(tablespaceName)){
                        // Closing and nulling before returning leaves nothing for the finally
                        // block to close a second time.
                        resultSet.close();
                        resultSet = null;
                        statement.close();
                        statement = null;
                        return true;
                    }
                }
                resultSet.close();
                resultSet = null;
                statement.close();
                statement = null;
                break;
            
                default:
            }
            
        } finally {
            // Closes whatever is still open when an exception leaves the try, and ignores errors
            // from close.
            try{ if(resultSet!=null){ resultSet.close(); resultSet=null; } } catch (Exception e) {}
            try{ if(statement!=null){ statement.close(); statement=null; } } catch (Exception e) {}
        }
        return false;
    }

    /**
     * Runs the same SelectTablespaces query as existsTablespace and returns every NAME in row
     * order; non-'O' types get an empty list, and any exception is swallowed, so the caller
     * receives whatever rows were collected before it.
     */
    public ArrayList<String> getTableSpaceList(DBConnection connection){
        ResultSet resultSet = null;
        Statement statement = null;

        ArrayList<String> retVal = new ArrayList<String>();

        try {
            switch(connection.dbType){
                case 'O':
                    try{

                        XPath xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/CreateDatabase/SelectTablespaces");
                        Element el = (Element)xPath.selectSingleNode(dpd);
                        String querySelectTablespace = el.getValue();

                        statement = connection.c.createStatement();
                        resultSet = statement.executeQuery(querySelectTablespace);
                    } catch(Exception ex) {}

                    while(resultSet.next()){
                        retVal.add(resultSet.getString("NAME"));
                    }
                    break;

                default:
            }
        } catch (Exception e) {}

        finally {
            try{ if(resultSet!=null){ resultSet.close(); resultSet=null; } } catch (Exception e) {}
            try{ if(statement!=null){ statement.close(); statement=null; } } catch (Exception e) {}
        }
        return retVal;
    }


    /**
     * Compares the key columns listed in the XML PrimaryKeyDef with the table's primary key in the
     * database. It returns 1 when the database has no primary key, 2 when the column sets differ
     * ignoring case, and 0 when they match. For example, with XML ID,NAME and database ID only,
     * NAME stays unflagged and the result is 2; with database ID,CODE, CODE finds no match and 2
     * returns at once.
     */
    public int existsPrimary(DBConnection connection, String databaseName, String tableName, String pXML) throws Exception{

        XMLTools xmlTools = new XMLTools();
        Document xmlTableDefinition = null;

        ResultSet rsPrimaryKeys = null;
        DatabaseMetaData dbmd = null;

        try{
            xmlTableDefinition = xmlTools.convertToDOM(pXML);

            XPath xPath = XPath.newInstance("//PrimaryKeyDef");
            Element el = (Element)xPath.selectSingleNode(xmlTableDefinition);
            List<Element> primaryKeyElements = el.getChildren();

            ListIterator<Element> primaryKeyElementsListIterator = primaryKeyElements.listIterator();

            // One row per expected column: index 0 holds the column name text, index 1 a Boolean
            // flag set when the database reports that column.
            Object[][] keys = new Object[primaryKeyElements.size()][2];
            int i = 0;

            while(primaryKeyElementsListIterator.hasNext()){
                keys[i][0] = primaryKeyElementsListIterator.next().getValue();
                keys[i][1] = false;
                i++;
            }

            dbmd = connection.c.getMetaData();
            // 'S' takes databaseName as the catalog argument, other types as the schema pattern.
            if(connection.dbType == 'S')
                rsPrimaryKeys = dbmd.getPrimaryKeys(databaseName,null,tableName);
            else
                rsPrimaryKeys = dbmd.getPrimaryKeys(null,databaseName,tableName);

            // This first result set only tells whether any key row exists; it is then reopened
            // rather than rewound, so the matching pass starts from the first row. On the early
            // return of 1, the finally block closes it.
            if(!rsPrimaryKeys.next())
                return 1; //neu anzulegen, PrimaryKey existiert nicht in Datenbank;
            rsPrimaryKeys.close();
            rsPrimaryKeys = null;

            if(connection.dbType == 'S')
                rsPrimaryKeys = dbmd.getPrimaryKeys(databaseName,null,tableName);
            else
                rsPrimaryKeys = dbmd.getPrimaryKeys(null,databaseName,tableName);

            while(rsPrimaryKeys.next()){

                boolean columnFound = false;
                columnfoundsearch:
                for(i=0;i<keys.length;i++){
                    // Names are compared upper-cased, and the search stops at the first match, so
                    // a column listed twice in the XML flags only its first entry and the
                    // duplicate later produces 2.
                    if(((String)keys[i][0]).toUpperCase().equals(rsPrimaryKeys.getString("COLUMN_NAME").toUpperCase())){
                        keys[i][1] = true;
                        columnFound = true;
                        break columnfoundsearch;
                    }
                }
                if(!columnFound){
                    rsPrimaryKeys.close();
                    rsPrimaryKeys = null;
                    dbmd = null;
                    return 2; //Migration notwendig, Einheiten im PrimaryKey unterschiedlich;
                }
            }
            rsPrimaryKeys.close();
            rsPrimaryKeys = null;
            dbmd = null;

            //wenn Columns fehlen;
            for(int iC=0;iC<keys.length;iC++){
                if(!(Boolean)keys[iC][1]){
                    return 2; //In DB Migration notwendig, Einheiten im PrimaryKey unterschiedlich;
                }
            }

            return 0;
        } finally {
            try{ if(rsPrimaryKeys!=null){ rsPrimaryKeys.close(); rsPrimaryKeys=null; } } catch (Exception e) {}
            try{ if(dbmd!=null){ dbmd=null; } } catch (Exception e) {}
        }
    }

    /**
     * Same flow as existsTablespace, but it uses the SelectRoles template and matches the
     * GRANTED_ROLE column exactly.
     */
    public boolean existsRole(DBConnection connection, String roleName) throws SQLException{
        ResultSet resultSet = null;
        Statement statement = null;
        
        try{
            switch(connection.dbType){
                case 'O':
                try{
                    
                    XPath xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/CreateDatabase/SelectRoles");
                    Element el = (Element)xPath.selectSingleNode(dpd);
                    String querySelectRoles = el.getValue();
                    
                    statement = connection.c.createStatement();
                    resultSet = statement.executeQuery(querySelectRoles);
                } catch(Exception ex) {}
                    
                while(resultSet.next()){
                    if(resultSet.getString("GRANTED_ROLE").equals(roleName)){
                        resultSet.close();
                        resultSet = null;
                        statement.close();
                        statement = null;
                        return true;
                    }
                }
                resultSet.close();
                resultSet = null;
                statement.close();
                statement = null;
                break;
            
                default:
            }
            
        } finally {
            try{ if(resultSet!=null){ resultSet.close(); resultSet=null; } } catch (Exception e) {}
            try{ if(statement!=null){ statement.close(); statement=null; } } catch (Exception e) {}
        }
        return false;
    }

    /**
     * The table name is the TableName attribute of the root TableDef element of pXML. If that
     * lookup throws, tableName stays empty and the scan compares against an empty name.
     */
    public boolean existsTable(DBConnection connection, String databaseName, String pXML) throws SQLException{
        ResultSet rsTables = null;

        DatabaseMetaData dbmd = null;

        XMLTools xmlTools = new XMLTools();
        Document xmlTableSpace = null;

        String tableName = "";

        try{
            xmlTableSpace = xmlTools.convertToDOM(pXML);

            try{
                tableName = (((Element)XPath.newInstance("TableDef").selectSingleNode(xmlTableSpace)).getAttributeValue("TableName"));
            } catch (Exception e) {}


            dbmd = connection.c.getMetaData();
            if(connection.dbType == 'S')
                rsTables = dbmd.getTables(databaseName,null,null,null);
            else
                rsTables = dbmd.getTables(null,databaseName,null,null);
            // Nulling dbmd only drops the reference; DatabaseMetaData has no close method.
            dbmd = null;

            while(rsTables.next()){
                if(tableName.toUpperCase().equals(rsTables.getString(3).toUpperCase())){
                    rsTables.close();
                    rsTables = null;
                    return true;
                }
            }
            rsTables.close();
            rsTables = null;
            return false;
        } finally {
            try{ if(rsTables!=null){ rsTables.close(); rsTables=null; } } catch (Exception e) {}
            try{ if(dbmd!=null){ dbmd=null; } } catch (Exception e) {}
        }
    }

    /**
     * Same scan as existsTable with the name passed directly; any exception is turned into false
     * instead of being thrown.
     */
    public boolean existsTableByName(DBConnection connection, String databaseName, String tableName) throws SQLException{
        ResultSet rsTables = null;

        DatabaseMetaData dbmd = null;

        try{
            dbmd = connection.c.getMetaData();
            if(connection.dbType == 'S')
                rsTables = dbmd.getTables(databaseName,null,null,null);
            else
                rsTables = dbmd.getTables(null,databaseName,null,null);
            dbmd = null;

            while(rsTables.next()){
                if(tableName.toUpperCase().equals(rsTables.getString(3).toUpperCase())){
                    rsTables.close();
                    rsTables = null;
                    return true;
                }
            }
            rsTables.close();
            rsTables = null;
            return false;
        } catch(Exception ex) {
            return false;
        } finally {
            try{ if(rsTables!=null){ rsTables.close(); rsTables=null; } } catch (Exception e) {}
            try{ if(dbmd!=null){ dbmd=null; } } catch (Exception e) {}
        }
    }

    /**
     * Returns upper-cased catalog names for 'S' and schema names otherwise, in two passes: the
     * first counts rows to size the array, and the second reopens the listing and fills it. For
     * example, three schemas give a length-3 array.
     */
    public String[] getDatabases(DBConnection connection) throws SQLException{
        ResultSet rsDatabases = null;
        DatabaseMetaData dbmd = null;

        try{
            dbmd = connection.c.getMetaData();
            if(connection.dbType == 'S')
                rsDatabases = dbmd.getCatalogs();
            else
                rsDatabases = dbmd.getSchemas();

            String[] databases = null;
            int count = 0;
            while(rsDatabases.next()){
                count++;
            }
            // With a count of zero the listing is not reopened, so the second loop reads the
            // already exhausted set and null is returned instead of an empty array.
            if(count > 0){
                databases = new String[count];
                rsDatabases.close();
                rsDatabases = null;
                if(connection.dbType == 'S')
                    rsDatabases = dbmd.getCatalogs();
                else
                    rsDatabases = dbmd.getSchemas();
            }
            dbmd = null;

            count = 0;
            while(rsDatabases.next()){
                databases[count]=rsDatabases.getString(1).toUpperCase();
                count++;
            }
            rsDatabases.close();
            rsDatabases = null;
            return databases;
        } finally {
            try{ if(rsDatabases!=null){ rsDatabases.close(); rsDatabases=null; } } catch (Exception e) {}
            try{ if(dbmd!=null){ dbmd=null; } } catch (Exception e) {}
        }
    }


    /**
     * Builds one CREATE TABLE statement from the CreateTable Head, Column and Foot templates,
     * using one filled Column template per TableDef/ColumnDef/Column element. Column description
     * statements are collected separately and must run after the table exists and the Use template
     * has selected the database.
     */
    private boolean createColumns(DBConnection connection, String databaseName, String pXML, String tablespaceName, boolean bTransaction) throws SQLException, Exception {
        XMLTools xmlTools = new XMLTools();
        Document xmlTableDefinition = xmlTools.convertToDOM(pXML);
        StringBuilder sQuery = new StringBuilder();
        ArrayList<String> SQLColumnDescription = new ArrayList<String>();

        try{
            String tableName = "";
            String queryTemplateHead;
            String queryTemplateColumn;
            String queryTemplateFoot;
            String queryHead = "";
            String queryFoot = "";
            
            String columnName;
            String columnDescription;
            String nullable;
            String defaultValue;
            String dataType;
            String dbDataType;
            String length;
            String identity;
            Element elementColumn;
            ListIterator<Element> columnElements;
            String query = "";

            tableName = ((Element)XPath.newInstance("TableDef").selectSingleNode(xmlTableDefinition)).getAttributeValue("TableName");
            XPath xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/CreateTable/Head");
            Element el = (Element)xPath.selectSingleNode(dpd);
            queryTemplateHead = el.getTextTrim();

            xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/CreateTable/Foot");
            el = (Element)xPath.selectSingleNode(dpd);
            queryTemplateFoot = el.getTextTrim();

            queryHead = queryTemplateHead.replaceAll("\\@@Database", databaseName);
            // replaceAll reads $ in a replacement as a group reference, so each $ in the table
            // name is turned into \$ first; A$B is stored as A\$B and is inserted as A$B.
            String tableNameEscaped = tableName.replaceAll("\\$", "\\\\\\$");
            queryHead = queryHead.replaceAll("\\@@TableName", tableNameEscaped);

            // @@Tablespace is always filled with PRIMARY; the tablespaceName argument goes into
            // @@Dataspace.
            queryFoot = queryTemplateFoot.replaceAll("\\@@Tablespace", "PRIMARY");
            queryFoot = queryFoot.replaceAll("\\@@Dataspace", tablespaceName);

            // el keeps the column template element; its attributes supply the default/nullable keywords
            xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/CreateTable/Column");
            el = (Element)xPath.selectSingleNode(dpd);
            // getText keeps the template's whitespace, and el still points at this Column template
            // below, where its default, nullable and notnullable attributes supply keywords.
            queryTemplateColumn = el.getText();

            sQuery.append(queryHead).append("\n");

            List<Element> columnDefElements = XPath.selectNodes(xmlTableDefinition, "TableDef/ColumnDef/Column");
            // A table with no columns returns true without running anything; the head already
            // appended to sQuery is discarded.
            if (columnDefElements == null || columnDefElements.isEmpty()) {
                return true;
            }
            columnElements = columnDefElements.listIterator();
            while(columnElements.hasNext()){

                elementColumn = columnElements.next();

                columnName = elementColumn.getAttributeValue("name");
                dataType = elementColumn.getAttributeValue("type");
                length = elementColumn.getAttributeValue("length");
                defaultValue = elementColumn.getAttributeValue("default");
                nullable = elementColumn.getAttributeValue("null");
                identity = elementColumn.getAttributeValue("identity");
                columnDescription = elementColumn.getValue();


                query = queryTemplateColumn.replaceAll("\\@@ColumnName", columnName);
                // The database type name is also passed on to XDefToDBDef for the default clause.
                dbDataType = XTypeToDBType(connection.dbType, dataType, columnName);
                query = query.replaceAll("\\@@Type", dbDataType);
                // Only CHAR, VARCHAR and DECIMAL fill @@Length; every other type has the
                // placeholder removed.
                if(dataType.equals("CHAR") || dataType.equals("VARCHAR") || dataType.equals("DECIMAL")){
                    // For 'D', a column whose default is @@user always gets length 18, whatever
                    // the XML says.
                    if (connection.dbType == 'D' && defaultValue != null && defaultValue.equals("@@user")) {
                        length = "(18)";
                    }
                    // Strips one leading '(' and one trailing ')' and then rewraps the value,
                    // adding " CHAR" for 'O' character types. For example, "(20)" on an 'O'
                    // VARCHAR becomes "(20 CHAR)", and "10,2" on a DECIMAL becomes "(10,2)".
                    if(length!=null && !length.trim().equals("")){
                        String strLen = length.trim();

                        if(strLen.substring(0,1).equals("("))
                            strLen = strLen.substring(1);
                        if(strLen.substring(strLen.length()-1).equals(")"))
                            strLen = strLen.substring(0,strLen.length()-1);
                        if(connection.dbType == 'O' && (dataType.equals("CHAR") || dataType.equals("VARCHAR")))
                            strLen = strLen.trim() + " CHAR";
                        length = "(" + strLen + ")";
                    }
                    query = query.replaceAll("\\@@Length", length);
                }
                else{
                    query = query.replaceAll("\\@@Length", "");
                }

                // The identity attribute matches "true" in any case; 'O' and 'S' get their own
                // identity clause, and other types drop the placeholder.
                if ("true".equalsIgnoreCase(identity)) {
                    switch (connection.dbType) {
                        case 'O':
                            query = query.replaceAll("\\@@Identity", "GENERATED BY DEFAULT ON NULL AS IDENTITY(START with 1 INCREMENT by 1)");
                            break;
                        case 'S':
                            query = query.replaceAll("\\@@Identity", "IDENTITY(1,1)");
                            break;
                        default:
                            query = query.replaceAll("\\@@Identity", "");
                            break;
                    }
                } else {
                    query = query.replaceAll("\\@@Identity", "");
                }


                // The default clause is the template's default keyword followed by the value
                // converted by XDefToDBDef for this database and type.
                if(defaultValue != null ){
                    query = query.replaceAll("\\@@Default", el.getAttributeValue("default") + " " + XDefToDBDef(connection.dbType, defaultValue, dbDataType, dataType));
                }
                else{
                    query = query.replaceAll("\\@@Default", "");
                }

                // Only the presence of the null attribute is checked, not its value, so
                // null="false" still selects the nullable keyword.
                if(nullable != null){
                    query = query.replaceAll("\\@@NullAble", el.getAttributeValue("nullable"));
                }
                else{
                    query = query.replaceAll("\\@@NullAble", el.getAttributeValue("notnullable"));
                }

                // the last column drops its trailing comma
                if(!columnElements.hasNext()){
                    // Character 44 is ','. The column template must contain one, because the last
                    // column is cut at its final comma, which also drops anything after it, such
                    // as a trailing newline.
                    query = query.substring(0,query.lastIndexOf(','));
                }

                sQuery.append(query).append("\n");

                if (columnDescription != null) {
                    String columnDescriptionQuery = getCreateColumnDescriptionQuery(connection, tableName, columnName, columnDescription);

                    if(columnDescriptionQuery != null){
                        SQLColumnDescription.add(columnDescriptionQuery);
                    }
                }
            }
            sQuery.append(queryFoot);
            query = sQuery.toString();
            // The order is the same in both modes: table statement, then the Use statement, then
            // the descriptions. Queued mode adds them to the table stack, while immediate mode
            // runs them now through executeQuery and executeStack.
            if (bTransaction) {
                addToTableStack(query, databaseName);
                if(SQLColumnDescription.size() > 0){
                    xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/Use");
                    Element elementUse = (Element)xPath.selectSingleNode(dpd);

                    query = elementUse.getValue();
                    query = query.replaceAll("\\@@Database", databaseName);

                    addToTableStack(query, databaseName);

                    String[] s = new String[]{};
                    this.addToTableStack(SQLColumnDescription.toArray(s), databaseName);
                }
            } else {
                executeQuery(connection, false, query);
                if(SQLColumnDescription.size() > 0){
                    xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/Use");
                    Element elementUse = (Element)xPath.selectSingleNode(dpd);

                    query = elementUse.getValue();
                    query = query.replaceAll("\\@@Database", databaseName);

                    this.executeQuery(connection, false, query);

                    this.executeStack(connection, SQLColumnDescription);
                }
            }
            return true;
        } catch (JDOMException e) {
            return false;
        }
    }

    /**
     * Fills the DropColumn template with the database, table and column names, then queues or
     * executes it; any exception, including a missing template, yields false.
     */
    public boolean dropColumn(DBConnection connection, String databaseName, String tableName, String columnName, boolean bTransaction) {
        try{
            XPath xPath;
            
            String query = "";

            
            
            xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/DropColumn");
            Element el = (Element)xPath.selectSingleNode(dpd);
            
            query = el.getValue();
            query = query.replaceAll("\\@@Database", databaseName);
            query = query.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName));
            query = query.replaceAll("\\@@ColumnName", columnName);
            
            if (bTransaction) {
                addToTableStack(query, databaseName);
            } else {
                executeQuery(connection, false, query);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Builds an ADD PRIMARY KEY statement with the constraint named PK_ plus the escaped table
     * name. Key columns are taken in PKNummer order from 1 to the number of Column elements, so
     * their PKNummer values must run 1..n. For example, two columns give the filled template for 1
     * and then for 2, with its last comma cut.
     */
    public boolean createPrimary(DBConnection connection, String databaseName, String pXML, String logSpaceName, boolean bTransaction) throws SQLException, Exception {
        XMLTools xmlTools = new XMLTools();
        Document xmlTableDefinition = xmlTools.convertToDOM(pXML);
        StringBuilder sQuery = new StringBuilder();

        try{
            String tableName = "";
            String queryTemplateHead;
            String queryTemplateColumn;
            String queryTemplateFoot;
            String queryHead = "";
            String queryFoot = "";

            String query = "";

            tableName = ((Element)XPath.newInstance("TableDef").selectSingleNode(xmlTableDefinition)).getAttributeValue("TableName");
            XPath xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/CreatePrimary/Head");
            Element el = (Element)xPath.selectSingleNode(dpd);
            // Unlike the foot, the head text is not trimmed, so its surrounding whitespace stays
            // in the statement.
            queryTemplateHead = el.getText();

            xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/CreatePrimary/Foot");
            el = (Element)xPath.selectSingleNode(dpd);
            queryTemplateFoot = el.getTextTrim();

            queryHead = queryTemplateHead.replaceAll("\\@@Database", databaseName);
            String tableNameEscaped = tableName.replaceAll("\\$", "\\\\\\$");
            queryHead = queryHead.replaceAll("\\@@TableName", tableNameEscaped);
            queryHead = queryHead.replaceAll("\\@@KeyName", "PK_"+tableNameEscaped);

            // @@Tablespace is always PRIMARY here too; the logSpaceName argument fills @@Logspace.
            queryFoot = queryTemplateFoot.replaceAll("\\@@Tablespace", "PRIMARY");
            queryFoot = queryFoot.replaceAll("\\@@Logspace", logSpaceName);

            xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/CreatePrimary/Column");
            el = (Element)xPath.selectSingleNode(dpd);
            queryTemplateColumn = el.getText();

            sQuery.append(queryHead);
            int primaryKeyCount = (XPath.selectNodes(xmlTableDefinition, "TableDef/PrimaryKeyDef/Column")).size();
            // No key columns means nothing is built or run, and the result is still true.
            if (primaryKeyCount == 0){
                return true;
            }

            for (int iC = 1; iC <= primaryKeyCount; iC++) {
                query = queryTemplateColumn.replaceAll("\\@@ColumnName", ((Element) XPath.selectSingleNode(xmlTableDefinition, "TableDef/PrimaryKeyDef/Column[@PKNummer='" + iC + "']")).getTextTrim());
                if(iC==primaryKeyCount){
                    query = query.substring(0,query.lastIndexOf(','));
                }
                sQuery.append(query);
            }

            sQuery.append(queryFoot);
            query = sQuery.toString();
            if (bTransaction) {
                addToTableStack(query, databaseName);
            } else {
                executeQuery(connection, false, query);
            }
            return true;
        } catch (JDOMException e) {
            return false;
        }
    }

    /**
     * For each ForeignKey element, builds a constraint named FK_<table>_<foreign table>: first the
     * FK_Column list, then the Middle template naming the referenced table, then the PK_Column
     * list. Both lists are read from Column children in FKNummer order 1..n. Transaction mode
     * queues each statement in SQLExtraForeignStack; otherwise it is run with
     * executeQuery(connection, true, query).
     */
    public boolean createForeign(DBConnection connection, String schemaName, String databaseName, String pXML, boolean bTransaction, boolean bDropForeignOverwrite) throws Exception {
        XMLTools xmlTools = new XMLTools();
        Document xmlTableDefinition = xmlTools.convertToDOM(pXML);
        StringBuilder sQuery = new StringBuilder();

        String tableName = "";
        String queryTemplateHead;
        String queryTemplateMiddle;
        String queryTemplateFoot;
        String queryTemplateFKColumn;
        String queryTemplatePKColumn;
        String queryHead = "";
        String queryMiddle = "";
        String queryFoot = "";

        Element foreignKeyElement;
        Element nodeColumn;
        ListIterator<Element> foreignKeyElements;

        tableName = ((Element)XPath.newInstance("TableDef").selectSingleNode(xmlTableDefinition)).getAttributeValue("TableName");
        List<Element> foreignKeyDefElements = XPath.selectNodes(xmlTableDefinition, "TableDef/ForeignKeyDef/ForeignKey");
        foreignKeyElements = foreignKeyDefElements.listIterator();
        while(foreignKeyElements.hasNext()){
            foreignKeyElement = foreignKeyElements.next();

            String foreignTableName = foreignKeyElement.getAttributeValue("ForeignTable");

            XPath xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/CreateForeign/Head");
            Element el = (Element)xPath.selectSingleNode(dpd);
            queryTemplateHead = el.getText();

            xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/CreateForeign/Middle");
            el = (Element)xPath.selectSingleNode(dpd);
            queryTemplateMiddle = el.getTextTrim();

            xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/CreateForeign/Foot");
            el = (Element)xPath.selectSingleNode(dpd);
            queryTemplateFoot = el.getTextTrim();

            // The builder is reused for every foreign key, so it is emptied before each one.
            sQuery.delete(0, sQuery.length());
            queryHead = queryTemplateHead;
            queryFoot = queryTemplateFoot;

            queryHead = queryHead.replaceAll("\\@@Database", databaseName);
            // quoteReplacement keeps replaceAll from reading a $ in the names as a group
            // reference; existsForeignKey below gets the names as they are.
            queryHead = queryHead.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName));
            queryHead = queryHead.replaceAll("\\@@ConstraintName", Matcher.quoteReplacement("FK_"+tableName+"_"+foreignTableName));

            queryMiddle = queryTemplateMiddle.replaceAll("\\@@Database", databaseName);
            queryMiddle = queryMiddle.replaceAll("\\@@ForeignTable", Matcher.quoteReplacement(foreignTableName));

            queryFoot = queryFoot.replaceAll("\\@@Tablespace", "PRIMARY");

            // In transaction mode without the overwrite flag the key is always built and
            // existsForeignKey is never called; in every other case it is built only when
            // existsForeignKey reports no such key.
            if ((bTransaction && !bDropForeignOverwrite) || !this.existsForeignKey(connection, databaseName, tableName, foreignTableName)){
                sQuery.append(queryHead);

                int foreignKeyColumnCount = foreignKeyElement.getChildren("Column").size();

                String query = "";
                for (int iC = 1; iC <= foreignKeyColumnCount; iC++) {
                    // The template is fetched again for each column, and its text is left
                    // untrimmed; as elsewhere, the last column loses its trailing comma.
                    nodeColumn = (Element) XPath.selectSingleNode(dpd,"//Database[@id='"+connection.dbType+"']/CreateForeign/FK_Column");
                    queryTemplateFKColumn = nodeColumn.getText();
                    nodeColumn = (Element) XPath.selectSingleNode(foreignKeyElement, "Column[@FKNummer='"+iC+"']");
                    query = queryTemplateFKColumn.replaceAll("\\@@ColumnName", nodeColumn.getAttributeValue("FK_Column"));
                    if (iC==foreignKeyColumnCount){
                        query = query.substring(0,query.lastIndexOf(','));
                    }
                    sQuery.append(query);
                }

                sQuery.append(queryMiddle);

                // Uses the same FKNummer order as the first list, so each foreign column pairs
                // with the referenced column at the same position.
                for (int iC = 1; iC <= foreignKeyColumnCount; iC++) { 
                    nodeColumn = (Element) XPath.selectSingleNode(dpd,"//Database[@id='"+connection.dbType+"']/CreateForeign/PK_Column");
                    queryTemplatePKColumn = nodeColumn.getText();
                    nodeColumn = (Element) XPath.selectSingleNode(foreignKeyElement, "Column[@FKNummer='"+iC+"']");
                    query = queryTemplatePKColumn.replaceAll("\\@@ColumnName", nodeColumn.getAttributeValue("PK_Column"));
                    if(iC==foreignKeyColumnCount){
                        query = query.substring(0,query.lastIndexOf(','));
                    }
                    sQuery.append(query);
                }

                sQuery.append(queryFoot);

                query = sQuery.toString();
                if (bTransaction) {
                    SQLExtraForeignStack.add(query);
                } else {
                    executeQuery(connection, true, query);
                }
            }
            else{
                // When a key already exists, transaction mode skips it and continues, while
                // immediate mode returns false and leaves the remaining keys unprocessed.
                if(!bTransaction)
                    return false;//abbrechen
            }
        }
        // True also when the definition has no ForeignKey elements at all.
        return true;
    }

  /*
   * Reads table, column, key and index structure from JDBC metadata into JDOM elements, and turns
   * XML table definitions into SQL statements for a given database type. Every SQL text comes from
   * the shared template document dpd. A method selects the Database element whose id equals
   * con.dbType, picks a child template and fills its @@ placeholders with replaceAll. The result is
   * then executed, or handed to addToTableStack when delayedAlter is set. The dbType character also
   * decides how metadata calls are scoped: 'S' passes databaseName as the catalog and every other type
   * passes it as the schema, while 'D' and 'O' add their own lookups for defaults, lengths and table
   * names. dpd must already hold the templates for the current dbType, because a missing node yields
   * null and the following cast-and-read call fails.
   */
  /**
   * <p>Utilities to get informations from a database (like a Data Dictionary)</p>
   */
	/**
	 * Create Index' from a given xml stream
	 *
	 * @param con a valid database connection instance
	 * @param databaseName Database to work on
	 * @param tableXML tablename in xml - format to check and create it in xml format
	 * @param Logspace optional Logspace - Name
	 * @param delayedAlter if true the statements are put on the table stack instead of being executed
	 * @param alterForce if true an already existing index is never created again
	 *
	 * @return true if successful or false
	 *
	 * @exception SQLException for errors
	 * @exception Exception other errors
	 */
	public boolean createIndizes(DBConnection con, String databaseName, String tableXML, String Logspace, boolean delayedAlter, boolean alterForce) throws SQLException, Exception {
		// The table definition is parsed once and then queried for TableDef/@TableName, its
		// IndexDef/Index elements and its PrimaryKeyDef columns.
		Document doxml = (new XMLTools()).convertToDOM(tableXML);
		String tname, ix_name;
		tname = ix_name = "";
		StringBuilder SQL = new StringBuilder();
		
		String ix_head, ix_morecol, ix_foot;
		boolean flagOK = true;
		
		try {
			tname = ((Element)XPath.newInstance ("TableDef").selectSingleNode(doxml)).getAttributeValue("TableName");
			// Head
			ix_head = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/CreateIndex/Head")).getText();
			// Head and Foot are read once per call, while the Column template is re-read for each
			// index; Foot is trimmed and Head is kept as written.
			ix_foot = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/CreateIndex/Foot")).getTextTrim();
			
			// A table definition without indexes is a successful no-op and returns true before any
			// statement is built.
			List listIndex = XPath.selectNodes(doxml, "TableDef/IndexDef/Index");
			if(listIndex == null || listIndex.isEmpty())
				return true;
			ListIterator indexIterate = listIndex.listIterator();
			while(indexIterate.hasNext()) {
				Element ixelm = (Element)indexIterate.next();
				
				// An index is handled when existsIndex reports it missing, or in delayed mode
				// without alterForce; for example, an existing index with delayedAlter=true and
				// alterForce=false is still queued, but with alterForce=true it is skipped.
				if((!existsIndex(con, databaseName, tname, ixelm.getAttributeValue("Name"))) || (delayedAlter && !alterForce)) {
					
					// The builder is shared across the loop, so it is cleared before each index's
					// statement is assembled.
					SQL.delete(0, SQL.length());
					
					String head = ix_head.replaceAll("\\@@Database", databaseName);
					// Despite its name, ix_name holds the whole filled-in head template (database,
					// table and index name), which starts the statement.
					ix_name = head.replaceAll("\\@@TableName", Matcher.quoteReplacement(tname)).replaceAll("\\@@IndexName", ixelm.getAttributeValue("Name"));
					String sql = ix_foot.replaceAll("\\@@Tablespace", "PRIMARY").replaceAll("\\@@Logspace", Logspace);
					
					ix_morecol = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/CreateIndex/Column")).getText();
					
					SQL.append(ix_name);
					
					// Check if Columns are in PK
					List lIxCol = XPath.selectNodes(doxml, "TableDef/IndexDef/Index[@Name='"+ixelm.getAttributeValue("Name")+"']/Column");
					// isAllCol stays true only when every index column also appears among the
					// primary key columns; the comparison is on element text and is
					// case-sensitive.
					boolean isAllCol = true;
					ListIterator iterator = lIxCol.listIterator();
					
					while(iterator.hasNext() && isAllCol) {
						Element ixcol = (Element)iterator.next();
						boolean isCol = false;
						// selectNodes yields an empty list when there is no PrimaryKeyDef, so the
						// inner loop never matches and the index counts as not covered by the key.
						List lPKCol = XPath.selectNodes(doxml, "TableDef/PrimaryKeyDef/Column");
						// If no Primary Keys exists -> take normal creation
						if(lPKCol == null) {
							isCol = false;
						} else {
							ListIterator pkIterator = lPKCol.listIterator();
							while(pkIterator.hasNext() && isCol == false) {
								Element pkCol = (Element)pkIterator.next();
								if(ixcol.getValue().equals(pkCol.getValue()))
									isCol = true;
							}
							
						}
						
						if(!isCol)
							isAllCol = false;
					}
					
					// Creation is skipped when the index covers only key columns and either a
					// PK_<table> index exists or the run is delayed; for example, index (ID) on a
					// table keyed by ID with delayedAlter=true produces no statement.
					if(!(isAllCol && (existsIndex(con, databaseName, tname, "PK_"+tname) || delayedAlter))) {
						iterator = lIxCol.listIterator();
						
						while(iterator.hasNext()) {
							Element ix = (Element)iterator.next();
							
							// Each column is rendered from the Column template with @@ColumnName
							// replaced by the trimmed column text.
							sql = ix_morecol.replaceAll("\\@@ColumnName", ix.getTextTrim());
							
							// For the last column everything from the template's last comma onward
							// is cut off, so the list has no trailing separator; this requires the
							// Column template to contain a comma.
							if(iterator.hasNext() == false)
								sql = sql.substring(0,  sql.lastIndexOf(','));
							
							SQL.append(sql);
						}
						sql = ix_foot.replaceAll("\\@@Tablespace", "PRIMARY").replaceAll("\\@@Logspace", Logspace);
						
						SQL.append(sql);
						
						sql = SQL.toString();
						
						// In delayed mode the finished statement is only stacked under databaseName;
						// otherwise it is run at once through executeQuery.
						if(delayedAlter) {
							addToTableStack(sql, databaseName);
							
						} else {
							executeQuery(con, true, sql);
						}
						
					}
				}
			}
		} catch (org.jdom.JDOMException e) {
			flagOK = false;
		}
		
		// Only XPath/JDOM failures turn into false; SQLExceptions and other exceptions from the
		// loop propagate to the caller.
		return flagOK;
	}
	
	/**
	 * Gets the SQL Definition of a valid column
	 *
	 * @param con a valid database connection instance
	 * @param databaseName Database to work on
	 * @param tableName table to work on
	 * @param columnName name of the requested column
	 *
	 * @return SQL defintion
	 *
	 * @exception SQLException for errors
	 */
	private String getDependTypeOfColumn(DBConnection con, String databaseName, String tableName, String columnName) throws SQLException {
		String dependColumnType = null;
		ResultSet rsColumns = null;
		DatabaseMetaData meta = null;
		
		try {
		
			meta = con.c.getMetaData();
			
			if(con.dbType == 'S') {
				rsColumns = meta.getColumns(databaseName, null, tableName, "%");
			} else {
				rsColumns = meta.getColumns(null, databaseName, tableName, "%");
			}
			
			meta = null;
			
			// Every column row is scanned and names are compared case-insensitively, so "name"
			// matches "NAME". The first hit's TYPE_NAME is returned after its result set is
			// closed, and null means the table has no such column.
			while(rsColumns.next()) {
				if(rsColumns.getString("COLUMN_NAME").toUpperCase().equals(columnName.toUpperCase())) {
					dependColumnType = rsColumns.getString("TYPE_NAME");
					rsColumns.close();
					rsColumns = null;
					
					return dependColumnType;
				}
			}
			
			
			rsColumns.close();
			rsColumns = null;
			
		} finally {
			// The result set is closed here only when an exception left it open; the normal paths
			// close it themselves and set it to null.
			try { if(rsColumns != null) { rsColumns.close(); rsColumns = null;} } catch (Exception ignore) {}
			try { if(meta != null) { meta = null; } } catch (Exception ignore) {}
		}
		
		return null;
	}
	
	/**
	 * Gets the XML Definition of the columns of a valid table
	 *
	 * @param con instance of DBConnection
	 * @param databaseName Database to work on
	 * @param tableName table to work on
	 * @param isCharLength (just for Oracle) to get the right charlength
	 *
	 * @return XML defintion
	 *
	 * @exception SQLException for errors
	 */
	private Element getColumnDef(DBConnection con, String databaseName, String tableName, boolean isCharLength) throws SQLException {
		// Builds a ColumnDef element with one Column child per metadata row, each carrying its
		// 1-based position, upper-cased name, mapped type, optional length, default, nullability
		// and description text.
		Statement st = null;
		ResultSet rs = null;
		ResultSet rsColumns = null;
		DatabaseMetaData meta = null;
		Connection jdbcCon = null;
		
		try {
		
			// The metadata comes from con.getConnection(), which the finally block closes, while
			// the extra per-column queries below run on con.c.
			jdbcCon = con.getConnection();
			meta = jdbcCon.getMetaData();
			
			if(con.dbType == 'S') {
				rsColumns = meta.getColumns(databaseName, null, tableName, "%");
			} else {
				rsColumns = meta.getColumns(null, databaseName, tableName, "%");
			}
			
			meta = null;
			
			Element colDef = new Element("ColumnDef");
			
			Element columnDef = null;
			int i = 0;
			while(rsColumns.next()) {
				
				columnDef = new Element("Column");
				// cnr is the 1-based row ordinal, so the third row returned by getColumns gets
				// cnr="3".
				columnDef.setAttribute("cnr", String.valueOf(i + 1));
				columnDef.setAttribute("name", rsColumns.getString("COLUMN_NAME").toUpperCase());
				int columnSize = rsColumns.getInt("COLUMN_SIZE");
				int decDigits = rsColumns.getInt("DECIMAL_DIGITS");
				String type_name = rsColumns.getString("TYPE_NAME");
				String defaultVal = rsColumns.getString("COLUMN_DEF");
				
				if(con.dbType == 'D') {
					
					try {
						// For type 'D' the metadata COLUMN_DEF is replaced by the
						// SelectColumnDefault query result. Any failure is swallowed and leaves
						// the metadata value in place.
						String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/SelectColumnDefault")).getValue();
						SQL = SQL.replaceAll("\\@@Database", databaseName);
						SQL = SQL.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName));
						SQL = SQL.replaceAll("\\@@ColumnName", rsColumns.getString("COLUMN_NAME"));
						
						st = con.c.createStatement();
						rs = st.executeQuery(SQL);
						// When the query returns several rows, the last one wins.
						while(rs.next())
							defaultVal = rs.getString("COLUMN_DEFAULT");
						
						rs.close();
						rs = null;
						st.close();
						st = null;
					} catch (Exception ex) {
					}
					
					
				}
				
				String declaration = rsColumns.getString("IS_NULLABLE");
				
				if((con.dbType == 'O') && (type_name.equals("CHAR") || type_name.equals("VARCHAR2"))) {
					
					try {
						// For type 'O' CHAR and VARCHAR2 columns, SelectColumnLength supplies a
						// length that overrides COLUMN_SIZE. Errors are ignored and keep the
						// metadata size.
						String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/SelectColumnLength")).getValue();
						SQL = SQL.replaceAll("\\@@Database", databaseName);
						SQL = SQL.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName));
						SQL = SQL.replaceAll("\\@@ColumnName", rsColumns.getString("COLUMN_NAME"));
						
						st = con.c.createStatement();
						rs = st.executeQuery(SQL);
						while(rs.next()) {
							if(isCharLength) {
								// isCharLength is written only when the caller asked for it:
								// "true" when the first result column is "C" in any case,
								// otherwise "false".
								if((rs.getString(1) != null) && (rs.getString(1).toUpperCase().equals("C"))) {
									columnDef.setAttribute("isCharLength", "true");
								} else {
									columnDef.setAttribute("isCharLength", "false");
								}
							}
							
							// The second result column becomes the size, so a VARCHAR2 reported as
							// 400 with a query value of 100 gets length "(100)".
							columnSize = rs.getInt(2);
						}
						
						rs.close();
						rs = null;
						st.close();
						st = null;
					} catch (Exception ex) {
					}
					
					
				}
				
				// Only the mapped types CHAR, VARCHAR and DECIMAL receive a length attribute; for
				// example, DECIMAL with size 10 and 2 digits gets "(10, 2)".
				String type = DBTypeToXType(con.dbType, type_name, columnSize, decDigits);
				
				columnDef.setAttribute("type", type);
				if(type.equals("CHAR"))
					columnDef.setAttribute("length", "(" + String.valueOf(columnSize) + ")");
				
				if(type.equals("VARCHAR"))
					columnDef.setAttribute("length", "(" + String.valueOf(columnSize) + ")");
				
				if(type.equals("DECIMAL"))
					columnDef.setAttribute("length", "(" + String.valueOf(columnSize) + ", " + String.valueOf(decDigits) + ")");
				
				if(defaultVal != null) {
					
					String sDefault = DBDefToXDef(con.dbType, defaultVal).trim();
					
					// strip enclosing brackets
					int counter = 0;
					// Leading brackets are counted and removed, then up to the same number of
					// trailing ")" are removed; "((0))" gives counter 2 and ends as "0".
					while(sDefault.startsWith("(")) {
						sDefault = sDefault.substring(1);
						counter++;
					}
					
					for(int klammern = 1; klammern <= counter; klammern++)
						if(sDefault.endsWith(")"))
							sDefault = sDefault.substring(0, (sDefault.length()-1));
					
					// Integer defaults are normalised through Long.parseLong; an unparsable value
					// such as "abc" silently becomes "0".
					if((type.equals("TINYINT")) || (type.equals("SMALLINT")) || (type.equals("INT")) || (type.equals("LONGINT"))) {
						long def = 0;
						
						try {
							def = Long.parseLong(sDefault);
						} catch (Exception e) {
						}
						
						sDefault = def+"";
					}
					
					// Decimal defaults lose their spaces and are parsed as double, falling back to
					// 0.0 on failure, and the dot is replaced by ", "; "1.5" becomes "1, 5" and
					// "3" becomes "3, 0".
					if((type.equals("FLOAT")) || (type.equals("DOUBLE")) || (type.equals("DECIMAL")) || (type.equals("SMALLMONEY")) || (type.equals("MONEY"))) {
						sDefault = sDefault.replaceAll(" ", "");
						double def = 0;
						
						try {
							def = Double.parseDouble(sDefault);
						} catch (Exception e) {
						}
						
						sDefault = def+"";
						sDefault = sDefault.replaceAll("\\.", ", ");
					}
					
					// Whatever remains is always re-wrapped in exactly one pair of brackets, for
					// example "(0)".
					sDefault = "(" + sDefault + ")";
					columnDef.setAttribute("default", sDefault);
				}
				
				// Only the exact IS_NULLABLE value "YES" adds null="True"; "NO" or an empty string
				// leaves the attribute out.
				if(declaration.equals("YES"))
					columnDef.setAttribute("null", "True");
				
				try {
					// The column description becomes the element's text; lookup errors are ignored
					// so one bad description does not stop the column list.
					String descr = this.getColumnDescription(con, databaseName, tableName, rsColumns.getString("COLUMN_NAME"));
					if(descr != null)
						columnDef.setText(descr);
				} catch (Exception e) {
				}
				
				colDef.addContent(columnDef);
				
				i++;
			}
			
			rsColumns.close();
			rsColumns = null;
			
			return colDef;
			
		} finally {
			try { if(rs != null) { rs.close(); rs = null;} } catch (Exception ignore) {}
			try { if(st != null) { st.close(); st = null;} } catch (Exception ignore) {}
			try { if(rsColumns != null) { rsColumns.close(); rsColumns = null;} } catch (Exception ignore) {}
			try { if(meta != null) { meta = null; } } catch (Exception ignore) {}
			// The connection obtained at the start is closed last, after the statements and result
			// sets that depend on it.
			try { if(jdbcCon != null) { jdbcCon.close(); } } catch (Exception ignore) {}
		}
		
	}
	
	/**
	 * Gets the XML Definition of the primary key of a valid table
	 *
	 * @param con instance of DBConnection
	 * @param databaseName Database to work on
	 * @param tableName table to work on
	 *
	 * @return XML defintion
	 *
	 * @exception SQLException for errors
	 */
	private Element getPrimaryKeyDef(DBConnection con, String databaseName, String tableName) throws SQLException {
		// Returns a PrimaryKeyDef element with the key columns ordered by KEY_SEQ, or null when
		// the table has no primary key.
		ResultSet rsPrimaryKeys = null;
		DatabaseMetaData meta = null;
		Connection jdbcCon = null;
		
		try {
			jdbcCon = con.getConnection();
			meta = jdbcCon.getMetaData();
			
			if(con.dbType == 'S') {
				rsPrimaryKeys = meta.getPrimaryKeys(databaseName, null, tableName);
			} else {
				rsPrimaryKeys = meta.getPrimaryKeys(null, databaseName, tableName);
			}
			
			meta = null;
			
			ArrayList keys = new ArrayList();
			Element pkDef = new Element("PrimaryKeyDef");
			
			while(rsPrimaryKeys.next()) {
				// Rows are buffered as {KEY_SEQ, upper-cased column name} pairs because
				// getPrimaryKeys does not have to return them in key order.
				keys.add(new String[] {rsPrimaryKeys.getString("KEY_SEQ"), rsPrimaryKeys.getString("COLUMN_NAME").toUpperCase()});
			}
			
			rsPrimaryKeys.close();
			rsPrimaryKeys = null;
			
			// For each position 1..n the whole list is searched for a matching KEY_SEQ string;
			// rows (2,B),(1,A) come out as A then B. A row whose KEY_SEQ falls outside 1..n is
			// never emitted.
			for(int keyNr = 1; keyNr <= keys.size(); keyNr++) {
				
				for(int keychecker = 0; keychecker < keys.size(); keychecker++) {
					String[] key = (String[]) keys.get(keychecker);
					
					if(key[0].equals(keyNr+"")) {
						Element column = new Element("Column");
						column.setText(key[1]);
						column.setAttribute("PKNummer", key[0]);
						
						pkDef.addContent(column);
					}
				}
				
			}
			
			// An empty element is turned into null, so callers can tell "no key" apart from a key
			// definition.
			if(!pkDef.getChildren().isEmpty())
				return pkDef;
			
			return null;
			
		} finally {
				try { if(rsPrimaryKeys != null) { rsPrimaryKeys.close(); rsPrimaryKeys = null;} } catch (Exception ignore) {}
				try { if(meta != null) { meta = null; } } catch (Exception ignore) {}
				try { if(jdbcCon != null) { jdbcCon.close(); } } catch (Exception ignore) {}
			}
		
	}
	
	/**
	 * Returns the PK_NAME of the first primary key row, or null when the table has no primary key,
	 * using the same catalog or schema scoping as the other metadata lookups.
	 */
	private String getPrimaryKeyName(DBConnection con, String databaseName, String tableName) throws SQLException {
		ResultSet rsPrimaryKeys = null;
		DatabaseMetaData meta = null;
		
		try {
			meta = con.c.getMetaData();
			
			if(con.dbType == 'S') {
				rsPrimaryKeys = meta.getPrimaryKeys(databaseName, null, tableName);
			} else {
				rsPrimaryKeys = meta.getPrimaryKeys(null, databaseName, tableName);
			}
			
			meta = null;
			
			// The loop returns on its first row; the result set stays non-null on that path, so
			// the finally block is what closes it.
			while(rsPrimaryKeys.next())
				return rsPrimaryKeys.getString("PK_NAME");
			
			rsPrimaryKeys.close();
			rsPrimaryKeys = null;
			
			return null;
			
		} finally {
			try { if(rsPrimaryKeys != null) { rsPrimaryKeys.close(); rsPrimaryKeys = null;} } catch (Exception ignore) {}
			try { if(meta != null) { meta = null; } } catch (Exception ignore) {}
		}
		
	}
	
	/**
	 * Checks if a foreign relation is established between two tables
	 *
	 * @param con a connected DBConnection instance
	 * @param databaseName Database to work on
	 * @param local_table sourcetable
	 * @param foreign_table foreign table to check with
	 *
	 * @return true if established or false
	 *
	 * @exception SQLException Errors in DB connection
	 */
	public boolean existsForeignKey(DBConnection con, String databaseName, String local_table, String foreign_table) throws SQLException {
		DatabaseMetaData meta = null;
		ResultSet rsExportedFKs = null;
		
		try {
		
			meta = con.c.getMetaData();

			// The foreign table name is resolved first; for types other than 'D' this only
			// upper-cases it, and for 'D' it may map to a different stored name.
			String sysmanFT = getDB2TableSystemName(con, databaseName, foreign_table);
			
			if(con.dbType == 'S') {
				rsExportedFKs = meta.getExportedKeys(databaseName, null, sysmanFT);
			} else {
				// Outside type 'S' the name is upper-cased again before getExportedKeys, matching
				// how those catalogs store unquoted names.
				rsExportedFKs = meta.getExportedKeys(null, databaseName, sysmanFT.toUpperCase());
			}
			
			while(rsExportedFKs.next()) {
				
				if(rsExportedFKs.getString("FKTABLE_NAME") != null) {
					
					// Outside 'D' a referencing table matches local_table case-insensitively, and
					// the first match returns true.
					if(con.dbType != 'D') {
						if(rsExportedFKs.getString("FKTABLE_NAME").toUpperCase().equals(local_table.toUpperCase())) {
							meta = null;
							rsExportedFKs.close();
							rsExportedFKs = null;
							
							return true;
						}
					} else {
						// For 'D' each referencing table name is resolved through
						// getDB2TableSystemName and compared with the upper-cased local_table,
						// which costs one extra query per exported key row.
						if(this.getDB2TableSystemName(con, databaseName, rsExportedFKs.getString("FKTABLE_NAME")).equals(local_table.toUpperCase())) {
							meta = null;
							rsExportedFKs.close();
							rsExportedFKs = null;
							
							return true;
						}
					}
				}
				
			}
			
			rsExportedFKs.close();
			rsExportedFKs = null;
			
			meta = null;
			return false;
			
		} finally {
			try { if(rsExportedFKs != null) { rsExportedFKs.close(); rsExportedFKs = null;} } catch (Exception ignore) {}
			try { if(meta != null) { meta = null; } } catch (Exception ignore) {}
		}
		
	}
	
	/**
	 * Fetches all foreign relations
	 *
	 * @param con a connected DBConnection instance
	 * @param databaseName Database to work on
	 * @param tableName tablename to get the foreign relations
	 *
	 * @return XML definition
	 *
	 * @exception SQLException Errors in DB connection
	 */
	private Element getForeignKeyDef(DBConnection con, String databaseName, String tableName) throws SQLException {
		ResultSet rsForeignKeys = null;
		DatabaseMetaData meta = null;
		Connection jdbcCon = null;
		
		try {
			jdbcCon = con.getConnection();
			meta = jdbcCon.getMetaData();
			
			if(con.dbType == 'S') {
				rsForeignKeys = meta.getImportedKeys(databaseName, null, tableName);
			} else {
				rsForeignKeys = meta.getImportedKeys(null, databaseName, tableName);
			}
			
			meta = null;
			
			Element fkDef = new Element("ForeignKeyDef");
			
			String forTablename = "";
			Element fkTable = null;
			// Consecutive rows with the same PKTABLE_NAME are grouped under one ForeignKey
			// element. This relies on getImportedKeys returning rows ordered by the referenced
			// table, as JDBC specifies.
			while(rsForeignKeys.next()) {
				
				// The comparison uses the raw name while the attribute stores it upper-cased, so
				// rows for T1, T1, T2 give two ForeignKey elements with two and one Column
				// children.
				if(!forTablename.equals(rsForeignKeys.getString("PKTABLE_NAME"))) {
					forTablename = rsForeignKeys.getString("PKTABLE_NAME");
					fkTable = new Element("ForeignKey");
					fkTable.setAttribute("ForeignTable", rsForeignKeys.getString("PKTABLE_NAME").toUpperCase());
					fkDef.addContent(fkTable);
				}
				
				Element ele = new Element("Column");
				ele.setAttribute("FKNummer", rsForeignKeys.getString("KEY_SEQ"));
				ele.setAttribute("PK_Column", rsForeignKeys.getString("PKCOLUMN_NAME").toUpperCase());
				ele.setAttribute("FK_Column", rsForeignKeys.getString("FKCOLUMN_NAME").toUpperCase());
				fkTable.addContent(ele);
				
			}
			
			rsForeignKeys.close();
			rsForeignKeys = null;
			
			// As with the primary key, a table without imported keys yields null instead of an
			// empty element.
			if(!fkDef.getChildren().isEmpty())
				return fkDef;
			
			return null;
			
		} finally {
			try { if(rsForeignKeys != null) { rsForeignKeys.close(); rsForeignKeys = null;} } catch (Exception ignore) {}
			try { if(meta != null) { meta = null; } } catch (Exception ignore) {}
			try { if(jdbcCon != null) { jdbcCon.close(); } } catch (Exception ignore) {}
		}
		
	}
	
	/**
	 * Removes a table
	 *
	 * @param con a connected DBConnection instance
	 * @param databaseName Database to work on
	 * @param tableName table to drop
	 * @param delayedAlter if true the statement is put on the table stack instead of being executed
	 *
	 * @exception Exception general errors
	 */
	public void dropTable(DBConnection con, String databaseName, String tableName, boolean delayedAlter) throws Exception {
		// The DropTable template is filled with database and table name; the statement runs with
		// executeQuery's second argument false, unlike index creation.
		String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/DropTable")).getValue();
		SQL = SQL.replaceAll("\\@@Database", databaseName);
		SQL = SQL.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName));
		
		if(con.dbType == 'O') {
			DatabaseMetaData meta = con.c.getMetaData();
			
			// For type 'O' the @@purge placeholder takes the DropTable element's purge attribute
			// when the server's major version is 10 or higher, and is removed otherwise; other
			// types leave it untouched.
			if(meta.getDatabaseMajorVersion() >= 10)
				SQL = SQL.replaceAll("\\@@purge", ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/DropTable")).getAttributeValue("purge"));
			else
				SQL = SQL.replaceAll("\\@@purge", "");
		}
		
		if(delayedAlter) {
			addToTableStack(SQL, databaseName);
		} else {
			this.executeQuery(con, false, SQL);
		}
		
	}
	
	/**
	 * Creates / Checks a system user and its user group
	 *
	 * @param con a connected DBConnection instance
	 * @param databaseName Database to work on
	 *
	 * @exception Exception general errors
	 */
	public void createSysUser(DBConnection con, String databaseName) throws Exception {
		Statement st = null;
		ResultSet rs = null;
		
		// The schema suffix is computed before the try block, so a failure there happens before
		// any statement is opened.
		String suffix = this.getSchemaSuffix(databaseName);
		
		try {
			int usergroupnr = 0;
			String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/SelectSysUserGrp")).getValue();
			SQL = SQL.replaceAll("\\@@Database", databaseName);
			SQL = SQL.replaceAll("\\@@Suffix", suffix);
			
			st = con.c.createStatement();
			rs = st.executeQuery(SQL);
			rs.next();
			
			// The first query is expected to return a count in column 1; a trimmed "0" means the
			// system user group does not exist yet.
			if(rs.getString(1).trim().equals("0")) {
				long nr = dMax(con, databaseName, "XXNUTZ", "XXNNR");
				
				// The new group number is one above the value dMax returns for XXNNR in XXNUTZ;
				// for example, 41 gives group 42.
				usergroupnr = (int)(nr + 1);
				
				rs.close();
				rs = null;
				st.close();
				st = null;
				
				this.executeQuery(con, false, ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/CreateSysUserGrp")).getValue().replaceAll("\\@@Database", databaseName).replaceAll("\\@@Suffix", suffix).replaceAll("\\@@Nr", usergroupnr+""));
			} else {
				
				rs.close();
				rs = null;
				st.close();
				st = null;
				
				// When the group exists, the same query is rerun with the literal text COUNT(*)
				// replaced by *, so the row itself can be read. Pattern.quote and quoteReplacement
				// keep the brackets and asterisk from being read as regex syntax.
				SQL = SQL.replaceAll(Pattern.quote("COUNT(*)"), Matcher.quoteReplacement("*"));
				
				st = con.c.createStatement();
				rs = st.executeQuery(SQL);
				rs.next();
				
				// The existing group's number is taken from the XXNNR column of the first row.
				usergroupnr = rs.getInt("XXNNR");
			}
			
			SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/SelectSysUser")).getValue().replaceAll("\\@@Database", databaseName).replaceAll("\\@@Suffix", suffix);
			
			st = con.c.createStatement();
			rs = st.executeQuery(SQL);
			rs.next();
			
			// The user is created only when the SelectSysUser count is "0"; an existing user
			// leaves everything unchanged.
			if(rs.getString(1).trim().equals("0")) {
				rs.close();
				rs = null;
				st.close();
				st = null;
				
				int usernr = (int)(dMax(con, databaseName, "XXNUTZ", "XXNNR") + 1);
				this.executeQuery(con, false, ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/CreateSysUser")).getValue().replaceAll("\\@@Database", databaseName).replaceAll("\\@@Suffix", suffix).replaceAll("\\@@Nr", usernr+""));
				// @@NrGrp must be replaced before @@Nr; in the other order, "@@NrGrp" would first
				// turn into "<usernr>Grp" and the link would point at the wrong number.
				this.executeQuery(con, false, ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/CreateSysUserCon")).getValue().replaceAll("\\@@Database", databaseName).replaceAll("\\@@NrGrp", usergroupnr+"").replaceAll("\\@@Nr", usernr+"").replaceAll("\\@@Suffix", suffix));
				
			}
		} finally {
			try { if(rs != null) { rs.close(); rs = null;} } catch (Exception ignore) {}
			try { if(st != null) { st.close(); st = null;} } catch (Exception ignore) {}
		}
	}
	
	/**
	 * Runs the configured distributeKeys statements
	 *
	 * @param con a connected DBConnection instance
	 * @param databaseName Database to work on
	 *
	 * @exception Exception general errors
	 */
	public void distributeKeys(DBConnection con, String databaseName) throws Exception {
		String suffix = this.getSchemaSuffix(databaseName);
		
		// The xsschl statement always runs before xspar, each with @@Database and @@Suffix filled
		// in.
		String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/distributeKeys/xsschl")).getValue();
		this.executeQuery(con, false, SQL.replaceAll("\\@@Database", databaseName).replaceAll("\\@@Suffix", suffix));
		
		SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/distributeKeys/xspar")).getValue();
		this.executeQuery(con, false, SQL.replaceAll("\\@@Database", databaseName).replaceAll("\\@@Suffix", suffix));
		
	}
	
	/**
	 * Runs the configured deleteHist0 statement
	 *
	 * @param con a connected DBConnection instance
	 * @param databaseName Database to work on
	 *
	 * @exception Exception general errors
	 */
	public void deleteHist0(DBConnection con, String databaseName) throws Exception {
		String suffix = this.getSchemaSuffix(databaseName);
		
		// A single template run without delay; any SQL error propagates to the caller.
		String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/deleteHist0")).getValue();
		this.executeQuery(con, false, SQL.replaceAll("\\@@Database", databaseName).replaceAll("\\@@Suffix", suffix));
	}
	
	/**
	 * Runs the configured createStrOTZuord statement
	 *
	 * @param con a connected DBConnection instance
	 * @param databaseName Database to work on
	 *
	 * @exception Exception general errors
	 */
	public void createStrOTZuord(DBConnection con, String databaseName) throws Exception {
		String suffix = this.getSchemaSuffix(databaseName);
		
		String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/createStrOTZuord")).getValue();
		this.executeQuery(con, false, SQL.replaceAll("\\@@Database", databaseName).replaceAll("\\@@Suffix", suffix));
	}
	
	/**
	 * Get the SystemName for Tables
	 *
	 * @param con SQL connection
	 * @param databaseName Database name
	 * @param strTable tablename to check
	 *
	 * @return tablename if the DB is DB2 - the given tablename in upper case if another DB is in use
	 */
	private String getDB2TableSystemName(DBConnection con, String databaseName, String strTable) {
		ResultSet rs = null;
		Statement ps = null;
		// The upper-cased input is the default result, returned unchanged for every type except
		// 'D' and whenever the 'D' lookup fails.
		String ret = strTable.toUpperCase();
		
		try {
		
			if(con.dbType == 'D') {
				try {
					String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/SelectForeignLongName")).getValue();
					SQL = SQL.replaceAll("\\@@Database", databaseName);
					SQL = SQL.replaceAll("\\@@TableName", Matcher.quoteReplacement(ret));
					
					ps = con.c.createStatement();
					rs = ps.executeQuery(SQL);
					// SelectForeignLongName is filled with the upper-cased name; when several rows
					// come back, the trimmed TABLE_NAME of the last row is used, and no rows keep
					// the default.
					while ( rs.next() ) {
						ret = rs.getString("TABLE_NAME").trim();
					}
					rs.close();
					rs = null;
					ps.close();
					ps = null;
				} catch (Exception e) {
				}
			}
			
			// Errors in the lookup are swallowed above, so this method never throws for a failed
			// query and always returns a non-null name.
			return ret;
		} finally {
			try { if(rs != null) { rs.close(); rs = null;} } catch (Exception ignore) {}
			try { if(ps != null) { ps.close(); ps = null;} } catch (Exception ignore) {}
		}
	}

  /*
   * Builds and issues SQL that removes foreign keys, primary keys, constraints, indexes and triggers
   * from a database schema. Each method reads JDBC metadata or runs a lookup query, then fills
   * placeholder templates (@@Database, @@TableName, @@ConstraintName, @@IndexName, @@TriggerName,
   * @@ColumnName and others) taken from the static document dpd under the Database element whose id
   * equals connection.dbType. Depending on a boolean flag, the finished statement goes either to
   * addToTableStack or straight to executeQuery; dropConstraints, dropTrigger and dropTriggerByName
   * always use addToTableStack. For dbType 'S', metadata calls pass system_name as the catalog,
   * otherwise as the schema. dropExportedKeys also rebuilds CREATE statements for the foreign keys
   * it drops so the caller can recreate them; dropAllExportedKeys applies it to every table.
   */
  // Globale (statische) DB-Definition im XML-Format

  /**
  * Löscht alle Exported-Keys aller Tabellen eines Datenbankschemas
  * @param connection Db-Connection
  * @param target Ziel, unter dem die Statements auf dem Stack abgelegt werden
  * @param system_name db-System_name
  * @param xmlDefinition Der Inhalt der xml-Datei als String
  * @param dropDB2Constraint True: Statements dem Stack hinzufügen, false: sofort ausführen
  * @return Create-Befehle der gelöschten Foreign Keys, deren Tabelle nicht neu erstellt wird
  */
  public String[] dropAllExportedKeys(DBConnection connection, String target, String system_name, String xmlDefinition, boolean dropDB2Constraint) throws Exception {
    // Gathers the CREATE statements returned for each table, in table order. Example: table A
    // yields two and table B none, so the result has length 2.
    ArrayList list = new ArrayList();
    // Each dropExportedKeys call parses xmlDefinition again and drops or stacks the keys that
    // reference that table.
    ListIterator tableIt = this.getTableListAsList(connection, system_name).listIterator();
    while (tableIt.hasNext()) {
      String tableName = (String)tableIt.next();
      String[] tmpKeys = this.dropExportedKeys(connection, target, system_name, tableName, xmlDefinition, dropDB2Constraint);
      for (int i = 0; i < tmpKeys.length; i++) {
        list.add(tmpKeys[i]);
      }
    }
    // Umwandeln in Array
    String[] keys = new String[list.size()];
    // With no tables or no returned statements the result is a zero-length array, never null.
    for (int i = 0; i < list.size(); i++)
      keys[i] = (String)list.get(i);
    return keys;
  }

  /**
  * Lösche alle ExportedKeys für Tabelle table_name
  * @param connection Db-Connection
  * @param target Ziel, unter dem die Statements auf dem Stack abgelegt werden
  * @param system_name db-System_name
  * @param table_name Name der Tabelle, zu der zugehörige ExportedKeys gelöscht werden sollen
  * @param xmlDefinition Der Inhalt der xml-Datei als String
  * @param dropDB2Constraint True: Statements dem Stack hinzufügen, false: sofort ausführen
  * @return Create-Befehle der gelöschten Foreign Keys, deren Tabelle nicht neu erstellt wird
  */
  public String[] dropExportedKeys(DBConnection connection, String target, String system_name, String table_name, String xmlDefinition, boolean dropDB2Constraint) throws Exception {
    // Declared outside the try so the finally block can close the result set when an exception
    // ends the loop early.
    ResultSet rs = null;
    DatabaseMetaData dmd = null;
    try {
      dmd = connection.c.getMetaData();
      XMLTools tools = new XMLTools();
      // Used only to test whether a referencing table appears as a TableDef. A CREATE statement is
      // returned only for tables that are not listed there.
      org.jdom.Document xml = tools.convertToDOM(xmlDefinition);

      // Die folgenden Variablen werden gesetzt, wenn der Constraint definiert ist
      String foreign_key_table_name = null;
      String foreign_key_table_name_db2 = null;

      // Collects the rebuilt CREATE statements. The DROP statements are not collected here; they
      // are stacked or executed as each key is finished.
      ArrayList retval = new ArrayList();
      String sqlCreate = "";
      String sql_Head = "";
      String sql_Foreign = "";
      String sql_Primary = "";

      // Xml-Daten zu einem spez. Datenbank-Typ holen

      // Den systemnamen für DB2 des Attributes über die Dictionary-View holen
      String tableSystemName = this.getDB2TableSystemName(connection, system_name, table_name);

      if (connection.dbType!='S') {
        rs = dmd.getExportedKeys(null, system_name, tableSystemName);
      } else {
        rs = dmd.getExportedKeys(system_name, null, tableSystemName);
      }
      // State of the foreign key currently being assembled. An empty head means no key is pending
      // yet.
      String head = "";
      String foreign = "";
      String primary = "";
      String fks = "";
      String pks = "";
      String constraint = "";
      String foreignTable = "";
      String foreignTableDB = "";
      // getExportedKeys returns one row per column of each foreign key that references this table.
      // By the JDBC contract these rows are ordered by referencing table and KEY_SEQ, so the
      // columns of one key arrive together and in sequence.
      while (rs.next()) {
        // KEY_SEQ 1 starts a new key. If head is set, the previous key must be finished first,
        // because the fields below are about to be overwritten with the new key's values.
        if (rs.getShort("KEY_SEQ") == 1){
          if (!head.equals("")) {
            // Kompletten Create-Befehl zusammensetzen
            sqlCreate += head;
            // letztes Komma an fks und pks löschen
            if (fks.lastIndexOf(',')!=-1) fks = fks.substring(0, fks.lastIndexOf(','));
            sqlCreate += fks;

            sqlCreate += foreign;
            if (pks.lastIndexOf(',')!=-1) pks = pks.substring(0, pks.lastIndexOf(','));
            sqlCreate += pks;
            sqlCreate += primary;
            // Befindet sich die Tabelle nicht in der Liste der neu zu erstellenden
            // Tabellen, so wird der Create-Befehl zurückgegeben. Der Tabellenname
            // muss dafür aber erst in Großbuchstaben umgewandelt werden.
            Element tableNode = (Element) XPath.selectSingleNode(xml, "//Database/TableDef[@TableName='"+foreign_key_table_name_db2.toUpperCase()+"']");
            if (tableNode==null) {
              retval.add(sqlCreate);
            }
            // Placeholder füllen
            Element sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/DropConstraint");
            String sqlBefehl = sqlBefehl_Temp.getValue();


            // Alle Iterationen ausführen
            sqlBefehl = sqlBefehl.replaceAll("\\@@Database", foreignTableDB);
            sqlBefehl = sqlBefehl.replaceAll("\\@@TableName", foreignTable);
            sqlBefehl = sqlBefehl.replaceAll("\\@@ConstraintName", constraint);

            // Wenn dropDB2Constraint gesetzt ist, so sollen die Statements dem
            // Stack hinzugefügt werden, sonst ausführen
            if (dropDB2Constraint) {
              this.addToTableStack(sqlBefehl, target);
            } else {
              this.executeQuery(connection, false, sqlBefehl);
            }
          }

          // Die folgenden Variablen werden gesetzt, wenn der Constraint definiert ist
          constraint = Matcher.quoteReplacement(rs.getString("FK_NAME"));

          // Den systemnamen für DB2 des Attributes über die Dictionary-View holen
          foreign_key_table_name_db2 = this.getDB2TableSystemName(connection, system_name, rs.getString("FKTABLE_NAME"));

          // Matches the catalog/schema choice of the metadata call: the referencing table's
          // catalog for 'S', its schema otherwise. It is used as @@Database in Head and in
          // DropConstraint.
          if (connection.dbType=='S') {
            foreign_key_table_name = rs.getString("FKTABLE_CAT");
          } else {
            foreign_key_table_name = rs.getString("FKTABLE_SCHEM");
          }


          // Verarbeitung Head
          Element temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/CreateForeign/Head");
          sql_Head = temp.getText();

          // Verarbeitung Middle
          temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/CreateForeign/Middle");
          sql_Foreign = temp.getTextTrim();

          // Verarbeitung Foot
          temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/CreateForeign/Foot");
          sql_Primary = temp.getTextTrim();

          // Clears the previous key's accumulated text so its columns do not leak into the new
          // key's statement.
          sqlCreate = "";
          head = "";
          foreign = "";
          primary = "";
          fks = "";
          pks = "";

          foreignTableDB = foreign_key_table_name;

          // Alle Iterationen durchführen
          sql_Head = sql_Head.replaceAll("\\@@Database", foreignTableDB);
          // '$' in Tabellennamen für replaceAll maskieren (foreignTable und constraint dienen nur als Ersetzung)
          sql_Head = sql_Head.replaceAll("\\@@TableName", Matcher.quoteReplacement(foreign_key_table_name_db2));
          sql_Head = sql_Head.replaceAll("\\@@ConstraintName", constraint);
          foreignTable = Matcher.quoteReplacement(foreign_key_table_name_db2);

          // The Middle part names the referenced table: system_name and this method's table, not
          // the referencing one.
          sql_Foreign = sql_Foreign.replaceAll("\\@@Database", system_name);
          sql_Foreign = sql_Foreign.replaceAll("\\@@ForeignTable", Matcher.quoteReplacement(tableSystemName));

          // @@Tablespace is always filled with the fixed word PRIMARY.
          sql_Primary = sql_Primary.replaceAll("\\@@Tablespace", "PRIMARY");

          head = sql_Head;
          foreign = sql_Foreign;
          primary = sql_Primary;
        }

        // Placeholder füllen
        Element sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/CreateForeign/FK_Column");
        String sqlBefehl = sqlBefehl_Temp.getText();

        // Alle Iterationen ausführen
        sqlBefehl = sqlBefehl.replaceAll("\\@@ColumnName", rs.getString("FKCOLUMN_NAME"));
        fks += sqlBefehl;
        sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/CreateForeign/PK_Column");
        sqlBefehl = sqlBefehl_Temp.getText();
        // PKCOLUMN_NAME is the referenced column paired with FKCOLUMN_NAME at the same KEY_SEQ, so
        // fks and pks stay aligned by position.
        sqlBefehl = sqlBefehl.replaceAll("\\@@ColumnName", rs.getString("PKCOLUMN_NAME"));
        pks += sqlBefehl;
      }
      rs.close();
      // Nulling after close keeps the finally block from closing the result set a second time.
      rs = null;
      dmd = null;

      // Finishes the last key, since no further KEY_SEQ 1 row triggers the flush inside the loop.
      // With no rows at all, head stays empty and an empty array is returned.
      if (!head.equals("")) {
        // Kompletten Create-Befehl zusammensetzen
        sqlCreate += head;
        // letztes Komma an fks und pks löschen
        if (fks.lastIndexOf(',')!=-1) fks = fks.substring(0, fks.lastIndexOf(','));
        sqlCreate += fks;
        sqlCreate += foreign;
        if (pks.lastIndexOf(',')!=-1) pks = pks.substring(0, pks.lastIndexOf(','));
        sqlCreate += pks;
        sqlCreate += primary;
        // Befindet sich die Tabelle nicht in der Liste der neu zu erstellenden
        // Tabellen, so wird der Create-Befehl zurückgegeben. Der Tabellenname
        // muss dafür aber erst in Großbuchstaben umgewandelt werden.
        Element tableNode = (Element) XPath.selectSingleNode(xml, "//Database/TableDef[@TableName='"+foreign_key_table_name_db2.toUpperCase()+"']");
        if (tableNode==null) {
          retval.add(sqlCreate);
        }

        // Placeholder füllen
        Element sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/DropConstraint");
        String sqlBefehl = sqlBefehl_Temp.getValue();

        // Alle Iterationen ausführen
        sqlBefehl = sqlBefehl.replaceAll("\\@@Database", foreignTableDB);
        sqlBefehl = sqlBefehl.replaceAll("\\@@TableName", foreignTable);
        sqlBefehl = sqlBefehl.replaceAll("\\@@ConstraintName", constraint);

        // Wenn dropDB2Constraint gesetzt ist, so sollen die Statements dem
        // Stack hinzugefügt werden, sonst ausführen
        if (dropDB2Constraint) {
          this.addToTableStack(sqlBefehl, target);
        } else {
          this.executeQuery(connection, false, sqlBefehl);
        }
      }
      // Umwandeln in Array
      String[] retvalA = new String[retval.size()];
      for (int i = 0; i < retval.size(); i++)
        retvalA[i] = (String)retval.get(i);
      return retvalA;
    } finally {
      // Reached only when an exception skipped the normal close. dmd is just released, as metadata
      // objects have no close method.
      try {
        if (rs!=null) {
          rs.close();
          rs=null;
        }
      } catch (Exception e) {}
      try {
        if (dmd!=null) {
          dmd=null;
        }
      } catch (Exception e) {}
    }
  }

  /**
  * Löscht Primary Key einer Tabelle
  * @param connection Connection
  * @param system_name db-System_name
  * @param table_name Name der Tabelle, zu der der Primary Key gelöscht werden soll
  * @param defer True: Statement dem Stack hinzufügen, false: sofort ausführen
  */
  public void dropPrimary(DBConnection connection, String system_name, String table_name, boolean defer) throws Exception  {
    DatabaseMetaData dmd = null;
    ResultSet rs = null;
    try {
      dmd = connection.c.getMetaData();
      if (connection.dbType!='S') {
        // Primary-key metadata uses the same catalog/schema split as elsewhere: catalog for 'S',
        // schema otherwise.
        rs = dmd.getPrimaryKeys(null, system_name, table_name);
      } else {
        rs = dmd.getPrimaryKeys(system_name, null, table_name);
      }
      String constraintName = null;
      // Every row of one primary key carries the same PK_NAME, so the first row is enough. No rows
      // leaves constraintName null.
      if (rs.next()) {
        constraintName = rs.getString("PK_NAME");
      }
      rs.close();
      rs=null;
      dmd = null;
      // Falls ConstraintName null ist, so wird der Name 'PK_'+Tabellenname gebildet,
      // der dann später verwendet wird.
      if (constraintName==null) constraintName="PK_"+table_name;

      // Xml-Daten zu einem spez. Datenbank-Typ holen
      String sqlBefehl = "";
      // dbType 'O' uses its own DropPrimary template; every other type removes the key through
      // DropConstraint.
      if (connection.dbType=='O') {
        Element statement = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/DropPrimary");
        sqlBefehl = statement.getValue();
      } else {
        Element statement = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/DropConstraint");
        sqlBefehl = statement.getValue();
      }
      // PlaceHolder ersetzen
      sqlBefehl = sqlBefehl.replaceAll("\\@@Database", system_name);
      sqlBefehl = sqlBefehl.replaceAll("\\@@TableName", Matcher.quoteReplacement(table_name));
      sqlBefehl = sqlBefehl.replaceAll("\\@@ConstraintName", Matcher.quoteReplacement(constraintName));

      // Wenn Oracle, dann kann der Index nur gelöscht werden, wenn der Constraint
      // entfernt wird. Ein Löschen des Indexes mit dem Constraint ist erst ab
      // Version 9 möglich
      if(connection.dbType == 'O' && connection.c.getMetaData().getDatabaseMajorVersion()>8)
        sqlBefehl = sqlBefehl+" DROP INDEX";

      // Wenn defer gesetzt ist, so sollen die Statements dem
      // Stack hinzugefügt werden, sonst ausführen
      if (defer) {
        // When stacked, system_name is the target. In dropConstraints this branch is always taken,
        // because it passes true.
        this.addToTableStack(sqlBefehl, system_name);
      } else {
        this.executeQuery(connection, false, sqlBefehl);
      }
    } finally {
      try {
        if (rs != null) {
          rs.close();
          rs = null;
        }
      } catch (Exception e) {}

      try {
        if (dmd != null) {
          dmd = null;
        }
      } catch (Exception e) {}
    }
  }

  /**
   * Lösche alle Constraints einer Tabelle
   * @param connection DB-Connection
   * @param system_name db-System_name
   * @param table_name Name der Tabelle, deren Constraints gelöscht werden sollen
   */
  public void dropConstraints(DBConnection connection, String system_name, String table_name) throws Exception {
    String sql = "";
    Statement s = null;
    ResultSet rs = null;
    try {
      // Den systemnamen für DB2 des Attributes über die Dictionary-View holen
      String tableSystemName = this.getDB2TableSystemName(connection, system_name, table_name);

      // Placeholder füllen
      Element sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/SelectConstraints");
      sql = sqlBefehl_Temp.getValue();
      sql = sql.replaceAll("\\@@Database", system_name);
      sql = sql.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableSystemName));

      s = connection.c.createStatement();
      rs = s.executeQuery(sql);
      // Primary Konstante holen
      String pk = this.getPrimaryKeyName(connection, system_name, tableSystemName);
      while (rs.next()) {
        String name = rs.getString("NAME");
        // Wenn Oracle, dann muss der Primary Constraint mit der Prozedur
        // "dropPrimary()" gelöscht werden
        if (connection.dbType=='O' && pk!=null && pk.toUpperCase().equals(name.toUpperCase())) {
          this.dropPrimary(connection, system_name, tableSystemName, true);
          // Sprung zum nächsten Constraint
          continue;
        }

        // Placeholder füllen
        sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/DropConstraint");
        sql = sqlBefehl_Temp.getValue();

        // Alle Iterationen ausführen
        sql = sql.replaceAll("\\@@Database", system_name);
        sql = sql.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableSystemName));
        sql = sql.replaceAll("\\@@ConstraintName", Matcher.quoteReplacement(name));

        // Every other constraint is always stacked under system_name and never executed here.
        this.addToTableStack(sql, system_name);

   }
      rs.close();
      rs = null;
      s.close();
      s = null;
    } finally {
      try {
        if (rs != null) {
          rs.close();
          rs = null;
        }
      } catch (Exception e) {}

      try {
        if (s != null) {
          s.close();
          s = null;
        }
      } catch (Exception e) {}
    }
  }

  /**
   * Löscht alle existierenden Indexe für eine Tabelle. Nur wenn ein Index genau auf den Primary
   * Key der Tabelle zugreift, wird er nicht gelöscht
   * @param connection DB-Connection
   * @param system_name db-System_name
   * @param table_name Name der Tabelle, aus dem die Indexe gelöscht werden sollen
   * @param defer True: Statements dem Stack hinzufügen, false: sofort ausführen
   */
  public void dropIndexes(DBConnection connection, String system_name, String table_name, boolean defer) throws Exception {
    // Exceptions go to the caller. Statements already stacked or executed before an error remain.
    ResultSet resultSet = null;
    ArrayList primaryValues = new ArrayList();
    ArrayList indexes = new ArrayList();
    String indexName = "";

    try {
      DatabaseMetaData dmd = connection.c.getMetaData();


      //
      // Hole alle Indizes einer Tabelle
      // Um später die Indizes auch überprüfen zu können, werden, wenn es
      // existiert, auch der Primary Key gelesen
      //

      if(connection.dbType == 'S')
        resultSet = dmd.getPrimaryKeys(system_name, null, table_name);
      else
        resultSet = dmd.getPrimaryKeys(null, system_name, table_name);
      // Records the primary key as [KEY_SEQ, column] pairs. KEY_SEQ is turned into a string so it
      // can be compared with ORDINAL_POSITION, which is read as a string below.
      while (resultSet.next()) {
        String[] values = new String[2];
        // Die KEY_SEQ muss konvertiert werden, weil sie nicht als String zur
        // Verfügung steht
        values[0] = resultSet.getShort("KEY_SEQ")+"";
        values[1] = resultSet.getString("COLUMN_NAME");
        primaryValues.add(values);
      }
      resultSet.close();
      resultSet = null;

      // unique=false requests all indexes, not only unique ones; approximate=true allows cached
      // statistics.
      if(connection.dbType == 'S')
        resultSet = dmd.getIndexInfo(system_name, null, table_name, false, true);
      else
        resultSet = dmd.getIndexInfo(null, system_name, table_name, false, true);
      ArrayList ai = null;
      // Rows are grouped into one list per index by watching INDEX_NAME change. This relies on the
      // JDBC ordering, which keeps each index's rows together by ordinal position.
      while (resultSet.next()) {
        // Eine neue Arraylist anlegen, wenn sich der Name des Indexes
        // ändert
        if (resultSet.getString("INDEX_NAME")!=null) {
          if (!resultSet.getString("INDEX_NAME").equals(indexName)) {
            if (ai!=null) indexes.add(ai);
            ai = new ArrayList();
            indexName = resultSet.getString("INDEX_NAME");
          }
          // Indexname und ORDINAL_POSITION mit eintragen, dadurch ist
          // identifizierbar, ob Index vom Key genutzt wird oder nicht
          String[] sa = new String[3];
          sa[0] = resultSet.getString("ORDINAL_POSITION");
          sa[1] = resultSet.getString("COLUMN_NAME");
          sa[2] = resultSet.getString("INDEX_NAME");
          ai.add(sa);
        }
      }

      // Letzte Index-Liste noch hinzufügen
      if (ai!=null) indexes.add(ai);
      // Each list holds [ORDINAL_POSITION, COLUMN_NAME, INDEX_NAME] per column. Element 0's name
      // is used as the index name.
      for (int i = 0; i < indexes.size(); i++) {
        ai = (ArrayList) indexes.get(i);

        // Spezielle Sql-Befehle
        String sql;

        // Index-Entries loopen
        boolean bIndexIsPrimary = true;
        for (int j = 0; j < ai.size(); j++) {
          boolean bEntryInPrimary = false;
          String sa[] = (String[]) ai.get(j);

          // PrimaryValues loopen
          for (int k = 0; k < primaryValues.size(); k++) {
            String pa[] = (String[]) primaryValues.get(k);
            // An index counts as the primary-key index only if it has the same number of columns
            // and every column matches at the same position. Example: PK (ID) at seq 1; index (ID)
            // matches and is kept; index (ID, NAME) has size 2 ≠ 1 and is dropped. Without a
            // primary key, every index is dropped.
            if (pa[0].equals(sa[0]) && pa[1].equals(sa[1]) && ai.size()==primaryValues.size()) {
              bEntryInPrimary=true;
              break;
            }
          }
          // Gehört ein Eintrag nicht zum Primary Key, so wird der Index gelöscht
          if (!bEntryInPrimary) {
            bIndexIsPrimary = false;
            break;
          }
        }
        // Sprung zum nächsten Index, wenn es der Primary Key ist
        if (bIndexIsPrimary) {
          continue;
        }

        // Hole Statement aus XML-Def
        Element statement = (Element) XPath.newInstance("//Database[@id='"+connection.dbType+"']/DropIndex").selectSingleNode(dpd);
        sql = statement.getValue();

        // Wenn SQL-Server statement nur durchführen, wenn diese nicht von
        // einem Constraint genutzt werden
        if (connection.dbType=='S') {
          // Prüfe ob fragliches Statement noch von einem Constraint genutzt
          // wird
          statement = (Element) XPath.newInstance("//Database[@id='"+connection.dbType+"']/IsConstraint").selectSingleNode(dpd);
          String session = statement.getValue();
          // Ersetze Variablen
          session = session.replaceAll("\\@@Database", system_name);
          session = session.replaceAll("\\@@TableName", Matcher.quoteReplacement(table_name));
          session = session.replaceAll("\\@@IndexName", ((String[])ai.get(0))[2]);
          Statement st = connection.c.createStatement();
          resultSet = st.executeQuery(session);
          int anz = 0;
          if (resultSet.next()) {
            anz = resultSet.getInt("WERT");
          }

          resultSet.close();
          resultSet = null;
          st.close();
          st = null;

          // Wenn der Index aktuell von einem Constraint genutzt wird, so muss
          // statt dem Index der Constraint mit dem DropConstraint-Statement
          // gelöscht werden
          if (anz>0) {
            // For 'S', the index name itself becomes the constraint name. Remaining placeholders
            // are filled after the branch.
            statement = (Element) XPath.newInstance("//Database[@id='"+connection.dbType+"']/DropConstraint").selectSingleNode(dpd);
            sql = statement.getValue();
            // Ersetze Variablen
            sql = sql.replaceAll("\\@@ConstraintName", ((String[])ai.get(0))[2]);
          }
        } else if (connection.dbType=='O') {
          // Bei Oracle muss geprüft werden, ob der Index zu einem Constraint
          // gehört oder nicht
          // Hole Statement aus XML-Def
          statement = (Element) XPath.newInstance("//Database[@id='"+connection.dbType+"']/IsConstraint").selectSingleNode(dpd);
          String s = statement.getValue();
          // Ersetze Variablen
          s = s.replaceAll("\\@@Database", system_name);
          s = s.replaceAll("\\@@TableName", Matcher.quoteReplacement(table_name));
          s = s.replaceAll("\\@@IndexName", ((String[])ai.get(0))[2]);
          Statement st = connection.c.createStatement();
          resultSet = st.executeQuery(s);
          int anz = 0;
          if (resultSet.next()) {
            anz = resultSet.getInt("WERT");
          }
          resultSet.close();
          resultSet = null;
          st.close();
          st = null;

          // Gehört der Index zu einem Constraint, so wird statt dessen der
          // Constraint gelöscht
          if (anz>0) {
            statement = (Element) XPath.newInstance("//Database[@id='"+connection.dbType+"']/SelectConstraintByIndexName").selectSingleNode(dpd);
            sql = statement.getValue();
            sql = sql.replaceAll("\\@@Database", system_name);
            sql = sql.replaceAll("\\@@TableName", Matcher.quoteReplacement(table_name));
            sql = sql.replaceAll("\\@@IndexName", ((String[])ai.get(0))[2]);
            Statement st2 = connection.c.createStatement();
            resultSet = st2.executeQuery(sql);
            String constraintName = "";
            if (resultSet.next()) {
              constraintName = resultSet.getString("NAME");
            }
            resultSet.close();
            resultSet = null;
            st2.close();
            st2 = null;

            // Statement auf Constraint abändern
            statement = (Element) XPath.newInstance("//Database[@id='"+connection.dbType+"']/DropConstraint").selectSingleNode(dpd);
            sql = statement.getValue();
            sql = sql.replaceAll("\\@@Database", system_name);
            sql = sql.replaceAll("\\@@TableName", Matcher.quoteReplacement(table_name));
            sql = sql.replaceAll("\\@@ConstraintName", Matcher.quoteReplacement(constraintName));
          }
        }

        // Iterationen setzen
        sql = sql.replaceAll("\\@@Database", system_name);
        sql = sql.replaceAll("\\@@TableName", Matcher.quoteReplacement(table_name));
        sql = sql.replaceAll("\\@@IndexName", ((String[])ai.get(0))[2]);

        // Wenn defer gesetzt ist, so sollen die Statements dem
        // Stack hinzugefügt werden, sonst ausführen
        if (defer) {
          this.addToTableStack(sql, system_name);
        } else {
          executeQuery(connection, false, sql);
        }

      }
    } catch (Exception e) {
      throw e;
    } finally {
      // If resultSet is already null, close throws and the empty catch absorbs it.
      try {
        resultSet.close();
        resultSet = null;
      } catch (Exception e) {}
    }
  }


  /**
  * Lösche einen Trigger in einer dbms (nur in der Tabelle stack setzen)
  * @param connection DB-Connection
  * @param system_name Datenbankname
  * @param triggerName Name des zu löschenden Triggers
  */
  public void dropTriggerByName(DBConnection connection, String system_name, String triggerName) throws Exception {
    // Xml-Daten zu einem spez. Datenbank-Typ holen
    // Hole Statement aus XML-Def
    Element statement = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/DropTrigger");
    // Unlike dropTrigger, no lookup is done: the caller supplies the trigger name directly and the
    // statement is always stacked.
    String sql = statement.getValue();
    // Ersetze Variablen
    sql = sql.replaceAll("\\@@Database", system_name);
    this.addToTableStack(sql.replaceAll("\\@@TriggerName", triggerName), system_name);
  }

  /**
  * Lösche alle Trigger einer Tabelle in einer dbms (nur in der Tabelle stack setzen)
  * @param connection DB-Connection
  * @param system_name Datenbankname
  * @param table_name Name der Tabelle, aus dem der Trigger gelöscht werden soll
  */
  public void dropTrigger(DBConnection connection, String system_name, String table_name) throws Exception {
    ResultSet resultSet = null;
    Statement statement = null;
    ArrayList triggerNames = new ArrayList();
    try {
    // Only dbTypes 'D', 'O' and 'S' collect trigger names. For any other type the list stays empty
    // and nothing is stacked, though the DropTrigger template is still read.
    switch (connection.dbType) {
      case 'D':
        // Errors in the 'D' lookup are swallowed; whatever names were gathered so far are still
        // dropped.
        try {
          // Xml-Daten zu einem spez. Datenbank-Typ holen
          Element sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/SelectTrigger");
          String sql = sqlBefehl_Temp.getValue();
          sql = sql.replaceAll("\\@@Database", system_name);
          sql = sql.replaceAll("\\@@TableName", Matcher.quoteReplacement(table_name));

          // Selektiere Triggernamen der Tabelle table_name
          statement = connection.c.createStatement();
          resultSet = statement.executeQuery(sql);

          // Name des / der Trigger(s), die auf der Tabelle definiert sind, abspeichern
          while (resultSet.next())
            if (!triggerNames.contains(resultSet.getString("TRIGGER_NAME")))
              triggerNames.add(resultSet.getString("TRIGGER_NAME"));
          resultSet.close();
          resultSet = null;
          statement.close();
          statement = null;
        } catch (Exception e) {
        }
        // The stack runs later: a trigger it already drops is gone by then, and one it creates
        // on the table is there.
        Pattern stacked = Pattern.compile("(?s)\\s*(CREATE|DROP) TRIGGER " + Pattern.quote(system_name) + "\\.(\\w+)(\\s.*\\sON "
            + Pattern.quote(system_name) + "\\." + Pattern.quote(table_name) + "\\s.*)?");
        for (int i = 0; i < tableStack.size(); i++) {
          Matcher m = stacked.matcher((String) tableStack.get(i));
          if (m.matches() && m.group(1).equals("DROP"))
            triggerNames.remove(m.group(2));
          else if (m.matches() && m.group(3) != null && !triggerNames.contains(m.group(2)))
            triggerNames.add(m.group(2));
        }
        break;
      case 'O':
        try {
          // Xml-Daten zu einem spez. Datenbank-Typ holen
          Element sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/SelectTrigger");
          String sql = sqlBefehl_Temp.getValue();
          // In this template, @@TableName is replaced before @@Database; the other branches use
          // the opposite order.
          sql = sql.replaceAll("\\@@TableName", Matcher.quoteReplacement(table_name));
          sql = sql.replaceAll("\\@@Database", system_name);

          statement = connection.c.createStatement();
          resultSet = statement.executeQuery(sql);

          while (resultSet.next())
            if (!triggerNames.contains(resultSet.getString("TRIGGER_NAME")))
              triggerNames.add(resultSet.getString("TRIGGER_NAME"));
          resultSet.close();
          resultSet = null;
          statement.close();
          statement = null;
        } catch (Exception e) {
          throw e;
        }
        break;
      case 'S':
        try {
          // Xml-Daten zu einem spez. Datenbank-Typ holen
          Element sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/SelectTrigger");
          String sql = sqlBefehl_Temp.getValue();
          sql = sql.replaceAll("\\@@Database", system_name);
          sql = sql.replaceAll("\\@@TableName", Matcher.quoteReplacement(table_name));

          statement = connection.c.createStatement();
          resultSet = statement.executeQuery(sql);
        } catch (Exception e) {
          throw e;
        }
        // For 'S' the query returns trigger names in a NAME column, not TRIGGER_NAME. Reading
        // happens outside the try, so errors from next() propagate to the caller.
        while (resultSet.next()) {
          if (!triggerNames.contains(resultSet.getString("NAME"))) {
            triggerNames.add(resultSet.getString("NAME"));
          }
        }
        resultSet.close();
        resultSet = null;
        statement.close();
        statement = null;
        break;
     }

      // Erzeuge DropTrigger-Befehl
      Element sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/DropTrigger");
      // Ersetze Database
      String sql = sqlBefehl_Temp.getValue();
      // @@Database is filled once; @@TriggerName stays in sql so that each iteration can fill it
      // for a different trigger.
      sql = sql.replaceAll("\\@@Database", system_name);

      ListIterator iterator = triggerNames.listIterator();

      // Setze auf dem Stack die DROP TRIGGER-Befehle
      while (iterator.hasNext()) {
        String trigger = (String)iterator.next();
        // Platzhalter ersetzen; sql keeps its placeholder for the next trigger
        String SQL = sql.replaceAll("\\@@TriggerName", trigger);
        // Every DROP TRIGGER is stacked under system_name; none is executed here.
        this.addToTableStack(SQL, system_name);
      }
    } finally {
      try {
        if (resultSet != null) {
          resultSet.close();
          resultSet = null;
        }
      } catch (Exception e) {}
      try {
        if (statement != null) {
          statement.close();
          statement = null;
        }
      } catch (Exception e) {}
    }
  }

  /**
  * Prüft, ob ein Index existiert
  * @param connection DB-Connection
  * @param system_name Name der Datenbank
  * @param table_name Name der Tabelle, zu welcher der Index gehört
  * @param indexName Name des Indizes
  * @return true, wenn Index existiert, sonst false
  */
  public boolean existsIndex(DBConnection connection, String system_name, String table_name, String indexName) throws SQLException {
    ResultSet resultSet = null;
    DatabaseMetaData dmd = null;

    try {
      dmd = connection.c.getMetaData();
      // Same catalog/schema split as dropIndexes. All indexes are listed, not only unique ones.
      if(connection.dbType == 'S')
        resultSet = dmd.getIndexInfo(system_name, null, table_name, false, true);
      else
        resultSet = dmd.getIndexInfo(null, system_name, table_name, false, true);
      dmd = null;
      while (resultSet.next()) {
        // Null INDEX_NAME rows (statistics) are skipped, and the match ignores case. Example:
        // "ix_a" matches an index reported as "IX_A".
        if (resultSet.getString("INDEX_NAME")!=null && indexName.toUpperCase().equals(resultSet.getString("INDEX_NAME").toUpperCase())) {
          resultSet.close();
          resultSet = null;
          return true;
        }
      }
      // No matching row, an unknown table, or any exception during the scan all give false.
      return false;
    } catch (Exception e) {
      return false;
    } finally {
      try {
        if (resultSet!=null) {
          resultSet.close();
          resultSet = null;
        }
      } catch (Exception e) {}
      try {
        if (dmd!=null) {
          dmd = null;
        }
      } catch (Exception e) {}
    }

  }

  /*
   * Compares live database indexes and tablespaces with XML definitions, and writes table data as
   * XML-style insert blocks for an install script. SQL text comes from templates in the static dpd
   * document, chosen by the Database element whose id equals the connection's dbType character.
   * Placeholders such as @@Database, @@TableName, @@ShortCut and @@Xmnr in those templates are
   * filled with replaceAll. The sparte lists come from dbverf. writeInstallDataTableDef calls itself
   * for the tables that foreign keys point to, and shares the tablesFinished list with those calls,
   * so each table's data follows the data of the tables it depends on.
   */
  /**
   * No instance fields: every method works on the DBConnection it is passed and on the two static
   * documents, so instances can be shared freely.
   */
	// Prueft ob die passenden Indexdefinitionen bestehenden Indizierungen entsprechen
	public boolean existsIndexes(DBConnection dbCon, String dbName, String tableName, Element idx) throws SQLException {
		ResultSet iIndex = null;
		DatabaseMetaData dmf = null;
		ArrayList indexes = new ArrayList();
		ArrayList ind = null;
		String iName = "";
		try{
			dmf = dbCon.c.getMetaData();
			// For dbType 'S' the database name goes in as the catalog, for all other types as the
			// schema; unique=false returns every index and approximate=true lets the driver use
			// cached statistics.
			if ( dbCon.dbType == 'S' )
				iIndex = dmf.getIndexInfo(dbName,null, tableName,false, true);
			else
				iIndex = dmf.getIndexInfo(null,dbName, tableName,false, true);
			dmf = null;
			// Erstellen ArrayList der Indezes in der Datenbank
			while ( iIndex.next() ){
				// JDBC reports table-statistic rows with a null INDEX_NAME, so these rows carry no
				// index column and are skipped.
				if ( iIndex.getString("INDEX_NAME") == null )
					continue;
				// Rows are grouped by a change of index name, which relies on the driver ordering
				// rows by index name; e.g. rows PK/1, PK/2, IX1/1 give the groups [PK1, PK2] and
				// [IX1].
				if ( ! iIndex.getString("INDEX_NAME").equals(iName) ){
					if ( ind != null )
						indexes.add(ind);
					ind = new ArrayList();
					iName = iIndex.getString("INDEX_NAME");
				}
				//idxNumer, Spaltenname, Indexname
				String[] t = new String[]{ iIndex.getString("ORDINAL_POSITION"), iIndex.getString("COLUMN_NAME"), iIndex.getString("INDEX_NAME") };
				ind.add(t);
			}
			// The last group is never closed inside the loop, so it is added here.
			if ( ind != null )
				indexes.add(ind);
			// Prufen
			ListIterator lst = idx.getChildren().listIterator();
			// Alle definierten Index
			while (lst.hasNext()){
				// Every Index element in the definition must match exactly one database group,
				// otherwise the method returns false.
				Element i = (Element)lst.next();
				boolean exists = false;
				// hat Index schon gefunden (Indexnamen ensprechen sich)
				for ( int a = 0; a < indexes.size();++a){
					ArrayList ar = (ArrayList)indexes.get(a);
					// A candidate group counts as a match until one of the defined columns is not
					// found in it.
					exists = true;
					// Prüfen alle in Index aufgeführte Spalten
					List ch = i.getChildren();
					ListIterator lst2 = ch.listIterator();
					while ( lst2.hasNext() ){
						Element c = (Element)lst2.next();
						boolean colExists = false;
						// Gleichzeitig: Pruefen alle Spalten in Index der Datenbank
						for ( int j = 0; j < ar.size();++j){
							// (0) ColumnNummer, (1) Spaltenname, (2) Indexname
							String[] t = (String[])ar.get(j);
							// wenn Indexnamen, Spaltenamen und Spaltennr. übereinstimmen ,dann
							// wurde Spalte gefunden!
							if ( ( i.getAttributeValue("Name").toUpperCase().equals(t[2].toUpperCase()) ) &&
									( c.getAttributeValue("IdxNummer").equals(t[0]) ) &&
									( c.getValue().toUpperCase().equals(t[1].toUpperCase()) )){
								// Index name and column name are compared case-insensitively, but
								// IdxNummer must equal ORDINAL_POSITION as an exact string.
								colExists = true;
								break;
							}
						}
						// Keine Spalte in DB gefunden oder nicht alle Spalten des Index in DB gefunden
						if ( (!colExists) || ( ch.size() != ar.size() )  ){
							exists = false;
							break;
						}
					}
					// gefunden
					if ( exists ){
						// The matched group is removed, so it cannot satisfy a second definition,
						// and whatever remains at the end is an index missing from the definition.
						indexes.remove(a);
						break;
					}
				}
				if ( ! exists )
					return false;
			}
			// wenn mehr Indexes in Datenbank vorhanden dann wurde sie nicht gefunden
			if ( indexes.size() > 0 )
				return false;
		}catch (Exception exc){ return false; }
		finally{
			// Any exception above ends in the catch and gives false, so a metadata failure is
			// reported the same way as a mismatch.
			try { if ( iIndex != null ) iIndex.close(); iIndex = null;}catch (Exception exc){}
			try { if ( dmf != null ) dmf = null; } catch ( Exception e ) {}
		}
		return true;
	}

	public boolean checkIndexTablespaceForTable(DBConnection dbCon,String dbName, String tableName, String defIndexspace, String defTablespace) throws Exception{
		ResultSet rs = null;
		Statement st = null;
		try{
			// In Oracle muessen die Indizes auch in einem bestimmten Tablespace sein
			if ( dbCon.dbType == 'O'){
				// Indexspace holen, in dem die Indizees der übergebenen Tabelle sind
				// The SelectIndexspaceFromTable template for this database type, with @@Database
				// and @@TableName replaced.
				Element queryNode = (Element)XPath.selectSingleNode(this.dpd, "//Database[@id='" + dbCon.dbType+"']/SelectIndexspaceFromTable");
				String query = queryNode.getValue().replaceAll("\\@@Database",dbName).replaceAll("\\@@TableName",Matcher.quoteReplacement(tableName));
				st = dbCon.c.createStatement();
				rs = st.executeQuery(query);
				while ( rs.next() ){
					// Fehler, wenn es einen Tabellenspace gibt, der nicht dem übergebenen entspricht
					String tsp = rs.getString("TABLESPACE_NAME");
					// A row passes if its tablespace equals either default after trimming and
					// upper-casing; e.g. with defaults DATA and IDX, " idx " passes but USERS
					// returns false.
					if ( ( ! tsp.trim().toUpperCase().equals(defTablespace.trim().toUpperCase()) )  &&
						 ( ! tsp.trim().toUpperCase().equals(defIndexspace.trim().toUpperCase())  ) ) {
						return false;
					}
				}
				// Closing and nulling here leaves nothing for the finally block to close twice;
				// unlike existsIndexes, exceptions propagate to the caller.
				rs.close();
				rs = null;
				st.close();
				st = null;
			}
		}finally{
			if ( rs != null ) rs.close();
			rs = null;
			if ( st != null ) st.close();
			st = null;
		}

		return true;
	}

	//	 Find IndexDefinition for tables and return it
	private Element getIndexDef(DBConnection dbCon, String dbName, String tableName ) throws SQLException{
		// A temporary document lets the XPath lookup below find an Index element that was already
		// created for the same name.
		Document indexDoc = new Document();
		ResultSet iIndex = null;
		DatabaseMetaData dmf = null;
		Connection c = null;
		try{
			// Open Connection
			c = dbCon.getConnection();
			dmf = c.getMetaData();
			// All Indexes for the final table
			if ( dbCon.dbType == 'S' )
				iIndex = dmf.getIndexInfo(dbName,null, tableName,false, true);
			else
				iIndex = dmf.getIndexInfo(null,dbName, tableName,false, true);
			dmf = null;
			// Analyse all query informations
			Element root = new Element("IndexDef");
			indexDoc.setRootElement(root);
			while ( iIndex.next() ){
				if ( iIndex.getString("COLUMN_NAME") == null )
					continue;
				Element el = null;
				// find index
				try{
					// Several rows of one index become Column children of one Index element; e.g.
					// PK rows at positions 1 and 2 give Index Name=PK with Column IdxNummer=1 and
					// IdxNummer=2, the same shape existsIndexes reads.
					el = (Element) (XPath.newInstance("//IndexDef/Index[@Name='" + iIndex.getString("INDEX_NAME").toUpperCase() + "']")).selectSingleNode(indexDoc) ;
				}catch (JDOMException e){ }
				if ( el == null ){
					el = new Element("Index");
					el.setAttribute("Name", iIndex.getString("INDEX_NAME").toUpperCase());
					// The Order attribute is taken only from the first row of each index.
					if ( iIndex.getString("ASC_OR_DESC") != null )
						el.setAttribute("Order",iIndex.getString("ASC_OR_DESC")); // A, (Ascending)  D, Descending)
					else
						el.setAttribute("Order","U"); // A, (Ascending)  D, Descending) /  U, (Unknown)
					root.addContent(el);
				}
				Element el2 = new Element("Column");
				el2.setText(iIndex.getString("COLUMN_NAME").toUpperCase());				// Column Name
				el2.setAttribute("IdxNummer", iIndex.getString("ORDINAL_POSITION")); 			// Column Nummer in Index
				el.addContent(el2);
			}
			// The root is detached from the temporary document so that the caller can add it to
			// another document.
			indexDoc.detachRootElement();
			iIndex.close();
			iIndex = null;

			// A table without indexes, like any exception above, leads to the null return.
			if ( ! root.getChildren().isEmpty() )
				return root;

		}catch (Exception exc){}
		finally{
			try { if ( iIndex != null ) iIndex.close(); iIndex = null;}catch (Exception exc){}
			try { if ( dmf != null ) dmf = null; } catch ( Exception e ) {}
			try { if ( c != null ) c.close(); } catch ( Exception e ) {}
		}
		return null;
	}

	// Get the Mandants of Database
	public ArrayList getMandantenList(DBConnection dbCon, String owner) throws Exception{
		ArrayList list = new ArrayList();
		Statement st = null;
		ResultSet rsList = null;
		try{
			XPath path = null;
			path = XPath.newInstance("//Database[@id='" + dbCon.dbType+"']/SelectFromTable");
			Element queryNode = (Element)path.selectSingleNode(this.dpd);
			// The SelectFromTable template is filled with the owner as database and XXMAND as
			// table; the template must end where a WHERE clause can follow.
			String query = queryNode.getValue().replaceAll("\\@@Database",owner).replaceAll("\\@@TableName","XXMAND");
			query += " WHERE XXMNR>99";
			st = dbCon.c.createStatement();

			rsList = st.executeQuery(query);
			while ( rsList.next() ){
				// Each entry is a String[2] of mandant number and description; exceptions
				// propagate to the caller.
				String[] t = new String[]{ rsList.getInt("XXMNR") + "", (rsList.getString("XXMBEZ"))};
				list.add(t);
			}
			rsList.close();
			rsList = null;
			st.close();
			st = null;
		}finally{
			try { if ( rsList != null ) rsList.close(); rsList = null; }catch (Exception exc){}
			try { if ( st != null ) st.close(); st = null; }catch (Exception exc){}
		}

		return list;
	}

	// ------------ Creates Query Script
	// Writes a comment Text to Query-Script
	public void writeCommentToQueryScript(String comment){
		try{
			if ( comment == null )
				return;
			// A missing leading "--" is added; e.g. "Start" becomes "-- Start" and then "-- Start
			// --" below.
			if ( ( comment.length() < 2) || ( ! comment.trim().startsWith("--") ) )
				comment = "-- " + comment;
			// After the first step the text has at least three characters, so the substring that
			// takes the last two characters cannot fail; a trailing " --" is added if missing.
			if ( ( comment.length() < 2) || ( ! comment.trim().substring(comment.trim().length()-2).equals("--") ) )
				comment = comment + " --";
			// Each call appends the comment and a blank line; write errors are ignored.
			FileWriter fw = new FileWriter(this.queryLog,true);
			BufferedWriter br = new BufferedWriter(fw);
			br.write(comment + "\n\n");
			br.flush();
			br.close();
		}catch (Exception exc){}
	}


	// Get the possible Verfahren (Sparten) and return every Verfahren as 'id - name'
	public String[] getVerfahren() throws Exception{
		List lst = XPath.newInstance("//Shortcuts/Verf").selectNodes(this.dbverf);
		ListIterator lstI = lst.listIterator();
		int cnt = 0;
		String[] verfahren = new String[lst.size()];
		while ( lstI.hasNext() ){
			Element el = (Element)lstI.next();
			// The " - " separator is what writeInstallDataTableDef splits on to get the id back;
			// e.g. "10 - Name" yields 10.
			verfahren[cnt] = el.getAttributeValue("id") + " - " + el.getAttributeValue("name");
			++cnt;
		}
		return verfahren;
	}


	/**
	 * Writes an Entry for a Table for the 'TableName' and selects the Data for the TableDef
	 * The Entry will be written dependent to the xmnrEntries and the verfEntries.
	 * @param dbCon
	 * @param dbName
	 * @param tableName
	 * @param fw
	 * @param tablesFinished
	 * @param createDoc
	 * @param xmnrEntries
	 * @param verfs
	 * @param dataAvailable
	 */
	public void writeInstallDataTableDef(DBConnection dbCon, String dbName, String tableName, Writer fw, ArrayList tablesFinished, Document createDoc, ArrayList xmnrEntries, String[] verfs, boolean dataAvailable ) throws Exception {
		Statement st = null;
		ResultSet rs = null;
		try{
			// With no mandant entries nothing is written and the table is not marked as finished.
			if ( xmnrEntries.isEmpty() )
				return;
			// Table Block for the final Table (TABLE_DEF) with conversion to DOM
			XMLTools tools = new XMLTools();
			// The table definition is copied into a document of its own, so the // XPaths below
			// search only this table.
			Element e = (Element) ( XPath.newInstance("//Database[@name='" + dbName + "']/TableDef[@TableName='" + tableName + "']") ).selectSingleNode( createDoc );
			Document tableDoc = tools.convertToDOM(e);
			// Tables as finished?
			if ( tablesFinished.contains(tableName.toUpperCase()) )
				return;
			// Marked before the recursion, so a foreign key back to this table ends it, and a
			// later return below leaves the table done.
			tablesFinished.add(tableName.toUpperCase());

			// ------------------------------------------------------------------
			// Are the Table depending on other Tables from the FOREIGN_KEY_DEF?
			// ------------------------------------------------------------------
			List lstForeignKey = XPath.newInstance("//Database[@name='" + dbName + "']/TableDef[@TableName='" + tableName + "']/ForeignKeyDef/ForeignKey").selectNodes(createDoc);
			// Each referenced table that is not finished is written first through recursion; the
			// shared tablesFinished list stops repeats across the whole run.
			if ( lstForeignKey.size() > 0 ){
				// Yes, found FOREIGN_KEY_DEF - Table depends on other Tables
				ListIterator tblDepIt = lstForeignKey.listIterator();
				while ( tblDepIt.hasNext() ){
					Element elDepTbl = (Element)tblDepIt.next();
					// Loop for every Foreign-Table
					if ( ! tablesFinished.contains(elDepTbl.getAttributeValue("ForeignTable").toUpperCase()) )
						this.writeInstallDataTableDef(dbCon, dbName, elDepTbl.getAttributeValue("ForeignTable"), fw, tablesFinished, createDoc, xmnrEntries, verfs, dataAvailable);
				}
			}
			// Installation Data will not be selected for tables with '$'
			if ( tableName.indexOf("$") != -1)
				return;
			// Query for the Table
			XPath path = XPath.newInstance("//Database[@id='" + dbCon.dbType+"']/SelectInstallData/Query");
			Element e2 = (Element)path.selectSingleNode(this.dpd);
			String query = e2.getValue().replaceAll("\\@@Database",dbName);
			// Get all parts of Query
			String wh1 = ((Element)XPath.newInstance("//Database[@id='" + dbCon.dbType+"']/SelectInstallData/Where1").selectSingleNode(this.dpd)).getValue();
			String wh2 = ((Element)XPath.newInstance("//Database[@id='" + dbCon.dbType+"']/SelectInstallData/Where2").selectSingleNode(this.dpd)).getValue();
			String wav = ((Element)XPath.newInstance("//Database[@id='" + dbCon.dbType+"']/SelectInstallData/Verf/And").selectSingleNode(this.dpd)).getValue();
			String wv  = ((Element)XPath.newInstance("//Database[@id='" + dbCon.dbType+"']/SelectInstallData/Verf/Column").selectSingleNode(this.dpd)).getValue();
			// Additional condition for the XSSCHL table only
			String wvx = ((Element)XPath.newInstance("//Database[@id='" + dbCon.dbType+"']/SelectInstallData/Verf/ColumnXSSCHL").selectSingleNode(this.dpd)).getValue();
			String wvf = ((Element)XPath.newInstance("//Database[@id='" + dbCon.dbType+"']/SelectInstallData/Verf/Foot").selectSingleNode(this.dpd)).getValue();
			String fcm = ((Element)XPath.newInstance("//Database[@id='" + dbCon.dbType+"']/SelectInstallData/Comment").selectSingleNode(this.dpd)).getValue();
			String beg = ((Element)XPath.newInstance("//Database[@id='" + dbCon.dbType+"']/SelectInstallData/BeginCreateData").selectSingleNode(this.dpd)).getValue();
			String hd  = ((Element)XPath.newInstance("//Database[@id='" + dbCon.dbType+"']/SelectInstallData/Column/Head").selectSingleNode(this.dpd)).getValue();
			String itr = ((Element)XPath.newInstance("//Database[@id='" + dbCon.dbType+"']/SelectInstallData/Column/IsNullTrue").selectSingleNode(this.dpd)).getValue();
			String ifa 	= ((Element)XPath.newInstance("//Database[@id='" + dbCon.dbType+"']/SelectInstallData/Column/IsNullFalse").selectSingleNode(this.dpd)).getValue();
			String hde = ((Element)XPath.newInstance("//Database[@id='" + dbCon.dbType+"']/SelectInstallData/Column/Foot").selectSingleNode(this.dpd)).getValue();
			String edc = ((Element)XPath.newInstance("//Database[@id='" + dbCon.dbType+"']/SelectInstallData/EndCreateData").selectSingleNode(this.dpd)).getValue();
			String shortCut = "";
			try {
				// The shortcut is the first three characters of the name of the column with cnr=1;
				// e.g. column XSSKEY gives XSS. On any failure it stays empty.
				shortCut = ( (Element)XPath.selectSingleNode(tableDoc, "//TableDef/ColumnDef/Column[@cnr='1']") ).getAttributeValue("name").substring(0,3);
			}catch (Exception exc){}
			// Save All columns
			List colList = XPath.selectNodes(tableDoc, "//TableDef/ColumnDef/Column");
			// Comment 'Installation Data for Table'
			String fcomment = fcm.replaceAll("\\@@TableName", tableName);
			// The table comment is written once, before the per-mandant queries.
			fw.write("\n\n\t" + fcomment + "\n");

			// One query is built and run per mandant entry; tableQuery starts again from the
			// template on every pass.
			for ( int i = 0; i < xmnrEntries.size(); ++i ){
				// all kind of Queries for the Tables in Xmnr.
				String tableQuery = query.replaceAll("\\@@TableName",tableName);
				String[] s = (String[])xmnrEntries.get(i);
				// 'XXMNR' Column must exists
				if ( this.existsColumn(dbCon, shortCut + "xmnr", tools.convertToXML(tools.convertToDOM((Element)XPath.selectSingleNode(tableDoc,"//TableDef/ColumnDef")))) ){
					// Entries whose number is the literal "<100" get the Where1 fragment; every
					// other entry gets Where2 with its number put in for @@Xmnr.
					if ( s[0].equals("<100") ){
						String where1 = wh1.replaceAll("\\@@ShortCut", shortCut);
						tableQuery += " " + where1;
					}else{
						String where2 = wh2.replaceAll("\\@@ShortCut", shortCut).replaceAll("\\@@Xmnr",s[0]);
						tableQuery  += " " + where2;
					}
				}else {
					// No XMNR column: select without Mandant only once, while dataAvailable is set
					if ( ! dataAvailable)
						return;
					// Without a mandant column the rows are the same for every entry, so the local
					// flag lets them be written only once; a later entry returns at this point.
					dataAvailable = false;
				}
				// Expand Query with Sparte - Check list for all Sparte- Tables
				ListIterator itVerf = XPath.selectNodes(this.dbverf,"//Tables/Table").listIterator();
				while (itVerf.hasNext() ){
					Element eVerf = (Element)itVerf.next();
					String tName = eVerf.getAttributeValue("name");
					String tConClmn = eVerf.getAttributeValue("column");
					// For a table listed in dbverf the sparte filter is opened with " WHERE (" or,
					// if a WHERE clause already exists, joined with the And fragment.
					if ( tName.toUpperCase().equals(tableName.toUpperCase() ) ){
						// yes: add Sparte- Where Query
						if ( tableQuery.indexOf(" WHERE ") == -1 )
							tableQuery += " WHERE (";
						else
							tableQuery += wav;
						// create Query for each selected Sparte
						for ( int v = 0; v < verfs.length; ++v ){
							// build Part of Where-Query for Verfahren
							String qw = wv;
							// The sparte id is the text before the first '-' of an entry, trimmed,
							// which matches the format built by getVerfahren.
							String verf = verfs[v].substring(0,verfs[v].indexOf("-")).trim();
							qw = qw.replaceAll("\\@@KeyColumn",tConClmn).replaceAll("\\@@Verf",verf);
							tableQuery += qw;
							// Tables with XSSCHL- Condition
							if ( tableName.toUpperCase().equals("XSSCHL") )
								tableQuery += wvx.replaceAll("\\@@KeyColumn",tConClmn).replaceAll("\\@@Verf",verf);
							// After the last sparte the final three characters are cut off, so the
							// Column fragments must end with a three-character joiner that is not
							// wanted there.
							if ( v == (verfs.length - 1) )
								// remove the last three characters
								tableQuery = tableQuery.substring(0,tableQuery.length()-3);
						}
						// Query clause: append the foot
						tableQuery += wvf;
					}
				}
				// ---- Order by----
				List lst = XPath.selectNodes(tableDoc, "//TableDef/PrimaryKeyDef/Column");
				if ( lst.isEmpty() )
					// Order By 1
					tableQuery += " ORDER BY 1";
				else{
					tableQuery += " ORDER BY ";
					// Query searchs for every Column in Index
					for ( int a = 1; a <= lst.size(); ++a ){
						// Primary key columns are added in PKNummer order 1..n; e.g. columns
						// numbered 1=A and 2=B give " ORDER BY A, B".
						Element eT = ( (Element)XPath.selectSingleNode(tableDoc,"//TableDef/PrimaryKeyDef/Column[@PKNummer=" + a + "]"));
						tableQuery += eT.getTextTrim();
						if ( a < lst.size() )
							tableQuery += ", ";
					}
				}
				// execute Query for actual Table
				st = dbCon.c.createStatement();
				rs = st.executeQuery(tableQuery); // Execute
				// Write Create Statement into Script- String
				while (rs.next()){
					// Each row is written as a BeginCreateData line, one line per column in
					// ColumnDef order, and an EndCreateData line.
					ListIterator itCol = colList.listIterator();
					// Begin of one Value- Insert into Table
					String begin = beg.replaceAll("\\@@TableName", tableName.toUpperCase());
					fw.write("\t" + begin + "\n");
					while ( itCol.hasNext() ){
						Element col = (Element)itCol.next();
						String writeCol = hd;
						Date data = null;
						String value = "";
						String writeValue = writeCol.replaceAll("\\@@ColumnName", col.getAttributeValue("name").toUpperCase());
						// Timestamps are difficult
						if ( col.getAttributeValue("type").equals("TIMESTAMP")){
							try{
								// If the timestamp cannot be read, data stays null and the value
								// stays empty.
								data = rs.getTimestamp(col.getAttributeValue("name"));
							}catch (SQLException sExc){}
							value = data == null ? "" : data.toString();
						}else if ( col.getAttributeValue("type").equals("VARCHAR")){
							int blanks = 0;
							value = rs.getString(col.getAttributeValue("name"));
							if ( value != null ){
								// delete Blanks at the end
								try{
									blanks = value.length();
									// Trailing spaces are removed; e.g. "AB  " becomes "AB". For "
									// " the loop reaches charAt(-1), which throws, and the catch
									// leaves "".
									while ( value.charAt(blanks-1) == ' ') {
										value = value.substring(0,blanks-1);
										--blanks;
									}
								}catch (Exception exc){}
							}
						}else
							value = rs.getString(col.getAttributeValue("name"));
						// For entries other than "<100", the mandant column is written with the
						// entry's second element instead of the selected value.
						if ( ( ! s[0].equals("<100") ) && col.getAttributeValue("name").toUpperCase().equals( shortCut + "XMNR" ) )
							writeCol = writeValue + ifa + s[1] + hde;
						else if ( value != null ){ // Mit Wert
							if ( col.getAttributeValue("type").equals("TIMESTAMP") ){
								try{
									SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
									// Timestamps are written as dd.MM.yyyy HH:mm:ss; if formatting
									// fails, the value from toString is kept.
									value = format.format(data);
								}catch (Exception exc ){}
							}
							// Replaces, to ensure the XML- is ok.
							value = value.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
							value = this.stripNonValidXMLCharacters(value);
							writeCol = writeValue + ifa + value + hde;
						}else //NULL Value
							writeCol = writeValue + itr;
						fw.write("\t\t" + writeCol + "\n");
					}
					// End of one Value- Insert into Table
					fw.write("\t" + edc + "\n");
				}
				rs.close();
				rs = null;
				st.close();
				st = null;
			}
		}catch (Exception exc){
			throw exc;
		}finally{
			// These closes only matter when an exception left the statement or result set open,
			// because a normal pass has already nulled them.
			try { if ( rs != null ) rs.close();rs = null; }catch (Exception exc){}
			try { if ( st != null ) st.close();st = null; }catch (Exception exc){}
		}
	}

  /**
   * <p>Database Connectivity Utility</p>
   */
  /**
   * String to Valid XML String
   * @param in String
   * @return String
   */
  public String stripNonValidXMLCharacters(String in) {
    StringBuilder out = new StringBuilder();
    if (in == null || "".equals(in)) return ""; // empty test.
    for (int i = 0; i < in.length(); i++) {
      char current = in.charAt(i);
      if ((current == 0x9) ||
          (current == 0xA) ||
          (current == 0xD) ||
          ((current >= 0x20) && (current <= 0xD7FF)) ||
          ((current >= 0xE000) && (current <= 0xFFFD)) ||
          ((current >= 0x10000) && (current <= 0x10FFFF)))
              out.append(current);
    }
    return out.toString();
  }

  /**
   * existsColumn
   * @param c DBConnection
   * @param strColumn String
   * @param table String
   * @return boolean
   * @throws Exception
   */
  private boolean existsColumn(DBConnection c, String strColumn, String table) throws Exception {
    Document tableDocument = new XMLTools().convertToDOM(table);
    List<Element> columnList = XPath.newInstance("//ColumnDef/Column").selectNodes(tableDocument);
    for (ListIterator<Element> columnIterator = columnList.listIterator(); columnIterator.hasNext();) {
      String strColumnName = columnIterator.next().getAttributeValue("name");
      if (strColumn.trim().toUpperCase().equals(strColumnName.trim().toUpperCase())) return true;
    }
    return false;
  }

  /**
   * Obtain the entire trigger definitions for the selected Database
   * @return Element
   */
  public Element getTriggerDef(DBConnection c, String strSelectedDatabase) throws SQLException {
    ResultSet rs = null;
    Statement s = null;
    ResultSet rs1 = null;
    Statement s1 = null;
    try {
      String add = null;

      switch (c.dbType) {
        case 'D':
          Element Root = new Element("TriggerDef"); // The Root Element
          try {
            for (ListIterator<?> listTable = getTableListAsList(c, strSelectedDatabase).listIterator(); listTable.hasNext(); ) {
              String tn = (String) listTable.next();
              String strQuery;
              strQuery = ( (Element) XPath.selectSingleNode(dpd,
                      "//Database[@id='" + c.dbType + "']/SelectTrigger")).
                  getValue()
                  .replaceAll("\\@@Database", strSelectedDatabase)
                  .replaceAll("\\@@TableName", Matcher.quoteReplacement(tn));
              s = c.c.createStatement();
              rs = s.executeQuery(strQuery);
              while (rs.next()) {
                Element triggerDef = new Element("Trigger");

                triggerDef.setAttribute("name", rs.getString("TRIGGER_NAME"));
                triggerDef.setAttribute("table", tn);
                Clob clobTriggerText = rs.getClob("ACTION_STATEMENT");
                if (clobTriggerText == null) continue;
                Reader reader = clobTriggerText.getCharacterStream();
                char[] charList = new char[1];
                String strTriggerContent = "";

                strTriggerContent =
                    ( (Element) XPath.selectSingleNode(dpd,
                    "//Database[@id='" + c.dbType + "']/CreateTrigger/Definition/Head")).
                    getValue()
                    .replaceAll("\\@@Database", strSelectedDatabase)
                    .replaceAll("\\@@TableName", Matcher.quoteReplacement(tn))
                    .replaceAll("\\@@TriggerName", Matcher.quoteReplacement(rs.getString("TRIGGER_NAME")))
                    .replaceAll("\\@@ActionTiming",
                               rs.getString("ACTION_TIMING"));

                if (rs.getString("EVENT_MANIPULATION").equals("UPDATE")) {
                  String strColumns = ( (Element) XPath.selectSingleNode(dpd,
                      "//Database[@id='" + c.dbType +
                      "']/CreateTrigger/SelectTriggerCols")).getValue()
                      .replaceAll("\\@@Database", strSelectedDatabase)
                      .replaceAll("\\@@TriggerName",
                                  Matcher.quoteReplacement(rs.getString("TRIGGER_NAME")));
                  s1 = c.c.createStatement();
                  rs1 = s1.executeQuery(strColumns);
                  String strFullCols = "OF ";
                  while (rs1.next()) {
                    strFullCols += rs1.getString("TRIGGERED_UPDATE_COLUMNS") +
                        ", ";
                  }
                  rs1.close();
                  rs1 = null;
                  s1.close();
                  s1 = null;
                  if (strFullCols.equals("OF ")) strFullCols = "";
                  else strFullCols = strFullCols.substring(0,
                        strFullCols.lastIndexOf(","));
                  String temp = " " + strFullCols + " ";
                  strTriggerContent = strTriggerContent.replaceAll(
                      "\\@@EventManipulation",
                      Matcher.quoteReplacement(rs.getString("EVENT_MANIPULATION") + temp));
                }
                else
                  strTriggerContent = strTriggerContent.replaceAll(
                      "\\@@EventManipulation",
                      rs.getString("EVENT_MANIPULATION"));

                String strOld = rs.getString("ACTION_REFERENCE_OLD_ROW");
                String strNew = rs.getString("ACTION_REFERENCE_NEW_ROW");
                String strOldTab = rs.getString("ACTION_REFERENCE_OLD_TABLE");
                String strNewTab = rs.getString("ACTION_REFERENCE_NEW_TABLE");

                if (!(strOld == null && strNew == null && strOldTab == null &&
                      strNewTab == null)) {
                  String temp =
                      ( (Element) XPath.selectSingleNode(dpd,
                      "//Database[@id='" + c.dbType +
                      "']/CreateTrigger/Referencing")).getValue()
                      .replaceAll("\\@@oldTable",
                                  (strOldTab == null) ? "" :
                                  " OLD TABLE " + strOldTab + " ")
                      .replaceAll("\\@@newTable",
                                  (strNewTab == null) ? "" :
                                  " NEW TABLE " + strNewTab + " ")
                      .replaceAll("\\@@old",
                                  (strOld == null) ? "" : " OLD " + strOld + " ")
                      .replaceAll("\\@@new",
                                  (strNew == null) ? "" : " NEW " + strNew + " ");
                  strTriggerContent += " " + temp + " ";
                }

                String ActionOrientation = rs.getString("ACTION_ORIENTATION");
                if (ActionOrientation != null) {
                  String foreach =
                      ( (Element) XPath.selectSingleNode(dpd,
                      "//Database[@id='" + c.dbType + "']/CreateTrigger/ForEach")).
                      getValue().replaceAll("\\@@ActionOrientation", ActionOrientation);
                  strTriggerContent += " " + foreach + " ";
                }

                String TriggerMode = rs.getString("TRIGGER_MODE");
                if (TriggerMode != null) {
                  String onMode =
                      ( (Element) XPath.selectSingleNode(dpd,
                      "//Database[@id='" + c.dbType + "']/CreateTrigger/Mode")).
                      getValue()
                      .replaceAll("\\@@TriggerMode", TriggerMode);
                  strTriggerContent += " " + onMode + " ";
                }

                String strFoot = ( (Element) XPath.selectSingleNode(dpd,
                    "//Database[@id='" + c.dbType + "']/CreateTrigger/Definition/Foot")).
                    getValue();

                while (reader.read(charList) != -1) {
                  add = String.valueOf(charList);
                  strTriggerContent += add;
                }
                reader.close();
                strTriggerContent = strTriggerContent.replaceAll("\\r\\n", "\n");
                // the foot goes after the trigger body
                triggerDef.setText(strTriggerContent + strFoot);
                Root.addContent(triggerDef);
              }
              rs.close();
              rs = null;
              s.close();
              s = null;
            }
            Root = unifyElements(Root,"TriggerDef","Trigger");
            return Root;
          }

          catch (Exception e) {
            throw new SQLException(e);
          }

        case 'O':
          Element q = new Element("TriggerDef"); // The Root Element
          try {
            for (ListIterator<?> listTable = getTableListAsList(c, strSelectedDatabase).listIterator(); listTable.hasNext(); ) {
              String tn = (String) listTable.next();

              String sql = ( (Element) XPath.selectSingleNode(dpd,
                  "//Database[@id='" + c.dbType + "']/SelectTrigger")).getValue()
                  .replaceAll("\\@@Database", strSelectedDatabase).replaceAll(
                  "\\@@TableName",
                  Matcher.quoteReplacement(tn));
              s = c.c.createStatement();
              rs = s.executeQuery(sql);
              while (rs.next()) {
                Element r = new Element("Trigger");
                String body = rs.getString("TRIGGER_BODY");
                r.setAttribute("name", rs.getString("TRIGGER_NAME"));
                r.setAttribute("table", tn);
                String header = rs.getString("DESCRIPTION");
                header = "CREATE OR REPLACE TRIGGER " + header;
                header += "\n";
                r.setText(header + body);
                q.addContent(r); // Add the Row Element to Root Element
              }
              rs.close();
              rs = null;
              s.close();
              s = null;
            }

            q = unifyElements(q,"TriggerDef","Trigger");
            return q;
          }

          catch (JDOMException e) {
            throw new SQLException(e);
          }

        case 'S':
          Element q1 = new Element("TriggerDef"); // The Root Element
          try {
            for (ListIterator<?> listTable = getTableListAsList(c, strSelectedDatabase).listIterator(); listTable.hasNext(); ) {
              String tn = (String) listTable.next();

              String sql = ( (Element) XPath.selectSingleNode(dpd,
                  "//Database[@id='" + c.dbType + "']/SelectTrigger")).getValue()
                  .replaceAll("\\@@Database", strSelectedDatabase).replaceAll(
                  "\\@@TableName",
                  Matcher.quoteReplacement(tn));
              s = c.c.createStatement();
              rs = s.executeQuery(sql);
              while (rs.next()) {
                Element r1 = new Element("Trigger");
                r1.setAttribute("name",
                                rs.getString("name").toUpperCase());
                r1.setAttribute("table", tn.toUpperCase());
                byte[] inbyt = rs.getBytes("ctext");
                String inStr = new String(inbyt);
                inStr = inStr.replaceAll("\r", "");
                String outStr = "";
                // keep printable characters and line feeds only
                for (int i = 0; i < inStr.length(); i++) {
                  if ( (inStr.charAt(i) >= 0x20) ||
                      ( (inStr.charAt(i) + "").equals("\n"))) outStr +=
                        inStr.charAt(i);
                }

                r1.setText(outStr);
                q1.addContent(r1); // Add the Row Element to Root Element
              }
              rs.close();
              rs = null;
              s.close();
              s = null;
            }

            q1 = unifyElements(q1,"TriggerDef","Trigger");
            return q1;
          }
          catch (JDOMException e) {
            throw new SQLException(e);
          }

      }
      return null;
    }

    finally {
      try {
        if (rs != null) {
          rs.close();
          rs = null;
        }
      }
      catch (Exception e) {}
      try {
        if (s != null) {
          s.close();
          s = null;
        }
      }
      catch (Exception e) {}
      try {
        if (rs1 != null) {
          rs1.close();
          rs1 = null;
        }
      }
      catch (Exception e) {}
      try {
        if (s1 != null) {
          s1.close();
          s1 = null;
        }
      }
      catch (Exception e) {}
    }

  }

  /**
   * getStoredProceduresDef
   * @param c DBConnection
   * @param strSelectedDatabase String
   * @return Element
   * @throws SQLException
   */

  public Element getStoredProceduresDef(DBConnection c,
                                        String strSelectedDatabase) throws
      SQLException {
    ResultSet rs = null;
    Statement s = null;
    ResultSet rs1 = null;
    Statement s1 = null;
    try {
      switch (c.dbType) {
        case 'D':
          Element dsdRoot = new Element("StoredProceduresDef"); // The Root Element
          try {

            String strQuery;
            strQuery = ( (Element) XPath.selectSingleNode(dpd,
                "//Database[@id='" + c.dbType + "']/SelectStoredProcedure")).
                getValue()
                .replaceAll("\\@@Database", strSelectedDatabase);

            s = c.c.createStatement();
            rs = s.executeQuery(strQuery);

            while (rs.next()) {
              Element dsdBody = new Element("StoredProcedure");
              String strName = rs.getString("SPECIFIC_NAME");
              dsdBody.setAttribute("name", strName);
              String strContents2 = "";
              Clob clobProcedureText = rs.getClob("ROUTINE_DEFINITION");
              Reader dsdTextReader = clobProcedureText.getCharacterStream();
              char[] dsdCharList = new char[1];
              String strProcedureHead = "";

              strProcedureHead = ( (Element) XPath.selectSingleNode(dpd,
                  "//Database[@id='" + c.dbType +
                  "']/CreateStoredProcedure/Head")).getValue()
                  .replaceAll("\\@@Database", strSelectedDatabase)
                  .replaceAll("\\@@ProcedureName", Matcher.quoteReplacement(strName));

              String strGetParams = ( (Element) XPath.selectSingleNode(dpd,
                  "//Database[@id='" + c.dbType +
                  "']/CreateStoredProcedure/SelectParameters")).getValue()
                  .replaceAll("\\@@Database", strSelectedDatabase)
                  .replaceAll("\\@@ProcedureName", Matcher.quoteReplacement(strName));

              s1 = c.c.createStatement();
              rs1 = s1.executeQuery(strGetParams);
              String strParams = "";

              while (rs1.next()) {

                String strType = rs1.getString("DATA_TYPE").toUpperCase();
                //resolve aliases
                if (strType.toUpperCase().equals("CHARACTER")) strType = "CHAR";
                if (strType.toUpperCase().equals("CHARACTER VARYING")) strType = "VARCHAR";
                if (strType.toUpperCase().equals("DOUBLE PRECISION")) strType = "DOUBLE";
                strParams +=
                    (rs1.getString("PARAMETER_MODE") == null ? "" :
                     rs1.getString("PARAMETER_MODE")) + " " +
                    rs1.getString("PARAMETER_NAME") + " " + strType;
                if (strType.equals("BIGINT") || strType.equals("INTEGER") ||
                    strType.equals("SMALLINT") || strType.equals("DATE") ||
                    strType.equals("TIME") || strType.equals("TIMESTAMP") ||
                    strType.equals("REAL") || strType.equals("DOUBLE")) {
                  // do nothing
                }
                else {
                  if (rs1.getString("NUMERIC_PRECISION") != null) strParams +=
                      "(" + rs1.getString("NUMERIC_PRECISION") +
                      (strType.equals("DECIMAL") ?  ", " +
                       rs1.getString("NUMERIC_SCALE") : "") + ")";
                  if (rs1.getString("CHARACTER_MAXIMUM_LENGTH") != null) strParams +=
                      "(" + rs1.getString("CHARACTER_MAXIMUM_LENGTH") + ")";
                }
                strParams += ",\n";
              }
              rs1.close();
              rs1 = null;
              s1.close();
              s1 = null;

              if (strParams.equals("")) strParams = "";
              else strParams = strParams.substring(0,
                                                   strParams.lastIndexOf(
                    ","));
              String strReal = strProcedureHead.replaceAll(
                  "\\@@Parameter", Matcher.quoteReplacement(" " + strParams + " "));

              if (rs.getString("MAX_DYNAMIC_RESULT_SETS") != null) {
                String dynamicResult = (
                    (Element) XPath.selectSingleNode(
                    dpd, "//Database[@id='" + c.dbType +
                    "']/CreateStoredProcedure/OptionList/DynamicResult")).
                    getValue()
                    .replaceAll("\\@@Parameter",
                                rs.getString("MAX_DYNAMIC_RESULT_SETS"));
                dynamicResult = " " + dynamicResult + " ";
                strReal += dynamicResult + "\n";
              }

              if (rs.getString("IS_DETERMINISTIC") != null) {
                String deterministic = (
                    (Element) XPath.selectSingleNode(
                    dpd,
                    "//Database[@id='" + c.dbType +
                    "']/CreateStoredProcedure/OptionList/Deterministic")).
                    getValue().replaceAll("\\@@Parameter",
                                          (rs.getString("IS_DETERMINISTIC").
                    equals("NO") ? "NOT" : ""));
                deterministic = " " + deterministic + " ";
                strReal += deterministic + "\n";
              }

              if (rs.getString("SQL_DATA_ACCESS") != null) {
                String dataAccess = (
                    (Element) XPath.selectSingleNode(
                    dpd,
                    "//Database[@id='" + c.dbType +
                    "']/CreateStoredProcedure/OptionList/SQLData")).
                    getValue()
                    .replaceAll("\\@@Parameter",
                                rs.getString("SQL_DATA_ACCESS"))
                    .replaceAll("\\@@Data",
                                (rs.getString("SQL_DATA_ACCESS").equals(
                    "CONTAINS") ? "" : "DATA"));
                dataAccess = " " + dataAccess + " ";
                strReal += dataAccess + "\n";
              }

              if (rs.getString("FENCED") != null) {
                String fenced = (
                    (Element) XPath.selectSingleNode(
                    dpd, "//Database[@id='" + c.dbType +
                    "']/CreateStoredProcedure/OptionList/Fenced")).
                    getValue()
                    .replaceAll("\\@@Parameter",
                                (rs.getString("FENCED").equals("NO") ?
                                 "NOT" : ""));
                fenced = " " + fenced + " ";
                strReal += fenced + "\n";
              }

              if (rs.getString("IS_NULL_CALL") != null) {
                String ignoreNull = (
                    (Element) XPath.selectSingleNode(
                    dpd, "//Database[@id='" + c.dbType +
                    "']/CreateStoredProcedure/OptionList/NullInput")).
                    getValue();
                ignoreNull = " " + ignoreNull + " ";
                strReal += ignoreNull + "\n";
              }

              if (rs.getString("NEW_SAVEPOINT_LEVEL") != null) {
                String savepoint = (
                    (Element) XPath.selectSingleNode(
                    dpd,
                    "//Database[@id='" + c.dbType +
                    "']/CreateStoredProcedure/OptionList/SavepointLevel")).
                    getValue()
                    .replaceAll("\\@@Parameter",
                                (rs.getString("NEW_SAVEPOINT_LEVEL").
                                 equals("NO") ? "OLD" : "NEW"));
                savepoint = " " + savepoint + " ";
                strReal += savepoint + "\n";
              }

              if (rs.getString("COMMIT_ON_RETURN") != null) {
                String commit = (
                    (Element) XPath.selectSingleNode(
                    dpd,
                    "//Database[@id='" + c.dbType +
                    "']/CreateStoredProcedure/OptionList/Commit")).
                    getValue()
                    .replaceAll("\\@@Parameter",
                                rs.getString("COMMIT_ON_RETURN"));
                commit = " " + commit + " ";
                strReal += commit + "\n";
              }
              while (dsdTextReader.read(dsdCharList) != -1) {
                strContents2 += String.valueOf(dsdCharList);
              }
              dsdTextReader.close();

              strContents2 = strContents2.replaceAll("\\r\\n", "\n").
                  replaceAll("; ", "; \n");
              dsdBody.setText(strReal + "\n" + strContents2);
              dsdRoot.addContent(dsdBody);
            }
          }

          catch (Exception e) {
            throw new SQLException(e);
          }

          rs.close();
          rs = null;
          s.close();
          s = null;
          dsdRoot = unifyElements(dsdRoot,"StoredProceduresDef","StoredProcedure");
          return dsdRoot;

        case 'O':
          Element dQroot = new Element("StoredProceduresDef"); // The Root Element

          try {

            String Query = ( (Element) XPath.selectSingleNode(dpd,
                "//Database[@id='" + c.dbType + "']/SelectStoredProcedure")).
                getValue()
                .replaceAll("\\@@Database", strSelectedDatabase);

            s = c.c.createStatement();
            rs = s.executeQuery(Query);
          }

          catch (JDOMException e) {
            throw new SQLException(e);
          }

          while (rs.next()) {
            Element dQbody = new Element("StoredProcedure");

            dQbody.setAttribute("name", rs.getString("name"));

            if (rs.getInt("Line") == 1) {
              dQbody.setText("CREATE OR REPLACE " + rs.getString("text"));
            }
            else {
              dQbody.setText(rs.getString("text"));
            }
            dQroot.addContent(dQbody);
          }

          rs.close();
          rs = null;
          s.close();
          s = null;
          dQroot = unifyElements(dQroot,"StoredProceduresDef","StoredProcedure");
          return dQroot;

        case 'S':

          Element dQroot1 = new Element("StoredProceduresDef"); // The Root Element
          dQroot1.setAttribute("name", strSelectedDatabase.toUpperCase());
          try {

            String Query = ( (Element) XPath.selectSingleNode(dpd,
                "//Database[@id='" + c.dbType + "']/SelectStoredProcedure")).
                getValue()
                .replaceAll("\\@@Database", strSelectedDatabase);

            s = c.c.createStatement();
            rs = s.executeQuery(Query);
          }

          catch (JDOMException e) {
            throw new SQLException(e);
          }

          while (rs.next()) {
            if (rs.getString("name").startsWith("dt_") ||
                (rs.getString("name").toLowerCase().equals("sccc") &&
                 strSelectedDatabase.toLowerCase().equals("cabs") &&
                 c.dbType ==
                 'S')) {
              //skip any dt_... procedures and SCCC in the cabs database
            }
            else {
              Element dQroot2 = new Element("StoredProcedure");

              dQroot2.setAttribute("name", rs.getString("name").toUpperCase());
              byte[] inbyt = rs.getBytes("ctext");
              String inStr = new String(inbyt);
              inStr = inStr.replaceAll("\r", "");
              String outStr = "";
              // keep printable characters and line feeds only
              for (int i = 0; i < inStr.length(); i++) {
                if ( (inStr.charAt(i) >= 0x20) ||
                    ( (inStr.charAt(i) + "").equals("\n"))) outStr +=
                      inStr.charAt(i);
              }

              dQroot2.setText(outStr);
              dQroot1.addContent(dQroot2);
            }
          }

          rs.close();
          rs = null;
          s.close();
          s = null;
          dQroot1 = unifyElements(dQroot1,"StoredProceduresDef","StoredProcedure");
          return dQroot1;

      }
      return null;
    }

    finally {
      try {
        if (rs != null) {
          rs.close();
          rs = null;
        }
      }
      catch (Exception e) {}
      try {
        if (s != null) {
          s.close();
          s = null;
        }
      }
      catch (Exception e) {}

      try {
        if (rs1 != null) {
          rs1.close();
          rs1 = null;
        }
      }
      catch (Exception e) {}
      try {
        if (s1 != null) {
          s1.close();
          s1 = null;
        }
      }
      catch (Exception e) {}
    }
  }

  /*
   * Runs generated SQL against a DBConnection and converts column types and default expressions
   * between a unified notation and database-specific forms, using XML mapping documents. Two static
   * lists collect statements: the table stack runs in one pass and stops at the first failure, while
   * the foreign-key stack runs one statement at a time and gathers the failure messages. Every
   * execution path appends each statement, a per-database separator read from dpd, and any error
   * wrapped in FEHLER markers to a shared query log. setQueryLog must run before any execution
   * method, because they all open queryLog and its parent directory. The conversion methods look up
   * dtc by Database id and by a depend/unified attribute pair.
   */

	/**
	 * Merges child elements that share a name attribute: the first occurrence of each name yields
	 * one element carrying that occurrence's attributes, and its text is the values of all
	 * same-named elements joined in document order. For example, two entries with name="a" and
	 * texts "x" and "y" become one entry with text "xy". The paths start at the root, so the root
	 * of in must be named unitizingElement; a JDOMException makes the method return null.
	 */
	private Element unifyElements(Element in, String unitizingElement, String uniqueSimpleElement){
		String		content		= null;

		try {
			XMLTools xmlTools = new XMLTools();
			Document xDefDOM		= xmlTools.convertToDOM(in);

			ListIterator li = 	null;
			li = XPath.selectNodes(xDefDOM, unitizingElement + "/" + uniqueSimpleElement).listIterator();
			Element out = new Element(unitizingElement);
			while (li.hasNext()){
				Element nextElement		= null;
				content					= "";
				nextElement				= (Element) li.next();
				String identifyValue	= nextElement.getAttributeValue("name");
				// A name already present in out was merged on its first occurrence, so later
				// duplicates are skipped here.
				if (XPath.selectNodes(xmlTools.convertToDOM(out), unitizingElement + "/" + uniqueSimpleElement + "[@name='" + identifyValue + "']").size() > 0)
					continue;
				ListIterator li2 = XPath.selectNodes(xDefDOM, unitizingElement + "/" + uniqueSimpleElement + "[@name='" + identifyValue + "']").listIterator();
				while (li2.hasNext()){
					Element sameNameElement	= (Element) li2.next();
					content		+= sameNameElement.getValue();
				}

				//XObjekt
				Element XObjekt = new Element(uniqueSimpleElement);
				li2 = nextElement.getAttributes().listIterator();
				while (li2.hasNext()) {
					Attribute att = (Attribute) li2.next();
					XObjekt.setAttribute(att.getName(),att.getValue());
				}
				//end XObjekt

				XObjekt.setText(content);
				out.addContent(XObjekt);
			}
			return out;
		} catch (JDOMException jde){return null;}
	}

	/**
	 * Null or empty SQL returns true and writes nothing to the log. When returnValue is true the
	 * statement goes through executeUpdate, otherwise through execute. An SQL failure is logged
	 * and returns false instead of throwing; a failure in opening the log or creating the
	 * statement propagates as an exception.
	 */
	private boolean executeQuery(DBConnection dbc, boolean returnValue, String sqlStmt) throws Exception {

		Statement		stmt		= null;
		BufferedWriter	writer		= null;

		if (sqlStmt == null || sqlStmt.isEmpty()) return true;
		if (sqlStmt.toUpperCase().startsWith("IF (SELECT XWERT FROM XCONFIG"))
			System.out.println("");

		try{
			String SQLseperator = "";

			if (!queryLog.getParentFile().exists() || !queryLog.getParentFile().isDirectory())
				queryLog.getParentFile().mkdirs();

			FileWriter fw = new FileWriter(queryLog, true);

			try {
				// Only a JDOMException is swallowed, which leaves the separator empty.
				Element EL = (Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType + "']/Seperator");
				SQLseperator = EL.getValue();
			} catch (JDOMException jde) {}

			writer	= new BufferedWriter(fw);
			// For dbType 'S' an extra newline comes before the separator, so the separator sits on
			// its own line.
			writer.write(sqlStmt + (dbc.dbType=='S'?"\n":""));
			writer.write(SQLseperator);
			writer.write("\n\n");
			boolean bOk = false;
			stmt			= dbc.c.createStatement();
			try {
				if (returnValue)stmt.executeUpdate(sqlStmt);
				else			stmt.execute(sqlStmt);
				bOk = true;
			} catch (Exception e) {
				// The error block holds the driver message followed by the failing statement and
				// separator once more.
				writer.write("<FEHLER>\n\n");
				writer.write(e.getLocalizedMessage());
				writer.write(sqlStmt + (dbc.dbType=='S'?"\n":""));
				writer.write(SQLseperator);
				writer.write("</FEHLER>");
				writer.write("\n\n");
			}
			// The finally block still closes the writer and statement on this early return.
			if (!bOk)return false;
			writer.close();
			stmt.close();
			stmt = null;
		}
		finally {
			try{if (writer != null){writer.close();writer = null;}}catch (Exception ignore){}
			try{if (stmt	!= null){stmt.close();stmt = null;}}	catch (Exception ignore){}
		}
		return true;
	}

	/**
	 * Runs the statements in list order on one Statement and logs each one before it runs. It
	 * stops at the first failure, and statements already executed stay applied. The returned
	 * message is always empty; failures surface only as the exception thrown from the catch block.
	 */
	private String executeStack(DBConnection dbConnection, ArrayList stack) throws Exception {

		String			Message		= "";
		BufferedWriter	writer		= null;
		Statement		stmt		= null;
		String			SQLStmt		= null;
		ListIterator	li			= null;
		String			SQLseperator = "";

		try{
			if (!queryLog.getParentFile().exists() || !queryLog.getParentFile().isDirectory())
				queryLog.getParentFile().mkdirs();

			FileWriter fw = new FileWriter(queryLog, true);

			try {
				Element EL = (Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbConnection.dbType + "']/Seperator");
				SQLseperator = EL.getValue();
			} catch (JDOMException jde) {}

			writer	= new BufferedWriter(fw);
			li		= stack.listIterator();
			stmt	= dbConnection.c.createStatement();
			while (li.hasNext()){
				SQLStmt = (String) li.next();
				// The comment test compares the first and last two characters of the trimmed text,
				// so an entry that ends in "--" is also skipped. Each entry must be at least two
				// characters long after trimming, or the substring call throws and the catch block
				// handles it.
				writer.write(SQLStmt + (dbConnection.dbType=='S'?"\n":""));
				// comment lines are only logged, not executed
				if (!SQLStmt.trim().substring(0, 2).equals("--") &&
					!SQLStmt.trim().substring(SQLStmt.trim().length() - 2).equals("--")
				) {
					writer.write(SQLseperator);
					stmt.execute(SQLStmt);
				}
				writer.write("\n\n");
				// Flushing after each statement keeps the log accurate up to the point of a
				// failure.
				writer.flush();
			}
		}
		catch (Exception e){
			// Logs the failing statement and then every statement that was not executed, under a
			// heading, so the log shows exactly what remains. The exception is then rethrown,
			// wrapped.
			writer.write("<FEHLER>\n\n");
			writer.write(e.getLocalizedMessage() + "\n");
			writer.write(SQLStmt + (dbConnection.dbType=='S'?"\n":""));
			writer.write("\n\nverbleibender SQL-Stack:\n");
			if (li != null){
				while (li.hasNext()){
					SQLStmt = (String) li.next();
					writer.write(SQLStmt + (dbConnection.dbType=='S'?"\n":""));
					if (!SQLStmt.trim().substring(0, 2).equals("--") &&
						!SQLStmt.trim().substring(SQLStmt.trim().length() - 2).equals("--")
					) 
						writer.write(SQLseperator);
					writer.write("\n\n");
					writer.flush();
				}
			}
			writer.write("</FEHLER>");
			writer.write("\n\n");
			throw new Exception(e);
		}
		finally {
			try{if (writer != null){writer.close();writer = null;}}catch (Exception ignore){}
			try{if (stmt	!= null){stmt.close();stmt = null;}}	catch (Exception ignore){}
		}
		return Message;
	}

	public void clearExtraForeignKeyStack(){
		SQLExtraForeignStack.clear();
		// The header goes through executeStack like any other entry, where the comment test keeps
		// it from being executed.
		SQLExtraForeignStack.add("\n-- Fremdschluessel anlegen --");
	}
	
	public void clearTableStack(String head){
		tableStack.clear();
		// A null head leaves the stack completely empty.
		if (head != null) tableStack.add("\n-- " + head + " --");
	}

	/**
	 * Each entry runs in its own single-element stack, so one failure does not stop the remaining
	 * foreign keys. The messages are joined one per line, and an empty result means every entry
	 * succeeded. The stack is not cleared afterwards.
	 */
	public String executeExtraForeignKeyStack(DBConnection dbConnection) throws Exception {
		String Message = "";
		for (int i = 0; i < SQLExtraForeignStack.size(); i++){
			try {
				ArrayList stack = new ArrayList();
				stack.add(SQLExtraForeignStack.get(i).toString());
				executeStack(dbConnection, stack);
			}
			catch (Exception e) {Message += e.getMessage() + "\n";}
		}
		return Message;
	}

	public String executeTableStack(DBConnection dbConnection) throws Exception {
		String Message = "";
		// An empty stack skips execution; the first failure makes executeStack throw, and its
		// message is returned as the error text that the callers log.
		if (tableStack.size() > 0) try { Message = executeStack(dbConnection, tableStack); } catch (Exception e) { Message = e.getMessage(); }
		return Message;
	}

	public void addToTableStack(String[] sql, String schema) {for (int i = 0; i < sql.length; i++)tableStack.add(sql[i].replace("@@Database", schema));}
	public void addToTableStack(String sql, String schema) {
		tableStack.add(sql.replace("@@Database", schema));
	}

	public void addToSQLExtraForeignStack(String[] sql) {for (int i = 0; i < sql.length; i++)SQLExtraForeignStack.add(sql[i]);}
	public void addToSQLExtraForeignStack(String sql) {SQLExtraForeignStack.add(sql);}

	/**
	 * Logs every statement before sending the batch. If executeBatch throws, all statements are
	 * logged again inside a FEHLER block and the exception is rethrown. The method returns false
	 * when any update count equals Statement.EXECUTE_FAILED, and true otherwise.
	 */
	public boolean executeBatch(DBConnection dbConnection, String[] statements) throws Exception{
		BufferedWriter	writer		= null;
		Statement		stmt		= null;
		
		try{
			if (!queryLog.getParentFile().exists() || !queryLog.getParentFile().isDirectory())
				queryLog.getParentFile().mkdirs();

			FileWriter fw = new FileWriter(queryLog, true);
			writer	= new BufferedWriter(fw);

			stmt			= dbConnection.c.createStatement();
			String SQLseperator = "";

			try {
				Element EL = (Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbConnection.dbType + "']/Seperator");
				SQLseperator = EL.getValue();
			} catch (JDOMException jde) {}

			for (int i = 0; i < statements.length; i++){
				// Unlike the other methods, each statement here gets a newline whatever the
				// dbType.
				writer.write(statements[i] + "\n");
				writer.write(SQLseperator);
				writer.write("\n\n");
				stmt.addBatch(statements[i]);
			}
			
			int[] result;
			try {
				result = stmt.executeBatch();
			} catch (Exception e) {
				writer.write("<FEHLER>\n\n");
				writer.write(e.getLocalizedMessage());
				for (int i = 0; i < statements.length; i++){
					writer.write(statements[i] + "\n");
					writer.write(SQLseperator);
					writer.write("\n\n");
				}
				writer.write("</FEHLER>");
				writer.write("\n\n");
				throw e;
			}
			writer.close();
			stmt.close();
			stmt = null;

			for (int i=0;i < result.length;i++) {
				if	  (result[i] == Statement.EXECUTE_FAILED) return false;
			}
		}
		finally {
			try{if (writer != null){writer.close();writer = null;}}catch (Exception ignore){}
			try{if (stmt	!= null){stmt.close();stmt = null;}}	catch (Exception ignore){}
		}
		return true;
	}

	/**
	 * The path is the log file itself; the execution methods create its parent directory if it is
	 * missing. Any existing file is deleted, and a new one starts with a header line giving the
	 * dd.MM.yyyy HH:mm creation time and ToolVersion.
	 */
	public static void setQueryLog(String queryLogDirectory, String ToolVersion) throws Exception{
		queryLog = new File(queryLogDirectory);
		if (queryLog.exists()) queryLog.delete();
		FileOutputStream fos = null;
		try {
			fos	= new FileOutputStream(queryLog);
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			String header = "-- query.log erstellt am " + sdf.format(new Date()) + " durch DBTool " + ToolVersion + " --\n\n\n";
			fos.write(header.getBytes());
		}
		finally {
			try {fos.close();} catch (Exception e) {}
		}
	}

	/**
	 * Returns the depend attribute of the Datatype whose unified attribute equals the uppercased
	 * XType. It returns an empty string when there is no match or a JDOMException occurs. Only for
	 * DBType 'D' and XType exactly "TIMESTAMP" is the choice narrowed further by useTimestamp.
	 */
	public String XTypeToDBType(char DBType, String XType, String columnName){
		try{
			if (DBType != 'D'){
				String depend = null;
				Element EL = (Element) XPath.newInstance("//Database[@id='" + DBType + "']/Datatype[@unified='" + XType.toUpperCase() + "']").selectSingleNode(dtc);
				if (EL != null){
					depend = EL.getAttributeValue("depend");
				}
				else return "";
				return depend;
			}
			else{
				String depend = null;
				if (XType.equals("TIMESTAMP")){
					ListIterator li = ((Element) XPath.newInstance("//Database[@id='" + DBType + "']/Timestamp").selectSingleNode(dtc)).getChildren().listIterator();
					boolean useTimestamp = false;
					while (li.hasNext()){
						Element el = (Element) li.next();
						String timestamp = el.getValue();
						// useTimestamp becomes true when the trimmed, uppercased columnName ends
						// with any Timestamp child value. For example, a child "NOW" matches the
						// default " now ". The length check keeps the substring start from going
						// negative, and columnName must not be null on this path.
						if (columnName.trim().length() - timestamp.length() >= 0)if (columnName.trim().toUpperCase().substring(columnName.trim().length() - timestamp.length()).equals(timestamp))useTimestamp = true;
					}
					Element EL = (Element) XPath.newInstance("//Database[@id='" + DBType + "']/Datatype[@unified='" + XType.toUpperCase() + "' and @useTimestamp='" + useTimestamp + "']").selectSingleNode(dtc);
					if (EL != null){
						depend = EL.getAttributeValue("depend");
					}
					else return "";
					return depend;
				}
				else{
					Element EL = (Element) XPath.newInstance("//Database[@id='" + DBType + "']/Datatype[@unified='" + XType.toUpperCase() + "']").selectSingleNode(dtc);
					if (EL != null){
						depend = EL.getAttributeValue("depend");
					}
					else return "";
					return depend;
				}
			}
		}
		catch (JDOMException jde) {return "";}
	}

	/**
	 * Strips "IDENTITY" and then looks up the depend key from the most to the least specific form.
	 * For example, "decimal identity" with 18 and 2 tries DECIMAL(18,2), then DECIMAL(18), then
	 * DECIMAL. The first match's unified value is returned, and "unbekannter Datentyp" is returned
	 * when none matches or a JDOMException occurs.
	 */
	private String DBTypeToXType(char DBType, String DBTypeStr, int maxlength, int decimals){
		String DBTypeName = DBTypeStr.toUpperCase().replaceAll("IDENTITY","").trim();
		String DBTypeMaxLength = DBTypeName + "(" + String.valueOf(maxlength) + ")";
		String DBTypeMaxLengthDecimales = DBTypeName + "(" + String.valueOf(maxlength) + "," + String.valueOf(decimals) + ")";

		// For 'O', VARCHAR2(4000) is replaced so that the length-only lookup searches for the
		// CHAR-qualified form.
		if (DBType == 'O' && DBTypeMaxLength.trim().toUpperCase().equals("VARCHAR2(4000)"))
			DBTypeMaxLength = "VARCHAR2(4000 CHAR)";
		// For 'S', these types are mapped directly before any lookup; a maxlength of
		// Integer.MAX_VALUE marks the unbounded varbinary and varchar forms.
		if (DBType == 'S'){
			if (DBTypeStr.equalsIgnoreCase("image"))									return "MBLOB";
			if (DBTypeStr.equalsIgnoreCase("text"))										return "MCLOB";
			if (DBTypeStr.equalsIgnoreCase("varbinary") && maxlength == Integer.MAX_VALUE)	return "BLOB";
			if (DBTypeStr.equalsIgnoreCase("varchar") && maxlength == Integer.MAX_VALUE)	return "CLOB";
		}
		try {
			Element EL = (Element) XPath.newInstance("//Database[@id='" + DBType + "']/Datatype[@depend='" + DBTypeMaxLengthDecimales + "']").selectSingleNode(dtc);
			if (EL != null) 										return EL.getAttributeValue("unified");
			else {
				EL = (Element) XPath.selectSingleNode(dtc, "//Database[@id='" + DBType + "']/Datatype[@depend='" + DBTypeMaxLength + "']");
				if (EL != null) 									return EL.getAttributeValue("unified");
				else {
					EL = (Element) XPath.selectSingleNode(dtc, "//Database[@id='" + DBType + "']/Datatype[@depend='" + DBTypeName + "']");
					if (EL == null) 								return "unbekannter Datentyp";
					else 											return EL.getAttributeValue("unified");
				}
			}
		} catch (JDOMException jde) {								return "unbekannter Datentyp";}
	}

	/**
	 * Trims the default and returns the unified form of the matching Default entry. Without a
	 * match, a 'D' default is wrapped in parentheses and any other default is returned trimmed.
	 */
	private String DBDefToXDef(char DBType, String DBDef){
		try {
			DBDef = DBDef.trim();
			// For 'S', the parenthesised argument form of this substring default is reduced to
			// plain arguments so that it matches the mapping key.
			if (DBType == 'S') DBDef = DBDef.replaceAll("substring\\(user_name\\(\\),\\(1\\),\\(255\\)\\)", "substring(user_name(),1,255)");
			Element EL = (Element) XPath.newInstance("//Database[@id='" + DBType + "']/Default[@depend='" + DBDef + "']").selectSingleNode(dtc);
			if (EL != null){
				DBDef = EL.getAttributeValue("unified");
				return DBDef;
			}
		} catch (JDOMException jde) {}
		if (DBDef != null){
			if (DBType == 'D'){
				DBDef = "("+DBDef+")";
			}
		}
		return DBDef;
	}

	/**
	 * Converts a unified default to the database form and swallows every exception, so the input
	 * comes back as far as it was normalised. Numeric types are reparsed; for example, "(1,5)" for
	 * DECIMAL becomes "1.5", "(3)" becomes "3.0", and "(42)" for INT becomes "42". A matching
	 * Default unified entry finally replaces the result with its depend value.
	 */
	public String XDefToDBDef(char DBType, String XDef, String DBTypeStr, String XTypeStr){
		try {
			if (XDef != null){
				try {
					if (XDef.trim().substring(0,1).equals("(")) XDef = XDef.trim().substring(1, XDef.length());
					if (XDef.trim().substring(XDef.trim().length()-1).equals(")")) XDef = XDef.trim().substring(0, XDef.length()-1);
				}
				catch (Exception e) {}

				if (XTypeStr.equals("DECIMAL") || XTypeStr.equals("FLOAT") || XTypeStr.equals("DOUBLE") || XTypeStr.equals("MONEY") || XTypeStr.equals("SMALLMONEY")){
					try {
						XDef = "" + Double.parseDouble(XDef.replaceAll(" ","").replaceAll(",","."));
						XDef = XDef.replaceAll(",",".");
					} catch (Exception e) {}
				}
				if (XTypeStr.equals("SMALLINT") || XTypeStr.equals("TINYINT") || XTypeStr.equals("INT") || XTypeStr.equals("LONGINT")){
					try {
						XDef = "" + Long.parseLong(XDef.replaceAll(" ",""));
					} catch (Exception e) {}
				}
				// For 'D', a second pair of parentheses is stripped and @@date becomes @@dateS for
				// DATE columns.
				if (DBType == 'D') {
					if (XDef.trim().substring(0,1).equals("(")) XDef = XDef.trim().substring(1, XDef.length());
					if (XDef.trim().substring(XDef.trim().length()-1).equals(")")) XDef = XDef.trim().substring(0, XDef.length()-1);
					if (DBTypeStr.equals("DATE") && XDef.equals("@@date")) XDef = "@@dateS";

					try {
						// When XTypeStr maps back to TIMESTAMP, a quoted 'DD.MM.YYYY' is reordered
						// to 'YYYY-MM-DD', with -00.00.00 appended for TIMESTAMP columns; the
						// first and last characters are dropped as quotes. This result is returned
						// without the Default lookup.
						if (DBTypeToXType(DBType, XTypeStr, 0, 0).equals("TIMESTAMP")){
							String day = XDef.substring(1, XDef.indexOf("."));
							String month = XDef.substring(XDef.indexOf(".") + 1, XDef.lastIndexOf("."));
							String year = XDef.substring(XDef.lastIndexOf(".") + 1, XDef.length()-1);
							String date = year + "-" + month + "-" + day;
							if (DBTypeStr.equals("TIMESTAMP"))date += "-00.00.00";
							return "'"+date+"'";
						}
					}
					catch (Exception e) {}
				}

				// For 'O', an empty string literal becomes a single space in parentheses before
				// the lookup.
				if (DBType == 'O' && XDef.trim().equals("''")) XDef = "(' ')";
			}
			// The value stands in double quotes, so that a quoted value such as '@@maxDate' is found.
			Element EL = (Element) XPath.newInstance("//Database[@id='" + DBType + "']/Default[@unified=\"" + XDef + "\"]").selectSingleNode(dtc);
			if (EL != null){
				XDef = EL.getAttributeValue("depend");
			}
		}
		catch (JDOMException jde){} 
		catch (Exception e) {}
		return XDef;
	}

	/**
	 * Returns false when the statement fails or an exception escapes executeQuery.
	 */
	public boolean Execute(DBConnection dbConnection, String sql){
		try{
			if (!executeQuery(dbConnection, false, sql)) return false;
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Runs the statements in order and stops at the first one whose executeQuery throws.
	 */
	private boolean Execute(DBConnection dbConnection, ArrayList sql) {
		ListIterator li = sql.listIterator();
		try {
			while (li.hasNext()) {
				String SQLStmt = (String) li.next();
				executeQuery(dbConnection, false, SQLStmt);
			}
		}
		catch (Exception e) {return false;}
		return true;
	}

	/**
	 * Reads the stored XXXTYP for the key given in xDef and returns false when that stored version
	 * is greater than the requested one. It returns true when no row exists or the stored version
	 * is not greater. Every failure is rethrown as a new Exception that carries only the message.
	 */
	public boolean checkVerfVersion(DBConnection dbConnection, String schema, String xDef) throws Exception{
		Statement	stmt				=	null;
		ResultSet	rs					=	null;
		String		tablespaceSuffix	=	getSchemaSuffix(schema);

		try{
			XMLTools		xmlTools		= new XMLTools();

			// The query template comes from dpd for this dbType; its @@Database, @@Suffix and
			// @@Key placeholders are filled below.
			String SQLStmt99VersAbfr = ((Element) XPath.newInstance("//Database[@id='" + dbConnection.dbType + "']/checkVerfVersion").selectSingleNode(dpd)).getValue();
			String strXXXTYP				= null;

			Document 		xDefDOM			= xmlTools.convertToDOM(xDef);
			String			xxxkey			= null;
			String			xxxtyp			= null;
			try{
				XPath 		xPath			= XPath.newInstance("//checkVerfVersion");
				xxxkey = ((Element)xPath.selectSingleNode(xDefDOM)).getAttributeValue("key");
				xxxtyp = ((Element)xPath.selectSingleNode(xDefDOM)).getAttributeValue("version");
			}
			catch (Exception e) {throw new Exception("Fehler bei Versionspr\u00fcfung:\nEs wurden nicht alle Attribute angegeben!");}

			xxxkey							= getCleanValue(dbConnection, schema, "XXSTRUKTUR", "XXXKEY", xxxkey);
			xxxtyp							= getCleanValue(dbConnection, schema, "XXSTRUKTUR", "XXXTYP", xxxtyp);

			SQLStmt99VersAbfr =	SQLStmt99VersAbfr.replaceAll("\\@@Database", schema)
												.replaceAll("\\@@Suffix", tablespaceSuffix)
												.replaceAll("\\@@Key", xxxkey);

			stmt = dbConnection.c.createStatement();
			rs = stmt.executeQuery(SQLStmt99VersAbfr);
			if (rs.next()){
				strXXXTYP = rs.getString("XXXTYP");
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;
			}
			else {
				// no stored version: nothing to compare against
				return true;
			}

			// Quotes are removed before parsing; for example, a stored "2.1" against a given
			// "'2.0'" compares 2.1 > 2.0 and returns false.
			xxxtyp = xxxtyp.replaceAll("'", "").trim();
			if (Double.parseDouble(strXXXTYP.trim()) > Double.parseDouble(xxxtyp)){
				return false;
			}
		}
		catch (Exception e){throw new Exception(e.getMessage());}
		finally
		{
			// Closes whatever the early return or an exception left open; close on an
			// already-nulled reference fails silently.
			try{stmt.close();stmt = null;}catch(Exception ignore){}
			try{rs.close();rs = null;}catch(Exception ignore){}
		}

		return true;
	}

	/**
	 * Executes the statement from the executeQuery/Database element that matches the connection's
	 * dbType, after filling in the schema and suffix placeholders. It returns true without running
	 * anything when no such element exists, and otherwise passes on executeQuery's result, which
	 * is false when the SQL fails.
	 */
	public boolean insertQuery(DBConnection dbConnection, String schema, String xDef) throws Exception {
		String tablespaceSuffix		= getSchemaSuffix(schema);
		String SQLStmt				= "";

		try {
			Document xmlDocument	= null;
			XMLTools xmlTools		= new XMLTools();
			xmlDocument	= xmlTools.convertToDOM(xDef);

			Element EL = null;

			try {
				EL = ((Element) XPath.newInstance("//executeQuery/Database[@id='" + dbConnection.dbType + "']").selectSingleNode(xmlDocument));
			} catch (Exception e) {throw new Exception("Fehler bei Query-Ausf\u00fchrung:\n" + "Das Unterelement zur Bestimmung der Datenbank wurde nicht bzw. fehlerhaft angegeben!");}
			if (EL == null) return true;
			SQLStmt = EL.getValue();
			SQLStmt = SQLStmt.replaceAll("\\@@Database", schema);
			SQLStmt = SQLStmt.replaceAll("\\@@Suffix", getSchemaSuffix(schema));
			SQLStmt = SQLStmt.replaceAll("\\@@Suffix", tablespaceSuffix);
			return executeQuery(dbConnection, false, SQLStmt);
		}
		catch (Exception e){throw new Exception(e.getMessage());}
	}

  public boolean insertFormatsteuersatz(DBConnection dc, String schema, String _xml)
    throws Exception {

    Statement s = null;
    ResultSet rs = null;

    try {
      XMLTools xt = new XMLTools();
      String formatsteuersatzCount = null;
      String formatsteuersatzInsert = null;
      String formatsteuersatzInsertParameter = null;
      formatsteuersatzCount = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateFormatsteuersatz/Count").selectSingleNode(dpd)).getValue();
      formatsteuersatzInsert = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateFormatsteuersatz/Insert").selectSingleNode(dpd)).getValue();
      formatsteuersatzInsertParameter = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateFormatsteuersatz/InsertParameter").selectSingleNode(dpd)).getValue();

      String xpathQuery = "";
      String key = null;
      String typ = null;
      String beschreibung = null;
      String formatierung = null;
      String helpId = "";  // Attribut (optional)
      Document xpathDocument = xt.convertToDOM(_xml);

      try {
        xpathQuery = "//createFormatsteuersatz/Column[@ext='KEY']";
        key = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createFormatsteuersatz/Column[@ext='TYP']";
        typ = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createFormatsteuersatz/Column[@ext='BEZ']";
        beschreibung = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createFormatsteuersatz/Column[@ext='FMT']";
        formatierung = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        // Optional Helpid:
        xpathQuery = "//createFormatsteuersatz/Column[@ext='HELPID']";
        XPath helpidXPath = XPath.newInstance(xpathQuery);
        if (helpidXPath.selectSingleNode(xpathDocument) != null) {
          helpId = ((Element) helpidXPath.selectSingleNode(xpathDocument)).getAttributeValue("value");
        }
      } catch (Exception x) {
        throw new Exception("Fehler bei Formatsteuersatz:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }

      key = getCleanValue(dc, schema, "XSPAR", "XSPKEY", key);
      typ = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXTYP", typ);
      beschreibung = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXBEZ", beschreibung);
      formatierung = getCleanValue(dc, schema, "XSPAR", "XSPWERT", formatierung);
      helpId = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXHELPID", helpId);

      // Wurde der Formatsteuersatz bereits vorher angelegt?
      String countQuery = formatsteuersatzCount.replaceAll("\\@@Database"  , schema).
							replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
							replaceAll("\\@@Key"     , key);
      s = dc.c.createStatement();
      rs = s.executeQuery(countQuery);
      rs.next();
      int count = rs.getInt("WERT");
      rs.close();rs=null;s.close();s=null;
      if (count==0) { // ...nein, also Formatsteuersatz anlegen...
		  String insertFormatsteuersatz = formatsteuersatzInsert.replaceAll("\\@@Database"  , schema).
								replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
								replaceAll("\\@@Key"     , key).
								replaceAll("\\@@Typ"     , typ).
								replaceAll("\\@@Bez"     , beschreibung).
								replaceAll("\\@@HelpID"  , helpId);
		if(executeQuery(dc,false,insertFormatsteuersatz)==false) {
			throw new Exception("Fehler beim Anlegen des Formatsteuersatzes");
		}
		
		String insertParameter = formatsteuersatzInsertParameter.replaceAll("\\@@Database"  , schema).
									replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
									replaceAll("\\@@Key"     , key).
									replaceAll("\\@@Fmt"     , formatierung);
		
		if(executeQuery(dc,false,insertParameter)==false) {
			throw new Exception("Fehler beim Anlegen des Formatsteuersatzes");
		}
      } else { // ...ja, bereits vorhanden
        return false;
      }
    } catch (Exception e) {
      throw new Exception(e.getMessage());
    } finally {
		try { s.close(); s=null;  } catch (Exception xxx) {}
		try { rs.close(); rs=null;  } catch (Exception xxx) {}
    }
    return true;
  }

  public boolean insertSteuerparameterArrayEinzelsatz(DBConnection dc, String schema, String _xml)
    throws Exception {

    Statement s = null;
    ResultSet rs = null;

    try {
      XMLTools xt = new XMLTools();
      String parameterEinzelsatzArrayCount = null;
      String parameterEinzelsatzArrayInsert = null;
      parameterEinzelsatzArrayCount = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateSteuerparameterArrayEinzelsatz/Count").selectSingleNode(dpd)).getValue();
      parameterEinzelsatzArrayInsert = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateSteuerparameterArrayEinzelsatz/InsertParameter").selectSingleNode(dpd)).getValue();

      String xpathQuery = "";
      String schluesselA = null;
      String nullspalteA = null;
      String nullspalteB = null;
      String nullspalteC = null;
      Element[] columnValue = new Element[15];
      Document xpathDocument = xt.convertToDOM(_xml);

      try {
        xpathQuery = "//createSteuerparameterArrayEinzelsatz/Column[@ext='KEY']";
        schluesselA = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createSteuerparameterArrayEinzelsatz/Column[@ext='GRP']";
        nullspalteA = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createSteuerparameterArrayEinzelsatz/Column[@ext='NR']";
        nullspalteB = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createSteuerparameterArrayEinzelsatz/Column[@ext='TXT']";
        nullspalteC = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        for (int i=0;i < 15;i++) {
          xpathQuery = "//createSteuerparameterArrayEinzelsatz/Column[@ext='COL" + (i+1) + "']";
          columnValue[i] = (Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument);
        }
      } catch (Exception x) {
        throw new Exception("Fehler bei Einzelsatz für Steuerparameter-Array:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }

      schluesselA = getCleanValue(dc, schema, "XSPARA", "XSAKEY1", schluesselA);
      nullspalteA = getCleanValue(dc, schema, "XSPARA", "XSAKEY2", nullspalteA);
      nullspalteB = getCleanValue(dc, schema, "XSPARA", "XSANR"   , nullspalteB);
      nullspalteC = getCleanValue(dc, schema, "XSPARA", "XSATEXT" , nullspalteC);
      String[] columnVal = new String[15];
      for (int i=0;i < 15;i++) {
        if (columnValue[i]==null || columnValue[i].getAttribute("value")==null || columnValue[i].getAttributeValue("value").trim().equals("")) {
          columnVal[i] = "''";
        } else {
        	columnVal[i] = columnValue[i].getAttributeValue("value");
        }
		columnVal[i] = getCleanValue(dc, schema, "XSPARA", "XSACOL1", columnVal[i]);
      }

	  // ParameterEinzelsatzArray bereits vorher angelegt?
      String countQuery = parameterEinzelsatzArrayCount.replaceAll("\\@@Database", schema).
								replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
								replaceAll("\\@@Key"   , schluesselA).
								replaceAll("\\@@Grp"   , nullspalteA).
								replaceAll("\\@@Nr", nullspalteB);

      s = dc.c.createStatement();
      rs = s.executeQuery(countQuery);
      rs.next();
      
      int count = rs.getInt("WERT");
      
      rs.close();rs=null;s.close();s=null;
      
      if (count==0) { // ...nein, also Parameter/Array anlegen...
        parameterEinzelsatzArrayInsert = parameterEinzelsatzArrayInsert.replaceAll("\\@@Database", schema).
									replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
                  replaceAll("\\@@Key"   , schluesselA).
                  replaceAll("\\@@Grp"   , nullspalteA).
                  replaceAll("\\@@Nr", nullspalteB).
                  replaceAll("\\@@Txt", nullspalteC);

        for (int i=0;i<9;i++) {
          parameterEinzelsatzArrayInsert = parameterEinzelsatzArrayInsert.replaceAll("\\@@Column" + (i+1), columnVal[i]);
        }
        for (int i=9;i<15;i++) {
          parameterEinzelsatzArrayInsert = parameterEinzelsatzArrayInsert.replaceAll("\\@@Col" + (i+1), columnVal[i]);
        }
		
		if(executeQuery(dc,false,parameterEinzelsatzArrayInsert)==false) {
			throw new Exception("Fehler beim Anlegen des Einzelsatzes für das Steuerparameter-Array");
		}
      } else { // ...ja, bereits vorhanden
        return false;
      }
    } catch (Exception e) {
      throw new Exception(e.getMessage());
    } finally {
		try { s.close(); s=null;  } catch (Exception xxx) {}
		try { rs.close(); rs=null;  } catch (Exception xxx) {}
    }
    return true;
  }

  public boolean insertSteuerparameterArray(DBConnection dc, String schema, String _xml)
    throws Exception {

    Statement s = null;
    ResultSet rs = null;

    try {
      XMLTools xt = new XMLTools();

      String parameterArrayCount = null;
      String parameterArrayInsert = null;
      String parameterArrayInsertParameter = null;

      parameterArrayCount = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateSteuerparameterArray/Count").selectSingleNode(dpd)).getValue();
      parameterArrayInsert = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateSteuerparameterArray/Insert").selectSingleNode(dpd)).getValue();
      parameterArrayInsertParameter = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateSteuerparameterArray/InsertParameter").selectSingleNode(dpd)).getValue();

      Element eXpath = null;
      String xpathQuery = "";
      String schluesselA = null;
      String nullspalteA = null;
      List subNodes = null;

      Document xpathDocument = xt.convertToDOM(_xml);

      try {
        xpathQuery = "//createSteuerparameterArray/Column[@ext='KEY']";
        schluesselA = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createSteuerparameterArray/Column[@ext='BEZ']";
        nullspalteA = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createSteuerparameterArray/Array";
        subNodes = XPath.newInstance(xpathQuery).selectNodes(xpathDocument);
      } catch (Exception x) {
        throw new Exception("Fehler bei Steuerparameter-Array:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }

      schluesselA = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXKEY", schluesselA);
      nullspalteA = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXBEZ", nullspalteA);

      // ParameterArray bereits vorher angelegt?
      String countQuery = parameterArrayCount.replaceAll("\\@@Database", schema).
								replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
								replaceAll("\\@@Key"   , schluesselA);

      s = dc.c.createStatement();
      rs = s.executeQuery(countQuery);
      rs.next();
      int count = rs.getInt("WERT");
      rs.close();rs=null;s.close();s=null;
      if (count==0) { // ...nein, also Parameter/Array anlegen...
		String insertParameterArray = parameterArrayInsert.replaceAll("\\@@Database", schema).
									replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
									replaceAll("\\@@Key", schluesselA).
									replaceAll("\\@@Bez", nullspalteA);
		if(executeQuery(dc,false,insertParameterArray)==false) {
			throw new Exception("Fehler beim Anlegen des Steuerparameter-Arrays");
		}

        ListIterator it = subNodes.listIterator();
        while (it.hasNext()) {
          String parameterInsert = parameterArrayInsertParameter;
          eXpath = (Element) it.next();

          String schluesselB = null;
          String nullspalteB = null;
          String nullspalteC = null;
          String columnVal[] = new String[15];
          Element columnValue[] = new Element[15];

          Document xpathDocumentNode = xt.convertToDOM(eXpath);

          try {
            xpathQuery = "//Array/Column[@ext='GRP']";
            schluesselB = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocumentNode)).getAttributeValue("value");
            xpathQuery = "//Array/Column[@ext='NR']";
            nullspalteB = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocumentNode)).getAttributeValue("value");
            xpathQuery = "//Array/Column[@ext='TXT']";
            nullspalteC = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocumentNode)).getAttributeValue("value");
            for (int i=0;i < 15;i++) {
              xpathQuery = "//Array/Column[@ext='COL" + (i+1) + "']";
              columnValue[i] = (Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocumentNode);
            }
          } catch (Exception x) {
            throw new Exception("Fehler bei Steuerparameter-Array:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
          }

          schluesselB = getCleanValue(dc, schema, "XSPARA", "XSAKEY2", schluesselB);
          nullspalteB = getCleanValue(dc, schema, "XSPARA", "XSANR"   , nullspalteB);
          nullspalteC = getCleanValue(dc, schema, "XSPARA", "XSATEXT" , nullspalteC);

          for (int i=0;i < 15;i++) {
            if (columnValue[i]==null || columnValue[i].getAttribute("value")==null || columnValue[i].getAttributeValue("value").trim().equals("")) {
              columnVal[i] = "''";
            } else {
              columnVal[i] = columnValue[i].getAttributeValue("value");
            }
			columnVal[i] = getCleanValue(dc, schema, "XSPARA", "XSACOL1", columnVal[i]);
          }

          if (count != 0) {
            return false;
          }

          parameterInsert = parameterInsert.replaceAll("\\@@Database", schema).
								replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
								replaceAll("\\@@Key"   , schluesselA).
								replaceAll("\\@@Grp"   , schluesselB).
								replaceAll("\\@@Nr"    , nullspalteB).
								replaceAll("\\@@Txt"   , nullspalteC);

          for (int i=0;i < 9;i++) {
            parameterInsert = parameterInsert.replaceAll("\\@@Column" + (i+1), columnVal[i]);
          }
          for (int i=9;i < 15;i++) {
            parameterInsert = parameterInsert.replaceAll("\\@@Col" + (i+1), columnVal[i]);
          }
		
		if(executeQuery(dc,false,parameterInsert)==false) {
			throw new Exception("Fehler beim Anlegen des Steuerparameter-Arrays");
		}
        }
      } else { // ...ja, bereits vorhanden
        return false;
      }
    } catch (Exception e) {
      throw new Exception(e.getMessage());
    } finally {
		try { s.close(); s=null;  } catch (Exception xxx) {}
		try { rs.close(); rs=null;  } catch (Exception xxx) {}
    }
    return true;
  }

    /**
     * Inserts a Steuerparameter in the database.
     * @param db specifies a DBConnection object to a connected database
     * @param schema is the database name that is put into the SQL templates
     * @param xmldata is a String holding the createSteuerparameter XML data
     * @throws Exception
     * @return true if the Steuerparameter was inserted, false if one with
     * the same key already exists
     */
    public boolean insertSteuerparameter(DBConnection db, String schema, String xmldata) throws Exception {

        boolean rv = false;
        Statement st = null;
        ResultSet rs = null;

        try {
        XMLTools xt = new XMLTools();
        String sql = ((Element) XPath.newInstance
            ("//Database[@id='"+db.dbType+"']/CreateSteuerparameter/Count").selectSingleNode(DBTools.dpd)).getValue();
        String sqlIns = ((Element) XPath.newInstance
            ("//Database[@id='"+db.dbType+"']/CreateSteuerparameter/Insert").selectSingleNode(DBTools.dpd)).getValue();
        String sqlInsPar = ((Element) XPath.newInstance
            ("//Database[@id='"+db.dbType+"']/CreateSteuerparameter/InsertParameter").selectSingleNode(DBTools.dpd)).getValue();
        Element aTypElement = null, aGrpElement = null;
        String key = "", grp = "", typ = "", bez = "", par = "", helpid = "";

        Document d = xt.convertToDOM(xmldata);
        try {
			key = ((Element) XPath.newInstance("//createSteuerparameter/Column[@ext='KEY']").selectSingleNode(d)).getAttributeValue("value");
			aGrpElement = (Element) XPath.newInstance("//createSteuerparameter/Column[@ext='GRP']").selectSingleNode(d);
			aTypElement = (Element) XPath.newInstance("//createSteuerparameter/Column[@ext='TYP']").selectSingleNode(d);
			bez = ((Element) XPath.newInstance("//createSteuerparameter/Column[@ext='BEZ']").selectSingleNode(d)).getAttributeValue("value");
			par = ((Element) XPath.newInstance("//createSteuerparameter/Column[@ext='PAR']").selectSingleNode(d)).getAttributeValue("value");
			XPath xp = XPath.newInstance("//createSteuerparameter/Column[@ext='HELPID']");
			if (xp.selectSingleNode(d) != null) {
				helpid = ((Element) xp.selectSingleNode(d)).getAttributeValue("value");
			}
			
        } catch (Exception e) {
        	throw new Exception("Fehler bei Steuerparameter:\n"+
        			    "Es wurden nicht alle benötigten Spaltenwerte angegeben!");
        }
        
        // Clean up the column values
        key = this.getCleanValue(db, schema, "XXSTRUKTUR", "XXXKEY", key);
        bez = this.getCleanValue(db, schema, "XXSTRUKTUR", "XXXBEZ", bez);
        par = this.getCleanValue(db, schema, "XSPAR", "XSPWERT", par);
        helpid = this.getCleanValue(db, schema, "XXSTRUKTUR", "XXXHELPID", helpid);

        // Process GRP column
        if (aGrpElement != null) {
        	if (aGrpElement.getAttribute("historie") != null
        			&& aGrpElement.getAttributeValue("historie").toUpperCase().equals("TRUE")) {
        		grp = "'  PH'";
        	} else {
        		grp = "'  P '";
        	}
        } else {
    		grp = "'  P '";
        }
		grp = this.getCleanValue(db, schema, "XXSTRUKTUR", "XXXGRP", grp);

        // Process TYP column
        if (aTypElement == null) {
        	throw new Exception("Fehler bei Steuerparameter:\n"+
		            "Der Spaltenwert 'Typ' wurde nicht angegeben!");
        }
        if (aTypElement.getAttribute("boolean") != null
			&& aTypElement.getAttributeValue("boolean").toUpperCase().equals("TRUE")) {
        	typ = "'B'";
        } else if (aTypElement.getAttribute("char") != null) {
        	int iLen = 0, iMax = 500;
        	try {
        		iLen = Integer.parseInt(this.getCleanValue
        				(db, schema, "XSPAR", "XSPXMNR", aTypElement.getAttributeValue("char")));
        	} catch (Exception e) {
            	throw new Exception("Fehler bei Steuerparameter:\n"+
            			"Der Wert des Attributs 'char' der Spalte 'Typ' muss eine Zahl zwischen 1 und "+ iMax +" sein!");
        	}
        	if (iLen < 1 || iLen > iMax) {
            	throw new Exception("Fehler bei Steuerparameter:\n"+
            			"Das Attribut 'char' der Spalte 'Typ' muss eine Länge zwischen 1 und "+ iMax +" haben!");
        	}
        	if (aTypElement.getAttribute("pfad") != null
        			&& aTypElement.getAttributeValue("pfad").toUpperCase().equals("TRUE")) {
        		typ = "'C" + (iLen < 10 ? "0" + iLen : iLen) + "P'";
        	} else {
        		typ = "'C" + (iLen < 10 ? "0" + iLen : iLen) + "'";
        	}
        } else if (aTypElement.getAttribute("decimal") != null) {
        	int iLen = 0, iNachkomma = 0, iMax = 38;
        	try {
        		String s = this.getCleanValue
        			(db, schema, "XXMAND", "XXMAGS", aTypElement.getAttributeValue("decimal"));
        		int punktPos = s.lastIndexOf(".");
        		if (punktPos > -1) {
            		iLen = Integer.parseInt(s.substring(0, punktPos).trim());
            		iNachkomma = Integer.parseInt(s.substring(punktPos+1).trim());
        		} else {
            		iLen = Integer.parseInt(s.trim());
        		}
        	} catch (Exception e) {
            	throw new Exception("Fehler bei Steuerparameter:\n"+
        			"Der Wert des Attributs 'decimal' der Spalte 'Typ' muss eine Kommazahl der Form ##,# sein!");
        	}
        	if (iLen < 1 || iLen > iMax) {
            	throw new Exception("Fehler bei Steuerparameter:\n"+
            			"Das Attribut 'decimal' der Spalte 'Typ' muss als Vorkommazahl eine Zahl zwischen 1 und "+ iMax +" besitzen!");
        	}
        	iMax = 9;
        	if (iNachkomma < 0 || iNachkomma > iMax) {
            	throw new Exception("Fehler bei Steuerparameter:\n"+
            			"Das Attribut 'decimal' der Spalte 'Typ' muss als Nachkommazahl eine Zahl zwischen 0 und "+ iMax +" besitzen!");
        	}
        	if (aTypElement.getAttribute("waehrung") != null
			    && aTypElement.getAttributeValue("waehrung").toUpperCase().equals("TRUE")) {
        		typ = "'D" + (iLen < 10 ? "0" + iLen : iLen) + iNachkomma + "\\$W'";
        	} else if (aTypElement.getAttribute("prozent") != null
			    && aTypElement.getAttributeValue("prozent").toUpperCase().equals("TRUE")) {
        		typ = "'D" + (iLen < 10 ? "0" + iLen : iLen) + iNachkomma + "%'";
        	} else {
        		typ = "'D" + (iLen < 10 ? "0" + iLen : iLen) + iNachkomma + "'";
        	}
        } else if (aTypElement.getAttribute("key") != null) {
        	if (aTypElement.getAttributeValue("key") == null
        			|| aTypElement.getAttributeValue("key").trim().equals("")) {
        		throw new Exception("Fehler bei Steuerparameter:\n"+
	            		"Der Wert des Attributs 'key' der Spalte 'Typ' ist ungültig!");
        	}
    		String s = this.getCleanValue(db, schema, "XXSTRUKTUR", "XXXTYP", aTypElement.getAttributeValue("key"));
    		typ = "'K" + s + "'";
        } else {
        	throw new Exception("Fehler bei Steuerparameter:\n"+
		            "Der Spaltenwert 'Typ' besitzt keines der gültigen Attribute " +
		            "'boolean', 'char', 'decimal', 'key'!");
        }
		typ = this.getCleanValue(db, schema, "XXSTRUKTUR", "XXXTYP", typ);
        
		String suffix = this.getSchemaSuffix(schema);

		
		// Check, if a Steuerparameter with the same key already exists
		sql = sql.replaceAll("\\@@Database", schema)
		         .replaceAll("\\@@Suffix", suffix)
		         .replaceAll("\\@@Key", key);
        st = db.c.createStatement();

        rs = st.executeQuery(sql);
        rs.next();
        
        int iWert = rs.getInt("WERT");
        rs.close();
        rs = null;
        st.close();
        st = null;
        
        // Nothing is inserted if the key already exists
        if (iWert != 0) {
        	return rv;
        }
        
		if (!this.executeQuery(db, false, sqlIns.replaceAll("\\@@Database", schema)
		                                        .replaceAll("\\@@Suffix", suffix)
												.replaceAll("\\@@Key", key)
												.replaceAll("\\@@Grp", grp)
												.replaceAll("\\@@Typ", typ)
												.replaceAll("\\@@Bez", bez)
												.replaceAll("\\@@HelpID", helpid))) {
			throw new Exception("Fehler beim Anlegen des Steuerparameters");
		}
		if (!this.executeQuery(db, false, sqlInsPar.replaceAll("\\@@Database", schema)
											    	.replaceAll("\\@@Suffix", suffix)
											    	.replaceAll("\\@@Key", key)
											    	.replaceAll("\\@@Par", par))) {
			throw new Exception("Fehler beim Anlegen des Steuerparameters");
		}

		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		} finally {
        	try { st.close(); st = null; } catch (Exception ex) {}
    		try { rs.close(); rs = null; } catch (Exception ex2) {}
    	}				

		return true;
		
    }

    /**
     * Inserts a Bildschirmtext(element) in the database.
     * @param db specifies a DBConnection object to a connected database
     * @param schema is the database name that is put into the SQL templates
     * @param xmldata is a String holding the createBildschirmtext XML data
     * @throws Exception
     * @return true if the Bildschirmtext was inserted, false if one with
     * the same key already exists
     */
    public boolean insertBildschirmtext(DBConnection db, String schema, String xmldata) throws Exception {

        boolean rv = false;
        Statement st = null;
        ResultSet rs = null;

        try {
        XMLTools xt = new XMLTools();
        String sql = ((Element) XPath.newInstance
            ("//Database[@id='"+db.dbType+"']/CreateBildschirmtext/Count").selectSingleNode(DBTools.dpd)).getValue();
        String sqlIns = ((Element) XPath.newInstance
            ("//Database[@id='"+db.dbType+"']/CreateBildschirmtext/Insert").selectSingleNode(DBTools.dpd)).getValue();
        String sqlInsPar = ((Element) XPath.newInstance
            ("//Database[@id='"+db.dbType+"']/CreateBildschirmtext/InsertParameter").selectSingleNode(DBTools.dpd)).getValue();
        Element aTypElement = null, aKTxtElement = null;
        String key = "", typ = "", bez = "", txt = "", ktxt = "", helpid = "";

        Document d = xt.convertToDOM(xmldata);
        try {
			key = ((Element) XPath.newInstance("//createBildschirmtext/Column[@ext='KEY']").selectSingleNode(d)).getAttributeValue("value");
			aTypElement = (Element) XPath.newInstance("//createBildschirmtext/Column[@ext='TYP']").selectSingleNode(d);
			bez = ((Element) XPath.newInstance("//createBildschirmtext/Column[@ext='BEZ']").selectSingleNode(d)).getAttributeValue("value");
			txt = ((Element) XPath.newInstance("//createBildschirmtext/Column[@ext='TXT']").selectSingleNode(d)).getAttributeValue("value");
			aKTxtElement = (Element) XPath.newInstance("//createBildschirmtext/Column[@ext='KTXT']").selectSingleNode(d);
			XPath xp = XPath.newInstance("//createBildschirmtext/Column[@ext='HELPID']");
			if (xp.selectSingleNode(d) != null) {
				helpid = ((Element) xp.selectSingleNode(d)).getAttributeValue("value");
			}
			
        } catch (Exception e) {
        	throw new Exception("Fehler bei StrukturElement:\n"+
        			    "Es wurden nicht alle benötigten Spaltenwerte angegeben!");
        }
        
        // Clean up the column values
        key = this.getCleanValue(db, schema, "XXSTRUKTUR", "XXXKEY", key);
        bez = this.getCleanValue(db, schema, "XXSTRUKTUR", "XXXBEZ", bez);
        txt = this.getCleanValue(db, schema, "XSPAR", "XSPWERT", txt);
        helpid = this.getCleanValue(db, schema, "XXSTRUKTUR", "XXXHELPID", helpid);

        // Process TYP column
        if (aTypElement != null && aTypElement.getAttribute("kurztext") != null
        		&& aTypElement.getAttributeValue("kurztext").toUpperCase().equals("TRUE")) {
    		typ = "'LK'";
        } else {
    		typ = "'L '";
        }
		typ = this.getCleanValue(db, schema, "XXSTRUKTUR", "XXXTYP", typ);

		// Process KTXT column
		String s = "";			
        if (aKTxtElement != null && aKTxtElement.getAttribute("value") != null
        		&& !aKTxtElement.getAttributeValue("value").equals("")) {
    		s = aKTxtElement.getAttributeValue("value");
        } else {
        	s = "''";
        }
		ktxt = this.getCleanValue(db, schema, "XSPAR", "XSPMZF", s);
        
		String suffix = this.getSchemaSuffix(schema);

		
		// Check, if a Bildschirmtext with the same key already exists
		sql = sql.replaceAll("\\@@Database", schema)
		         .replaceAll("\\@@Key", key)
		         .replaceAll("\\@@Suffix", suffix);
        st = db.c.createStatement();

        rs = st.executeQuery(sql);
        rs.next();
        
        int iWert = rs.getInt("WERT");
        rs.close();
        rs = null;
        st.close();
        st = null;
        
        // Nothing is inserted if the key already exists
        if (iWert != 0) {
        	return rv;
        }
        
		if (!this.executeQuery(db, false, sqlIns.replaceAll("\\@@Database", schema)
		                                        .replaceAll("\\@@Suffix", suffix)
												.replaceAll("\\@@Key", key)
												.replaceAll("\\@@Typ", typ)
												.replaceAll("\\@@Bez", bez)
												.replaceAll("\\@@HelpID", helpid))) {
			throw new Exception("Fehler beim Anlegen des Bildschirmtextes");
		}
		if (!this.executeQuery(db, false, sqlInsPar.replaceAll("\\@@Database", schema)
											    	.replaceAll("\\@@Suffix", suffix)
											    	.replaceAll("\\@@Key", key)
											    	.replaceAll("\\@@Txt", txt)
											    	.replaceAll("\\@@KTxt", ktxt))) {
			throw new Exception("Fehler beim Anlegen des Bildschirmtextes");
		}

		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		} finally {
        	try { st.close(); st = null; } catch (Exception ex) {}
    		try { rs.close(); rs = null; } catch (Exception ex2) {}
    	}				

		return true;
		
    }

  /**
   * Führt einen Insert von Berechtigung und Bildschirmtext aus
   *
   * @param dc : Verbindungsstruktur
   * @param schema : zu befüllendes Schema
   * @param xml : Struktur-Element
   * @return true : alles ok
   * @throws Exception : alles nicht ok
   */
  public boolean insertBerechtigungMitBildschirmtext(DBConnection dc, String schema, String xml) throws Exception {
    boolean retVal = false;
    Statement s = null;
    ResultSet r = null;
    String suffix = getSchemaSuffix(schema);
    int count = 0;
    
    try {
      XMLTools xt = new XMLTools();
      String queryCount = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateBerechtigungMitBildschirmtext/Count").selectSingleNode(dpd)).getValue();
      String queryInsert = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateBerechtigungMitBildschirmtext/Insert").selectSingleNode(dpd)).getValue();
      String queryInsertKopieren = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateBerechtigungMitBildschirmtext/InsertWithCopy").selectSingleNode(dpd)).getValue();
      String queryInsertTexte = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateBerechtigungMitBildschirmtext/InsertParameter").selectSingleNode(dpd)).getValue();
      
      String key = "";
      String ckey = "";
      String typ = "";
      String bez = "";
      String txt = "";
      String ktxt = "";
      String helpId = "";
      
      Element ckeyEl = null;
      Element typEl = null;
      Element tmpEl = null;
      
      Document tmpDoc = xt.convertToDOM(xml);
      
      try {
        key = ((Element)XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='KEY']").selectSingleNode(tmpDoc)).getAttributeValue("value");
        ckeyEl = ((Element)XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='CKEY']").selectSingleNode(tmpDoc));
        typEl = ((Element)XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='TYP']").selectSingleNode(tmpDoc));
        bez = ((Element)XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='BEZ']").selectSingleNode(tmpDoc)).getAttributeValue("value");
        txt = ((Element)XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='TXT']").selectSingleNode(tmpDoc)).getAttributeValue("value");
        tmpEl = ((Element)XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='KTXT']").selectSingleNode(tmpDoc));
        XPath helpIdPath = XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='HELPID']");
        if(helpIdPath.selectSingleNode(tmpDoc) != null)
          helpId = ((Element)helpIdPath.selectSingleNode(tmpDoc)).getAttributeValue("value");
      } catch(Exception mye) {
        throw new Exception("Fehler bei StrukturElement:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }
      
      key = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXKEY", key);
      bez = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXBEZ", bez);
      txt = getCleanValue(dc, schema, "XSPAR", "XSPWERT", txt);
      helpId = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXHELPID", helpId);
      
      if(ckeyEl != null && ckeyEl.getAttribute("value") != null && !ckeyEl.getAttributeValue("value").trim().equals(""))
        ckey = ckeyEl.getAttributeValue("value");
      else ckey = "''";
      
      ckey = getCleanValue(dc, schema, "XXBER", "XXBKEY", ckey);
      
      if(typEl != null && typEl.getAttribute("kurztext") != null && typEl.getAttributeValue("kurztext").toUpperCase().equals("TRUE"))
        typ = "'LK'";
      else typ = "'L'";
      
      typ = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXTYP", typ);
      
      ktxt = "";
      
      if(tmpEl != null && tmpEl.getAttribute("value") != null && !tmpEl.getAttributeValue("value").equals(""))
        ktxt = tmpEl.getAttributeValue("value");
      else
        ktxt = "''";
      
      ktxt = getCleanValue(dc, schema, "XSPAR", "XSPMZF", ktxt);
      
      queryCount = queryCount.replaceAll("\\@@Database", schema);
      queryCount = queryCount.replaceAll("\\@@Key", key);
      queryCount = queryCount.replaceAll("\\@@Suffix", suffix);
      s = dc.c.createStatement();
      r = s.executeQuery(queryCount);
      
      r.next();
      
      count = r.getInt("WERT");
      
      r.close();
      r = null;
      s.close();
      s = null;
      
      if(count == 0) {
        queryInsert = queryInsert.replaceAll("\\@@Database", schema);
        queryInsert = queryInsert.replaceAll("\\@@Key", key);
        queryInsert = queryInsert.replaceAll("\\@@Typ", typ);
        queryInsert = queryInsert.replaceAll("\\@@Bez", bez);
        queryInsert = queryInsert.replaceAll("\\@@HelpID", helpId);
        queryInsert = queryInsert.replaceAll("\\@@Suffix", suffix);
        if(executeQuery(dc, false, queryInsert)) {
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@Database", schema);
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@Key", key);
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@CKey", ckey);
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@Suffix", suffix);
          
          if(executeQuery(dc, false, queryInsertKopieren)) {
            queryInsertTexte = queryInsertTexte.replaceAll("\\@@Database", schema);
            queryInsertTexte = queryInsertTexte.replaceAll("\\@@Key", key);
            queryInsertTexte = queryInsertTexte.replaceAll("\\@@Txt", txt);
            queryInsertTexte = queryInsertTexte.replaceAll("\\@@KTxt", ktxt);
            queryInsertTexte = queryInsertTexte.replaceAll("\\@@Suffix", suffix);
            
            if(executeQuery(dc, false, queryInsertTexte)) {
              retVal = true;
            } else throw new Exception("Fehler beim Anlegen des Bildschirmtextes");
          } else throw new Exception("Fehler beim Kopieren der Berechtigung");
        } else throw new Exception("Fehler beim Anlegen der Berechtigung");
      }
    } catch(Exception ex) {
      throw new Exception(ex.getMessage());
    } finally {
      try {
        s.close();
        s = null;
      } catch(Exception e) {}
      try {
        r.close();
        r = null;
      } catch(Exception e) {}
    }
    
    return retVal;
  }
  
  
  /**
   * Führt einen Insert einer Berechtigung aus
   *
   * @param dc : Verbindungsstruktur
   * @param schema : zu befüllendes Schema
   * @param xml : Struktur-Element
   * @return true : alles ok
   * @throws Exception : alles nicht ok
   */
  public boolean insertBerechtigung(DBConnection dc, String schema, String xml) throws Exception {
    boolean retVal = false;
    Statement s = null;
    ResultSet r = null;
    String suffix = getSchemaSuffix(schema);
    int count = 0;
    
    try {
      XMLTools xt = new XMLTools();
      String queryCount = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateBerechtigung/Count").selectSingleNode(dpd)).getValue();
      String queryInsert = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateBerechtigung/Insert").selectSingleNode(dpd)).getValue();
      String queryInsertKopieren = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateBerechtigung/InsertWithCopy").selectSingleNode(dpd)).getValue();
      
      String key = "";
      String ckey = "";
      String grp = "";
      String bez = "";
      
      Element ckeyEl = null;
      Element tmpEl = null;
      
      Document tmpDoc = xt.convertToDOM(xml);
      
      try {
        key = ((Element)XPath.newInstance("//createBerechtigung/Column[@ext='KEY']").selectSingleNode(tmpDoc)).getAttributeValue("value");
        ckeyEl = ((Element)XPath.newInstance("//createBerechtigung/Column[@ext='CKEY']").selectSingleNode(tmpDoc));
        tmpEl = ((Element)XPath.newInstance("//createBerechtigung/Column[@ext='GRP']").selectSingleNode(tmpDoc));
        bez = ((Element)XPath.newInstance("//createBerechtigung/Column[@ext='BEZ']").selectSingleNode(tmpDoc)).getAttributeValue("value");
      } catch(Exception mye) {
        throw new Exception("Fehler bei StrukturElement:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }
      
      key = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXKEY", key);
      bez = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXBEZ", bez);
      
      if(ckeyEl != null && ckeyEl.getAttribute("value") != null && !ckeyEl.getAttributeValue("value").trim().equals(""))
        ckey = ckeyEl.getAttributeValue("value");
      else ckey = "''";
      
      ckey = getCleanValue(dc, schema, "XXBER", "XXBKEY", ckey);
      
      grp = "";
      
      if(tmpEl != null && tmpEl.getAttribute("kennung") != null && !tmpEl.getAttributeValue("kennung").trim().equals("")) {
        if(tmpEl.getAttributeValue("kennung").toUpperCase().equals("PROGRAMM"))
          grp = grp + "P"; // Kennung 'P'
        else if(tmpEl.getAttributeValue("kennung").toUpperCase().equals("MODUL"))
          grp = grp + "M"; // Kennung 'M'
        else throw new Exception("Fehler bei StrukturElement:\nEs wurde eine falsche Kennung angegeben!");
      } else grp = grp + " "; // Kennung ' '
      grp = grp + "B"; // Berechtigungsart 'B'
      
      if(tmpEl != null && tmpEl.getAttribute("unterelement") != null && !tmpEl.getAttributeValue("unterelement").trim().equals("")) {
        if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("ALLE"))
          grp = grp + "."; // Art der Unterelemente '.'
        else if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("BILDSCHIRMTEXTE"))
          grp = grp + "t"; // Art der Unterelemente 't'
        else if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("STEUERPARAMETER"))
          grp = grp + "p"; // Art der Unterelemente 'p'
        else if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("FORMATSTEUERSAETZE"))
          grp = grp + "f"; // Art der Unterelemente 'f'
        else throw new Exception("Fehler bei StrukturElement:\nEs wurde eine falsche Art der Unterelemente angegeben!");
      } else grp = grp + " "; // Art der Unterelemente ' '
      
      grp = grp + " "; // abschließendes Leerzeichen
      grp = "'" + grp + "'"; // Anführungszeichen
      
      queryCount = queryCount.replaceAll("\\@@Database", schema);
      queryCount = queryCount.replaceAll("\\@@Key", key);
      queryCount = queryCount.replaceAll("\\@@Suffix", suffix);
      s = dc.c.createStatement();
      r = s.executeQuery(queryCount);
      
      r.next();
      
      count = r.getInt("WERT");
      
      r.close();
      r = null;
      s.close();
      s = null;
      
      if(count == 0) {
        queryInsert = queryInsert.replaceAll("\\@@Database", schema);
        queryInsert = queryInsert.replaceAll("\\@@Key", key);
        queryInsert = queryInsert.replaceAll("\\@@Grp", grp);
        queryInsert = queryInsert.replaceAll("\\@@Bez", bez);
        queryInsert = queryInsert.replaceAll("\\@@Suffix", suffix);

        if(executeQuery(dc, false, queryInsert)) {
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@Database", schema);
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@Key", key);
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@CKey", ckey);
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@Suffix", suffix);
          
          if(executeQuery(dc, false, queryInsertKopieren)) {
            retVal = true;
          } else throw new Exception("Fehler beim Kopieren der Berechtigung");
        } else throw new Exception("Fehler beim Anlegen der Berechtigung");
      }
    } catch(Exception ex) {
      throw new Exception(ex.getMessage());
    } finally {
      try {
        s.close();
        s = null;
      } catch(Exception e) {}
      try {
        r.close();
        r = null;
      } catch(Exception e) {}
    }
    
    return retVal;
  }
  
  /**
   * Führt einen Insert von Strukturelement durch
   *
   * @param dc : Verbindungsstruktur
   * @param schema : zu befüllendes Schema
   * @param xml : Struktur-Element
   * @return true : alles ok
   * @throws Exception : alles nicht ok
   */
  public boolean insertStrukturElement(DBConnection dc, String schema, String xml) throws Exception {
    boolean retVal = false;
    Statement s = null;
    ResultSet r = null;
    String suffix = getSchemaSuffix(schema);
    int count = 0;
    try {
      XMLTools xt = new XMLTools();
      String queryCount = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateStrukturElement/Count").selectSingleNode(dpd)).getValue();
      String queryInsert = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateStrukturElement/Insert").selectSingleNode(dpd)).getValue();
      
      String key = "";
      String grp = "";
      String bez = "";
      
      Element tmpEl = null;
      
      Document tmpDoc = xt.convertToDOM(xml);
      
      try {
        key = ((Element)XPath.newInstance("//createStrukturElement/Column[@ext='KEY']").selectSingleNode(tmpDoc)).getAttributeValue("value");
        tmpEl = ((Element)XPath.newInstance("//createStrukturElement/Column[@ext='GRP']").selectSingleNode(tmpDoc));
        bez = ((Element)XPath.newInstance("//createStrukturElement/Column[@ext='BEZ']").selectSingleNode(tmpDoc)).getAttributeValue("value");
      } catch(Exception mye) {
        throw new Exception("Fehler bei StrukturElement:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }
      
      key = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXKEY", key);
      bez = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXBEZ", bez);
      
      grp = "";
      
      if(tmpEl != null && tmpEl.getAttribute("kennung") != null && !tmpEl.getAttributeValue("kennung").trim().equals("")) {
        if(tmpEl.getAttributeValue("kennung").toUpperCase().equals("PROGRAMM"))
          grp = grp + "P"; // Kennung 'P'
        else if(tmpEl.getAttributeValue("kennung").toUpperCase().equals("MODUL"))
          grp = grp + "M"; // Kennung 'M'
        else throw new Exception("Fehler bei StrukturElement:\nEs wurde eine falsche Kennung angegeben!");
      } else grp = grp + " "; // Kennung ' '
      
      grp = grp + " "; // Berechtigungsart ' '
      
      if(tmpEl != null && tmpEl.getAttribute("unterelement") != null && !tmpEl.getAttributeValue("unterelement").trim().equals("")) {
        if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("ALLE"))
          grp = grp + "."; // Art der Unterelemente '.'
        else if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("BILDSCHIRMTEXTE"))
          grp = grp + "t"; // Art der Unterelemente 't'
        else if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("STEUERPARAMETER"))
          grp = grp + "p"; // Art der Unterelemente 'p'
        else if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("FORMATSTEUERSAETZE"))
          grp = grp + "f"; // Art der Unterelemente 'f'
        else throw new Exception("Fehler bei StrukturElement:\nEs wurde eine falsche Art der Unterelemente angegeben!");
      } else grp = grp + "."; // Art der Unterelemente '.'
      
      grp = grp + " "; // abschließendes Leerzeichen
      grp = "'" + grp + "'"; // Anführungszeichen
      
      queryCount = queryCount.replaceAll("\\@@Database", schema);
      queryCount = queryCount.replaceAll("\\@@Key", key);
      queryCount = queryCount.replaceAll("\\@@Suffix", suffix);
      s = dc.c.createStatement();
      r = s.executeQuery(queryCount);
      
      r.next();
      
      count = r.getInt("WERT");
      
      r.close();
      r = null;
      s.close();
      s = null;
      
      if(count == 0) {
        queryInsert = queryInsert.replaceAll("\\@@Database", schema);
        queryInsert = queryInsert.replaceAll("\\@@Key", key);
        queryInsert = queryInsert.replaceAll("\\@@Grp", grp);
        queryInsert = queryInsert.replaceAll("\\@@Bez", bez);
        queryInsert = queryInsert.replaceAll("\\@@Suffix", suffix);
        
        if(executeQuery(dc, false, queryInsert)) {
          retVal = true;
        } else throw new Exception("Fehler beim Anlegen des Strukturelementes");
      }
    } catch(Exception ex) {
      throw new Exception(ex.getMessage());
    } finally {
      try {
        s.close();
        s = null;
      } catch(Exception e) {}
      try {
        r.close();
        r = null;
      } catch(Exception e) {}
    }
    
    return retVal;
  }

  public boolean insertSchlGruppe(DBConnection dbC, String dbName, String doc)
    throws Exception
  {
    Statement stmt = null;
    ResultSet rs = null;
    String schemaSuffix = getSchemaSuffix(dbName);
    
    try
    {
      XMLTools x = new XMLTools();
      

      XPath xp = XPath.newInstance("//Database[@id='" + dbC.dbType + "']/CreateEinzelSchl/Count");
      String cSql = ((Element)xp.selectSingleNode(dpd)).getValue();
      xp = XPath.newInstance("//Database[@id='" + dbC.dbType + "']/CreateEinzelSchl/Insert");
      String iSql = ((Element)xp.selectSingleNode(dpd)).getValue();
      


      Element el1 = null;
      String schlArt = null;
      String xss_schl = null;
      String xss_bez = null;
      String xss_kbez = null;
      String xss_stat = null;
      String xss_mzf = null;
      List l0 = null;
      
      Document input = x.convertToDOM(doc);
      

      try
      {
        xp = XPath.newInstance("//createSchlGruppe/Column[@ext='ART']");
        schlArt = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createSchlGruppe/Column[@ext='SCHL']");
        xss_schl = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createSchlGruppe/Column[@ext='BEZ']");
        xss_bez = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createSchlGruppe/Column[@ext='KBEZ']");
        xss_kbez = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createSchlGruppe/Column[@ext='STAT']");
        xss_stat = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createSchlGruppe/Column[@ext='MZF']");
        xss_mzf = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        
        xp = XPath.newInstance("//createSchlGruppe/Untergruppe");
        l0 = xp.selectNodes(input);
      }
      catch (Exception ex)
      {
        throw new Exception("Fehler bei Schlüsselgruppe:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }
      

      schlArt = getCleanValue(dbC, dbName, "XSSCHL", "XSSART", schlArt);
      xss_schl = getCleanValue(dbC, dbName, "XSSCHL", "XSSSCHL", xss_schl);
      xss_bez = getCleanValue(dbC, dbName, "XSSCHL", "XSSBEZ", xss_bez);
      xss_kbez = getCleanValue(dbC, dbName, "XSSCHL", "XSSKBEZ", xss_kbez);
      xss_stat = getCleanValue(dbC, dbName, "XSSCHL", "XSSSTAT", xss_stat);
      xss_mzf = getCleanValue(dbC, dbName, "XSSCHL", "XSSMZF", xss_mzf);
      
      // count existing entries with this key
      cSql = cSql.replaceAll("\\@@Database", dbName).replaceAll("\\@@Art", schlArt).replaceAll("\\@@Schl", xss_schl).replaceAll("\\@@Suffix", schemaSuffix);
      stmt = dbC.c.createStatement();
      rs = stmt.executeQuery(cSql);
      rs.next();
      int res = rs.getInt("WERT");
      rs.close();
      rs = null;
      stmt.close();
      stmt = null;
      
      if (res == 0)
      {
        iSql = iSql.replaceAll("\\@@Database", dbName).replaceAll("\\@@Stat", "'F'").replaceAll("\\@@Art", schlArt).replaceAll("\\@@Schl", xss_schl).replaceAll("\\@@Bez", xss_bez).replaceAll("\\@@KBez", xss_kbez).replaceAll("\\@@Mzf", xss_mzf).replaceAll("\\@@Suffix", schemaSuffix);
        if (!executeQuery(dbC, false, iSql)) {
          throw new Exception("Fehler beim Anlegen der Schlüsselgruppe");
        }
        for (ListIterator iter = l0.listIterator(); iter.hasNext();) {
          el1 = (Element)iter.next();
          doc = x.convertToXML(x.convertToDOM(el1));
          insertUntergruppe(dbC, dbName, xss_stat, schlArt + xss_schl, doc);
        }
        return true;
      }
      

      // group already exists: only the sub groups may still be created
      boolean error = false;
      for (ListIterator iter = l0.listIterator(); iter.hasNext();) {
        el1 = (Element)iter.next();
        doc = x.convertToXML(x.convertToDOM(el1));
        boolean nok = insertUntergruppe(dbC, dbName, xss_stat, schlArt + xss_schl, doc);
        error = (error) || (nok);
      }
      return error;
    }
    catch (Exception ex)
    {
      throw new Exception(ex.getMessage());
    }
    finally
    {
      try
      {
        stmt.close();
        stmt = null;
      }
      catch (Exception eee) {}try
      {
        rs.close();
        rs = null;
      }
      catch (Exception eee) {}
    }
  }
  
  private boolean insertUntergruppe(DBConnection dbC, String dbName, String xss_stat, String schlart, String doc)
    throws Exception
  {
    Statement stmt = null;
    ResultSet rs = null;
    String schemaSuffix = getSchemaSuffix(dbName);
    try
    {
      XMLTools x = new XMLTools();
      

      XPath xp = XPath.newInstance("//Database[@id='" + dbC.dbType + "']/CreateEinzelSchl/Count");
      String cSql = ((Element)xp.selectSingleNode(dpd)).getValue();
      xp = XPath.newInstance("//Database[@id='" + dbC.dbType + "']/CreateEinzelSchl/Insert");
      String iSql = ((Element)xp.selectSingleNode(dpd)).getValue();
      

      Element el1 = null;
      String xss_schl = null;
      String xss_bez = null;
      String xss_kbez = null;
      String xss_mzf = null;
      List l0 = null;
      
      Document input = x.convertToDOM(doc);
      
      try
      {
        xp = XPath.newInstance("/Untergruppe/Column[@ext='SCHL']");
        xss_schl = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("/Untergruppe/Column[@ext='BEZ']");
        xss_bez = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("/Untergruppe/Column[@ext='KBEZ']");
        xss_kbez = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        // the sub group's own STAT is read but not used; the status passed in applies
        xp = XPath.newInstance("/Untergruppe/Column[@ext='STAT']");
        String subStat = xp.selectSingleNode(input) == null ? null : ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("/Untergruppe/Column[@ext='MZF']");
        xss_mzf = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        
        xp = XPath.newInstance("/Untergruppe/Untergruppe");
        l0 = xp.selectNodes(input);
      }
      catch (Exception ex)
      {
        throw new Exception("Fehler bei Unterschlüssel:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }
      

      schlart = getCleanValue(dbC, dbName, "XSSCHL", "XSSART", schlart);
      xss_schl = getCleanValue(dbC, dbName, "XSSCHL", "XSSSCHL", xss_schl);
      xss_bez = getCleanValue(dbC, dbName, "XSSCHL", "XSSBEZ", xss_bez);
      xss_kbez = getCleanValue(dbC, dbName, "XSSCHL", "XSSKBEZ", xss_kbez);
      String cleanStat = getCleanValue(dbC, dbName, "XSSCHL", "XSSSTAT", xss_stat);
      xss_mzf = getCleanValue(dbC, dbName, "XSSCHL", "XSSMZF", xss_mzf);
      
      // count existing entries with this key
      cSql = cSql.replaceAll("\\@@Database", dbName).replaceAll("\\@@Art", schlart).replaceAll("\\@@Schl", xss_schl).replaceAll("\\@@Suffix", schemaSuffix);
      stmt = dbC.c.createStatement();
      rs = stmt.executeQuery(cSql);
      rs.next();
      int res = rs.getInt("WERT");
      rs.close();
      rs = null;
      stmt.close();
      stmt = null;
      
      if (res == 0)
      {
        iSql = iSql.replaceAll("\\@@Database", dbName).replaceAll("\\@@Stat", xss_stat).replaceAll("\\@@Art", schlart).replaceAll("\\@@Schl", xss_schl).replaceAll("\\@@Bez", xss_bez).replaceAll("\\@@KBez", xss_kbez).replaceAll("\\@@Mzf", xss_mzf).replaceAll("\\@@Suffix", schemaSuffix);
        if (!executeQuery(dbC, false, iSql)) {
          throw new Exception("Fehler beim Anlegen der Schlüsselgruppe");
        }
        for (ListIterator iter = l0.listIterator(); iter.hasNext();) {
          el1 = (Element)iter.next();
          doc = x.convertToXML(x.convertToDOM(el1));
          insertUntergruppe(dbC, dbName, cleanStat, schlart + xss_schl, doc);
        }
        return true;
      }
      

      // sub group already exists: only its own sub groups may still be created
      boolean error = false;
      for (ListIterator iter = l0.listIterator(); iter.hasNext();) {
        el1 = (Element)iter.next();
        doc = x.convertToXML(x.convertToDOM(el1));
        boolean nok = insertUntergruppe(dbC, dbName, cleanStat, schlart + xss_schl, doc);
        error = (error) || (nok);
      }
      return error;
    }
    catch (Exception ex)
    {
      throw new Exception(ex.getMessage());
    }
    finally
    {
      try
      {
        stmt.close();
        stmt = null;
      }
      catch (Exception eee) {}try
      {
        rs.close();
        rs = null;
      }
      catch (Exception eee) {}
    }
  }
  


  public boolean insertEinzelSchl(DBConnection dbC, String dbName, String doc)
    throws Exception
  {
    Statement stmt = null;
    ResultSet rs = null;
    String schemaSuffix = getSchemaSuffix(dbName);
    try
    {
      XMLTools x = new XMLTools();
      

      XPath xp = XPath.newInstance("//Database[@id='" + dbC.dbType + "']/CreateEinzelSchl/Count");
      String cSql = ((Element)xp.selectSingleNode(dpd)).getValue();
      xp = XPath.newInstance("//Database[@id='" + dbC.dbType + "']/CreateEinzelSchl/Insert");
      String iSql = ((Element)xp.selectSingleNode(dpd)).getValue();
      

      String xss_stat = null;
      String schlArt = null;
      String xss_schl = null;
      String xss_bez = null;
      String xss_kbez = null;
      String xss_mzf = null;
      
      Document input = x.convertToDOM(doc);
      

      try
      {
        xp = XPath.newInstance("//createEinzelSchl/Column[@ext='STAT']");
        xss_stat = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createEinzelSchl/Column[@ext='ART']");
        schlArt = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createEinzelSchl/Column[@ext='SCHL']");
        xss_schl = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createEinzelSchl/Column[@ext='BEZ']");
        xss_bez = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createEinzelSchl/Column[@ext='KBEZ']");
        xss_kbez = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createEinzelSchl/Column[@ext='MZF']");
        xss_mzf = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
      }
      catch (Exception ex)
      {
        throw new Exception("Fehler bei Einzelschlüssel:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }
      

      xss_stat = getCleanValue(dbC, dbName, "XSSCHL", "XSSSTAT", xss_stat);
      schlArt = getCleanValue(dbC, dbName, "XSSCHL", "XSSART", schlArt);
      xss_schl = getCleanValue(dbC, dbName, "XSSCHL", "XSSSCHL", xss_schl);
      xss_bez = getCleanValue(dbC, dbName, "XSSCHL", "XSSBEZ", xss_bez);
      xss_kbez = getCleanValue(dbC, dbName, "XSSCHL", "XSSKBEZ", xss_kbez);
      xss_mzf = getCleanValue(dbC, dbName, "XSSCHL", "XSSMZF", xss_mzf);
      
      // count existing entries with this key
      cSql = cSql.replaceAll("\\@@Database", dbName).replaceAll("\\@@Suffix", getSchemaSuffix(dbName)).replaceAll("\\@@Art", schlArt).replaceAll("\\@@Schl", xss_schl).replaceAll("\\@@Suffix", schemaSuffix);
      stmt = dbC.c.createStatement();
      rs = stmt.executeQuery(cSql);
      rs.next();
      int res = rs.getInt("WERT");
      rs.close();
      rs = null;
      stmt.close();
      stmt = null;
      
      if (res == 0)
      {
        if (!executeQuery(dbC, false, iSql.replaceAll("\\@@Database", dbName).replaceAll("\\@@Suffix", getSchemaSuffix(dbName)).replaceAll("\\@@Stat", xss_stat).replaceAll("\\@@Art", schlArt).replaceAll("\\@@Schl", xss_schl).replaceAll("\\@@Bez", xss_bez).replaceAll("\\@@KBez", xss_kbez).replaceAll("\\@@Mzf", xss_mzf).replaceAll("\\@@Suffix", schemaSuffix))) {
          throw new Exception("Fehler beim Anlegen des Schlüssels");
        }
        return true;
      }
      

      return false;
    }
    catch (Exception ex)
    {
      throw new Exception(ex.getMessage());
    }
    finally
    {
      try
      {
        stmt.close();
        stmt = null;
      }
      catch (Exception eee) {}try
      {
        rs.close();
        rs = null;
      }
      catch (Exception eee) {}
    }
  }

	/**
	 * Trägt den Inhalt des Data-Tags ein.
	 * Liefert false, wenn der Datensatz schon existiert und kein Update gewünscht ist.
	 */
	public boolean insertData(DBConnection dbc, String schemaOrTablespace, String input) throws Exception
	{
		String query = "";

		Statement stmt = null;
		ResultSet rs = null;

		try
		{
			XMLTools xt = new XMLTools();

			// Lade die notwendigen Templates.
			String hauptcountvor = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Count/Head").selectSingleNode(dpd)).getValue();

			String spaltenname = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Count/Middle").selectSingleNode(dpd)).getValue();

			Document data = xt.convertToDOM(input);

			// Suche und parse das Eintrag - es gibt nur ein einziges.
			Element createData = (Element)XPath.newInstance("//createData").selectSingleNode(data);
			// Den Namen und den Schalter brauchen wir.
			String tableName = createData.getAttributeValue("TableName");
			boolean update = Boolean.parseBoolean(createData.getAttributeValue("update"));

			// Erstelle auch eine Spaltenbeschreibung im DOM-Format
			Document     columnDef = null;
			if (columnDefs.containsKey(tableName))
			{
				columnDef = xt.convertToDOM((Element)columnDefs.get(tableName));
			}
			else
			{
				Element cDefElement = getColumnDef(dbc, schemaOrTablespace, tableName, false);
				columnDefs.put(tableName, cDefElement);
				columnDef = xt.convertToDOM(cDefElement);
			}

			hauptcountvor = hauptcountvor.replaceAll("\\@@Database", schemaOrTablespace);
			hauptcountvor = hauptcountvor.replaceAll("\\@@Suffix", getSchemaSuffix(schemaOrTablespace));
			hauptcountvor = hauptcountvor.replaceAll("\\@@TableName", sqlName(tableName));

			// Die Kurzbezeichnung sind die ersten drei Zeichen des Namens der ersten Spalte.
			String shortCut = "";
			try
			{
				shortCut =  ((Element)(XPath.newInstance("//ColumnDef/Column[@cnr='1']").selectSingleNode(columnDef))).getAttributeValue("name").substring(0, 3).toUpperCase();
			}
			catch (Exception e)
			{
			}

			// Okay, jetzt untersuche erst einmal anhand der Count-Funktion, ob wir lesen oder schreiben müssen.
			boolean lesen = false;

			// Hole Einträge der Primärschlüsselspalten.
			Element pKeyDef = null;
			if ( pkeyDefs.containsKey(tableName))
			{
				pKeyDef = (Element) pkeyDefs.get(tableName);
			}
			else
			{
				pKeyDef = getPrimaryKeyDef(dbc, schemaOrTablespace, tableName);
				pkeyDefs.put(tableName, pKeyDef);
			}

			String cmpPKNaming = "";

			// 'N' = normal, 'H' = hauptvorlage, 'L' = landesvorlage
			char templateType = 'N';

			if ( pKeyDef != null)
			{
				// Überprüfe ob richtige/alle Spalten angegeben sind.
				int pKeySize  = ((Element)(XPath.newInstance("//PrimaryKeyDef").selectSingleNode(xt.convertToDOM(pKeyDef)))).getChildren().size();

				for (int i = 1; i <= pKeySize; i++)
				{
					// Generiere das Count-Statement neu - wir brauchen es für jeden Primärschlüssel.
					String count = spaltenname;

					// Expression für pkey-Spaltennummer.
					Element pKeyColApp = (Element)XPath.selectSingleNode(xt.convertToDOM(pKeyDef), "//PrimaryKeyDef/Column[@PKNummer='" + (i) + "']");
					//Jetzt steht darin der Name des Primärschlüssels
					String colName = pKeyColApp.getValue();

					// Durchsuche die Spalten des Inputblockes nach PKs
					ListIterator li = createData.getChildren().listIterator();
					String xmlNR = null;
					while (li.hasNext() )
					{
						Element currentTag = (Element)li.next();

						if (currentTag.getAttributeValue("name").trim().toUpperCase().equals( colName.toUpperCase() ) )
						{
							// Nimm den Wert des Tags als Primärschlüssel
							String columnValue = currentTag.getValue();

							// Unter 'O' wird bei TIMESTAMP alles ab dem Leerzeichen abgeschnitten,
							// unter 'D' wird ins DB2-Format ("yyyy-MM-dd-HH.mm.ss" bzw. "yyyy-MM-dd") umgewandelt.

							// Hole den Datentyp in DBSprache -- brauchen wir gleich
							String colType = ((Element)(XPath.newInstance("//ColumnDef/Column[@name='" + currentTag.getAttributeValue("name").toUpperCase() + "']").selectSingleNode(columnDef))).getAttributeValue("type");

							if (colType.equals("TIMESTAMP"))
							{
								if (dbc.dbType == 'O')
								{
									if (columnValue.trim().indexOf(" ") != -1)
									{
										columnValue = columnValue.trim().substring(0, columnValue.indexOf(" "));
									}
								}

								if (dbc.dbType == 'D')
								{
									try
									{
										if (XTypeToDBType('D', "TIMESTAMP", colName).equals("TIMESTAMP"))
										{
											DateFormat dfIn = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
											Date tmpDate = dfIn.parse(columnValue);
											DateFormat dfOut = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
											columnValue = dfOut.format(tmpDate);
										}
										if (XTypeToDBType('D', "TIMESTAMP", colName).equals("DATE"))
										{
											DateFormat dfIn = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
											Date tmpDate = dfIn.parse(columnValue);
											DateFormat dfOut = new SimpleDateFormat("yyyy-MM-dd");
											columnValue = dfOut.format(tmpDate);
										}
									}
									catch (Exception e)
									{
										throw new Exception("Das Datumsformat hat nicht die Form 'dd.MM.yyyy HH:mm:ss'!");
									}
								}
							}

							// Mache Semikola, Umbruchzeichen und sonstige xml-Zeichen
							// bei Elementen wieder lesbar.
							columnValue = columnValue.replaceAll("\\@@SEMIKOLON@@", ";");
							columnValue = columnValue.replaceAll("\\@@UND@@", "&");
							columnValue = columnValue.replaceAll("\\@@KLAMMERL@@", "<");
							columnValue = columnValue.replaceAll("\\@@KLAMMERR@@", ">");
							columnValue = columnValue.replaceAll("\\@@DHOCHKOMMA@@", "\"");
							columnValue = columnValue.replaceAll("\\@@HOCHKOMMA@@", "'");

							xmlNR = columnValue;

							if (colName.equals(shortCut + "XMNR"))
							{
								xmlNR = getCleanValue(dbc, schemaOrTablespace, tableName, colName, xmlNR);

								// Entscheide anhand von xmlNR, welche Vorlage gilt.
								if (Integer.parseInt(xmlNR) == 0)
								{
									templateType = 'H';

									count = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Count/hauptvorlage").selectSingleNode(dpd)).getValue();
									count = count.replaceAll("\\@@ShortCut", shortCut);
								}
								else if (Integer.parseInt(xmlNR) > 0 && Integer.parseInt(xmlNR) < 99)
								{
									templateType = 'L';

									// Gleiche Vorgehensweise wie 0, aber diesesmal mit anderen Templates.
									count = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Count/landesvorlage").selectSingleNode(dpd)).getValue();
									count = count.replaceAll("\\@@ShortCut", shortCut);

									if (dbc.dbType == 'S')
									{
										count = count.replaceAll("\\@@Database", schemaOrTablespace);
									}
									else
									{
										count = count.replaceAll("\\@@Database", schemaOrTablespace);
									}

									count = count.replaceAll("\\@@LKZ", xmlNR);
								}
								else
								{
									templateType = 'N';
								}
							}
						}
					}

					if (xmlNR == null)
					{
						if (update)
						{
							// Darf selbstverständlich sein, wenn updated wird.
						}
						else
						{
							// Aber bei einem Insert muss man alle Primärschlüsselspalten angeben.
							throw new Exception("Es wurden für diese Tabelle nicht alle notwendigen Primärschlüsselspalten angegeben");
						}
					}
					else
					{
						// Ergänze nun das ColumnName-Flag und das Value-Flag für diese Primärschlüsselspalte.
						String cleanValue = getCleanValue(dbc, schemaOrTablespace, tableName, colName, xmlNR);
						count = count.replaceAll("\\@@ColumnName", Matcher.quoteReplacement(colName));
						count = count.replaceAll("\\@@Value", cleanValue); // getCleanValue hat ihn schon maskiert

						cmpPKNaming += count;
					}
				}

				if (!cmpPKNaming.equals(""))
				{
					cmpPKNaming = cmpPKNaming.substring(0, cmpPKNaming.lastIndexOf("AND"));
				}

				query = hauptcountvor + cmpPKNaming;

				stmt = dbc.c.createStatement();

				query = query.replace("@@Suffix", getSchemaSuffix(schemaOrTablespace));


				rs = stmt.executeQuery(query);
				rs.next();

				if (!rs.getString("WERT").equals("0"))
				{
					// Okay, dann wissen wir ja, dass der Datensatz schon existiert
					lesen = true;
				}
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;
			}

			if (lesen == true && update == false)
			{
				return false;
			}
			else if (lesen == false) // neuen Satz hinzufügen.
			{
				// Wir brauchen keine Untersuchung, ob es den Eintrag schon gibt, schon klar.
				// Unser Query setzt sich so zusammen:
				String Head = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/Head").selectSingleNode(dpd)).getValue();
				String Column = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/Column").selectSingleNode(dpd)).getValue();
				String Mid = "";
				String Value = "";
				String Foot = "";

				if (templateType == 'N')
				{
					Mid = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/normal/Mid").selectSingleNode(dpd)).getValue();
					Value = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/normal/Value").selectSingleNode(dpd)).getValue();
					Foot = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/normal/Foot").selectSingleNode(dpd)).getValue();
				}

				if (templateType == 'H')
				{
					Mid = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/hauptvorlage/Mid").selectSingleNode(dpd)).getValue();
					Value = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/hauptvorlage/Value").selectSingleNode(dpd)).getValue();
					Foot = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/hauptvorlage/Foot").selectSingleNode(dpd)).getValue();
				}

				if (templateType == 'L')
				{
					Mid = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/landesvorlage/Mid").selectSingleNode(dpd)).getValue();
					Value = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/landesvorlage/Value").selectSingleNode(dpd)).getValue();
					Foot = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/landesvorlage/Foot").selectSingleNode(dpd)).getValue();
				}

				// Als Beispiel.
				//  INSERT INTO @@Database.@@TableName (
				//		@@ColumnName,
				//		@@ColumnName,
				//		@@ColumnName
				//	) VALUES (
				//		@@Value,
				//		@@Value,
				//		@@Value
				//  );

				// Gehe nun das XML-Tag durch und fülle die Spalten- und Werteliste.
				ListIterator li = createData.getChildren().listIterator();

				String cname = "";
				String vname = "";

				// Bei LOBs merken wir uns Spaltenname, Typ und Wert.
				ArrayList lobCols = new ArrayList();

				while (li.hasNext() )
				{
					String tmpCol = Column;
					String tmpVal = Value;

					Element currentTag = (Element)li.next();

					tmpCol = tmpCol.replaceAll("\\@@ColumnName", sqlName(currentTag.getAttributeValue("name")));

					String tmpval = "";

					if (!currentTag.getValue().equals("@@NULL@@"))
					{
						tmpval = currentTag.getValue();

						// Zuerst klären wir das Datentypproblem:
						String colType = ((Element)(XPath.newInstance("//ColumnDef/Column[@name='" + currentTag.getAttributeValue("name").toUpperCase() + "']").selectSingleNode(columnDef))).getAttributeValue("type");
						if (colType.equals("TIMESTAMP"))
						{
							// Unter 'O' wird alles ab dem Leerzeichen abgeschnitten.
							if (dbc.dbType == 'O')
							{
								if (tmpval.trim().indexOf(" ") != -1)
								{
									tmpval = tmpval.trim().substring(0, tmpval.indexOf(" "));
								}
							}

							// Unter 'D' Konvertierung ins DB2-Format.
							if (dbc.dbType == 'D')
							{
								try
								{
									if (XTypeToDBType('D', "TIMESTAMP", currentTag.getAttributeValue("name")).equals("TIMESTAMP"))
									{
										DateFormat dfIn = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
										Date tmpDate = dfIn.parse(tmpval);
										DateFormat dfOut = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
										tmpval = dfOut.format(tmpDate);
									}
									if (XTypeToDBType('D', "TIMESTAMP", currentTag.getAttributeValue("name")).equals("DATE"))
									{
										DateFormat dfIn = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
										Date tmpDate = dfIn.parse(tmpval);
										DateFormat dfOut = new SimpleDateFormat("yyyy-MM-dd");
										tmpval = dfOut.format(tmpDate);
									}
								}
								catch (Exception e)
								{
									throw new Exception("Das Datumsformat des Feldes '" + currentTag.getAttributeValue("name") + "' hat nicht die Form 'dd.MM.yyyy HH:mm:ss'!");
								}
							}
						}
						else if ((colType.equals("CLOB") && dbc.dbType != 'O') || colType.equals("BLOB"))
						{
							// BLOBs und, außer unter 'O', CLOBs werden nach dem Insert
							// über UpdateLOB geschrieben.
							String[] lobArgs = {currentTag.getAttributeValue("name"), colType, tmpval};
							lobCols.add(lobArgs);

							// Vorerst nur einen Whitespace als Platzhalter eintragen.
							tmpval = " ";
						}

						// Mache Semikola, Umbruchzeichen und sonstige xml-Zeichen
						// bei Elementen wieder lesbar.
						tmpval = tmpval.replaceAll("\\@@SEMIKOLON@@", ";");
						tmpval = tmpval.replaceAll("\\@@UND@@", "&");
						tmpval = tmpval.replaceAll("\\@@KLAMMERL@@", "<");
						tmpval = tmpval.replaceAll("\\@@KLAMMERR@@", ">");
						tmpval = tmpval.replaceAll("\\@@DHOCHKOMMA@@", "\"");
						tmpval = tmpval.replaceAll("\\@@HOCHKOMMA@@", "'");

						tmpval = getCleanValue(dbc, schemaOrTablespace, tableName, currentTag.getAttributeValue("name"), tmpval);

						// Okay, wenn wir Hauptlandsvorlage reinschreiben wollen,
						// müssen wir dieses Feld durch die LandesnummerID ersetzen!
						if (templateType == 'H' || templateType == 'L')
						{
							if (currentTag.getAttributeValue("name").toUpperCase().equals(shortCut+"XMNR"))
							{
								// Da hinten dran noch anhängen beim Fuß
								Foot = Foot.replaceAll("\\@@LKZ", tmpval);
								tmpval = "xxmnr";
							}
						}
					}
					else
					{
						tmpval = "null";
					}

					tmpVal = tmpVal.replaceAll("\\@@Value", tmpval);

					cname = cname+tmpCol;
					vname = vname+tmpVal;
				}

				if (!cname.equals(""))
				{
					cname = cname.substring(0, cname.lastIndexOf(","));
				}

				if (!vname.equals(""))
				{
					vname = vname.substring(0, vname.lastIndexOf(","));
				}

				// Baue Anhang des Query
				Head = Head.replaceAll("\\@@Database", schemaOrTablespace);
				Head = Head.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName));

				// Für alle Datenbanktypen gleich.
				if (dbc.dbType == 'S')
				{
					Foot = Foot.replaceAll("\\@@Database", schemaOrTablespace);
				}
				else
				{
					Foot = Foot.replaceAll("\\@@Database", schemaOrTablespace);
				}

				// Baue Gesamtquery zusammen
				query = Head + cname + Mid + vname + Foot;

				query = query.replace("@@Suffix", getSchemaSuffix(schemaOrTablespace));

				if (!executeQuery(dbc, false, query))
				{
					throw new Exception("Fehler beim Anlegen des Datensatzes.");
				}

				// UpdateLOB beginnen
				for (int i = 0; i < lobCols.size(); i++)
				{
					// Hole den Datensatz mit den LOB-Spalten.

					String selectLOB = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/SelectLOB").selectSingleNode(dpd)).getValue();

					selectLOB = selectLOB.replaceAll("\\@@Database",  schemaOrTablespace);
					selectLOB = selectLOB.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName));
					selectLOB = selectLOB.replaceAll("\\@@PrimCols", Matcher.quoteReplacement(cmpPKNaming));

					stmt  = dbc.c.createStatement();
					rs = stmt.executeQuery(selectLOB);
					rs.next();

					// für LOBs dies noch übersetzen bzw. umformatieren..
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@SEMIKOLON@@", ";");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@UND@@", "&");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@KLAMMERL@@", "<");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@KLAMMERR@@", ">");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@DHOCHKOMMA@@", "\"");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@HOCHKOMMA@@", "'");

					((String[])lobCols.get(i))[2] = getCleanValue(dbc, ((String[])lobCols.get(i))[1], ((String[])lobCols.get(i))[2]);

					if (((String[])lobCols.get(i))[2].length() >= 2)
					{
						// Entferne die Hochkommas am Anfang und Ende.
						if (((String[])lobCols.get(i))[2].charAt(0) == '\'')
						{
							((String[])lobCols.get(i))[2] = ((String[])lobCols.get(i))[2].substring(1);
						}

						if (((String[])lobCols.get(i))[2].charAt(((String[])lobCols.get(i))[2].length() - 1) == '\'')
						{
							((String[])lobCols.get(i))[2] = ((String[])lobCols.get(i))[2].substring(0, ((String[])lobCols.get(i))[2].length() - 1);
						}
					}

					// Prepare Statement enthält SQL für Lob. Mache Platzhalterersetzung.
					String prepQuery = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/UpdateLOB").selectSingleNode(dpd)).getValue();
					prepQuery = prepQuery.replaceAll("\\@@Database",  schemaOrTablespace);
					prepQuery = prepQuery.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName));
					prepQuery = prepQuery.replaceAll("\\@@FieldName", Matcher.quoteReplacement(((String[])lobCols.get(i))[0]));
					prepQuery = prepQuery.replaceAll("\\@@PrimCols", Matcher.quoteReplacement(cmpPKNaming));

					PreparedStatement stmt2 = null;

					try
					{
						stmt2 = dbc.c.prepareStatement(prepQuery);

						// Je nach LOB-Typ füllen
						if ( ((String[])lobCols.get(i))[1].equals("BLOB") )
						{
							// Hole den BLOB aus dem ResultSet.
							Blob b = rs.getBlob( ((String[])lobCols.get(i))[0]);

							b.setBytes(1, ((String[])lobCols.get(i))[2].getBytes() );

							stmt2.setBlob(1, b);
							stmt2.executeUpdate();
							stmt2.close();
						}
						else
						{
							// Hole den CLOB aus dem ResultSet.
							Clob c = rs.getClob( ((String[])lobCols.get(i))[0]);

							c.setString(1, ((String[])lobCols.get(i))[2]);

							stmt2.setClob(1, c);
							stmt2.executeUpdate();
							stmt2.close();
						}
					}
					finally
					{
						try { stmt2.close(); } catch (Exception e) {}
					}

					rs.close();
					rs = null;
					stmt.close();
					stmt = null;
				}
			}
			else
			{
				// Aktualisiere diesen Satz.
				String Head = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Update/Head").selectSingleNode(dpd)).getValue();
				String Column = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Update/Column").selectSingleNode(dpd)).getValue();
				String Mid = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Update/Mid").selectSingleNode(dpd)).getValue();


				// Gehe nun das XML-Tag durch und fülle die Spaltenliste mit Inhalt.
				ListIterator li = createData.getChildren().listIterator();

				String cname = "";

				// Bei LOBs merken wir uns Spaltenname, Typ und Wert.
				ArrayList lobCols = new ArrayList();

				while (li.hasNext() )
				{
					String tmpColz = Column;

					Element currentTag = (Element)li.next();

					// Die Landesnummer wird bei Haupt- und Landesvorlagen nicht aktualisiert.
					if (templateType == 'H' || templateType == 'L')
					{
						if (currentTag.getAttributeValue("name").toUpperCase().equals(shortCut+"XMNR"))
						{
							continue;
						}
					}

					tmpColz = tmpColz.replaceAll("\\@@ColumnName", sqlName(currentTag.getAttributeValue("name")));

					String tmpval = "";

					if (!currentTag.getValue().equals("@@NULL@@"))
					{
						tmpval = currentTag.getValue();

						// Zuerst klären wir das Datentypproblem:
						String colType = ((Element)(XPath.newInstance("//ColumnDef/Column[@name='" + currentTag.getAttributeValue("name").toUpperCase() + "']").selectSingleNode(columnDef))).getAttributeValue("type");

						if (colType.equals("TIMESTAMP"))
						{
							// Unter 'O' wird alles ab dem Leerzeichen abgeschnitten.
							if (dbc.dbType == 'O')
							{
								if (tmpval.trim().indexOf(" ") != -1)
								{
									tmpval = tmpval.trim().substring(0, tmpval.indexOf(" "));
								}
							}

							// Unter 'D' Konvertierung ins DB2-Format.
							if (dbc.dbType == 'D')
							{
								try
								{
									if (XTypeToDBType('D', "TIMESTAMP", currentTag.getAttributeValue("name")).equals("TIMESTAMP"))
									{
										DateFormat dfIn = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
										Date tmpDate = dfIn.parse(tmpval);
										DateFormat dfOut = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
										tmpval = dfOut.format(tmpDate);
									}

									if (XTypeToDBType('D', "TIMESTAMP", currentTag.getAttributeValue("name")).equals("DATE"))
									{
										DateFormat dfIn = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
										Date tmpDate = dfIn.parse(tmpval);
										DateFormat dfOut = new SimpleDateFormat("yyyy-MM-dd");
										tmpval = dfOut.format(tmpDate);
									}
								}
								catch (Exception e)
								{
									throw new Exception("Das Datumsformat des Feldes '" + currentTag.getAttributeValue("name") + "' hat nicht die Form 'dd.MM.yyyy HH:mm:ss'!");
								}
							}
						}
						else if ((colType.equals("CLOB") && dbc.dbType != 'O') || colType.equals("BLOB"))
						{
							// BLOBs und, außer unter 'O', CLOBs werden nach dem Update
							// über UpdateLOB geschrieben.
							String[] lobArgs = {currentTag.getAttributeValue("name"), colType, tmpval};
							lobCols.add(lobArgs);

							// Vorerst nur einen Whitespace als Platzhalter eintragen.
							tmpval = " ";
						}

						// Mache Semikola, Umbruchzeichen und sonstige xml-Zeichen
						// bei Elementen wieder lesbar.
						tmpval = tmpval.replaceAll("\\@@SEMIKOLON@@", ";");
						tmpval = tmpval.replaceAll("\\@@UND@@", "&");
						tmpval = tmpval.replaceAll("\\@@KLAMMERL@@", "<");
						tmpval = tmpval.replaceAll("\\@@KLAMMERR@@", ">");
						tmpval = tmpval.replaceAll("\\@@DHOCHKOMMA@@", "\"");
						tmpval = tmpval.replaceAll("\\@@HOCHKOMMA@@", "'");

						tmpval = getCleanValue(dbc, schemaOrTablespace, tableName, currentTag.getAttributeValue("name"), tmpval);
					}
					else
					{
						tmpval = "null";
					}

					tmpColz = tmpColz.replaceAll("\\@@Value", tmpval);
					cname = cname+tmpColz;
				}

				if (!cname.equals(""))
				{
					cname = cname.substring(0, cname.lastIndexOf(","));
				}

				// Baue Anhang des Query #1
				Head = Head.replaceAll("\\@@Database", schemaOrTablespace);
				Head = Head.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName));

				// Baue Gesamtquery zusammen
				query = Head + cname + Mid + cmpPKNaming;

				query = query.replace("@@Suffix", getSchemaSuffix(schemaOrTablespace));

				if (!executeQuery(dbc, false, query))
				{
					throw new Exception("Fehler beim Anlegen des Datensatzes");
				}

				// UpdateLOB beginnen
				for (int i = 0; i < lobCols.size(); i++)
				{
					// Hole den Datensatz mit den LOB-Spalten.

					String selectLOB = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/SelectLOB").selectSingleNode(dpd)).getValue();

					selectLOB = selectLOB.replaceAll("\\@@Database",  schemaOrTablespace);
					selectLOB = selectLOB.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName));
					selectLOB = selectLOB.replaceAll("\\@@PrimCols", Matcher.quoteReplacement(cmpPKNaming));

					stmt  = dbc.c.createStatement();
					rs = stmt.executeQuery(selectLOB);
					rs.next();

					// für LOBs dies noch übersetzen bzw. umformatieren..
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@SEMIKOLON@@", ";");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@UND@@", "&");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@KLAMMERL@@", "<");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@KLAMMERR@@", ">");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@DHOCHKOMMA@@", "\"");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@HOCHKOMMA@@", "'");

					((String[])lobCols.get(i))[2] = getCleanValue(dbc, ((String[])lobCols.get(i))[1], ((String[])lobCols.get(i))[2]);

					if (((String[])lobCols.get(i))[2].length() >= 2)
					{

						// Entferne die Hochkommas am Anfang und Ende.
						if (((String[])lobCols.get(i))[2].charAt(0) == '\'')
						{
							((String[])lobCols.get(i))[2] = ((String[])lobCols.get(i))[2].substring(1);
						}

						if (((String[])lobCols.get(i))[2].charAt(((String[])lobCols.get(i))[2].length() - 1) == '\'')
						{
							((String[])lobCols.get(i))[2] = ((String[])lobCols.get(i))[2].substring(0, ((String[])lobCols.get(i))[2].length() - 1);
						}
					}

					// Prepare Statement enthält SQL für Lob. Mache Platzhalterersetzung.
					String prepQuery = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/UpdateLOB").selectSingleNode(dpd)).getValue();
					prepQuery = prepQuery.replaceAll("\\@@Database",  schemaOrTablespace);
					prepQuery = prepQuery.replaceAll("\\@@TableName", Matcher.quoteReplacement(tableName));
					prepQuery = prepQuery.replaceAll("\\@@FieldName", Matcher.quoteReplacement(((String[])lobCols.get(i))[0]));
					prepQuery = prepQuery.replaceAll("\\@@PrimCols", Matcher.quoteReplacement(cmpPKNaming));

					PreparedStatement stmt2 = null;

					try
					{
						stmt2 = dbc.c.prepareStatement(prepQuery);

						// Je nach LOB-Typ füllen
						if ( ((String[])lobCols.get(i))[1].equals("BLOB") )
						{
							// Hole den BLOB aus dem ResultSet.
							Blob b = rs.getBlob( ((String[])lobCols.get(i))[0]);
							b.setBytes(1, ((String[])lobCols.get(i))[2].getBytes() );

							stmt2.setBlob(1, b);
							stmt2.executeUpdate();
							stmt2.close();
						}
						else
						{
							// Hole den CLOB aus dem ResultSet.
							Clob c = rs.getClob( ((String[])lobCols.get(i))[0]);

							c.setString(1, ((String[])lobCols.get(i))[2]);

							stmt2.setClob(1, c);
							stmt2.executeUpdate();
							stmt2.close();
						}
					}
					finally
					{
						try { stmt2.close(); } catch (Exception e) {}
					}

					rs.close();
					rs = null;

					stmt.close();
					stmt = null;
				}
			}
		}
		catch (SQLException sqle)
		{
			// Fehler ins Query-Log schreiben.

			if (!queryLog.getParentFile().exists() || !queryLog.getParentFile().isDirectory())
			{
				queryLog.getParentFile().mkdirs();
			}

			FileWriter fw = new FileWriter(queryLog, true);

			BufferedWriter out = new BufferedWriter(fw);
			out.write("<FEHLER SQLException>\n\n");
			out.write(sqle.getLocalizedMessage());
			out.write(query + (dbc.dbType == 'S' ? "\n" : ""));
			out.write("</FEHLER>");
			out.write("\n\n");
			out.close();
			throw sqle;
		}
		catch (JDOMException jdome)
		{
			// Fehler ins Query-Log schreiben.

			if (!queryLog.getParentFile().exists() || !queryLog.getParentFile().isDirectory())
			{
				queryLog.getParentFile().mkdirs();
			}

			FileWriter fw = new FileWriter(queryLog, true);

			BufferedWriter out = new BufferedWriter(fw);
			out.write("<FEHLER JDOMException>\n\n");
			out.write(jdome.getLocalizedMessage());
			out.write(query + (dbc.dbType == 'S' ? "\n" : ""));
			out.write("</FEHLER>");
			out.write("\n\n");
			out.close();
			throw jdome;
		}
		finally
		{
			// Ressourcen schließen.
			try { rs.close(); rs = null; } catch (Exception e) {}
			try { stmt.close(); stmt = null; } catch (Exception e) {}
		}

		return true;
	}

  /*
   * Builds and runs administrative SQL whose text comes from the XML document in dpd. Each statement
   * is picked by the XPath //Database[@id=<dbType>]/<name>, so one call runs a different statement
   * for each database type. Placeholders such as @@Database, @@Suffix and @@Ziel are filled in with
   * regex replaceAll. The result then runs either directly on the connection's JDBC Statement or
   * through executeBatch/executeQuery. getCleanValue turns raw values into SQL literal text
   * according to the column type, and getSchemaSuffix turns a database name into the text for
   * @@Suffix.
   */
   enum Status { Neu, Alter, Ident }
   /**
    * gibt alle aktuell angemeldeten Prozesse (Status, Host, Programm) aus
    */
   public Vector getLoggedOnUsers(DBConnection dbc) throws Exception {
      // One inner Vector per result row, always in the order status, host, program.
      Vector<Vector<String>> vData = new Vector<Vector<String>>();

      Statement statement  = null;
      ResultSet resultSet = null;
      try {
         // The template must return columns named STATUS, HOST and PROGRAM, or getString fails.
         String query = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/SelectLoggedOnUsers").selectSingleNode(dpd)).getValue();
         statement=dbc.c.createStatement();
         resultSet=statement.executeQuery(query);
         while (resultSet.next()){
            Vector<String> vRow = new Vector<String>();
            // A null column value stays null; any other value is trimmed, so "ACTIVE  " becomes
            // "ACTIVE".
            vRow.add(resultSet.getString("STATUS")==null ? null : resultSet.getString("STATUS").trim());
            vRow.add(resultSet.getString("HOST")==null ? null : resultSet.getString("HOST").trim());
            vRow.add(resultSet.getString("PROGRAM")==null ? null : resultSet.getString("PROGRAM").trim());
            vData.add(vRow);
         }
         // Closing and nulling here on success lets the finally block skip them; after an
         // exception, finally closes whatever is still open and ignores close errors, so the
         // original exception propagates.
         resultSet.close();
         resultSet=null;
         statement.close();
         statement=null;
      }
      finally {
         try {if (resultSet!=null) { resultSet.close(); resultSet=null; } } catch(Exception e) {}
         try {if (statement != null) { statement.close(); statement=null;} } catch(Exception e) {}
      }

      return(vData);
   }

   /**
    * setzt die Verf-Sperre, sofern die Tabelle XXMAND existiert
    * @throws Exception wenn ein Datenbankfehler auftritt
    */

   public void setVerfSperre(DBConnection dbc, String database) throws Exception
   {
      Statement statement  = null;
      try {
         // Does nothing, and raises no error, when XXMAND does not exist in the database.
         if (!this.existsTableByName(dbc, database, "XXMAND"))
            return;
         // For example, database "CABS_TEST" gives the suffix "_TEST", and "CABS" gives "".
         String suffix = getSchemaSuffix(database);
         String query = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/SetVerfSperre").selectSingleNode(dpd)).getValue();
         // The pattern "\\@@Database" matches the literal text @@Database; every occurrence is
         // replaced.
         query = query.replaceAll("\\@@Database", database);
         query = query.replaceAll("\\@@Suffix",suffix);
         statement=dbc.c.createStatement();
         statement.execute(query);
         statement.close();
         statement=null;
      }
      finally {
         try {if (statement != null) { statement.close(); statement=null;} } catch(Exception e) {}
      }
   }

   /**
    * entfernt die Verf-Sperre, sofern die Tabelle XXMAND existiert
    * @throws Exception wenn ein Datenbankfehler auftritt
    */
   public void releaseVerfSperre(DBConnection dbc, String database) throws Exception
   {
      Statement statement  = null;
      try {
         // Same existence guard as setVerfSperre, so release is a no-op without XXMAND.
         if (!this.existsTableByName(dbc, database, "XXMAND"))
            return;
         String suffix = getSchemaSuffix(database);
         String query = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/ReleaseVerfSperre").selectSingleNode(dpd)).getValue();
         query = query.replaceAll("\\@@Database", database);
         query = query.replaceAll("\\@@Suffix", suffix);
         statement=dbc.c.createStatement();
         statement.execute(query);
         statement.close();
         statement=null;
      }
      finally {
         try {if (statement != null) { statement.close(); statement=null;} } catch(Exception e) {}
      }
   }

   /**
    * Ein Tabellen- oder Spaltenname aus den Daten geht nur als gewöhnlicher Bezeichner (Buchstaben,
    * Ziffern, _ $ # @) in den SQL-Text, maskiert als Ersetzung für replaceAll.
    */
   private static String sqlName(String name) throws Exception
   {
      if (!name.trim().matches("[\\p{L}\\d_$#@]+"))
         throw new Exception("Ungültiger Name '" + name + "'");
      return Matcher.quoteReplacement(name);
   }

   /**
    * Attribute für Insert oder Update vorbereiten
    * @param database Datenbankname
    * @param table Tabellenname
    * @param column Spaltenname
    * @param value Wert der Spalte formatieren
    */
   private String getCleanValue(DBConnection dbc, String database, String table, String column, String value) throws Exception
   {
      Element columns = null;
      String ColumnType = null;
      // The first lookup for a table fetches its definition through getColumnDef, and later calls
      // reuse the cached Element.
      if (columnDefs.containsKey(table))
         columns = (Element)columnDefs.get(table);
      else {
         columns = this.getColumnDef(dbc, database, table, false);
         columnDefs.put(table, columns);
      }

      // Names are compared after upper-casing both sides; the loop does not stop at a match, so
      // the last matching child sets ColumnType.
      for (ListIterator i = columns.getChildren().listIterator(); i.hasNext();) {
         Element tmp = (Element)i.next();
         if (tmp.getAttributeValue("name").toUpperCase().equals(column.toUpperCase()))
            ColumnType = tmp.getAttributeValue("type");
      }

      // Single quotes are doubled for the string literal: O'Neil goes in as 'O''Neil'.
      String retValue = value.replaceAll("\'","\'\'");

      // Character and timestamp types are quoted; quoteReplacement puts a backslash before each \
      // and $, so a$b becomes 'a\$b'.
      if (ColumnType.equals("CHAR") || ColumnType.equals("VARCHAR") || ColumnType.equals("CLOB") || ColumnType.equals("TIMESTAMP"))
         retValue =  "\'" + Matcher.quoteReplacement(retValue) + "\'";
      else {
         // Non-quoted types lose parentheses, and decimal types turn a comma into a point: "(1,5)"
         // as DECIMAL becomes 1.5.
         retValue = retValue.replaceAll("\\(","");
         retValue = retValue.replaceAll("\\)","");
         if (ColumnType.equals("DECIMAL") || ColumnType.equals("FLOAT") || ColumnType.equals("DOUBLE") || ColumnType.equals("SMALLMONEY") || ColumnType.equals("MONEY"))
            retValue = retValue.replaceAll(",",".");
      }

      // For dbType 'O' an empty string literal becomes a single space: '' turns into ' '.
      if (dbc.dbType == 'O' && (ColumnType.equals("CHAR") || ColumnType.equals("VARCHAR") || ColumnType.equals("CLOB")))
         if (retValue.equals("''"))
            retValue = "' '";

      return retValue;
   }

   /**
    * Takes the column type directly instead of looking it up, removes single quotes instead of
    * doubling them, and does not apply quoteReplacement.
    */
   public String getCleanValue(DBConnection dbc, String ColumnType, String value) throws Exception
   {
      String retValue = value.replaceAll("\'","");

      if (ColumnType.equals("CHAR") || ColumnType.equals("VARCHAR") || ColumnType.equals("CLOB"))
         retValue =  "\'" + retValue + "\'";
      else {
         if (ColumnType.equals("TIMESTAMP")) {
            // A timestamp containing getdate(), sysdate or current_timestamp in any case is left
            // unquoted and keeps its parentheses, so "SYSDATE" stays SYSDATE while "12:00" becomes
            // '12:00'.
            if (retValue.toLowerCase().indexOf("getdate()") != -1 ||
                retValue.toLowerCase().indexOf("sysdate") != -1 ||
                retValue.toLowerCase().indexOf("current_timestamp") != -1)
               retValue = retValue;
            else
               retValue = "\'" + retValue + "\'";
         }
         else {
            retValue = retValue.replaceAll("\\(","");
            retValue = retValue.replaceAll("\\)","");
            if (ColumnType.equals("DECIMAL") || ColumnType.equals("FLOAT") || ColumnType.equals("DOUBLE") || ColumnType.equals("SMALLMONEY") || ColumnType.equals("MONEY"))
               retValue = retValue.replaceAll(",", ".");
         }
      }

      if (dbc.dbType == 'O' && (ColumnType.equals("CHAR") || ColumnType.equals("VARCHAR") || ColumnType.equals("CLOB")))
         if (retValue.equals("''"))
            retValue = "' '";

      return retValue;
   }

   /**
    * Runs the Use template with master as the database, then CreateCheckSCC with ziel inserted,
    * both as one batch.
    */
   public void createCheckSCC(DBConnection dbc, String ziel) throws Exception {
      String sCheckSCC = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateCheckSCC").selectSingleNode(dpd)).getValue();
      String sUse =      ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/Use").selectSingleNode(dpd)).getValue();

      sUse = sUse.replaceAll("\\@@Database", "master");
      // ziel is quoted for replaceAll, which reads \ and $ in a replacement as escape and group
      // reference; "C:\dir" and "\\srv\d$" go in as they are.
      sCheckSCC = sCheckSCC.replaceAll("\\@@Ziel", Matcher.quoteReplacement(ziel));

      executeBatch(dbc, new String[]{sUse, sCheckSCC});
   }

   /**
    * Same steps as createCheckSCC, using the CreateIOInterface template.
    */
   public void createIOInterface(DBConnection dbc, String ziel) throws Exception {
      String sIOInterface = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateIOInterface").selectSingleNode(dpd)).getValue();
      String sUse =      ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/Use").selectSingleNode(dpd)).getValue();

      sUse = sUse.replaceAll("\\@@Database", "master");
      sIOInterface = sIOInterface.replaceAll("\\@@Ziel", Matcher.quoteReplacement(ziel));

      executeBatch(dbc, new String[]{sUse, sIOInterface});
   }

   /**
    * Same steps as createCheckSCC, using the CreateDTU template.
    */
   public void createDTU(DBConnection dbc, String ziel) throws Exception {
      String sDTU = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateDTU").selectSingleNode(dpd)).getValue();
      String sUse =      ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/Use").selectSingleNode(dpd)).getValue();

      sUse = sUse.replaceAll("\\@@Database", "master");
      sDTU = sDTU.replaceAll("\\@@Ziel", Matcher.quoteReplacement(ziel));

      executeBatch(dbc, new String[]{sUse, sDTU});
   }

   public void grantStoredProcedure(DBConnection dbc, String database) throws Exception {
      String suffix = getSchemaSuffix(database);
      // Nothing is executed for dbType 'D'.
      if (dbc.dbType != 'D') {
         // For 'S' only, the Use statement for the database and the addRole statement from
         // CreateDatabase run first as one batch, before the grant.
         if (dbc.dbType == 'S') {
            String query = ((Element)XPath.selectSingleNode(this.dpd, "//Database[@id='" + dbc.dbType + "']/Use")).getValue();
            query = query.replaceAll("\\@@Database", database);
            query = query.replaceAll("\\@@Suffix", suffix);
            String addRole = ((Element)XPath.selectSingleNode(this.dpd, "//Database[@id='" + dbc.dbType + "']/CreateDatabase/addRole")).getValue();
            executeBatch(dbc, new String[]{query, addRole});
         }
         // Reached by every type except 'D'; @@Database and @@Suffix are filled in the same way as
         // in the Use statement.
         String query = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/GrantStoredProcedure").selectSingleNode(this.dpd)).getValue();
         query = query.replaceAll("\\@@Database", database);
         query = query.replaceAll("\\@@Suffix", suffix);
         executeQuery(dbc, false, query);
      }
   }

   public void grantAllTables(DBConnection dbc, String database) throws Exception {
      // Only dbType 'O' grants anything; all other types return without executing.
      if (dbc.dbType == 'O') {
         String query = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/GrantAllTables").selectSingleNode(this.dpd)).getValue();
         query = query.replaceAll("\\@@Database", database);
         executeQuery(dbc, false, query);
      }
   }

   public void updateStatistics(DBConnection dbc, String database) throws Exception {
      String suffix = getSchemaSuffix(database);
      String query = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/UpdateStatistics").selectSingleNode(this.dpd)).getValue();
      query = query.replaceAll("\\@@Database", database);
      query = query.replaceAll("\\@@Suffix", suffix);
      // For 'S', the Use template for the same database runs as its own statement before the
      // statistics query.
      if (dbc.dbType == 'S') {
         String okQuery;
         okQuery = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/Use").selectSingleNode(this.dpd)).getValue();
         okQuery = okQuery.replaceAll("\\@@Database", database);
         okQuery = okQuery.replaceAll("\\@@Suffix", suffix);
         executeQuery(dbc, false, okQuery);
      }
      executeQuery(dbc, false, query);
   }
   
   // liefert den Teil ab dem ersten "_" (inklusive), sonst einen Leerstring
   private String getSchemaSuffix(String schema) {
      // Uses the first underscore only: "CABS_2_X" gives "_2_X".
      return (schema.indexOf("_") != -1 ? schema.substring(schema.indexOf("_")) : "");
   }
}
