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
package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * Groups trigger generation for tables described in TableDef XML; the only state is the static
 * template document, so every instance reads the same SQL fragments.
 */
public class DBTools
{
    /**
     * SQL template document shared by all instances. Each Database element, picked where its id
     * attribute equals connection.dbType, supplies Use, DropTrigger and the CreateTrigger
     * fragments read below. Every lookup casts the selected node to Element and reads its text at
     * once, so a missing fragment raises a NullPointerException that the outer catch turns into a
     * false result.
     */
    private static Document dpd = null;

    /**
     * Insert-Trigger erstellen
     * @param connection    Datenbankverbindung
     * @param database      Datenbank
     * @param tc            TableDef XML
     * @param o             Statements auf den TableStack legen statt ausfuehren
     * @return              Erfolg?
     */
    public boolean createInsertTrigger(DBConnection connection, String database, String tc, boolean o) throws Exception {
        // Parsing happens before the try block, so a malformed tc string reaches the caller as an
        // exception instead of a false return.
        Document tableDefinition = new XMLTools().convertToDOM(tc);
        String queryFile = "";
        try {
            // The relative XPath, evaluated from the document node, selects the root element only
            // if it is named TableDef; otherwise e is null, the next line throws, and the outer
            // catch returns false.
            Element e = (Element)XPath.newInstance("TableDef").selectSingleNode(tableDefinition);
            String tableName = e.getAttributeValue("TableName");
            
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

            String columnType = "";
            String columnLength = "";
            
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
                        // executing directly (o false). The Use and DropTrigger statements go to
                        // executeBatch together, and its return value does not affect what
                        // follows.
                        if (existsTrigger(connection, database, tableShortcut + "_T_INS"))
                        {
                            String sqlDropTR = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + connection.dbType + "']/DropTrigger")).getValue();
                            sqlDropTR = sqlDropTR.replaceAll("\\@@Database", database);
                            sqlDropTR = sqlDropTR.replaceAll("\\@@TriggerName", tableShortcut + "_T_INS");
                            if (!o)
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

                        // String.replaceAll treats $ in a replacement as a group reference, so
                        // each $ in the table name is turned into a backslash-dollar pair first.
                        // When tableName later replaces @@TableName, a name such as A$B is then
                        // inserted literally as A$B and does not cause an error.
                        tableName = tableName.replaceAll("\\$", "\\\\\\$");  // Escaped $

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
                        for (int i = 0; sqlQuery.indexOf("  ") > 0; i++)
                            sqlQuery = sqlQuery.replaceAll("  ", " ");

                        // After doubled spaces are collapsed, spaces that start a line are removed
                        // and tabs become single spaces. The collapse loop repeats while a pair of
                        // spaces appears after index 0.
                        sqlQuery = sqlQuery.replaceAll("\n ", "\n").replaceAll("\t", " ");
                            
                        // Replacement repeats because one pass over three newlines still leaves
                        // two; it stops when no doubled newline remains beyond index 0.
                        for (int i = 0; sqlQuery.indexOf("\n\n") > 0; i++)
                            sqlQuery = sqlQuery.replaceAll("\n\n", "\n");
                        
                        // In stack mode nothing runs on the connection. The Use statement and the
                        // trigger body are passed together as a two-element array, and true is
                        // returned at once.
                        if (o) // tableStack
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
                        for (int i = 0; sqlQuery.indexOf("  ") > 0; i++)
                            sqlQuery = sqlQuery.replaceAll("  ", " ");

                        sqlQuery = sqlQuery.replaceAll("\n ", "\n").replaceAll("\t", " ");
                            
                        for (int i = 0; sqlQuery.indexOf("\n\n") > 0; i++)
                            sqlQuery = sqlQuery.replaceAll("\n\n", "\n");
                        
                        // Stack mode passes one statement string here, with no separate Use
                        // statement as in the 'S' path.
                        if (o) // tableStack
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
                            if (!o)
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

                        tableName = tableName.replaceAll("\\$", "\\\\\\$");  // Escaped $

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
                        for (int i = 0; sqlQuery.indexOf("  ") > 0; i++)
                            sqlQuery = sqlQuery.replaceAll("  ", " ");

                        sqlQuery = sqlQuery.replaceAll("\n ", "\n").replaceAll("\t", " ");
                            
                        for (int i = 0; sqlQuery.indexOf("\n\n") > 0; i++)
                            sqlQuery = sqlQuery.replaceAll("\n\n", "\n");
                        
                        // Same hand-off as the other 'S' path: the Use statement and body go to
                        // the stack as a pair, and true is returned without running anything.
                        if (o) // tableStack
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
                        for (int i = 0; sqlQuery.indexOf("  ") > 0; i++)
                            sqlQuery = sqlQuery.replaceAll("  ", " ");

                        sqlQuery = sqlQuery.replaceAll("\n ", "\n").replaceAll("\t", " ");
                            
                        for (int i = 0; sqlQuery.indexOf("\n\n") > 0; i++)
                            sqlQuery = sqlQuery.replaceAll("\n\n", "\n");
                        
                        if (o) // tableStack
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
}
