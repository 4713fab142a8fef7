/*
 * Builds and issues SQL that removes foreign keys, primary keys, constraints, indexes and triggers
 * from a database schema. Each method reads JDBC metadata or runs a lookup query, then fills
 * placeholder templates (@@Database, @@TableName, @@ConstraintName, @@IndexName, @@TriggerName,
 * @@ColumnName and others) taken from the static document dpd under the Database element whose id
 * equals connection.dbType. Depending on a boolean flag, the finished statement goes either to
 * addToTableStack or straight to executeQuery; dropConstraints, dropTrigger and dropTrigger2
 * always use addToTableStack. For dbType 'S', metadata calls pass system_name as the catalog,
 * otherwise as the schema. dropExportedKeys also rebuilds CREATE statements for the foreign keys
 * it drops so the caller can recreate them; dropAllExportedKeys applies it to every table.
 */
package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.ListIterator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

public class DBTools {

  // Globale (statische) DB-Definition im XML-Format
  private static Document dpd = null;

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
      XPath.newInstance("//Database[@id='"+connection.dbType+"']");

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
          constraint = rs.getString("FK_NAME");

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
          // '$' in Tabellennamen für replaceAll maskieren
          foreign_key_table_name_db2 = foreign_key_table_name_db2.replaceAll("\\$", "\\\\\\$");
          tableSystemName = tableSystemName.replaceAll("\\$", "\\\\\\$");

          sql_Head = sql_Head.replaceAll("\\@@TableName", foreign_key_table_name_db2);
          sql_Head = sql_Head.replaceAll("\\@@ConstraintName", constraint);
          foreignTable = foreign_key_table_name_db2;

