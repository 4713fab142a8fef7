/*
 * Static helpers that install or update a database through the DBTools singleton and record each
 * outcome in an XML log file. getDBStrukturAsXML, getTriggerAsXML and getStoredProceduresAsXML
 * read definitions from a live database into JDOM documents and return them as XML text.
 * writeInstallDataAsXML writes table data into an encrypted file. createDB, createAllTables,
 * createAllForeigns, createSpecialTriggers, createStoredProcedures and createData build a new
 * database. updateDBStruktur compares a target structure with the current one table by table and
 * rebuilds keys, indexes, triggers or whole tables where they differ. The log calls append raw
 * text to one file: writeLogInitialise first, writeLogNewDatabase and writeLogCloseDatabase around
 * the messages, writeLogEnd last.
 */
package com.mivorio.cabs;

import com.mivorio.cabs.db.DBConnection;
import com.mivorio.cabs.db.DBException;
import com.mivorio.cabs.db.DBTools;
import com.mivorio.cabs.xml.XMLTools;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.ProcessingInstruction;
import org.jdom.xpath.XPath;

/**
 * All members are static and keep no state of their own; the shared DBTools instance carries the
 * table stack, the foreign key stack, the query script and the parent component between calls, so
 * those calls act on the same instance.
 */
public class Tools {

	/**
	 * Liefert die Datenbankstruktur einer DB als XML
	 * 
	 * @param con
	 *            Datenbank
	 * @param dbName
	 *            Name der Datenbank
	 * @param pb
	 *            Fortschrittsanzeige
	 * @param detailed
	 *            Modus (Vollständig)
	 * @return XML-String
	 * @throws SQLException
	 * @throws DBException
	 */
	static public String getDBStrukturAsXML(final DBConnection con, String dbName, JProgressBar pb, boolean detailed) throws SQLException, DBException {
		final DBTools dbt = DBTools.getInstance();

		// The processing instruction is added before the root element, so it sits at the top of
		// the output and points a viewer at res/table.xsl for rendering.
		ProcessingInstruction pi = new ProcessingInstruction("xml-stylesheet", "type=\"text/xsl\" href=\"res/table.xsl\"");
		Document doc = new Document();
		doc.addContent(pi);

		final Element root = new Element("Database");
		doc.setRootElement(root);

		// The name is stored upper-cased. updateDBStruktur finds tables in the current structure
		// by matching dbName.toUpperCase() against this attribute, so a structure made here
		// matches that lookup.
		root.setAttribute("name", dbName.toUpperCase());

		// For a database that does not exist the result is an empty string, not an empty Database
		// document, and the progress bar is left untouched.
		if (dbt.existsDatabase(con, dbName)) {
			final XMLTools xt = new XMLTools();

			try {
				XPath.newInstance("TableList/TableName");

				List<String> tables = dbt.getTableListAsList(con, dbName);

				// The maximum is the full table count. Skipped tables still advance the bar at
				// 102, but a table whose definition throws does not, so the bar can stop short of
				// its maximum.
				pb.setMaximum(tables.size());
				pb.setValue(0);

				Stream<String> stream = tables.stream();

				// The tables are handled one after another in list order, so TableDef elements are
				// added to root in that order; root, pb and con are used from inside the lambda,
				// which is why they are final or never reassigned.
				stream.sequential().forEach(tableName -> {

					try {
						// With dbType 'S' the table DTPROPERTIES, in any letter case, is left out;
						// with dbType 'O' every table whose name contains a dollar sign is left
						// out.
						if (!(con.dbType == 'S' && tableName.toUpperCase().equals("DTPROPERTIES"))) {

							if (!(con.dbType == 'O' && tableName.indexOf("$") > -1)) {

								// Each definition comes back as XML text and is parsed into its
								// own document. The root is detached before it is added to root,
								// because JDOM refuses to add an element that still has a parent.
								Document tmpDoc = xt.convertToDOM(dbt.getTableDef(con, dbName, tableName, detailed));
								Element tmpElem = tmpDoc.getRootElement();
								tmpDoc.detachRootElement();
								root.addContent(tmpElem);
							}
						}
						pb.setValue(pb.getValue() + 1);

					} catch (Exception ex) {
						// A failing table is printed to standard error and the stream moves on to
						// the next table, so one bad table does not stop the export.
						ex.printStackTrace(System.err);
					}
				});

			} catch (JDOMException ja) {
			} catch (Exception e) {
			}
			
			// The document is serialised even when an exception ended the try block early, so a
			// partial list of tables can be returned.
			return xt.convertToXML(doc);
		}
		return "";
	}

