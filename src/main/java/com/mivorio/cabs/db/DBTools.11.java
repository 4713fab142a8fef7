package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;
import java.io.Reader;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.ListIterator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * <p>Database Connectivity Utility</p>
 */
public class DBTools {

  private static Document dpd = null;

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
              tn = tn.replaceAll("\\$", "\\\\\\$");
              XPath.newInstance("//Database[@id='" + c.dbType + "']");
              String strQuery;
              strQuery = ( (Element) XPath.selectSingleNode(dpd,
                      "//Database[@id='" + c.dbType + "']/SelectTrigger")).
                  getValue()
                  .replaceAll("\\@@Database", strSelectedDatabase)
                  .replaceAll("\\@@TableName", tn);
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
                    "//Database[@id='" + c.dbType + "']/CreateTrigger/Head")).
                    getValue()
                    .replaceAll("\\@@Database", strSelectedDatabase)
                    .replaceAll("\\@@TableName", tn)
                    .replaceAll("\\@@TriggerName", rs.getString("TRIGGER_NAME"))
                    .replaceAll("\\@@ActionTiming",
                               rs.getString("ACTION_TIMING"));

                if (rs.getString("EVENT_MANIPULATION").equals("UPDATE")) {
                  String strColumns = ( (Element) XPath.selectSingleNode(dpd,
                      "//Database[@id='" + c.dbType +
                      "']/CreateTrigger/SelectTriggerCols")).getValue()
                      .replaceAll("\\@@Database", strSelectedDatabase)
                      .replaceAll("\\@@TriggerName",
                                  rs.getString("TRIGGER_NAME"));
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
                      rs.getString("EVENT_MANIPULATION") + temp);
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
                    "//Database[@id='" + c.dbType + "']/CreateTrigger/Foot")).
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
            }
            Root = unifyElements(Root,"TriggerDef","Trigger");
            rs.close();
            rs = null;
            s.close();
            s = null;
            return Root;
          }

          catch (Exception e) {
          }
          return Root;

        case 'O':
          Element q = new Element("TriggerDef"); // The Root Element
          try {
            for (ListIterator<?> listTable = getTableListAsList(c, strSelectedDatabase).listIterator(); listTable.hasNext(); ) {
              String tn = (String) listTable.next();
              tn = tn.replaceAll("\\$", "\\\\\\$");

              XPath.newInstance("//Database[@id='" + c.dbType + "']");
              String sql = ( (Element) XPath.selectSingleNode(dpd,
                  "//Database[@id='" + c.dbType + "']/SelectTrigger")).getValue()
                  .replaceAll("\\@@Database", strSelectedDatabase).replaceAll(
                  "\\@@TableName",
                  tn);
              s = c.c.createStatement();
              rs = s.executeQuery(sql);
              while (rs.next()) {
                Element r = new Element("Trigger");
                String box = rs.getString("TRIGGER_BODY");
                r.setAttribute("name", rs.getString("TRIGGER_NAME"));
                r.setAttribute("table", tn);
                String header = rs.getString("DESCRIPTION");
                header = "CREATE OR REPLACE TRIGGER " + header;
                header += "\n";
                r.setText(header + box);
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

          catch (Exception e) {
            return q;
          }

        case 'S':
          Element q1 = new Element("TriggerDef"); // The Root Element
          try {
            for (ListIterator<?> listTable = getTableListAsList(c, strSelectedDatabase).listIterator(); listTable.hasNext(); ) {
              String tn = (String) listTable.next();
              tn = tn.replaceAll("\\$", "\\\\\\$");

              XPath.newInstance("//Database[@id='" + c.dbType + "']");
              String sql = ( (Element) XPath.selectSingleNode(dpd,
                  "//Database[@id='" + c.dbType + "']/SelectTrigger")).getValue()
                  .replaceAll("\\@@Database", strSelectedDatabase).replaceAll(
                  "\\@@TableName",
                  tn);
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
            }

            q1 = unifyElements(q1,"TriggerDef","Trigger");
            rs.close();
            rs = null;
            s.close();
            s = null;
            return q1;
          }
          catch (Exception e) {
            return q1;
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
            XPath.newInstance("//Database[@id='" + c.dbType + "']");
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
                  .replaceAll("\\@@ProcedureName", strName);

              String strGetParams = ( (Element) XPath.selectSingleNode(dpd,
                  "//Database[@id='" + c.dbType +
                  "']/CreateStoredProcedure/SelectParameters")).getValue()
                  .replaceAll("\\@@Database", strSelectedDatabase)
                  .replaceAll("\\@@ProcedureName", strName);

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
                  "\\@@Parameter", " " + strParams + " ");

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

            XPath.newInstance("//Database[@id='" + c.dbType + "']");
            String Query = ( (Element) XPath.selectSingleNode(dpd,
                "//Database[@id='" + c.dbType + "']/SelectStoredProcedure")).
                getValue()
                .replaceAll("\\@@Database", strSelectedDatabase);

            s = c.c.createStatement();
            rs = s.executeQuery(Query);
          }

          catch (Exception e) {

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

            XPath.newInstance("//Database[@id='" + c.dbType + "']");
            String Query = ( (Element) XPath.selectSingleNode(dpd,
                "//Database[@id='" + c.dbType + "']/SelectStoredProcedure")).
                getValue()
                .replaceAll("\\@@Database", strSelectedDatabase);

            s = c.c.createStatement();
            rs = s.executeQuery(Query);
          }

          catch (Exception e) {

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

}
