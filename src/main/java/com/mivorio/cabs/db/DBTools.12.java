/*
 * Runs generated SQL against a DBConnection and converts column types and default expressions
 * between a unified notation and database-specific forms, using XML mapping documents. Two static
 * lists collect statements: the table stack runs in one pass and stops at the first failure, while
 * the foreign-key stack runs one statement at a time and gathers the failure messages. Every
 * execution path appends each statement, a per-database separator read from dpd, and any error
 * wrapped in FEHLER markers to a shared query log. setQueryLog must run before any execution
 * method, because they all open queryLog and its parent directory. The conversion methods look up
 * dtc by Database id and by a depend/unified attribute pair.
 */
package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class DBTools {
	/**
	 * Holds the Datatype, Timestamp and Default mappings that the conversion methods query by
	 * Database id; it is static, so all instances share it.
	 */
	private static Document 		dtc 						= null;
	/**
	 * Holds the per-database Seperator text and the checkVerfVersion query template that the
	 * execution methods read.
	 */
	private static Document 		dpd 						= null;
	/**
	 * The log file that every execution method appends to; setQueryLog assigns it and starts it
	 * afresh.
	 */
	private static File				queryLog							;

	/**
	 * Static, so every instance adds to and runs the same list; entries run in insertion order,
	 * and a "-- head --" entry is only logged.
	 */
	private static ArrayList		tableStack					= new ArrayList();			//SQLTablestack
	/**
	 * Static list of foreign-key statements; clearExtraForeignKeyStack seeds it with a header
	 * comment that is logged but not executed.
	 */
	private static ArrayList		SQLExtraForeignStack		= new ArrayList();			//SQLFremdschluessel

	/**
	 * Merges child elements that share a name attribute: the first occurrence of each name yields
	 * one element carrying that occurrence's attributes, and its text is the values of all
	 * same-named elements joined in document order. For example, two entries with name="a" and
	 * texts "x" and "y" become one entry with text "xy". The paths start at the root, so the root
	 * of in must be named unitizingElement; a JDOMException makes the method return null.
	 */
	private Element unifyElements(Element in, String unitizingElement, String uniqueSimpleElement){
		String		content		= null;

		try {
			XMLTools xmlTools = new XMLTools();
			Document xDefDOM		= xmlTools.convertToDOM(in);
			XPath.newInstance(unitizingElement);

			ListIterator li = 	null;
			li = XPath.selectNodes(xDefDOM, unitizingElement + "/" + uniqueSimpleElement).listIterator();
			Element out = new Element(unitizingElement);
			while (li.hasNext()){
				Element nextElement		= null;
				content					= "";
				nextElement				= (Element) li.next();
				String identifyValue	= nextElement.getAttributeValue("name");
				// A name already present in out was merged on its first occurrence, so later
				// duplicates are skipped here.
				if (XPath.selectNodes(xmlTools.convertToDOM(out), unitizingElement + "/" + uniqueSimpleElement + "[@name='" + identifyValue + "']").size() > 0)
					continue;
				ListIterator li2 = XPath.selectNodes(xDefDOM, unitizingElement + "/" + uniqueSimpleElement + "[@name='" + identifyValue + "']").listIterator();
				while (li2.hasNext()){
					Element sameNameElement	= (Element) li2.next();
					content		+= sameNameElement.getValue();
				}

				//XObjekt
				Element XObjekt = new Element(uniqueSimpleElement);
				li2 = nextElement.getAttributes().listIterator();
				while (li2.hasNext()) {
					Attribute att = (Attribute) li2.next();
					XObjekt.setAttribute(att.getName(),att.getValue());
				}
				//end XObjekt

				XObjekt.setText(content);
				out.addContent(XObjekt);
			}
			return out;
		} catch (JDOMException jde){return null;}
	}

	/**
	 * Null or empty SQL returns true and writes nothing to the log. When returnValue is true the
	 * statement goes through executeUpdate, otherwise through execute. An SQL failure is logged
	 * and returns false instead of throwing; a failure in opening the log or creating the
	 * statement propagates as an exception.
	 */
	private boolean executeQuery(DBConnection dbc, boolean returnValue, String sqlStmt) throws Exception {

		Statement		stmt		= null;
		BufferedWriter	writer		= null;

		if (sqlStmt == null || sqlStmt.isEmpty()) return true;
		if (sqlStmt.toUpperCase().startsWith("IF (SELECT XWERT FROM XCONFIG"))
			System.out.println("");

		try{
			String SQLseperator = "";

			if (!queryLog.getParentFile().exists() || !queryLog.getParentFile().isDirectory())
				queryLog.getParentFile().mkdirs();

			FileWriter fw = new FileWriter(queryLog, true);

			try {
				XPath.newInstance("//Database[@id='" + dbc.dbType + "']");
				// Only a JDOMException is swallowed, which leaves the separator empty.
				Element EL = (Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType + "']/Seperator");
				SQLseperator = EL.getValue();
			} catch (JDOMException jde) {}

			writer	= new BufferedWriter(fw);
			// For dbType 'S' an extra newline comes before the separator, so the separator sits on
			// its own line.
			writer.write(sqlStmt + (dbc.dbType=='S'?"\n":""));
			writer.write(SQLseperator);
			writer.write("\n\n");
			boolean bOk = false;
			stmt			= dbc.c.createStatement();
			try {
				if (returnValue)stmt.executeUpdate(sqlStmt);
				else			stmt.execute(sqlStmt);
				bOk = true;
			} catch (Exception e) {
				// The error block holds the driver message followed by the failing statement and
				// separator once more.
				writer.write("<FEHLER>\n\n");
				writer.write(e.getLocalizedMessage());
				writer.write(sqlStmt + (dbc.dbType=='S'?"\n":""));
				writer.write(SQLseperator);
				writer.write("</FEHLER>");
				writer.write("\n\n");
			}
			// The finally block still closes the writer and statement on this early return.
			if (!bOk)return false;
			writer.close();
			stmt.close();
			stmt = null;
		}
		finally {
			try{if (writer != null){writer.close();writer = null;}}catch (Exception ignore){}
			try{if (stmt	!= null){stmt.close();stmt = null;}}	catch (Exception ignore){}
		}
		return true;
	}

	/**
	 * Runs the statements in list order on one Statement and logs each one before it runs. It
	 * stops at the first failure, and statements already executed stay applied. The returned
	 * message is always empty; failures surface only as the exception thrown from the catch block.
	 */
	private String executeStack(DBConnection dbConnection, ArrayList stack) throws Exception {

		String			Message		= "";
		BufferedWriter	writer		= null;
		Statement		stmt		= null;
		String			SQLStmt		= null;
		ListIterator	li			= null;
		String			SQLseperator = "";

		try{
			if (!queryLog.getParentFile().exists() || !queryLog.getParentFile().isDirectory())
				queryLog.getParentFile().mkdirs();

			FileWriter fw = new FileWriter(queryLog, true);

			try {
				XPath.newInstance("//Database[@id='" + dbConnection.dbType + "']");
				Element EL = (Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbConnection.dbType + "']/Seperator");
				SQLseperator = EL.getValue();
			} catch (JDOMException jde) {}

			writer	= new BufferedWriter(fw);
			li		= stack.listIterator();
			stmt	= dbConnection.c.createStatement();
			while (li.hasNext()){
				SQLStmt = (String) li.next();
				// The comment test compares the first and last two characters of the trimmed text,
				// so an entry that ends in "--" is also skipped. Each entry must be at least two
				// characters long after trimming, or the substring call throws and the catch block
				// handles it.
				writer.write(SQLStmt + (dbConnection.dbType=='S'?"\n":""));
				// comment lines are only logged, not executed
				if (!SQLStmt.trim().substring(0, 2).equals("--") &&
					!SQLStmt.trim().substring(SQLStmt.trim().length() - 2).equals("--")
				) {
					writer.write(SQLseperator);
					stmt.execute(SQLStmt);
				}
				writer.write("\n\n");
				// Flushing after each statement keeps the log accurate up to the point of a
				// failure.
				writer.flush();
			}
		}
		catch (Exception e){
			// Logs the failing statement and then every statement that was not executed, under a
			// heading, so the log shows exactly what remains. The exception is then rethrown,
			// wrapped.
			writer.write("<FEHLER>\n\n");
			writer.write(e.getLocalizedMessage() + "\n");
			writer.write(SQLStmt + (dbConnection.dbType=='S'?"\n":""));
			writer.write("\n\nverbleibender SQL-Stack:\n");
			if (li != null){
				while (li.hasNext()){
					SQLStmt = (String) li.next();
					writer.write(SQLStmt + (dbConnection.dbType=='S'?"\n":""));
					if (!SQLStmt.trim().substring(0, 2).equals("--") &&
						!SQLStmt.trim().substring(SQLStmt.trim().length() - 2).equals("--")
					) 
						writer.write(SQLseperator);
					writer.write("\n\n");
					writer.flush();
				}
			}
			writer.write("</FEHLER>");
			writer.write("\n\n");
			throw new Exception(e);
		}
		finally {
			try{if (writer != null){writer.close();writer = null;}}catch (Exception ignore){}
			try{if (stmt	!= null){stmt.close();stmt = null;}}	catch (Exception ignore){}
		}
		return Message;
	}

	public void clearExtraForeignKeyStack(){
		SQLExtraForeignStack.clear();
		// The header goes through executeStack like any other entry, where the comment test keeps
		// it from being executed.
		SQLExtraForeignStack.add("\n-- Fremdschluessel anlegen --");
	}
	
	public void clearTableStack(String head){
		tableStack.clear();
		// A null head leaves the stack completely empty.
		if (head != null) tableStack.add("\n-- " + head + " --");
	}

	/**
	 * Each entry runs in its own single-element stack, so one failure does not stop the remaining
	 * foreign keys. The messages are joined one per line, and an empty result means every entry
	 * succeeded. The stack is not cleared afterwards.
	 */
	public String executeExtraForeignKeyStack(DBConnection dbConnection) throws Exception {
		String Message = "";
		for (int i = 0; i < SQLExtraForeignStack.size(); i++){
			try {
				ArrayList stack = new ArrayList();
				stack.add(SQLExtraForeignStack.get(i).toString());
				executeStack(dbConnection, stack);
			}
			catch (Exception e) {Message += e.getMessage() + "\n";}
		}
		return Message;
	}

	public String executeTableStack(DBConnection dbConnection) throws Exception {
		String Message = "";
		// An empty stack skips execution; otherwise the first failure makes executeStack throw,
		// and this method throws too.
		if (tableStack.size() > 0) Message = executeStack(dbConnection, tableStack);
		return Message;
	}

	public void addToTableStack(String[] sql, String schema) {for (int i = 0; i < sql.length; i++)tableStack.add(sql[i].replace("@@Database", schema));}
	public void addToTableStack(String sql, String schema) {
		tableStack.add(sql.replace("@@Database", schema));
	}

	public void addToSQLExtraForeignStack(String[] sql) {for (int i = 0; i < sql.length; i++)SQLExtraForeignStack.add(sql[i]);}
	public void addToSQLExtraForeignStack(String sql) {SQLExtraForeignStack.add(sql);}

	/**
	 * Logs every statement before sending the batch. If executeBatch throws, all statements are
	 * logged again inside a FEHLER block and the exception is rethrown. The method returns false
	 * when any update count equals Statement.EXECUTE_FAILED, and true otherwise.
	 */
	public boolean executeBatch(DBConnection dbConnection, String[] statements) throws Exception{
		BufferedWriter	writer		= null;
		Statement		stmt		= null;
		
		try{
			if (!queryLog.getParentFile().exists() || !queryLog.getParentFile().isDirectory())
				queryLog.getParentFile().mkdirs();

			FileWriter fw = new FileWriter(queryLog, true);
			writer	= new BufferedWriter(fw);

			stmt			= dbConnection.c.createStatement();
			String SQLseperator = "";

			try {
				XPath.newInstance("//Database[@id='" + dbConnection.dbType + "']");
				Element EL = (Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbConnection.dbType + "']/Seperator");
				SQLseperator = EL.getValue();
			} catch (JDOMException jde) {}

			for (int i = 0; i < statements.length; i++){
				// Unlike the other methods, each statement here gets a newline whatever the
				// dbType.
				writer.write(statements[i] + "\n");
				writer.write(SQLseperator);
				writer.write("\n\n");
				stmt.addBatch(statements[i]);
			}
			
			int[] result;
			try {
				result = stmt.executeBatch();
			} catch (Exception e) {
				writer.write("<FEHLER>\n\n");
				writer.write(e.getLocalizedMessage());
				for (int i = 0; i < statements.length; i++){
					writer.write(statements[i] + "\n");
					writer.write(SQLseperator);
					writer.write("\n\n");
				}
				writer.write("</FEHLER>");
				writer.write("\n\n");
				throw e;
			}
			writer.close();
			stmt.close();
			stmt = null;

			for (int i=0;i < result.length;i++) {
				if	  (result[i] == Statement.EXECUTE_FAILED) return false;
			}
		}
		finally {
			try{if (writer != null){writer.close();writer = null;}}catch (Exception ignore){}
			try{if (stmt	!= null){stmt.close();stmt = null;}}	catch (Exception ignore){}
		}
		return true;
	}

	/**
	 * The path is the log file itself; the execution methods create its parent directory if it is
	 * missing. Any existing file is deleted, and a new one starts with a header line giving the
	 * dd.MM.yyyy HH:mm creation time and ToolVersion.
	 */
	public static void setQueryLog(String queryLogDirectory, String ToolVersion) throws Exception{
		queryLog = new File(queryLogDirectory);
		if (queryLog.exists()) queryLog.delete();
		FileOutputStream fos = null;
		try {
			fos	= new FileOutputStream(queryLog);
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			String header = "-- query.log erstellt am " + sdf.format(new Date()) + " durch DBTool " + ToolVersion + " --\n\n\n";
			fos.write(header.getBytes());
		}
		finally {
			try {fos.close();} catch (Exception e) {}
		}
	}

	/**
	 * Returns the depend attribute of the Datatype whose unified attribute equals the uppercased
	 * XType. It returns an empty string when there is no match or a JDOMException occurs. Only for
	 * DBType 'D' and XType exactly "TIMESTAMP" is the choice narrowed further by useTimestamp.
	 */
	public String XTypeToDBType(char DBType, String XType, String DefaultDef){
		try{
			if (DBType != 'D'){
				String depend = null;
				Element EL = (Element) XPath.newInstance("//Database[@id='" + DBType + "']/Datatype[@unified='" + XType.toUpperCase() + "']").selectSingleNode(dtc);
				if (EL != null){
					depend = EL.getAttributeValue("depend");
				}
				else return "";
				return depend;
			}
			else{
				String depend = null;
				if (XType.equals("TIMESTAMP")){
					ListIterator li = ((Element) XPath.newInstance("//Database[@id='" + DBType + "']/Timestamp").selectSingleNode(dtc)).getChildren().listIterator();
					boolean useTimestamp = false;
					while (li.hasNext()){
						Element el = (Element) li.next();
						String timestamp = el.getValue();
						// useTimestamp becomes true when the trimmed, uppercased DefaultDef ends
						// with any Timestamp child value. For example, a child "NOW" matches the
						// default " now ". The length check keeps the substring start from going
						// negative, and DefaultDef must not be null on this path.
						if (DefaultDef.trim().length() - timestamp.length() >= 0)if (DefaultDef.trim().toUpperCase().substring(DefaultDef.trim().length() - timestamp.length()).equals(timestamp))useTimestamp = true;
					}
					Element EL = (Element) XPath.newInstance("//Database[@id='" + DBType + "']/Datatype[@unified='" + XType.toUpperCase() + "' and @useTimestamp='" + useTimestamp + "']").selectSingleNode(dtc);
					if (EL != null){
						depend = EL.getAttributeValue("depend");
					}
					else return "";
					return depend;
				}
				else{
					Element EL = (Element) XPath.newInstance("//Database[@id='" + DBType + "']/Datatype[@unified='" + XType.toUpperCase() + "']").selectSingleNode(dtc);
					if (EL != null){
						depend = EL.getAttributeValue("depend");
					}
					else return "";
					return depend;
				}
			}
		}
		catch (JDOMException jde) {return "";}
	}

	/**
	 * Strips "IDENTITY" and then looks up the depend key from the most to the least specific form.
	 * For example, "decimal identity" with 18 and 2 tries DECIMAL(18,2), then DECIMAL(18), then
	 * DECIMAL. The first match's unified value is returned, and "unbekannter Datentyp" is returned
	 * when none matches or a JDOMException occurs.
	 */
	private String DBTypeToXType(char DBType, String DBTypeStr, int maxlength, int decimals){
		String DBTypeName = DBTypeStr.toUpperCase().replaceAll("IDENTITY","").trim();
		String DBTypeMaxLength = DBTypeName + "(" + String.valueOf(maxlength) + ")";
		String DBTypeMaxLengthDecimales = DBTypeName + "(" + String.valueOf(maxlength) + "," + String.valueOf(decimals) + ")";

		// For 'O', VARCHAR2(4000) is replaced so that the length-only lookup searches for the
		// CHAR-qualified form.
		if (DBType == 'O' && DBTypeMaxLength.trim().toUpperCase().equals("VARCHAR2(4000)"))
			DBTypeMaxLength = "VARCHAR2(4000 CHAR)";
		// For 'S', these types are mapped directly before any lookup; a maxlength of
		// Integer.MAX_VALUE marks the unbounded varbinary and varchar forms.
		if (DBType == 'S'){
			if (DBTypeStr.equalsIgnoreCase("image"))									return "MBLOB";
			if (DBTypeStr.equalsIgnoreCase("text"))										return "MCLOB";
			if (DBTypeStr.equalsIgnoreCase("varbinary") && maxlength == Integer.MAX_VALUE)	return "BLOB";
			if (DBTypeStr.equalsIgnoreCase("varchar") && maxlength == Integer.MAX_VALUE)	return "CLOB";
		}
		try {
			Element EL = (Element) XPath.newInstance("//Database[@id='" + DBType + "']/Datatype[@depend='" + DBTypeMaxLengthDecimales + "']").selectSingleNode(dtc);
			if (EL != null) 										return EL.getAttributeValue("unified");
			else {
				EL = (Element) XPath.selectSingleNode(dtc, "//Database[@id='" + DBType + "']/Datatype[@depend='" + DBTypeMaxLength + "']");
				if (EL != null) 									return EL.getAttributeValue("unified");
				else {
					EL = (Element) XPath.selectSingleNode(dtc, "//Database[@id='" + DBType + "']/Datatype[@depend='" + DBTypeName + "']");
					if (EL == null) 								return "unbekannter Datentyp";
					else 											return EL.getAttributeValue("unified");
				}
			}
		} catch (JDOMException jde) {								return "unbekannter Datentyp";}
	}

	/**
	 * Trims the default and returns the unified form of the matching Default entry. Without a
	 * match, a 'D' default is wrapped in parentheses and any other default is returned trimmed.
	 */
	private String DBDefToXDef(char DBType, String DBDef){
		try {
			DBDef = DBDef.trim();
			// For 'S', the parenthesised argument form of this substring default is reduced to
			// plain arguments so that it matches the mapping key.
			if (DBType == 'S') DBDef = DBDef.replaceAll("substring\\(user_name\\(\\),\\(1\\),\\(255\\)\\)", "substring(user_name(),1,255)");
			Element EL = (Element) XPath.newInstance("//Database[@id='" + DBType + "']/Default[@depend='" + DBDef + "']").selectSingleNode(dtc);
			if (EL != null){
				DBDef = EL.getAttributeValue("unified");
				return DBDef;
			}
		} catch (JDOMException jde) {}
		if (DBDef != null){
			if (DBType == 'D'){
				DBDef = "("+DBDef+")";
			}
		}
		return DBDef;
	}

	/**
	 * Converts a unified default to the database form and swallows every exception, so the input
	 * comes back as far as it was normalised. Numeric types are reparsed; for example, "(1,5)" for
	 * DECIMAL becomes "1.5", "(3)" becomes "3.0", and "(42)" for INT becomes "42". A matching
	 * Default unified entry finally replaces the result with its depend value.
	 */
	public String XDefToDBDef(char DBType, String XDef, String DBTypeStr, String XTypeStr){
		try {
			if (XDef != null){
				try {
					if (XDef.trim().substring(0,1).equals("(")) XDef = XDef.trim().substring(1, XDef.length());
					if (XDef.trim().substring(XDef.trim().length()-1).equals(")")) XDef = XDef.trim().substring(0, XDef.length()-1);
				}
				catch (Exception e) {}

				if (XTypeStr.equals("DECIMAL") || XTypeStr.equals("FLOAT") || XTypeStr.equals("DOUBLE") || XTypeStr.equals("MONEY") || XTypeStr.equals("SMALLMONEY")){
					try {
						XDef = "" + Double.parseDouble(XDef.replaceAll(" ","").replaceAll(",","."));
						XDef = XDef.replaceAll(",",".");
					} catch (Exception e) {}
				}
				if (XTypeStr.equals("SMALLINT") || XTypeStr.equals("TINYINT") || XTypeStr.equals("INT") || XTypeStr.equals("LONGINT")){
					try {
						XDef = "" + Long.parseLong(XDef.replaceAll(" ",""));
					} catch (Exception e) {}
				}
				// For 'D', a second pair of parentheses is stripped and @@date becomes @@dateS for
				// DATE columns.
				if (DBType == 'D') {
					if (XDef.trim().substring(0,1).equals("(")) XDef = XDef.trim().substring(1, XDef.length());
					if (XDef.trim().substring(XDef.trim().length()-1).equals(")")) XDef = XDef.trim().substring(0, XDef.length()-1);
					if (DBTypeStr.equals("DATE") && XDef.equals("@@date")) XDef = "@@dateS";

					try {
						// When XTypeStr maps back to TIMESTAMP, a quoted 'DD.MM.YYYY' is reordered
						// to 'YYYY-MM-DD', with -00.00.00 appended for TIMESTAMP columns; the
						// first and last characters are dropped as quotes. This result is returned
						// without the Default lookup.
						if (DBTypeToXType(DBType, XTypeStr, 0, 0).equals("TIMESTAMP")){
							String day = XDef.substring(1, XDef.indexOf("."));
							String month = XDef.substring(XDef.indexOf(".") + 1, XDef.lastIndexOf("."));
							String year = XDef.substring(XDef.lastIndexOf(".") + 1, XDef.length()-1);
							String date = year + "-" + month + "-" + day;
							if (DBTypeStr.equals("TIMESTAMP"))date += "-00.00.00";
							return "'"+date+"'";
						}
					}
					catch (Exception e) {}
				}

				// For 'O', an empty string literal becomes a single space in parentheses before
				// the lookup.
				if (DBType == 'O' && XDef.trim().equals("''")) XDef = "(' ')";
			}
			Element EL = (Element) XPath.newInstance("//Database[@id='" + DBType + "']/Default[@unified='" + XDef + "']").selectSingleNode(dtc);
			if (EL != null){
				XDef = EL.getAttributeValue("depend");
			}
		}
		catch (JDOMException jde){} 
		catch (Exception e) {}
		return XDef;
	}

	/**
	 * Returns false only when an exception escapes executeQuery.
	 */
	public boolean Execute(DBConnection dbConnection, String sql){
		try{
			executeQuery(dbConnection, false, sql);
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Runs the statements in order and stops at the first one whose executeQuery throws.
	 */
	private boolean Execute(DBConnection dbConnection, ArrayList sql) {
		ListIterator li = sql.listIterator();
		try {
			while (li.hasNext()) {
				String SQLStmt = (String) li.next();
				executeQuery(dbConnection, false, SQLStmt);
			}
		}
		catch (Exception e) {return false;}
		return true;
	}

	/**
	 * Reads the stored XXXTYP for the key given in xDef and returns false when that stored version
	 * is greater than the requested one. It returns true when no row exists or the stored version
	 * is not greater. Every failure is rethrown as a new Exception that carries only the message.
	 */
	public boolean checkVerfVersion(DBConnection dbConnection, String schema, String xDef) throws Exception{
		Statement	stmt				=	null;
		ResultSet	rs					=	null;
		String		tablespaceSuffix	=	getSchemaSuffix(schema);

		try{
			XMLTools		xmlTools		= new XMLTools();

			// The query template comes from dpd for this dbType; its @@Database, @@Suffix and
			// @@Key placeholders are filled below.
			String SQLStmt99VersAbfr = ((Element) XPath.newInstance("//Database[@id='" + dbConnection.dbType + "']/checkVerfVersion").selectSingleNode(dpd)).getValue();
			String strXXXTYP				= null;

			Document 		xDefDOM			= xmlTools.convertToDOM(xDef);
			String			xxxkey			= null;
			String			xxxtyp			= null;
			try{
				XPath 		xPath			= XPath.newInstance("//checkVerfVersion");
				xxxkey = ((Element)xPath.selectSingleNode(xDefDOM)).getAttributeValue("key");
				xxxtyp = ((Element)xPath.selectSingleNode(xDefDOM)).getAttributeValue("version");
			}
			catch (Exception e) {throw new Exception("Fehler bei Versionspr\u00fcfung:\nEs wurden nicht alle Attribute angegeben!");}

			xxxkey							= getCleanValue(dbConnection, schema, "XXSTRUKTUR", "XXXKEY", xxxkey);
			xxxtyp							= getCleanValue(dbConnection, schema, "XXSTRUKTUR", "XXXTYP", xxxtyp);

			SQLStmt99VersAbfr =	SQLStmt99VersAbfr.replaceAll("\\@@Database", schema)
												.replaceAll("\\@@Suffix", tablespaceSuffix)
												.replaceAll("\\@@Key", xxxkey);

			stmt = dbConnection.c.createStatement();
			rs = stmt.executeQuery(SQLStmt99VersAbfr);
			if (rs.next()){
				strXXXTYP = rs.getString("XXXTYP");
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;
			}
			else {
				// no stored version: nothing to compare against
				return true;
			}

			// Quotes are removed before parsing; for example, a stored "2.1" against a given
			// "'2.0'" compares 2.1 > 2.0 and returns false.
			xxxtyp = xxxtyp.replaceAll("'", "").trim();
			if (Double.parseDouble(strXXXTYP.trim()) > Double.parseDouble(xxxtyp)){
				return false;
			}
		}
		catch (Exception e){throw new Exception(e.getMessage());}
		finally
		{
			// Closes whatever the early return or an exception left open; close on an
			// already-nulled reference fails silently.
			try{stmt.close();stmt = null;}catch(Exception ignore){}
			try{rs.close();rs = null;}catch(Exception ignore){}
		}

		return true;
	}

	/**
	 * Executes the statement from the executeQuery/Database element that matches the connection's
	 * dbType, after filling in the schema and suffix placeholders. It returns true without running
	 * anything when no such element exists, and otherwise passes on executeQuery's result, which
	 * is false when the SQL fails.
	 */
	public boolean insertQuery(DBConnection dbConnection, String schema, String xDef) throws Exception {
		String tablespaceSuffix		= getSchemaSuffix(schema);
		String SQLStmt				= "";

		try {
			Document xmlDocument	= null;
			XMLTools xmlTools		= new XMLTools();
			xmlDocument	= xmlTools.convertToDOM(xDef);

			Element EL = null;

			try {
				EL = ((Element) XPath.newInstance("//executeQuery/Database[@id='" + dbConnection.dbType + "']").selectSingleNode(xmlDocument));
			} catch (Exception e) {throw new Exception("Fehler bei Query-Ausf\u00fchrung:\n" + "Das Unterelement zur Bestimmung der Datenbank wurde nicht bzw. fehlerhaft angegeben!");}
			if (EL == null) return true;
			SQLStmt = EL.getValue();
			SQLStmt = SQLStmt.replaceAll("\\@@Database", schema);
			SQLStmt = SQLStmt.replaceAll("\\@@Suffix", getSchemaSuffix(schema));
			SQLStmt = SQLStmt.replaceAll("\\@@Suffix", tablespaceSuffix);
			return executeQuery(dbConnection, false, SQLStmt);
		}
		catch (Exception e){throw new Exception(e.getMessage());}
	}
}