	/**
	 * Schreibt Installationsdaten in eine XML-Datei
	 * 
	 * @param con
	 *            Datenbank
	 * @param xmlStructure
	 *            Struktur der Datenbank als XML
	 * @param pb
	 *            Fortschrittsanzeige
	 * @param filename
	 *            XML-Daten Datei
	 * @param keys
	 *            vorhandene Schlüssel
	 * @param sqlExtra
	 *            Befehlsliste
	 * @param testInstall
	 *            Test-Modus
	 * @return true -> erfolgreich
	 */
	static public boolean writeInstallDataAsXML(DBConnection con, String xmlStructure, JProgressBar pb, String filename, ArrayList keys, String[] sqlExtra, boolean testInstall) throws Exception {
		// Writes the install data of every table in xmlStructure to a plain file named filename +
		// ".xml". It then encrypts that file into filename and deletes the plain file. Returns
		// false if the database does not exist; a failed write or encryption is thrown.
		final DBTools dbt = DBTools.getInstance();
		// Example: filename "out/data.bin" gives the plain file "<absolute path of
		// out>/data.bin.xml" next to the target, and the encrypted result goes to "out/data.bin".
		String dataFilename = new File(filename).getAbsolutePath() + ".xml";
		final XMLTools xt = new XMLTools();

		Document structure = xt.convertToDOM(xmlStructure);
		Element dbRoot = (Element) XPath.newInstance("//Database").selectSingleNode(structure);
		// The name is taken from the first Database element. If xmlStructure has none, dbRoot is
		// null and this line throws before any file is touched.
		String dbName = dbRoot.getAttributeValue("name");

		pb.setValue(0);

		if (dbt.existsDatabase(con, dbName)) {

			// An exception in this block removes the plain file and is passed on to the caller.
			try {
				Writer wFile = null; // Schreibt in Datei!

				ListIterator li_tables;

				try {
					// quellen für PreStrukturen herausfinden
					Document dbpdDoc = xt.readXML(DBTools.class.getResourceAsStream("/resources/dbpd.xml"));

					// ResultList als XPath-Selektier-Ergebnis
					List tables = XPath.newInstance("//Database[@name='" + dbName + "']/TableDef").selectNodes(structure);

					// Only TableDef elements under the Database whose name equals dbName are
					// selected, and each one yields a single writeInstallDataTableDef call in
					// document order.
					li_tables = tables.listIterator();
					// One step per table; after the encryption at 208 the bar is set to its
					// maximum.
					pb.setMaximum(tables.size());

					// PreStruktur für Datei laden
					String selectInstallDataHead = ((Element) XPath.newInstance("//Database[@id='" + con.dbType + "']/SelectInstallData/Head").selectSingleNode(dbpdDoc)).getValue();

					// Head and Foot are read from the bundled /resources/dbpd.xml, chosen by the
					// connection's one-letter dbType. If that type has no SelectInstallData entry,
					// the cast value is null and the method throws.
					String selectInstallDataFoot = ((Element) XPath.newInstance("//Database[@id='" + con.dbType + "']/SelectInstallData/Foot").selectSingleNode(dbpdDoc)).getValue();

					// Datei löschen
					File installDataFile;
					installDataFile = new File(dataFilename);
					if (installDataFile.exists()) {
						installDataFile.delete();
					}

					// The path was made absolute at 142, so getParentFile returns a folder here.
					// mkdirs creates every missing level.
					if (!(installDataFile.getParentFile().exists())) {
						installDataFile.getParentFile().mkdirs();
					}

					// Datei zum Schreiben öffnen
					wFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(installDataFile), "UTF-8"));

					// The pattern "\\\\n" matches a backslash followed by n, so a Head value
					// written as the characters A, backslash, n, B ends up as two lines, A and B.
					// Foot is written without this replacement.
					wFile.write(selectInstallDataHead.replaceAll("\\\\n", "\n") + "\n");

					// The same list is handed to every writeInstallDataTableDef call, so whatever
					// one call records in it is visible to the calls for later tables.
					ArrayList addedKeys = new ArrayList();
					while (li_tables.hasNext()) {

						// xmlStructure is parsed again for each table, so each call receives a
						// fresh document rather than the one used for the XPath selection above.
						dbt.writeInstallDataTableDef(con, dbName, ((Element) li_tables.next()).getAttributeValue("TableName"), wFile, addedKeys, xt.convertToDOM(xmlStructure), keys, sqlExtra, testInstall);

						pb.setValue(pb.getValue() + 1);
					}

					wFile.write(selectInstallDataFoot);
					// The writer is closed here so all data is on disk before encryption reads the
					// file. The finally closes it again on failure paths, and closing an already
					// closed writer has no effect.
					wFile.close();

				} finally {
					try {
						wFile.close();
					} catch (Exception ex) {
					}
				}

				// Reads the plain file and writes the encrypted file under filename. The plain
				// file is then deleted, so on success only the encrypted file remains.
				XMLTools.encryptDataFile(dataFilename, filename);
				new File(dataFilename).delete();

				pb.setValue(pb.getMaximum());
			} catch (Exception e) {
				// On any failure the plain file is removed before the exception is rethrown; a
				// file already present under filename is not touched here.
				new File(dataFilename).delete();
				throw e;
			}

		} else {
			// false is returned only when the database does not exist. Every other failure reaches
			// the caller as an exception.
			return false;
		}

		return true;
	}

	/**
	 * Holt TriggerDef aus der DB
	 * 
	 * @param con
	 *            Datenbank
	 * @param dbName
	 *            Name der Datenbank
	 * @param pb
	 *            Fortschrittsanzeige
	 * @return DBString als XML
	 */
	static public String getTriggerAsXML(DBConnection con, String dbName, JProgressBar pb) throws SQLException, DBException {
		final DBTools dbt = DBTools.getInstance();

		Document doc = new Document();

		// The result has the shape root/Database[@id=dbType]/<definition root>.
		// createSpecialTriggers and createStoredProcedures look up their elements under
		// //Database[@id=...] with the same one-letter type.
		Element root = new Element("root");
		doc.setRootElement(root);

		Element dbRoot = new Element("Database");
		dbRoot.setAttribute("id", con.dbType + "");
		root.addContent(dbRoot);

		// The bar has a single step and moves from 0 to 1 only when the definition was read and
		// attached.
		pb.setMaximum(1);
		pb.setValue(0);

		if (dbt.existsDatabase(con, dbName)) {
			final XMLTools xt = new XMLTools();

			try {
				Document tmpDoc = xt.convertToDOM(dbt.getTriggerDef(con, dbName));
				// The clone has no parent, so it can be placed under dbRoot. The original root is
				// detached from the temporary document afterwards.
				Element tmpElem = (Element) tmpDoc.getRootElement().clone();
				tmpDoc.detachRootElement();
				dbRoot.addContent(tmpElem);

				pb.setValue(pb.getValue() + 1);
			} catch (Exception e) {
				// Every failure, including a parse error, is wrapped in an SQLException, so
				// callers only handle the declared exception types.
				throw new SQLException(e);
			}

			return xt.convertToXML(doc);
		}
		// When the database does not exist the result is an empty string, although the bar has
		// already been reset to 0 of 1.
		return "";
	}


	/**
	 * Liefert die StoredProcedures einer DB als XML
	 * 
	 * @param con
	 *            Datenbank
	 * @param dbName
	 *            Name der Datenbank
	 * @param pb
	 *            Fortschrittsanzeige
	 * @return XML als String
	 * 
	 * @throws SQLException
	 * @throws DBException
	 */
	static public String getStoredProceduresAsXML(DBConnection con, String dbName, JProgressBar pb) throws SQLException, DBException {
		final DBTools dbt = DBTools.getInstance();

		Document doc = new Document();

		Element root = new Element("root");
		doc.setRootElement(root);

		// Same shape as getTriggerAsXML. The procedure definitions sit under Database[@id=dbType],
		// where createStoredProcedures searches for a StoredProceduresDef element.
		Element dbRoot = new Element("Database");
		dbRoot.setAttribute("id", con.dbType + "");
		root.addContent(dbRoot);

		pb.setMaximum(1);
		pb.setValue(0);

		if (dbt.existsDatabase(con, dbName)) {
			final XMLTools xt = new XMLTools();

			try {
				// A failed read is passed on to the caller.
				Document tmpDoc = xt.convertToDOM(dbt.getStoredProceduresDef(con, dbName));
				// A clone is attached for the same reason as in getTriggerAsXML: the original root
				// still belongs to tmpDoc.
				Element tmpElem = (Element) tmpDoc.getRootElement().clone();
				tmpDoc.detachRootElement();
				dbRoot.addContent(tmpElem);

				pb.setValue(pb.getValue() + 1);
			} catch (Exception e) {
				throw new SQLException(e);
			}

			return xt.convertToXML(doc);
		}
		// An empty string marks a missing database; the bar stays at 0 of 1.
		return "";
	}

	
	/**
	 * Führt die Aktualisierung für eine Datenbank durch.
	 * 
	 * @param dbName
	 *            Name der Datenbank
	 * @param dbSchema
	 *            Name des Datenbank-Schemas
	 * @param newStructure
	 *            Sollstand
	 * @param curStructure
	 *            Iststand
	 * @param dbSettings
	 *            Einstellungen der Datenbank für Logspace und Dataspace
	 * @param logFileName
	 *            Log-Datei
	 * @param isInteractive
	 *            Interaktiver Modus
	 * @param parent
	 *            Elternfenster für Fehlermeldungen
	 * @param progress
	 *            Fortschrittsanzeige
	 */
	static public void updateDBStruktur(final DBConnection con, String dbName, String dbSchema, Document newStructure, Document curStructure, Document dbSettings, String logFileName, boolean isInteractive, Component parent, JProgressBar progress) throws Exception {
		boolean createdSuccessfully;
		String logMessage, tmpTableName;
		int counter;

		final XMLTools xt = new XMLTools();
		final DBTools dbt = DBTools.getInstance();
		dbt.setParent(parent);

		// The maximum is the number of target tables. The bar is advanced for each table created
		// in the first pass and again for each table found in curStructure in the second pass, so
		// its model can be asked for more steps than the maximum.
		progress.setMaximum(newStructure.getRootElement().getChildren().size());
		progress.setValue(0);

		// First pass: each target table that does not exist yet is created with its foreign keys
		// through the table stack. The result is logged and the table is not otherwise compared.
		List<Element> newTables = newStructure.getRootElement().getChildren();
		ListIterator<Element> li_newTables = newTables.listIterator();
		while (li_newTables.hasNext()) {
			Element newTable = li_newTables.next();

			// DBTools takes table definitions as XML text, so each element is turned into its own
			// document and serialised before every call.
			if (!dbt.existsTable(con, dbName, xt.convertToXML(xt.convertToDOM(newTable)))) {
				// The stack is cleared first, so executeTableStack then runs only what createTable
				// and createForeign queued for this table.
				dbt.clearTableStack(null);
				createTable(con, dbName, dbSchema, xt.convertToDOM(newTable), dbSettings, logFileName, true, isInteractive, parent);
				dbt.createForeign(con, dbSchema, dbName, xt.convertToXML(xt.convertToDOM(newTable)), true, false);
				String error = dbt.executeTableStack(con);
				// executeTableStack signals success with an empty string. null or any text counts
				// as failure, and the text is logged at level 2.
				if (error == null || !error.equals("")) {
					logMessage = "Die Aktualisierung der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde wegen folgendem Fehler abgebrochen: \n" + error;

					writeLogNewMessage(logFileName, logMessage, "updateDBS", 2, null);

					if (isInteractive) {
						JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
					}
				} else {
					writeLogNewMessage(logFileName, "Die Aktualisierung der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde erfolgreich abgeschlossen", "updateDBS", 0, null);
				}

				progress.setValue(progress.getValue() + 1);
			}
		}

		// Second pass: every target table is compared column by column with its entry in
		// curStructure, and then the table is either checked in place or rebuilt.
		li_newTables = newTables.listIterator();
		while (li_newTables.hasNext()) {
			Element newTable = li_newTables.next();

			// With dbType 'S', DTPROPERTIES in any letter case is skipped, matching the export
			// filter in getDBStrukturAsXML.
			if (con.dbType == 'S' && newTable.getAttributeValue("TableName").toUpperCase().equals("DTPROPERTIES")) {
				continue;
			}
			List newColumns = newTable.getChild("ColumnDef").getChildren();

			// The table is looked up under the upper-cased database name, as written by
			// getDBStrukturAsXML, and by its exact table name.
			Element currentTable = (Element) XPath.selectSingleNode(curStructure, "//Database[@name='" + dbName.toUpperCase() + "']/TableDef[@TableName='" + newTable.getAttributeValue("TableName") + "']");

			// Tables without a TableDef in curStructure are skipped, so this pass only touches
			// tables that curStructure already lists.
			if (currentTable == null) {
				continue;
			}

			progress.setValue(progress.getValue() + 1);

			List currentColumns = currentTable.getChild("ColumnDef").getChildren();

			ListIterator li_newColumns = newColumns.listIterator();
			ListIterator li_currentColumns;
			Element newColumn, currentColumn;
			// One row per target column, in ColumnDef order: [0] target cnr, [1] cnr of the
			// current column with the same name, [2] type equal, [3] length equal, [4] default
			// equal, [5] nullability equal. If no current column has that name, entries 1 to 5
			// stay null.
			Object[][] valueMap = new Object[newColumns.size()][6];
			counter = 0;
			
			// Unterschiede zwischen soll-Struktur und ist-Struktur feststellen
			while (li_newColumns.hasNext()) {
				newColumn = (Element) li_newColumns.next();
				li_currentColumns = currentColumns.listIterator();

				valueMap[counter][0] = newColumn.getAttributeValue("cnr");

				while (li_currentColumns.hasNext()) {
					currentColumn = (Element) li_currentColumns.next();

					// Names are compared case-insensitively. The break at 533 keeps the first
					// match, so a later current column with the same name is never looked at.
					if (newColumn.getAttributeValue("name").toUpperCase().equals(currentColumn.getAttributeValue("name").toUpperCase())) {
						valueMap[counter][1] = currentColumn.getAttributeValue("cnr");

						// Both types are mapped through XTypeToDBType. For DECIMAL the length
						// without spaces is appended, so DECIMAL with length "(10, 2)" compares as
						// the mapped name followed by "(10,2)". The target column's name is passed
						// for both sides.
						String newColumnType = dbt.XTypeToDBType(con.dbType, newColumn.getAttributeValue("type"), newColumn.getAttributeValue("name").toUpperCase());
						
						if (newColumn.getAttributeValue("type").trim().equals("DECIMAL")) {
							newColumnType = newColumnType + newColumn.getAttributeValue("length").replaceAll(" ", "");
						}

						String dbColumnType = dbt.XTypeToDBType(con.dbType, currentColumn.getAttributeValue("type"), newColumn.getAttributeValue("name").toUpperCase());
						
						if (currentColumn.getAttributeValue("type").trim().equals("DECIMAL")) {
							dbColumnType = dbColumnType + currentColumn.getAttributeValue("length").replaceAll(" ", "");
						}

						// Datentyp vergleichen
						if (!newColumnType.equals(dbColumnType)) {
							valueMap[counter][2] = false;
						} else {
							valueMap[counter][2] = true;
						}

						// Feldlänge vergleichen
						if (newColumn.getAttribute("length") != null && currentColumn.getAttribute("length") != null) {

							// Lengths are compared only when both columns have one. If either side
							// lacks a length, [3] is set to true at 460.
							String newColumnLength = newColumn.getAttributeValue("length").replaceAll(" ", "");

							// For dbType 'D', a target column whose default is "@@user" is
							// compared as if its length were "(18)", whatever length the XML gives
							// it.
							if (con.dbType == 'D' && newColumn.getAttribute("default") != null && newColumn.getAttributeValue("default").equals("@@user")) {
								newColumnLength = "(18)";
							}

							if (!newColumnLength.equals(currentColumn.getAttributeValue("length").replaceAll(" ", ""))) {
								valueMap[counter][3] = false;
							} else {
								valueMap[counter][3] = true;
							}
							
							// ORACLE: in Byte statt in Zeichen definierte Längen gelten als abweichend
							if (con.dbType == 'O' 
									&& (newColumn.getAttributeValue("type").equals("CHAR") || newColumn.getAttributeValue("type").equals("VARCHAR"))
										&& currentColumn.getAttribute("isCharLength")!=null && !Boolean.parseBoolean(currentColumn.getAttributeValue("isCharLength"))){
								// This runs after the plain comparison, so for CHAR and VARCHAR an
								// equal length text still counts as different when the current
								// column carries isCharLength and it is not "true".
								valueMap[counter][3] = false;
								
							}
						} else {
							valueMap[counter][3] = true;
						}

						// Default-Wert vergleichen!
						if (newColumn.getAttribute("default") != null && currentColumn.getAttribute("default") != null) {
							// Every parenthesis and the outer spaces are removed before comparing,
							// so "((0))" and "0" both become "0". getCleanValue then normalises
							// each value for its own column type.
							String newDefValue = newColumn.getAttributeValue("default").replaceAll(Pattern.quote("("), "").replaceAll(Pattern.quote(")"), "").trim();
							String currentDefValue = currentColumn.getAttributeValue("default").replaceAll(Pattern.quote("("), "").replaceAll(Pattern.quote(")"), "").trim();

							newDefValue = dbt.getCleanValue(con, newColumn.getAttributeValue("type"), newDefValue);
							currentDefValue = dbt.getCleanValue(con, currentColumn.getAttributeValue("type"), currentDefValue);
							
							if (con.dbType == 'D') {
								// For dbType 'D' both defaults are converted with XDefToDBDef
								// using the target column's type and name on both sides, so a
								// changed type does not make the defaults differ by itself.
								newDefValue = dbt.XDefToDBDef(con.dbType, newDefValue, dbt.XTypeToDBType(con.dbType, newColumn.getAttributeValue("type").trim(), newColumn.getAttributeValue("name").trim()), newColumn.getAttributeValue("type").trim());
								currentDefValue = dbt.XDefToDBDef(con.dbType, currentDefValue, dbt.XTypeToDBType(con.dbType, newColumn.getAttributeValue("type").trim(), newColumn.getAttributeValue("name").trim()), newColumn.getAttributeValue("type").trim());
							}

							if (newColumn.getAttributeValue("type").equals("TINYINT") || 
								newColumn.getAttributeValue("type").equals("SMALLINT") || 
								newColumn.getAttributeValue("type").equals("INT") || 
								newColumn.getAttributeValue("type").equals("LONGINT") || 
								newColumn.getAttributeValue("type").equals("DECIMAL") || 
								newColumn.getAttributeValue("type").equals("SMALLMONEY") || 
								newColumn.getAttributeValue("type").equals("MONEY") || 
								newColumn.getAttributeValue("type").equals("FLOAT") || 
								newColumn.getAttributeValue("type").equals("DOUBLE")) {
								
								try {
									// For numeric types both values are reparsed as doubles, so
									// "0", "0.00" and "0 " all become "0.0". Text that does not
									// parse stays as it was.
									currentDefValue = Double.parseDouble(currentDefValue.replaceAll(" ","")) + "";
									newDefValue = Double.parseDouble(newDefValue.replaceAll(" ","")) + "";
								} catch (NumberFormatException nfe) {
									// Keine Zahlen, also nicht parsen ;-)
								}
							}
							
							// A target of "'@@maxDate'" is not compared literally. It matches when
							// the current default equals a fixed text, one for dbType 'O' and
							// "'31.12.9999'" for every other type.
							if (newDefValue.equals("'@@maxDate'")) {
								if (con.dbType == 'O') {
									if (!currentDefValue.equals("'TO_DATE 9999-12-31, YYYY-MM-DD'")) {
										valueMap[counter][4] = false;
									} else {
										valueMap[counter][4] = true;
									}
								} else {
									if (!currentDefValue.equals("'31.12.9999'")) {
										valueMap[counter][4] = false;
									} else {
										valueMap[counter][4] = true;
									}
								}
							} else {
								if (!newDefValue.equals(currentDefValue)) {
									valueMap[counter][4] = false;
								} else {
									valueMap[counter][4] = true;
								}
							}
						} else {
							// When only one side has a default, [4] is false; when neither has
							// one, [4] is true.
							if (newColumn.getAttribute("default") != null || currentColumn.getAttribute("default") != null) {
								valueMap[counter][4] = false;
							} else {
								valueMap[counter][4] = true;
							}
						}

						if ("XXKDATA".equalsIgnoreCase(newColumn.getAttributeValue("name"))) {
							System.out.println("");
						}

						// Nullfähigkeit vergleichen
						boolean newColumnNullable = (newColumn.getAttribute("null") != null && !"false".equalsIgnoreCase(newColumn.getAttributeValue("null")));
						// A column is nullable when its null attribute exists and is not "false"
						// in any letter case. null="FALSE" and a missing attribute both mean not
						// nullable, so these two compare as equal.
						boolean currentColumnNullable = (currentColumn.getAttribute("null") != null && !"false".equalsIgnoreCase(currentColumn.getAttributeValue("null")));

						valueMap[counter][5] = (newColumnNullable == currentColumnNullable);

						break;
					}

				}
				// The row index advances for every target column, matched or not, so row j always
				// belongs to the j-th target column.
				counter++;
			}

			// Feststellen, ob Dataspace korrekt ist
			boolean tableSpaceOk = true;

			// The tablespace is checked only for dbType 'O'. For every other type tableSpaceOk
			// stays true.
			if (con.dbType == 'O') {
				// Dataspace Name
				// dbSettings must contain Database[@name = dbSchema]/Dataspace. Otherwise the cast
				// value is null and getValue fails.
				String dataSpaceSoll = ((Element) XPath.selectSingleNode(dbSettings, "//Database[@name='" + dbSchema + "']/Dataspace")).getValue();

				String dataSpaceIst = dbt.getDataSpace(con, dbName, dbSchema, newTable.getAttributeValue("TableName"), dbSettings);

				// Both names are compared without outer spaces and without regard to letter case.
				if (!(dataSpaceSoll.trim().toUpperCase().equals(dataSpaceIst.trim().toUpperCase()))) {
					tableSpaceOk = false;
				}
			}

			Element analyze = new Element("Analyse");
			Element description = new Element("Analyse");
			for (int j = 0; j < valueMap.length; j++) {
				Element curColumn = new Element("Column");
				// Each Column element takes its name from the target column with cnr j+1, which
				// assumes the target columns are numbered 1 to n in the order the valueMap rows
				// use.
				curColumn.setAttribute("name", ((Element) XPath.newInstance("//TableDef/ColumnDef/Column[@cnr='" + (j + 1) + "']").selectSingleNode(xt.convertToDOM(newTable))).getAttributeValue("name"));
				for (int i = 0; i < valueMap[j].length; i++) {
					switch (i) {
					case 0:
						// Entries are turned into text with + "", so an entry that stayed null
						// appears as the text "null" in the log.
						curColumn.setAttribute("cnrSoll", valueMap[j][i] + "");
						break;
					case 1:
						curColumn.setAttribute("cnrIst", valueMap[j][i] + "");
						break;
					case 2:
						curColumn.setAttribute("type", valueMap[j][i] + "");
						break;
					case 3:
						curColumn.setAttribute("length", valueMap[j][i] + "");
						break;
					case 4:
						curColumn.setAttribute("default", valueMap[j][i] + "");
						break;
					case 5:
						curColumn.setAttribute("null", valueMap[j][i] + "");
						break;
					}
				}
				analyze.addContent(curColumn);
				description.addContent((Element) curColumn.clone());
			}

			// Ends as one plus the index of the last column that needs a change, or 0 when no
			// column needs one, because each hit overwrites the value.
			int changeRequired = 0;
			for (int j = 0; j < valueMap.length; j++) {

				// Spaltenreihenfolge
				if (valueMap[j][0].equals(valueMap[j][1]) || changeRequired != 0) {
					if (// Datentyp
					valueMap[j][2] != null && (Boolean) valueMap[j][2] // Feldlänge
							&& valueMap[j][3] != null && (Boolean) valueMap[j][3]
									// Default-Wert
							&& valueMap[j][4] != null && (Boolean) valueMap[j][4]
									// Isnullable korrigieren
							&& valueMap[j][5] != null && (Boolean) valueMap[j][5]) {
						//OK-Fall
						
					} else {
						//Grundsätzlich soll in allen anderen Fällen angepasst werden
						changeRequired = j + 1;
					}
				} else {
					changeRequired = j + 1;
				}

				// Beschreibung bilden
				String logString = "";

				// The description takes the first matching case in this order: column missing,
				// wrong position, default, nullability, otherwise type or length. Columns with no
				// difference keep an empty text.
				if (valueMap[j][1] == null) {
					logString = "Spalte im Ist-Stand nicht vorhanden";
				} else if (!valueMap[j][0].equals(valueMap[j][1])) {
					logString = "fehlerhafte Spaltenreihenfolge";
				} else if ((Boolean) valueMap[j][2] == true && (Boolean) valueMap[j][3] == true) {
					// alles was nicht Datentyp oder Feldlänge ist wird
					// zuerst geprüft.
					if ((Boolean) valueMap[j][4] == false) {

						// Default-Wert Anpassung!
						Element newCol = ((Element) XPath.selectSingleNode(newStructure, "//Database/TableDef[@TableName='" + (newTable.getAttributeValue("TableName")) + "']/ColumnDef/Column[@cnr='" + (j + 1) + "']"));

						// This branch is reached only when [0] equals [1], so looking up the
						// current column by the target cnr j+1 finds the same column that matched
						// by name.
						String newDef = newCol.getAttributeValue("default");

						Element currentCol = ((Element) XPath.selectSingleNode(curStructure, "//Database/TableDef[@TableName='" + (newTable.getAttributeValue("TableName")) + "']/ColumnDef/Column[@cnr='" + (j + 1) + "']"));
						String currentDef = currentCol.getAttributeValue("default");

						logString = "Standardwertanpassung von " + currentDef + " nach " + newDef;
					} else if ((Boolean) valueMap[j][5] == false) {
						// Nullable anpassen
						Element newCol = ((Element) XPath.selectSingleNode(newStructure, "//Database/TableDef[@TableName='" + (newTable.getAttributeValue("TableName")) + "']/ColumnDef/Column[@cnr='" + (j + 1) + "']"));

						String newDef = newCol.getAttributeValue("null");

						Element currentCol = ((Element) XPath.selectSingleNode(curStructure, "//Database/TableDef[@TableName='" + (newTable.getAttributeValue("TableName")) + "']/ColumnDef/Column[@cnr='" + (j + 1) + "']"));
						String currentDef = currentCol.getAttributeValue("null");

						logString = "Nullfähigkeitsanpassung von " + currentDef + " nach " + newDef;
					}
				} else {
					// Reached when the cnr matches but the type or the length differs; both sides
					// are read again by cnr j+1 to show their type and length.
					Element newCol = (Element) XPath.selectSingleNode(newStructure, "//Database/TableDef[@TableName='" + (newTable.getAttributeValue("TableName")) + "']/ColumnDef/Column[@cnr='" + (j + 1) + "']");
					// The length defaults to an empty text, so VARCHAR with "(20)" reads
					// "VARCHAR(20)" and INT without a length reads "INT".
					String newColumnType = newCol.getAttributeValue("type") + newCol.getAttributeValue("length", "");

					Element curColumn = (Element) XPath.selectSingleNode(curStructure, "//Database/TableDef[@TableName='" + (newTable.getAttributeValue("TableName")) + "']/ColumnDef/Column[@cnr='" + (j + 1) + "']");
					String currentColumnType = curColumn.getAttributeValue("type") + curColumn.getAttributeValue("length", "");

					logString = "Datentyp- bzw. Längenanpassung von " + currentColumnType + " nach " + newColumnType;
					
					//ORACLE - Autoupdate von Längenanpassung auf CharLength
					if (con.dbType == 'O' 
							&& newColumnType.trim().toUpperCase().equals(currentColumnType.trim().toUpperCase())
								&& curColumn.getAttribute("isCharLength")!=null && !Boolean.parseBoolean(curColumn.getAttributeValue("isCharLength"))){
						
						// Example: current "VARCHAR(20)" becomes "VARCHAR(20 Byte)" and target
						// "VARCHAR(20)" becomes "VARCHAR(20 Char)". The last character, the
						// closing parenthesis, is cut off and the unit is added in its place.
						logString = "Spaltenlängenanpassung von " + currentColumnType.trim().substring(0,currentColumnType.length()-1) + " Byte) nach "+newColumnType.trim().substring(0,newColumnType.length()-1)+" Char)";
					}
				}

				// Row j of description belongs to valueMap row j, because both were filled in the
				// same loop order.
				if (!logString.equals("")) {
					((Element) description.getChildren().get(j)).setAttribute("Beschreibung", logString);
				}

			}

			// When no column needs a change and the tablespace is right, the table stays and only
			// its primary key, indexes, foreign keys, triggers and captions are checked. Otherwise
			// the else branch takes the table down and rebuilds it.
			if (changeRequired <= 0 && tableSpaceOk) {

				// Tabelle ist nicht angepasst!
				dbt.clearTableStack(newTable.getAttributeValue("TableName"));

				if (!(newTable.getChild("PrimaryKeyDef") == null)) {
					// The returned code is 0 when the key matches, 1 when none exists and 2 when
					// it differs. Any other value leaves primaryCreationOk false and is logged as
					// a failed creation.
					int existsPrimary = dbt.existsPrimary(con, dbName, newTable.getAttributeValue("TableName"), xt.convertToXML(xt.convertToDOM(newTable.getChild("PrimaryKeyDef"))));

					boolean primaryCreationOk = false;

					switch (existsPrimary) {
					case 0: {
						// Primärschlüssel stimmt überein
						primaryCreationOk = true;
						break;
					}
					case 1: {
						// kein Primärschlüssel vorhanden
						primaryCreationOk = dbt.createPrimary(con, dbName, xt.convertToXML(xt.convertToDOM(newTable)), dbt.getLogSpace(con, dbName, dbSchema, newTable.getAttributeValue("TableName"), dbSettings), true);
						break;
					}
					case 2: {
						// abweichender Primärschlüssel
						// Exported Keys löschen

						try {
							// Keys in other tables that point at this primary key are dropped
							// first. If this throws, dropping and recreating are skipped,
							// primaryCreationOk stays false, and the failure is also logged at
							// 734.
							String[] fks = dbt.dropExportedKeys(con, dbSchema, dbName, newTable.getAttributeValue("TableName"), xt.convertToXML(newStructure), true);
							// The warning appears only when at least one referencing key was
							// actually dropped.
							if (fks.length > 0) {
								logMessage = "Durch die Primärschlüsseländerung der Tabelle '" + newTable.getAttributeValue("TableName") + "' \nwerden darauf verweisende Fremdschlüssel ungültig und somit gelöscht! \nDie korrekten Fremdschlüssel müssen neu eingespielt werden.";
								if (isInteractive) {
									JOptionPane.showMessageDialog(parent, logMessage, "Warnung", JOptionPane.WARNING_MESSAGE);
								}

								writeLogNewMessage(logFileName, logMessage + " Die Exported Keys der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurden erfolgreich gelöscht!", "updateDBS", 0, xt.convertToDOM(newTable));
							}
							try {
								// Primary Key löschen
								dbt.dropPrimary(con, dbName, newTable.getAttributeValue("TableName"), true);

								logMessage = "Der Primärschlüssel der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde erfolgreich gelöscht.";
								writeLogNewMessage(logFileName, logMessage, "updateDBS", 0, xt.convertToDOM(newTable));

								primaryCreationOk = dbt.createPrimary(con, dbName, xt.convertToXML(xt.convertToDOM(newTable)), dbt.getLogSpace(con, dbName, dbSchema, newTable.getAttributeValue("TableName"), dbSettings), true);
							} catch (Exception e) {
								logMessage = "Der Primärschlüssel der Tabelle '" + newTable.getAttributeValue("TableName") + "' konnte nicht gelöscht werden!";
								writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

								if (isInteractive) {
									JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
								}
							}

						} catch (Exception e) {
							logMessage = "Beim Löschen der Exported Keys ist ein Fehler aufgetreten. Die Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde nicht aktualisiert!";
							writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

							if (isInteractive) {
								JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
							}
						}
						break;
					}
					}

					if (primaryCreationOk) {
						// Success is logged only when a key was created (codes 1 and 2), not when
						// the existing key already matched.
						if (existsPrimary > 0) {
							writeLogNewMessage(logFileName, "Der Primärschlüssel der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde erfolgreich angelegt.", "updateDBS", 0, xt.convertToDOM(newTable));
						}
					} else {
						logMessage = "Der Primärschlüssel der Tabelle '" + newTable.getAttributeValue("TableName") + "' konnte nicht angelegt werden!";
						writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

						if (isInteractive) {
							JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
						}
					}
				}

				if (!(newTable.getChild("IndexDef") == null)) {
					// When existsIndexes returns false, or for dbType 'O' the index tablespaces
					// differ, all indexes of the table are dropped and created again from the
					// definition.
					boolean createIndexesAsForeseen = dbt.existsIndexes(con, dbName, newTable.getAttributeValue("TableName"), newTable.getChild("IndexDef"));
					boolean hasCorrectTablespace = true;
					// dbSettings must contain both Dataspace and Logspace for
					// Database[@name=dbSchema]; otherwise the cast value is null and getValue
					// throws.
					if (con.dbType == 'O') {
						// DataSpace ermitteln
						String dataSpaceSoll = ((Element) XPath.selectSingleNode(dbSettings, "//Database[@name='" + dbSchema + "']/Dataspace")).getValue();
						// LogSpace ermitteln
						String logSpaceSoll = ((Element) XPath.selectSingleNode(dbSettings, "//Database[@name='" + dbSchema + "']/Logspace")).getValue();
						hasCorrectTablespace = dbt.checkIndexTablespaceForTable(con, dbName, newTable.getAttributeValue("TableName"), dataSpaceSoll, logSpaceSoll);
					}

					if (!createIndexesAsForeseen || !hasCorrectTablespace) {
						dbt.dropIndexes(con, dbName, newTable.getAttributeValue("TableName"), true);

						if (dbt.createIndizes(con, dbName, xt.convertToXML(xt.convertToDOM(newTable)), dbt.getLogSpace(con, dbName, dbSchema, newTable.getAttributeValue("TableName"), dbSettings), true, false)) {
							writeLogNewMessage(logFileName, "Die Indizes der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde erfolgreich angelegt.", "updateDBS", 0, xt.convertToDOM(newTable));
						} else {
							logMessage = "Die Indizes der Tabelle '" + newTable.getAttributeValue("TableName") + "' konnten nicht angelegt werden!";
							writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

							if (isInteractive) {
								JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}

				if (!(newTable.getChild("ForeignKeyDef") == null)) {
					ListIterator li_fKeys = newTable.getChild("ForeignKeyDef").getChildren().listIterator();
					Element fKey;
					// The check stops at the first ForeignTable that has no key from this table.
					// createForeign then runs for the whole table definition, not only for the
					// missing key.
					boolean allfkExists = true;
					while (li_fKeys.hasNext()) {
						fKey = (Element) li_fKeys.next();

						if (!dbt.existsForeignKey(con, dbName, newTable.getAttributeValue("TableName"), fKey.getAttributeValue("ForeignTable"))) {
							allfkExists = false;
							break;
						}
					}
					if (!allfkExists) {
						createdSuccessfully = dbt.createForeign(con, dbSchema, dbName, xt.convertToXML(xt.convertToDOM(newTable)), true, true);
						if (createdSuccessfully) {
							writeLogNewMessage(logFileName, "Die Foreignkeys der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurden erfolgreich angelegt.", "updateDBS", 0, xt.convertToDOM(newTable));
						} else {
							logMessage = "Die Foreignkeys der Tabelle '" + newTable.getAttributeValue("TableName") + "' konnten nicht angelegt werden!";
							writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

							if (isInteractive) {
								JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}

				// shortCut is the first three characters of the name of the column with cnr 1.
				// Column ABCNR gives trigger names ABC_T_INS and ABC_T_UPD. A name shorter than
				// three characters throws here.
				String shortCut = ((Element) XPath.selectSingleNode(xt.convertToDOM(newTable), "//TableDef/ColumnDef/Column[@cnr='1']")).getAttributeValue("name").substring(0, 3);

				// The insert trigger is dropped and rebuilt for every type except 'O'. The update
				// trigger below is rebuilt for all types.
				if (!(con.dbType == 'O')) {
					if (dbt.existsTrigger(con, dbName, shortCut + "_T_INS")) {
						dbt.dropTriggerByName(con, dbName, shortCut + "_T_INS");
					}

					createdSuccessfully = dbt.createInsertTrigger(con, dbName, xt.convertToXML(xt.convertToDOM(newTable)), true);
					if (createdSuccessfully) {
						writeLogNewMessage(logFileName, "Der Insert-Trigger der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde erfolgreich angelegt.", "updateDBS", 0, xt.convertToDOM(newTable));
					} else {
						logMessage = "Der Insert-Trigger der Tabelle '" + newTable.getAttributeValue("TableName") + "' konnte nicht angelegt werden!";
						writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

						if (isInteractive) {
							JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
						}
					}
				}

				if (dbt.existsTrigger(con, dbName, shortCut + "_T_UPD")) {
					dbt.dropTriggerByName(con, dbName, shortCut + "_T_UPD");
				}

				createdSuccessfully = dbt.createUpdateTrigger(con, dbName, dbSchema, xt.convertToXML(xt.convertToDOM(newTable)), true);
				if (createdSuccessfully) {
					writeLogNewMessage(logFileName, "Der Update-Trigger der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde erfolgreich angelegt.", "updateDBS", 0, xt.convertToDOM(newTable));
				} else {
					logMessage = "Der Update-Trigger der Tabelle '" + newTable.getAttributeValue("TableName") + "' konnte nicht angelegt werden!";
					writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

					if (isInteractive) {
						JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
					}
				}

				// Column captions are synchronised only for dbType 'S', by queuing delete and
				// create queries on the table stack.
				if (con.dbType == 'S') {
					ListIterator liColumn = newTable.getChild("ColumnDef").getChildren().listIterator();
					Element col;
					String curCaption, newCaption;
					ArrayList addSQL = new ArrayList();

					while (liColumn.hasNext()) {
						col = (Element) liColumn.next();
						// The caption is the column element's whole text value, which in JDOM
						// includes the text of any child elements.
						newCaption = col.getValue();

						curCaption = dbt.getColumnDescription(con, dbName, newTable.getAttributeValue("TableName"), col.getAttributeValue("name"));

						// A changed caption queues a delete and then a create. A missing current
						// caption (null) queues only the create, and an empty target caption
						// queues only the delete.
						if (curCaption != null && !curCaption.equals(newCaption)) {
							addSQL.add(dbt.getDeleteColumnDescriptionQuery(con, newTable.getAttributeValue("TableName"), col.getAttributeValue("name")));
						}

						if (newCaption != null && !newCaption.trim().equals("") && !newCaption.equals(curCaption)) {
							addSQL.add(dbt.getCreateColumnDescriptionQuery(con, newTable.getAttributeValue("TableName"), col.getAttributeValue("name"), newCaption));
						}
					}

					if (addSQL.size() > 0) {
						// The Use statement from dbpd.xml is queued ahead of the caption queries,
						// with the literal "@@Database" replaced by dbName; the escaped "\\@" in
						// the pattern matches a plain @.
						dbt.addToTableStack(((Element) XPath.newInstance("//Database[@id='" + con.dbType + "']/Use").selectSingleNode(xt.readXML(DBTools.class.getResourceAsStream("/resources/dbpd.xml")))).getValue().replaceAll("\\@@Database", dbName), dbName);

						dbt.addToTableStack((String[]) addSQL.toArray(new String[] {}), dbName);
					}
				}

				// stack ausführen
				String errorString = dbt.executeTableStack(con);

				// Same rule as at 364: null or any non-empty text from the stack is a failure and
				// is logged at level 2 with the table definition.
				if (errorString == null || !errorString.equals("")) {
					logMessage = "Die Aktualisierung der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde wegen folgendem Fehler abgebrochen: \n" + errorString;
					writeLogNewMessage(logFileName, logMessage, "updateDBS", 2, xt.convertToDOM(newTable));

					if (isInteractive) {
						JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
					}
				} else {
					writeLogNewMessage(logFileName, "Die Aktualisierung der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde erfolgreich abgeschlossen", "updateDBS", 0, xt.convertToDOM(newTable));
				}

			} else {
				// Tabelle ist angepasst, Stack soll gelöscht werden!:
				if (changeRequired > 0) {
					// Logged at level -1 with the description document, which carries the
					// per-column flags and the Beschreibung texts.
					writeLogNewMessage(logFileName, "In der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde eine Abweichung zum Sollstand festgestellt!", "updateDBS", -1, xt.convertToDOM(description));
				}

				if (!tableSpaceOk) {
					writeLogNewMessage(logFileName, "Der Tablespace der Tabelle '" + newTable.getAttributeValue("TableName") + "' ist inkorrekt!", "updateDBS", -1, null);
				}
				// Exported Keys löschen
				dbt.clearTableStack(newTable.getAttributeValue("TableName"));
				// Teardown runs as a chain: exported keys, triggers, indexes, constraints. Each
				// step runs only after the one before it succeeded. A failure logs level 1 and
				// leaves the table as it is at that point.
				String[] fks = new String[] {};
				boolean okExport = false;
				try {
					// fks keeps the value returned for the dropped referencing keys. After a
					// successful data transfer it goes to addToSQLExtraForeignStack and is run
					// once for all tables at 1150.
					fks = dbt.dropExportedKeys(con, dbSchema, dbName, newTable.getAttributeValue("TableName"), xt.convertToXML(newStructure), true);
					writeLogNewMessage(logFileName, "Die Exported Keys der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurden erfolgreich gelöscht!", "updateDBS", 0, xt.convertToDOM(newTable));
					okExport = true;
				} catch (Exception e) {
					logMessage = "Beim Löschen der Exported Keys ist ein Fehler aufgetreten. Die Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde nicht aktualisiert!";
					writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

					if (isInteractive) {
						JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
					}
				}

				if (okExport) {
					boolean okTrigger = false;
					try {
						// Trigger löschen
						dbt.dropTrigger(con, dbName, newTable.getAttributeValue("TableName"));
						writeLogNewMessage(logFileName, "Die Trigger der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurden erfolgreich gelöscht!", "updateDBS", 0, xt.convertToDOM(newTable));
						okTrigger = true;
					} catch (Exception e) {
						logMessage = "Beim Löschen der Trigger ist ein Fehler aufgetreten. Die Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde nicht aktualisiert!";
						writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

						if (isInteractive) {
							JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
						}
					}

					if (okTrigger) {

						boolean okIndex = false;
						try {
							// Indizes löschen
							dbt.dropIndexes(con, dbName, newTable.getAttributeValue("TableName"), true);
							writeLogNewMessage(logFileName, "Die Indizes der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurden erfolgreich gelöscht!", "updateDBS", 0, xt.convertToDOM(newTable));
							okIndex = true;
						} catch (Exception e) {
							logMessage = "Beim Löschen der Indizes ist ein Fehler aufgetreten. Die Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde nicht aktualisiert!";
							writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

							if (isInteractive) {
								JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
							}
						}

						if (okIndex) {
							boolean okConstraints = false;
							try {
								// Constraints löschen
								dbt.dropConstraints(con, dbName, newTable.getAttributeValue("TableName"));
								writeLogNewMessage(logFileName, "Die Constraints der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurden erfolgreich gelöscht!", "updateDBS", 0, xt.convertToDOM(newTable));
								okConstraints = true;
							} catch (Exception e) {
								logMessage = "Beim Löschen der Constraints ist ein Fehler aufgetreten. Die Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde nicht aktualisiert!";
								writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

								if (isInteractive) {
									JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
								}
							}

							if (okConstraints) {
								// The flag stays true only when no target column matched a current
								// column by name, that is, every [1] entry is null.
								boolean tableAllNew = true;
								for (int i = 0; i < valueMap.length; i++) {
									if (valueMap[i][1] != null) {
										tableAllNew = false;
									}
								}

								// Tabellen komplett ohne alte Spalten werden
								// neu angelegt statt umgefüllt.
								if (tableAllNew) {
									// With no column to keep, the table is dropped and created
									// again through createTable, so no rows are carried over.
									dbt.dropTable(con, dbName, newTable.getAttributeValue("TableName"), true);

									// Jetzt Tabelle anlegen (inklusive
									// Trigger etc.)
									createTable(con, dbName, dbSchema, xt.convertToDOM(newTable), dbSettings, logFileName, true, isInteractive, parent);

									// Fremdschlüssel nachbauen
									dbt.createForeign(con, dbSchema, dbName, xt.convertToXML(xt.convertToDOM(newTable)), true, false);

									String error = dbt.executeTableStack(con);

									if (error == null || !error.equals("")) {

										logMessage = "Die Aktualisierung der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde wegen folgendem Fehler abgebrochen: \n" + error;
										writeLogNewMessage(logFileName, logMessage, "updateDBS", 2, xt.convertToDOM(newTable));

										if (isInteractive) {
											JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
										}
									} else {
										writeLogNewMessage(logFileName, "Die Aktualisierung der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde erfolgreich abgeschlossen", "updateDBS", 0, xt.convertToDOM(newTable));
									}

								} else {
									// Spalten nach Bedarf löschen
									for (int i = 1; i <= (currentTable.getChild("ColumnDef").getChildren().size()); i++) {
										// The current columns are taken as numbered 1 to n by cnr.
										// A current cnr that no valueMap row names in [1] has no
										// target counterpart and is dropped. Example: current cnrs
										// 1, 2 and 3 with matches to 1 and 3 drop column 2.
										boolean actual = false;

										for (int j = 0; j < valueMap.length; j++) {
											if (valueMap[j][1] != null) {
												// [1] holds the cnr as text; a cnr that is not a
												// number throws NumberFormatException out of the
												// whole method.
												if ((Integer.parseInt((String) valueMap[j][1])) == i) {
													actual = true;
												}
											}
										}

										if (!actual) {
											String dColumn = ((Element) XPath.selectSingleNode(xt.convertToDOM(currentTable), "//TableDef/ColumnDef/Column[@cnr='" + i + "']")).getAttributeValue("name");
											try {
												// Spalte i löschen
												dbt.dropColumn(con, dbName, newTable.getAttributeValue("TableName"), dColumn, true);
												writeLogNewMessage(logFileName, "Die nicht mehr benötigte Spalte '" + dColumn + "' der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde erfolgreich gelöscht!", "updateDBS", 0, xt.convertToDOM(newTable));
											} catch (Exception e) {
												logMessage = "Die nicht mehr benötigte Spalte '" + dColumn + "' der Tabelle '" + newTable.getAttributeValue("TableName") + "' konnte nicht gelöscht werden!";
												writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

												if (isInteractive) {
													JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
												}
											}
										}
									}

									// Tabelle umbenennen
									tmpTableName = newTable.getAttributeValue("TableName") + "_T";

									// Example: for ORDERS the candidates are ORDERS_T, then
									// ORDERS_TT, and so on, until a name is free.
									while (dbt.existsTableByName(con, dbName, tmpTableName)) {
										tmpTableName = tmpTableName + "T";
									}

									if (dbt.renameTable(con, dbName, newTable.getAttributeValue("TableName"), tmpTableName, true)) {
										writeLogNewMessage(logFileName, "Die Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde erfolgreich umbenannt!", "updateDBS", 0, xt.convertToDOM(newTable));

										// Jetzt neu anlegen ...
										int createState = dbt.createTable(con, dbSchema, dbName, xt.convertToXML(xt.convertToDOM(newTable)), dbSettings, true, false);
										String createMessage = "";
										switch (createState) {
										case 0:
											createMessage = "Die Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde erfolgreich angelegt.";
											break;
										case 1:
											createMessage = "Die Tabelle '" + newTable.getAttributeValue("TableName") + "' existiert bereits. Die Tabelle wurde nicht angelegt.";
											break;
										case 2:
											createMessage = "Fehler in der Tabelle '" + newTable.getAttributeValue("TableName") + "'. Die Spalten konnten nicht angelegt werden.";
											break;
										case 3:
											createMessage = "Fehler in der Tabelle '" + newTable.getAttributeValue("TableName") + "'. Der Primärschlüssel konnte nicht angelegt werden.";
											break;
										case 4:
											createMessage = "Fehler in der Tabelle '" + newTable.getAttributeValue("TableName") + "'. Die Indizes konnten nicht angelegt werden.";
											break;
										case 5:
											createMessage = "Fehler in der Tabelle '" + newTable.getAttributeValue("TableName") + "'. Der Update-Trigger konnte nicht angelegt werden.";
											break;
										case 6:
											createMessage = "Fehler in der Tabelle '" + newTable.getAttributeValue("TableName") + "'. Der Insert-Trigger konnte nicht angelegt werden.";
											break;
										}
										writeLogNewMessage(logFileName, createMessage, "updateDBS", createState, xt.convertToDOM(newTable));
										if (isInteractive) {
											// Every non-zero state, including 1 (table already
											// exists), opens an error dialog.
											if (createState > 0) {
												JOptionPane.showMessageDialog(parent, createMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
											}
										}

										if (createState == 0) {
											// Die Tabelle wurde erfolgreich
											// erstellt.

											// Datentransfer beginnen.

											if (dbt.transferData(con, dbName, dbSchema, tmpTableName, newTable.getAttributeValue("TableName"), valueMap, xt.convertToXML(xt.convertToDOM(newTable)), xt.convertToXML(xt.convertToDOM(currentTable)), true, isInteractive)) {
												writeLogNewMessage(logFileName, "Die Datentypen der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurden erfolgreich aktualisiert!", "updateDBS", 0, xt.convertToDOM(newTable));

												// The dropped referencing keys are queued for the
												// final run at 1150 only when the transfer
												// succeeded.
												dbt.addToSQLExtraForeignStack(fks);

												if (dbt.createForeign(con, dbSchema, dbName, xt.convertToXML(xt.convertToDOM(newTable)), true, false)) {
													writeLogNewMessage(logFileName, "Die Fremdschlüssel der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurden erfolgreich aktualisiert!", "updateDBS", 0, xt.convertToDOM(newTable));

													// tmpTabelle löschen

													try {
														// Tabelle tmpTableName
														// löschen
														dbt.dropTable(con, dbName, tmpTableName, true);

														logMessage = "Die temporäre Tabelle '" + tmpTableName + "' wurde erfolgreich gelöscht!";
														writeLogNewMessage(logFileName, logMessage, "updateDBS", 0, xt.convertToDOM(newTable));

														// The stack runs only after the temporary table was
														// dropped. An exception here is logged at level 1
														// and an error text at level 2.
														String error = "";
														try {
															// stack
															// ausführen
															error = dbt.executeTableStack(con);

															if (error == null || !error.equals("")) {
																logMessage = "Die Aktualisierung der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde wegen folgendem Fehler abgebrochen: \n" + error;
																writeLogNewMessage(logFileName, logMessage, "updateDBS", 2, xt.convertToDOM(newTable));

																if (isInteractive) {
																	JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
																}
															} else {
																writeLogNewMessage(logFileName, "Die Aktualisierung der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde erfolgreich abgeschlossen", "updateDBS", 0, xt.convertToDOM(newTable));
															}
														} catch (Exception e) {
															logMessage = "Die Aktualisierung der Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde wegen folgendem Fehler abgebrochen: \n" + e.getMessage();
															writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

															if (isInteractive) {
																JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
															}
														}
													} catch (Exception e) {
														// If the temporary table cannot be dropped, the
														// stack for this table is not run, and the renamed
														// table stays in the database.
														logMessage = "Die temporäre Tabelle '" + tmpTableName + "' konnte nicht gelöscht werden!";
														writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

														if (isInteractive) {
															JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
														}
													}

												} else {
													logMessage = "Die Fremdschlüssel der Tabelle '" + newTable.getAttributeValue("TableName") + "' konnten nicht aktualisiert werden! Die Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde nicht aktualisiert.";
													writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

													if (isInteractive) {
														JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
													}
												}
											} else {
												logMessage = "Die Datentypen der Tabelle '" + newTable.getAttributeValue("TableName") + "' konnten nicht aktualisiert werden! Die Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde nicht aktualisiert.";
												writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

												if (isInteractive) {
													JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
												}
											}
										}
									} else {
										logMessage = "Die Tabelle '" + newTable.getAttributeValue("TableName") + "' konnte nicht umbenannt werden! Die Tabelle '" + newTable.getAttributeValue("TableName") + "' wurde nicht aktualisiert";
										writeLogNewMessage(logFileName, logMessage, "updateDBS", 1, xt.convertToDOM(newTable));

										if (isInteractive) {
											JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
										}
									}

								}
							}
						}
					}
				}
			}
		}
		// After all tables, the queued foreign keys are run once. An exception's message is
		// treated like an error text, so a message of null also counts as failure.
		String error = "";
		try {
			// stack ausführen
			error = dbt.executeExtraForeignKeyStack(con);
		} catch (Exception e) {
			error = e.getMessage();
		}

		if (error == null || !error.equals("")) {

			logMessage = "Die Aktualisierung der Fremdschlüssel führte zu folgenden Fehlern: \n" + error;
			writeLogNewMessage(logFileName, logMessage, "updateDBS", 2, null);

			if (isInteractive) {
				JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			// The success message names dbSchema, while the per-table messages above use table
			// names.
			logMessage = "Die Aktualisierung der Datenbank '" + dbSchema + "' wurde erfolgreich abgeschlossen";
			writeLogNewMessage(logFileName, logMessage, "updateDBS", 0, null);
		}
		
		// Grants are issued for all tables whether or not the steps above reported errors.
		dbt.grantAllTables(con, dbName);

	}

	/**
	 * Anlegen einer neuen Datenbank
	 * 
	 * @param con
	 *            Datenbank
	 * @param dbName
	 *            Scope der Datenbank
	 * @param dbSchema
	 *            Name des Schemas
	 * @param newStructure
	 *            Sollstand
	 * @param logFileName
	 *            Log-Datei
	 * @param isInteractive
	 *            Interaktiver Modus
	 * @param parent
	 *            Elternkomponente
	 */
	static public void createDB(DBConnection con, String dbName, String dbSchema, Document newStructure, String logFileName, boolean isInteractive, Component parent) throws Exception {
		final DBTools dbt = DBTools.getInstance();
		// The comment is written to the query script before the create call, so the script shows
		// which step the following statements belong to.
		dbt.writeCommentToQueryScript("Datenbank '" + dbName + "' anlegen");
		dbt.setParent(parent);

		int result = dbt.createDatabase(con, dbSchema, dbName, newStructure, false);
		String logMessage = "";
		switch (result) {
		case 0: {
			logMessage = "Datenbank '" + dbName + "' wurde erfolgreich angelegt.";
			break;
		}
		case 1: {
			logMessage = "Datenbank '" + dbName + "' existiert bereits. Datenbank wurde nicht angelegt.";
			break;
		}
		case 2: {
			logMessage = "Fehler beim Parsen der XML-Dateien. Datenbank '" + dbName + "' wurde nicht angelegt.";
			break;
		}
		case 3: {
			logMessage = "Fehler beim Ersetzen der Parameter. Datenbank '" + dbName + "' wurde nicht angelegt.";
			break;
		}
		case 4: {
			logMessage = "Fehler beim Erstellen der Datenbank '" + dbName + "'. Prüfen Sie ihre Berechtigung.";
			break;
		}
		}

		// Code 1 (already exists) is logged at -1, other codes as they are. writeLogNewMessage
		// attaches newStructure only for non-zero levels here, so a success writes no structure. A
		// code outside 0 to 4 leaves logMessage empty.
		writeLogNewMessage(logFileName, logMessage, "createDB", (result == 1 ? -1 : result), newStructure);

		// A dialog appears only for codes above 1; "already exists" is logged but not shown.
		if (isInteractive && (result > 1)) {
			JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Erzeugt eine Tabelle
	 * 
	 * @param con
	 *            Datenbank
	 * @param dbName
	 *            Name des Schemas
	 * @param dbSchema
	 *            Scope der Datenbank
	 * @param newStructure
	 * @param dbSettings
	 * @param logFileName
	 *            Log-Datei
	 * @param isTabelleExistiertUpdaten
	 *            Updaten
	 * @param isInteractive
	 *            Interaktiver Modus
	 * @param parent
	 *            Elternkomponente
	 */
	static public void createTable(DBConnection con, String dbName, String dbSchema, Document newStructure, Document dbSettings, String logFileName, boolean isTabelleExistiertUpdaten, boolean isInteractive, Component parent) throws Exception {
		// newStructure is a document for a single table whose root carries TableName; a missing
		// attribute throws here before anything is written.
		String tableName = newStructure.getRootElement().getAttribute("TableName").getValue();
		// DTPROPERTIES is skipped for every dbType, in any letter case, and nothing is logged for
		// it.
		if (tableName.toUpperCase().equals("DTPROPERTIES")) {
			return;
		}

		final DBTools dbt = DBTools.getInstance();
		dbt.writeCommentToQueryScript(tableName);
		dbt.setParent(parent);

		// The table definition is passed as XML text; the flag decides, per its name, whether an
		// existing table is updated.
		int result = dbt.createTable(con, dbSchema, dbName, new XMLTools().convertToXML(newStructure), dbSettings, isTabelleExistiertUpdaten, true);
		String logMessage = "";
		switch (result) {
		case 0: {
			logMessage = "Die Tabelle '" + tableName + "' wurde erfolgreich angelegt.";
			break;
		}
		case 1: {
			logMessage = "Die Tabelle '" + tableName + "' existiert bereits. Die Tabelle wurde nicht angelegt.";
			break;
		}
		case 2: {
			logMessage = "Fehler in der Tabelle '" + tableName + "'. Die Spalten konnten nicht angelegt werden.";
			break;
		}
		case 3: {
			logMessage = "Fehler in der Tabelle '" + tableName + "'. Der Primärschlüssel konnte nicht angelegt werden.";
			break;
		}
		case 4: {
			logMessage = "Fehler in der Tabelle '" + tableName + "'. Die Indizes konnten nicht angelegt werden.";
			break;
		}
		case 5: {
			logMessage = "Fehler in der Tabelle '" + tableName + "'. Der Update-Trigger konnte nicht angelegt werden.";
			break;
		}
		case 6: {
			logMessage = "Fehler in der Tabelle '" + tableName + "'. Der Insert-Trigger konnte nicht angelegt werden.";
			break;
		}
		}

		// The action is "updateDBS" or "createDBS" depending on the flag, and code 1 is logged at
		// level -1 as in createDB.
		writeLogNewMessage(logFileName, logMessage, (isTabelleExistiertUpdaten ? "updateDBS" : "createDBS"), (result == 1 ? -1 : result), newStructure);

		if (isInteractive && (result > 1)) {
			JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Anlegen aller Tabellen
	 * 
	 * @param con
	 *            Datenbank
	 * @param dbName
	 *            Scope der Datenbank
	 * @param dbSchema
	 *            Name des Schemas
	 * @param newStructure
	 *            Sollstand
	 * @param dbSettings
	 *            Einstellungen
	 * @param logFileName
	 *            Log-Datei
	 * @param isUpdateTables
	 *            Updaten
	 * @param isInteractive
	 *            Interaktiver Modus
	 * @param parent
	 *            Elternkomponente
	 * @param progress
	 *            Fortschrittsanzeige
	 */
	static public void createAllTables(DBConnection con, String dbName, String dbSchema, Document newStructure, Document dbSettings, String logFileName, boolean isUpdateTables, boolean isInteractive, Component parent, JProgressBar progress) throws Exception {
		final XMLTools xt = new XMLTools();

		XPath.newInstance("//Database[@name='" + dbSchema + "']");
		// Every child of the first Database element is passed to createTable as a table, so each
		// child needs a TableName attribute.
		List newTables = ((Element) XPath.selectSingleNode(newStructure, "//Database")).getChildren();
		ListIterator li_newTables = newTables.listIterator();
		progress.setMaximum(newTables.size());
		progress.setValue(0);

		while (li_newTables.hasNext()) {

			createTable(con, dbName, dbSchema, xt.convertToDOM((Element) li_newTables.next()), dbSettings, logFileName, isUpdateTables, isInteractive, parent);

			progress.setValue(progress.getValue() + 1);
		}
		
		// Grants run once after the loop, not per table.
		DBTools.getInstance().grantAllTables(con, dbName);
	}

	static public void createSysUser(DBConnection con, String user) {
		try {
			// Every exception is caught here, so the caller does not learn whether the user was
			// created; doSpecialTasks calls the same DBTools method and passes exceptions on.
			DBTools dbt = DBTools.getInstance();
			dbt.createSysUser(con, user);

		} catch (Exception e) {
		}
	}

	/**
	 * Anlegen aller Fremdschlüssel
	 * 
	 * @param con
	 *            Datenbank
	 * @param dbName
	 *            Scope der Datenbank
	 * @param dbSchema
	 *            Name des Schemas
	 * @param newStructure
	 * @param dbSettings
	 * @param logFileName
	 *            Log-Datei
	 * @param isInteractive
	 *            Interaktiver Modus
	 * @param parent
	 *            Elternkomponente
	 * @param progress
	 *            Fortschrittsanzeige
	 */
	static public void createAllForeigns(DBConnection con, String dbName, String dbSchema, Document newStructure, Document dbSettings, String logFileName, boolean isInteractive, Component parent, JProgressBar progress) throws Exception {
		final DBTools dbt = DBTools.getInstance();
		dbt.writeCommentToQueryScript("Fremdschluessel anlegen");
		dbt.setParent(parent);

		final XMLTools xt = new XMLTools();
		String logMessage;

		XPath.newInstance("//Database[@name='" + dbSchema + "']");
		List newTables;
		try {
			// A structure without a Database element makes the cast value null. The exception is
			// caught and the method returns without logging anything and without touching the bar.
			newTables = ((Element) XPath.selectSingleNode(newStructure, "//Database")).getChildren();
		} catch (Exception ex) {
			return;
		}
		ListIterator li_newTables = newTables.listIterator();
		progress.setMaximum(newTables.size());
		progress.setValue(0);
		Element newTable;

		while (li_newTables.hasNext()) {
			newTable = (Element) li_newTables.next();
			// This comparison is exact, so only the upper-case name DTPROPERTIES is skipped,
			// unlike the case-insensitive checks elsewhere.
			if (newTable.getAttribute("TableName").getValue().equals("DTPROPERTIES")) {
				continue;
			}

			int result = 0;
			logMessage = null;

			try {
				// Tables that do not exist are skipped silently: logMessage stays null, result
				// stays 0, so neither a log entry nor a dialog is produced, but the bar still
				// advances.
				if (dbt.existsTable(con, dbName, xt.convertToXML(xt.convertToDOM(newTable)))) {
					if (dbt.createForeign(con, dbSchema, dbName, xt.convertToXML(xt.convertToDOM(newTable)), false, false)) {
						result = 0;
						logMessage = "Der Fremdschlüssel für die Tabelle '" + newTable.getAttribute("TableName").getValue() + "' wurde erfolgreich angelegt.";
					} else {
						// createForeign returning false is logged at level -1 as "already exists".
						result = -1;
						logMessage = "Der Fremdschlüssel für die Tabelle '" + newTable.getAttribute("TableName").getValue() + "' existiert bereits.";
					}
				}

			} catch (Exception e) {
				result = 1;

				String stackMessage = "";
				if (e.getMessage() != null) {
					stackMessage = "\n" + e.getMessage();
				}

				// The exception text, if any, follows the message on its own line.
				logMessage = "Fehler in der Tabelle '" + newTable.getAttribute("TableName").getValue() + "'. Die Fremdschlüssel konnten nicht angelegt werden." + stackMessage;
			}

			if (logMessage != null) {
				writeLogNewMessage(logFileName, logMessage, "createDBS", result, xt.convertToDOM(newTable));
			}

			// Both -1 and 1 open a dialog titled as an error.
			if (isInteractive && (result != 0)) {
				JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
			}

			progress.setValue(progress.getValue() + 1);
		}
	}

	/**
	 * Erzeugt für einen speziellen Use-Fall Trigger
	 * 
	 * @param con
	 *            Datenbank
	 * @param dbName
	 *            Scope der Datenbank
	 * @param dbSchema
	 *            Name des Schema
	 * @param newStructure
	 *            Sollstand
	 * @param logFileName
	 *            Log-Datei
	 * @param isInteractive
	 *            Interaktiver Modus
	 * @param parent
	 *            Elternkomponente
	 * @param progress
	 *            Fortschrittsanzeige
	 */
	static public void createSpecialTriggers(DBConnection con, String dbName, String dbSchema, Document newStructure, String logFileName, boolean isInteractive, Component parent, JProgressBar progress) throws Exception {
		final DBTools dbt = DBTools.getInstance();
		dbt.writeCommentToQueryScript("spezielle Trigger anlegen");
		dbt.setParent(parent);

		final XMLTools xt = new XMLTools();
		String logMessage;
		Element rowTrigger;

		List rowTriggers;
		try {
			// Triggers are read from the TriggerDef under Database[@id=dbType], the shape
			// getTriggerAsXML produces. If it is absent, the method returns without logging or
			// touching the bar.
			rowTriggers = ((Element) XPath.selectSingleNode(newStructure, "//Database[@id='" + con.dbType + "']/TriggerDef")).getChildren();

		} catch (Exception ex) {
			return;
		}

		progress.setMaximum(rowTriggers.size());
		progress.setValue(0);

		ListIterator li_rTrigger = rowTriggers.listIterator();

		while (li_rTrigger.hasNext()) {
			rowTrigger = (Element) li_rTrigger.next();

			// Every trigger element must have a table attribute; one without it throws out of the
			// method.
			if (rowTrigger.getAttribute("table").getValue().equals("DTPROPERTIES")) {
				continue;
			}

			int result = 0;
			logMessage = "";
			try {
				// Return codes: 0 success, 1 failure, 2 created nothing. For 2, the text set on
				// the next line stays in logMessage and only the log write at 1499 is skipped.
				result = dbt.createExtraTrigger(con, dbSchema, dbName, xt.convertToXML(xt.convertToDOM(rowTrigger)));
				logMessage = "Der spezielle Trigger '" + rowTrigger.getAttribute("name").getValue() + "' wurde erfolgreich angelegt.";

				if (result == 1) {
					logMessage = "Bei dem speziellen Trigger '" + rowTrigger.getAttribute("name").getValue() + "' ist ein Fehler aufgetreten. Der Trigger wurde nicht angelegt.";
				}
			} catch (Exception e) {
				// The message carries the exception class name and, when present, its message
				// text.
				String stackMessage = e.getClass().toString() + (e.getMessage() != null ? ": " + e.getMessage() : "");
				result = 1;
				logMessage = "Beim Anlegen des speziellen Triggers '" + rowTrigger.getAttribute("name").getValue() + "' ist folgender Fehler aufgetreten:\n" + stackMessage + "\n Der Trigger wurde nicht angelegt.";
			}

			// 2: Trigger wurde nicht angelegt, kein Log-Eintrag
			if (result != 2) {
				writeLogNewMessage(logFileName, logMessage, "createTR", result, xt.convertToDOM(rowTrigger));
			}

			if (result != 0 && isInteractive) {
				JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
			}

			progress.setValue(progress.getValue() + 1);
		}
	}

	/**
	 * Einspielen der Daten
	 * 
	 * @param con
	 *            Datenbank
	 * @param dbName
	 *            Scope der Datenbank
	 * @param dbSchema
	 *            Name des Schemas
	 * @param dataFile
	 *            Daten
	 * @param logFileName
	 *            Log-Datei
	 * @param parent
	 *            Elternkomponente
	 * @param progress
	 *            Fortschrittsanzeige
	 * @param deleteDataAndSpringForm
	 *            wird nicht ausgewertet
	 */
	static public void createData(DBConnection con, String dbName, String dbSchema, String dataFile, String logFileName, Component parent, JProgressBar progress, Boolean deleteDataAndSpringForm) throws Exception {
		String recordLog;

		String chunk = "";
		int maxLines = 0;

		// Zeilen zählen für die Fortschrittsanzeige
		InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
		char[] buffer = new char[1024];
		while (inputStreamReader.read(buffer) != -1) {
			chunk = new String(buffer);
			maxLines += chunk.replaceAll("[^\n]", "").length();

		}
		inputStreamReader.close();

		String xmlBuffer = "";
		String node = "";

		ArrayList nodeBuffer = new ArrayList();

		final DBTools dbt = DBTools.getInstance();
		dbt.writeCommentToQueryScript("Daten anlegen");
		// These upper-cased names end a record. When one of them closes, the text gathered since
		// it opened goes to the matching DBTools insert method.
		nodeBuffer.add("CREATEDATA");
		nodeBuffer.add("CREATEEINZELSCHL");
		nodeBuffer.add("CREATESCHLGRUPPE");
		nodeBuffer.add("CREATESTRUKTURELEMENT");
		nodeBuffer.add("CREATEBERECHTIGUNG");
		nodeBuffer.add("CREATEBERECHTIGUNGMITBILDSCHIRMTEXT");
		nodeBuffer.add("CREATEBILDSCHIRMTEXT");
		nodeBuffer.add("CREATESTEUERPARAMETER");
		nodeBuffer.add("CREATESTEUERPARAMETERARRAY");
		nodeBuffer.add("CREATESTEUERPARAMETERARRAYEINZELSATZ");
		nodeBuffer.add("CREATEFORMATSTEUERSATZ");
		nodeBuffer.add("EXECUTEQUERY");

		final XMLTools xt = new XMLTools();
		FileInputStream is = new FileInputStream(dataFile);

		XMLEventReader reader = null;

		// 1. XMLInputFactory anlegen
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// External entities are switched off, so entity references in the data file are not
		// resolved from outside sources.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

		// 2. XMLEventReader anlegen
		reader = factory.createXMLEventReader(is);

		String attribute = "";
		String text = "";

		XMLEvent event;
		boolean doSave = true;
		int charPos = 0;

		String logMessage;
		boolean addValue;

		progress.setMaximum(maxLines);
		progress.setValue(0);

		while (reader.hasNext()) {

			event = reader.nextEvent();
			switch (event.getEventType()) {
			case XMLStreamConstants.START_DOCUMENT:
				// Das Parsingereignis Start des Dokuments
				break;
			case XMLStreamConstants.END_DOCUMENT:
				// Das Parsingereignis Ende des Dokuments
				break;
			case XMLStreamConstants.START_ELEMENT:
				// The offset at the start tag is kept. If the end tag reports the same offset, the
				// element had no content and "@@NULL@@" is put between the tags, as in
				// <A>@@NULL@@</A>.
				charPos = event.getLocation().getCharacterOffset();

				// Daten je nach Tag in String-Buffer schreiben
				StartElement se = event.asStartElement();

				// Liefert den Tag-Namen
				node = se.getName().toString();

				if (doSave) {
					// The opening tag of a record, or of CHECKVERFVERSION, empties the buffer, so
					// text between records is dropped.
					if (nodeBuffer.contains(node.toUpperCase()) || node.toUpperCase().equals("CHECKVERFVERSION")) {
						xmlBuffer = "";
					}

					// The element is rebuilt as text. The reader returns attribute values
					// unescaped, so they are escaped again, and & goes first so the entities
					// produced after it are not escaped twice. Example: a<b becomes a&lt;b.
					xmlBuffer += "<" + node;

					// Von dem Objekt der Klasse StartElement erhalten wir nun
					// eine Liste der XML-Attribut-Objekte (Attribute)
					Iterator i = se.getAttributes();
					while (i.hasNext()) {
						Attribute attr = (Attribute) i.next();
						attribute = attr.getValue();

						attribute = attribute.replaceAll("&", "&amp;");
						attribute = attribute.replaceAll("<", "&lt;");
						attribute = attribute.replaceAll(">", "&gt;");
						attribute = attribute.replaceAll("'", "&apos;");
						attribute = attribute.replaceAll("\"", "&quot;");

						xmlBuffer += " " + attr.getName() + "=\"" + attribute + "\"";

					}

					// CHECKVERFVERSION is closed as an empty tag and checked at once. A false
					// result turns off saving until its end tag at 1739, so the records nested
					// inside it are skipped. An exception only logs and leaves saving on.
					if (node.toUpperCase().equals("CHECKVERFVERSION")) {
						xmlBuffer += "/>";

						try {
							addValue = dbt.checkVerfVersion(con, dbName, xmlBuffer);

							doSave = addValue;
						} catch (Exception e) {
							recordLog = xmlBuffer;
							logMessage = "Der Datensatz wurde nicht angelegt, da eine Exception aufgetreten ist. \n" + e.getLocalizedMessage();

							writeLogNewMessage(logFileName, logMessage, "createData", 2, xt.convertToDOMwithError(recordLog));
						}

					} else {
						xmlBuffer += ">";
					}
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				EndElement ee = event.asEndElement();
				node = ee.getName().toString();

				if (doSave) {
					// leeres Element
					if (charPos == event.getLocation().getCharacterOffset()) {
						xmlBuffer += "@@NULL@@";
					}
					xmlBuffer += "</" + node + ">";

					// Datensatz vollständig: einspielen
					if (nodeBuffer.contains(node.toUpperCase())) {
						// Every name in nodeBuffer matches one of the branches below, so addValue
						// is always set by one of them.
						addValue = false;
						recordLog = xmlBuffer;

						// Backslashes und Apostrophe für das Log escapen
						recordLog = recordLog.replaceAll("\\\\", "\\\\\\\\");
						// Only the log copy is changed, and the insert still uses xmlBuffer. The
						// first replacement doubles each backslash, so C:\x becomes C:\\x, and
						// this line puts a backslash before each &apos;.
						recordLog = recordLog.replaceAll("&apos;", "\\\\&apos;");

						try {
							if (node.toUpperCase().equals("CREATEDATA")) {
								addValue = dbt.insertData(con, dbName, xmlBuffer);
							}

							if (node.toUpperCase().equals("CREATEEINZELSCHL")) {
								addValue = dbt.insertEinzelSchl(con, dbName, xmlBuffer);
							}
							if (node.toUpperCase().equals("CREATESCHLGRUPPE")) {
								addValue = dbt.insertSchlGruppe(con, dbName, xmlBuffer);
							}
							if (node.toUpperCase().equals("CREATESTRUKTURELEMENT")) {
								addValue = dbt.insertStrukturElement(con, dbName, xmlBuffer);
							}
							if (node.toUpperCase().equals("CREATEBERECHTIGUNG")) {
								addValue = dbt.insertBerechtigung(con, dbName, xmlBuffer);
							}
							if (node.toUpperCase().equals("CREATEBERECHTIGUNGMITBILDSCHIRMTEXT")) {
								addValue = dbt.insertBerechtigungMitBildschirmtext(con, dbName, xmlBuffer);
							}
							if (node.toUpperCase().equals("CREATEBILDSCHIRMTEXT")) {
								addValue = dbt.insertBildschirmtext(con, dbName, xmlBuffer);
							}
							if (node.toUpperCase().equals("CREATESTEUERPARAMETER")) {
								addValue = dbt.insertSteuerparameter(con, dbName, xmlBuffer);
							}
							if (node.toUpperCase().equals("CREATESTEUERPARAMETERARRAY")) {
								addValue = dbt.insertSteuerparameterArray(con, dbName, xmlBuffer);
							}
							if (node.toUpperCase().equals("CREATESTEUERPARAMETERARRAYEINZELSATZ")) {
								addValue = dbt.insertSteuerparameterArrayEinzelsatz(con, dbName, xmlBuffer);
							}
							if (node.toUpperCase().equals("CREATEFORMATSTEUERSATZ")) {
								addValue = dbt.insertFormatsteuersatz(con, dbName, xmlBuffer);
							}
							if (node.toUpperCase().equals("EXECUTEQUERY")) {
								addValue = dbt.insertQuery(con, dbName, xmlBuffer);
								// For EXECUTEQUERY a false result means failure: it is thrown and
								// logged at level 2 with a stack trace. For every other record,
								// false is logged at -1 as "already exists".
								if (!addValue) {
									throw new Exception("Fehler bei der Ausführung des SQL-Querys");
								}
							}

							if (addValue) {
								logMessage = "Der Datensatz (" + node + ") wurde erfolgreich angelegt.";
								writeLogNewMessage(logFileName, logMessage, "createData", 0, xt.convertToDOMwithError(recordLog));
							} else {
								logMessage = "Der Datensatz (" + node + ") wurde nicht angelegt, da er bereits existiert.";
								writeLogNewMessage(logFileName, logMessage, "createData", -1, xt.convertToDOMwithError(recordLog));
							}

						} catch (Exception e) {
							// The message comes first and is followed by one stack frame per line.
							String stackMessage = "";
							if (e.getLocalizedMessage() != null) {
								stackMessage = e.getLocalizedMessage() + "\n" + stackMessage;
							}
							for (int i = 0; i < e.getStackTrace().length; i++) {
								stackMessage += e.getStackTrace()[i].toString() + "\n";
							}

							logMessage = "Der Datensatz (" + node + ") wurde nicht angelegt, da eine Exception aufgetreten ist.\n" + stackMessage;
							writeLogNewMessage(logFileName, logMessage, "createData", 2, xt.convertToDOMwithError(recordLog));
						}
						// The buffer is emptied after each record, whether it was inserted,
						// skipped or failed.
						xmlBuffer = "";
					}
				}

				// The end of CHECKVERFVERSION always turns saving back on and empties the buffer,
				// even when its check failed.
				if (node.toUpperCase().equals("CHECKVERFVERSION")) {
					doSave = true;
					xmlBuffer = "";
				}
				break;
			case XMLStreamConstants.CHARACTERS:
				// Daten in der Variablen merken

				Characters c = event.asCharacters();

				text = c.getData();

				// Text gets the same escaping as attribute values; the bar uses the raw text, so
				// escaping does not change the line count.
				text = text.replaceAll("&", "&amp;");
				text = text.replaceAll("<", "&lt;");
				text = text.replaceAll(">", "&gt;");
				text = text.replaceAll("'", "&apos;");
				text = text.replaceAll("\"", "&quot;");
				progress.setValue(progress.getValue() + c.getData().replaceAll("[^\n]", "").length());

				if (doSave) {
					xmlBuffer += text;
				}
				break;
			default:
				// Alle anderen
				break;
			}

		}

		// Set to the maximum at the end, since the counted line feeds need not match the steps
		// taken while parsing.
		progress.setValue(progress.getMaximum());

	}


	/**
	 * Führt spezielle Tasks aus
	 * 
	 * @param con
	 *            Datenbank
	 * @param dbSchema
	 *            Schema der Datenbank
	 */
	static public void doSpecialTasks(DBConnection con, String dbSchema) throws Exception {
		final DBTools dbt = DBTools.getInstance();

		// Unlike Tools.createSysUser, exceptions from DBTools pass through to the caller here.
		dbt.createSysUser(con, dbSchema);

	}

	/**
	 * Legt bei MSSQL das Verzeichnis für die erweiterten gespeicherten
	 * Prozeduren an, falls es noch nicht existiert
	 * 
	 * @param con
	 *            Datenbank
	 * @param dbName
	 *            Name der Datenbank
	 * @param pathToExtendedSP
	 *            Verzeichnis
	 */
	public static void createExtendedStoredProcedures(DBConnection con, String dbName, String pathToExtendedSP) throws Exception {
		DBTools.getInstance();

		// Only for dbType 'S'. The folder and any missing parents are created only when the path
		// does not exist yet.
		if (con.dbType == 'S') {
			File extendedSPPath = new File(pathToExtendedSP);
			if (!extendedSPPath.exists()) {
				new File(pathToExtendedSP).mkdirs();
			}
		}
	}

	/**
	 * Anlegen der Prozeduren
	 * 
	 * @param con
	 *            Datenbank
	 * @param dbName
	 *            Name der Datenbank
	 * @param dbSchema
	 *            Datenbank
	 * @param newStructure
	 * @param logFileName
	 *            Log-Datei
	 * @param isInteractive
	 *            Interaktiver Modus
	 * @param parent
	 *            Elternkomponente
	 * @param progress
	 *            Fortschrittsanzeige
	 */
	public static void createStoredProcedures(DBConnection con, String dbName, String dbSchema, Document newStructure, String logFileName, boolean isInteractive, Component parent, JProgressBar progress) throws Exception {
		final DBTools dbt = DBTools.getInstance();
		dbt.writeCommentToQueryScript("gespeicherte Prozeduren anlegen");
		dbt.setParent(parent);

		final XMLTools xt = new XMLTools();

		int result;
		String logMessage;
		Element procedure;

		List procedures;
		try {
			// Procedures are read from StoredProceduresDef under Database[@id=dbType], the shape
			// getStoredProceduresAsXML produces. Without it the method returns silently.
			procedures = ((Element) XPath.selectSingleNode(newStructure, "//Database[@id='" + con.dbType + "']/StoredProceduresDef")).getChildren();

		} catch (Exception ex) {
			return;
		}

		progress.setMaximum(procedures.size());
		progress.setValue(0);

		ListIterator li_procedure = procedures.listIterator();

		while (li_procedure.hasNext()) {
			procedure = (Element) li_procedure.next();

			result = 0;
			logMessage = "";
			try {
				// Code 1 means the procedure was not created. Unlike createSpecialTriggers, every
				// result is logged at 1872, whatever its code.
				result = dbt.createStoredProcedure(con, dbSchema, dbName, xt.convertToXML(xt.convertToDOM(procedure)));
				logMessage = "Die gespeicherte Prozedur '" + procedure.getAttribute("name").getValue() + "' wurde erfolgreich angelegt.";

				if (result == 1) {
					logMessage = "Bei der gespeicherten Prozedur '" + procedure.getAttribute("name").getValue() + "' ist ein Fehler aufgetreten. Die Prozedur wurde nicht angelegt.";
				}
			} catch (Exception e) {
				String stackMessage = e.getClass().toString() + (e.getMessage() != null ? ": " + e.getMessage() : "");
				result = 1;
				logMessage = "Beim Anlegen der gespeicherten Prozedur '" + procedure.getAttribute("name").getValue() + "' ist folgender Fehler aufgetreten:\n" + stackMessage + "\n Die gespeicherte Prozedur wurde nicht angelegt.";
			}

			writeLogNewMessage(logFileName, logMessage, "createSP", result, xt.convertToDOM(procedure));

			if (result != 0 && isInteractive) {
				JOptionPane.showMessageDialog(parent, logMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
			}

			progress.setValue(progress.getValue() + 1);
		}
		
		// Grants on the procedures are issued once after the loop, whatever the results above.
		dbt.grantStoredProcedure(con, dbName);
	}

	/**
	 * Initialisiert die Log-Datei
	 * 
	 * @param logFileName
	 *            Log-Datei
	 */
	static public void writeLogInitialise(String logFileName) throws Exception {
		// Each call appends, so the file must be missing or empty for the log to stay well-formed.
		// The open root element is closed by writeLogEnd.
		writeToLogFile(logFileName, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		writeToLogFile(logFileName, "<?xml-stylesheet type=\"text/xsl\" href=\"res/log.xsl\"?>\n");
		writeToLogFile(logFileName, "<root>\n");
	}

	/**
	 * Schließt Log-Datei
	 * 
	 * @param logFileName
	 *            Log-Datei
	 */
	static public void writeLogEnd(String logFileName) throws Exception {
		writeToLogFile(logFileName, "</root>\n");
	}

	/**
	 * Öffnet eine neue Datenbank in der Log-Datei
	 * 
	 * @param logFileName
	 *            Log-Datei
	 * @param dbName
	 *            Datenbank
	 */
	static public void writeLogNewDatabase(String logFileName, String dbName) throws Exception {
		// dbName is written without escaping, so a quote or an ampersand in it breaks the XML of
		// the log.
		writeToLogFile(logFileName, "  <Database name=\"" + dbName + "\">\n");
	}

	/**
	 * Schließt Datenbank in der Log-Datei
	 * 
	 * @param logFileName
	 *            Log-Datei
	 */
	static public void writeLogCloseDatabase(String logFileName) throws Exception {
		writeToLogFile(logFileName, "  </Database>\n");
	}

	/**
	 * Hängt eine Nachricht an die Log-Datei an
	 * 
	 * @param logFileName
	 *            Log-Datei
	 * @param message
	 *            Nachricht
	 * @param type
	 *            Typ der Nachricht
	 * @param error
	 *            Fehlercode
	 * @param description
	 *            Beschreibung
	 */
	public static void writeLogNewMessage(String logFileName, String message, String type, int error, Document description) throws Exception {
		final XMLTools xt = new XMLTools();

		String logText = "";
		// The local time is written day first, as in 31.12.2000 23:59:59.
		String time = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());

		String msg = message;
		// & is replaced first; replacing it later would turn the &lt; produced next into &amp;lt;.
		msg = msg.replaceAll("&", "&amp;");
		msg = msg.replaceAll("<", "&lt;");
		msg = msg.replaceAll(">", "&gt;");
		msg = msg.replaceAll("'", "&apos;");
		msg = msg.replaceAll("\"", "&quot;");

		// Level 0 entries other than createData, and entries without a description, are a single
		// empty-tag element. Otherwise the escaped description is serialised, stripped of its XML
		// declaration, and each line starting with a tag is indented by six spaces to nest under
		// message.
		if ((error == 0 && !type.equals("createData")) || description == null) {
			logText = "    <message time=\"" + time + "\" text=\"" + msg + "\" aktion=\"" + type + "\" error=\"" + error + "\"/>\n";
		} else {
			logText = "    <message time=\"" + time + "\" text=\"" + msg + "\" aktion=\"" + type + "\" error=\"" + error + "\">\n" + xt.convertToXML(xt.convertToDOM(quoteElement(description.getRootElement()))).replaceAll(Pattern.quote("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"), "").trim().replaceAll("\n[ ]*\\<", "\n      <") + "\n    </message>\n";
		}
		writeToLogFile(logFileName, logText);
	}

	/**
	 * Schreibt tatsächlich in die Log-Datei
	 * 
	 * @param logFileName
	 *            Log-Datei
	 * @param text
	 *            Text zum Schreiben
	 */
	private static void writeToLogFile(String logFileName, String text) throws Exception {
		Writer wFile = null;

		try {
			// The file is opened in append mode and closed again on each call, so entries are on
			// disk right away and several methods can write to the same path in turn.
			wFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFileName, true), "UTF8"));
			wFile.append(text);
			wFile.flush();
			wFile.close();
			// The writer is set to null after a successful close, so the finally block does not
			// close it a second time.
			wFile = null;

		} catch (Exception e) {
			throw e;

		} finally {
			try {
				wFile.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Escaped die Texte des Elements
	 * 
	 * @param sourceNode
	 *            Element
	 * @return ein gequottetes Element
	 */
	private static Element quoteElement(Element sourceNode) {
		// Builds a copy of the element tree with escaped texts. In attribute values an apostrophe
		// or a quote also gets a backslash in front, so a'b becomes a\&apos;b.
		Element node = new Element(sourceNode.getName());
		for (int i = 0; i < sourceNode.getAttributes().size(); i++) {
			org.jdom.Attribute attr = (org.jdom.Attribute) sourceNode.getAttributes().get(i);
			String value = attr.getValue();
			if (value != null) {
				value = value.replaceAll("&", "&amp;");
				value = value.replaceAll("<", "&lt;");
				value = value.replaceAll(">", "&gt;");
				value = value.replaceAll("\'", "\\\\&apos;");
				value = value.replaceAll("\"", "\\\\&quot;");
			}

			node.setAttribute(attr.getName(), value);
		}
		// Only the element's own text; the children are copied below with theirs.
		String value = sourceNode.getText();
		// The replacement "\\&apos;" stands for a plain &apos; in a regex replacement, so text a'b
		// becomes a&apos;b, with no backslash as in attributes.
		if (value != null) {
			value = value.replaceAll("&", "&amp;");
			value = value.replaceAll("<", "&lt;");
			value = value.replaceAll(">", "&gt;");
			value = value.replaceAll("\'", "\\&apos;");
			value = value.replaceAll("\"", "\\&quot;");
			node.setText(value);
		}

		// Children are added after the text, so in mixed content all of the element's own text
		// ends up ahead of its child elements.
		for (int i = 0; i < sourceNode.getChildren().size(); i++) {
			node.addContent(quoteElement((Element) sourceNode.getChildren().get(i)));
		}
		return node;

	}

	/**
	 * Führt ein SQL-Statement aus
	 * 
	 * @param con
	 *            Datenbank
	 * @param dbName
	 *            Name der Datenbank
	 * @param query
	 *            Befehl
	 * @param logFileName
	 *            Log-Datei
	 * @param parentDialog
	 *            Elternkomponente
	 * @param isInteractive
	 *            Interaktiver Modus
	 */

	public static void executeSQL(DBConnection con, String dbName, String query, String logFileName, Component parentDialog, boolean isInteractive) {

		final XMLTools xt = new XMLTools();
		
		String logMessage;
		String sql = query;

		try {
			DBTools dbt = DBTools.getInstance();

			// Each literal "@@Database" in the query is replaced by dbName before it is run.
			sql = sql.replaceAll("\\@@Database", dbName);

			if (dbt.Execute(con, sql)) {

				// A level 0 entry of this type is written without its description, so the SQLDef
				// element appears in the log only when the command fails.
				Element element = new Element("SQLDef");
				element.setText(sql);

				logMessage = "Der Befehl wurde ausgeführt!";
				writeLogNewMessage(logFileName, logMessage, "executeSQL", 0, xt.convertToDOM(element));

			} else {

				if (isInteractive) {
					JOptionPane.showMessageDialog(parentDialog, "Der Befehl:\n" + sql + "\nkonnte nicht ausgeführt werden!", "Fehler", JOptionPane.ERROR_MESSAGE);
				}

				Element element = new Element("SQLDef");
				element.setText(sql);

				logMessage = "Der Befehl konnte nicht ausgeführt werden!";
				writeLogNewMessage(logFileName, logMessage, "executeSQL", 1, xt.convertToDOM(element));

			}

		} catch (Exception e) {
			// An exception is handled like a false result: dialog and level 1 entry. If writing
			// that entry also fails, the error is dropped.
			try {
				if (isInteractive) {
					JOptionPane.showMessageDialog(parentDialog, "Der Befehl:\n" + sql + "\nkonnte nicht ausgeführt werden!", "Fehler", JOptionPane.ERROR_MESSAGE);
				}

				Element element = new Element("SQLDef");
				element.setText(sql);

				logMessage = "Der Befehl konnte nicht ausgeführt werden!";
				writeLogNewMessage(logFileName, logMessage, "executeSQL", 1, xt.convertToDOM(element));

			} catch (Exception ex) {
			}
		}
	}
	
	public static void copyFile(final InputStream in, final File out, final int chunksize, final boolean allowOverwrite) throws IOException {
		// An existing file is deleted when allowOverwrite is true; otherwise an IOException is
		// thrown and the input stream is not closed.
		if (out.exists()) {
			if (!allowOverwrite) {
				throw new IOException("Cannot overwrite existing file: " + out.getName());
			}
			out.delete();
		}

		// chunksize must be at least 1: with an empty buffer read returns 0 instead of -1 and the
		// loop does not end, and a negative size throws.
		final byte[] buffer = new byte[chunksize];
		int amountRead = 0;
		OutputStream filestream = null;
		try {
			filestream = new FileOutputStream(out);
			while ((amountRead = in.read(buffer)) != -1) {
				filestream.write(buffer, 0, amountRead);
			} /* -- end of while -- */
		} finally {
			// This method closes the caller's input stream. The output stream is closed in the
			// inner finally, so it is closed even when closing the input fails.
			if (in != null) {
				try {
					in.close();
				} finally {
					if (filestream != null) {
						filestream.close();
					}
				}
			}
		}
	} /* -- end of copy method -- */
}
