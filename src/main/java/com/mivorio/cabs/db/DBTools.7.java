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
package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class DBTools {

    private static Document dpd = null;
    /**
     * Raw list of complete foreign key statements that createForeign queues in transaction mode
     * instead of executing; it is static, so statements from every instance collect here.
     */
    private static ArrayList SQLExtraForeignStack = new ArrayList();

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
                    XPath xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']");
                    
                    // The SelectTablespaces template is run as is, with no placeholders, and its
                    // result must contain a NAME column.
                    xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/CreateDatabase/SelectTablespaces");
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
                        XPath xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']");

                        xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/CreateDatabase/SelectTablespaces");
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
                    XPath xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']");
                    
                    xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/CreateDatabase/SelectRoles");
                    Element el = (Element)xPath.selectSingleNode(dpd);
                    String querySelectTablespace = el.getValue();
                    
                    statement = connection.c.createStatement();
                    resultSet = statement.executeQuery(querySelectTablespace);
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
                    query = query.substring(0,query.lastIndexOf(44));
                }

                sQuery.append(query).append("\n");

                if (columnDescription != null) {
                    // The escaped table name is passed on, so any $ stays escaped inside the
                    // description query.
                    String columnDescriptionQuery = getCreateColumnDescriptionQuery(connection, tableNameEscaped, columnName, columnDescription);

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

            
            xPath = XPath.newInstance("Database");
            
            xPath = XPath.newInstance("//Database[@id='"+connection.dbType+"']/DropColumn");
            Element el = (Element)xPath.selectSingleNode(dpd);
            
            query = el.getValue();
            query = query.replaceAll("\\@@Database", databaseName);
            query = query.replaceAll("\\@@TableName", tableName);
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
                    query = query.substring(0,query.lastIndexOf(44));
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
            tableName = tableName.replaceAll("\\$", "\\\\\\$");
            // Escaping $ keeps replaceAll from reading the names as group references; the escaped
            // forms are also passed to existsForeignKey below.
            foreignTableName = foreignTableName.replaceAll("\\$", "\\\\\\$");
            queryHead = queryHead.replaceAll("\\@@TableName", tableName);
            queryHead = queryHead.replaceAll("\\@@ConstraintName", "FK_"+tableName+"_"+foreignTableName);

            queryMiddle = queryTemplateMiddle.replaceAll("\\@@Database", databaseName);
            queryMiddle = queryMiddle.replaceAll("\\@@ForeignTable", foreignTableName);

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
                        query = query.substring(0,query.lastIndexOf(44));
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
                        query = query.substring(0,query.lastIndexOf(44));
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

}
