/*
 * Copies the rows of one table into another as a single INSERT ... SELECT, after checking column
 * by column that each type conversion can hold the data. transferData reads SQL templates for the
 * connection's db.dbType from the shared configuration document dpd. It fills placeholders such as
 * @@Database, @@TableName and @@ColumnName, and builds two lists in step: the target column names
 * and the matching select expressions. Type rules come from the two table-definition XML strings,
 * while value ranges and text lengths are checked against the stored data through helper queries.
 * Any refused or failed column ends the method with false, optionally after a dialog, before the
 * INSERT is run or queued.
 */
package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;

import java.awt.Component;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JOptionPane;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * Apart from parentComp the class keeps no state of its own between calls: the two configuration
 * documents are static and shared by every instance, and transferData keeps all its working values
 * in locals.
 */
public class DBTools {
	private static Document dtc = null;
	private static Document dpd = null;
	/**
	 * Owner of every dialog transferData shows; while it stays null, JOptionPane places its
	 * dialogs on its default frame.
	 */
	private Component parentComp = null;

	/**
	 * Methode zur Datenübertragung zwischen den Tabellen
	 * 
	 * @param db
	 *            Datenbankverbindung
	 * @param basepath
	 *            Datenbankname
	 * @param p_owner1
	 *            wird an createUpdateTrigger weitergegeben
	 * @param tn
	 *            Quelltabelle
	 * @param table
	 *            Zieltabelle
	 * @param v
	 *            Spaltenzuordnung
	 * @param xml
	 *            Tabellendefinition der Zieltabelle
	 * @param tdcxml
	 *            Tabellendefinition der Quelltabelle
	 * @param pstack
	 *            Anweisungen in den Tabellenstack schreiben statt sofort ausführen
	 * @param popup
	 *            Meldungen anzeigen
	 * 
	 */

