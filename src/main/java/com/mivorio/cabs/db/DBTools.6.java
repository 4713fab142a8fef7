package com.mivorio.cabs.db;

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
		String DataspaceSql = "";
		String LogspaceSql = "";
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
							
					XPath.newInstance(xpath);
					el = (Element) XPath.selectSingleNode(configDoc, xpath);

					// suche in dem Baum nach den Knoten 
					List nodeList = el.getChildren();
					it = nodeList.listIterator();

					
					// get Oracle create statements from dpd

					// l seperater frage
					xpath  = "//Database[@id='" + c.dbType + "']";
					XPath.newInstance(xpath);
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
					String db_name = dbName;
					
					if (!existsDatabase(c, dbName))
						CreateSql += userCmd + seperator +"\n";

					
					// grand connect 
					// get GrandRole create command
					xpath  = "//Database[@id='" + c.dbType + "']/CreateDatabase/GrantRole";
					el = (Element) XPath.selectSingleNode(dpd, xpath);
					String grandRoleCmd = el.getValue();

	
					CreateSql += grandRoleCmd;
				}
				catch  (JDOMException e) {
					return 2;
				}
				
				String[] sqlArray;
				
				try {
					while ( it.hasNext() ) {
						el = (Element) it.next();
						el.setText(el.getValue().replaceAll("\\\\", "\\\\\\\\"));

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
							
					XPath.newInstance(xpath);
					el = (Element) XPath.selectSingleNode(configDoc, xpath);

					// suche in dem Baum nach den Knoten 
					List nodeList = el.getChildren();
					it = nodeList.listIterator();

					
					// get DB2 create command from dpd
					XPath.newInstance("//Database[@id='" + c.dbType + "']");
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
						CreateSql = CreateSql.replaceAll("@@" + el.getName() + "", el.getValue());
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
						el.setText(el.getValue().replaceAll("\\\\", "\\\\\\\\"));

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
					XPath path = XPath.newInstance("//Database[@id='" + c.dbType + "']");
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
					XPath path = XPath.newInstance("//Database[@id='" + c.dbType + "']");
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
    	String descrition = null;
		if (c.dbType != 'S') return descrition;
		
		int version = c.c.getMetaData().getDatabaseMajorVersion();
		String sql = null;
		if (version <= 8)		// MS SQL Server 2000
		{
			XPath path = XPath.newInstance("//Database[@id='" + c.dbType + "']");
			sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/SelectColumnDescription/sql2000")).getValue();
		} else {				// MS SQL Server 2005
			XPath path = XPath.newInstance("//Database[@id='" + c.dbType + "']");
			sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/SelectColumnDescription/sql2005")).getValue();
		}

		sql = sql.replaceAll("\\@@Database", dbName)
		         .replaceAll("\\@@TableName", tableName)
		         .replaceAll("\\@@ColumnName", columnName);
		
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = c.c.createStatement();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				descrition = rs.getString("Description");
				if (descrition != null && descrition.equals("{NULL}")) descrition = null;
			}
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (Exception ex) {}
			try {
				if (stmt != null) stmt.close();
			} catch (Exception ex) {}
		}
		return descrition;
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
		XPath path = XPath.newInstance("//Database[@id='" + c.dbType + "']");
		sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/CreateColumnDescription")).getValue();
		sql = sql.replaceAll("\\@@TableName", tableName)
		         .replaceAll("\\@@ColumnName", columnName)
		         .replaceAll("\\@@Description", description);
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
		XPath path = XPath.newInstance("//Database[@id='" + c.dbType + "']");
		sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/DropColumnDescription")).getValue();
		sql = sql.replaceAll("\\@@TableName", tableName)
		         .replaceAll("\\@@ColumnName", columnName);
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
						XPath path = XPath.newInstance("//Database[@id='" + c.dbType + "']");
						sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/SelectTrigger2")).getValue();
						sql = sql.replaceAll("\\@@Database", dbName);
						stmt = c.c.createStatement();
						rs = stmt.executeQuery(sql);
					} catch (Exception ex) {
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
						XPath path = XPath.newInstance("//Database[@id='" + c.dbType + "']");
						sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/SelectTrigger2")).getValue();
						sql = sql.replaceAll("\\@@Database", dbName);
						stmt = c.c.createStatement();
						rs = stmt.executeQuery(sql);
					} catch (Exception ex) {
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
						XPath path = XPath.newInstance("//Database[@id='" + c.dbType + "']");
						sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/SelectTrigger2")).getValue();
						sql = sql.replaceAll("\\@@Database", dbName);
						stmt = c.c.createStatement();
						rs = stmt.executeQuery(sql);
					} catch (Exception ex) {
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
						XPath path = XPath.newInstance("//Database[@id='" + c.dbType + "']");
						sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/SelectStoredProcedure")).getValue();
						sql = sql.replaceAll("\\@@Database", dbName);
						stmt = c.c.createStatement();
						rs = stmt.executeQuery(sql);
					} catch (Exception ex) {
					}
					while ( rs.next() ) 
						if ( rs.getString( "SPECIFIC_NAME" ).toLowerCase().equals(spName.toLowerCase())) return true;
					rs.close(); rs = null; stmt.close(); stmt = null;
					return false;
					
				// SQL Server
				case 'S':
					try {
						XPath path = XPath.newInstance("//Database[@id='" + c.dbType + "']");
						sql = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + c.dbType + "']/SelectStoredProcedure")).getValue();
						sql = sql.replaceAll("\\@@Database", dbName);
						stmt = c.c.createStatement();
						rs = stmt.executeQuery(sql);
					} catch (Exception ex) {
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

}
