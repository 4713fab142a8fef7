/*
 * Compares live database indexes and tablespaces with XML definitions, and writes table data as
 * XML-style insert blocks for an install script. SQL text comes from templates in the static dpd
 * document, chosen by the Database element whose id equals the connection's dbType character.
 * Placeholders such as @@Database, @@TableName, @@ShortCut and @@Xmnr in those templates are
 * filled with replaceAll. The sparte lists come from dbverf. writeInstallDataTableDef calls itself
 * for the tables that foreign keys point to, and shares the tablesFinished list with those calls,
 * so each table's data follows the data of the tables it depends on.
 */
package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * No instance fields: every method works on the DBConnection it is passed and on the two static
 * documents, so instances can be shared freely.
 */
public class DBTools {

	private static Document dpd = null , dbverf = null;
	/**
	 * Target of writeCommentToQueryScript, which opens it in append mode on every call.
	 */
	private static File queryLog;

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
				XPath path = XPath.newInstance("//Database[@id='" + dbCon.dbType+"']");
				// The SelectIndexspaceFromTable template for this database type, with @@Database
				// and @@TableName replaced.
				Element queryNode = (Element)path.selectSingleNode(this.dpd, "//Database[@id='" + dbCon.dbType+"']/SelectIndexspaceFromTable");
				String query = queryNode.getValue().replaceAll("\\@@Database",dbName).replaceAll("\\@@TableName",tableName);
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
				}catch (JDOMException e){ String id = e.getLocalizedMessage(); }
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
	public void writeInstallDataTableDef(DBConnection dbCon, String dbName, String tableName, Writer fw, ArrayList tablesFinished, Document createDoc, ArrayList xmnrEntries, String[] verfs, boolean dataAvailable ) {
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

			// ------------------------------------------------------------------
			// Are the Table depending on other Tables from the FOREIGN_KEY_DEF?
			// ------------------------------------------------------------------
			List lstForeignKey = (List) (XPath.newInstance("//Database[@name='" + dbName + "']/TableDef[@TableName='" + tableName + "']/ForeignKeyDef/ForeignKey") ).selectNodes(createDoc);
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
			XPath.newInstance("//Database[@name='" + dbName + "']/TableDef" );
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
			String fcomment = new StringBuffer(fcm).toString().replaceAll("\\@@TableName", tableName);
			// The table comment is written once, before the per-mandant queries.
			fw.write("\n\n\t" + fcomment + "\n");

			// One query is built and run per mandant entry; tableQuery starts again from the
			// template on every pass.
			for ( int i = 0; i < xmnrEntries.size(); ++i ){
				// all kind of Queries for the Tables in Xmnr.
				String tableQuery = new StringBuffer(query).toString().replaceAll("\\@@TableName",tableName);
				String[] s = (String[])xmnrEntries.get(i);
				// 'XXMNR' Column must exists
				if ( this.existsColumn(dbCon, shortCut + "xmnr", tools.convertToXML(tools.convertToDOM((Element)XPath.selectSingleNode(tableDoc,"//TableDef/ColumnDef")))) ){
					// Entries whose number is the literal "<100" get the Where1 fragment; every
					// other entry gets Where2 with its number put in for @@Xmnr.
					if ( s[0].equals("<100") ){
						String where1 = new StringBuffer(wh1).toString().replaceAll("\\@@ShortCut", shortCut);
						tableQuery += " " + where1;
					}else{
						String where2 = new StringBuffer(wh2).toString().replaceAll("\\@@ShortCut", shortCut).replaceAll("\\@@Xmnr",s[0]);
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
							String qw = new	StringBuffer(wv).toString();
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
				if ( lst == null )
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
					String begin = new StringBuffer(beg).toString().replaceAll("\\@@TableName", tableName.toUpperCase());
					fw.write("\t" + begin + "\n");
					while ( itCol.hasNext() ){
						Element col = (Element)itCol.next();
						String writeCol = new StringBuffer(hd).toString();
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
			// The table is marked finished only after every entry has been written; an exception
			// skips this, so a later call will try the table again.
			tablesFinished.add(tableName.toUpperCase());
		}catch (Exception exc){
		}finally{
			// These closes only matter when an exception left the statement or result set open,
			// because a normal pass has already nulled them.
			try { if ( rs != null ) rs.close();rs = null; }catch (Exception exc){}
			try { if ( st != null ) st.close();st = null; }catch (Exception exc){}
		}
	}

}
