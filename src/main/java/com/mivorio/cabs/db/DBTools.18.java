/*
 * Builds and runs administrative SQL whose text comes from the XML document in dpd. Each statement
 * is picked by the XPath //Database[@id=<dbType>]/<name>, so one call runs a different statement
 * for each database type. Placeholders such as @@Database, @@Suffix and @@Ziel are filled in with
 * regex replaceAll. The result then runs either directly on the connection's JDBC Statement or
 * through executeBatch/executeQuery. getCleanValue turns raw values into SQL literal text
 * according to the column type, and getSchemaSuffix turns a database name into the text for
 * @@Suffix.
 */
package com.mivorio.cabs.db;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Vector;
import java.util.regex.Matcher;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

public class DBTools {
   /**
    * Static, so it is shared by every instance; every template lookup in this class reads from it.
    */
   private static Document dpd = null;
   /**
    * Cache from table name to the column-definition Element, filled lazily by the private
    * getCleanValue; the key is the table name only, not the database.
    */
   private HashMap columnDefs = null;
   
   enum Status { Neu, Alter, Ident }
   /**
    * gibt alle aktuell angemeldeten Prozesse (Status, Host, Programm) aus
    */
   public Vector getLoggodOnUsers(DBConnection dbc) throws Exception {
      // One inner Vector per result row, always in the order status, host, program.
      Vector<Vector<String>> vData = new Vector<Vector<String>>();

      Statement statement  = null;
      ResultSet resultSet = null;
      try {
         // The template must return columns named STATUS, HOST and PROGRAM, or getString fails.
         String query = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/SelectLoggodOnUsers").selectSingleNode(dpd)).getValue();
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
         if (!this.existsTableByName(dbc, (dbc.dbType=='S' ? database : database), "XXMAND"))
            return;
         // For example, database "CABS_TEST" gives the suffix "_TEST", and "CABS" gives "".
         String suffix = getSchemaSuffix(database);
         String query = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/SetVerfSperre").selectSingleNode(dpd)).getValue();
         // The pattern "\\@@Database" matches the literal text @@Database; every occurrence is
         // replaced.
         query = query.replaceAll("\\@@Database", (dbc.dbType=='S' ? database : database));
         query = query.replaceAll("\\@@Suffix",(dbc.dbType=='S' ? suffix : suffix));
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
         if (!this.existsTableByName(dbc, (dbc.dbType=='S' ? database : database), "XXMAND"))
            return;
         String suffix = getSchemaSuffix(database);
         String query = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/ReleaseVerfSperre").selectSingleNode(dpd)).getValue();
         query = query.replaceAll("\\@@Database", (dbc.dbType=='S' ? database : database));
         query = query.replaceAll("\\@@Suffix", (dbc.dbType=='S' ? suffix : suffix));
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

      // Single quotes are removed, not escaped: O'Neil becomes ONeil.
      String retValue = value.replaceAll("\'","");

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
    * Takes the column type directly instead of looking it up, and does not apply quoteReplacement.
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
      // Each backslash in ziel is doubled first, because replaceAll reads a backslash in the
      // replacement as an escape; "C:\dir" goes in as C:\dir instead of losing its backslash.
      sCheckSCC = sCheckSCC.replaceAll("\\@@Ziel", ziel.replaceAll("\\\\","\\\\\\\\"));

      executeBatch(dbc, new String[]{sUse, sCheckSCC});
   }

   /**
    * Same steps as createCheckSCC, using the CreateIOInterface template.
    */
   public void createIOInterface(DBConnection dbc, String ziel) throws Exception {
      String sCheckSCC = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateIOInterface").selectSingleNode(dpd)).getValue();
      String sUse =      ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/Use").selectSingleNode(dpd)).getValue();

      sUse = sUse.replaceAll("\\@@Database", "master");
      sCheckSCC = sCheckSCC.replaceAll("\\@@Ziel", ziel.replaceAll("\\\\","\\\\\\\\"));

      executeBatch(dbc, new String[]{sUse, sCheckSCC});
   }

   /**
    * Same steps as createCheckSCC, using the CreateDTU template.
    */
   public void createDTU(DBConnection dbc, String ziel) throws Exception {
      String sCheckSCC = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateDTU").selectSingleNode(dpd)).getValue();
      String sUse =      ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/Use").selectSingleNode(dpd)).getValue();

      sUse = sUse.replaceAll("\\@@Database", "master");
      sCheckSCC = sCheckSCC.replaceAll("\\@@Ziel", ziel.replaceAll("\\\\","\\\\\\\\"));

      executeBatch(dbc, new String[]{sUse, sCheckSCC});
   }

   public void grantStoredProcedure(DBConnection dbc, String database) throws Exception {
      String suffix = getSchemaSuffix(database);
      // Nothing is executed for dbType 'D'.
      if (dbc.dbType != 'D') {
         // For 'S' only, the Use statement for the database and the addRole statement from
         // CreateDatabase run first as one batch, before the grant.
         if (dbc.dbType == 'S') {
            XPath.newInstance("//Database[@id='" + dbc.dbType + "']");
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