          // The Middle part names the referenced table: system_name and this method's table, not
          // the referencing one.
          sql_Foreign = sql_Foreign.replaceAll("\\@@Database", system_name);
          sql_Foreign = sql_Foreign.replaceAll("\\@@ForeignTable", tableSystemName);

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
  * @param autoCommit True: Statement dem Stack hinzufügen, false: sofort ausführen
  */
  public void dropPrimary(DBConnection connection, String system_name, String table_name, boolean autoCommit) throws Exception  {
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
      XPath.newInstance("//Database[@id='"+connection.dbType+"']");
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
      sqlBefehl = sqlBefehl.replaceAll("\\@@TableName", table_name);
      sqlBefehl = sqlBefehl.replaceAll("\\@@ConstraintName", constraintName);

      // Wenn Oracle, dann kann der Index nur gelöscht werden, wenn der Constraint
      // entfernt wird. Ein Löschen des Indexes mit dem Constraint ist erst ab
      // Version 9 möglich
      if(connection.dbType == 'O' && connection.c.getMetaData().getDatabaseMajorVersion()>8)
        sqlBefehl = sqlBefehl+" DROP INDEX";

      // Wenn autoCommit gesetzt ist, so sollen die Statements dem
      // Stack hinzugefügt werden, sonst ausführen
      if (autoCommit) {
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
      XPath.newInstance("//Database[@id='"+connection.dbType+"']");

      // Placeholder füllen
      Element sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/SelectConstraints");
      sql = sqlBefehl_Temp.getValue();
      sql = sql.replaceAll("\\@@Database", system_name);
      sql = sql.replaceAll("\\@@TableName", tableSystemName);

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

        XPath.newInstance("//Database[@id='"+connection.dbType+"']");
        // Placeholder füllen
        sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/DropConstraint");
        sql = sqlBefehl_Temp.getValue();

        // Alle Iterationen ausführen
        sql = sql.replaceAll("\\@@Database", system_name);
        sql = sql.replaceAll("\\@@TableName", tableSystemName);
        sql = sql.replaceAll("\\@@ConstraintName", name);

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
   * @param autoCommit True: Statements dem Stack hinzufügen, false: sofort ausführen
   */
  public void dropIndexes(DBConnection connection, String system_name, String table_name, boolean autoCommit) {
    // Exceptions are swallowed by the catch at the end, so this method never reports failure.
    // Statements already stacked or executed before an error remain.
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
          session = session.replaceAll("\\@@TableName", table_name);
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
          s = s.replaceAll("\\@@TableName", table_name);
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
            sql = sql.replaceAll("\\@@TableName", table_name);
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
            sql = sql.replaceAll("\\@@TableName", table_name);
            sql = sql.replaceAll("\\@@ConstraintName", constraintName);
          }
        }

        // Iterationen setzen
        sql = sql.replaceAll("\\@@Database", system_name);
        sql = sql.replaceAll("\\@@TableName", table_name);
        sql = sql.replaceAll("\\@@IndexName", ((String[])ai.get(0))[2]);

        // Wenn autoCommit gesetzt ist, so sollen die Statements dem
        // Stack hinzugefügt werden, sonst ausführen
        if (autoCommit) {
          this.addToTableStack(sql, system_name);
        } else {
          executeQuery(connection, false, sql);
        }

      }
    } catch (Exception e) {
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
  public void dropTrigger2(DBConnection connection, String system_name, String triggerName) throws Exception {
    // Xml-Daten zu einem spez. Datenbank-Typ holen
    XPath.newInstance("//Database[@id='"+connection.dbType+"']");
    // Hole Statement aus XML-Def
    Element statement = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/DropTrigger");
    // Unlike dropTrigger, no lookup is done: the caller supplies the trigger name directly and the
    // statement is always stacked.
    String sql = statement.getValue();
    // Ersetze Variablen
    sql = sql.replaceAll("\\@@Database", system_name);
    String SQL = new StringBuffer(sql).toString();

    SQL = SQL.replaceAll("\\@@TriggerName", triggerName);
    this.addToTableStack(SQL, system_name);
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
          XPath.newInstance("//Database[@id='"+connection.dbType+"']");
          Element sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/SelectTrigger");
          String sql = sqlBefehl_Temp.getValue();
          sql = sql.replaceAll("\\@@Database", system_name);
          sql = sql.replaceAll("\\@@TableName", table_name);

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
        break;
      case 'O':
        try {
          // Xml-Daten zu einem spez. Datenbank-Typ holen
          XPath.newInstance("//Database[@id='"+connection.dbType+"']");
          Element sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/SelectTrigger");
          String sql = sqlBefehl_Temp.getValue();
          // In this template, @@TableName is replaced before @@Database; the other branches use
          // the opposite order.
          sql = sql.replaceAll("\\@@TableName", table_name);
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
          resultSet.close();
          resultSet = null;
          statement.close();
          statement = null;
        }
        break;
      case 'S':
        try {
          // Xml-Daten zu einem spez. Datenbank-Typ holen
          XPath.newInstance("//Database[@id='"+connection.dbType+"']");
          Element sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/SelectTrigger");
          String sql = sqlBefehl_Temp.getValue();
          sql = sql.replaceAll("\\@@Database", system_name);
          sql = sql.replaceAll("\\@@TableName", table_name);

          statement = connection.c.createStatement();
          resultSet = statement.executeQuery(sql);
        } catch (Exception e) {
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
      XPath.newInstance("//Database[@id='"+connection.dbType+"']");
      Element sqlBefehl_Temp = (Element) XPath.selectSingleNode(dpd, "//Database[@id='"+connection.dbType+"']/DropTrigger");
      // Ersetze Database
      String sql = sqlBefehl_Temp.getValue();
      // @@Database is filled once; @@TriggerName stays in sql so that each iteration can fill it
      // for a different trigger.
      sql = sql.replaceAll("\\@@Database", system_name);

      ListIterator iterator = triggerNames.listIterator();

      // Setze auf dem Stack die DROP TRIGGER-Befehle
      while (iterator.hasNext()) {
        // Each trigger gets its own filled string, leaving sql with its placeholder for the next
        // iteration.
        String SQL = new StringBuffer(sql).toString();

        String trigger = (String)iterator.next();
        // Platzhalter ersetzen
        SQL = SQL.replaceAll("\\@@TriggerName", trigger);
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

}
