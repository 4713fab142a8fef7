/*
 * Reads table, column, key and index structure from JDBC metadata into JDOM elements, and turns
 * XML table definitions into SQL statements for a given database type. Every SQL text comes from
 * the shared template document dpd. A method selects the Database element whose id equals
 * con.dbType, picks a child template and fills its @@ placeholders with replaceAll. The result is
 * then executed, or handed to addToTableStack when delayedAlter is set. The dbType character also
 * decides how metadata calls are scoped: 'S' passes dpdBase as the catalog and every other type
 * passes it as the schema, while 'D' and 'O' add their own lookups for defaults, lengths and table
 * names. dpd must already hold the templates for the current dbType, because a missing node yields
 * null and the following cast-and-read call fails.
 */
package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * <p>Utilities to get informations from a database (like a Data Dictionary)</p>
 */
public class DBTools {
	
	/**
	 * Template document shared by every instance and every method; each lookup selects a Database
	 * element by the id con.dbType, so it must contain a matching element for each type in use.
	 */
	private static Document dpd = null;
	
	/**
	 * Create Index' from a given xml stream
	 *
	 * @param con a valid database connection instance
	 * @param dpdBase Database to work on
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
	public boolean createIndizes(DBConnection con, String dpdBase, String tableXML, String Logspace, boolean delayedAlter, boolean alterForce) throws SQLException, Exception {
		// The table definition is parsed once and then queried for TableDef/@TableName, its
		// IndexDef/Index elements and its PrimaryKeyDef columns.
		Document doxml = (new XMLTools()).convertToDOM(tableXML);
		String sdpdb, tname, ix_name, ix_column;
		sdpdb = tname = ix_name = ix_column = "";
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
				if((!existsIndex(con, dpdBase, tname, ixelm.getAttributeValue("Name"))) || (delayedAlter && !alterForce)) {
					
					// The builder is shared across the loop, so it is cleared before each index's
					// statement is assembled.
					SQL.delete(0, SQL.length());
					
					String head = ix_head.replaceAll("\\@@Database", dpdBase);
					// Dollar signs are escaped because tname is later used as a replaceAll
					// replacement string, where $ starts a group reference; for example, "A$B"
					// becomes "A\$B" so the statement receives the literal "A$B".
					tname = tname.replaceAll("\\$", "\\\\\\$");
					// Despite its name, ix_name holds the whole filled-in head template (database,
					// table and index name), which starts the statement.
					ix_name = head.replaceAll("\\@@TableName", tname).replaceAll("\\@@IndexName", ixelm.getAttributeValue("Name"));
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
					if(!(isAllCol && (existsIndex(con, dpdBase, tname, "PK_"+tname) || delayedAlter))) {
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
						
						// In delayed mode the finished statement is only stacked under dpdBase;
						// otherwise it is run at once through executeQuery.
						if(delayedAlter) {
							addToTableStack(sql, dpdBase);
							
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
	 * @param dpdBase Database to work on
	 * @param tableName table to work on
	 * @param columnName name of the requested column
	 *
	 * @return SQL defintion
	 *
	 * @exception SQLException for errors
	 */
	private String getDependTypeOfColumn(DBConnection con, String dpdBase, String tableName, String columnName) throws SQLException {
		String dependColumnType = null;
		ResultSet rsColumns = null;
		DatabaseMetaData meta = null;
		
		try {
		
			meta = con.c.getMetaData();
			
			if(con.dbType == 'S') {
				rsColumns = meta.getColumns(dpdBase, null, tableName, "%");
			} else {
				rsColumns = meta.getColumns(null, dpdBase, tableName, "%");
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
	 * @param dpdBase Database to work on
	 * @param tableName table to work on
	 * @param isCharLength (just for Oracle) to get the right charlength
	 *
	 * @return XML defintion
	 *
	 * @exception SQLException for errors
	 */
	private Element getColumnDef(DBConnection con, String dpdBase, String tableName, boolean isCharLength) throws SQLException {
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
				rsColumns = meta.getColumns(dpdBase, null, tableName, "%");
			} else {
				rsColumns = meta.getColumns(null, dpdBase, tableName, "%");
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
						XPath.newInstance("//Database[@id='"+con.dbType+"']");
						// For type 'D' the metadata COLUMN_DEF is replaced by the
						// SelectColumnDefault query result. Any failure is swallowed and leaves
						// the metadata value in place.
						String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/SelectColumnDefault")).getValue();
						SQL = SQL.replaceAll("\\@@Database", dpdBase);
						SQL = SQL.replaceAll("\\@@TableName", tableName);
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
						XPath.newInstance("//Database[@id='"+con.dbType+"']");
						// For type 'O' CHAR and VARCHAR2 columns, SelectColumnLength supplies a
						// length that overrides COLUMN_SIZE. Errors are ignored and keep the
						// metadata size.
						String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/SelectColumnLength")).getValue();
						SQL = SQL.replaceAll("\\@@Database", dpdBase);
						SQL = SQL.replaceAll("\\@@TableName", tableName);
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
					while(sDefault.substring(0, 1).equals("(")) {
						sDefault = sDefault.substring(1);
						counter++;
					}
					
					for(int klammern = 1; klammern <= counter; klammern++)
						if(sDefault.substring(sDefault.length() - 1).equals(")"))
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
					String descr = this.getColumnDescription(con, dpdBase, tableName, rsColumns.getString("COLUMN_NAME"));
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
	 * @param dpdBase Database to work on
	 * @param tableName table to work on
	 *
	 * @return XML defintion
	 *
	 * @exception SQLException for errors
	 */
	private Element getPrimaryKeyDef(DBConnection con, String dpdBase, String tableName) throws SQLException {
		// Returns a PrimaryKeyDef element with the key columns ordered by KEY_SEQ, or null when
		// the table has no primary key.
		ResultSet rsPrimaryKeys = null;
		DatabaseMetaData meta = null;
		Connection jdbcCon = null;
		
		try {
			jdbcCon = con.getConnection();
			meta = jdbcCon.getMetaData();
			
			if(con.dbType == 'S') {
				rsPrimaryKeys = meta.getPrimaryKeys(dpdBase, null, tableName);
			} else {
				rsPrimaryKeys = meta.getPrimaryKeys(null, dpdBase, tableName);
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
	private String getPrimaryKeyName(DBConnection con, String dpdBase, String tableName) throws SQLException {
		ResultSet rsPrimaryKeys = null;
		DatabaseMetaData meta = null;
		
		try {
			meta = con.c.getMetaData();
			
			if(con.dbType == 'S') {
				rsPrimaryKeys = meta.getPrimaryKeys(dpdBase, null, tableName);
			} else {
				rsPrimaryKeys = meta.getPrimaryKeys(null, dpdBase, tableName);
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
	 * @param dpdBase Database to work on
	 * @param local_table sourcetable
	 * @param foreign_table foreign table to check with
	 *
	 * @return true if established or false
	 *
	 * @exception SQLException Errors in DB connection
	 */
	public boolean existsForeignKey(DBConnection con, String dpdBase, String local_table, String foreign_table) throws SQLException {
		DatabaseMetaData meta = null;
		ResultSet rsExportedFKs = null;
		
		try {
		
			meta = con.c.getMetaData();

			// The foreign table name is resolved first; for types other than 'D' this only
			// upper-cases it, and for 'D' it may map to a different stored name.
			String sysmanFT = getDB2TableSystemName(con, dpdBase, foreign_table);
			
			if(con.dbType == 'S') {
				rsExportedFKs = meta.getExportedKeys(dpdBase, null, sysmanFT);
			} else {
				// Outside type 'S' the name is upper-cased again before getExportedKeys, matching
				// how those catalogs store unquoted names.
				rsExportedFKs = meta.getExportedKeys(null, dpdBase, sysmanFT.toUpperCase());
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
						if(this.getDB2TableSystemName(con, dpdBase, rsExportedFKs.getString("FKTABLE_NAME")).equals(local_table.toUpperCase())) {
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
	 * @param dpdBase Database to work on
	 * @param tableName tablename to get the foreign relations
	 *
	 * @return XML definition
	 *
	 * @exception SQLException Errors in DB connection
	 */
	private Element getForeignKeyDef(DBConnection con, String dpdBase, String tableName) throws SQLException {
		ResultSet rsForeignKeys = null;
		DatabaseMetaData meta = null;
		Connection jdbcCon = null;
		
		try {
			jdbcCon = con.getConnection();
			meta = jdbcCon.getMetaData();
			
			if(con.dbType == 'S') {
				rsForeignKeys = meta.getImportedKeys(dpdBase, null, tableName);
			} else {
				rsForeignKeys = meta.getImportedKeys(null, dpdBase, tableName);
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
	 * @param dpdBase Database to work on
	 * @param tableName table to drop
	 * @param delayedAlter if true the statement is put on the table stack instead of being executed
	 *
	 * @exception Exception general errors
	 */
	public void dropTable(DBConnection con, String dpdBase, String tableName, boolean delayedAlter) throws Exception {
		XPath.newInstance("//Database[@id='"+con.dbType+"']");
		// The DropTable template is filled with database and table name; the statement runs with
		// executeQuery's second argument false, unlike index creation.
		String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/DropTable")).getValue();
		SQL = SQL.replaceAll("\\@@Database", dpdBase);
		SQL = SQL.replaceAll("\\@@TableName", tableName);
		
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
			addToTableStack(SQL, dpdBase);
		} else {
			this.executeQuery(con, false, SQL);
		}
		
	}
	
	/**
	 * Creates / Checks a system user and its user group
	 *
	 * @param con a connected DBConnection instance
	 * @param dpdBase Database to work on
	 *
	 * @exception Exception general errors
	 */
	public void createSysUser(DBConnection con, String dpdBase) throws Exception {
		Statement st = null;
		ResultSet rs = null;
		
		// The schema suffix is computed before the try block, so a failure there happens before
		// any statement is opened.
		String suffix = this.getSchemaSuffix(dpdBase);
		
		try {
			int usergroupnr = 0;
			XPath.newInstance("//Database[@id='"+con.dbType+"']");
			String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/SelectSysUserGrp")).getValue();
			SQL = SQL.replaceAll("\\@@Database", dpdBase);
			SQL = SQL.replaceAll("\\@@Suffix", suffix);
			
			st = con.c.createStatement();
			rs = st.executeQuery(SQL);
			rs.next();
			
			// The first query is expected to return a count in column 1; a trimmed "0" means the
			// system user group does not exist yet.
			if(rs.getString(1).trim().equals("0")) {
				long nr = dMax(con, ((con.dbType == 'S') ? dpdBase : dpdBase), "XXNUTZ", "XXNNR");
				
				// The new group number is one above the value dMax returns for XXNNR in XXNUTZ;
				// for example, 41 gives group 42.
				usergroupnr = (int)(nr + 1);
				
				rs.close();
				rs = null;
				st.close();
				st = null;
				
				this.executeQuery(con, false, ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/CreateSysUserGrp")).getValue().replaceAll("\\@@Database", dpdBase).replaceAll("\\@@Suffix", suffix).replaceAll("\\@@Nr", usergroupnr+""));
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
			
			SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/SelectSysUser")).getValue().replaceAll("\\@@Database", dpdBase).replaceAll("\\@@Suffix", suffix);
			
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
				
				int usernr = (int)(dMax(con, ((con.dbType == 'S') ? dpdBase : dpdBase), "XXNUTZ", "XXNNR") + 1);
				this.executeQuery(con, false, ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/CreateSysUser")).getValue().replaceAll("\\@@Database", dpdBase).replaceAll("\\@@Suffix", suffix).replaceAll("\\@@Nr", usernr+""));
				// @@NrGrp must be replaced before @@Nr; in the other order, "@@NrGrp" would first
				// turn into "<usernr>Grp" and the link would point at the wrong number.
				this.executeQuery(con, false, ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/CreateSysUserCon")).getValue().replaceAll("\\@@Database", dpdBase).replaceAll("\\@@NrGrp", usergroupnr+"").replaceAll("\\@@Nr", usernr+"").replaceAll("\\@@Suffix", suffix));
				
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
	 * @param dpdBase Database to work on
	 *
	 * @exception Exception general errors
	 */
	public void distributeKeys(DBConnection con, String dpdBase) throws Exception {
		String suffix = this.getSchemaSuffix(dpdBase);
		
		XPath.newInstance("//Database[@id='"+con.dbType+"']");
		// The xsschl statement always runs before xspar, each with @@Database and @@Suffix filled
		// in.
		String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/distributeKeys/xsschl")).getValue();
		this.executeQuery(con, false, SQL.replaceAll("\\@@Database", dpdBase).replaceAll("\\@@Suffix", suffix));
		
		SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/distributeKeys/xspar")).getValue();
		this.executeQuery(con, false, SQL.replaceAll("\\@@Database", dpdBase).replaceAll("\\@@Suffix", suffix));
		
	}
	
	/**
	 * Runs the configured deleteHist0 statement
	 *
	 * @param con a connected DBConnection instance
	 * @param dpdBase Database to work on
	 *
	 * @exception Exception general errors
	 */
	public void deleteHist0(DBConnection con, String dpdBase) throws Exception {
		String suffix = this.getSchemaSuffix(dpdBase);
		
		XPath.newInstance("//Database[@id='"+con.dbType+"']");
		// A single template run without delay; any SQL error propagates to the caller.
		String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/deleteHist0")).getValue();
		this.executeQuery(con, false, SQL.replaceAll("\\@@Database", dpdBase).replaceAll("\\@@Suffix", suffix));
	}
	
	/**
	 * Runs the configured createStrOTZuord statement
	 *
	 * @param con a connected DBConnection instance
	 * @param dpdBase Database to work on
	 *
	 * @exception Exception general errors
	 */
	public void createStrOTZuord(DBConnection con, String dpdBase) throws Exception {
		String suffix = this.getSchemaSuffix(dpdBase);
		
		XPath.newInstance("//Database[@id='"+con.dbType+"']");
		String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/createStrOTZuord")).getValue();
		this.executeQuery(con, false, SQL.replaceAll("\\@@Database", dpdBase).replaceAll("\\@@Suffix", suffix));
	}
	
	/**
	 * Get the SystemName for Tables
	 *
	 * @param con SQL connection
	 * @param dpdBase Database name
	 * @param strTable tablename to check
	 *
	 * @return tablename if the DB is DB2 - the given tablename in upper case if another DB is in use
	 */
	private String getDB2TableSystemName(DBConnection con, String dpdBase, String strTable) {
		ResultSet rs = null;
		Statement ps = null;
		// The upper-cased input is the default result, returned unchanged for every type except
		// 'D' and whenever the 'D' lookup fails.
		String ret = strTable.toUpperCase();
		
		try {
		
			if(con.dbType == 'D') {
				try {
					XPath.newInstance("//Database[@id='"+con.dbType+"']");
					String SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='"+con.dbType+"']/SelectForeignLongName")).getValue();
					SQL = SQL.replaceAll("\\@@Database", dpdBase);
					SQL = SQL.replaceAll("\\@@TableName", ret);
					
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
}
