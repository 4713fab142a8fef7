package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;

import java.awt.Component;
import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.regex.Matcher;

import javax.swing.JOptionPane;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class DBTools {
  private static DBTools instance = null;
  private static Document dbd = null;
  private static Document dtc = null;
  private static Document dpd = null;
  private static Document dbverf = null;
  ArrayList SQLStack = null;
  private static File queryLog;
  private static ArrayList tableStack = new ArrayList();
  private static ArrayList SQLExtraForeignStack = new ArrayList();
  private Component parentComp = null;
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
          x1 = XPath.newInstance("//Database[@id='" + dbc.dbType +
                                 "']/SetSession/Dateformat");
          e = (Element) x1.selectSingleNode(dpd);
          s = e.getValue();
          stmt.execute(s);
          stmt.execute("ALTER SESSION SET NLS_DATE_LANGUAGE=GERMAN");
          stmt.execute("ALTER SESSION SET NLS_TERRITORY=GERMANY");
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
        s = s.replaceAll("\\@@TableName", tableName);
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
        s = s.replaceAll("\\@@TableName", tableName);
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
                          boolean altMode, boolean AggregateSum) throws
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
                         AggregateSum)))
      return 4;
    if (! (createUpdateTrigger(dbc, schemaName, databaseName, tableDef, altMode)))
      return 5;

    if (dbc.dbType != 'O')
      if (! (createInsertTrigger(dbc, schemaName, tableDef, altMode)))
        return 6;
    return 0;
  }

  public boolean renameTable(DBConnection dbc, String schema, String oldTable, String newTable, boolean checkonly) {
    try {
      XPath xpathExpression = null;
      Element ele;
      String s;
      xpathExpression = XPath.newInstance("//Database[@id='" + dbc.dbType + "']/RenameTable");
      ele = (Element) xpathExpression.selectSingleNode(dpd);
      s = ele.getValue();
      ele = null;
      s = s.replaceAll("\\@@Database", schema);
      s = s.replaceAll("\\@@oldTable", oldTable);
      s = s.replaceAll("\\@@newTable", newTable);
      if (dbc.dbType == 'S') {
        xpathExpression = XPath.newInstance("//Database[@id='" + dbc.dbType + "']/Use");
        ele = (Element) xpathExpression.selectSingleNode(dpd);
        String u = ele.getValue();
        ele = null;
        u = u.replaceAll("\\@@Database", schema);
        if (checkonly)
          addToTableStack(new String[] {u, s}, schema);
        else {
          executeQuery(dbc, false, u);
          executeBatch(dbc, new String[] {s});
        }
      }else{
        if (checkonly)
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
      s = s.replaceAll("\\@@TableName", table);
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
      s = s.replaceAll("\\@@TableName", table);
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
      s = s.replaceAll("\\@@TableName", table);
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
      s = s.replaceAll("\\@@TableName", table);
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
      s = s.replaceAll("\\@@TableName", table);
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

}
