/*
 * Builds and installs an update trigger for one table from an XML table definition, filling SQL
 * templates that are looked up in the shared template document dpd by the connection's database
 * type. The table definition is scanned first to set three flags: whether all four status columns
 * exist, whether protocol fields are configured, and whether a number column exists. A branch per
 * database type then assembles a script from the template fragments and either runs it at once or
 * queues it through addToTableStack when defer is set. After the switch, a generic trigger built
 * from the Head, Update and Foot templates is the path taken for type 'D', and for type 'O' when
 * its batch reports failure.
 */
package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * <DL><DT>Title:</DT><DD>DBTools</DD> 
 * <DT>Description:</DT><DD>A collection of database management functions</DD> 
 */
public class DBTools {
	private static Document dpd =  null;
	/**
	 * Returns true when a trigger was created or queued, and also when nothing needs to be created
	 * (no flags set, no PrimaryKeyDef); returns false for an unknown database type, a failed final
	 * batch or any exception inside the try.
	 */
	public boolean createUpdateTrigger (DBConnection conn, String dbName, String vName, String tableDef, boolean defer) throws Exception
	{
		
		// This parse runs outside the try, so an exception from it leaves through the throws
		// clause instead of turning into a false result.
		Document doc = new XMLTools().convertToDOM(tableDef);

		// collects the generated script; when case 'S' continues into case 'O' it still holds the previous script
		String sql = "";
		try {
			// The root TableDef element carries the TableName attribute and the ColumnDef,
			// PrimaryKeyDef and TriggerProtDef children read below.
			Element element = (Element)XPath.newInstance("TableDef").selectSingleNode(doc);
			String tableName = element.getAttributeValue("TableName");
			// The column count bounds the cnr lookups, so columns are expected to be numbered 1..n
			// without gaps; a missing ColumnDef throws here and the method returns false.
			int colCount = element.getChild("ColumnDef").getChildren().size();
			
			Element column = null;
			int columnTypeExists = 0;//0=no,1=yes
			// Column names start with a three-character table prefix, so each name is lowercased
			// and the first three characters are dropped before comparing: "ABCXZST" becomes
			// "xzst".
			for (int i=1;i<=colCount;i++)
			{
				column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@cnr='" + i + "']");
				// Exceptions from a missing column or a name shorter than three characters are
				// swallowed, so such columns simply do not match.
				try{if (column.getAttributeValue("name").toLowerCase().substring(3).equals("xzst")) columnTypeExists = 1;}catch(Exception e){}
			}
			

			// Each nested scan resets the flag and runs only if the previous one matched, so
			// columnTypeExists ends as 1 only when the xzst, xntz, xart and stat columns all
			// exist.
			if (columnTypeExists!=0)
			{
				//xzst exists
				columnTypeExists = 0;
				for (int i=1;i<=colCount;i++)
				{
					column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@cnr='" + i + "']");
					try{if (column.getAttributeValue("name").toLowerCase().substring(3).equals("xntz")) columnTypeExists = 1;}catch(Exception e){}
				}
				if (columnTypeExists!=0)
				{
					//xntz exists
					columnTypeExists = 0;
					for (int i=1;i<=colCount;i++)
					{
						column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@cnr='" + i + "']");
						try{if (column.getAttributeValue("name").toLowerCase().substring(3).equals("xart")) columnTypeExists = 1;}catch(Exception e){}
					}
					if (columnTypeExists!=0)
					{
						//xart exists
						columnTypeExists = 0;
						
						for (int i=1;i<=colCount;i++)
						{
							column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@cnr='" + i + "']");
							try{if (column.getAttributeValue("name").toLowerCase().substring(3).equals("stat")) columnTypeExists = 1;}catch(Exception e){}
						}
					}
				}
			}

			String shortCut = ""; 
			// The prefix is taken from column 1 with its original case; on failure it stays empty
			// and the trigger name becomes just "_T_UPD".
			try{shortCut = ((Element)XPath.selectSingleNode(element, "ColumnDef/Column[@cnr='1']")).getAttributeValue("name").substring(0,3);}catch(Exception e){}

			int protFields = 0;//0=no,1=yes
			// The XMNR lookup is a case-sensitive XPath match on the uppercased prefix, e.g.
			// prefix "Abc" requires a column named exactly "ABCXMNR".
			if (XPath.selectSingleNode(element, "TriggerProtDef")!=null && XPath.selectSingleNode(element, "ColumnDef/Column[@name='" + shortCut.toUpperCase() + "XMNR']")!=null) protFields = 1;
			
			int protNr = 0;//0=no,1=yes
			for (int i=1;i<=colCount;i++)
			{
				column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@cnr='" + i + "']");
				// Unlike the XMNR test, this comparison ignores case: prefix "Abc" matches a
				// column "ABCNR" or "abcnr".
				try{if (column.getAttributeValue("name").toLowerCase().equals(shortCut.toLowerCase() + "nr")) protNr = 1;}catch(Exception e){}
			}

			// The type character selects the script dialect; any type other than 'D', 'S' or 'O'
			// returns false.
			switch (conn.dbType) {
			// Type 'D' builds nothing here and goes straight to the generic trigger after the
			// switch.
			case 'D':
				break;
			case 'S':
				// The 'S' script only logs protocol fields and status columns, so with neither
				// there is nothing to create and the call counts as success.
				if (protFields==0 && columnTypeExists==0) return true;
				
				// The Use statement is kept apart from the script so it can be run first, or
				// queued in front of it when deferring.
				String dbSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/Use")).getTextTrim().replaceAll("\\@@Database", dbName);
				
				int colPKCount = 0;
				// A table without a PrimaryKeyDef gets no trigger but still reports true.
				try{colPKCount = ((Element)XPath.selectSingleNode(element, "PrimaryKeyDef")).getChildren("Column").size();}catch(Exception e){return true;}
				
				//Primary Key
				String colPKDef[][] = new String[3][colPKCount];
				// Row 0 holds the key column name and row 1 its database type; the keys are read
				// in PKNummer order 1..n.
				for (int i=0;i<colPKCount;i++)
				{
					// The text of the key element is the column name, which is then looked up in
					// ColumnDef to get its type and length.
					column = (Element)XPath.selectSingleNode(element, "PrimaryKeyDef/Column[@PKNummer='" + (i+1) + "']");
					colPKDef[0][i] = column.getValue();
					//Column Definition
					column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@name='" + colPKDef[0][i] + "']");
					colPKDef[1][i] = column.getAttributeValue("type");
					colPKDef[1][i] = XTypeToDBType(conn.dbType, colPKDef[1][i], colPKDef[0][i]);
					// The length attribute text is appended to the mapped type as it stands, with
					// no separator added.
					if (column.getAttribute("length")!=null) colPKDef[1][i] += column.getAttributeValue("length");
				}
				
				//get Trigger Protokoll Fields
				// rows: 0=name, 1=type, 2=label, 3="x" for primary key columns, 4=length
				String colDef[][] = null;
				if (protFields!=0)
				{
					// Protocol columns are read in id order 1..n; row 2 gets the element text used
					// as the label in the protocol message, row 4 the optional length used to cut
					// the logged value.
					int colCount2 = ((Element)XPath.selectSingleNode(element, "TriggerProtDef")).getChildren("Column").size();
					colDef = new String[5][colCount2];
					for (int i=0;i<colCount2;i++)
					{
						column = (Element)XPath.selectSingleNode(element, "TriggerProtDef/Column[@id='" + (i+1) + "']");
						// The type in row 1 comes from the ColumnDef entry of the same name, so
						// every protocol column must also be defined there.
						colDef[0][i] = column.getAttributeValue("name");
						colDef[2][i] = column.getValue();
						if (column.getAttribute("length")!=null) colDef[4][i] = column.getAttributeValue("length");
						
						//Column Definition
						column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@name='" + colDef[0][i] + "']");
						colDef[1][i] = column.getAttributeValue("type");
	
						// Only CHAR, VARCHAR and DECIMAL are mapped and given their ColumnDef
						// length; other types keep the raw type text from the definition.
						if (colDef[1][i].toUpperCase().equals("CHAR") || colDef[1][i].toUpperCase().equals("VARCHAR") ||
								colDef[1][i].toUpperCase().equals("DECIMAL")) colDef[1][i] = XTypeToDBType(conn.dbType, colDef[1][i], colDef[0][i]) + column.getAttributeValue("length");
		
						for (int ii=0;ii<colPKCount;ii++)
						{
							// Protocol columns that are also key columns are marked "x" so the
							// declaration and column-list loops below skip them and they are not
							// declared twice.
							if (colPKDef[0][ii].toUpperCase().equals(colDef[0][i].toUpperCase())) colDef[3][i] = "x";
						}
					}
				}
				
				// Placeholders in the trigger templates:
				// @@Database, @@TriggerName, @@TableName, @@Mode, @@Datum, @@ShortCut,
				// @@ColumnName, @@Type, @@VerfName, @@ProtText, @@Value, @@Length
				
				if (existsTrigger(conn, dbName, shortCut + "_T_UPD"))
				{
					// Muss alten Trigger zuerst löschen
					String dropSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/DropTrigger")).getValue()
							.replaceAll("\\@@Database", dbName).replaceAll("\\@@TriggerName", shortCut + "_T_UPD");
					// With defer set, the old trigger is neither dropped nor queued; only the new
					// script goes onto the stack further down.
					if (!defer) executeBatch(conn, new String[]{dbSQL, dropSQL});
				}
				
				// Each fragment is trimmed except Head, so the header keeps its own line breaks;
				// if any named element is missing the cast call throws and the method returns
				// false.
				String uSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Head")).getText();
				String tDefinSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Declare")).getTextTrim();
				String tBegin1SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Update1")).getTextTrim();
				String tBegin1MidSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle1")).getTextTrim();
				String tBegin1_2SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Columns1")).getTextTrim();
				String tBegin1MidMidSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle2")).getTextTrim();
				String tBegin1_22SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Columns2")).getTextTrim();
				String tBegin1EndSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Update2")).getTextTrim();
				String tBegin1EndMidSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle3")).getTextTrim();
				String tBegin2SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle8")).getTextTrim();
				String tBegin12EndMidSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle10")).getTextTrim();
				String tBegin12SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Update3")).getTextTrim();
				// the Insert template is required here, although its text is not used
				((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Insert")).getTextTrim();
				String tBegin2_1SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle4")).getTextTrim();
				String tBegin2_0SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Columns3")).getTextTrim();

				String tBuildProtSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/text")).getTextTrim();
				String aktionSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/aktion")).getTextTrim();
				String convertSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/convert")).getTextTrim();
				String string1SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/string1")).getTextTrim();
				String string2SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/string2")).getTextTrim();
				String leftSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/left")).getTextTrim();
				String tBegin2MidMidSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle5")).getTextTrim();
				String tEndSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Foot")).getTextTrim();
				
				// replaceAll reads '$' in a replacement string as a group reference, so each '$'
				// in the table name becomes "\$" to be inserted literally wherever tableName is
				// used as a replacement below.
				tableName = tableName.replaceAll("\\$", "\\\\\\$"); 

				// The trigger is always named prefix + "_T_UPD", and @@Datum is stamped with the
				// current local time in dd.MM.yyyy HH:mm form.
				String pufSQL = uSQL.replaceAll("\\@@TriggerName", shortCut + "_T_UPD")
									.replaceAll("\\@@TableName", tableName)
									.replaceAll("\\@@Mode", "update")
									.replaceAll("\\@@Datum",(new SimpleDateFormat("dd.MM.yyyy HH:mm")).format(new Date())) + "\n";
				
				String pufSQL3 = "";
				for (int i=0;i<colPKDef[0].length;i++)
				{
					// The template is appended and then the placeholders are replaced across the
					// whole accumulated string; earlier copies are already filled, so each pass
					// only fills the new copy.
					pufSQL3 += tDefinSQL + "\n";
					pufSQL3 = pufSQL3.replaceAll("\\@@ColumnName", colPKDef[0][i].toLowerCase())
										.replaceAll("\\@@Type", colPKDef[1][i].toLowerCase());
				}

				String pufSQL4 = "";
				if (protFields!=0)
				{
					for (int i=0;i<colDef[0].length;i++)
					{
						if (colDef[3][i]==null || !colDef[3][i].equals("x"))
						{
							pufSQL4 += tDefinSQL + "\n";
							pufSQL4 = pufSQL4.replaceAll("\\@@ColumnName", colDef[0][i].toLowerCase())
												.replaceAll("\\@@Type", colDef[1][i].toLowerCase());
						}
					}
				}

				// The fixed fragments are joined in the order header, declarations, Update1,
				// column lists, Middle8, Middle10, Update3, where clause, protocol insert,
				// Middle5, Foot.
				String pufSQL5 = tBegin1SQL + "\n";

				// The first column list is Columns1 repeated for every key column and then every
				// non-key protocol column.
				String pufSQL6 = tBegin1MidSQL;
				String pufSQL6Inhalt = "";
				for (int i=0;i<colPKDef[0].length;i++)
				{
					pufSQL6Inhalt +=  " " + tBegin1_2SQL;
					pufSQL6Inhalt = pufSQL6Inhalt.replaceAll("\\@@ColumnName", colPKDef[0][i].toLowerCase());
				}
				if (protFields!=0)
				{
					for (int i=0;i<colDef[0].length;i++)
					{
						if (colDef[3][i]==null || !colDef[3][i].equals("x"))
						{
							pufSQL6Inhalt +=  " " + tBegin1_2SQL;
							pufSQL6Inhalt = pufSQL6Inhalt.replaceAll("\\@@ColumnName", colDef[0][i].toLowerCase());
						}
					}
				}
				pufSQL6+= pufSQL6Inhalt;
				// Both lists always end with the status columns; for prefix "Abc" this appends "
				// abcstat, abcxart".
				pufSQL6+= " " + "" + shortCut.toLowerCase() + "stat, " + shortCut.toLowerCase() + "xart" + "\n";

				// pufSQL7_1 is kept separately because the same Columns2 list is reused after
				// Middle5 further down.
				String pufSQL7 = tBegin1MidMidSQL;

				String pufSQL7_1="";
				for (int i=0;i<colPKDef[0].length;i++)
				{
					pufSQL7_1 +=  " " + tBegin1_22SQL;
					pufSQL7_1 = pufSQL7_1.replaceAll("\\@@ColumnName", colPKDef[0][i].toLowerCase());
				}
				if (protFields!=0)
				{
					for (int i=0;i<colDef[0].length;i++)
					{
						if (colDef[3][i]==null || !colDef[3][i].equals("x"))
						{
							pufSQL7_1 +=  " " + tBegin1_22SQL;
							pufSQL7_1 = pufSQL7_1.replaceAll("\\@@ColumnName", colDef[0][i].toLowerCase());
						}
					}
				}
				pufSQL7 += pufSQL7_1;
				pufSQL7+= " " + tBegin1EndSQL + "\n";
				pufSQL7+= "" + tBegin1EndMidSQL + "\n";

				// Only the Middle8 and Middle10 fragments get their placeholders filled here;
				// Update3 is used as stored.
				String pufSQL8 = tBegin2SQL.replaceAll("\\@@TableName", tableName) + "\n";
				String pufSQL9 = tBegin12EndMidSQL.replaceAll("\\@@ShortCut", shortCut.toLowerCase());
				String pufSQL10 = tBegin12SQL + "\n";
				String pufSQL11 = tBegin2_1SQL;
				String pufSQL11wheres = "";
				for (int i=0;i<colPKDef[0].length;i++)
				{
					pufSQL11wheres +=  " " + tBegin2_0SQL;
					pufSQL11wheres = pufSQL11wheres.replaceAll("\\@@ColumnName", colPKDef[0][i].toLowerCase());
					// On the last key the string is cut at its final "and", dropping the trailing
					// conjunction; the Columns3 template therefore has to contain "and", or
					// substring throws and the outer catch returns false.
					if (i==colPKDef[0].length-1) pufSQL11wheres = pufSQL11wheres.substring(0, pufSQL11wheres.lastIndexOf("and"));				
				}
				pufSQL11+= pufSQL11wheres + "\n";

				//get information fields
				if (protFields!=0)
				{
					// The protocol text is a SQL string expression: each column contributes a
					// quoted label and a value joined with '+', e.g. label "Name" first gives
					// "'Name ' + " followed by the value expression.
					String tBuildProtSQLInh = "";
					for (int i=0;i<colDef[0].length;i++)
					{
						// Only the first entry opens the literal without a leading newline and
						// '+'; later entries start on a new line and append to the previous value.
						if (i==0) tBuildProtSQLInh+= "'";
						else tBuildProtSQLInh+= "\n+ ' ";
						tBuildProtSQLInh+= colDef[2][i].trim() + " '";
						tBuildProtSQLInh+= " + ";
						
						String protValue;
						// The column name is put into the convert template, which is wrapped in
						// the left template only when a protocol length is given.
						if (colDef[4][i]!=null)
							protValue = leftSQL.replaceAll("\\@@Value", convertSQL.replaceAll("\\@@Value", colDef[0][i].trim().toLowerCase()));
						else
							protValue = convertSQL.replaceAll("\\@@Value", colDef[0][i].trim().toLowerCase());
						
						String pads;
						// Non-character types get the string1 and string2 fragments inserted
						// around the converted value; for CHAR, VARCHAR and TEXT those
						// placeholders are simply removed.
						if (!colDef[1][i].toUpperCase().startsWith("CHAR") && !colDef[1][i].toUpperCase().startsWith("VARCHAR")
								&& !colDef[1][i].toUpperCase().startsWith("TEXT"))
							pads = protValue.replaceAll("@@string1", string1SQL).replaceAll("@@string2", string2SQL);
						else
							pads = protValue.replaceAll("@@string1", "").replaceAll("@@string2", "");
						
						// @@Length is filled only when a length was given, which is also the only
						// case where the left template is used.
						if (colDef[4][i]!=null) pads = pads.replaceAll("\\@@Length", colDef[4][i]);
						tBuildProtSQLInh += pads;
					}
					// The aktion fragment closes the message expression before it is put into the
					// Prot/text template.
					tBuildProtSQLInh = tBuildProtSQLInh + aktionSQL;
					String protSQL = tBuildProtSQL.replaceAll("\\@@ShortCut", shortCut.toLowerCase())
										.replaceAll("\\@@VerfName", vName.toUpperCase())
										.replaceAll("\\@@TableName", tableName.toUpperCase())
										.replaceAll("\\@@ProtText", tBuildProtSQLInh);
					// In this branch the protocol target database is "cabs" plus the suffix
					// derived from dbName, not dbName itself as in the 'O' branch.
					protSQL = protSQL.replaceAll("\\@@Database", "cabs" + getSchemaSuffix(dbName));

					pufSQL11+= protSQL + "\n";
				}

				// The block after Middle5 repeats the same Columns2 list built for pufSQL7,
				// followed again by Update2.
				String pufSQL12 = tBegin2MidMidSQL;
				pufSQL12 += pufSQL7_1 + " " + tBegin1EndSQL + "\n";

				 String pufSQLEnd = tEndSQL;
				 
				 sql = pufSQL + pufSQL3 + pufSQL4 + pufSQL5 + pufSQL6 + pufSQL7 + 
							pufSQL8 + pufSQL9 + pufSQL10 + pufSQL11 + pufSQL12 + pufSQLEnd;
				 while (sql.indexOf("  ") > 0) sql = sql.replaceAll("  ", " ");
				 // Templates and joins leave doubled spaces, indented lines, tabs and blank lines;
				 // these passes reduce the script to single spaces and single line breaks.
				 sql = sql.replaceAll("\n ", "\n").replaceAll("\t", " ");
				 while (sql.indexOf("\n\n") > 0) sql = sql.replaceAll("\n\n", "\n");

				 // A deferred script is queued together with its Use statement so both run in the
				 // same order later.
				 if (defer)
				 {
					addToTableStack(new String[]{dbSQL, sql}, dbName);
					return true;
				 }
				 // The Use statement runs on its own before the trigger script; only a successful
				 // batch ends the method here.
				 executeQuery(conn, false, dbSQL);
				 if (executeBatch(conn, new String[]{sql})) return true;
				 // no break: continues with case 'O'
				
			case 'O':
				// This branch also handles the number column, so protNr alone is enough to build a
				// trigger.
				if (protFields==0 && protNr==0 && columnTypeExists==0) return true;
				
				// These variables were declared in case 'S'; Java shares one scope across switch
				// cases, so they are reassigned here.
				colPKCount = 0;
				try{colPKCount = ((Element)XPath.selectSingleNode(element, "PrimaryKeyDef")).getChildren("Column").size();}catch(Exception e){return true;}
				
				//Primary Key
				colPKDef = new String[2][colPKCount];
				// Only name and type rows are needed in this branch, so the key table has two rows
				// instead of three.
				for (int i=0;i<colPKCount;i++)
				{
					column = (Element)XPath.selectSingleNode(element, "PrimaryKeyDef/Column[@PKNummer='" + (i+1) + "']");
					colPKDef[0][i] = column.getValue();
					//Column Definition
					column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@name='" + colPKDef[0][i] + "']");
					colPKDef[1][i] = column.getAttributeValue("type");
					colPKDef[1][i] = XTypeToDBType(conn.dbType, colPKDef[1][i], colPKDef[0][i]);
					if (column.getAttribute("length")!=null) colPKDef[1][i] += column.getAttributeValue("length");
				}

				//get Trigger Protokoll Fields
				colDef = null;
				// Protocol columns are collected exactly as in the 'S' branch, including the "x"
				// mark for key columns.
				if (protFields!=0)
				{
					int colCount2 = ((Element)XPath.selectSingleNode(element, "TriggerProtDef")).getChildren("Column").size();
					colDef = new String[5][colCount2];
					for (int i=0;i<colCount2;i++)
					{
						column = (Element)XPath.selectSingleNode(element, "TriggerProtDef/Column[@id='" + (i+1) + "']");
						colDef[0][i] = column.getAttributeValue("name");
						colDef[2][i] = column.getValue();
						if (column.getAttribute("length")!=null) colDef[4][i] = column.getAttributeValue("length");
						
						//Column Definition
						column = (Element)XPath.selectSingleNode(element, "ColumnDef/Column[@name='" + colDef[0][i] + "']");
						colDef[1][i] = column.getAttributeValue("type");
	
						if (colDef[1][i].toUpperCase().equals("CHAR") || colDef[1][i].toUpperCase().equals("VARCHAR") ||
								colDef[1][i].toUpperCase().equals("DECIMAL")) colDef[1][i] = XTypeToDBType(conn.dbType, colDef[1][i], colDef[0][i]) + column.getAttributeValue("length");
		
						for (int ii=0;ii<colPKCount;ii++)
						{
							if (colPKDef[0][ii].toUpperCase().equals(colDef[0][i].toUpperCase())) colDef[3][i] = "x";
						}
					}
				}
				
				// This branch uses its own template set: Declare0..3, Begin, Insert, Column,
				// Foot1..3, besides Head, Middle1, Middle2 and the Prot fragments.
				uSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Head")).getText();
				String tDefinSQL1 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Declare0")).getTextTrim();
				String tDefinSQL2 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Declare1")).getTextTrim();
				String tDefinSQL3 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Declare2")).getTextTrim();
				String tDefinSQL4 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Declare3")).getTextTrim();
				String tFoot1SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Insert")).getTextTrim();
				String tFoot1_0SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Begin")).getTextTrim();
				String tFoot1_1SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle1")).getTextTrim();
				String tFoot1_2SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Column")).getTextTrim();
				String tFoot1_3SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle2")).getTextTrim();
				String tFoot1_4SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Foot1")).getTextTrim();

				tBuildProtSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/text")).getTextTrim();
				aktionSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/aktion")).getTextTrim();
				convertSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/convert")).getTextTrim();
				string1SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/string1")).getTextTrim();
				string2SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/string2")).getTextTrim();
				leftSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Prot/left")).getTextTrim();
				String tFoot1_5SQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Foot2")).getTextTrim();
				tEndSQL = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Foot3")).getTextTrim();

				 // Unlike the 'S' header, @@Database and @@ShortCut are filled here as well.
				 sql += uSQL.replaceAll("\\@@Database", dbName)
				 	.replaceAll("\\@@TriggerName", shortCut + "_T_UPD")
					.replaceAll("\\@@TableName", tableName)
					.replaceAll("\\@@ShortCut", shortCut)
				 	.replaceAll("\\@@Datum",(new SimpleDateFormat("dd.MM.yyyy HH:mm")).format(new Date())) + "\n";
				 
				 // Declaration order is Declare0 for any protocol or number logic, Declare2 for
				 // the number column, Declare3 for protocol fields, then Begin, then Declare1 only
				 // when all four status columns exist.
				 if (protFields!=0 || protNr!=0) sql += tDefinSQL1 + "\n";
				 if (protNr!=0)
					 sql += tDefinSQL3.replaceAll("\\@@TableName", tableName).replaceAll("\\@@ShortCut", shortCut)  + "\n";
				 if (protFields!=0) sql += tDefinSQL4 + "\n";
				 sql += tFoot1_0SQL + "\n";
				 // Declare1 is the status-column block, emitted after Begin rather than among the
				 // declarations.
				 if (columnTypeExists!=0) sql += tDefinSQL2.replaceAll("\\@@ShortCut", shortCut)  + "\n";
				 
				 // Insert is always emitted, with only the prefix filled in.
				 sql += tFoot1SQL.replaceAll("\\@@ShortCut", shortCut) + "\n";
				 if (protNr!=0)
				 {
					 // The Middle1 fragment reads the table, and its where clause gets one Column
					 // condition per key column.
					 String tFoot11SQL = tFoot1_1SQL
					 		.replaceAll("\\@@Database", dbName)
					 		.replaceAll("\\@@TableName", tableName)
					 		.replaceAll("\\@@ShortCut", shortCut);
					 String tFoot11WheresSQL = "";
					 for (int i=0;i<colPKCount;i++)
					 {
						 // Key columns named prefix + "nr" or prefix + "nrh" are left out of the
						 // condition; with prefix "abc" and keys abcnr and mandant only mandant
						 // gets a clause.
						 if (!colPKDef[0][i].trim().toLowerCase().equals(shortCut.toLowerCase() + "nr") &&
								 !colPKDef[0][i].trim().toLowerCase().equals(shortCut.toLowerCase() + "nrh"))
						 {
							 tFoot11WheresSQL += " " + tFoot1_2SQL;
							 tFoot11WheresSQL = tFoot11WheresSQL.replaceAll("\\@@ColumnName", colPKDef[0][i].toLowerCase());
						 }
						 // The trailing "and" is cut only when there is more than one key; if
						 // every key was excluded, the empty string has no "and" and substring
						 // throws, which ends in false.
						 if (i==colPKCount-1 && colPKCount>1) tFoot11WheresSQL = tFoot11WheresSQL.substring(0, tFoot11WheresSQL.lastIndexOf("and"));
					 }
					 sql += tFoot11SQL + "\n" + tFoot11WheresSQL + ";\n";
					 // With a single key the condition list is empty, so the script is cut back to
					 // its last WHERE (searched case-insensitively) and closed with ";", dropping
					 // the where clause entirely.
					 if (colPKCount==1) sql = sql.substring(0, sql.toUpperCase().lastIndexOf("WHERE")) + ";";
					 sql += tFoot1_3SQL.replaceAll("\\@@ShortCut", shortCut) + "\n";
				 }
				 // Foot1 handles the status columns when all four exist; otherwise Foot2 takes its
				 // place.
				 if (columnTypeExists!=0) sql += tFoot1_4SQL.replaceAll("\\@@ShortCut", shortCut) + "\n";
				 else sql += tFoot1_5SQL + "\n";
				 
				 if (protFields!=0)
				 {
					String tFoot1TSQL = "";
					// Same message layout as the 'S' branch, but this dialect joins the parts with
					// '||' and uses uppercase column names.
					for (int i=0;i<colDef[0].length;i++)
					{
						if (i==0)  tFoot1TSQL += "'";
						else tFoot1TSQL += "\n || ' ";
						tFoot1TSQL += colDef[2][i].trim() + " '";
						tFoot1TSQL += " || ";
						
						String protValue;
						if (colDef[4][i]!=null)
							protValue = leftSQL.replaceAll("\\@@Value", convertSQL.replaceAll("\\@@Value", colDef[0][i].trim().toUpperCase()));
						else
							protValue = convertSQL.replaceAll("\\@@Value", colDef[0][i].trim().toUpperCase());
						
						String pads;
						// @@replacement is filled with 0 for non-character columns and with a
						// quoted blank for character columns.
						if (!colDef[1][i].toUpperCase().startsWith("CHAR") && !colDef[1][i].toUpperCase().startsWith("VARCHAR")
								&& !colDef[1][i].toUpperCase().startsWith("TEXT"))
							pads = protValue.replaceAll("@@string1", string1SQL).replaceAll("@@string2", string2SQL).replaceAll("@@replacement", "0");
						else
							pads = protValue.replaceAll("@@string1", "").replaceAll("@@string2", "").replaceAll("@@replacement", "' '");
						
						if (colDef[4][i]!=null) pads = pads.replaceAll("\\@@Length", colDef[4][i]);
						tFoot1TSQL += pads;
					}
					// Here the aktion fragment also gets the uppercased prefix.
					tFoot1TSQL = tFoot1TSQL + aktionSQL.replaceAll("\\@@ShortCut", shortCut.toUpperCase());
					// In this branch @@Database in the protocol template is the plain dbName.
					tBuildProtSQL = tBuildProtSQL.replaceAll("\\@@Database", dbName).replaceAll("\\@@ShortCut", shortCut.toUpperCase());
					tBuildProtSQL = tBuildProtSQL.replaceAll("\\@@VerfName", vName.toUpperCase()).replaceAll("\\@@TableName", tableName.toUpperCase())
											.replaceAll("\\@@ProtText", tFoot1TSQL);
					String tFoot1EndSQL = tBuildProtSQL;
					sql += tFoot1EndSQL + "\n";
				 }
				 // Foot3 closes the script; the Foot fragment read earlier in 'S' is not used
				 // here.
				 sql += tEndSQL;
				 while (sql.indexOf("  ") > 0) sql = sql.replaceAll("  ", " ");
				 // Same whitespace normalisation as in the 'S' branch.
				 sql = sql.replaceAll("\n ", "\n").replaceAll("\t", " ");
				 while (sql.indexOf("\n\n") > 0) sql = sql.replaceAll("\n\n", "\n");

				 // Unlike the 'S' branch, the deferred script is queued without a separate Use
				 // statement.
				 if (defer)
				 {
					 addToTableStack(sql, dbName);
					 return true;
				 }
				 // On success the method ends; on failure control leaves the switch and continues
				 // with the generic trigger below.
				 if (executeBatch(conn, new String[]{sql})) return true;
				 // Reaching the code after the switch from here means the 'O' batch did not
				 // succeed.
				 break;
			default:
				return false;
			}
			
			// The generic trigger only handles the status columns, so without all four there is
			// nothing more to create.
			if (columnTypeExists==0) return true;
			
			// These fragments are read with getValue and not trimmed, so their whitespace is kept
			// until the normalisation passes below.
			String headValue = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Head")).getValue();
			String beginValue = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Update1")).getValue();
			String definValue = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Middle")).getValue();
			String updateValue = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Update2")).getValue();
			String insertValue = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Update3")).getValue();
			String insertValue0 = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Update4")).getValue();
			String endValue = ((Element)XPath.selectSingleNode(dpd, "//Database[@id='" + conn.dbType + "']/CreateTrigger/Foot")).getValue();
			
			// Update3 is placed before Update2 and Update4, so the fragment order differs from the
			// element names.
			sql = headValue + " " + beginValue + " " + definValue + "\n" + insertValue + " " + updateValue + " " + insertValue0 + "\n" + endValue;

			// Replace General Fields
			sql = sql.replaceAll("\\@@Database", dbName);
			// Only the database, table, trigger name and prefix placeholders are filled; any other
			// placeholder in these templates stays as written.
			sql = sql.replaceAll("\\@@TableName", tableName);
			sql = sql.replaceAll("\\@@TriggerName", shortCut + "_T_UPD");
			sql = sql.replaceAll("\\@@ShortCut", shortCut);

			
			while (sql.indexOf("  ") > 0) sql = sql.replaceAll("  ", " ");
			sql = sql.replaceAll("\n ", "\n").replaceAll("\t", " ");
			while (sql.indexOf("\n\n") > 0) sql = sql.replaceAll("\n\n", "\n");
			
			// Deferred scripts are queued without executing anything and are reported as success.
			if (defer)
			{
				addToTableStack(sql, dbName);
				return true;
			}
			// Returns false when the batch does not report success, so the caller can retry or
			// report the failure.
			if (executeBatch(conn, new String[]{sql})) return true;
			return false;
		} catch (Exception e) {
			// Every error inside the try, including a missing template element or an XPath
			// failure, collapses into false with no further detail.
			return false;
		}
	}
}