	public boolean transferData(DBConnection db, String basepath, String p_owner1, String tn, String table, Object[][] v, String xml,
			String tdcxml, boolean pstack, boolean popup) {
		// fn, targetType and sourceType are declared outside the try so the catch block can put
		// them into its message. They keep the values of the last column reached, which is not
		// always the column whose handling failed.
		String fn = "";
		String targetType = "";
		String sourceType = "";

		// One try block covers parsing, lookups, checks and execution. An unparsable length, an
		// absent XPath node or an SQL error therefore all end in the same false result, never in
		// an exception for the caller.
		try {
			/** Instantiate a DOM parser **/
			XMLTools dp = new XMLTools();
			// The lookups below call XPath.selectSingleNode(context, path), the static JDOM form,
			// so each call compiles its own absolute path; the "//Database" expression given to
			// this instance plays no part in them.
			XPath xpe = XPath.newInstance("//Database");
			/** Definition der Zieltabelle laden **/
			Document docxml = dp.convertToDOM(xml);
			/** Definition der Quelltabelle laden **/
			Document docdb = dp.convertToDOM(tdcxml);
			/** Überprüfen ob Tabelle mindestens eine Datensatz hat **/

			String sql = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/SelectCountFromTable")).getValue()
					.replaceAll("\\@@Database", basepath).replaceAll("\\@@TableName", pstack ? table : tn);
			// The count query gets basepath for @@Database and, for @@TableName, table when pstack
			// is set and tn otherwise. With pstack the emptiness test is therefore made under the
			// target table's name rather than the source's.
			Statement statement = db.c.createStatement();
			ResultSet result = statement.executeQuery(sql);
			// The single result row is read without checking the return value of next(); if the
			// template yields no row, getString throws and the catch block returns false.
			result.next();
			// The count is kept as text, so only the exact string "0" counts as an empty table;
			// any other answer leads into the column loop.
			String count = result.getString(1);
			result.close();
			result = null;
			statement.close();
			statement = null;

			// Returning here also skips every type, range and length rule below and every trigger
			// statement. A mapping that would be refused for a filled table therefore succeeds for
			// an empty one.
			if (count.equals("0")) {
				/** Tabelle hat keine Datensätze, nichts zu übertragen **/
				return true;
			}

			/** Nimmt alle InsertData-Vorlagen aus der DBMS-Konfiguration **/
			String head = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/Head")).getValue();
			// The finished statement is head + target column list + mid + mselect + select list +
			// from. firstcolumn supplies one entry of the target list per mapped column, and
			// secondcolumn one entry of the select list.
			String firstcolumn = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/Column1")).getValue();
			// mid and mselect go into the statement verbatim; no placeholder in them is replaced.
			String mid = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/Mid")).getValue();
			String mselect = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/Select")).getValue();
			// secondcolumn is expanded in two stages: the type checks replace @@ColumnName,
			// @@Modifier1 and @@Modifier2, and the NULL handling after them replaces @@IsNull1 and
			// @@IsNull2.
			String secondcolumn = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/Column2")).getValue();
			String from = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/From")).getValue();
			// enable and disable are used only when db.dbType is not 'D', where they are run
			// around the INSERT; for 'D' the triggers are dropped and recreated instead.
			String enable = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/EnableTrigger")).getValue();
			String disable = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/DisableTrigger"))
					.getValue();

			/** Platzhalter für Datenbank und Tabelle ersetzen **/
			head = head.replaceAll("\\@@Database", basepath).replaceAll("\\@@TableName", table);
			// from is the only template whose @@TableName gets the source table tn. head, enable
			// and disable all name the target table, which is what makes the statement copy from
			// tn into table.
			from = from.replaceAll("\\@@Database", basepath).replaceAll("\\@@TableName", tn);
			enable = enable.replaceAll("\\@@Database", basepath).replaceAll("\\@@TableName", table);
			disable = disable.replaceAll("\\@@Database", basepath).replaceAll("\\@@TableName", table);
			// Anfang is one expanded firstcolumn entry, Teil the growing target column list, ganz
			// the current column's select entry and ganzAlles the growing select list. Unless a
			// column is refused, Teil and ganzAlles gain one entry each per mapped column, which
			// keeps the two lists aligned.
			String Anfang = "";
			String Teil = "";
			String ganz = "";
			String ganzAlles = "";
			// tt is the table the data helpers query: dMax, dMaxF, dMaxRound, dMaxLen,
			// dMaxLenRound and getDependTypeOfColumn. Like the count query, it is table when
			// pstack is set and tn otherwise.
			String tt = "";
			if (pstack == true) {
				tt = table;
			} else {
				tt = tn;
			}
			// Each row of v maps one column. v[f][0] is the target column's cnr and v[f][1] the
			// source column's cnr. v[f][2] is null to leave the column out, or a Boolean that,
			// together with v[f][3], selects a copy without type rules. v[f][5] is a Boolean that
			// switches the NULL replacement off.
			for (int f = 0; f < v.length; f++) {
				/** Nimmt die Typen und Längen der Spalten aus den Tabellendefinitionen **/
				Element oExp = (Element) xpe.selectSingleNode(docxml, "//TableDef/ColumnDef/Column[@cnr='" + v[f][0] + "']");
				Element sExp = (Element) xpe.selectSingleNode(docdb, "//TableDef/ColumnDef/Column[@cnr='" + v[f][1] + "']");
				/** Spaltenname aus der Definition der Zieltabelle **/
				Element uExp = (Element) xpe.selectSingleNode(docxml, "//TableDef/ColumnDef/Column[@cnr='" + v[f][0] + "']");
				// fn also replaces @@ColumnName in secondcolumn and is the column name passed to
				// the data helpers on tt. The source column is therefore addressed by the target
				// column's name.
				fn = uExp.getAttributeValue("name");
				// A null in v[f][2] leaves the column out of both lists and skips every check for
				// it. A non-null value must be a Boolean, since it is cast further down.
				if (v[f][2] != null) {
					Anfang = new StringBuffer(firstcolumn).toString().replaceAll("\\@@ColumnName", fn);
					// The target entry joins Teil before its conversion is judged; a later refusal
					// returns false, so a half-built list never reaches the database.
					Teil = Teil + Anfang;
					// ganz starts out as the target entry; each accepted conversion below
					// overwrites it with an expansion of secondcolumn.
					ganz = Anfang;
					// Both type names come from the type attributes of the XML definitions and are
					// compared case-sensitively, except in the MBLOB and MCLOB tests near the end.
					targetType = oExp.getAttributeValue("type");
					sourceType = sExp.getAttributeValue("type");

					// With both flags true the column is copied without any type, range or length
					// rule. Only a 'D' connection whose source column is TIMESTAMP still compares
					// the types.
					if ((Boolean) v[f][2] && (Boolean) v[f][3]) {
						if (!(db.dbType == 'D' && sourceType.equals("TIMESTAMP"))) {
							// Replacing both modifiers with empty strings gives a select entry
							// with no conversion around the column. Every conversion below that
							// needs no modifier uses this same form.
							ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn).replaceAll("\\@@Modifier1", "")
									.replaceAll("\\@@Modifier2", "");
						} else {
							String target = "";
							String source = "";
							// Both types are compared in their database form and uppercased so
							// case does not matter. The target comes from XTypeToDBType applied to
							// the unified type, the source from getDependTypeOfColumn on tt.
							target = XTypeToDBType(db.dbType, targetType, fn).toUpperCase();
							source = getDependTypeOfColumn(db, basepath, tt, fn).toUpperCase();
							// Three outcomes: equal types copy plainly, DATE from TIMESTAMP uses
							// the Date modifiers, and TIMESTAMP from DATE uses the Timestamp
							// modifiers. Any other pair leaves ganz as the target entry set before
							// the type checks.
							if (target.equals(source)) {
								ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn).replaceAll("\\@@Modifier1", "")
										.replaceAll("\\@@Modifier2", "");
							} else if (target.equals("DATE") && source.equals("TIMESTAMP")) {
								String Modifier1conv = "";
								String Modifier2conv = "";
								// The Date modifier pair is read only when this case occurs, from
								// InsertData/Modifier1/Date and Modifier2/Date, and substituted
								// for @@Modifier1 and @@Modifier2.
								Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
										+ "']/InsertData/Modifier1/Date")).getValue();
								Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
										+ "']/InsertData/Modifier2/Date")).getValue();
								ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
										.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
							}
							// This is a separate if rather than else-if; after the DATE case it
							// cannot match too, since target and source would have to be swapped.
							if (target.equals("TIMESTAMP") && source.equals("DATE")) {
								String Modifier1conv = "";
								String Modifier2conv = "";
								Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
										+ "']/InsertData/Modifier1/Timestamp")).getValue();
								Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
										+ "']/InsertData/Modifier2/Timestamp")).getValue();
								ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
										.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
							}
						}
					} else {
						// Non-text sources are handled by source type, each with its own list of
						// allowed targets. CHAR, VARCHAR and CLOB sources go to the final else,
						// which works with character lengths instead.
						if (!(sourceType.equals("CHAR") || sourceType.equals("VARCHAR") || sourceType.equals("CLOB"))) {
							// From TINYINT, the wider numeric types and CLOB copy as is. DECIMAL,
							// CHAR and VARCHAR need room for at least 3 integer digits, and any
							// other target is refused.
							if (sourceType.equals("TINYINT")) {
								if (targetType.equals("SMALLINT") || targetType.equals("INT") || targetType.equals("LONGINT")
										|| targetType.equals("FLOAT") || targetType.equals("DOUBLE") || targetType.equals("MONEY")
										|| targetType.equals("SMALLMONEY") || targetType.equals("CLOB")) {
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("DECIMAL") || targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									String std = "";
									String vor = "";
									// Lengths are written as "(n)" or "(p,s)". The parentheses are
									// stripped one at a time, so a bare "5" parses too, while an
									// empty string makes charAt throw.
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									// For DECIMAL only the digits left of the decimal point count,
									// so fl is precision minus scale; for CHAR and VARCHAR fl is
									// the declared length.
									if (targetType.equals("DECIMAL")) {
										vor = tlen.substring(0, tlen.indexOf(","));
										std = tlen.substring(tlen.indexOf(",") + 1);
										vor = vor.trim();
										std = std.trim();
										// Example: "(7,2)" becomes "7,2", which gives vor 7, std 2
										// and tlen "5".
										tlen = (Integer.parseInt(vor) - Integer.parseInt(std)) + "";
									} else {
										tlen = tlen.trim();
									}
									int fl = Integer.parseInt(tlen);
									// With a limit of 3, DECIMAL(4,2) (fl 2) and CHAR(2) are
									// refused, while DECIMAL(5,2) and VARCHAR(3) pass.
									if (fl < 3) {
										// popup only decides whether the user is told why. The
										// refusal and its false result happen either way, silently
										// when popup is false.
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}

									// Once the declared size is large enough, the value is copied
									// without a modifier.
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else {
									// Every target not listed in the two tests above ends the
									// transfer.
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// -------------------------
							else if (sourceType.equals("SMALLINT")) {
								// From SMALLINT, INT and the wider types copy as is. Text and
								// DECIMAL targets need 5 integer digits, TINYINT depends on the
								// data, and anything else is refused.
								if (targetType.equals("INT") || targetType.equals("LONGINT") || targetType.equals("FLOAT")
										|| targetType.equals("DOUBLE") || targetType.equals("MONEY") || targetType.equals("SMALLMONEY")
										|| targetType.equals("CLOB")) {
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("DECIMAL") || targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									String std = "";
									String vor = "";
									// Parsed as in the TINYINT branch: "(9,4)" gives 9 − 4 = 5 and
									// passes, while "(6,2)" gives 4 and is refused.
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									if (targetType.equals("DECIMAL")) {
										vor = tlen.substring(0, tlen.indexOf(","));
										std = tlen.substring(tlen.indexOf(",") + 1);
										vor = vor.trim();
										std = std.trim();
										tlen = (Integer.parseInt(vor) - Integer.parseInt(std)) + "";
									} else {
										tlen = tlen.trim();
									}
									int fl = Integer.parseInt(tlen);
									if (fl < 5) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}

									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("TINYINT")) {
									// Narrowing to TINYINT is judged by the data, not the
									// declaration. The result of dMax for column fn on tt is
									// compared with 255 when db.dbType is 'S' and with 999
									// otherwise.
									long dmax = dMax(db, basepath, tt, fn);
									if (db.dbType == 'S') {
										// Example: a dMax result of 300 is refused here, but it
										// would pass on any other database type.
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										// Example: 999 passes and 1000 is refused.
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									// An accepted narrowing copies the value without modifiers.
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// --------------------------
							else if (sourceType.equals("INT")) {
								// From INT, LONGINT, FLOAT, DOUBLE, MONEY and CLOB copy as is.
								// Text and DECIMAL targets need 10 integer digits, and TINYINT,
								// SMALLINT and SMALLMONEY depend on the data.
								if (targetType.equals("LONGINT") || targetType.equals("FLOAT") || targetType.equals("DOUBLE")
										|| targetType.equals("MONEY") || targetType.equals("CLOB")) {
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("DECIMAL") || targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									String std = "";
									String vor = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									if (targetType.equals("DECIMAL")) {
										vor = tlen.substring(0, tlen.indexOf(","));
										std = tlen.substring(tlen.indexOf(",") + 1);
										vor = vor.trim();
										std = std.trim();
										tlen = (Integer.parseInt(vor) - Integer.parseInt(std)) + "";
									} else {
										tlen = tlen.trim();
									}
									int fl = Integer.parseInt(tlen);
									// With a limit of 10, DECIMAL(12,2) gives fl 10 and passes;
									// DECIMAL(10,2) gives 8 and VARCHAR(9) gives 9, and both are
									// refused.
									if (fl < 10) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("TINYINT")) {
									// Same TINYINT limits as for a SMALLINT source, applied to the
									// dMax result of the INT column.
									long dmax = dMax(db, basepath, tt, fn);
									if (db.dbType == 'S') {
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("SMALLINT")) {
									long dmax = dMax(db, basepath, tt, fn);
									// SMALLINT allows up to 32767 on every database type except
									// 'O', which allows up to 99999. A dMax result of 40000 is
									// refused on 'S' or 'D' but passes on 'O'.
									if (db.dbType != 'O') {
										if (dmax > 32767) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 99999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("SMALLMONEY")) {
									long dmax = dMax(db, basepath, tt, fn);
									if (db.dbType == 'S') {
										// SMALLMONEY allows at most 214748 on 'S' and 999999
										// elsewhere, so a dMax result of 500000 is refused only on
										// 'S'.
										if (dmax > 214748) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// -----------------------------------------
							else if (sourceType.equals("LONGINT")) {
								// From LONGINT, FLOAT, DOUBLE and CLOB copy as is. Text and
								// DECIMAL targets need 19 integer digits, and every narrower
								// integer or money target depends on the data.
								if (targetType.equals("FLOAT") || targetType.equals("DOUBLE") || targetType.equals("CLOB")) {
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("DECIMAL") || targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									String std = "";
									String vor = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									if (targetType.equals("DECIMAL")) {
										vor = tlen.substring(0, tlen.indexOf(","));
										std = tlen.substring(tlen.indexOf(",") + 1);
										vor = vor.trim();
										std = std.trim();
										tlen = (Integer.parseInt(vor) - Integer.parseInt(std)) + "";
									} else {
										tlen = tlen.trim();
									}
									int fl = Integer.parseInt(tlen);
									// With a limit of 19, DECIMAL(20,1) gives fl 19 and passes;
									// DECIMAL(20,2) and CHAR(18) both give 18 and are refused.
									if (fl < 19) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("TINYINT")) {
									// TINYINT from LONGINT uses the same data limits as the
									// narrower sources: 255 on 'S' and 999 elsewhere.
									long dmax = dMax(db, basepath, tt, fn);
									if (db.dbType == 'S') {
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("SMALLINT")) {
									// SMALLINT from LONGINT: 32767, or 99999 on 'O'.
									long dmax = dMax(db, basepath, tt, fn);
									if (db.dbType != 'O') {
										if (dmax > 32767) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 99999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("INT")) {
									long dmax = dMax(db, basepath, tt, fn);
									// 2147483647 equals Integer.MAX_VALUE and is the limit on
									// every database type; a dMax result of 2147483648 refuses the
									// column.
									if (dmax > 2147483647) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									} else {
										ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
												.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
									}
								} else if (targetType.equals("SMALLMONEY")) {
									// SMALLMONEY from LONGINT uses the same bounds as from INT:
									// 214748 on 'S' and 999999 elsewhere.
									long dmax = dMax(db, basepath, tt, fn);
									if (db.dbType == 'S') {
										if (dmax > 214748) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("MONEY")) {
									long dmax = dMax(db, basepath, tt, fn);
									if (db.dbType == 'S') {
										// Math.pow(2, 63) / 10000 is 922337203685477.58 as a
										// double, and the long cast gives 922337203685477, the
										// largest value accepted on 'S'.
										if (dmax > (long) (Math.pow(2, 63) / 10000)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										long smMax = (long) Math.pow(10, 16);
										// Elsewhere the bound is exclusive: 10^15 or more is
										// refused, so 999999999999999 (15 digits) is the largest
										// accepted value.
										if (dmax >= Math.pow(10, 15)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									// Accepted MONEY from an integer source is copied without a
									// Round modifier.
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// ---------------------------
							else if (sourceType.equals("FLOAT")) {
								// From FLOAT, DOUBLE and CLOB copy as is and text targets compare
								// lengths. DECIMAL, integer and money targets are checked against
								// the data, then need confirmation and get the Round modifiers.
								if (targetType.equals("DOUBLE") || targetType.equals("CLOB")) {
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("DECIMAL")) {
									String tlen = "";
									String std = "";
									String vor = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									vor = tlen.substring(0, tlen.indexOf(","));
									std = tlen.substring(tlen.indexOf(",") + 1);
									vor = vor.trim();
									std = std.trim();
									// Example: "(10,3)" gives vor 10, std 3 and fl 7; std is kept
									// for @@Nachkomma below.
									tlen = (Integer.parseInt(vor) - Integer.parseInt(std)) + "";
									int fl = Integer.parseInt(tlen);
									// fl is compared with dMaxLenRound for column fn, called with
									// 0 as its last argument. With fl 7, a result of 8 refuses the
									// column and a result of 7 passes.
									if (fl < dMaxLenRound(db, basepath, tt, fn, 0)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										// JOptionPane.ERROR_MESSAGE has the value 0, the same as
										// YES_NO_OPTION, so this dialog offers Yes and No. Only
										// No, returned as 1, aborts; Yes, or closing the window
										// (-1), lets the conversion go on.
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										// The question is asked only with popup, so without
										// dialogs the conversion proceeds to rounding without
										// asking.
										if (option == 1) {
											return false;
										}
									}
									String Modifier1conv = "";
									String Modifier2conv = "";
									// The Round modifier pair comes from
									// InsertData/Modifier1/Round and Modifier2/Round; only the
									// second half has a placeholder, @@Nachkomma, replaced before
									// use.
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									// @@Nachkomma gets the target scale, e.g. 3 for DECIMAL(10,3);
									// going through Integer.parseInt turns a written "03" into
									// "3".
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", Integer.parseInt(std) + "");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									// Text targets only need a declared length at least as large
									// as the dMaxLen result for the column, and no rounding is
									// applied. FLOAT into VARCHAR(12) is refused when dMaxLen
									// returns 13.
									String tlen = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									int fl = Integer.parseInt(tlen.trim());
									if (fl < dMaxLen(db, basepath, tt, fn)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}

									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("TINYINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// Integer targets check the dMaxRound result, with 0 as its
									// last argument and cast to long, against the integer limits;
									// the cast drops any fraction the result still has.
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (db.dbType == 'S') {
										// Example: 255 passes on 'S' and 256 is refused; elsewhere
										// values up to 999 pass.
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									// The question comes only after the range check has passed, so
									// the user is never asked about a column that is refused
									// anyway.
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									// @@Nachkomma is set to 0, the same 0 passed to dMaxRound for
									// the range check, so the check and the conversion use one
									// precision.
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// SMALLINT target: the dMaxRound result at 0 is compared with
									// 32767, or with 99999 on 'O'.
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (db.dbType != 'O') {
										if (dmax > 32767) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 99999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("INT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// INT target: the long is compared with 2147483647 on every
									// database type.
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (dmax > 2147483647) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("LONGINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// LONGINT target: the dMaxRound result at 0 is cast to long
									// and, once accepted, is confirmed and rounded with
									// @@Nachkomma 0 like the narrower integer targets.
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (dmax > (long) (Math.pow(2, 63) - 1)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLMONEY")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// Money targets are checked at 4 places: dMaxRound gets 4 and
									// its result is narrowed to float. The Round template later
									// gets @@Nachkomma 4, so check and conversion agree.
									float dmax = (float) dMaxRound(db, basepath, tt, fn, 4);
									if (db.dbType == 'S') {
										// SMALLMONEY: a value above 214748 on 'S', or above 999999
										// elsewhere, is refused.
										if (dmax > 214748) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "4");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("MONEY")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									float dmax = (float) dMaxRound(db, basepath, tt, fn, 4);
									if (db.dbType == 'S') {
										// MONEY on 'S': the bound is (float)(2^63 / 10000), about
										// 9.223372E14 as a float.
										if (dmax > (float) (Math.pow(2, 63) / 10000)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {

										// Elsewhere a value of 10^16 or more is refused here, a
										// bound one digit longer than the 10^15 used for an INT
										// source.
										if (dmax >= (long) Math.pow(10, 16)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "4");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// ---------------------------------------------------------
							else if (sourceType.equals("DOUBLE")) {
								// From DOUBLE, only CLOB copies as is. FLOAT is checked against
								// the data without rounding, and text, integer, money and DECIMAL
								// targets follow the FLOAT-source rules.
								if (targetType.equals("CLOB")) {
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									// Example: "(20)" gives fl 20, which is refused when dMaxLen
									// returns more than 20.
									int fl = Integer.parseInt(tlen.trim());
									if (fl < dMaxLen(db, basepath, tt, fn)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("FLOAT")) {
									// FLOAT from DOUBLE: the float from dMaxF is compared with 3.4
									// * 10^38 narrowed to float. No Round modifier is added, since
									// FLOAT keeps fractions.
									float dmax = dMaxF(db, basepath, tt, fn);
									if (dmax > (float) (3.4 * Math.pow(10, 38))) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("TINYINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// TINYINT from DOUBLE: the same limits, confirmation and
									// rounding to 0 places as from FLOAT.
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (db.dbType == 'S') {
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// SMALLINT from DOUBLE: 32767, or 99999 on 'O', after rounding
									// at 0.
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (db.dbType != 'O') {
										if (dmax > 32767) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 99999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("INT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// INT from DOUBLE: at most 2147483647 after rounding at 0.
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (dmax > 2147483647) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("LONGINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (dmax > (long) (Math.pow(2, 63) - 1)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLMONEY")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// SMALLMONEY from DOUBLE: checked at 4 places as a float,
									// then, after confirmation, rounded with @@Nachkomma 4.
									float dmax = (float) dMaxRound(db, basepath, tt, fn, 4);
									if (db.dbType == 'S') {
										if (dmax > 214748) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "4");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("MONEY")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									float dmax = (float) dMaxRound(db, basepath, tt, fn, 4);
									if (db.dbType == 'S') {
										// On 'S' this compares the float with the long
										// 922337203685477; Java promotes the long to float for the
										// comparison.
										if (dmax > (long) (Math.pow(2, 63) / 10000)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {

										// Elsewhere a value of 10^16 or more is refused, as for a
										// FLOAT source.
										if (dmax >= (long) Math.pow(10, 16)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "4");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("DECIMAL")) {
									String tlen = "";
									String std = "";
									String vor = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									vor = tlen.substring(0, tlen.indexOf(","));
									std = tlen.substring(tlen.indexOf(",") + 1);
									vor = vor.trim();
									std = std.trim();
									// DOUBLE into DECIMAL is tested after the integer and money
									// targets: "(18,4)" gives fl 14, which must be at least the
									// dMaxLenRound result at 0.
									tlen = (Integer.parseInt(vor) - Integer.parseInt(std)) + "";
									int fl = Integer.parseInt(tlen);
									if (fl < dMaxLenRound(db, basepath, tt, fn, 0)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									String Modifier1conv = "";
									String Modifier2conv = "";
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									// Rounding here goes to the target scale std, e.g. 4 for
									// "(18,4)", not to 0.
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", Integer.parseInt(std) + "");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// --------------------------------------------
							else if (sourceType.equals("DECIMAL")) {
								// DECIMAL into DECIMAL compares only the declarations: no query
								// runs and no modifier is applied.
								if (targetType.equals("DECIMAL")) {
									String slength = "0";
									String tlength = "0";
									// vlan is reduced to the source precision and slength to the
									// source scale, so "(10,2)" gives vlan "10" and slength "2".
									String vlan = sExp.getAttributeValue("length");
									slength = sExp.getAttributeValue("length");
									if (vlan.charAt(0) == '(') {
										vlan = vlan.substring(1);
									}
									// The comma and everything after it are cut off for the
									// precision; for a length without a comma, such as "(10)", the
									// trailing ")" is cut instead.
									if (vlan.indexOf(",") > -1) {
										vlan = vlan.substring(0, vlan.indexOf(","));
									}
									if (vlan.endsWith(")")) {
										vlan = vlan.substring(0, vlan.length() - 1);
									}
									vlan = vlan.trim();
									// Without a comma the scale stays 1, so "(10)" is handled as
									// (10,1).
									int sourceScale = 1;
									if (slength.indexOf(",") > -1) {
										if (slength.charAt(slength.length() - 1) == ')') {
											slength = slength.substring(0, slength.length() - 1);
										}
										slength = slength.substring(slength.indexOf(",") + 1);
										slength = slength.trim();
										sourceScale = Integer.parseInt(slength);
									}
									int sourcePrecision = Integer.parseInt(vlan);
									// The target length is split the same way into targetPrecision
									// and targetScale.
									vlan = oExp.getAttributeValue("length");
									tlength = oExp.getAttributeValue("length");
									if (vlan.charAt(0) == '(') {
										vlan = vlan.substring(1);
									}
									if (vlan.indexOf(",") > -1) {
										vlan = vlan.substring(0, vlan.indexOf(","));
									}
									if (vlan.endsWith(")")) {
										vlan = vlan.substring(0, vlan.length() - 1);
									}
									vlan = vlan.trim();
									int targetScale = 1;
									if (tlength.indexOf(",") > -1) {
										if (tlength.charAt(tlength.length() - 1) == ')') {
											tlength = tlength.substring(0, tlength.length() - 1);
										}
										tlength = tlength.substring(tlength.indexOf(",") + 1);
										tlength = tlength.trim();
										targetScale = Integer.parseInt(tlength);
									}
									int targetPrecision = Integer.parseInt(vlan);
									// Neither part may shrink: (10,2) into (12,1) fails on scale,
									// into (8,2) on precision, and into (12,3) passes.
									if (targetPrecision < sourcePrecision || targetScale < sourceScale) {
										if (popup) {
											// This message adds the raw length attributes to both
											// type names, e.g. DECIMAL(10,2) and DECIMAL(8,2).
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
															+ sourceType + sExp.getAttributeValue("length") + " nach " + targetType
															+ oExp.getAttributeValue("length")
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("FLOAT") || targetType.equals("DOUBLE") || targetType.equals("CLOB")) {
									// DECIMAL into FLOAT, DOUBLE or CLOB copies without any check.
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									// A text target from DECIMAL compares its declared length with
									// dMaxLen; nothing is rounded.
									int fl = Integer.parseInt(tlen.trim());
									if (fl < dMaxLen(db, basepath, tt, fn)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}

									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("TINYINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// Integer and money targets from DECIMAL follow the FLOAT
									// rules: a range check on dMaxRound, then confirmation, then
									// Round with 0 or 4 places.
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (db.dbType == 'S') {
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();

									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (db.dbType != 'O') {
										if (dmax > 32767) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 99999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("INT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// INT from DECIMAL: at most 2147483647 after rounding at 0.
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (dmax > 2147483647) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("LONGINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (dmax > (long) (Math.pow(2, 63) - 1)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLMONEY")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// SMALLMONEY from DECIMAL: 214748 on 'S' and 999999 elsewhere,
									// rounded to 4 places.
									float dmax = (float) dMaxRound(db, basepath, tt, fn, 4);
									if (db.dbType == 'S') {
										if (dmax > 214748) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "4");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("MONEY")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									float dmax = (float) dMaxRound(db, basepath, tt, fn, 4);
									if (db.dbType == 'S') {
										if (dmax > (long) (Math.pow(2, 63) / 10000)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {

										// Elsewhere a value of 10^16 or more is refused.
										if (dmax >= (long) Math.pow(10, 16)) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}

									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "4");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// --------------------------------------------
							else if (sourceType.equals("SMALLMONEY")) {
								// From SMALLMONEY, MONEY, FLOAT, DOUBLE and CLOB copy as is and
								// text targets compare lengths. Integer targets round to 0 places
								// and DECIMAL to its own scale.
								if (targetType.equals("FLOAT") || targetType.equals("DOUBLE") || targetType.equals("CLOB")
										|| targetType.equals("MONEY")) {
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									int fl = Integer.parseInt(tlen.trim());
									// Example: VARCHAR(8) is refused when dMaxLen returns 9.
									if (fl < dMaxLen(db, basepath, tt, fn)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");

								} else if (targetType.equals("TINYINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// TINYINT from SMALLMONEY: 255 on 'S' and 999 elsewhere, after
									// rounding at 0.
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (db.dbType == 'S') {
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (db.dbType != 'O') {
										if (dmax > 32767) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 99999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("INT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// INT from SMALLMONEY: at most 2147483647.
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (dmax > 2147483647) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("LONGINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (dmax > Math.pow(2, 63) - 1) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("DECIMAL")) {
									String tlen = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									// std2 and vor2 are parsed straight from "(p,s)". A target
									// length without a comma makes indexOf return -1, so
									// substring(0, -1) throws and the catch block refuses the
									// column.
									int std2 = Integer.parseInt(tlen.substring(tlen.indexOf(",") + 1).trim());
									int vor2 = Integer.parseInt(tlen.substring(0, tlen.indexOf(",")).trim());
									// Example: "(12,4)" gives std2 4, vor2 12 and fl 8, so a
									// dMaxLenRound result of 9 refuses the column.
									int fl = vor2 - std2;
									if (fl < dMaxLenRound(db, basepath, tt, fn, 0)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									String Modifier1conv = "";
									String Modifier2conv = "";
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									// @@Nachkomma takes std2, the target scale, so "(12,4)" rounds
									// to 4 places.
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", std2 + "");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							}
							// ----------------------------------------------
							else if (sourceType.equals("MONEY")) {
								// From MONEY, FLOAT, DOUBLE and CLOB copy as is, and text and
								// DECIMAL targets compare lengths. Integer targets round to 0,
								// while SMALLMONEY gets a range check only.
								if (targetType.equals("FLOAT") || targetType.equals("DOUBLE") || targetType.equals("CLOB")) {
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else if (targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
									String tlen = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									int fl = Integer.parseInt(tlen.trim());
									// Equal lengths are allowed: CHAR(25) passes when dMaxLen
									// returns 25.
									if (fl < dMaxLen(db, basepath, tt, fn)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType + " " + fl
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");

								} else if (targetType.equals("TINYINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// TINYINT from MONEY: 255 or 999 after rounding at 0, then
									// confirmation.
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (db.dbType == 'S') {
										if (dmax > 255) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// SMALLINT from MONEY: 32767, or 99999 on 'O'.
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (db.dbType != 'O') {
										if (dmax > 32767) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 99999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("INT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// INT from MONEY: at most 2147483647.
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (dmax > 2147483647) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("LONGINT")) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									long dmax = (long) dMaxRound(db, basepath, tt, fn, 0);
									if (dmax > (long) (Math.pow(2, 63) - 1)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", "0");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("DECIMAL")) {
									String tlen = "";
									tlen = oExp.getAttributeValue("length");
									if (tlen.charAt(0) == '(') {
										tlen = tlen.substring(1);
									}
									if (tlen.charAt(tlen.length() - 1) == ')') {
										tlen = tlen.substring(0, tlen.length() - 1);
									}
									// DECIMAL from MONEY is parsed like the SMALLMONEY branch, so
									// "(19,4)" gives fl 15.
									int std2 = Integer.parseInt(tlen.substring(tlen.indexOf(",") + 1).trim());
									int vor2 = Integer.parseInt(tlen.substring(0, tlen.indexOf(",")).trim());
									int fl = vor2 - std2;
									if (fl < dMaxLenRound(db, basepath, tt, fn, 0)) {
										if (popup) {
											JOptionPane.showMessageDialog(parentComp,
													"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
															+ " nach " + targetType
															+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
													"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
										}
										return false;
									}
									String Modifier1conv = "";
									String Modifier2conv = "";
									if (popup) {
										int option = JOptionPane
												.showConfirmDialog(
														parentComp,
														"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " werden Nachkommastellen abgeschnitten. Trotzdem fortfahren?",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
														JOptionPane.QUESTION_MESSAGE);
										if (option == 1) {
											return false;
										}
									}
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Round")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Round")).getValue();
									// Rounds to the target scale std2.
									Modifier2conv = Modifier2conv.replaceAll("\\@@Nachkomma", std2 + "");
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								} else if (targetType.equals("SMALLMONEY")) {
									// SMALLMONEY from MONEY is range-checked at 4 places, 214748
									// on 'S' and 999999 elsewhere. It is then copied with no
									// prompt and no Round modifier.
									float dmax = (float) dMaxRound(db, basepath, tt, fn, 4);
									if (db.dbType == 'S') {
										if (dmax > 214748) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									} else {
										if (dmax > 999999) {
											if (popup) {
												JOptionPane.showMessageDialog(parentComp,
														"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																+ sourceType + " nach " + targetType
																+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
														"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
											}
											return false;
										}
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", "").replaceAll("\\@@Modifier2", "");
								} else {
									if (popup) {
										JOptionPane.showMessageDialog(parentComp,
												"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType
														+ " nach " + targetType
														+ " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
												"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
									}
									return false;
								}
							} else if (sourceType.equalsIgnoreCase("MBLOB") && targetType.equalsIgnoreCase("BLOB")) {
								// MBLOB into BLOB and MCLOB into CLOB are the only other accepted
								// pairs; both are matched ignoring case and copied unchanged.
								ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn).replaceAll("\\@@Modifier1", "")
										.replaceAll("\\@@Modifier2", "");
							} else if (sourceType.equalsIgnoreCase("MCLOB") && targetType.equalsIgnoreCase("CLOB")) {
								ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn).replaceAll("\\@@Modifier1", "")
										.replaceAll("\\@@Modifier2", "");
							} else {
								// Every remaining source type is refused, TIMESTAMP included
								// unless both copy flags were set.
								if (popup) {
									JOptionPane.showMessageDialog(parentComp,
											"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType + " nach "
													+ targetType + " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
											"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
								}
								return false;
							}
						} else {
							// Text sources: the declared source length is read so it can be
							// compared with the target's.
							String tlen = "";
							tlen = sExp.getAttributeValue("length");
							// Without a length attribute on the source column the fallback is
							// "(4000)" on 'O' and "(8000)" on 'S'. On other types tlen stays null,
							// the charAt below throws, and the catch block refuses the column.
							if (tlen == null) {
								switch (db.dbType) {
								case 'O':
									tlen = "(4000)";
									break;
								case 'S':
									tlen = "(8000)";
									break;
								default:
									break;
								}
							}
							if (tlen.charAt(0) == '(') {
								tlen = tlen.substring(1);
							}
							if (tlen.charAt(tlen.length() - 1) == ')') {
								tlen = tlen.substring(0, tlen.length() - 1);
							}
							// maxalt is parsed without trim, so only digits may stand between the
							// parentheses; "(50)" gives 50.
							int maxalt = Integer.parseInt(tlen);
							// CLOB takes text of any length unchanged, with no length check.
							if (targetType.equals("CLOB")) {
								ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn).replaceAll("\\@@Modifier1", "")
										.replaceAll("\\@@Modifier2", "");
							} else if (targetType.equals("CHAR") || targetType.equals("VARCHAR")) {
								String tlen2 = "";
								tlen2 = oExp.getAttributeValue("length");
								if (tlen2.charAt(0) == '(') {
									tlen2 = tlen2.substring(1);
								}
								if (tlen2.charAt(tlen2.length() - 1) == ')') {
									tlen2 = tlen2.substring(0, tlen2.length() - 1);
								}
								// maxneu is the target's declared length, parsed the same way as
								// maxalt.
								int maxneu = Integer.parseInt(tlen2);
								boolean details = false;
								// Shortening is considered only when the target is declared
								// shorter than the source. VARCHAR(50) into VARCHAR(20) always
								// gets the Substring modifiers with @@ColumnLength 20.
								if (maxneu < maxalt) {
									// The user is asked only when the dMaxLen result exceeds
									// maxneu. If the column's data never exceeds 20 characters,
									// VARCHAR(50) into VARCHAR(20) is shortened without a
									// question.
									if (dMaxLen(db, basepath, tt, fn) > maxneu) {
										if (popup) {
											int option = JOptionPane
													.showConfirmDialog(
															parentComp,
															"Bei der Konvertierung des Feldes " + fn + " der Tabelle " + table + " von "
																	+ sourceType + " " + maxalt + " nach " + targetType + " " + maxneu
																	+ " werden Zeichen abgeschnitten. Trotzdem fortfahren?",
															"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE,
															JOptionPane.QUESTION_MESSAGE);
											// No (1) aborts; any other answer keeps the Substring
											// modifiers.
											if (option == 1) {
												return false;
											}
										}
									}
									String Modifier1conv = "";
									String Modifier2conv = "";
									Modifier1conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier1/Substring")).getValue();
									Modifier2conv = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType
											+ "']/InsertData/Modifier2/Substring")).getValue();
									// @@ColumnLength in the second Substring half becomes the new
									// length, e.g. "20".
									Modifier2conv = Modifier2conv.replaceAll("\\@@ColumnLength", maxneu + "");
									// CHAR into VARCHAR wraps the whole expression in RTRIM, and
									// on 'O' in NVL with ' ' as well. With modifier halves M1 and
									// M2 the result is NVL(RTRIM(M1 ... M2), ' ').
									if (sourceType.equals("CHAR") && targetType.equals("VARCHAR")) {
										Modifier1conv = "RTRIM(" + Modifier1conv;
										Modifier2conv = Modifier2conv + ")";
										if (db.dbType == 'O') {
											Modifier1conv = "NVL(" + Modifier1conv;
											Modifier2conv = Modifier2conv + ", ' ')";
										}
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
									// details records that the Substring expression was built, so
									// the plain form below is skipped.
									details = true;
								}
								// Reached when the target is at least as long as the source, e.g.
								// CHAR(10) into VARCHAR(20): the column is copied as is apart from
								// the CHAR-to-VARCHAR wrapping.
								if (details == false) {
									String Modifier1conv = "";
									String Modifier2conv = "";
									// Here both halves start empty, so CHAR into VARCHAR on 'O'
									// gives exactly "NVL(RTRIM(" and "), ' ')", and on other types
									// "RTRIM(" and ")".
									if (sourceType.equals("CHAR") && targetType.equals("VARCHAR")) {
										Modifier1conv = "RTRIM(" + Modifier1conv;
										Modifier2conv = Modifier2conv + ")";
										if (db.dbType == 'O') {
											Modifier1conv = "NVL(" + Modifier1conv;
											Modifier2conv = Modifier2conv + ", ' ')";
										}
									}
									ganz = new StringBuffer(secondcolumn).toString().replaceAll("\\@@ColumnName", fn)
											.replaceAll("\\@@Modifier1", Modifier1conv).replaceAll("\\@@Modifier2", Modifier2conv);
								}
							} else {
								// Text sources accept only CLOB, CHAR and VARCHAR as targets.
								if (popup) {
									JOptionPane.showMessageDialog(
											parentComp,
											"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType + " nach "
													+ targetType + " ist nicht möglich. Die Tabelle wurde nicht angelegt!",
											"Konvertierungsfehler", JOptionPane.ERROR_MESSAGE);
								}
								return false;
							}
						}
					}
					String Cuttypea = "";
					String cuttypean = "";

					// The NULL placeholders are simply removed when v[f][5] is true, or unless the
					// source Column has a null attribute and the target Column has none. Only that
					// combination, with v[f][5] false, gets a default in place of NULL.
					if ((Boolean) v[f][5] || !(sExp.getAttribute("null") != null && oExp.getAttribute("null") == null)) {
						Cuttypea = ganz.replaceAll("\\@@IsNull1", "");
						Cuttypea = Cuttypea.replaceAll("\\@@IsNull2", "");

						// With both placeholders removed, the entry joins the select list as
						// built.
						ganzAlles = ganzAlles + Cuttypea;
					} else {
						// NULL-Werte der Quelle durch einen Standardwert des Zieltyps ersetzen
						String isnull1 = "";
						String isnull2 = "";
						String Purename = "";
						// IsNull1 and IsNull2 are read for every column that gets a default; for
						// CLOB targets they are replaced below by the CLOB variants.
						isnull1 = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/IsNull1")).getValue();
						isnull2 = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/IsNull2")).getValue();
						// The default is '' for text types, a value from dtc for TIMESTAMP and 0
						// for every other type. It then passes through getCleanValue and finally
						// replaces @@Default.
						if (targetType.equals("CHAR") || targetType.equals("VARCHAR") || targetType.equals("CLOB")) {
							Purename = "''";
						} else if (targetType.equals("TIMESTAMP")) {
							// TIMESTAMP takes its default from dtc rather than dpd: the depend
							// attribute of the Default whose unified attribute is @@date.
							Purename = ((Element) xpe.selectSingleNode(dtc, "//Database[@id='" + db.dbType + "']/Default[@unified='@@date']"))
									.getAttributeValue("depend");
						} else {
							// Every other target type, numeric or not, gets 0.
							Purename = "0";
						}
						// getCleanValue gets the target type and the raw default, and its result
						// is what goes into the template.
						Purename = getCleanValue(db, targetType, Purename);

						if (targetType.equals("CLOB")) {
							isnull1 = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/IsNull1CLOB"))
									.getValue();
							isnull2 = ((Element) xpe.selectSingleNode(dpd, "//Database[@id='" + db.dbType + "']/InsertData/IsNull2CLOB"))
									.getValue();
						}
						// Only the second half carries @@Default; the first half is inserted as
						// read.
						isnull2 = isnull2.replaceAll("\\@@Default", Purename);
						cuttypean = ganz.replaceAll("\\@@IsNull1", isnull1);
						cuttypean = cuttypean.replaceAll("\\@@IsNull2", isnull2);
						ganzAlles = ganzAlles + cuttypean;
					}
				}
			}
			// Teil is empty only when every v[f][2] was null; then no SQL runs and the method
			// still returns true.
			if (!Teil.equals("")) {
				// Each entry is expected to end in a comma and a space, and the last one is
				// trimmed by turning those two characters into one space: "a, b, " becomes "a, b
				// ". A list shorter than two characters makes charAt throw.
				if (ganzAlles.charAt(ganzAlles.length() - 2) == ',') {
					ganzAlles = ganzAlles.substring(0, ganzAlles.length() - 2) + " ";
				}
				if (Teil.charAt(Teil.length() - 2) == ',') {
					Teil = Teil.substring(0, Teil.length() - 2) + " ";
				}
				// Example: head + "a, b " + mid + mselect + "x, y " + from, with the target
				// columns in the same order as their select entries.
				String temp = head + Teil + mid + mselect + ganzAlles + from;
				// 'D' connections handle triggers by removing and rebuilding them around the
				// INSERT; all other types switch them off and on with the DisableTrigger and
				// EnableTrigger templates.
				if (db.dbType == 'D') {
					// The trigger is dropped before the INSERT is run or queued; dropTrigger
					// receives no pstack argument, unlike the two create calls below.
					this.dropTrigger(db, basepath, table);
					if (pstack) {
						// With pstack the finished statement goes to addToTableStack with basepath
						// instead of running now.
						addToTableStack(temp, basepath);
					} else {
						// executeQuery is called with false and the finished statement.
						executeQuery(db, false, temp);
					}
					// The insert trigger is recreated from the target definition xml, then the
					// update trigger, which also gets p_owner1; both calls receive pstack.
					this.createInsertTrigger(db, basepath, xml, pstack);
					this.createUpdateTrigger(db, basepath, p_owner1, xml, pstack);
				} else {
					if (pstack) {
						// disable, insert and enable go as one three-element array, in that order,
						// so the INSERT sits between switching the triggers off and on again.
						addToTableStack(new String[] { disable, temp, enable }, basepath);
					} else {
						// The same array goes to executeBatch when pstack is false.
						executeBatch(db, new String[] { disable, temp, enable });
					}
				}
			}
			// true means every mapped column was accepted and the statement was run or queued
			// without an exception.
			return true;
		} catch (Exception e) {

			// The message names the last fn, sourceType and targetType; when the failure came from
			// the final execution, these belong to the last column handled, not to a faulty one.
			if (popup) {
				JOptionPane.showMessageDialog(parentComp,
						"Die Konvertierung des Feldes " + fn + " der Tabelle " + table + " von " + sourceType + " nach " + targetType
								+ " ist ein Fehler aufgetreten. Die Tabelle wurde nicht angelegt!", "Konvertierungsfehler",
						JOptionPane.ERROR_MESSAGE);
			}
			// The exception is not passed on, so false is the only signal and callers cannot tell
			// a refused conversion from a database error.
			return false;
		}

	}

}
